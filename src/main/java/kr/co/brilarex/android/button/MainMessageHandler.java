/*
 * Dispatches messages sent to MainActivity's handler by their what code. Codes 3 to 6 keep the
 * connected and found device lists up to date, and codes 101 to 108 carry bytes read from or
 * written to a device, each passed to whichever callback field is set on the activity. Most
 * branches then hide the shared ProgressOverlayDialog, some of them only when the activity is not
 * connecting or searching. Several flows chain: a branch requests a read with a callback from this
 * package, and the answer arrives later as another message. Exceptions are printed and the message
 * is reported as not handled.
 */
package kr.co.brilarex.android.button;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import kr.co.brilarex.android.button.ble.BleLog;
import kr.co.brilarex.android.button.ble.BleService;
import kr.co.brilarex.android.button.ble.ButtonSettings;
import kr.co.brilarex.android.button.ble.DevicePacket;
import kr.co.brilarex.android.button.settings.FunctionActivity;

class MainMessageHandler implements Handler.Callback
{
    final MainActivity activity;

    MainMessageHandler(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        try
        {
            BleLog.logDebug("[MainActivity] handleMessage( Incoming ) what => " + msg.what + " ...");
            // Each handled code returns true; any other code falls out of the switch and returns
            // false.
            switch (msg.what)
            {
                case 3:
                {
                    // Code 3 only asks the activity for the connected list and changes nothing
                    // else here.
                    activity.requestConnectedList();
                    return true;
                }

                case 4:
                {
                    // The progress bar is hidden first, so it stays hidden even if a later step
                    // throws and the catch below swallows the exception.
                    activity.connectedProgress.setVisibility(View.GONE);
                    // Bundle.getStringArray returns null when the key is absent, and that null is
                    // passed on as it is.
                    final String[] addressArray = msg.getData().getStringArray("extra_device_address_array");
                    activity.addConnectedDevices(addressArray);
                    activity.updateConnectedEmptyView();
                    activity.refreshUi();
                    // Full mode selects a device on its own only when exactly one is connected;
                    // with two connected devices, for example, the flag is cleared and nothing is
                    // selected.
                    if (activity.fullModeEnabled)
                    {
                        if (activity.connectedDevices.size() == 1)
                        {
                            activity.connectItemSelected(0);
                        }
                        else
                        {
                            activity.fullModeEnabled = false;
                        }
                    }
                    return true;
                }

                case 5:
                {
                    // Any connection result hides the overlay first; hiding never reads the
                    // context, so null is passed.
                    ProgressOverlayDialog.setVisible(null, false, null, true);
                    // Every connection result, whether success or failure, cancels the pending
                    // search timeout.
                    activity.cancelSearchTimeout();
                    int connectionResultCode = msg.getData().getInt("extra_device_connection_result");
                    String address = msg.getData().getString("extra_device_address");
                    // Connected moves the device to the connected list. Disconnected drops it
                    // from both lists, error from the found list. Any other result changes
                    // neither list.
                    if (connectionResultCode == BleService.RESULT_CONNECTED)
                    {
                        activity.moveFoundToConnected(address);
                    }
                    else if (connectionResultCode == BleService.RESULT_DISCONNECTED)
                    {
                        activity.removeConnectedDevice(address);
                        activity.removeFoundDevice(address);
                    }
                    else if (connectionResultCode == BleService.RESULT_ERROR)
                    {
                        activity.removeFoundDevice(address);
                    }
                    return true;
                }

                case 6:
                {
                    // Code 6 empties the found list and redraws before the overlay is hidden.
                    activity.clearFoundDevices();
                    activity.refreshUi();
                    // This is the one hide call that passes a context, and hiding ignores it
                    // either way.
                    ProgressOverlayDialog.setVisible(activity.context, false, null, true);
                    return true;
                }

                case 101:
                {
                    // Code 101 carries a device packet whose mode and four values are read by the
                    // branches below.
                    final String address = msg.getData().getString("extra_device_address");
                    byte[] value = msg.getData().getByteArray("extra_device_byte_array");
                    DevicePacket packet = DevicePacket.fromBytes(value);
                    // Branch order matters: a pending pairing wins over pendingAction, and only one
                    // branch runs per packet.
                    if (activity.pairingPending)
                    {
                        // Cleared before the screen opens, so a later packet does not open it again.
                        activity.pairingPending = false;
                        // If getDevice returns null this line throws, the catch below prints the
                        // exception and the screen is not opened, although pairingPending is
                        // already false.
                        String deviceName = activity.bleController.getDevice(address).getName();
                        int mode = packet.getMode();
                        // The four packet values map in order to the click, double, triple and
                        // long click keys.
                        int clickKey = packet.getValueOne();
                        int doubleClickKey = packet.getValueTwo();
                        int tripleClickKey = packet.getValueThree();
                        int longClickKey = packet.getValueFour();
                        activity.openFunctionActivity(deviceName, address, mode, clickKey, doubleClickKey, tripleClickKey, longClickKey);
                    }
                    else if (activity.pendingAction)
                    {
                        // When the static modeCallback is null the packet is dropped.
                        if (MainActivity.modeCallback != null)
                        {
                            MainActivity.modeCallback.onPacketNotify(packet);
                        }
                    }
                    else
                    {
                        // With neither flag set, the mode is read again and the result reaches
                        // modeCallback through SettingsReadCallback.
                        activity.requestReadSettings(activity.context, address, new SettingsReadCallback(this));
                    }
                    return true;
                }

                case 102:
                {
                    final byte[] bytes = msg.getData().getByteArray("extra_device_byte_array");
                    final String address = msg.getData().getString("extra_device_address");
                    DevicePacket packet = DevicePacket.fromBytes(bytes);
                    // A result of -1 from computeMode starts the pairing path: the software
                    // revision is read, and PairingResponseCallback then writes the default key
                    // map.
                    if (FunctionActivity.computeMode(
                            activity.context,
                            address,
                            packet.getMode(),
                            packet.getValueOne(),
                            packet.getValueTwo(),
                            packet.getValueThree(),
                            packet.getValueFour()) == -1)
                    {
                        activity.requestReadSoftwareRevision(
                                activity.context,
                                address,
                                new PairingResponseCallback(this, address),
                                false);
                    }
                    else
                    {
                        // Otherwise the packet goes to the static settingsCallback, if one is set.
                        if (MainActivity.settingsCallback != null)
                        {
                            MainActivity.settingsCallback.onPacket(packet);
                        }
                        // While a connection is in progress the overlay stays up.
                        if (!activity.isConnecting())
                        {
                            ProgressOverlayDialog.setVisible(null, false, null, true);
                        }
                    }
                    // For an address missing from the app's registered set the overlay is hidden
                    // no matter which branch ran above, so on the -1 path it is also hidden while
                    // the revision read is still pending.
                    if(!((App) activity.getApplication()).getRegisteredDevices().contains(address))
                    {
                        ProgressOverlayDialog.setVisible(null, false, null, true);
                    }
                    return true;
                }

                case 103:
                {
                    // Only the first set request flag is consumed, checked in the order hid,
                    // normal, value. The hid and normal paths give configWrittenCallback null settings.
                    if (activity.hidModeRequested)
                    {
                        activity.hidModeRequested = false;
                        if (activity.configWrittenCallback != null)
                        {
                            activity.configWrittenCallback.onGattNotify(null);
                        }
                    }
                    else if (activity.normalModeRequested)
                    {
                        activity.normalModeRequested = false;
                        if (activity.configWrittenCallback != null)
                        {
                            activity.configWrittenCallback.onGattNotify(null);
                        }
                    }
                    else if (activity.valueModeRequested)
                    {
                        // A value-mode write is consumed without any notification: no callback
                        // runs and no config is read again.
                        activity.valueModeRequested = false;
                    }
                    else
                    {
                        final String address = msg.getData().getString("extra_device_address");
                        msg.getData().getByteArray("extra_device_byte_array");
                        // Searching is cleared before the config is read again. The result reaches
                        // configWrittenCallback through ConfigUpdateCallback.
                        activity.setSearching(false);
                        activity.requestReadConfig(activity.context, address, new ConfigUpdateCallback(this));
                    }
                    return true;
                }

                case 104:
                {
                    msg.getData().getString("extra_device_address");
                    final byte[] configBytes = msg.getData().getByteArray("extra_device_byte_array");
                    // The raw config bytes are parsed into ButtonSettings before any callback sees
                    // them.
                    ButtonSettings settings = ButtonSettings.fromBytes(configBytes);
                    // When configCallback is null the parsed settings are dropped.
                    if (activity.configCallback != null)
                    {
                        activity.configCallback.onGattResult(settings);
                    }
                    // The overlay stays up while searching; in the code 103 re-read flow searching
                    // was already set to false, so the answer arriving here hides it.
                    if (!activity.isSearching())
                    {
                        ProgressOverlayDialog.setVisible(null, false, null, true);
                    }
                    return true;
                }

                case 105:
                {
                    msg.getData().getString("extra_device_address");
                    final byte[] batteryLevelBytes = msg.getData().getByteArray("extra_device_byte_array");
                    // The battery bytes are passed on raw, and batteryLevelCallback does any
                    // decoding.
                    if (activity.batteryLevelCallback != null)
                    {
                        activity.batteryLevelCallback.onBytesReceived(batteryLevelBytes);
                    }
                    // Like codes 106 and 108, this branch hides the overlay unconditionally,
                    // unlike codes 102, 104 and 107.
                    ProgressOverlayDialog.setVisible(null, false, null, true);
                    return true;
                }

                case 106:
                {
                    msg.getData().getString("extra_device_address");
                    final byte[] manufacturerNameBytes = msg.getData().getByteArray("extra_device_byte_array");
                    if (activity.manufacturerNameCallback != null)
                    {
                        activity.manufacturerNameCallback.onDataReceived(manufacturerNameBytes);
                    }
                    ProgressOverlayDialog.setVisible(null, false, null, true);
                    return true;
                }

                case 107:
                {
                    msg.getData().getString("extra_device_address");
                    final byte[] softwareRevisionBytes = msg.getData().getByteArray("extra_device_byte_array");
                    if (activity.revisionCallback != null)
                    {
                        activity.revisionCallback.onRead(softwareRevisionBytes);
                    }
                    // As with code 102, the overlay is hidden only when no connection is in
                    // progress.
                    if (!activity.isConnecting())
                    {
                        ProgressOverlayDialog.setVisible(null, false, null, true);
                    }
                    return true;
                }

                case 108:
                {
                    msg.getData().getString("extra_device_address");
                    final byte[] modelNumberBytes = msg.getData().getByteArray("extra_device_byte_array");
                    if (activity.modelNumberCallback != null)
                    {
                        activity.modelNumberCallback.onNotify(modelNumberBytes);
                    }
                    ProgressOverlayDialog.setVisible(null, false, null, true);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            // An exception in any branch is printed and swallowed, and the method then returns
            // false, just as for an unknown code.
            e.printStackTrace();
        }
        return false;
    }
}
