/*
 * Game screen built on Cocos2dxActivity that holds a wake lock while in the foreground, creates
 * the GL view and forwards actions from the game. The wake lock is acquired through AppManager in
 * onCreate and onResume and released in onPause and onDestroy. When AppManager reports the
 * memory-info flag, onCreate adds a draggable floating button and a timer that refreshes its text
 * each second; clicks on the button switch between memory and traffic readouts through the shared
 * refreshIndex. doActionFromGame dispatches "loginLog" to doHttpLoginLog, which posts the login
 * data on a background thread.
 */
package hc.x.sdk.ui;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import hc.x.AppManager;
import hc.x.api.DBSDKImpl;
import hc.x.handler.DBHandler;
import hc.x.pojo.LoginLogObj;
import hc.x.pojo.ProcessInfo;
import hc.x.tools.DBLog;
import hc.x.tools.NetTools;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public abstract class GameAcitivity extends Cocos2dxActivity implements DBSDKImpl {

	Button mFloatView = null;
	private static final int FloatViewID = 19900904;
	AbsoluteLayout mFloatLayout;
	/**
	 * Created only when memory info is shown, which is why onDestroy checks it for null.
	 */
	private Timer timer;

	/**
	 * Parity picks the readout: even shows memory, odd shows upload and download bytes; each click
	 * on the float view increments it.
	 */
	private int refreshIndex = 0;

	public DBHandler dbHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getAppManager().acquireWakeLock();
		dbHandler = new DBHandler(this);
		if (AppManager.getAppManager().getIsShowMemotyInfo()) {
			createFloatView();
			timer = new Timer(true);
			// Daemon timer, so it does not keep the process alive; first run after 1000 ms, then
			// every 1000 ms.
			timer.schedule(task, 1000, 1000);
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);

		// Red 5, green 6, blue 5 and alpha 0 bits, with a 16-bit depth and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppManager.getAppManager().releaseWakeLock();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().releaseWakeLock();
		if (timer != null) {
			timer.cancel();
		}
		// The overlay exists only when memory info was enabled, so it is removed from the window
		// manager only in that case.
		if (mFloatLayout != null) {
			getWindowManager().removeView(mFloatLayout);
		}
	}

	@Override
	protected void onResume() {
		// The wake lock is taken before super.onResume.
		AppManager.getAppManager().acquireWakeLock();
		super.onResume();
	}

	TimerTask task = new TimerTask() {

		public String getMessage() {
			String txtStr;
			if (refreshIndex % 2 == 0) {
				ProcessInfo pi = AppManager.getAppManager().getMyAppMemory();
				txtStr = pi.getMemorySize() / 1024 + "M";
			} else {
				txtStr = "U=" + NetTools.getAppTxBytes() + ";D=" + NetTools.getAppRxBytes();
			}
			return txtStr;
		}

		@Override
		public void run() {
			// Text is built on the timer thread; only the view update goes through runOnUiThread,
			// since views may be touched only on the UI thread.
			final String txtStr = getMessage();
			runOnUiThread(new Runnable() {
				public void run() {
					if (mFloatView != null) {
						mFloatView.setText(txtStr);
					} else {
						// Without a float view the timer cancels itself.
						timer.cancel();
					}
				}
			});
		}
	};

	private void createFloatView() {
		final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		final WindowManager mWindowManager = getWindowManager();
		Log.i(TAG, "mWindowManager3--->" + mWindowManager);
		// A non-focusable phone-type overlay window pinned to the top-left at 0,0 and sized to its
		// content, so it floats above the game without taking input focus.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, 0, 0);
		mFloatLayout = new AbsoluteLayout(this);
		mFloatView = new Button(this);
		mFloatLayout.addView(mFloatView, param);
		mWindowManager.addView(mFloatLayout, wmParams);
		mFloatView.setText("this is a button");
		mFloatView.setId(FloatViewID);
		mFloatView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Centers the overlay on the touch point, shifted 40 pixels up; returning false
				// lets the click listener still fire and advance refreshIndex.
				wmParams.x = (int) event.getRawX() - mFloatLayout.getWidth() / 2;
				wmParams.y = (int) event.getRawY() - mFloatLayout.getHeight() / 2 - 40;
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				return false;
			}
		});
		mFloatView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshIndex++;
			}
		});
	}

	public void doHttpLoginLog(String loginJson) {
		LoginLogObj sendData = new LoginLogObj(this, loginJson);
		final Map<String, String> paramMap = sendData.getUrlParm();
		// The post runs on a new thread to keep network work off the UI thread; any exception is
		// only logged through DBLog.
		new Thread() {
			@Override
			public void run() {
				try {
					String url = AppManager.getAppManager().getSettingInfo().getControlHostUrl();
					NetTools.defaultHttpPost(
							url + AppManager.getAppManager().getSettingInfo().getControlLoginLogAPI(), paramMap);
				} catch (Exception e) {
					DBLog.e("" + Log.getStackTraceString(e));
				}
			}
		}.start();
	}

	public void doActionFromGame(String key, String para) {
		DBLog.v("doActionFromGame = " + key + "  para " + para);
		// A null key throws here; any key other than "loginLog" is only logged.
		if (key.equals("loginLog")) {
			doHttpLoginLog(para);
		}
	}

	@Override
	public void initGame() {
	}

}
