package kr.co.brilarex.android.button;

import kr.co.brilarex.android.button.ble.callback.ReadCallback;

class PairingResponseCallback implements ReadCallback
{
    final MainMessageHandler handler;
    private final String address;

    PairingResponseCallback(MainMessageHandler handler, String address)
    {
        this.handler = handler;
        this.address = address;
    }

    @Override
    public void onRead(byte[] value)
    {
        // Set before connecting, so the next code 101 packet takes the reconnect branch in
        // MainMessageHandler.
        handler.activity.pendingDisconnect = true;
        // Decoded with the platform default charset.
        final String softwareRevision = new String(value);
        Version version = new Version(softwareRevision);
        handler.activity.connectByMode(version, address);
    }
}
