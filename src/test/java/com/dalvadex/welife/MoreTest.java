/*
 * Robolectric tests for the member's invite and message pages and for the items of the "more"
 * list: scan, clear cache, version check, feedback, about and the member's QR code. Members log in
 * and register through the services in-process, so the pages under test load data from the test
 * server as a signed-in user. The scanner is driven by reading CaptureActivity's camera field and
 * the shadow camera's pending preview callback, then handing it NV21 frames built with ZXing.
 * Async loads and delayed checks are awaited with waitFor or by advancing the main looper.
 */
package com.dalvadex.welife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.activity.account.Login;
import com.dalvadex.welife.activity.mine.MemberInvite;
import com.dalvadex.welife.activity.mine.MyErcode;
import com.dalvadex.welife.activity.mine.MyInfo;
import com.dalvadex.welife.activity.mine.MyInvite;
import com.dalvadex.welife.activity.mine.MyMessage;
import com.dalvadex.welife.activity.more.AboutUs;
import com.dalvadex.welife.activity.more.Feedback;
import com.dalvadex.welife.adapter.MessageAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.custom.CustomDialog;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.custom.xlistview.XListView;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.server.Server;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.service.UpdateService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zf.myzxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 邀请、消息与“更多”页：扫一扫、清除缓存、检测新版本、意见反馈、关于我们、我的二维码 */
public class MoreTest extends WelifeTest {

	// ---------------------------------------------------------------- 各项工作

	/** 我的邀请：头像、昵称、邀请码、直接/间接人数、列表、分享；点一行看其邀请的会员 */
	@Test
	public void myInviteShowsCodeCountsInviteesAndShares() throws Exception {
		// 张三已邀请李四（李四又邀请了王五），再有一人用张三的邀请码注册
		register("13900000009", "200001");
		// The registration comes first so the invite list loads with the new invitee already in
		// it.
		login("13900000001", "123456");

		MyInvite invite = start(MyInvite.class, null);
		// Two rows are expected: the newly registered member and the one invitee already in the
		// data.
		waitFor(() -> listOf(invite, R.id.lvInvite).getChildCount() == 2);
		assertEquals("张三", text(invite, R.id.tvNickname));
		assertEquals("200001", text(invite, R.id.tvMyCode));
		// Two direct invitees, plus the one member invited by one of them, counted as indirect.
		assertEquals("2", text(invite, R.id.tvDirect));
		assertEquals("1", text(invite, R.id.tvIndriect));
		ImageView avatar = (ImageView) invite.findViewById(R.id.ivAvatar);
		waitFor(() -> avatar.getDrawable() != null); // 头像由图片加载器从服务端取来
		ListView list = listOf(invite, R.id.lvInvite);
		// The new member has no nickname, so the row shows the mobile number.
		assertEquals("13900000009", texts(list.getChildAt(0)).get(0));
		List<String> lisi = texts(list.getChildAt(1));
		assertEquals("李四", lisi.get(0));
		// The expected text uses the same time pattern as the helper, in the JVM's default time
		// zone.
		assertEquals("注册时间：" + time(1719792000), lisi.get(1));
		assertEquals("间接邀请：1", lisi.get(2));

		// 分享：邀请文字交给选择器
		invite.findViewById(R.id.btnSubmit).performClick();
		Intent chooser = next(invite);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The share text is read from the activity's field so the test follows whatever text the
		// page builds.
		assertEquals(ReflectionHelpers.getField(invite, "shareContent"), share.getStringExtra(Intent.EXTRA_TEXT));

		// 点李四：他邀请的会员
		list.getChildAt(1).performClick();
		Intent intent = next(invite);
		assertEquals(MemberInvite.class.getName(), intent.getComponent().getClassName());
		// Extra "mid" carries the tapped invitee's member id, 3.
		assertEquals(3L, intent.getLongExtra("mid", 0));
		MemberInvite member = start(MemberInvite.class, intent);
		waitFor(() -> listOf(member, R.id.lvInvite).getChildCount() == 1);
		List<String> wangwu = texts(listOf(member, R.id.lvInvite).getChildAt(0));
		// Rows on this page carry two texts, with no indirect count line like the rows on the
		// invite page.
		assertEquals(2, wangwu.size());
		assertEquals("王五", wangwu.get(0));
		assertEquals("注册时间：" + time(1722470400), wangwu.get(1));
	}

