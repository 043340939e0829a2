package kr.co.brilarex.android.button;

import android.content.Context;
import android.view.OrientationEventListener;

import kr.co.brilarex.android.button.function.ButtonFunctionHandler;

/**
 * 디바이스의 방향 변화를 감지하기 위한 도우미 클래스이다.
 */
class OrientationListener extends OrientationEventListener {

	/* 응용프로그램 객체를 얻기 위해 사용되는 문맥(Context) */
	private final Context appContext;

	/**
	 * OrientationListener 객체 생성자이다.
	 * @param context 연결할 실행 문맥(Context) 객체
	 * @param appContext 응용프로그램 객체를 얻기 위해 사용되는 문맥(Context) 객체
	 */
	OrientationListener(Context context, Context appContext) {
		super(context);
		this.appContext = appContext;
	}

	/**
	 * 디바이스의 방향 회전각을 버튼 기능 처리기에 전달한다.
	 * @param orientation 현재 디바이스의 방향 회전각(0 ~ 359), 판별할 수 없으면 -1
	 */
	@Override
	public void onOrientationChanged(int orientation) {
		// Called for every change, including -1 when the angle is undetermined, and the value is
		// passed through unchanged. The cast requires the application class to be App.
		App app = (App) appContext.getApplicationContext();
		ButtonFunctionHandler buttonFunctionHandler = app.getButtonFunctionHandler();
		if (buttonFunctionHandler != null) {
			buttonFunctionHandler.updateCameraRotation(orientation);
		}
	}
}
