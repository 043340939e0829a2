package kr.co.brilarex.android.button.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE button, the device this app is the companion of, built on
 * Robolectric's Bluetooth shadows. It advertises its name to running LE scans, takes the app's
 * GATT connection, offers the profile the app uses (button service with its event, 9-byte
 * settings and 10-byte config characteristics; battery level; manufacturer, software revision and
 * model number), keeps what the app writes and returns it on read, answers the app's disconnect,
 * and notifies presses and releases. Its answers to the app's GATT requests arrive later on the
 * main looper, as a radio's would; press and release notify at once.
 */
public class StubButton {
    static final UUID BUTTON_SERVICE = UUID.fromString("2320AE58-8394-4652-95F7-0A872AC0958F");
    /** Notifies button events: 1 pressed, 0 released. */
    static final UUID EVENTS = UUID.fromString("A0547DEC-3B67-4D22-980D-48B700801DC5");
    /** 9-byte settings packet. */
    static final UUID SETTINGS = UUID.fromString("481DE929-8D4C-4D9E-A574-772A73E63977");
    /** 10-byte config record. */
    static final UUID CONFIG = UUID.fromString("43587B6F-E912-4AAD-9F5B-30A32EAC1918");
    static final UUID CLIENT_CONFIG = sig(0x2902);
    static final UUID BATTERY_SERVICE = sig(0x180F);
    static final UUID BATTERY_LEVEL = sig(0x2A19);
    static final UUID DEVICE_INFO = sig(0x180A);
    static final UUID MANUFACTURER_NAME = sig(0x2A29);
    static final UUID SOFTWARE_REVISION = sig(0x2A28);
    static final UUID MODEL_NUMBER = sig(0x2A24);

    private final BluetoothDevice device;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final ArrayList<BluetoothGattService> services = new ArrayList<>();
    /** What each characteristic holds, by UUID. */
    private final Map<UUID, byte[]> values = new HashMap<>();
    private final BluetoothGattCharacteristic events;
    private String name;
    /** The link's GATT client and the app's callback on it; null while there is no link. */
    private BluetoothGatt gatt = null;
    private BluetoothGattCallback app = null;
    private boolean notifying = false;

    public StubButton(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        setName(name);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(this::onConnect);
        BluetoothGattService button = service(BUTTON_SERVICE);
        events = characteristic(button, EVENTS, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        events.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        characteristic(button, SETTINGS, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE);
        characteristic(button, CONFIG, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE);
        characteristic(service(BATTERY_SERVICE), BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ);
        BluetoothGattService info = service(DEVICE_INFO);
        for (UUID uuid : new UUID[]{MANUFACTURER_NAME, SOFTWARE_REVISION, MODEL_NUMBER})
            characteristic(info, uuid, BluetoothGattCharacteristic.PROPERTY_READ);
        values.put(SETTINGS, new byte[9]);
        values.put(CONFIG, new byte[10]);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public StubButton setName(String name) {
        this.name = name;
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        return this;
    }

    public StubButton setManufacturerName(String text) {
        values.put(MANUFACTURER_NAME, text.getBytes());
        return this;
    }

    public StubButton setModelNumber(String text) {
        values.put(MODEL_NUMBER, text.getBytes());
        return this;
    }

    public StubButton setSoftwareRevision(String text) {
        values.put(SOFTWARE_REVISION, text.getBytes());
        return this;
    }

    /** Battery level in percent, one byte. */
    public StubButton setBatteryLevel(int percent) {
        values.put(BATTERY_LEVEL, new byte[]{(byte) percent});
        return this;
    }

    /** The 9-byte settings packet the button holds: zeros until the app writes one. */
    public byte[] getSettings() {
        return values.get(SETTINGS).clone();
    }

    /** The 10-byte config record the button holds: zeros until the app writes one. */
    public byte[] getConfig() {
        return values.get(CONFIG).clone();
    }

    /** True while the app holds a link to the button. */
    public boolean isConnected() {
        return gatt != null;
    }

    /**
     * Sends one advertisement to every running LE scan, with the complete local name in its
     * record. Returns how many scans heard it.
     */
    public int advertise() {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        byte[] bytes = name == null ? new byte[0] : name.getBytes();
        byte[] record = new byte[bytes.length + 2];
        record[0] = (byte) (bytes.length + 1);
        record[1] = 0x09;
        System.arraycopy(bytes, 0, record, 2, bytes.length);
        ArrayList<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(adapter.getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback scan : scans)
            scan.onLeScan(device, -60, record);
        return scans.size();
    }

    public void press() {
        notifyEvent(1);
    }

    public void release() {
        notifyEvent(0);
    }

    /**
     * The button ends the link itself, as when it is switched off; the GATT shadow reports it as
     * a remote disconnect with status 0.
     */
    public void drop() {
        if (gatt != null)
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(device.getAddress());
    }

    private void notifyEvent(int code) {
        if (gatt != null && notifying) {
            events.setValue(new byte[]{(byte) code});
            app.onCharacteristicChanged(gatt, events);
        }
    }

    /** The app called connectGatt: the button takes the link once the radio has answered. */
    private void onConnect(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        BluetoothGattCallback callback = shadow.getGattCallback();
        shadow.setGattCallback(new Radio(newGatt, callback));
        for (BluetoothGattService service : services)
            shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(events);
        radio.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private BluetoothGattService service(UUID uuid) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The GATT shadow answers a read only when the characteristic already holds a value.
        characteristic.setValue(new byte[0]);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private static UUID sig(int shortUuid) {
        return UUID.fromString(String.format("%08X-0000-1000-8000-00805F9B34FB", shortUuid));
    }

    /**
     * Sits between the GATT shadow and the app's callback: it does the button's side of each
     * request at once and hands the app its answer on the main looper.
     */
    private class Radio extends BluetoothGattCallback {
        private final BluetoothGatt link;
        private final BluetoothGattCallback callback;

        Radio(BluetoothGatt link, BluetoothGattCallback callback) {
            this.link = link;
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = link;
                app = callback;
            } else if (gatt == link) {
                gatt = null;
                app = null;
                notifying = false;
            }
            radio.post(() -> callback.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            radio.post(() -> callback.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (gatt == link && descriptor.getCharacteristic() == events)
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            radio.post(() -> callback.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            values.put(characteristic.getUuid(), value == null ? new byte[0] : value.clone());
            radio.post(() -> callback.onCharacteristicWrite(g, characteristic, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] old, int status) {
            byte[] stored = values.get(characteristic.getUuid());
            byte[] value = stored == null ? new byte[0] : stored.clone();
            radio.post(() -> {
                characteristic.setValue(value);
                callback.onCharacteristicRead(g, characteristic, value, status);
            });
        }
    }
}