	/** 我的消息：第一页、加载更多、清空 */
	@Test
	public void myMessageListsPagesAndClears() throws Exception {
		// This account's own notices fill more than one page: ten on the first, two more on the
		// next.
		login("13900000002", "654321");
		MyMessage activity = start(MyMessage.class, null);
		XListView list = (XListView) activity.findViewById(R.id.xlvMessage);
		waitFor(() -> messages(list).getCount() == 10);
		assertEquals("新店上线", messages(list).getItem(0).getTitle());
		assertTrue(texts(list).containsAll(Arrays.asList("新店上线", "羊城火锅城已入驻会生活。")));
		TextView clear = (TextView) activity.findViewById(R.id.tvOther);
		assertEquals("清空", clear.getText().toString());
		assertEquals(View.VISIBLE, clear.getVisibility());

		// 点底部加载第二页
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> messages(list).getCount() == 12);
		assertEquals("欢迎加入会生活", messages(list).getItem(11).getTitle());

		// Clearing removes this member's notices on the server and hides the button once the list
		// is empty.
		clear.performClick();
		waitFor(() -> messages(list).getCount() == 0);
		assertEquals(View.INVISIBLE, clear.getVisibility());
		// Notices 4 and 15 are among this member's; notice 1 belongs to another member and must
		// survive.
		assertNull(server.api().record("notices", 4));
		assertNull(server.api().record("notices", 15));
		assertNotNull(server.api().record("notices", 1)); // 别人的消息还在
	}

	/** 我的二维码：从我的资料打开，显示的是分享链接（加入会生活的地址）的二维码 */
	@Test
	public void myQrCodeOpensFromMyInfo() throws Exception {
		login("13900000001", "123456");
		MyInfo info = start(MyInfo.class, null);
		info.findViewById(R.id.rlMyErcode).performClick();
		Intent intent = next(info);
		assertEquals(MyErcode.class.getName(), intent.getComponent().getClassName());
		MyErcode ercode = start(MyErcode.class, intent);
		assertEquals("我的二维码", text(ercode, R.id.topTitle));
		ArrayList<View> found = new ArrayList<View>();
		// The QR image view is found by its content description.
		ercode.getWindow().getDecorView().findViewsWithText(found, "我的二维码", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		Bitmap image = ((BitmapDrawable) ((ImageView) found.get(0)).getDrawable()).getBitmap();
		int w = image.getWidth(), h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		// The bitmap's pixels are decoded with ZXing, which checks what the code holds.
		String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		String share = ReflectionHelpers.getField(ercode, "shareContent");
		// Only the part of the share text from "http" onward is encoded.
		assertEquals(share.substring(share.indexOf("http")), code);
	}

	/** 扫一扫：预览帧里的二维码被识别并显示 */
	@Test
	public void scanShowsTheTextOfAQrCode() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		// Position 0 of the "more" list opens the scanner.
		clickMore(main, 0);
		Intent intent = next(main);
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		CaptureActivity capture = start(CaptureActivity.class, intent);

		// The frame holds a QR code of this text; decoding it shows a dialog and sets the activity
		// result.
		preview(capture, frame("会生活 https://www.company.example/Home/index/hsh"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("会生活 https://www.company.example/Home/index/hsh", shadowOf(dialog).getMessage().toString());
		assertEquals("会生活 https://www.company.example/Home/index/hsh", shadowOf(capture).getResultIntent().getStringExtra("result"));
		// Confirming the dialog finishes the scanner, which delivers the result set above.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(capture.isFinishing());
	}

	/** 清除缓存：缓存和数据库目录清空 */
	@Test
	public void clearCacheEmptiesCacheAndDatabases() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		File cached = new File(main.getCacheDir(), "images/shop1.png");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		// A database file is created so the databases directory is not empty before clearing.
		SQLiteDatabase db = main.openOrCreateDatabase("welife.db", Context.MODE_PRIVATE, null);
		db.execSQL("create table city (id integer)");
		db.close();
		File databases = main.getDatabasePath("welife.db").getParentFile();
		assertTrue(databases.list().length > 0);

		clickMore(main, 1);
		assertEquals("缓存已清除！", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		// Clearing deletes subdirectories of the cache too, but the cache directory itself stays.
		assertFalse(cached.getParentFile().exists());
		assertTrue(main.getCacheDir().exists());
		assertEquals(0, databases.list().length);
	}

	/** 检测新版本：延迟一秒后问服务端，有新版本时下载并提示安装 */
	@Test
	public void newVersionIsDownloadedAndOfferedForInstall() throws Exception {
		// Makes the test server report a newer version code, so the check finds an update.
		Server.versionCode = 2;
		MainActivity main = start(MainActivity.class, null);
		((ListView) main.findViewById(R.id.lvMore)).performItemClick(null, 2, 2);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog);
		assertEquals("检测中...", text(loading, R.id.tvLoadTip));
		// Advances the looper one second to fire the delayed version check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertFalse(loading.isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("检测到有新版本，是否更新？", text(dialog, R.id.tvDialogTip));
		assertEquals("立即更新", text(dialog, R.id.btnAffirm));
		assertEquals("暂不更新", text(dialog, R.id.btnCancel));

		dialog.findViewById(R.id.btnAffirm).performClick();
		assertFalse(dialog.isShowing());
		// Confirming starts UpdateService with the apk address from the test server.
		Intent update = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(server.baseUrl() + "files/welife.apk", update.getStringExtra("url"));

		// Robolectric does not run started services on its own, so the service is built and
		// started by hand.
		UpdateService service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1).get();
		Intent[] install = new Intent[1];
		// A one-element array lets the lambda keep the intent it found.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals(service.getExternalFilesDir(null), apk.getParentFile()); // 应用自己的存储目录
		// The downloaded file must hold exactly the text served, so the whole body was written.
		assertEquals("会生活安装包（替身）", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	/** 意见反馈：会员提交，服务端记下 */
	@Test
	public void feedbackIsSentAndStored() throws Exception {
		login("13900000001", "123456");
		MainActivity main = start(MainActivity.class, null);
		clickMore(main, 3);
		Intent intent = next(main);
		assertEquals(Feedback.class.getName(), intent.getComponent().getClassName());
		Feedback feedback = start(Feedback.class, intent);
		View submit = feedback.findViewById(R.id.btnSubmit);
		// Submit stays disabled until the content field has text.
		assertFalse(submit.isEnabled());
		((TextView) feedback.findViewById(R.id.etContent)).setText("希望多些洗衣店");
		assertTrue(submit.isEnabled());
		submit.performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> stored = server.api().record("feedbacks", 1);
		assertEquals("希望多些洗衣店", stored.get("content"));
		// Member 2 is the account logged in above.
		assertEquals(2L, stored.get("member_id"));
	}

	/** 关于我们：显示应用的版本 */
	@Test
	public void aboutUsShowsTheVersion() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		clickMore(main, 4);
		Intent intent = next(main);
		assertEquals(AboutUs.class.getName(), intent.getComponent().getClassName());
		AboutUs about = start(AboutUs.class, intent);
		assertEquals("关于我们", text(about, R.id.topTitle));
		assertEquals("版本 1.0", text(about, R.id.tvVersion));
	}

	// ---------------------------------------------------------------- 规则与分支

	/** 服务端版本与本机相同：提示已是最新，不弹更新框 */
	@Test
	public void sameVersionSaysLatest() throws Exception {
		// No version code is set here, so the server's version matches the app's.
		MainActivity main = start(MainActivity.class, null);
		clickMore(main, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// No update dialog and no download service are started.
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertNull(shadowOf(main).getNextStartedService());
	}

	/** 游客提交反馈：先去登录，服务端不记；登录后回到反馈页即提交 */
	@Test
	public void visitorFeedbackGoesToLoginAndIsSentAfter() throws Exception {
		Feedback feedback = start(Feedback.class, null);
		((TextView) feedback.findViewById(R.id.etContent)).setText("希望多些洗衣店");
		feedback.findViewById(R.id.btnSubmit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no member logged in, the page asks the login page for a result, passing request
		// code 8 as extra "result".
		Intent login = shadowOf(feedback).getNextStartedActivityForResult().intent;
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals(8, login.getIntExtra("result", 0));
		assertNull(server.api().record("feedbacks", 1));

		Login page = start(Login.class, login);
		((TextView) page.findViewById(R.id.etAccount)).setText("13900000002");
		((TextView) page.findViewById(R.id.etPassword)).setText("654321");
		page.findViewById(R.id.btnLogin).performClick();
		waitFor(page::isFinishing);
		// The login result is passed back to the feedback page by hand, which then submits as the
		// new member.
		shadowOf(feedback).receiveResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		waitFor(feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Member 3 is the account that logged in on the login page.
		assertEquals(3L, server.api().record("feedbacks", 1).get("member_id"));
	}

	/** 没有二维码的帧：不出结果，继续取帧，直到有码的帧 */
	@Test
	public void frameWithoutCodeKeepsScanning() throws Exception {
		CaptureActivity capture = start(CaptureActivity.class, null);
		// A gray frame without a code yields no result and no dialog.
		preview(capture, frame(null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(capture.isFinishing());
		// The pending callback is the activity itself, so the scanner asked for another frame.
		assertEquals(capture, waiting(capture)); // 等着下一帧
		preview(capture, frame("200001"));
		assertEquals("200001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After a successful decode no callback is pending, so no further frames are taken.
		assertNull(waiting(capture)); // 识别后不再取帧
	}

	/** 下拉刷新回到第一页；没有更多时提示，列表不变 */
	@Test
	public void messagesRefreshToFirstPageAndStopAtTheEnd() throws Exception {
		login("13900000002", "654321");
		MyMessage activity = start(MyMessage.class, null);
		XListView list = (XListView) activity.findViewById(R.id.xlvMessage);
		waitFor(() -> messages(list).getCount() == 10);
		View more = list.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		waitFor(() -> messages(list).getCount() == 12);
		// A click past the last page only shows the toast; the twelve rows stay.
		more.performClick();
		waitFor(() -> "没有符合条件的数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, messages(list).getCount());

		// Pulling down reloads from the first page, replacing the twelve rows with ten.
		pull(list);
		waitFor(() -> messages(list).getCount() == 10);
		assertEquals("新店上线", messages(list).getItem(0).getTitle());
	}

	/** 没邀请过人的会员：人数为0，列表空 */
	@Test
	public void memberWithoutInviteesHasNone() throws Exception {
		login("13900000003", "111111");
		MyInvite invite = start(MyInvite.class, null);
		// The toast shows that the invitee query came back empty.
		waitFor(() -> "没有符合条件的数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("200003", text(invite, R.id.tvMyCode));
		assertEquals("0", text(invite, R.id.tvDirect));
		assertEquals("0", text(invite, R.id.tvIndriect));
		assertEquals(0, listOf(invite, R.id.lvInvite).getAdapter().getCount());
	}

	/** 邀请的人多于一屏：滚动时复用的行换给没有头像的会员，不再显示前一人还在加载的头像 */
	@Test
	public void aReusedRowWithoutAvatarKeepsTheDefault() throws Exception {
		for (int i = 0; i < 9; i++) {
			// Registers nine members with mobile numbers ending 100 to 108, none with an avatar.
			register("1390000010" + i, "181818");
		}
		login("13900000001", "123456");
		// Emptying the memory cache makes the one avatar load again, so it is still loading while
		// rows scroll.
		ImageLoader.getInstance().clearMemoryCache();
		// 会生活平台邀请的人：新注册的九人没有头像，最早的张三有头像，排在最后
		MemberInvite member = start(MemberInvite.class, new Intent().putExtra("mid", 1L));
		ListView list = listOf(member, R.id.lvInvite);
		waitFor(() -> list.getChildCount() > 0);
		// 滚到底再滚回顶，其间张三的头像还没取到
		for (int i = 0; i < 6; i++) {
			// Three scrolls down of 400 pixels reach the bottom, where the last row is the member
			// with an avatar; three scrolls back up reuse those rows for members without one.
			list.scrollListBy(i < 3 ? 400 : -400);
			if (i == 2) {
				assertEquals("张三", texts(list.getChildAt(list.getChildCount() - 1)).get(0));
			}
		}
		// Waits one second of wall time so a pending avatar load can finish before the rows are
		// checked.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView avatar = (ImageView) list.getChildAt(i).findViewById(R.id.ivAvatar);
			// Every visible row must still show the default avatar resource, so a late load must
			// not land on a reused row.
			assertEquals(R.drawable.my_avatart, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		}
	}

	// ---------------------------------------------------------------- 工具

	/** 像 Login 一样登录并保存 */
	private static void login(String account, String password) {
		Map<String, Object> result = new MemberService().login(account, password);
		// errCode 1 marks a successful login; anything else fails the test here rather than later.
		assertEquals(1, result.get("errCode"));
		new Auth(App.getInstance()).saveOAuth((Member) result.get("member"));
	}

	/** 用邀请码注册一个会员（同 Register3 的服务调用） */
	private static void register(String mobile, String inviteCode) {
		MemberService service = new MemberService();
		// A code must be requested first; the test server then exposes the SMS code for this
		// number.
		assertEquals(1, service.postCode(mobile).get("errCode"));
		Member member = new Member();
		member.setMobile(mobile);
		member.setSms_code(server.api().smsCode(mobile));
		member.setPassword("123456");
		member.setRe_password("123456");
		member.setInvite_code(inviteCode);
		// Registration must also return errCode 1, or the helper fails the test.
		assertEquals(1, service.register(member, 2, 52, 502).get("errCode"));
	}

	/** 点“更多”页的一项 */
	private static void clickMore(MainActivity main, int position) {
		ListView more = (ListView) main.findViewById(R.id.lvMore);
		// The click passes no row view, only the position, then idles so the item's handler runs.
		more.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView listOf(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** 注册时间的显示 */
	private static String time(long seconds) {
		// Registration times are in seconds, so they are multiplied by 1000 for Date.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	private static MessageAdapter messages(XListView list) {
		// The list wraps its adapter with headers and a footer, so the message adapter is
		// unwrapped from it.
		return (MessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** 在列表顶部下拉并松开 */
	private static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then moves from 60 to 460 in steps of 50, then up at 460: a 450-pixel drag
		// from the top.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
	}

	/** 相机把一帧预览交给等着的回调；像真机的 one-shot 回调一样，交出后回调即取消 */
	private static void preview(CaptureActivity capture, byte[] frame) {
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.PreviewCallback callback = waiting(capture);
		assertNotNull("no preview callback", callback);
		// The shadow's callback is cleared before the frame is delivered, so it stays empty unless
		// the activity asks for another frame while handling this one.
		ReflectionHelpers.setField(shadowOf(camera), "previewCallback", null);
		callback.onPreviewFrame(frame, camera);
		// Idles the looper so results posted by the decode reach the UI before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 相机上等着下一帧的回调 */
	private static Camera.PreviewCallback waiting(CaptureActivity capture) {
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// The shadow camera's pending preview callback, or null when no frame is awaited.
		return ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
	}

	/** 640x480 的 NV21 帧：灰底，text 不为 null 时中间是它的二维码 */
	private static byte[] frame(String text) throws Exception {
		int w = 640, h = 480, size = 300;
		// NV21 is one Y byte per pixel plus half as many chroma bytes: 640 × 480 × 3 / 2 = 460800.
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, 0, w * h, (byte) 180);
		// Luma 180 gives a gray background; chroma 128 is neutral, so the frame carries no color.
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		if (text != null) {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
			// Centers the 300-pixel code: left = (640 − 300) / 2 = 170, top = (480 − 300) / 2 =
			// 90.
			int left = (w - size) / 2, top = (h - size) / 2;
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Only luma is written: dark modules get 20 and light ones 240, a strong
					// contrast for the decoder.
					nv21[(top + y) * w + left + x] = matrix.get(x, y) ? (byte) 20 : (byte) 240;
				}
			}
		}
		return nv21;
	}
}
