/*
 * Drives the shop detail, other-information, shop comment, my-comment and my-collection screens
 * under Robolectric against the test server. Tests log in through MemberService and Auth when they
 * need a member, and run as a visitor otherwise. Screens load asynchronously, so checks go through
 * waitFor, or through shown and row, which advance the main looper by 100 ms before reading the
 * laid-out rows. Paging and refreshing use pull, which feeds touch events into the pull-to-refresh
 * view, and network failure is forced with the static Server.offline flag.
 */
package com.dalvadex.welife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvadex.welife.activity.account.Login;
import com.dalvadex.welife.activity.mine.MyCollect;
import com.dalvadex.welife.activity.mine.MyComment;
import com.dalvadex.welife.activity.shop.CommentListActivity;
import com.dalvadex.welife.activity.shop.OtherMessageActivity;
import com.dalvadex.welife.activity.shop.PaymenConfirmtActivity;
import com.dalvadex.welife.activity.shop.PostCommentActivity;
import com.dalvadex.welife.activity.shop.ShopDetailActivity;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.model.Collect;
import com.dalvadex.welife.model.Comment;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.server.Server;
import com.dalvadex.welife.service.CollectService;
import com.dalvadex.welife.service.CommentListService;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.service.ShopService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 商家详情、其他信息、商家评论、我的评论、我的收藏 */
public class ShopDetailTest extends WelifeTest {

	// ---------------------------------------------------------------- 任务

