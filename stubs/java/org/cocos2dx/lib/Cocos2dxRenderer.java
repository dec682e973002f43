// Stand-in for the cocos2d-x renderer: the native game would receive these events; they are
// logged (tag "cocos2dx") so a run shows what the game was told.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxRenderer {
	public void handleOnMyEvent(String name, String value, int arg1, int arg2) {
		Log.i("cocos2dx", "event " + name + "=" + value + " " + arg1 + " " + arg2);
	}
}
