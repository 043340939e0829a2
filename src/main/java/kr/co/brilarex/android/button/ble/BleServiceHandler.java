/*
 * Handles messages sent to the BLE service, dispatching on the message code to service operations
 * or to one connected device. Codes below 100 manage the client and the connection set, and
 * several of them reply to the registered client messenger. Codes 101 to 108 look up a device by
 * the address in the message data and ask it to send or read something. Devices that are not
 * connected are ignored without a reply.
 */
package kr.co.brilarex.android.button.ble;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import kr.co.brilarex.android.button.settings.custom.CustomActivity;

class BleServiceHandler implements Handler.Callback {

	final BleService service;
	
	BleServiceHandler(BleService service) {
		super();
		this.service = service;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		// getData creates an empty Bundle when the message has none, so params is never null,
		// though lookups on it may return null or 0.
		Bundle params = msg.getData();
		switch (msg.what) {
		// Notify device status updates
		case 1:
			String deviceAddress = params.getString("extra_device_address");
			int deviceStatus = params.getInt("extra_device_status");
			service.broadcastDeviceStatus(deviceAddress, deviceStatus);
			result = true;
			break;

			// Client registration
		case 2:
			// The latest registering client replaces any earlier one, and every later reply goes
			// to this messenger.
			service.clientMessenger = msg.replyTo;
			service.checkConnectedDevices();
			// Connected devices are checked before the acknowledgement with code 3 is sent.
			service.sendMessage(service.clientMessenger, 3, null, null);
			result = true;
			break;

			// List connected devices
		case 4:
			int countDevices = service.connectedDevices.size();
			String[] deviceAddresses = null;
			// With no connected devices the reply carries a null array, not an empty one, so the
			// client has to handle null.
			if (countDevices > 0) {
				deviceAddresses = new String[countDevices];
				// Copying the map values into a list allows indexed access; the array order
				// follows the map's iteration order.
				ArrayList<ButtonDevice> connectedDevices = new ArrayList<ButtonDevice>(service.connectedDevices.values());
				for (int i = 0; i < countDevices; i++) {
					ButtonDevice device = connectedDevices.get(i);
					deviceAddresses[i] = device.getAddress();
				}
			}
			service.sendMessage(service.clientMessenger, msg.what, deviceAddresses, null);
			result = true;
			break;

		case 6:
			service.disconnectDevices(true);
			// Acknowledges with the same code 6 after disconnecting.
			service.sendMessage(service.clientMessenger, 6, null, null);
			result = true;
			break;

			// update custom settings
		case 7:
			String updateDeviceAddress = params.getString("extra_device_address");
			CustomActivity.normalizePreferences(service.context, updateDeviceAddress);
			result = true;
			break;

		case 8:
			service.errorDiscoverServicesInConnectingDevice();
			result = true;
			break;

		case 9:
			service.handleConnectingTimeout();
			result = true;
			break;

			// Device data updates
		case 101:
			String settingsAddress = params.getString("extra_device_address");
			byte[] data = params.getByteArray("extra_device_byte_array");
			// A missing or disconnected address yields null and the payload is dropped; the
			// message still counts as handled.
			ButtonDevice settingsDevice = service.getConnectedDevice(settingsAddress);
			if (settingsDevice != null) {
				settingsDevice.sendData(data);
			}
			result = true;
			break;

		case 102:
			String readSettingsAddress = params.getString("extra_device_address");
			ButtonDevice readSettingsDevice = service.getConnectedDevice(readSettingsAddress);
			if (readSettingsDevice != null) {
				readSettingsDevice.requestReadSettings();
			}
			result = true;
			break;

		case 103:
			String configAddress = params.getString("extra_device_address");
			byte[] configData = params.getByteArray("extra_device_byte_array");
			ButtonDevice configDevice = service.getConnectedDevice(configAddress);
			if (configDevice != null) {
				configDevice.sendCommand(configData);
			}
			result = true;
			break;

		case 104:
			String readConfigAddress = params.getString("extra_device_address");
			ButtonDevice readConfigDevice = service.getConnectedDevice(readConfigAddress);
			if (readConfigDevice != null) {
				readConfigDevice.requestReadConfig();
			}
			result = true;
			break;

		case 105:
			String batteryAddress = params.getString("extra_device_address");
			ButtonDevice batteryDevice = service.getConnectedDevice(batteryAddress);
			if (batteryDevice != null) {
				batteryDevice.requestReadBatteryLevel();
			}
			result = true;
			break;
		case 106:
			String manufacturerAddress = params.getString("extra_device_address");
			ButtonDevice manufacturerDevice = service.getConnectedDevice(manufacturerAddress);
			if (manufacturerDevice != null) {
				manufacturerDevice.requestReadManufacturerName();
			}
			result = true;
			break;
		case 107:
			String revisionAddress = params.getString("extra_device_address");
			ButtonDevice revisionDevice = service.getConnectedDevice(revisionAddress);
			if (revisionDevice != null) {
				revisionDevice.requestReadSoftwareRevision();
			}
			result = true;
			break;
		case 108:
			String modelAddress = params.getString("extra_device_address");
			ButtonDevice modelDevice = service.getConnectedDevice(modelAddress);
			if (modelDevice != null) {
				modelDevice.requestReadModelNumber();
			}
			result = true;
			break;
		}
		// Unmatched codes return false, which lets the Handler pass the message on to its own
		// handleMessage.
		return result;
	}
}