	@Test
	public void shopDetailShowsTheShopAndLeadsToItsActions() throws Exception {
		login("13900000001", "123456");
		ShopDetailActivity detail = start(ShopDetailActivity.class, new Intent().putExtra("id", 2L));
		waitFor(() -> "蜀香川菜馆".equals(text(detail, R.id.tvShopName)));
		assertEquals("010-62501111", text(detail, R.id.tvDial));
		// shown reads the texts of every laid-out view under lvGoods after giving layout time to
		// run.
		assertTrue(shown(detail.findViewById(R.id.lvGoods)).contains("水煮鱼"));
		ListView near = (ListView) detail.findViewById(R.id.lvHot);
		assertTrue(shown(near).contains("星光影城"));
		View row = row(near, "星光影城");
		// The click's id argument is 0, yet the new detail screen must receive "id" 5 for the
		// nearby shop.
		near.performItemClick(row, near.getPositionForView(row), 0);
		assertOpened(next(detail), ShopDetailActivity.class, 5L);

		// 收藏、取消收藏
		detail.findViewById(R.id.collectIb).performClick();
		waitFor(() -> "已收藏".equals(text(detail, R.id.collectTv)));
		// collectedShops reads every page from the server, so this checks the stored collection
		// and not only the label.
		assertTrue(collectedShops().contains(2L));
		detail.findViewById(R.id.collectIb).performClick();
		waitFor(() -> "收藏".equals(text(detail, R.id.collectTv)));
		assertFalse(collectedShops().contains(2L));

		// 拨号
		detail.findViewById(R.id.layoutPhone).performClick();
		// The dial popup is found as the application's latest PopupWindow.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("010-62501111", ((TextView) pop.getContentView().findViewById(R.id.tvDial)).getText().toString());
		pop.getContentView().findViewById(R.id.btnDial1).performClick();
		Intent dial = next(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-62501111", dial.getData().toString());
		// Dialing also dismisses the popup.
		assertFalse(pop.isShowing());

		// 分享
		detail.findViewById(R.id.share_iv).performClick();
		// The share click starts a chooser; the ACTION_SEND intent sits in its EXTRA_INTENT, and
		// its text begins with the shop name and address.
		Intent share = next(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("蜀香川菜馆 北京市海淀区中关村大街27号"));

		// 评论、其他信息、结算
		detail.findViewById(R.id.layoutComment).performClick();
		assertOpened(next(detail), CommentListActivity.class, 2L);
		detail.findViewById(R.id.layoutOthers).performClick();
		assertOpened(next(detail), OtherMessageActivity.class, 2L);
		((EditText) detail.findViewById(R.id.etMoney)).setText("50");
		detail.findViewById(R.id.btnConfirm).performClick();
		Intent pay = next(detail);
		assertOpened(pay, PaymenConfirmtActivity.class, 2L);
		// The amount is passed on as the typed string, not as a number.
		assertEquals("50", pay.getStringExtra("amount"));
	}

	@Test
	public void otherInformationShowsTheShopsDetails() throws Exception {
		OtherMessageActivity other = start(OtherMessageActivity.class, new Intent().putExtra("id", 1L));
		waitFor(() -> text(other, R.id.tvShopName).contains("老北京涮肉馆"));
		// Name, bus and atmosphere values carry a label prefix; the specialty text is shown
		// without one.
		assertEquals("商户名 :老北京涮肉馆", text(other, R.id.tvShopName));
		assertEquals("公交信息 :乘13路到东四站下车", text(other, R.id.tvBusMessage));
		assertEquals("手切羊肉、麻酱小料", text(other, R.id.tvShopSpecial));
		assertEquals("商户氛围 :热闹", text(other, R.id.tvShopEnvir));
	}

	@Test
	public void shopCommentsPageAndAPostedCommentAppears() throws Exception {
		// Ten new comments on shop 1 plus the two it already has make twelve: the first page shows
		// ten, and a pull-up loads the remaining two.
		Member lisi = login("13900000002", "654321");
		CommentListService service = new CommentListService();
		for (int i = 1; i <= 10; i++) {
			assertEquals(1, service.AddComment(lisi, comment(1, "第" + i + "条")).get("errCode"));
		}
		login("13900000001", "123456");
		CommentListActivity list = start(CommentListActivity.class, new Intent().putExtra("id", 1L));
		ListView lv = (ListView) list.findViewById(R.id.lvComment);
		waitFor(() -> lv.getAdapter().getCount() == 10);
		assertFalse(shown(lv).contains("排队有点久。"));
		// true means pull up from the bottom to load the next page.
		pull((PullToRefreshBase<?>) list.findViewById(R.id.svHome), true);
		waitFor(() -> lv.getAdapter().getCount() == 12);
		assertTrue(shown(lv).contains("排队有点久。"));

		list.findViewById(R.id.postComment).performClick();
		Intent post = next(list);
		assertOpened(post, PostCommentActivity.class, 1L);
		PostCommentActivity poster = start(PostCommentActivity.class, post);
		// 只有空格：服务端拒绝；改好后再提交
		((EditText) poster.findViewById(R.id.etComment)).setText("  ");
		poster.findViewById(R.id.btnComfirm).performClick();
		waitFor(() -> "请输入评论内容".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		((EditText) poster.findViewById(R.id.etComment)).setText("锅子很旺，下次再来");
		poster.findViewById(R.id.btnComfirm).performClick();
		waitFor(poster::isFinishing);
		// The result the poster set is handed back, so the list reloads and shows the new comment.
		shadowOf(list).receiveResult(post, shadowOf(poster).getResultCode(), shadowOf(poster).getResultIntent());
		waitFor(() -> shown(lv).contains("锅子很旺，下次再来"));
		// The newest comment is the first laid-out row; in its texts the poster's name is at index
		// 0 and the content at index 2.
		List<String> first = texts(lv.getChildAt(0));
		assertEquals("张三", first.get(0));
		assertEquals("锅子很旺，下次再来", first.get(2));
	}

	/** 没有头像的会员不显示别人的头像；刷新失败后还能再下拉刷新 */
	@Test
	public void shopCommentsKeepTheirOwnAvatarsAndRefreshAfterAFailure() throws Exception {
		// As a visitor, the screen loads the two comments on shop 1.
		CommentListActivity list = start(CommentListActivity.class, new Intent().putExtra("id", 1L));
		ListView lv = (ListView) list.findViewById(R.id.lvComment);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// 李四没有头像：这一行等头像读完后，不是张三的头像
		ImageView avatar = (ImageView) row(lv, "排队有点久。").findViewById(R.id.ivAvatar);
		// A null loading URI means ImageLoader has finished with this view.
		waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(avatar) == null);
		// The row's bitmap must not be any cached bitmap for the other member's avatar URL, so a
		// reused row view keeps no leftover avatar.
		assertFalse(MemoryCacheUtils.findCachedBitmapsForImageUri(server.baseUrl() + "files/avatar2.png", ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) avatar.getDrawable()).getBitmap()));

