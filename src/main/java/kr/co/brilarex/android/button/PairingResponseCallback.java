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
        // Set before the default key map is written, so its code 101 echo opens the function
        // screen in MainMessageHandler.
        handler.activity.pairingPending = true;
        // Decoded with the platform default charset.
        final String softwareRevision = new String(value);
        Version version = new Version(softwareRevision);
        handler.activity.writeDefaultKeyMap(version, address);
    }
}
