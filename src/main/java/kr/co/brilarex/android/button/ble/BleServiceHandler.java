package kr.co.brilarex.android.button.ble;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import kr.co.brilarex.android.button.settings.custom.CustomActivity;

/**
 * Handles messages sent to the service's messenger. msg.what picks the action, and the Bundle
 * carries the device address and any byte data.
 */
class BleServiceHandler implements Handler.Callback {

	final BleService service;
	
	BleServiceHandler(BleService service) {
		super();
		this.service = service;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// This stays false only for codes not listed below, which lets the Handler fall back to
		// its own handleMessage for them.
		boolean result = false;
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
			// Replies to later codes such as 4 and 6 go to this messenger, so a client has to
			// register with code 2 before it can receive them.
			service.clientMessenger = msg.replyTo;
			service.checkConnectedDevices();
			// Registration is acknowledged with code 3 only after the connected-device check has
			// run.
			service.sendMessage(service.clientMessenger, 3, null, null);
			result = true;
			break;

			// List connected devices
		case 4:
			int countDevices = service.connectedDevices.size();
			// This stays null when no device is connected, so the reply then carries null rather
			// than an empty array.
			String[] deviceAddresses = null;
			if (countDevices > 0) {
				deviceAddresses = new String[countDevices];
				// The map values are copied into a list so they can be indexed. The order follows
				// the map and is not defined.
				ArrayList<ButtonDevice> connectedDevices = new ArrayList<ButtonDevice>(service.connectedDevices.values());
				for (int i = 0; i < countDevices; i++) {
					ButtonDevice device = connectedDevices.get(i);
					deviceAddresses[i] = device.getAddress();
				}
			}
			// The reply reuses the request code, which is 4.
			service.sendMessage(service.clientMessenger, msg.what, deviceAddresses, null);
			result = true;
			break;

		case 6:
			service.disconnectDevices(true);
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
			String deviceDateAddress = params.getString("extra_device_address");
			byte[] data = params.getByteArray("extra_device_byte_array");
			ButtonDevice deviceData = service.getConnectedDevice(deviceDateAddress);
			// A message for an address with no connected device is dropped, but it still counts as
			// handled.
			if (deviceData != null) {
				deviceData.sendData(data);
			}
			result = true;
			break;

		case 102:
			String deviceStopAddress = params.getString("extra_device_address");
			ButtonDevice stopDevice = service.getConnectedDevice(deviceStopAddress);
			if (stopDevice != null) {
				stopDevice.requestReadSettings();
			}
			result = true;
			break;

		case 103:
			String headsetAddress = params.getString("extra_device_address");
			byte[] headsetData = params.getByteArray("extra_device_byte_array");
			ButtonDevice headsetDeviceData = service.getConnectedDevice(headsetAddress);
			if (headsetDeviceData != null) {
				headsetDeviceData.sendCommand(headsetData);
			}
			result = true;
			break;

		case 104:
			String ioAddress = params.getString("extra_device_address");
			ButtonDevice ioDeviceData = service.getConnectedDevice(ioAddress);
			if (ioDeviceData != null) {
				ioDeviceData.requestReadConfig();
			}
			result = true;
			break;

		case 105:
			String avAddress = params.getString("extra_device_address");
			ButtonDevice avDeviceData = service.getConnectedDevice(avAddress);
			if (avDeviceData != null) {
				avDeviceData.requestReadBatteryLevel();
			}
			result = true;
			break;
		case 106:
			String liveAddress = params.getString("extra_device_address");
			ButtonDevice liveDeviceData = service.getConnectedDevice(liveAddress);
			if (liveDeviceData != null) {
				liveDeviceData.requestReadManufacturerName();
			}
			result = true;
			break;
		case 107:
			String ucmAddress = params.getString("extra_device_address");
			ButtonDevice ucmDeviceData = service.getConnectedDevice(ucmAddress);
			if (ucmDeviceData != null) {
				ucmDeviceData.requestReadSoftwareRevision();
			}
			result = true;
			break;
		case 108:
			String ledAddress = params.getString("extra_device_address");
			ButtonDevice ledDeviceData = service.getConnectedDevice(ledAddress);
			if (ledDeviceData != null) {
				ledDeviceData.requestReadModelNumber();
			}
			result = true;
			break;
		}
		return result;
	}
}
