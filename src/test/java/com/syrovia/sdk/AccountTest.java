/*
 * Exercises the account SDK's login window and its activities end to end. Each test boots fresh
 * statics and servers and opens the game with the login popup showing. It then types and taps
 * through views found by resource name, checking toasts, the window shown, the server log and the
 * events the engine logs. send and answered wait for the server log to grow and for the SDK's
 * executor to be idle, so a response has reached the main thread before any assertion. newStart
 * resets statics as a process restart would while the servers keep their accounts; saved logins
 * and guest binding are tested across it.
 */
package com.syrovia.sdk;

import static com.dorvalix.mlsy.hmhy.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvalix.mlsy.hmhy.TestCpp;
import com.syrovia.sdk.activity.FindPwdByPhoneActivity;
import com.syrovia.sdk.activity.FindPwdCenterActivity;
import com.syrovia.sdk.api.SDKServiceApi;
import com.syrovia.sdk.controller.UserInfoController;
import com.syrovia.sdk.controller.UserLoginController;
import com.syrovia.sdk.listener.UrlRequestProcessListener;
import com.syrovia.sdk.util.SharedPreferencesUtils;
import com.syrovia.sdk.vo.ResponseVo;
import com.syrovia.sdk.vo.User;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;

/** Login, registration, binding and password recovery, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The number every SMS goes to; servers.lastSms reads the code sent to it.
	 */
	private static final String PHONE = "13800138000";
	private TestCpp game;
	/**
	 * Set by the listener() callbacks: "finish" on success, the error message otherwise, null
	 * while no answer has come.
	 */
	private String heard;

	@Before
	public void setUp() throws Exception {
		boot();
		game = game();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps id and waits until the request it sends has been answered on the main thread. */
	private void send(View root, String id) throws Exception {
		// The size is taken before the click, so answered waits for a request newer than anything
		// already logged.
		int n = servers.log.size();
		click(root, id);
		answered(n);
	}

	/** Waits until what was sent since the log had n lines has been answered on the main thread. */
	private void answered(final int n) throws Exception {
		// The SDK's private executor, read to know when its background request has finished.
		final Field f = SDKServiceApi.class.getDeclaredField("executorService");
		f.setAccessible(true);
		until(() -> {
			try {
				// Both conditions are needed: the log line can appear before the worker thread has
				// posted its result.
				return servers.log.size() > n && ((ThreadPoolExecutor) f.get(SDKServiceApi.getInstance(game))).getActiveCount() == 0;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// One more short idle runs the callback the worker posted to the main looper.
		idle(10);
	}

	/** Taps id and checks that nothing is sent. */
	private void sendsNothing(View root, String id) throws Exception {
		int n = servers.log.size();
		click(root, id);
		// settle gives any request time to arrive, so an unchanged log size shows that none was
		// sent.
		settle();
		assertEquals(n, servers.log.size());
	}

	/** The logged-in user, after checking that the window closed and the game was told. */
	private User told() throws Exception {
		User u = UserInfoController.getCurrentLoginUser();
		// The engine learns the user through two events, one carrying the customer id and one the
		// token.
		assertNull(popup());
		List<String> engine = log("cocos2dx");
		assertTrue(engine.contains("event yijieuin=" + u.getCustomerid() + " 0 0"));
		assertTrue(engine.contains("event yijiesess=" + u.getToken() + " 0 0"));
		return u;
	}

	private void login(View w, String account, String pwd) throws Exception {
		type(w, "account", account);
		type(w, "password", pwd);
		send(w, "login");
	}

	/** The window comes back after the SDK's 500 ms delay, as the game asks for login again. */
	private View askedAgain(View w) throws Exception {
		// The refused window stays until the SDK's delay has passed; after 600 ms a new window is
		// on screen.
		assertSame(w, popup());
		idle(600);
		assertNotSame(w, popup());
		return popup();
	}

	private void opensFindPwd(View w) {
		click(w, "fpwd");
		// getNextStartedActivity also removes the intent from the queue, so later checks see only
		// newer starts.
		assertEquals(FindPwdCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	private void newStart() throws Exception {
		// Statics are cleared and saved users reloaded, while the servers keep their accounts.
		restart();
		game = game();
	}

	private UrlRequestProcessListener listener() {
		// heard is cleared on each call, so until(heard != null) waits for this call's answer and
		// not an earlier one.
		heard = null;
		return new UrlRequestProcessListener() {
			public void onProcess() {
			}

			public void finish(ResponseVo r) {
				heard = "finish";
			}

			public void error(ResponseVo r) {
				heard = r.getMsg();
			}
		};
	}

	/** The id of the SDK window on screen (UserLoginController.POPUP_WINDOW_ID_...). */
	private static int shown() throws Exception {
		// Read through reflection, as the popup itself does not expose which window it is.
		Field f = UserLoginController.class.getDeclaredField("current_popup_window_id");
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** A guest made by quick registration, selected in the quick login window of a new start. */
	private User guest() throws Exception {
		send(popup(), "quick_login");
		User guest = told();
		newStart();
		// After the restart the guest is preselected under the guest label, and its button offers
		// binding rather than registration.
		assertEquals("游客" + guest.getAccount(), text(popup(), "choose_user"));
		assertEquals("绑定（注册成为正式用户）", text(popup(), "registOrbind"));
		click(popup(), "registOrbind");
		assertEquals(UserLoginController.POPUP_WINDOW_ID_BIND_ACC_BY_PHONE, shown());
		return guest;
	}

	private long texts() {
		// Server threads append to the log, so it is read under its own lock.
		synchronized (servers.log) {
			return servers.log.stream().filter(line -> line.startsWith("SMS to")).count();
		}
	}

	/** Asks for an SMS code to PHONE, tapping twice before the answer: one code is sent. Types it in. */
	private void sms(View w) throws Exception {
		type(w, "input_phone", PHONE);
		long sent = texts();
		int n = servers.log.size();
		// Two taps before any answer must still produce exactly one SMS.
		click(w, "get_sms");
		click(w, "get_sms");
		answered(n);
		assertEquals(sent + 1, texts());
		// The code is taken from what the server sent, as a user would read it.
		type(w, "sms", servers.lastSms(PHONE));
	}

	@Test
	public void accountLoginTellsTheGameAndARefusalAsksAgain() throws Exception {
		servers.addUser("mia", "secret1", null, null);
		View w = popup();
		// The find-password button works before any input; then blank account and blank password
		// are refused locally.
		opensFindPwd(w);
		click(w, "login");
		assertEquals("请输入您的账号", toast());
		type(w, "account", "mia");
		click(w, "login");
		assertEquals("请输入您的密码", toast());
		login(w, "mia", "wrong1");
		assertEquals("账号密码输入错误", toast());
		// A refused login leaves the SDK out of its in-login state, so the window can be asked for
		// again.
		assertFalse(MeowSDKCommonOpt.isInLogin());
		login(askedAgain(w), "mia", "secret1");
		User u = told();
		assertEquals("mia", u.getAccount());
		// Type 1 for a named account, against 2 for the guest in the quick registration test.
		assertEquals(1, u.getType());
		assertTrue(UserInfoController.getUserList().contains(u));
	}

	@Test
	public void quickRegistrationLogsInAGuest() throws Exception {
		View w = popup();
		// With the servers down the request fails with NetError and, after the delay, the same
		// window is still shown.
		servers.stop();
		click(w, "quick_login");
		until(() -> GlobalCode.NetError.getMsg().equals(toast()));
		idle(600);
		assertSame(w, popup());
		servers = Servers.start();
		// The server then replies with no body, which the SDK reports as SysError.
		servers.answerEmpty(true);
		send(w, "quick_login");
		assertEquals(GlobalCode.SysError.getMsg(), toast());
		idle(600);
		assertSame(w, popup());
		servers.answerEmpty(false);
		send(w, "quick_login");
		User u = told();
		assertEquals(2, u.getType());
		// A guest's account is "g" followed by its customer id.
		assertEquals("g" + u.getCustomerid(), u.getAccount());
	}

	@Test
	public void savedAccountsLogInQuicklyAfterARestart() throws Exception {
		servers.addUser("mia", "secret1", null, null);
		servers.addUser("leo", "secret2", null, null);
		login(popup(), "mia", "secret1");
		// Quick login after the restart asks the server again, which issues a token different from
		// this one.
		String old = UserInfoController.getCurrentLoginUser().getToken();
		newStart();
		View w = popup();
		assertEquals("mia", text(w, "choose_user"));
		send(w, "small_login");
		assertNotEquals(old, told().getToken());
		// another device logs in as mia: the saved token is stale
		SDKServiceApi.getInstance(game).login("mia", "secret1", listener());
		until(() -> heard != null);
		newStart();
		w = popup();
		send(w, "small_login");
		assertEquals(GlobalCode.AppTokeError.getMsg(), toast());
		w = askedAgain(w);
		opensFindPwd(w);
		// log in with another account
		click(w, "accounts_dropdown_content");
		assertEquals(View.VISIBLE, view(w, "login_drop_down_list_content").getVisibility());
		ListView list = (ListView) view(w, "login_drop_down_list");
		ListAdapter rows = list.getAdapter();
		// One row for each saved account plus a last row whose to_login_content leads to account
		// login: here mia and that row.
		assertEquals(2, rows.getCount());
		View other = rows.getView(1, null, list);
		assertEquals(View.VISIBLE, view(other, "to_login_content").getVisibility());
		list.performItemClick(other, 1, 1);
		w = popup();
		opensFindPwd(w);
		click(w, "login");
		assertEquals("请输入您的账号", toast());
		type(w, "account", "leo");
		click(w, "login");
		assertEquals("请输入您的密码", toast());
		login(w, "leo", "secret2");
		assertEquals("leo", told().getAccount());

		newStart();
		w = popup();
		assertEquals("leo", text(w, "choose_user"));
		list = (ListView) view(w, "login_drop_down_list");
		rows = list.getAdapter();
		// mia and leo, plus the extra row.
		assertEquals(3, rows.getCount());
		View miaRow = rows.getView(0, null, list);
		assertEquals("mia", text(miaRow, "account"));
		list.performItemClick(miaRow, 0, 0);
		// Choosing mia's row makes her the shown account, although leo logged in last.
		assertEquals("mia", text(w, "choose_user"));
		// leo, who logged in last, is deleted, by two taps on the row
		View leoRow = rows.getView(1, null, list);
		// The first tap does not remove the row, the second does, leaving mia and the extra row,
		// also after a restart.
		click(leoRow, "delete_account");
		click(leoRow, "delete_account");
		assertEquals(2, rows.getCount());
		newStart();
		w = popup();
		assertEquals("mia", text(w, "choose_user"));
		list = (ListView) view(w, "login_drop_down_list");
		assertEquals(2, list.getAdapter().getCount());
		// After this tap the window offering quick_login is shown instead of the account list, and
		// it is again after a restart.
		click(list.getAdapter().getView(0, null, list), "delete_account");
		assertNotNull(view(popup(), "quick_login"));
		newStart();
		assertNotNull(view(popup(), "quick_login"));
	}

	@Test
	public void registrationByPhoneWaitsOutTheCountdownAndLogsIn() throws Exception {
		click(popup(), "regist");
		View w = popup();
		click(w, "get_sms");
		// An empty number and a malformed one are refused by toast before any request.
		assertEquals("请输入手机号", toast());
		type(w, "input_phone", "12345678901");
		click(w, "get_sms");
		assertEquals("输入手机号有误", toast());
		sms(w);
		assertEquals("验证码发送成功", toast());
		// One second into the countdown the button reads 59s and a tap sends nothing; 60 seconds
		// later it is usable again.
		idle(1000);
		assertEquals("59s", text(w, "get_sms"));
		sendsNothing(w, "get_sms");
		idle(60000);
		assertEquals("获取验证码", text(w, "get_sms"));
		// A second code after the countdown; the submit below uses the last one sent.
		sms(w);
		click(w, "submit");
		assertEquals("密码不能为空", toast());
		type(w, "password", "secret1");
		type(w, "password2", "secret2");
		click(w, "submit");
		assertEquals("两次密码输入不一致", toast());
		type(w, "password2", "secret1");
		type(w, "sms", "");
		click(w, "submit");
		assertEquals("请输入验证码", toast());
		// A wrong code does reach the server and comes back as SmsCodeError, leaving the same
		// window with its loading view hidden.
		type(w, "sms", "0000000");
		send(w, "submit");
		assertEquals(GlobalCode.SmsCodeError.getMsg(), toast());
		assertSame(w, popup());
		assertEquals(View.INVISIBLE, view(w, "loading").getVisibility());
		type(w, "sms", servers.lastSms(PHONE));
		send(w, "submit");
		User u = told();
		assertEquals(PHONE, u.getAccount());
		assertEquals(1, u.getType());
		// Registration by phone marks the new account as bound to that phone.
		assertTrue(u.isBindPhone());
	}

	@Test
	public void registrationByUsernameLogsIn() throws Exception {
		servers.addUser("mia", "secret1", null, null);
		click(popup(), "regist");
		click(popup(), "normal_regist");
		View w = popup();
		opensFindPwd(w);
		click(w, "submit");
		assertEquals("账号不能为空", toast());
		type(w, "account", "mia");
		type(w, "password", "secret1");
		type(w, "password2", "secret2");
		click(w, "submit");
		assertEquals("两次密码输入不一致", toast());
		type(w, "password2", "secret1");
		// The taken name is refused by the server, not by the form.
		send(w, "submit");
		assertEquals(GlobalCode.AccountExistError.getMsg(), toast());
		type(w, "account", "leo");
		send(w, "submit");
		User u = told();
		assertEquals("leo", u.getAccount());
		assertEquals(1, u.getType());
		assertFalse(u.isBindPhone());
	}

	@Test
	public void guestBindsToAPhone() throws Exception {
		User guest = guest();
		View w = popup();
		sms(w);
		assertEquals("验证码发送成功", toast());
		type(w, "password", "secret1");
		type(w, "password2", "secret1");
		type(w, "sms", "0000000");
		send(w, "submit");
		assertEquals(GlobalCode.SmsCodeError.getMsg(), toast());
		type(w, "sms", servers.lastSms(PHONE));
		send(w, "submit");
		assertEquals("绑定成功", toast());
		// Binding leaves the in-login state; the quick login window returns with the phone as
		// account and the safe-user content shown.
		assertFalse(MeowSDKCommonOpt.isInLogin());
		w = popup();
		assertEquals(PHONE, text(w, "choose_user"));
		assertEquals(View.VISIBLE, view(w, "safe_user_login_content").getVisibility());
		click(w, "registOrbind");
		// For an account bound to a phone the button opens phone registration; back returns to
		// quick login.
		assertEquals(UserLoginController.POPUP_WINDOW_ID_REG_BY_PHONE, shown());
		click(popup(), "back");
		send(popup(), "big_login");
		User u = told();
		// The login keeps the guest's customer id at type 1, and the saved list holds one entry,
		// not the guest and a new user.
		assertEquals(guest.getCustomerid(), u.getCustomerid());
		assertEquals(1, u.getType());
		assertEquals(1, UserInfoController.getUserList().size());
	}

	@Test
	public void guestBindsToAUsernameAndThenAPhone() throws Exception {
		servers.addUser("mia", "secret1", null, null);
		User guest = guest();
		click(popup(), "normal_regist");
		// From the phone bind window, normal_regist switches to binding by username.
		assertEquals(UserLoginController.POPUP_WINDOW_ID_BIND_ACC_BY_USERNAME, shown());
		View w = popup();
		opensFindPwd(w);
		type(w, "account", "mia");
		type(w, "password", "secret2");
		type(w, "password2", "secret2");
		send(w, "submit");
		assertEquals(GlobalCode.AccountExistError.getMsg(), toast());
		type(w, "account", "leo");
		send(w, "submit");
		assertEquals("绑定成功", toast());
		w = popup();
		assertEquals("leo", text(w, "choose_user"));
		// Bound by name but not by phone, the button now offers phone binding.
		assertEquals("绑定手机号", text(w, "registOrbind"));
		User u = UserInfoController.getSelectedUser();
		assertEquals(guest.getCustomerid(), u.getCustomerid());
		assertEquals(1, u.getType());
		// a formal account without a phone binds one
		click(w, "registOrbind");
		assertEquals(UserLoginController.POPUP_WINDOW_ID_BIND_PHONE, shown());
		w = popup();
		click(w, "get_sms");
		assertEquals("请输入手机号", toast());
		sms(w);
		type(w, "sms", "0000000");
		send(w, "submit");
		assertEquals(GlobalCode.SmsCodeError.getMsg(), toast());
		type(w, "sms", servers.lastSms(PHONE));
		send(w, "submit");
		assertEquals("绑定手机号成功", toast());
		w = popup();
		// After the phone bind the quick login window returns with the phone as account.
		assertEquals(UserLoginController.POPUP_WINDOW_ID_QUICK_LOGIN, shown());
		assertEquals(PHONE, text(w, "choose_user"));
		assertEquals(View.VISIBLE, view(w, "safe_user_login_content").getVisibility());
		assertTrue(UserInfoController.getUserList().get(0).isBindPhone());
	}

	@Test
	public void bindCodeCountdownLocksTheBindWindowOnly() throws Exception {
		servers.addUser("mia", "secret1", null, null);
		login(popup(), "mia", "secret1");
		newStart();
		// mia is saved and has no phone, so registOrbind opens the phone bind window.
		click(popup(), "registOrbind");
		View w = popup();
		sms(w);
		sendsNothing(w, "get_sms");
		click(w, "back");
		click(popup(), "regist");
		w = popup();
		sms(w);
		assertEquals("验证码发送成功", toast());
	}

	@Test
	public void passwordFoundByPhoneLogsInWithTheNewOne() throws Exception {
		// mia has PHONE on record, so recovery by phone finds her.
		servers.addUser("mia", "secret1", PHONE, null);
		click(popup(), "fpwd");
		FindPwdCenterActivity center = next(game);
		View c = center.getWindow().getDecorView();
		// by customer service: back or exit closes it, the center stays
		for (String close : new String[] { "back", "exit" }) {
			// Either closing button finishes only the service screen; the center remains for the
			// next round.
			click(c, "fpwd_by_service");
			Activity service = next(center);
			assertEquals("客服找回密码", text(service.getWindow().getDecorView(), "fpwd_title"));
			click(service.getWindow().getDecorView(), close);
			assertTrue(service.isFinishing());
		}
		click(c, "fpwd_by_phone");
		// The request intent is kept so the phone screen's result can be delivered to the center
		// by hand later.
		Intent asked = shadowOf(center).peekNextStartedActivityForResult().intent;
		FindPwdByPhoneActivity phone = next(center);
		View v = phone.getWindow().getDecorView();
		click(v, "get_phone_code");
		assertEquals("请输入手机号码", toast());
		type(v, "phone", "12345678901");
		click(v, "get_phone_code");
		assertEquals("手机号码输入有误", toast());
		type(v, "phone", "13900000000");
		send(v, "get_phone_code");
		// A number on no account: the server answers AccountNotExist.
		assertEquals(GlobalCode.AccountNotExist.getMsg(), toast());
		type(v, "phone", PHONE);
		// Two taps before the answer, as in sms(), and a single code is sent.
		int n = servers.log.size();
		click(v, "get_phone_code");
		click(v, "get_phone_code");
		answered(n);
		assertEquals("短信验证码已经发送至" + PHONE + ",请注意查收", toast());
		idle(1000);
		// This screen's countdown text differs in format from the registration window's.
		assertEquals("重新获取(59s)", text(v, "get_phone_code"));
		sendsNothing(v, "get_phone_code");
		idle(60000);
		assertEquals("获取验证码", text(v, "get_phone_code"));
		// the checks, in their order
		String bad = "6-30位英文字母、数字，密码区分大小写,不能包含空格等其他字符";
		type(v, "phone", "");
		click(v, "submit");
		assertEquals("请输入手机号码", toast());
		type(v, "phone", PHONE);
		click(v, "submit");
		assertEquals("请输入手机验证码", toast());
		type(v, "phone_code", "0000000");
		type(v, "new_pwd_1", "abc");
		click(v, "submit");
		assertEquals(bad, toast());
		type(v, "new_pwd_1", PHONE);
		click(v, "submit");
		assertEquals(bad, toast());
		type(v, "new_pwd_1", "newpwd1");
		click(v, "submit");
		assertEquals("两次密码输入不一致", toast());
		type(v, "new_pwd_2", "newpwd1");
		// Only once every local check passes does submit reach the server, here with the wrong
		// code.
		send(v, "submit");
		assertEquals(GlobalCode.SmsCodeError.getMsg(), toast());
		type(v, "phone_code", servers.lastSms(PHONE));
		send(v, "submit");
		assertEquals("密码重置成功,请重新登录", toast());
		assertTrue(phone.isFinishing());
		assertFalse(center.isFinishing());
		// Robolectric does not return results by itself: the phone screen's result is handed to
		// the center, which then finishes.
		shadowOf(center).receiveResult(asked, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
		assertTrue(center.isFinishing());
		// The phone number with the new password logs in as mia.
		login(popup(), PHONE, "newpwd1");
		assertEquals("mia", told().getAccount());
	}

	@Test
	public void findPwdScreenBroughtBackAfterAProcessKillSendsACode() throws Exception {
		servers.addUser("mia", "secret1", PHONE, null);
		// A countdown of 30 saved in preferences before the restart; the rebuilt screen still
		// sends a code on the first tap.
		SharedPreferencesUtils.setInt("fpwd_by_phone", "resend_smscode_lefttime", 30);
		restart();
		View v = Robolectric.buildActivity(FindPwdByPhoneActivity.class).setup().get().getWindow().getDecorView();
		type(v, "phone", PHONE);
		send(v, "get_phone_code");
		assertEquals("短信验证码已经发送至" + PHONE + ",请注意查收", toast());
	}

	@Test
	public void switchAccountLogsOutAndAsksForLoginAgain() throws Exception {
		send(popup(), "quick_login");
		User guest = told();
		// Switching logs out and tells the engine; after the delay the quick login window is back
		// and logs the same guest in.
		TestCpp.switchAccount();
		assertFalse(MeowSDKCommonOpt.isInLogin());
		assertTrue(log("cocos2dx").contains("event switchAccount=switchAccount 0 0"));
		idle(600);
		assertEquals(UserLoginController.POPUP_WINDOW_ID_QUICK_LOGIN, shown());
		send(popup(), "small_login");
		assertEquals(guest.getCustomerid(), told().getCustomerid());
	}

	@Test
	public void findPwdByEmailIsAcceptedForAKnownUsernameOnly() throws Exception {
		servers.addUser("mia", "secret1", null, "mia@example.com");
		// Recovery by email succeeds for the known username.
		SDKServiceApi.getInstance(game).findPwdByEmail("mia", "mia@example.com", listener());
		until(() -> heard != null);
		assertEquals("finish", heard);
		// Same email with an unknown name: AccountNotExist.
		SDKServiceApi.getInstance(game).findPwdByEmail("leo", "mia@example.com", listener());
		until(() -> heard != null);
		assertEquals(GlobalCode.AccountNotExist.getMsg(), heard);
	}
}
