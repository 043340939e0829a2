/*
 * Models the button's 10-byte settings record: a 16-bit flag word holding four switches, followed
 * by four 16-bit values. serialize and toBytes write the same little-endian layout, and fromBytes
 * parses it back into an instance.
 */
package kr.co.brilarex.android.button.ble;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ButtonSettings {

    /**
     * Every field is written and read as a little-endian 16-bit short. For example, flags 0x0009
     * and firstValue 300 serialize to 09 00 2C 01, followed by the remaining values.
     */
    private static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    private int flags;
    private int firstValue;
    private int secondValue;
    private int thirdValue;
    private int fourthValue;

    public ButtonSettings(boolean vibrationEnabled, boolean beepEnabled, boolean ledEnabled, boolean enabled,
                          int firstValue, int secondValue, int thirdValue, int fourthValue) {
        // Bit layout: 0x8 vibration, 0x4 beep, 0x2 LED, 0x1 enabled. The constructor sets no other
        // bit.
        flags = 0x0000;

        if (vibrationEnabled)
            flags |= 0x0008;
        if (beepEnabled)
            flags |= 0x0004;
        if (ledEnabled)
            flags |= 0x0002;
        if (enabled)
            flags |= 0x0001;

        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }

    private boolean isVibration() {
        return (flags & 0x0008) == 0x0008;
    }

    private boolean isBeep() {
        return (flags & 0x0004) == 0x0004;
    }

    private boolean isLedOn() {
        return (flags & 0x0002) == 0x0002;
    }

    public boolean isEnabled() {
        return (flags & 0x0001) == 0x0001;
    }

    /**
     * Each setter changes only its own bit. The comparison just skips an update that would leave
     * flags unchanged.
     */
    public void setVibration(boolean vibrationEnabled) {
        if (vibrationEnabled != isVibration()) {
            if (vibrationEnabled)
                flags |= 0x0008;
            else
                flags &= ~0x0008;
        }
    }

    public void setBeep(boolean beepEnabled) {
        if (beepEnabled != isBeep()) {
            if (beepEnabled)
                flags |= 0x0004;
            else
                flags &= ~0x0004;
        }
    }

    public void setLedOn(boolean ledEnabled) {
        if (ledEnabled != isLedOn()) {
            if (ledEnabled)
                flags |= 0x0002;
            else
                flags &= ~0x0002;
        }
    }

    public void setEnabled(boolean enabled) {
        if (enabled != isEnabled()) {
            if (enabled)
                flags |= 0x0001;
            else
                flags &= ~0x0001;
        }
    }

    public byte[] serialize() {
        byte[] result = null;

        try {
            // Values wider than 16 bits are truncated by the short casts, so 70000 becomes 4464.
            // The buffer is exactly 10 bytes, the length fromBytes requires.
            ByteBuffer buffer = ByteBuffer.allocate(10);
            buffer.order(BYTE_ORDER);
            buffer.putShort((short) flags);
            buffer.putShort((short) firstValue);
            buffer.putShort((short) secondValue);
            buffer.putShort((short) thirdValue);
            buffer.putShort((short) fourthValue);
            result = buffer.array();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same layout as serialize, but it takes the raw flag word, so bits beyond the four switches
     * can be written.
     */
    public static byte[] toBytes(int flags, int firstValue, int secondValue, int thirdValue, int fourthValue) {
        byte[] result = null;

        try {
            ByteBuffer buffer = ByteBuffer.allocate(10);
            buffer.order(BYTE_ORDER);
            buffer.putShort((short) flags);
            buffer.putShort((short) firstValue);
            buffer.putShort((short) secondValue);
            buffer.putShort((short) thirdValue);
            buffer.putShort((short) fourthValue);
            result = buffer.array();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static ButtonSettings fromBytes(byte[] data) {
        // A null array, any length other than 10, or a parse failure yields null.
        if (data != null && data.length == 10) {
            try {
                ButtonSettings result;

                ByteBuffer buffer = ByteBuffer.wrap(data);
                buffer.order(BYTE_ORDER);
                // getShort is signed, so a stored 0xFFFF is read back as -1 in the int fields.
                short flags = buffer.getShort();
                short firstValue = buffer.getShort();
                short secondValue = buffer.getShort();
                short thirdValue = buffer.getShort();
                short fourthValue = buffer.getShort();

                // Only the four known flag bits survive. The constructor rebuilds flags from these
                // booleans, so any other bits read from the device are dropped.
                boolean vibrationEnabled = (flags & 0x0008) == 0x0008;
                boolean beepEnabled = (flags & 0x0004) == 0x0004;
                boolean ledEnabled = (flags & 0x0002) == 0x0002;
                boolean enabled = (flags & 0x0001) == 0x0001;

                result = new ButtonSettings(vibrationEnabled, beepEnabled, ledEnabled, enabled,
                        firstValue, secondValue, thirdValue, fourthValue);

                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