		PullToRefreshBase<?> sv = (PullToRefreshBase<?>) list.findViewById(R.id.svHome);
		// While offline, a pull-down refresh fails and empties the list; once back online, a
		// second pull-down must still reload it.
		Server.offline = true;
		pull(sv, false);
		waitFor(() -> lv.getAdapter().getCount() == 0);
		Server.offline = false;
		pull(sv, false);
		waitFor(() -> lv.getAdapter().getCount() == 2);
	}

	@Test
	public void myCommentsDeleteAndRevise() throws Exception {
		login("13900000001", "123456");
		MyComment mine = start(MyComment.class, null);
		ListView lv = (ListView) mine.findViewById(R.id.lvMyComment);
		waitFor(() -> shown(lv).contains("羊肉很新鲜，麻酱好吃。"));
		assertTrue(shown(lv).contains("蓝调西餐厅"));
		// Only the logged-in member's comments are listed, each with its shop name, and delete
		// actions stay hidden until management is turned on.
		assertFalse(shown(lv).contains("排队有点久。"));
		assertFalse(shown(lv).contains("删除"));

		TextView manage = (TextView) mine.findViewById(R.id.tvOther);
		assertEquals("管理", manage.getText().toString());
		// tvOther switches between the manage and cancel labels and shows the delete action on
		// every row.
		manage.performClick();
		assertEquals("取消", manage.getText().toString());
		assertTrue(shown(lv).contains("删除"));

		row(lv, "羊肉很新鲜，麻酱好吃。").findViewById(R.id.layoutDelete).performClick();
		waitFor(() -> !shown(lv).contains("羊肉很新鲜，麻酱好吃。"));
		// Deleting removes comments record 1 on the server.
		assertNull(server.api().record("comments", 1));

		row(lv, "牛排火候刚好，环境很棒。").findViewById(R.id.layoutRevise).performClick();
		// Revising starts PostCommentActivity for a result, with the old text already filled in.
		Intent revise = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(PostCommentActivity.class.getName(), revise.getComponent().getClassName());
		PostCommentActivity poster = start(PostCommentActivity.class, revise);
		EditText et = (EditText) poster.findViewById(R.id.etComment);
		assertEquals("牛排火候刚好，环境很棒。", et.getText().toString());
		et.setText("牛排一般，环境不错。");
		poster.findViewById(R.id.btnComfirm).performClick();
		waitFor(poster::isFinishing);
		// The server is updated before the result goes back, and the list then replaces the old
		// text.
		assertEquals("牛排一般，环境不错。", server.api().record("comments", 4).get("content"));
		shadowOf(mine).receiveResult(revise, shadowOf(poster).getResultCode(), shadowOf(poster).getResultIntent());
		waitFor(() -> shown(lv).contains("牛排一般，环境不错。"));
		assertFalse(shown(lv).contains("牛排火候刚好，环境很棒。"));
	}

	@Test
	public void myCollectionPagesOpensAShopAndCancels() throws Exception {
		login("13900000001", "123456");
		// With the member's position set, each collected row shows a distance, 0.1km for the
		// cinema row.
		App.getInstance().lng = 116.337;// 在五道口
		App.getInstance().lat = 39.992;
		ShopService shops = new ShopService();
		// Shops 2 to 12 except 3 are collected here, ten in all. With shops 1 and 3 already
		// collected that makes twelve, so the first page shows ten and a pull-up loads two more.
		for (long id = 2; id <= 12; id++) {
			if (id != 3) {
				assertEquals(1, shops.doCollect(id).get("errCode"));
			}
		}
		MyCollect mine = start(MyCollect.class, null);
		ListView lv = (ListView) mine.findViewById(R.id.lvMsg);
		waitFor(() -> lv.getAdapter().getCount() == 10);
		assertTrue(texts(row(lv, "星光影城")).contains("0.1km"));
		assertFalse(shown(lv).contains("老北京涮肉馆"));
		pull((PullToRefreshBase<?>) mine.findViewById(R.id.svMsg), true);
		waitFor(() -> lv.getAdapter().getCount() == 12);
		assertTrue(shown(lv).contains("老北京涮肉馆"));

		View row = row(lv, "蓝调西餐厅");
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		assertOpened(next(mine), ShopDetailActivity.class, 3L);

		assertFalse(shown(lv).contains("取消收藏"));
		mine.findViewById(R.id.tvOther).performClick();
		assertTrue(shown(lv).contains("取消收藏"));
		// Cancelling removes collects record 1 and drops shop 1 from the member's collections,
		// leaving eleven rows.
		row(lv, "老北京涮肉馆").findViewById(R.id.layoutDelete).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 11);
		assertFalse(shown(lv).contains("老北京涮肉馆"));
		assertNull(server.api().record("collects", 1));
		assertFalse(collectedShops().contains(1L));

		// 下拉刷新：回到“管理”，点一次即进入管理
		pull((PullToRefreshBase<?>) mine.findViewById(R.id.svMsg), false);
		waitFor(() -> lv.getAdapter().getCount() == 10);
		assertEquals("管理", text(mine, R.id.tvOther));
		mine.findViewById(R.id.tvOther).performClick();
		assertEquals("取消", text(mine, R.id.tvOther));
		assertTrue(shown(lv).contains("取消收藏"));

		// 下拉刷新没有取到：列表清空，不留旧的收藏
		Server.offline = true;
		pull((PullToRefreshBase<?>) mine.findViewById(R.id.svMsg), false);
		assertEquals(0, lv.getCount());
		assertTrue(shown(lv).isEmpty());
	}

	// ---------------------------------------------------------------- 规则

	@Test
	public void aCollectedShopShowsCollected() throws Exception {
		login("13900000001", "123456");
		ShopDetailActivity collected = start(ShopDetailActivity.class, new Intent().putExtra("id", 1L));
		waitFor(() -> "老北京涮肉馆".equals(text(collected, R.id.tvShopName)));
		// Shop 1 is already in this member's collections, so its label starts out as collected.
		assertEquals("已收藏", text(collected, R.id.collectTv));
	}

	@Test
	public void aVisitorIsSentToLoginAndAnEmptyAmountGoesNowhere() throws Exception {
		// As a visitor, collecting leads to Login; confirming with no amount starts nothing and
		// shows a toast, and with an amount Login is started for a result.
		ShopDetailActivity detail = start(ShopDetailActivity.class, new Intent().putExtra("id", 2L));
		waitFor(() -> "蜀香川菜馆".equals(text(detail, R.id.tvShopName)));
		detail.findViewById(R.id.collectIb).performClick();
		assertEquals(Login.class.getName(), next(detail).getComponent().getClassName());

		detail.findViewById(R.id.btnConfirm).performClick();
		assertNull(next(detail));
		assertEquals("请输入消费金额", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.etMoney)).setText("50");
		detail.findViewById(R.id.btnConfirm).performClick();
		assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Posting a comment as a visitor also leads to Login.
		CommentListActivity list = start(CommentListActivity.class, new Intent().putExtra("id", 2L));
		list.findViewById(R.id.postComment).performClick();
		assertEquals(Login.class.getName(), next(list).getComponent().getClassName());
	}

	@Test
	public void postingIsDisabledWithoutText() throws Exception {
		login("13900000001", "123456");
		PostCommentActivity poster = start(PostCommentActivity.class, new Intent().putExtra("id", 2L));
		View save = poster.findViewById(R.id.btnComfirm);
		EditText et = (EditText) poster.findViewById(R.id.etComment);
		// The post button is enabled only while the comment box holds text, and it turns off again
		// when the box is cleared.
		assertFalse(save.isEnabled());
		et.setText("好吃");
		assertTrue(save.isEnabled());
		et.setText("");
		assertFalse(save.isEnabled());
	}

	// ---------------------------------------------------------------- 辅助

	/** 像 Login 一样登录并保存会员 */
	private static Member login(String mobile, String password) {
		// Returns the member so the comment test can post as that member; errCode 1 is the success
		// value expected.
		Map<String, Object> result = new MemberService().login(mobile, password);
		assertEquals(1, result.get("errCode"));
		Member member = (Member) result.get("member");
		new Auth(RuntimeEnvironment.getApplication()).saveOAuth(member);
		return member;
	}

	private static Comment comment(long shopId, String content) {
		// All three ratings are 5, so only the shop id and the text differ between comments.
		Comment c = new Comment();
		c.setMerchant_id(shopId);
		c.setService(5);
		c.setEnvironment(5);
		c.setTaste(5);
		c.setContent(content);
		return c;
	}

	/** 当前会员收藏的商家 id（全部页） */
	private static List<Long> collectedShops() {
		List<Long> ids = new ArrayList<Long>();
		CollectService service = new CollectService();
		// Pages are read from 1 until the first empty page. For example, with twelve collections
		// and ten per page, pages 1 and 2 return 10 and 2 items and page 3 ends the loop.
		for (int page = 1;; page++) {
			@SuppressWarnings("unchecked")
			List<Collect> l = (List<Collect>) service.queryCollect(page).get("shops");
			if (l.isEmpty()) {
				return ids;
			}
			for (Collect c : l) {
				ids.add(c.merchant_id);
			}
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertOpened(Intent intent, Class<?> type, long id) {
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// getLongExtra defaults to 0, so a missing id fails unless 0 was expected.
		assertEquals(id, intent.getLongExtra("id", 0));
	}

	/** 布局后列表显示的文字 */
	private static List<String> shown(View view) {
		// Advancing the looper by 100 ms lets posted and briefly delayed work, such as layout, run
		// before the texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return texts(view);
	}

	/** 显示某文字的那一行 */
	private static View row(ListView lv, String text) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Only laid-out children are searched, so the row must be on screen, and a match needs a
		// whole string in the row's texts.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** 滚到底部后上拉（或在顶部下拉）松开 */
	private static void pull(PullToRefreshBase<?> view, boolean up) {
		ScrollView sv = (ScrollView) view.getRefreshableView();
		// A pull-up first scrolls to the bottom: content 2000 high in an 800-high view scrolls to
		// 1200, and shorter content clamps to 0. A pull-down scrolls to the top.
		sv.scrollTo(0, up ? Math.max(0, sv.getChildAt(0).getHeight() - sv.getHeight()) : 0);
		long t = SystemClock.uptimeMillis();
		// A pull-up drags from y 700 to 100 in six steps of 100, and a pull-down drags from 100 to
		// 700; every event shares one timestamp.
		float x = 10, y = up ? 700 : 100, step = up ? -100 : 100;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 6; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		// Releasing at the last point completes the gesture so the view can start its refresh.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + 6 * step, 0));
	}
}
