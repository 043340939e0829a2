package kr.co.brilarex.android.button;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.OrientationEventListener;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers only. Each system service is cached in a static field on first use, so only the
 * first call for a service needs a usable Context.
 */
public class AppUtils {

	/* 진동 매니저, 진동 시간 설정에 사용된다. */
	private static Vibrator vibrator = null;
	/* 화면 작동 상태 검사를 위해 사용되는 파워 매니저 */
	private static PowerManager powerManager = null;
	/* 잠금 화면 실행 상태 검사를 위해 사용되는 키가드 매니저 */
	private static KeyguardManager keyguardManager = null;
	/* 네트워크 가능 상태 검사를 위해 사용되는 커넥티비티 매니저 */
	private static ConnectivityManager connectivityManager = null;
	/* 와이파이 매니저 */
	private static WifiManager wifiManager = null;
	/* 디바이스 방향 변화 감지를 위해 사용되는 오리엔테이션 리스너 */
	private static OrientationEventListener orientationListener = null;
	/* 앱의 라벨과 아이콘 추출을 위한 패키지 매니저 */
	private static PackageManager packageManager = null;

	/**
	 * EXIF 방향 정보를 사용해서 회전 각도 값을 반환한다.
	 * @param orientation EXIF 방향 정보
	 * @return 회전 각도 값 - 0도, 90도, 180도, 270도 값만 지원된다.
	 */
	private static int getRotationDegrees(final int orientation) {
		// Only the three pure-rotation EXIF values map to an angle. Every other value, including
		// mirrored orientations and the ORIENTATION_NORMAL default, yields 0, which means no
		// rotation is applied.
		return (orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
				: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
						: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270
								: 0);
	}

