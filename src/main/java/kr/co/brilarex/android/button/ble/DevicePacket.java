/*
 * Converts between a 9-byte device payload and a value object holding a mode and four numbers,
 * using one fixed little-endian layout in both directions. fromBytes decodes, while encode and
 * toBytes produce the byte form.
 */
package kr.co.brilarex.android.button.ble;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Device data packet (9 bytes, little-endian)
 * <p>
 * 1 byte; Mode
 * <p>
 * 4 x 2 bytes; values one to four
 */
public class DevicePacket {

    private static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
    private int mode;
    private int valueOne;
    private int valueTwo;
    private int valueThree;
    private int valueFour;

    public DevicePacket(int mode, int valueOne, int valueTwo, int valueThree, int valueFour) {
        this.mode = mode;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
    }

    public static DevicePacket fromBytes(byte[] data) {
        try {
            // Null or any length other than 9 returns null rather than a partial packet.
            if (data != null && data.length == 9) {
                ByteBuffer byteBuffer = ByteBuffer.wrap(data);
                byteBuffer.order(BYTE_ORDER);
                // get and getShort are signed, so a mode byte of 0x80 or more and values above
                // 32767 decode as negatives; bytes 01 34 12 give mode 1 and valueOne 0x1234, which
                // is 4660.
                int mode = byteBuffer.get();
                int valueOne = byteBuffer.getShort();
                int valueTwo = byteBuffer.getShort();
                int valueThree = byteBuffer.getShort();
                int valueFour = byteBuffer.getShort();
                return new DevicePacket(mode, valueOne, valueTwo, valueThree, valueFour);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] encode(int mode, int valueOne, int valueTwo, int valueThree, int valueFour) {
        byte[] result = null;
        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(9);
            byteBuffer.order(BYTE_ORDER);

            // The casts keep only the low 8 or 16 bits, so out-of-range values wrap: 70000 is
            // written as 4464.
            byteBuffer.put((byte) mode);

            byteBuffer.putShort((short) valueOne);

            byteBuffer.putShort((short) valueTwo);

            byteBuffer.putShort((short) valueThree);

            byteBuffer.putShort((short) valueFour);

            result = byteBuffer.array();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getMode() {
        return this.mode;
    }

    public int getValueOne() {
        return this.valueOne;
    }

    public int getValueTwo() {
        return this.valueTwo;
    }

    public int getValueThree() {
        return this.valueThree;
    }

    public int getValueFour() {
        return this.valueFour;
    }

    public byte[] toBytes() {
        return DevicePacket.encode(this.mode, this.valueOne, this.valueTwo, this.valueThree, this.valueFour);
    }
}
