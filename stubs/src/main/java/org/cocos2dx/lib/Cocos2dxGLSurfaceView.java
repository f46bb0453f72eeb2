// Stand-in for the Cocos2d-x engine's GL surface view: a plain View, no renderer.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	// No renderer here, so there is no EGL configuration to choose.
	public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize,
			int stencilSize) {
	}
}