	/**
	 * 컬러 이미지를 흑백 이미지로 변환한 Bitmap 을 반환한다.
	 * @param bitmap 컬러 이미지 Bitmap 객체
	 * @return 흑백 이미지 Bitmap 객체
	 */
	public static Bitmap toGrayscale(Bitmap bitmap) {
		// Returns null for a null input or when the copy cannot be created. The input bitmap is
		// never recycled here, and the copy is always ARGB_8888 whatever the source config.
		Bitmap grayBitmap = null;
		if (bitmap != null) {
			try {
				grayBitmap = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(grayBitmap);
				Paint p = new Paint();
				ColorMatrix cm = new ColorMatrix();
				// Saturation 0 maps each pixel to a gray of its luminance and keeps its alpha.
				cm.setSaturation(0);
				p.setColorFilter(new ColorMatrixColorFilter(cm));
				c.drawBitmap(bitmap, 0, 0, p);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return grayBitmap;
	}

	/**
	 * 원본 이미지를 회전한다. 이전 객체는 회전된 객체로 대체된다.
	 * @param bitmap 방향 조정이 필요한 Bitmap
	 * @param degrees 이미지 회전 각도 값
	 * @return 회전된 Bitmap
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// A null bitmap or an angle of 0 is returned as is, without allocating.
		if ((bitmap != null) && (degrees != 0)) {
			Matrix m = new Matrix();
			// Rotation is about the centre. createBitmap grows the output bounds to fit, so a
			// 4000x3000 source rotated 90 becomes 3000x4000.
			m.setRotate(degrees, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);
			try {
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);
				// createBitmap may hand back the same instance, so the source is recycled only
				// when a distinct bitmap was made. On any failure, including OutOfMemoryError, the
				// unrotated input is returned.
				if (bitmap != rotated) {
					bitmap.recycle();
					bitmap = rotated;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 카메라 설정을 위한 최적의 이미지 크기를 계산한다.
	 * @param sizes 지원되는 이미지 크기들
	 * @param w 대상 너비
	 * @param h 대상 높이
	 * @return 최적의 이미지 크기(Size) 객체
	 */
	public static Camera.Size getOptimalSize(List sizes, int w, int h) {
		// A size matches the aspect when its width/height is within 0.05 of w/h. For a 1280x720
		// target (1.778), 1920x1080 matches and 640x480 (1.333) does not.
		final double ASPECT_TOLERANCE = 0.05;
		// Double division, so h of 0 gives Infinity instead of throwing. No size then matches the
		// aspect, and the fallback pass decides.
		double targetRatio = (double) w / h;
		if (sizes == null) {
			return null;
		}
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		int targetHeight = h;
		Camera.Size size = null;
		// An element that is not a Camera.Size throws ClassCastException here. It is caught, and
		// the best size found so far is returned.
		try {
			for (Iterator iterator = sizes.iterator(); iterator
					.hasNext();) {
				size = (Camera.Size) iterator.next();
				double ratio = (double) size.width / size.height;
				// Strict less-than keeps the first of equally close heights in list order.
				if ((Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE)
						&& (Math.abs(size.height - targetHeight) < minDiff)) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
			// The fallback ignores aspect ratio and takes the height nearest h. An empty list
			// returns null.
			if (optimalSize == null) {
				minDiff = Double.MAX_VALUE;
				for (Iterator iterator = sizes.iterator(); iterator
						.hasNext();) {
					size = (Camera.Size) iterator.next();
					if (Math.abs(size.height - targetHeight) < minDiff) {
						optimalSize = size;
						minDiff = Math.abs(size.height - targetHeight);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return optimalSize;
	}

	/**
	 * 지정된 횟수만큼, 짧게 점으로 진동시킨다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @param count 반복 회수
	 */
	public static void vibratePattern(Context context, int count) {
		if (vibrator == null)
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Counts outside 1..9 are ignored without vibrating.
		if (count < 1 || count > 9)
			return;
		// 패턴은 대기 시간과 진동 시간의 쌍으로 구성된다.
		long[] pattern = new long[count * 2];
		// Example for count 3: {0,75,150,75,150,75}. It starts at once and gives three 75 ms
		// pulses with 150 ms gaps. The length - 1 bound keeps i + 1 in range.
		for (int i = 0; i < pattern.length - 1; i += 2) {
			if (i == 0)
				pattern[i] = 0;
			else
				pattern[i] = 150;
			pattern[i + 1] = 75;
		}
		// Repeat index -1 plays the pattern once.
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * Toast 메시지를 화면에 표시한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @param msg 표시할 메시지
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 디바이스 방향 변화 감지 여부를 설정한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @param enabled true 방향 변화 감지를 시작하고, false 감지를 중단한다.
	 */
	public static void setAutoRotate(Context context, boolean enabled) {
		// Enabling reuses a single listener across calls. Disabling drops it, so the next enable
		// builds a new one from the Context passed at that time.
		try {
			if (enabled) {
				if (orientationListener == null)
					orientationListener = new OrientationListener(context, context);
				orientationListener.enable();
			} else {
				if (orientationListener != null) {
					orientationListener.disable();
					orientationListener = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 이미지 파일의 EXIF 회전 정보에 따라 이미지를 회전하고, 회전된 이미지로 원본 파일을 대체한다.
	 * @param file 회전 대상 이미지 파일 객체
	 */
	public static void fixImageOrientation(File file) {
		// Rewrites the file in place as a JPEG at quality 100, whatever its original format. If
		// decodeFile returns null, the file is left untouched.
		FileOutputStream outStream = null;
		try {
			String filepath = file.getPath();
			int rotation = getRotationDegrees(new ExifInterface(filepath)
					.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL));
			Bitmap bitmap = BitmapFactory.decodeFile(filepath);
			Bitmap rotatedBitmap = rotateBitmap(bitmap, rotation);
			// A rotation of 0 still re-encodes the file, because the decoded bitmap comes back
			// unchanged and non-null. Bitmap.compress writes no EXIF, so the old orientation tag
			// is not carried over.
			if (rotatedBitmap != null) {
				if (file.exists())
					file.delete();
				outStream = new FileOutputStream(file.getPath());
				rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
					outStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 현재의 안드로이드 SDK 버전이 18인지 검사한다.
	 * @return true 현재의 안드로이드 SDK 버전이 18이다.
	 */
	public static boolean isSdkVersion18() {
		// True for API 18 exactly; 17 and 19 both give false.
		return (Build.VERSION.SDK_INT == 18);
	}

	/**
	 * 스크린이 켜져있는 상태인지 검사한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @return 스크린이 켜져있는 상태이면 true 그렇지 않으면 false
	 */
	public static boolean isScreenOn(Context context) {
		if (powerManager == null)
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}

	/**
	 * 현재 디바이스가 탑재하고 있는 카메라 중, 지정한 방향의 카메라가 존재하는지 확인한다.
	 * @param front true 전면 카메라, false 후면 카메라를 확인한다.
	 * @return 지정한 카메라가 있으면 true 없다면 false
	 */
	public static boolean hasCameraFacing(boolean front) {
		// Checks camera ids from the highest down to 0 and stops at the first match. With zero
		// cameras the result is false.
		int num = Camera.getNumberOfCameras();
		while (num > 0) {
			Camera.CameraInfo ci = new Camera.CameraInfo();
			Camera.getCameraInfo(--num, ci);
			if (front) {
				if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
					return true;
			} else {
				if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
					return true;
			}

		}
		return false;
	}

	/**
	 * 지정한 패키지 아이디로 애플리케이션의 아이콘을 Bitmap 객체로 추출해서 반환한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @param app 패키지 이름
	 * @return 애플리케이션의 아이콘 Bitmap 객체, 실패하면 null
	 */
	public static Bitmap getAppIcon(Context context, String app) {
		Bitmap bitmap = null;
		try {
			if (packageManager == null)
				packageManager = context.getPackageManager();
			// GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data.
			ApplicationInfo appInfo = packageManager.getApplicationInfo(app, PackageManager.GET_UNINSTALLED_PACKAGES);
			// An unknown package throws and is caught, so null is returned.
			bitmap = drawableToBitmap(appInfo.loadIcon(packageManager));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Draws any drawable (an adaptive, vector or bitmap launcher icon) into a bitmap of its own size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 지정한 밀리초만큼, 진동 기능을 사용한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @param milliseconds 진동 시간
	 */
	public static void vibrate(Context context, int milliseconds) {
		if (vibrator == null)
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	/**
	 * 안드로이드 버전이 4.4(Kitkat) 이거나 이후인지 검사한다.
	 * @return true 현재 버전이 4.4 이거나 이후인 경우
	 */
	public static boolean isKitKatOrLater() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
	}

	/**
	 * 키잠금 화면이 활성화 되어 있는지 확인한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @return 키잠금 화면이 활성화 되어 있으면 true 그렇지 않으면 false
	 */
	public static boolean isKeyguardLocked(Context context) {
		if (keyguardManager == null)
			keyguardManager = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * 응용프로그램 버전 이름을 추출한다. 예) 1.0, 1.2.0.1
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @return 응용프로그램 버전 이름
	 */
	public static String getAppVersion(Context context) {
		// Returns "" when the lookup fails.
		String appVersion = "";
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * 지정한 패키지 아이디로 애플리케이션에 설정된 이름을 추출해서 반환한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @param app 패키지 이름
	 * @return 애플리케이션에 설정된 이름
	 */
	public static String getAppLabel(Context context, String app) {
		String label = null;
		try {
			if (packageManager == null)
				packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(app, PackageManager.GET_UNINSTALLED_PACKAGES);
			// Null when the package cannot be found.
			label = packageManager.getApplicationLabel(appInfo).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return label;
	}

	/**
	 * 응용프로그램이 동작중인 기기의 모델명이 IM 으로 시작하는지 확인한다.
	 * @return true 모델명이 IM 으로 시작한다.
	 */
	public static boolean isImDevice() {
		return Build.MODEL.startsWith("IM");
	}

	/**
	 * 구글 플레이스토어 내에 있는 응용프로그램을 호출한다.(예: 다른 애플리케이션의 설치 페이지로 전환)
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @param packageId 구글 플레이스토어 응용프로그램 아이디
	 */
	public static void openMarket(Context context, String packageId) {
		// A null or empty id does nothing. With no app able to handle the market URI,
		// startActivity throws to the caller.
		if ((null != packageId) && (packageId.length() > 0)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + packageId));
			context.startActivity(intent);
		}
	}

	/**
	 * 디바이스가 네트워크에 연결되어 있는 상태인지 검사한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @return 네트워크에 연결된 상태이면 true
	 */
	public static boolean isNetworkConnected(Context context) {
		if (connectivityManager == null)
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network.
		return ((networkInfo != null) && networkInfo.isConnected());
	}

	/**
	 * 언어 설정에 따른 현재 시각을 추출한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @return 현재 시각 문자열
	 */
	public static String getCurrentTime(Context context) {
		String currentTime = "";
		try {
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat sdf = null;
			// "h" is a 12-hour hour with no AM/PM and "m" is an unpadded minute. So 3:05 PM gives
			// "3:5" or "3시5분", and 3:00 gives "3시 정각". Only a minute of exactly 0 leaves "시0분" to
			// replace; the non-Korean form never contains 시.
			if (isKorean(context))
				sdf = new SimpleDateFormat("h시m분", Locale.getDefault());
			else
				sdf = new SimpleDateFormat("h:m", Locale.getDefault());
			currentTime = sdf.format(date);
			// "X시 0분"은 "x시 정각"으로 출력한다.
			currentTime = currentTime.replace("시0분", "시 정각");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentTime;
	}

	/**
	 * 전달 받은 URL 로 웹 브라우저 화면으로 전환한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @param url 호출 할 URL
	 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * 디바이스가 카메라 장치를 가지고 있는지 확인한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @return true 디바이스가 카메라 장치를 가지고 있음을 의미한다.
	 */
	public static boolean hasCameraFeature(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * 카메라 플래시 사용여부를 확인한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @return true 카메라 플래시를 지원하는 경우에만 true가 반환된다.
	 */
	public static boolean hasFlashFeature(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
	}

	/**
	 * 현재 시스템의 언어 설정값이 한국어인지 검사한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @return true 한국어가 설정되어 있다.
	 */
	public static boolean isKorean(Context context) {
		// Only the language code is compared, so Korean in any region counts.
		return Locale.getDefault().getLanguage().equals("ko");
	}

	/**
	 * 현재 연결 되어 있는 WiFi 의 SSID 를 따옴표를 제거해서 반환한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @return 현재 연결 되어 있는 WiFi 의 SSID
	 */
	public static String getWifiSsid(Context context) {
		if (wifiManager == null)
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = null;
		if (wifiInfo != null) {
			// The platform wraps a UTF-8 SSID in double quotes. Every quote is removed, including
			// any inside the name itself.
			ssid = wifiInfo.getSSID().trim();
			ssid = ssid.replaceAll("\"", "");
		}
		return ssid;
	}

	/**
	 * 현재 시각을 시간 태그 문자열로 반환한다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @return yyyyMMdd_HHmmss 형식의 문자열
	 */
	public static String getTimestamp(Context context) {
		// Fixed-width 15-character tag with a 24-hour clock, so tags sort chronologically as
		// strings.
		return DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()).toString();
	}
}
