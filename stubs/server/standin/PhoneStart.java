// The start: runs the game client as a phone would, under Robolectric, against the stand-in
// servers (mvn -q test -Pstart). The launcher activity from the manifest is created, each activity
// it starts is built in turn, the main looper runs, and what the user would see is printed: the
// screens' texts, Toasts, what the engine is told and the analytics calls, until the app waits.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {
	private int logs, toasts;
	private String screen = "";

	@Test
	public void start() throws Exception {
		Servers servers = Servers.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<? extends Activity> current = build(launch);
		for (int quiet = 0; quiet < 3000; quiet += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(current.get()).getNextStartedActivity();
			if (next != null) {
				ActivityController<? extends Activity> previous = current;
				current = build(next);
				if (previous.get().isFinishing()) {
					previous.pause().stop().destroy();
				}
			}
			if (report() || next != null) {
				quiet = 0;
			}
		}
		System.out.println("[waiting for the user]");
		servers.stop();
	}

	/** Android would create the started activity: so does Robolectric here. */
	private ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
		System.out.println("[start] " + intent.getComponent().getClassName());
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
		report();
		return controller;
	}

	/** Prints what is new since the last call; true when something was. */
	private boolean report() {
		boolean changed = false;
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		for (; logs < items.size(); logs++) {
			ShadowLog.LogItem item = items.get(logs);
			if (item.tag.equals("cocos2dx") || item.tag.equals("ReYun")) {
				System.out.println("[" + (item.tag.equals("ReYun") ? "analytics" : "engine") + "] " + item.msg);
				changed = true;
			}
		}
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			changed = true;
		}
		StringBuilder sb = new StringBuilder();
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View root = WindowManagerGlobal.getInstance().getRootView(name);
			sb.append(" <").append(root.getClass().getSimpleName()).append(">\n");
			texts(root, sb);
		}
		if (!sb.toString().equals(screen)) {
			screen = sb.toString();
			System.out.print("[screen]\n" + screen);
			changed = true;
		}
		return changed;
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().length() > 0 ? tv.getText().toString() : tv.getHint() == null ? "" : "(" + tv.getHint() + ")";
			if (text.length() > 0) {
				sb.append("  ").append(view.getClass().getSimpleName()).append(": ").append(text).append("\n");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
