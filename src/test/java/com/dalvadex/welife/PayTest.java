/*
 * Robolectric tests for the payment, coupon, points, withdrawal and Alipay-account screens,
 * checked against a server the tests can read and edit through server.api().record. Each test logs
 * a seeded member in through MemberService and Auth, then opens an activity with start. It acts on
 * the activity's views and polls with waitFor until the asynchronous result shows. It then checks
 * the screen, the server-side record and the cached member in App, so the local and remote copies
 * must agree. PayTask.setNextResultStatus picks what the Alipay step answers. The private helpers
 * at the end read list rows as text, tick coupon rows, find pager fragments by tag and drive
 * XListView gestures.
 */
package com.dalvadex.welife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalvadex.welife.activity.fragment.coupons.CommonFragment;
import com.dalvadex.welife.activity.fragment.coupons.HistoryGetRecordFragment;
import com.dalvadex.welife.activity.fragment.coupons.HistoryUsageRecordFragment;
import com.dalvadex.welife.activity.fragment.coupons.SpecificFragment;
import com.dalvadex.welife.activity.fragment.integral.IExchangeFragment;
import com.dalvadex.welife.activity.fragment.integral.IRecordFragment;
import com.dalvadex.welife.activity.mine.MyCoupons;
import com.dalvadex.welife.activity.mine.MyCouponsHistory;
import com.dalvadex.welife.activity.mine.MyIntegral;
import com.dalvadex.welife.activity.mine.MyPay;
import com.dalvadex.welife.activity.mine.MyWithdrawActivity;
import com.dalvadex.welife.activity.mine.WithdrawalRecordActivity;
import com.dalvadex.welife.activity.shop.IntegralRuleActivity;
import com.dalvadex.welife.activity.shop.PayIntegralActivity;
import com.dalvadex.welife.activity.shop.PaymenConfirmtActivity;
import com.dalvadex.welife.activity.shop.RechargeActivity;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.server.Server;
import com.dalvadex.welife.service.CouponService;
import com.dalvadex.welife.service.HomeService;
import com.dalvadex.welife.service.IntegralService;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.service.NearbyService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** 付款（抵用券、积分、支付宝）、抵用券、积分、提现、支付宝账号 */
public class PayTest extends WelifeTest {

	// ---------------------------------------------------------------- 断网

	@Test
	public void servicesAnswerTheNetworkErrorWhenTheServerAnswersNothing() throws Exception {
		login("13900000001", "123456");
		Server.offline = true;
		CouponService coupons = new CouponService();
		IntegralService integral = new IntegralService();
		NearbyService nearby = new NearbyService();
		HomeService home = new HomeService();
		// Arrays.asList evaluates all thirteen service calls eagerly, in argument order, before
		// the loop checks any result.
		List<Map<String, Object>> results = Arrays.asList(coupons.queryOrderCoupon(1L, 1),
				coupons.queryAdd("", "50", "123456", 1), coupons.payIntegral("123456", "50", "1"),
				coupons.getAlipayParam("1"), coupons.doRecharge(10.0), coupons.addBank("a@b.com"),
				integral.queryExchangeList(1, 1), integral.doExchange(1, ""),
				nearby.queryNearbyList(1, "", 0, 0, 0, 0, 0, 116.4, 39.9),
				nearby.querySearchList(1, "火锅", 0, 0, 0, 0, 0, 116.4, 39.9),
				home.queryHomeList(1, 10, 116.4, 39.9), home.queryBannerList(), home.doSign(new Member()));
		for (Map<String, Object> result : results) {
			// The -1 is boxed to an Integer, so each map must hold an Integer error code; a Long
			// -1 would fail the comparison.
			assertEquals(-1, result.get("errCode"));// 不是 9（解析错误）
		}
	}

	// ---------------------------------------------------------------- 到店付款

