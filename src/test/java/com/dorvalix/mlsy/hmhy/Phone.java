package com.dorvalix.mlsy.hmhy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syrovia.sdk.api.SDKServiceApi;
import com.syrovia.sdk.controller.UserInfoController;
import com.syrovia.sdk.controller.UserLoginController;
import com.syrovia.sdk.controller.UserPayController;
import com.syrovia.sdk.util.LogcatHelper;
import com.syrovia.sdk.util.ResourceHelper;
import com.syrovia.sdk.util.SharedPreferencesUtils;
import com.syrovia.sdk.window.BasePopupWindow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import standin.Servers;

/** What the tests share: a fresh process, the stand-in servers, and a user's hands. */
public final class Phone {
	public static Servers servers;

	/** A new process with the stand-in servers up. */
	public static Servers boot() throws Exception {
		restart();
		servers = Servers.start();
		return servers;
	}

	/**
	 * Tests share one class loader, so the statics a new process would have fresh are reset here and
	 * the SDK reads its saved accounts again, as MeowSDKApplication does at a start.
	 */
	public static void restart() throws Exception {
		MoliMainActivity.so_version = 0;
		MoliMainActivity.new_so_version = 0;
		MoliMainActivity.somd5 = null;
		MoliMainActivity.new_so_md5 = null;
		MoliMainActivity.sourl = null;
		MoliMainActivity.md5ok = true;
		((Collection<?>) get(UserInfoController.class, "users")).clear();
		set(UserInfoController.class, "loginUser", null);
		set(UserInfoController.class, "selectedUser", null);
		((Map<?, ?>) get(UserLoginController.class, "popwindowMap")).clear();
		set(UserLoginController.class, "current_popup_window_id", -1);
		((Map<?, ?>) get(SharedPreferencesUtils.class, "sharePreMapper")).clear();
		set(SDKServiceApi.class, "instance", null);
		set(LogcatHelper.class, "instance", null);
		UserPayController.clearPayStatus();
		UserInfoController.init();
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object get(Class<?> c, String name) throws Exception {
		return field(c, name).get(null);
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		field(c, name).set(null, value);
	}

	/** The game as the launcher starts it, with the SDK's login window on screen. */
	public static TestCpp game() {
		TestCpp game = Robolectric.buildActivity(TestCpp.class).setup().get();
		idle(600);
		return game;
	}

	/** Android would create the activity that from started: so does this. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Runs the main looper until cond holds, giving background threads time to answer. */
	public static void until(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle(10);
			if (cond.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Lets background threads finish and the main looper's clock move on by about a second. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			idle(50);
		}
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The content of the SDK's window on screen. */
	public static View popup() throws Exception {
		Object id = get(UserLoginController.class, "current_popup_window_id");
		BasePopupWindow window = ((Map<Object, BasePopupWindow>) get(UserLoginController.class, "popwindowMap")).get(id);
		return window != null && window.isShowing() ? window.getContentView() : null;
	}

	public static View view(View root, String id) {
		return root.findViewById(ResourceHelper.getId(root.getContext(), id));
	}

	public static View view(Activity root, String id) {
		return view(root.getWindow().getDecorView(), id);
	}

	public static String text(View root, String id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	public static void type(View root, String id, String text) {
		((TextView) view(root, id)).setText(text);
	}

	public static void click(View root, String id) {
		view(root, id).performClick();
	}

	/** What was logged under tag (the engine's "cocos2dx", the analytics' "ReYun"). */
	public static List<String> log(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			out.add(item.msg);
		return out;
	}
}
