package kr.co.brilarex.android.button;

import kr.co.brilarex.android.button.ble.ButtonSettings;
import kr.co.brilarex.android.button.ble.callback.GattResultCallback;

class ConfigUpdateCallback implements GattResultCallback
{
    final MainMessageHandler handler;

    ConfigUpdateCallback(MainMessageHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onGattResult(ButtonSettings settings)
    {
        // With no pairCallback the re-read config is discarded.
        if (handler.activity.pairCallback != null)
        {
            handler.activity.pairCallback.onGattNotify(settings);
        }
    }
}