	@Test
	public void payAtAShopUntickingCouponsThenWithPoints() throws Exception {
		login("13900000001", "123456");
		PaymenConfirmtActivity pay = start(PaymenConfirmtActivity.class, payIntent(1, "50"));
		// Waits for the coupons usable at shop 1 to load; this member has exactly two there.
		waitFor(() -> adapter(pay, R.id.lvCoupons).getCount() == 2);
		assertNotEquals("暂无抵用券", text(pay, R.id.tvCouponsDesc));
		assertEquals("WL20240001", rows(pay, R.id.lvCoupons).get(0).get(1));
		tick(pay, 0);
		tick(pay, 1);
		// Worked example: row 0 is WL20240001, the 10-yuan coupon seen in couponsAndTheirHistory,
		// so row 1 supplies the other 20 of the 30.0 total.
		assertEquals("已勾选金额：30.0", text(pay, R.id.tvCouponsTotal));
		// 再取消勾选：不用抵用券
		tick(pay, 0);
		// tick toggles, so clicking both rows again brings the total back to 0.0 and the payment
		// goes ahead without coupons.
		tick(pay, 1);
		assertEquals("已勾选金额：0.0", text(pay, R.id.tvCouponsTotal));

		Dialog dialog = confirm(pay, "123456");
		// With nothing ticked, the whole amount of 50.0 is still due when the payment-method
		// dialog opens.
		assertEquals("还需支付50.0元", ((TextView) dialog.findViewById(R.id.tvDesc)).getText().toString());
		// The server keeps is_use as a Long, so the expected value must be 0L, not 0.
		assertEquals(0L, server.api().record("coupons", 1).get("is_use"));
		assertEquals(0L, server.api().record("coupons", 2).get("is_use"));
		dialog.findViewById(R.id.tvIntegral).performClick();
		// Robolectric records the started activity instead of launching it, so the test starts
		// PayIntegralActivity itself from that recorded intent.
		ShadowActivity.IntentForResult forResult = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(PayIntegralActivity.class.getName(), forResult.intent.getComponent().getClassName());

		PayIntegralActivity points = start(PayIntegralActivity.class, forResult.intent);
		assertEquals("还需支付：50.0", text(points, R.id.tvNeedPay));
		assertEquals("您现有积分：100.0", text(points, R.id.tvIntegral));
		((EditText) points.findViewById(R.id.etIntegral)).setText("50");
		((EditText) points.findViewById(R.id.etPassword)).setText("123456");
		points.findViewById(R.id.btnConfirm).performClick();
		waitFor(points::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(points).getResultCode());
		// Worked example: 100 points minus the 50 entered leaves 50.0, on the server and in the
		// cached member alike.
		assertEquals(50.0, (Double) server.api().record("members", 2).get("integral_count"), 0.001);
		assertEquals(50.0, App.getInstance().getMember().getIntegral_count(), 0.001);

		// Feeding RESULT_OK back to the payment page is what makes it finish.
		shadowOf(pay).receiveResult(forResult.intent, Activity.RESULT_OK, null);
		assertTrue(pay.isFinishing());
	}

	/** 抵用券够付：先确认提示；错误密码被拒；付清即关闭；服务端与本地积分同样减去抵用券金额 */
	@Test
	public void couponsCoveringTheAmountCloseThePayment() throws Exception {
		login("13900000001", "123456");
		PaymenConfirmtActivity pay = start(PaymenConfirmtActivity.class, payIntent(1, "25"));
		waitFor(() -> adapter(pay, R.id.lvCoupons).getCount() == 2);
		tick(pay, 0);
		tick(pay, 1);

		((EditText) pay.findViewById(R.id.etPassword)).setText("000000");
		pay.findViewById(R.id.btnConfirm).performClick();
		// When ticked coupons reach the amount, the page first asks in an AlertDialog and shows
		// both the amount and the coupon total.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("消费金额25元，优惠券抵扣30.0元", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wrong password is refused only after the dialog is confirmed; the page stays open
		// and no coupon is marked used.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		assertEquals(0L, server.api().record("coupons", 1).get("is_use"));

		((EditText) pay.findViewById(R.id.etPassword)).setText("123456");
		pay.findViewById(R.id.btnConfirm).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals(1L, server.api().record("coupons", 2).get("is_use"));
		// Worked example from the Javadoc rule: 100 points minus the 30.0 coupon total gives 70.0
		// on both sides.
		assertEquals(70.0, (Double) server.api().record("members", 2).get("integral_count"), 0.001);
		assertEquals(70.0, App.getInstance().getMember().getIntegral_count(), 0.001);
	}

