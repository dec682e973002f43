// Stand-in for the cocos2d-x engine's view: a GLSurfaceView without a renderer thread. sHandler
// is where the Java side sends messages to the game; each is logged (tag "cocos2dx") instead.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public static Handler sHandler;
	public Cocos2dxRenderer mCocos2dxRenderer = new Cocos2dxRenderer();

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.i("cocos2dx", "message what=" + msg.what + " arg1=" + msg.arg1 + " arg2=" + msg.arg2
						+ " text1=" + msg.getData().getString("text1") + " text2=" + msg.getData().getString("text2"));
			}
		};
	}
}
