package kr.co.brilarex.android.button;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import kr.co.brilarex.android.button.settings.SettingsStore;

/**
 * 블루투스 관련 보조 유틸리티 클래스이다.
 */
public class BluetoothHelper {

	/* 블루투스 연결 모드의 전체/부분 설정 여부. 기본값은 전체모드 지원이다. */
	private static boolean fullMode = true;

	/* 블루투스 어댑터, 안드로이드 디바이스 내부에 장착된 블루투스 모듈에 접근할 수 있는 클래스 */
	private static BluetoothAdapter bluetoothAdapter = null;

	/**
	 * 블루투스 연결 모드의 전체/부분 설정 여부를 지정한다.
	 * @param enabled 블루투스 연결 모드의 전체/부분 설정 여부
	 */
	public static void setFullMode(boolean enabled) {
		// Process-wide and not persisted; it resets to true in a new process.
		fullMode = enabled;
	}

	/**
	 * 블루투스 전체모드 지원 여부를 반환한다.
	 * @return 전체모드 지원 여부
	 */
	public static boolean isFullMode() {
		return fullMode;
	}

	/**
	 * 블루투스 모드가 HID 모드인지 정상 모드인지 여부를 반환한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @return true 전체모드 지원 모드
	 */
	public static boolean isHidMode(Context context) {
		// 저장된 값이 없으면 SDK 버전이 18이 아닌 경우에만 HID 모드가 기본값이다.
		return SettingsStore.getBooleanWithDefault(context, "HID_MODE", (isNotSdkVersion18()));
	}

	/**
	 * 주어진 블루투스 주소가 코다 휠 디바이스인지 판단하기 위해 사용하는 함수이다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @param address 주어진 블루투스 주소
	 * @return true 주어진 블루투스 주소가 코다 휠 디바이스(CODAWheel 과 Radger Wheel)인 경우에만 true 가 반환된다.
	 */
	public static boolean isCodaDevice(Context context, String address) {
		boolean codaDevice = false;
		// The adapter is cached on first use. getRemoteDevice throws IllegalArgumentException for
		// a malformed address.
		if (bluetoothAdapter == null) {
			BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bm.getAdapter();
		}
		BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(address);
		if (btDevice != null) {
			// The name can be null until the device name is known.
			String name = btDevice.getName();
			// Only two exact, case-sensitive names count here. The fourth spelling accepted by
			// isSupportedDeviceName does not.
			if ((name != null) && (name.equals("CODAWheel"))) {
				codaDevice = true;
			} else if ((name != null) && (name.equals("Remove-RadgerWheel"))) {
				codaDevice = true;
			}
		}
		return codaDevice;
	}

	/**
	 * 블루투스 모드가 HID 모드인지 정상 모드인지 여부를 설정한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @param hidMode true, 전체모드 지원 모드를 지원
	 * @return 실제로 전체 모드 설정에 성공한 경우에만 true 가 반환된다.
	 */
	public static boolean setHidMode(Context context, boolean hidMode) {
		boolean success = false;
		// False if the mode is already the requested one, or if HID is requested on API 18. Only a
		// real change is stored.
		if (isHidMode(context) != hidMode) {
			if (!(AppUtils.isSdkVersion18() && hidMode)) {
				SettingsStore.putBoolean(context, "HID_MODE", hidMode);
				success = true;
			}
		}
		return success;
	}

	/**
	 * 지원되는 블루투스 디바이스의 이름을 제한한다.
	 * @param name 블루투스 페어러에서 사용할 디바이스 명
	 * @return 현재의 버전에서 지원되는 디바이스 명이면 true 그렇지 않으면 false
	 */
	public static boolean isSupportedDeviceName(String name) {
		// Exact, case-sensitive match; null gives false.
		if (name != null && (name.equals("CODAClick")
				|| name.equals("CODAWheel")
				|| name.equals("Remove-RadgerWheel")
				|| name.equals("CodaWheel"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 안드로이드 SDK 버전이 18이 아닌 경우에 true 를 반환한다.
	 * @return 안드로이드 SDK 버전이 18인 경우에만 false
	 */
	private static boolean isNotSdkVersion18() {
		return (!AppUtils.isSdkVersion18());
	}

	/**
	 * 블루투스 전체 모드 지원 여부를 반환한다. 현재는 항상 false 를 반환한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @return 전체 모드 지원하려면 true
	 */
	public static boolean isFullModeSupported(Context context) {
		if (AppUtils.isSdkVersion18()) {
		}

		// Always false.
		return false;
	}

	/**
	 * 현재 연결된 디바이스가 클릭 디바이스인지 확인한다. 현재의 클릭 디바이스의 명칭은 CODAClick이다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @param btAddress 블루투스 주소
	 * @return 클릭 디바이스인 경우에만 true
	 */
	public static boolean isClickDevice(Context context, String btAddress) {
		boolean codaClickDevice = false;
		// A null address gives false without touching the adapter.
		if (null != btAddress) {
			if (bluetoothAdapter == null) {
				BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				bluetoothAdapter = bm.getAdapter();
			}
			BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(btAddress);
			if (btDevice != null) {
				String name = btDevice.getName();
				if ((name != null) && (name.equals("CODAClick"))) {
					codaClickDevice = true;
				}
			}
		}
		return codaClickDevice;
	}

	/**
	 * 연결된 디바이스가 정상 모드인지 여부를 반환한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @return 정상 모드인 경우에만 true
	 */
	public static boolean isNormalMode(Context context) {
		return !isHidMode(context);
	}

	/**
	 * 안내 화면과 현재 모드의 연결 안내 화면을 모두 다시 보지 않도록 설정했는지 확인한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @return 모든 안내 화면을 다시 보지 않도록 설정한 경우에만 true
	 */
	public static boolean isGuideDismissed(Context context) {
		boolean hidMode = isHidMode(context);
		// The general guide flag must be set, plus the normal-mode flag when not in HID mode, or
		// the full-mode flag when in HID mode.
		return SettingsStore.getBoolean(context, "GUIDE_DO_NOT_SHOW_AGAIN")
				&& (hidMode || (SettingsStore.getBoolean(context, "CONNECTION_GUIDE_IN_NORMAL_MODE_DO_NOT_SHOW_AGAIN")))
				&& (!hidMode || (SettingsStore.getBoolean(context, "CONNECTION_GUIDE_IN_FULL_MODE_DO_NOT_SHOW_AGAIN")));
	}

}
