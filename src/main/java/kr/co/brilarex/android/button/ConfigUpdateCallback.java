/*
 * Passes config settings that were read again after a write on to the activity's
 * configWrittenCallback; MainMessageHandler creates it for a code 103 message with no mode request
 * flag set.
 */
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
        // With no configWrittenCallback the re-read config is discarded.
        if (handler.activity.configWrittenCallback != null)
        {
            handler.activity.configWrittenCallback.onGattNotify(settings);
        }
    }
}