	/** 积分支付连点两次确认：只付一次 */
	@Test
	public void confirmTappedTwicePaysPointsOnce() throws Exception {
		login("13900000001", "123456");
		PaymenConfirmtActivity pay = start(PaymenConfirmtActivity.class, payIntent(2, "88"));
		waitFor(() -> adapter(pay, R.id.lvCoupons).getCount() == 1);
		confirm(pay, "123456").findViewById(R.id.tvIntegral).performClick();
		PayIntegralActivity points = start(PayIntegralActivity.class, shadowOf(pay).getNextStartedActivityForResult().intent);
		((EditText) points.findViewById(R.id.etIntegral)).setText("20");
		((EditText) points.findViewById(R.id.etPassword)).setText("123456");
		// Both clicks happen before any waiting; one charge gives 100 − 20 = 80, while two would
		// leave 60.
		points.findViewById(R.id.btnConfirm).performClick();
		points.findViewById(R.id.btnConfirm).performClick();
		waitFor(points::isFinishing);
		assertEquals(80.0, (Double) server.api().record("members", 2).get("integral_count"), 0.001);
		assertEquals(80.0, App.getInstance().getMember().getIntegral_count(), 0.001);
	}

	@Test
	public void unpaidAlipayAnswerSaysFailedAndStays() throws Exception {
		// A null status is the unpaid answer; the page shows the failure toast and stays open.
		PayTask.setNextResultStatus(null);
		PaymenConfirmtActivity pay = toAlipay();
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void paidAlipayAnswerClosesThePayment() throws Exception {
		// This status is the one the payment page treats as paid, as the asserts below show.
		PayTask.setNextResultStatus("9000");
		PaymenConfirmtActivity pay = toAlipay();
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
	}

	// ---------------------------------------------------------------- 抵用券

	@Test
	public void couponsAndTheirHistory() throws Exception {
		login("13900000001", "123456");
		MyCoupons coupons = start(MyCoupons.class, null);
		// Both fragments use the same view id, so each list is found through its own fragment
		// rather than through the activity.
		ListView general = list(coupons, CommonFragment.class, R.id.xlvVoucher);
		ListView specific = list(coupons, SpecificFragment.class, R.id.xlvVoucher);
		waitFor(() -> items(general).size() == 1 && items(specific).size() == 1);
		List<String> row = items(general).get(0);
		assertEquals("￥10元", row.get(0));
		assertEquals("WL20240001", row.get(1));
		assertEquals("适用范围：全平台通用", row.get(2));
		assertEquals("全平台商家可用", row.get(3));
		// The expected dates are built with day(), so they follow the JVM's default time zone, as
		// the app's display does.
		assertEquals("抵用券有效期：" + day(1704067200) + " - " + day(1893456000), row.get(4));
		assertEquals("适用范围：老北京涮肉馆", items(specific).get(0).get(2));

		// 下拉刷新：重新从第一页读
		server.api().record("coupons", 3).put("is_use", 0L);
		// pullDown reloads from page one and picks up the now-unused coupon, giving two rows.
		pullDown(general);
		waitFor(() -> items(general).size() == 2);
		// 查看更多：第二页没有了，列表不变
		footer(general).performClick();
		waitFor(() -> "没有符合条件的数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, items(general).size());
		server.api().record("coupons", 3).put("is_use", 1L);// 恢复为已使用，下面的使用记录要看它

		coupons.findViewById(R.id.tvOther).performClick();
		// next returns the intent MyCoupons started for the history screen.
		Intent open = next(coupons);
		assertEquals(MyCouponsHistory.class.getName(), open.getComponent().getClassName());
		MyCouponsHistory history = start(MyCouponsHistory.class, open);
		ListView used = list(history, HistoryUsageRecordFragment.class, R.id.xlvVoucher);
		ListView got = list(history, HistoryGetRecordFragment.class, R.id.xlvVoucher);
		// The usage tab shows only coupon 3, which is used again; the acquisition tab shows all
		// three the member received.
		waitFor(() -> items(used).size() == 1 && items(got).size() == 3);
		assertEquals("WL20240003", items(used).get(0).get(1));
		assertEquals("使用场所：蜀香川菜馆", items(used).get(0).get(3));
		assertEquals("日期：" + day(1722470400), items(used).get(0).get(4));
		assertEquals("WL20240003", items(got).get(0).get(1));
		assertEquals("获得方式：积分兑换", items(got).get(0).get(3));
		assertEquals("日期：" + day(1719792000), items(got).get(0).get(4));
	}

	// ---------------------------------------------------------------- 积分

	@Test
	public void pointsRecordsExchangeRechargeAndRules() throws Exception {
		login("13900000001", "123456");
		MyIntegral mine = start(MyIntegral.class, null);
		ListView records = list(mine, IRecordFragment.class, R.id.lvIntegral);
		ListView exchange = list(mine, IExchangeFragment.class, R.id.lvExchange);
		waitFor(() -> items(records).size() == 4 && items(exchange).size() == 2);
		// The header reads "100" after the first load but "50.0" after an exchange, so the same
		// view is written in two formats.
		assertEquals("100", text(mine, R.id.tvIntegral));
		assertEquals("提现", items(records).get(0).get(1));
		assertEquals("-20积分", items(records).get(0).get(2));
		assertEquals("+118积分", items(records).get(2).get(2));

		View tab = fragment(mine, IExchangeFragment.class).getView();
		// 实物还在读时又点回优惠券：实物的结果不加进优惠券列表
		List<Runnable> held = new ArrayList<Runnable>();
		// Queuing AsyncTask bodies in held lets the test run the physical-goods load before
		// switching back to coupons, then run the coupon load.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		tab.findViewById(R.id.tvPhysicalObjects).performClick();
		held.get(0).run();
		tab.findViewById(R.id.tvUseCoupons).performClick();
		held.get(1).run();
		// Restoring direct execution and idling the main looper delivers both pending results;
		// only the coupon result may reach the list.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, items(exchange).size());
		assertEquals("5元通用抵用券", items(exchange).get(1).get(0));
		// After the race, plain switching in each direction must still show the right two items.
		tab.findViewById(R.id.tvPhysicalObjects).performClick();
		waitFor(() -> items(exchange).size() == 2 && items(exchange).get(0).get(0).equals("会生活定制水杯"));
		tab.findViewById(R.id.tvUseCoupons).performClick();
		waitFor(() -> items(exchange).size() == 2 && items(exchange).get(1).get(0).equals("5元通用抵用券"));
		assertEquals("需积分50", items(exchange).get(1).get(2));
		// Worked example: exchanging the 50-point coupon turns 100 points into 50, and the server
		// gains coupon 5 worth 5.0.
		exchangeButton(exchange, 1).performClick();
		waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("50.0", text(mine, R.id.tvIntegral));
		assertEquals(50.0, (Double) server.api().record("members", 2).get("integral_count"), 0.001);
		assertEquals(50.0, App.getInstance().getMember().getIntegral_count(), 0.001);
		assertEquals(5.0, (Double) server.api().record("coupons", 5).get("money"), 0.001);

		// 充值：下单后用支付宝付这一单（服务端的价格）；未付则提示并留下，付了才关闭，积分页重新读积分
		mine.findViewById(R.id.tvOther).performClick();
		ShadowActivity.IntentForResult recharge = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
		RechargeActivity pay = start(RechargeActivity.class, recharge.intent);
		((EditText) pay.findViewById(R.id.etIntegral)).setText("60");
		// No Alipay status is set in this test, so the first attempt is expected to fail and keep
		// the page open.
		pay.findViewById(R.id.btnConfirm).performClick();
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		// The order string carries the server's order number and price, formatted with two
		// decimals: 60 becomes 60.00.
		assertTrue(PayTask.lastOrderInfo().contains("&subject=\"会生活积分充值\"&body=\"充值单号10001\"&total_fee=\"60.00\""));
		PayTask.setNextResultStatus("9000");
		// Each confirm places a new order, so the paid attempt carries order 10002 rather than
		// 10001.
		pay.findViewById(R.id.btnConfirm).performClick();
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertTrue(PayTask.lastOrderInfo().contains("&body=\"充值单号10002\"&total_fee=\"60.00\""));
		shadowOf(mine).receiveResult(recharge.intent, Activity.RESULT_OK, null);
		waitFor(() -> "50".equals(text(mine, R.id.tvIntegral))); // 服务端收不到支付宝的通知，积分不变

		// textView2 opens the rules screen, which lists seven rules, starting with sign-in at +1.
		mine.findViewById(R.id.textView2).performClick();
		Intent rules = next(mine);
		assertEquals(IntegralRuleActivity.class.getName(), rules.getComponent().getClassName());
		IntegralRuleActivity rule = start(IntegralRuleActivity.class, rules);
		List<List<String>> lines = rows(rule, R.id.lvIntegralRule);
		assertEquals(7, lines.size());
		assertEquals("签到", lines.get(0).get(0));
		assertEquals("+1分", lines.get(0).get(1));
	}

	/** 积分不够时不发请求 */
	@Test
	public void tooFewPointsForAnExchange() throws Exception {
		login("13900000002", "654321");
		MyIntegral mine = start(MyIntegral.class, null);
		ListView exchange = list(mine, IExchangeFragment.class, R.id.lvExchange);
		// Waiting for the points header too makes sure the 20 is loaded before the exchange is
		// tried.
		waitFor(() -> items(exchange).size() == 2 && "20".equals(text(mine, R.id.tvIntegral)));
		// Item 1 costs 50 while the member has 20, so the exchange is refused on the device:
		// server points stay put and coupon 5 is never created.
		exchangeButton(exchange, 1).performClick();
		waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("20", text(mine, R.id.tvIntegral));
		assertEquals(20.0, (Double) server.api().record("members", 3).get("integral_count"), 0.001);
		assertNull(server.api().record("coupons", 5));
	}

	/** 没有网络：积分记录提示后不再转圈 */
	@Test
	public void pointsRecordsWithoutNetworkStopLoading() throws Exception {
		login("13900000001", "123456");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection; the toast is already shown when
		// start returns, with no waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		MyIntegral mine = start(MyIntegral.class, null);
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, fragment(mine, IRecordFragment.class).getView().findViewById(R.id.llErrorTip).getVisibility());
	}

	// ---------------------------------------------------------------- 提现

	@Test
	public void withdrawPointsAndSeeTheRecord() throws Exception {
		login("13900000002", "654321");
		MyWithdrawActivity withdraw = start(MyWithdrawActivity.class, null);
		assertEquals("20.0", text(withdraw, R.id.tvIntegral));
		withdraw.findViewById(R.id.tvOther).performClick();
		// The record-list intent is captured before withdrawing, but the list is opened afterwards
		// so it includes the new entry.
		Intent records = next(withdraw);
		assertEquals(WithdrawalRecordActivity.class.getName(), records.getComponent().getClassName());

		((EditText) withdraw.findViewById(R.id.etIntegral)).setText("15");
		((EditText) withdraw.findViewById(R.id.etPassword)).setText("654321");
		withdraw.findViewById(R.id.btnConfirm).performClick();
		waitFor(withdraw::isFinishing);
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		// Worked example: 20 points minus the 15 withdrawn leaves 5.0 on both sides.
		assertEquals(5.0, (Double) server.api().record("members", 3).get("integral_count"), 0.001);
		assertEquals(5.0, App.getInstance().getMember().getIntegral_count(), 0.001);

		WithdrawalRecordActivity list = start(WithdrawalRecordActivity.class, records);
		waitFor(() -> rows(list, R.id.lvWithdrawalRecord).size() == 1);
		List<String> row = rows(list, R.id.lvWithdrawalRecord).get(0);
		assertEquals("15.0", row.get(1));
		assertEquals("未处理", row.get(2));
	}

	@Test
	public void wrongPasswordRefusesAWithdrawal() throws Exception {
		login("13900000002", "654321");
		MyWithdrawActivity withdraw = start(MyWithdrawActivity.class, null);
		((EditText) withdraw.findViewById(R.id.etIntegral)).setText("15");
		((EditText) withdraw.findViewById(R.id.etPassword)).setText("123456");
		withdraw.findViewById(R.id.btnConfirm).performClick();
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(withdraw.isFinishing());
		assertEquals(20.0, (Double) server.api().record("members", 3).get("integral_count"), 0.001);
		assertEquals(20.0, App.getInstance().getMember().getIntegral_count(), 0.001);
		// cashlogs record 2 stays absent, so the refused withdrawal wrote no row.
		assertNull(server.api().record("cashlogs", 2));
	}

	// ---------------------------------------------------------------- 支付宝账号

	@Test
	public void alipayAccountIsKeptAndShownNextTime() throws Exception {
		login("13900000001", "123456");
		MyPay account = start(MyPay.class, null);
		// The account field starts empty for this member; after binding, reopening MyPay fills it
		// from the saved member.
		assertEquals("", text(account, R.id.etCount));
		((EditText) account.findViewById(R.id.etCount)).setText("zhangsan@alipay.com");
		account.findViewById(R.id.btnConfirm).performClick();
		waitFor(account::isFinishing);
		assertEquals("支付宝账号绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("zhangsan@alipay.com", server.api().record("members", 2).get("bank_code"));

		MyPay again = start(MyPay.class, null);
		assertEquals("zhangsan@alipay.com", text(again, R.id.etCount));
	}

	// ---------------------------------------------------------------- 工具

	/** 像 Login 一样登录并保存 */
	private static void login(String mobile, String password) {
		// Logs in through the service rather than the login screen; errCode 1 is success, and
		// saveOAuth stores the member for the activities.
		Map<String, Object> result = new MemberService().login(mobile, password);
		assertEquals(1, result.get("errCode"));
		new Auth(RuntimeEnvironment.getApplication()).saveOAuth((Member) result.get("member"));
	}

	/** ShopDetailActivity 打开付款页的方式 */
	private static Intent payIntent(long shopId, String amount) {
		// The shop id goes in as a long and the amount as a String; changing either type changes
		// which extra the activity finds.
		return new Intent(RuntimeEnvironment.getApplication(), PaymenConfirmtActivity.class).putExtra("id", shopId).putExtra("amount", amount);
	}

	/** 不用抵用券下单，在付款方式中选支付宝 */
	private PaymenConfirmtActivity toAlipay() throws Exception {
		login("13900000001", "123456");
		PaymenConfirmtActivity pay = start(PaymenConfirmtActivity.class, payIntent(2, "88"));
		waitFor(() -> adapter(pay, R.id.lvCoupons).getCount() == 1);
		Dialog dialog = confirm(pay, "123456");
		// tvCash picks Alipay in the payment-method dialog.
		dialog.findViewById(R.id.tvCash).performClick();
		return pay;
	}

	/** 输入密码并确认，等到付款方式对话框 */
	private static Dialog confirm(PaymenConfirmtActivity pay, String password) throws Exception {
		((EditText) pay.findViewById(R.id.etPassword)).setText(password);
		pay.findViewById(R.id.btnConfirm).performClick();
		// Requiring tvCash tells the payment-method dialog apart from any other dialog shown last,
		// such as the coupon AlertDialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tvCash) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static void tick(PaymenConfirmtActivity pay, int position) {
		ListView lv = (ListView) pay.findViewById(R.id.lvCoupons);
		// The row view is built fresh from the adapter and passed with position as both position
		// and id, as a real tap would be.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ListAdapter adapter(Activity activity, int id) {
		return ((ListView) activity.findViewById(id)).getAdapter();
	}

	private static List<List<String>> rows(Activity activity, int id) {
		return items((ListView) activity.findViewById(id));
	}

	/** 列表各行（不含头尾）显示的文字 */
	private static List<List<String>> items(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// XListView wraps its adapter with a header and footer; unwrapping leaves only the data
		// rows, which texts turns into their strings.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(texts(a.getView(i, null, lv)));
		}
		return out;
	}

	private static View exchangeButton(ListView lv, int position) {
		// The button comes from a freshly built row view whose click handler is bound to that
		// position.
		return lv.getAdapter().getView(position, null, lv).findViewById(R.id.btnExchange);
	}

	private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
		for (int i = 0; i < 2; i++) {
			// Fragments in the pager are tagged "android:switcher:<pager id>:<position>"; only
			// positions 0 and 1 are tried, and MyCoupons and MyCouponsHistory are looked up the
			// same way, so their pagers use this id too.
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpIntegral + ":" + i);
			if (type.isInstance(f)) {
				return f;
			}
		}
		// Neither page held the requested type, so the test fails with its name.
		throw new AssertionError(type.getSimpleName());
	}

	private static ListView list(FragmentActivity activity, Class<? extends Fragment> type, int id) {
		return (ListView) fragment(activity, type).getView().findViewById(id);
	}

	/** XListView 的 “查看更多” */
	private static View footer(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// The adapter is left wrapped here, so its last item is the footer view.
		return a.getView(a.getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content);
	}

	/** 在 XListView 上手指下拉后松开 */
	private static void pullDown(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// All three events share downTime t; the finger moves from y 10 to y 400, a 390-pixel
		// drag, before it lifts.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static String day(long seconds) {
		// Seconds are turned into milliseconds, then formatted in the default time zone.
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(seconds * 1000));
	}
}
