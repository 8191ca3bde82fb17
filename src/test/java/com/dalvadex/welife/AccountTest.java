/*
 * Drives the account screens end to end under Robolectric against a test server, checking both the
 * visible UI and the member records the server stores. The first group of tests follows complete
 * tasks: log in, register, reset or change the password, bind mail, change mobile and log out. The
 * second group checks the rules that stop or refuse bad input. The helpers type into fields, click
 * and drain the main looper, read sent verification codes from the server and walk through
 * dialogs. Many steps wait on a condition because replies arrive asynchronously.
 */
package com.dalvadex.welife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.activity.account.BindMail;
import com.dalvadex.welife.activity.account.BindMobile;
import com.dalvadex.welife.activity.account.FindPwd;
import com.dalvadex.welife.activity.account.Login;
import com.dalvadex.welife.activity.account.Register1;
import com.dalvadex.welife.activity.account.Register2;
import com.dalvadex.welife.activity.account.Register3;
import com.dalvadex.welife.activity.account.UnbindMobile;
import com.dalvadex.welife.activity.account.UpdatePwd;
import com.dalvadex.welife.activity.mine.MyInfo;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.custom.CustomDialog;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.service.MemberService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public class AccountTest extends WelifeTest {

	// ---------------------------------------------------------------- 任务

	@Test
	public void logInShowsTheMemberOnTheMineTab() throws Exception {
		// The item extra 2 opens the mine tab. Its login link is started for a result, so that
		// result can be fed back to the tab later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("item", 2)).setup();
		MainActivity main = controller.get();
		click(main, R.id.tvLogin);
		Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());

		Login login = start(Login.class, toLogin);
		type(login, R.id.etAccount, "13900000001");
		type(login, R.id.etPassword, "123456");
		click(login, R.id.btnLogin);
		// Login finishes only after its request returns, and it reports result code 200 on
		// success.
		waitFor(login::isFinishing);
		assertEquals(200, shadowOf(login).getResultCode());

		Member member = App.getInstance().getMember();
		assertEquals(2, member.getId());
		// The saved token must match the one the server stored for member 2, the account behind
		// this number.
		assertEquals(server.api().record("members", 2).get("access_token"), member.getAccess_token());

		// 回到我的：登录成功，显示昵称、身份和隐藏中间四位的手机号
		shadowOf(main).receiveResult(toLogin, 200, shadowOf(login).getResultIntent());
		// Pausing and resuming gives the tab a chance to refresh from the new member, and idling
		// runs posted work before the checks.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlLogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rlLogout).getVisibility());
		assertEquals("张三", text(main, R.id.tvNickname));
		assertEquals("我的身份：普通会员", text(main, R.id.tvMyRole));
		// The mobile number shows its first three and last four digits, with the middle four
		// masked.
		assertEquals("139****0001", text(main, R.id.tvMobile));
	}

	@Test
	public void registerOpensTheMineTabAsTheNewMember() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		Register1 register1 = start(Register1.class, null);
		type(register1, R.id.etInviteCode, "181818");
		// The inviter name appears only after the invite code has been looked up, so the test
		// waits for non-empty text.
		waitFor(() -> text(register1, R.id.tvInviter).length() > 0);
		assertEquals("邀请人：会生活平台", text(register1, R.id.tvInviter));
		Intent toRegister2 = clickEnabled(register1, R.id.btnNext);

		Register2 register2 = start(Register2.class, toRegister2);
		String mobile = "13900000009";
		// sendCode returns the code the server sent to this number, which the test then types
		// back.
		String code = sendCode(register2, mobile);
		type(register2, R.id.etCode, code);
		Intent toRegister3 = clickEnabled(register2, R.id.btnNext);

		Register3 register3 = start(Register3.class, toRegister3);
		type(register3, R.id.etPwd1, "abc123");
		type(register3, R.id.etPwd2, "abc123");
		pickArea(register3, "广东", "深圳市", "福田区");
		assertEquals("广东 深圳市 福田区", text(register3, R.id.tvArea));
		click(register3, R.id.btnDone);
		// Register3 finishes only after the server accepts the registration.
		waitFor(register3::isFinishing);

		// 注册的页面和原来的主界面都关闭，新开主界面的“我的”
		assertTrue(register1.isFinishing() && register2.isFinishing() && main.isFinishing());
		Intent toMain = next(register3);
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		Member member = App.getInstance().getMember();
		assertEquals(mobile, member.getMobile());
		// The server record must hold the password as typed, the invite code's inviter and the ids
		// of the picked province, city and district.
		Map<String, Object> record = server.api().record("members", member.getId());
		assertEquals(mobile, record.get("mobile"));
		assertEquals("abc123", record.get("password"));
		assertEquals(1L, record.get("inviter_id"));
		assertEquals(6L, record.get("province_id"));
		assertEquals(77L, record.get("city_id"));
		assertEquals(701L, record.get("district_id"));

		MainActivity mine = start(MainActivity.class, toMain);
		// The new main screen opens on page 2 of its pager. Because no nickname was set during
		// registration, the nickname view shows the mobile number.
		assertEquals(2, ((ViewPager) mine.findViewById(R.id.vpMain)).getCurrentItem());
		assertEquals(mobile, text(mine, R.id.tvNickname));
		assertEquals("139****0009", text(mine, R.id.tvMobile));
	}

	@Test
	public void findPasswordReplacesTheOldOne() throws Exception {
		FindPwd findPwd = start(FindPwd.class, null);
		String code = sendCode(findPwd, "13900000001");
		// 倒计时结束后按钮可再用
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// After 61 simulated seconds the countdown has ended, and the button is back to its
		// initial label.
		Button post = (Button) findPwd.findViewById(R.id.btnPostCode);
		assertTrue(post.isEnabled());
		assertEquals("发送验证码", post.getText().toString());

		type(findPwd, R.id.etCode, code);
		type(findPwd, R.id.etPwd1, "qwe789");
		type(findPwd, R.id.etPwd2, "qwe789");
		clickEnabled(findPwd, R.id.btnDone);
		waitFor(findPwd::isFinishing);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());

		// Logging in with each password shows that the new one works and that the old one is
		// refused with the server's message.
		assertEquals(1, new MemberService().login("13900000001", "qwe789").get("errCode"));
		assertEquals("密码错误", new MemberService().login("13900000001", "123456").get("errMsg"));
	}

	@Test
	public void changePasswordFromMyInfo() throws Exception {
		// logIn skips the login screen by calling the service and saving the member directly.
		logIn("13900000001", "123456");
		MyInfo myInfo = start(MyInfo.class, null);
		click(myInfo, R.id.rlUpdPwd);
		Intent toUpdate = next(myInfo);
		assertEquals(UpdatePwd.class.getName(), toUpdate.getComponent().getClassName());

		UpdatePwd update = start(UpdatePwd.class, toUpdate);
		type(update, R.id.etOldPwd, "123456");
		type(update, R.id.etNewPwd, "zxc456");
		type(update, R.id.etAffPwd, "zxc456");
		clickEnabled(update, R.id.btnAffirm);
		waitFor(update::isFinishing);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		// The stored password for member 2 must now be the new one.
		assertEquals("zxc456", server.api().record("members", 2).get("password"));
	}

	@Test
	public void bindMailShowsTheAddressOnMyInfo() throws Exception {
		logIn("13900000001", "123456");
		ActivityController<MyInfo> controller = Robolectric.buildActivity(MyInfo.class).setup();
		MyInfo myInfo = controller.get();
		click(myInfo, R.id.rlEmail);
		// MyInfo opens BindMail for a result, which is handed back below to refresh the email row.
		Intent toBind = shadowOf(myInfo).getNextStartedActivityForResult().intent;

		BindMail bind = start(BindMail.class, toBind);
		type(bind, R.id.etEmail, "zhangsan@example.com");
		type(bind, R.id.etEmail2, "zhangsan@example.com");
		clickEnabled(bind, R.id.btnAffirm);
		waitFor(bind::isFinishing);
		assertEquals("绑定邮箱成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("zhangsan@example.com", server.api().record("members", 2).get("email"));

		shadowOf(myInfo).receiveResult(toBind, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		controller.pause().resume();
		// The displayed mail keeps only the first two characters of the local part before the
		// asterisks, and keeps the domain.
		assertEquals("zh****@example.com", text(myInfo, R.id.tvEmail));
	}

	@Test
	public void changeMobileUnbindsAndBindsTheNewOne() throws Exception {
		logIn("13900000001", "123456");
		ActivityController<MyInfo> controller = Robolectric.buildActivity(MyInfo.class).setup();
		MyInfo myInfo = controller.get();
		click(myInfo, R.id.rlMobile);
		Intent toUnbind = shadowOf(myInfo).getNextStartedActivityForResult().intent;
		UnbindMobile unbind = start(UnbindMobile.class, toUnbind);
		// 打开即向当前手机发验证码
		waitFor(() -> server.api().smsCode("13900000001") != null && !postCodeButton(unbind).isEnabled());
		assertTrue(text(unbind, R.id.tvTip).contains("139****0001"));
		// 错的验证码由服务端拒绝，停在本页
		type(unbind, R.id.etCode, wrong(server.api().smsCode("13900000001")));
		clickEnabled(unbind, R.id.btnAffirm);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(unbind.isFinishing());
		type(unbind, R.id.etCode, server.api().smsCode("13900000001"));
		// The right code finishes the unbind page and opens BindMobile.
		Intent toBind = clickEnabled(unbind, R.id.btnAffirm);
		assertEquals(BindMobile.class.getName(), toBind.getComponent().getClassName());
		assertTrue(unbind.isFinishing());
		// 绑定页的结果转交给我的资料
		assertTrue((toBind.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

		// Because of that flag, BindMobile's result later goes to MyInfo under the unbind request,
		// which is why the test delivers it there.
		BindMobile bind = start(BindMobile.class, toBind);
		// 已被绑定的号码：服务端拒绝；换一个号码再绑
		type(bind, R.id.etCode, sendCode(bind, "13900000002"));
		clickEnabled(bind, R.id.btnAffirm);
		waitFor(() -> "该手机号已被绑定".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(bind.isFinishing());
		String code = sendCode(bind, "13900000008");
		type(bind, R.id.etCode, wrong(code));
		clickEnabled(bind, R.id.btnAffirm);
		waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(bind.isFinishing());
		type(bind, R.id.etCode, code);
		clickEnabled(bind, R.id.btnAffirm);
		waitFor(bind::isFinishing);
		assertEquals("绑定手机成功！", ShadowToast.getTextOfLatestToast());

		assertEquals("13900000008", App.getInstance().getMember().getMobile());
		assertEquals("13900000008", server.api().record("members", 2).get("mobile"));
		assertEquals(1, new MemberService().login("13900000008", "123456").get("errCode"));
		// The old number no longer logs in, so the new number replaced it rather than being added
		// alongside it.
		assertEquals("账号不存在", new MemberService().login("13900000001", "123456").get("errMsg"));

		// 回到我的资料：显示新号码，保存后仍是新号码
		shadowOf(myInfo).receiveResult(toUnbind, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		controller.pause().resume();
		assertEquals("139****0008", text(myInfo, R.id.tvMobile));
		// Saving MyInfo must keep the new number in the local member.
		click(myInfo, R.id.btnAffirm);
		waitFor(myInfo::isFinishing);
		assertEquals("13900000008", App.getInstance().getMember().getMobile());
	}

	@Test
	public void logOutAfterConfirmingShowsTheLoggedOutHeader() throws Exception {
		logIn("13900000001", "123456");
		MainActivity main = start(MainActivity.class, new Intent().putExtra("item", 2));
		assertEquals("张三", text(main, R.id.tvNickname));
		click(main, R.id.btnLogout);

		// The confirmation is the most recent CustomDialog that is still showing.
		CustomDialog dialog = latestCustomDialog();
		assertEquals("确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.tvDialogTip)).getText().toString());
		dialog.findViewById(R.id.btnAffirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		assertNull(App.getInstance().getMember());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlLogout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rlLogin).getVisibility());
		// After logout the header switches to the logged-out layout. The logout button becomes
		// INVISIBLE, so it is hidden but keeps its space.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.btnLogout).getVisibility());
	}

	// ---------------------------------------------------------------- 规则

	@Test
	public void wrongPasswordShowsTheServersMessageAndLogsNobodyIn() throws Exception {
		Login login = start(Login.class, null);
		type(login, R.id.etAccount, "13900000001");
		type(login, R.id.etPassword, "000000");
		click(login, R.id.btnLogin);
		// The test waits for any toast because the failed request returns asynchronously.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A refused login must leave no member saved.
		assertNull(App.getInstance().getMember());
	}

	@Test
	public void unknownInviteCodeShowsTheServersMessageInRed() throws Exception {
		Register1 register1 = start(Register1.class, null);
		type(register1, R.id.etInviteCode, "999999");
		waitFor(() -> text(register1, R.id.tvInviter).length() > 0);
		TextView inviter = (TextView) register1.findViewById(R.id.tvInviter);
		assertEquals("邀请码不存在", inviter.getText().toString());
		ForegroundColorSpan[] spans = ((Spanned) inviter.getText()).getSpans(0, inviter.length(), ForegroundColorSpan.class);
		// The message must carry a foreground color span with this exact ARGB value, and the next
		// button must stay disabled.
		assertEquals(0xffff3300, spans[0].getForegroundColor());
		assertFalse(register1.findViewById(R.id.btnNext).isEnabled());
	}

	@Test
	public void aWrongCodeIsRefusedByTheServerWhenRegistering() throws Exception {
		Register2 register2 = start(Register2.class, new Intent().putExtra("inviteCode", "181818"));
		// 号码格式不对：显示服务端的提示
		type(register2, R.id.etMobile, "23900000009");
		click(register2, R.id.btnPostCode);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		String code = sendCode(register2, "13900000009");
		// A code has been sent but the code field is still empty, so next stays disabled.
		assertFalse(register2.findViewById(R.id.btnNext).isEnabled());
		type(register2, R.id.etCode, wrong(code));
		// 验证码在注册时由服务端核对
		Register3 register3 = start(Register3.class, clickEnabled(register2, R.id.btnNext));
		type(register3, R.id.etPwd1, "abc123");
		type(register3, R.id.etPwd2, "abc123");
		pickArea(register3, "广东", "深圳市", "福田区");
		click(register3, R.id.btnDone);
		waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(register3.isFinishing());
		// The refused registration created no account for the number.
		assertEquals("账号不存在", new MemberService().login("13900000009", "abc123").get("errMsg"));
	}

	@Test
	public void malformedMailIsStoppedBeforeAnyRequest() throws Exception {
		logIn("13900000001", "123456");
		BindMail bind = start(BindMail.class, null);
		type(bind, R.id.etEmail, "zhangsan@example");
		type(bind, R.id.etEmail2, "zhangsan@example");
		clickEnabled(bind, R.id.btnAffirm);
		// 客户端的提示，不是服务端的“邮箱格式不正确”
		assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
		assertFalse(bind.isFinishing());
		// The email stored for member 2 is still empty, so no bind request reached the server.
		assertEquals("", server.api().record("members", 2).get("email"));
	}

	@Test
	public void editPwdRefusesAWrongOldPassword() throws Exception {
		logIn("13900000001", "123456");
		UpdatePwd update = start(UpdatePwd.class, null);
		type(update, R.id.etOldPwd, "000000");
		type(update, R.id.etNewPwd, "zxc456");
		type(update, R.id.etAffPwd, "zxc456");
		clickEnabled(update, R.id.btnAffirm);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(update.isFinishing());
		// The stored password is unchanged after the refusal.
		assertEquals("123456", server.api().record("members", 2).get("password"));
	}

	@Test
	public void withoutNetworkNoCodeIsRequested() throws Exception {
		FindPwd findPwd = start(FindPwd.class, null);
		ConnectivityManager cm = (ConnectivityManager) findPwd.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		type(findPwd, R.id.etMobile, "13900000001");
		clickEnabled(findPwd, R.id.btnPostCode);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// No code is recorded for the number, so the request was stopped before it was sent.
		assertNull(server.api().smsCode("13900000001"));
	}

	// ---------------------------------------------------------------- 帮助

	/** 像 Login 一样登录并保存 */
	private static void logIn(String mobile, String password) {
		Map<String, Object> result = new MemberService().login(mobile, password);
		// Saving the returned member through Auth gives later screens a logged-in member.
		new Auth(App.getInstance()).saveOAuth((Member) result.get("member"));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling the main looper runs work posted by the click, such as toasts and view updates,
		// before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 按钮须可用才点，返回点击后开启的页面 */
	private static Intent clickEnabled(Activity activity, int id) {
		// Fails the test if the button is disabled, since a user could not press it.
		assertTrue(activity.findViewById(id).isEnabled());
		click(activity, id);
		return next(activity);
	}

	/** 与发出的验证码不同的六位数 */
	private static String wrong(String code) {
		// Any code other than 111111 gets 111111, and 111111 itself gets 222222, so the result
		// never matches.
		return code.equals("111111") ? "222222" : "111111";
	}

	private static Button postCodeButton(Activity activity) {
		return (Button) activity.findViewById(R.id.btnPostCode);
	}

	/** 填手机号，点发送验证码，返回服务端发出的码；按钮进入倒计时 */
	private static String sendCode(Activity activity, String mobile) throws Exception {
		type(activity, R.id.etMobile, mobile);
		clickEnabled(activity, R.id.btnPostCode);
		// The sent toast signals that the server answered. The button must then be disabled and
		// show the seconds countdown.
		waitFor(() -> "验证码已发送，请注意查收".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		Button post = postCodeButton(activity);
		assertFalse(post.isEnabled());
		assertTrue(post.getText().toString().endsWith("秒后重新发送"));
		// The code is read from the server's record for this number, not from the screen.
		String code = server.api().smsCode(mobile);
		assertNotNull(code);
		return code;
	}

	/** 点区域，在三个对话框里依次选省、市、区 */
	private static void pickArea(Activity activity, String... names) throws Exception {
		click(activity, R.id.tvArea);
		for (String name : names) {
			CustomDialog dialog = latestCustomDialog();
			ListView list = (ListView) dialog.findViewById(R.id.lvProvince);
			// All three dialogs use the same list id. Each level's list fills asynchronously, so
			// the test waits for at least one row before searching.
			waitFor(() -> list.getAdapter().getCount() > 0);
			int position = -1;
			// The search does not stop at the first hit, so the last row whose texts contain the
			// name is chosen.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
					position = i;
				}
			}
			assertTrue(name, position >= 0);
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
			shadowOf(Looper.getMainLooper()).idle();
			// Choosing a row must close that dialog before the next level's dialog is looked up.
			assertFalse(dialog.isShowing());
		}
	}

	private static CustomDialog latestCustomDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The search runs from the newest shown dialog back and skips dialogs that have already
		// been dismissed.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof CustomDialog && shown.get(i).isShowing()) {
				return (CustomDialog) shown.get(i);
			}
		}
		// Fails the test when no CustomDialog is showing.
		throw new AssertionError("no dialog");
	}
}
