/*
 * Drives the game's static TestCpp bridge under Robolectric and checks what it causes. The tests
 * cover the update check and APK download, the ReYun analytics mapping, heartbeat restarts,
 * channel and wifi queries, folder creation and link opening, the crash log, and network-loss
 * toasts. boot runs before each test and servers.stop after each. Waits go through until, idle and
 * settle, because the download and some replies come from other threads.
 */
package com.dorvalix.mlsy.hmhy;

import static com.dorvalix.mlsy.hmhy.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.widget.ProgressBar;

import com.syrovia.sdk.GlobalCode;
import com.syrovia.sdk.MeowSDKCommonOpt;
import com.syrovia.sdk.util.SharedPreferencesUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** What the native game asks of TestCpp's static bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	/**
	 * The download URL; the test compares the bytes the installer receives with target/app.ap_.
	 */
	private static final String APK = "http://203.0.113.1/cg_channel/apk/game.apk";
	/**
	 * Preference files whose SMS resend countdown the SDK's onDestroy must clear.
	 */
	private static final String[] SMS = { "bind_by_phone", "fpwd_by_phone", "reg_by_phone" };
	private Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		boot();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	/**
	 * The latest AlertDialog that Robolectric has recorded, or null when none has been shown.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		final TestCpp game = game();
		// Announced 2 against installed 1 means newer; type 0 gives a question with a "later"
		// button.
		assertEquals(1, TestCpp.checkUpdate(0, APK, 2));
		until(() -> dialog() != null);
		AlertDialog ask = dialog();
		assertEquals(app.getString(R.string.soft_update_title), shadowOf(ask).getTitle());
		assertEquals(app.getString(R.string.soft_update_info), shadowOf(ask).getMessage());
		assertEquals(app.getString(R.string.soft_update_later), ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The installer intent only appears after DOWNLOAD_FINISH has been handled, so this waits
		// for the whole download.
		until(() -> shadowOf(game).peekNextStartedActivity() != null);
		AlertDialog download = dialog();
		assertEquals(app.getString(R.string.soft_updating), shadowOf(download).getTitle());
		// 100 means the last chunk counted the full content length; the dialog was dismissed
		// before installApk ran.
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
		assertFalse(download.isShowing());
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file behind the install URI must equal the built APK byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("target/app.ap_").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void forcedUpdateCannotBePutOffAndCancelStopsTheDownload() throws Exception {
		TestCpp game = game();
		TestCpp.checkUpdate(1, APK, 2);
		until(() -> dialog() != null);
		AlertDialog ask = dialog();
		// Type 1 makes the question not cancelable, and its unset negative button stays hidden.
		assertFalse(shadowOf(ask).isCancelable());
		assertEquals(View.GONE, ask.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// the stand-in answers under its own lock: holding it keeps the APK back until cancel
		synchronized (servers) {
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(0);
			// The download dialog now replaces the question, and its negative button is cancel.
			assertNotSame(ask, dialog());
			dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle(0);
		}
		until(() -> !servers.log.isEmpty());
		settle();
		// A cancelled download never sends DOWNLOAD_FINISH, so no installer intent is started.
		assertNull(shadowOf(game).peekNextStartedActivity());
	}

	@Test
	public void sameVersionSaysNoUpdate() throws Exception {
		game();
		// getapkver gives the installed versionCode; announcing the same value only gives the "no
		// update" toast.
		assertEquals(1, TestCpp.getapkver());
		assertEquals(1, TestCpp.checkUpdate(0, APK, 1));
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
		assertNull(dialog());
	}

	@Test
	public void analyticsCallsAreMappedForReYun() {
		game();
		// Gender codes 0 to 3 map to UNKNOWN, M, F and O, as the expected list shows.
		for (int g = 0; g <= 3; g++)
			TestCpp.registerGame("u1", "moli", g, 20, "s1");
		TestCpp.setReyunEvent("SHOP", "gem", "2");
		TestCpp.setReyunEvent("Petcar_Get", "cat", "1");
		TestCpp.setReyunEvent("petcar_expend", "cat", "3");
		TestCpp.setReyunEvent("fight", "k9", "5");
		TestCpp.loginGame("role", "u1", 7, "s1", "one");
		TestCpp.paymentSuccess("t1", 6f, 60f, "gems", 7);
		TestCpp.setEconomy("potion", 3, 1.5f, 90);
		TestCpp.setEconomy_byself("potion", 2, 1f, 88);
		for (int q = 0; q <= 3; q++)
			TestCpp.setQuest("q", q, q, q);
		// ReYun is initialised once with channel moli115 before any call. Each game event maps to
		// its own fixed field names. Payments always carry channel, CNY and 1. Quest state 0 to 3
		// maps to (a,new), (c,main), (f,branch) and (f,main).
		assertEquals(Arrays.asList("initWithKeyAndChannelId[moli115]",
				"setRegisterWithAccountID[u1, moli, UNKNOWN, 20, s1]",
				"setRegisterWithAccountID[u1, moli, M, 20, s1]",
				"setRegisterWithAccountID[u1, moli, F, 20, s1]",
				"setRegisterWithAccountID[u1, moli, O, 20, s1]",
				"setEvent[SHOP, {ShangPin_MingCheng=gem, ShangPin_ShuLiang=2}]",
				"setEvent[Petcar_Get, {HuoDe_ShuLiang=1, KaPian_MingCheng=cat}]",
				"setEvent[petcar_expend, {KaPian_MingCheng=cat, XiaoHao_ShuLiang=3}]",
				"setEvent[fight, {TuJing=k9, ShuLiang=5}]",
				"setLoginWithAccountID[u1, 7, s1]",
				"setPayment[t1, channel, CNY, 6.0, 60.0, gems, 1, 7]",
				"setEconomy[potion, 3, 1.5, 90]",
				"setEconomy[potion, 2, 1.0, 88]",
				"setQuest[q, a, new, 0]",
				"setQuest[q, c, main, 1]",
				"setQuest[q, f, branch, 2]",
				"setQuest[q, f, main, 3]"), log("ReYun"));
	}

	@Test
	public void heartbeatRestartsOnlyAfterTheAppWasInTheBackground() throws Exception {
		ActivityController<TestCpp> game = Robolectric.buildActivity(TestCpp.class).setup();
		idle(600);
		game.pause().stop().restart().resume();
		// After a full pause, stop, restart and resume cycle, startHeartBeat has still been logged
		// only once.
		assertEquals(1, Collections.frequency(log("ReYun"), "startHeartBeat[]"));
		// the SDK's find-password screen comes in front of the game, then the game comes back
		click(popup(), "fpwd");
		game.pause();
		next(game.get());
		game.stop().restart().resume();
		// Leaving for the SDK's own screen and coming back must not log startHeartBeat again.
		assertEquals(1, Collections.frequency(log("ReYun"), "startHeartBeat[]"));
	}

	@Test
	public void channelAndWifiState() {
		TestCpp game = game();
		// The same channel that ReYun is initialised with.
		assertEquals("moli115", TestCpp.getchannel());
		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		assertEquals(WifiManager.WIFI_STATE_ENABLED, TestCpp.getwifiinfo());
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		// getWifiForUpdata returns the state and also sends the wifiupdate event to cocos2dx,
		// which the next line checks.
		assertEquals(WifiManager.WIFI_STATE_DISABLED, TestCpp.getWifiForUpdata());
		assertTrue(log("cocos2dx").contains("event wifiupdate=1 0 0"));
	}

	@Test
	public void folderWithParentsAndLinkInTheBrowser() {
		TestCpp game = game();
		File dir = new File(app.getFilesDir(), "res/a/b");
		// 0 means success, and missing parents are created too.
		assertEquals(0, TestCpp.CreateDictionary(dir.getPath()));
		assertTrue(dir.isDirectory());
		// openURL starts ACTION_VIEW with the same URI, with nothing added.
		TestCpp.openURL("http://203.0.113.1/notice.html");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://203.0.113.1/notice.html"), view.getData());
	}

	@Test
	public void uncaughtExceptionIsReportedIntoTheAppsCrashLog() throws Exception {
		game();
		// An uncaught throw on any thread must reach the handler the game installs.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		t.start();
		t.join();
		String report = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), StandardCharsets.UTF_8);
		// The report holds the version name on its own line, Build fields as KEY=value lines, and
		// the stack trace.
		assertTrue(report.contains("\r\n1.0\r\n"));
		assertTrue(report.contains("MODEL=" + Build.MODEL + "\n"));
		assertTrue(report.contains("java.lang.IllegalStateException: boom"));
		assertTrue(report.contains("at com.dorvalix.mlsy.hmhy.BridgeTest"));
		// Robolectric's Process.killProcess only records the pid
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void networkLossIsToldUntilTheSdkIsDestroyed() throws Exception {
		TestCpp game = game();
		// Each countdown is set to 30 first, so it can be seen that onDestroy removes the key.
		for (String s : SMS)
			SharedPreferencesUtils.setInt(s, "resend_smscode_lefttime", 30);
		// A null active network is what NetWorkStatusReceiver treats as lost.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
		assertEquals(GlobalCode.NetError.getMsg(), ShadowToast.getTextOfLatestToast());
		// After onDestroy the countdowns are gone and a further broadcast shows no toast.
		MeowSDKCommonOpt.onDestroy(game);
		for (String s : SMS)
			assertFalse(app.getSharedPreferences(s, Context.MODE_PRIVATE).contains("resend_smscode_lefttime"));
		// Reset so that getLatestToast can only return a toast shown after this point.
		ShadowToast.reset();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
		assertNull(ShadowToast.getLatestToast());
	}
}
