package com.syrovia.sdk;

import static com.dorvalix.mlsy.hmhy.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.dorvalix.mlsy.hmhy.TestCpp;
import com.syrovia.sdk.activity.PayCenterActivity;
import com.syrovia.sdk.controller.UserPayController;
import com.syrovia.sdk.listener.OnPayProcessListener;
import com.syrovia.sdk.vo.CodeOrderPay;
import com.syrovia.sdk.vo.PayChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The pay screen, from the game's pay1 (or a CodeOrderPay) to what the game is told. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp") // a phone's height: the pay screen shows its three channels at once
public class PayTest {
	private TestCpp game;
	private PayCenterActivity screen;

	@Before
	public void setUp() throws Exception {
		boot();
		game = game();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	/** Quick registration in the login window, until the game is told the user. */
	private void login() throws Exception {
		click(popup(), "quick_login");
		until(() -> log("cocos2dx").stream().anyMatch(l -> l.startsWith("event yijieuin=")));
	}

	/** The game buys item "gem300" (goods "pid1") and the pay screen opens. */
	private View buy(int price, String vip, String level) throws Exception {
		TestCpp.pay1("gem300", "desc", price, "pid1", 1, "u1", vip, level, "hero", "r1", "s1");
		screen = next(game);
		idle(10); // the channel list is laid out
		return screen.getWindow().getDecorView();
	}

	/** Taps channel i; its name is shown as the selected one. */
	private static void choose(View pay, int i) {
		ListView channels = (ListView) view(pay, "pay_channels");
		channels.performItemClick(channels.getChildAt(i), i, i);
		assertEquals(text(channels.getChildAt(i), "pay_channel"), text(pay, "pay_channel_seleted"));
	}

	/** Taps submit and waits until the game is told the outcome; the order the server recorded, if any. */
	private static Map<String, String> submit(View pay) throws Exception {
		int orders = servers.orders.size(), told = told().size();
		click(pay, "submit");
		until(() -> told().size() > told);
		return orders < servers.orders.size() ? new ArrayList<>(servers.orders.values()).get(orders) : null;
	}

	/** The engine's pay messages, newest last. */
	private static List<String> told() {
		List<String> out = new ArrayList<String>();
		for (String l : log("cocos2dx"))
			if (l.startsWith("message what=100 "))
				out.add(l);
		return out;
	}

	private static String lastTold() {
		return told().get(told().size() - 1);
	}

	@Test
	public void payScreenShowsTheOrderAndSendsTheChosenChannel() throws Exception {
		login();
		View pay = buy(2500, "2", "15");
		assertEquals("商品：pid1 x300", text(pay, "pay_content"));
		assertEquals("25.00元", text(pay, "pay_detail"));
		assertEquals("账号：g10001", text(pay, "pay_account"));
		assertEquals("银联支付", text(pay, "pay_channel_seleted"));
		ListView channels = (ListView) view(pay, "pay_channels");
		assertEquals(3, channels.getChildCount());
		assertEquals("支付宝", text(channels.getChildAt(0), "pay_channel"));
		choose(pay, 0);
		Map<String, String> order = submit(pay);
		assertEquals("1", order.get("pay_channel_id"));
		assertEquals("300", order.get("goods_count"));
		assertEquals("2500", order.get("pay_fee"));
		assertEquals("15", order.get("role_level"));
		// the account and the pay request went over TLS
		assertTrue(servers.log.get(0).startsWith("POST https://user.sdk.example/") && servers.log.get(1).startsWith("POST https://pay.sdk.example/"));
	}

	@Test
	public void outcomeReachesTheGameAndClearsThePay() throws Exception {
		login();
		// unpaid: the game is told of the failure, the screen stays and says why
		View pay = buy(600, "2", "15");
		choose(pay, 2);
		assertEquals("60", submit(pay).get("goods_count"));
		assertTrue(lastTold().contains(" arg2=0 "));
		assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertFalse(UserPayController.isPayInProcess());
		assertEquals(PayChannel.UIONPAY, UserPayController.getSelectedPayChannel());
		// the same order once more: refused
		assertNull(submit(pay));
		assertTrue(lastTold().contains(" arg2=0 "));
		assertEquals(GlobalCode.RepreatReqError.getMsg(), ShadowToast.getTextOfLatestToast());
		// paid: the game gets the item and the order id, the screen closes
		servers.setPaid(true);
		pay = buy(199800, "2", "15");
		Map<String, String> order = submit(pay);
		assertEquals("20000", order.get("goods_count"));
		assertTrue(lastTold().contains(" arg2=1 text1=gem300 "));
		assertTrue(log("cocos2dx").contains("event yijieOrderNo=" + order.get("cp_orderid") + " 0 0"));
		assertTrue(screen.isFinishing());
		assertFalse(UserPayController.isPayInProcess());
	}

	@Test
	public void notLoggedInOpensNothing() throws Exception {
		TestCpp.pay1("gem300", "desc", 2500, "pid1", 1, "u1", "2", "15", "hero", "r1", "s1");
		settle();
		assertNull(shadowOf(game).peekNextStartedActivity());
		assertTrue(told().isEmpty());
	}

	@Test
	public void codeOrderIsSentWithItsGoodsCode() throws Exception {
		login();
		final List<String> outcome = new ArrayList<String>();
		CodeOrderPay code = new CodeOrderPay();
		code.setOrderId("o1");
		code.setPayFee(600);
		code.setGoodsName("gem");
		code.setGoodsCount(60);
		code.setGoodsCode("G60");
		servers.setPaid(true);
		MeowSDKCommonOpt.pay(game, code, new OnPayProcessListener() {
			public void onPaySucc() {
				outcome.add("paid");
			}

			public void onPayFail(int c, String msg) {
				outcome.add(msg);
			}
		});
		screen = next(game);
		View pay = screen.getWindow().getDecorView();
		assertEquals("商品：gem x60", text(pay, "pay_content"));
		assertEquals("账号：g10001", text(pay, "pay_account"));
		click(pay, "submit");
		until(() -> !outcome.isEmpty());
		assertEquals("[paid]", outcome.toString());
		assertEquals("G60", servers.orders.get("o1").get("goods_code"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void roleLevelOrVipNotAWholeNumberSendsNoOrder() throws Exception {
		login();
		for (String[] vipLevel : new String[][] { { "2", "1.5" }, { "v2", "15" } }) {
			try {
				buy(2500, vipLevel[0], vipLevel[1]);
				fail();
			} catch (NumberFormatException e) {
			}
		}
		assertNull(shadowOf(game).peekNextStartedActivity());
		assertTrue(servers.orders.isEmpty());
	}
}
