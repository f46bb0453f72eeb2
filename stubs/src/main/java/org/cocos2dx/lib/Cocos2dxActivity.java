// Stand-in for the Cocos2d-x engine's game activity: builds its content view from onCreateView()
// and runs GL-thread work on one worker thread named "GLThread". There is no renderer.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Cocos2dxActivity extends Activity {
	public static final String TAG = Cocos2dxActivity.class.getSimpleName();

	// Work queued after onDestroy is dropped, as events queued to a stopped GL view are.
	private final ThreadPoolExecutor glThread = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(), r -> {
				Thread t = new Thread(r, "GLThread");
				t.setDaemon(true);
				return t;
			}, new ThreadPoolExecutor.DiscardPolicy());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(Runnable runnable) {
		glThread.execute(runnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		glThread.shutdown();
	}
}
