/*
 * Robolectric tests for finding shops: the home and nearby tabs of the main activity, keyword
 * search, city selection, category shop lists, hot offers and the daily sign-in. Each test starts
 * an activity, acts on it through adapter rows and popup lists, and reads the intent it launches
 * with next(). Shop lists load in background tasks, so assertions wait on conditions with waitFor
 * instead of running right after a click. Tests shape the data by editing server records directly
 * and share a fixed location on the App singleton. Two tests hold AsyncTask work in a list so they
 * can choose when each query finishes.
 */
package com.dalvadex.welife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.activity.account.Login;
import com.dalvadex.welife.activity.shop.CommonShopListActivity;
import com.dalvadex.welife.activity.shop.HotOffersActivity;
import com.dalvadex.welife.activity.shop.SearchShopAcivity;
import com.dalvadex.welife.activity.shop.SelectCity;
import com.dalvadex.welife.activity.shop.ShopDetailActivity;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.custom.expaned.ExpandTabView;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.model.Shop;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.tools.SPTools;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** 首页、附近页的筛选、搜索、选择城市、分类商家、热门优惠 */
public class FindShopsTest extends WelifeTest {

	/**
	 * Runs before every test so distances and city-based queries start from the same fixed
	 * location and city. Tests that need another city overwrite these fields after this has run.
	 * The "2.7km" row text in the search test depends on these coordinates.
	 */
	@Before
	public void locateAtTiananmen() {
		App.getInstance().lng = 116.397;
		App.getInstance().lat = 39.908;
		App.getInstance().city = "北京市";
	}

	// ---------------------------------------------------------------- 任务

	@Test
	public void homeTabShowsBannersAndOpensCategoryShopHotOffersSearchAndCity() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		final ListView lvHome = (ListView) main.findViewById(R.id.lvHome);
		// The home shops load asynchronously, so nothing is read from the page until the list has
		// rows.
		waitFor(() -> lvHome.getAdapter().getCount() > 0);
		assertEquals(3, ((ViewPager) main.findViewById(R.id.adv_pager)).getAdapter().getCount());

		// The category grid row labelled 美食 is at position 0, which is what the launched intent
		// must carry along with its name.
		tapRow((AdapterView<?>) main.findViewById(R.id.cgvType), "美食");
		Intent category = next(main);
		assertEquals(CommonShopListActivity.class.getName(), category.getComponent().getClassName());
		assertEquals(0, category.getIntExtra("parentPosition", -1));
		assertEquals("美食", category.getStringExtra("parentName"));

		// The expected id comes from the adapter's own Shop object, so the check follows whatever
		// data the list shows.
		Shop first = (Shop) lvHome.getAdapter().getItem(0);
		tapRow(lvHome, first.getMerchant_name());
		Intent detail = next(main);
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getId(), detail.getLongExtra("id", -1));

		main.findViewById(R.id.layoutHot).performClick();
		Intent hot = next(main);
		assertEquals(HotOffersActivity.class.getName(), hot.getComponent().getClassName());
		// Hot offers get the whole home list as one serializable extra, so its size must equal the
		// home row count.
		assertEquals(lvHome.getAdapter().getCount(), ((List<?>) hot.getSerializableExtra("shopList")).size());

		main.findViewById(R.id.search_rl).performClick();
		assertEquals(SearchShopAcivity.class.getName(), next(main).getComponent().getClassName());

		// The nearby tab also has a view with id tvCity, so the lookup is limited to the home
		// tab's root view.
		View home = homeRoot(main);
		TextView tvCity = (TextView) home.findViewById(R.id.tvCity);
		assertEquals("北京市", tvCity.getText().toString());
		tvCity.performClick();
		Intent city = next(main);
		assertEquals(SelectCity.class.getName(), city.getComponent().getClassName());
		// Extra "item" names the tab to return to after a city is picked: 0 here for home, 1 when
		// opened from the nearby tab.
		assertEquals(0, city.getIntExtra("item", -1));
		assertEquals("北京市", city.getStringExtra("selCity"));
	}

	@Test
	public void nearbyTabNarrowsByRegionSortsAndNarrowsByCategoryAndSaysWhenNothingMatches() throws Exception {
		View nearby = nearbyRoot(start(MainActivity.class, nearbyTab()));
		ListView list = (ListView) nearby.findViewById(R.id.lvNearby);
		// The three dropdown titles checked below are the defaults shown before any filter is
		// picked.
		waitFor(() -> list.getAdapter().getCount() == 10);// 北京的十家
		ExpandTabView tabs = (ExpandTabView) nearby.findViewById(R.id.shopExpandtab);
		assertEquals(Arrays.asList("全城", "全部分类", "离我最近"), Arrays.asList(tabs.getTitle(0), tabs.getTitle(1), tabs.getTitle(2)));

		// Picking a region starts a new query; the list then shrinks from ten rows to the three
		// shops of that district.
		pick(tabs, 0, R.id.lvRegion, "海淀区");
		waitFor(() -> names(list).size() == 3);
		assertEquals("海淀区", tabs.getTitle(0));
		// Names are sorted because only which shops appear matters here; order is checked after
		// the sort is changed.
		assertEquals(Arrays.asList("星光影城", "洁净洗衣", "蜀香川菜馆"), sortedNames(list));

		// The sort dropdown is tab 2, and its popup list reuses the id lvRegion.
		pick(tabs, 2, R.id.lvRegion, "最热门");
		waitFor(() -> names(list).equals(Arrays.asList("星光影城", "蜀香川菜馆", "洁净洗衣")));// 950、860、80 次浏览
		assertEquals("最热门", tabs.getTitle(2));

		// The category dropdown has two lists; a parent is picked on the left, then the entry of
		// the same name on the right stands for the whole parent category.
		pick(tabs, 1, R.id.lvLeft, "休闲娱乐");
		pick(tabs, 1, R.id.lvRight, "休闲娱乐");
		waitFor(() -> names(list).size() == 1);
		assertEquals("休闲娱乐", tabs.getTitle(1));
		assertEquals(Arrays.asList("星光影城"), names(list));

		// Changing the region keeps the category filter, so no shop matches: the list empties, a
		// toast says so and the category title stays.
		pick(tabs, 0, R.id.lvRegion, "西城区");// 西城区没有休闲娱乐
		waitFor(() -> "没有符合条件的数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("休闲娱乐", tabs.getTitle(1));
	}

	@Test
	public void searchListsTheShopsMatchingTheKeyword() throws Exception {
		SearchShopAcivity search = start(SearchShopAcivity.class, null);
		((TextView) search.findViewById(R.id.search_et)).setText("火锅");
		search.findViewById(R.id.search_text).performClick();
		ListView list = (ListView) search.findViewById(R.id.lvNearby);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Two shops match the keyword; sorting makes the check independent of the distance order.
		assertEquals(Arrays.asList("羊城火锅城", "老北京涮肉馆"), sortedNames(list));
		assertTrue(rowTexts(list).contains("2.7km"));// 老北京涮肉馆离天安门的距离

		tapRow(list, "羊城火锅城");
		Intent detail = next(search);
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The tapped shop's id, 9, must reach the detail page.
		assertEquals(9L, detail.getLongExtra("id", -1));
	}

	@Test
	public void pickingACityKeepsItAndTheNearbyTabShowsThatCity() throws Exception {
		// Extra "item" 1 makes the city page return to the nearby tab; "selCity" is the city shown
		// as current.
		Intent in = new Intent();
		in.putExtra("item", 1);
		in.putExtra("selCity", "北京市");
		SelectCity select = start(SelectCity.class, in);
		ListView cities = (ListView) select.findViewById(R.id.lvCity);
		waitFor(() -> cities.getAdapter().getCount() > 0);
		assertEquals("北京市", ((TextView) select.findViewById(R.id.tvCurrCity)).getText().toString());
		assertEquals("北京市", ((TextView) select.findViewById(R.id.tvGpsCity)).getText().toString());
		// The city list interleaves letter headers with cities; the letter index lists only the
		// headers.
		assertEquals(Arrays.asList("B", "北京市", "G", "广州市", "S", "深圳市", "上海市"), rowTexts(cities));
		assertEquals(Arrays.asList("B", "G", "S"), rowTexts((ListView) select.findViewById(R.id.lvLetter)));

		tapRow(cities, "广州市");
		// Tapping a city saves its name and id in shared preferences before the page returns to
		// the main activity and finishes.
		assertEquals("广州市", SPTools.get(select, "SP_SEL_CITY", ""));
		assertEquals(76L, SPTools.get(select, "SP_SEL_CITY_ID", 0L));
		Intent back = next(select);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(select.isFinishing());

		// The returned intent still carries "item" 1, so the main activity opens on the nearby tab
		// with the new city.
		MainActivity main = start(MainActivity.class, back);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vpMain)).getCurrentItem());
		View nearby = nearbyRoot(main);
		assertEquals("广州市", ((TextView) nearby.findViewById(R.id.tvCity)).getText().toString());
		ListView list = (ListView) nearby.findViewById(R.id.lvNearby);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("天河欢唱KTV", "家政到家", "粤味快餐", "羊城火锅城", "花城快捷酒店", "越秀茶餐厅"), sortedNames(list));
		ExpandTabView tabs = (ExpandTabView) nearby.findViewById(R.id.shopExpandtab);
		// Child 0 of the tab view is the region toggle; its popup lists "whole city" followed by
		// the picked city's districts.
		tabs.getChildAt(0).performClick();
		assertEquals(Arrays.asList("全城", "天河区", "越秀区"), rowTexts(popupList(R.id.lvRegion)));
	}

	@Test
	public void shopsOfACategoryListThatCategoryAndOpenAShop() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		// 首页每个分类列出它所写分类的商家，更多列出全部分类（北京的十家）
		assertEquals(Arrays.asList("京华快捷酒店"), names(category(main, "酒店", "酒店")));
		assertEquals(Arrays.asList("速达快餐"), names(category(main, "外卖", "外卖")));
		// The "more" tile opens the all-categories list, which holds every Beijing shop.
		assertEquals(10, category(main, "更多", "全部分类").getAdapter().getCount());
		ListView list = category(main, "美食", "美食");
		assertEquals(Arrays.asList("老北京涮肉馆", "蓝调西餐厅", "蜀香川菜馆"), sortedNames(list));
		// The list's context is the category activity itself, which is needed to read the intent
		// it launches.
		CommonShopListActivity activity = (CommonShopListActivity) list.getContext();

		tapRow(list, "蓝调西餐厅");
		Intent detail = next(activity);
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3L, detail.getLongExtra("id", -1));
	}

	@Test
	public void hotOffersListTheHomeShopsAndOpenAShop() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		ListView lvHome = (ListView) main.findViewById(R.id.lvHome);
		waitFor(() -> lvHome.getAdapter().getCount() > 0);
		List<String> home = names(lvHome);
		main.findViewById(R.id.layoutHot).performClick();

		HotOffersActivity hot = start(HotOffersActivity.class, next(main));
		ListView list = (ListView) hot.findViewById(R.id.lvHot);
		assertEquals(home, names(list));
		tapRow(list, home.get(1));
		Intent detail = next(hot);
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((Shop) lvHome.getAdapter().getItem(1)).getId(), detail.getLongExtra("id", -1));
	}

	// ---------------------------------------------------------------- 规则

	@Test
	public void signInGivesTheRulePoint() throws Exception {
		// Logs in in-process so the main activity sees a signed-in member; members record 2
		// belongs to this account.
		logIn("13900000001", "123456");
		// Read as Number because the stored points value may be integral or floating.
		double before = ((Number) server.api().record("members", 2).get("integral_count")).doubleValue();
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.sign_iv).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("签到成功，积分+1", ShadowToast.getTextOfLatestToast());
		// Points are compared as doubles, so a small tolerance is allowed.
		assertEquals(before + 1, ((Number) server.api().record("members", 2).get("integral_count")).doubleValue(), 0.001);
	}

	@Test
	public void signInAsAVisitorOpensLogin() throws Exception {
		// Nobody is logged in here, so tapping sign-in must open the login page instead.
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.sign_iv).performClick();
		assertEquals(Login.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void aSubCategoryNarrowsToItsShopsAndAllCategoriesTakesThemAll() throws Exception {
		View nearby = nearbyRoot(start(MainActivity.class, nearbyTab()));
		ListView list = (ListView) nearby.findViewById(R.id.lvNearby);
		waitFor(() -> list.getAdapter().getCount() == 10);
		ExpandTabView tabs = (ExpandTabView) nearby.findViewById(R.id.shopExpandtab);

		pick(tabs, 1, R.id.lvLeft, "美食");
		// The child list begins with the parent's own name, then lists its subcategories.
		assertEquals(Arrays.asList("美食", "火锅", "川菜", "西餐"), rowTexts(popupList(R.id.lvRight)));
		pick(tabs, 1, R.id.lvRight, "火锅");
		// Picking a subcategory narrows the list to the one shop filed under it.
		waitFor(() -> names(list).equals(Arrays.asList("老北京涮肉馆")));
		assertEquals("火锅", tabs.getTitle(1));

		// Choosing "all categories" on the parent list alone drops the category filter; no child
		// pick is needed.
		pick(tabs, 1, R.id.lvLeft, "全部分类");
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("全部分类", tabs.getTitle(1));
	}

	@Test
	public void pullingUpLoadsPagesUntilTheEnd() throws Exception {
		for (long id = 9; id <= 12; id++) {// 广州的四家搬到北京：北京共十四家
			// Editing the records moves these shops before the list loads, so the query finds
			// fourteen.
			server.api().record("shops", id).put("city_id", 52L);
		}
		View nearby = nearbyRoot(start(MainActivity.class, nearbyTab()));
		ListView list = (ListView) nearby.findViewById(R.id.lvNearby);
		// The first page holds ten rows, so four are left for the next page.
		waitFor(() -> list.getAdapter().getCount() == 10);

		// Pulling up appends the next page: 10 + 4 = 14 rows.
		pull((PullToRefreshScrollView) nearby.findViewById(R.id.svNearby), true);
		waitFor(() -> list.getAdapter().getCount() == 14);
		// Fourteen distinct names show that the second page did not repeat rows of the first.
		assertEquals(14, new HashSet<String>(names(list)).size());

		pull((PullToRefreshScrollView) nearby.findViewById(R.id.svNearby), true);
		// A third page is empty, so only the toast appears and the list keeps its fourteen rows.
		waitFor(() -> "没有符合条件的数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14, list.getAdapter().getCount());

		pull((PullToRefreshScrollView) nearby.findViewById(R.id.svNearby), false);// 下拉：重新读第一页
		// Pulling down reloads the first page instead of appending, so the count drops back to
		// ten.
		waitFor(() -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void aFilterPickedWhileTheLastQueryRunsShowsOnlyItsOwnShops() throws Exception {
		View nearby = nearbyRoot(start(MainActivity.class, nearbyTab()));
		ListView list = (ListView) nearby.findViewById(R.id.lvNearby);
		waitFor(() -> list.getAdapter().getCount() == 10);
		ExpandTabView tabs = (ExpandTabView) nearby.findViewById(R.id.shopExpandtab);
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are collected in held instead of run, so the test decides when and in
		// what order each query finishes.
		ShadowPausedAsyncTask.overrideExecutor(held::add);

		pick(tabs, 0, R.id.lvRegion, "海淀区");
		assertEquals(0, list.getChildCount());// 查询中：旧条件的行不再显示
		pick(tabs, 0, R.id.lvRegion, "西城区");
		held.get(1).run();// 西城区的先回来，海淀区的后回来
		held.get(0).run();
		// Idling the main looper delivers both finished queries to the UI thread.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the later pick's shops show although the earlier query finished last, so the
		// earlier query's result must be dropped.
		assertEquals(Arrays.asList("丝语美发", "速达快餐"), sortedNames(list));
	}

	@Test
	public void leavingBeforeTheShopListsArriveKeepsTheAppUp() throws Exception {
		for (long id = 1; id <= 16; id++) {// 商家都在广州：北京附近一家也没有
			server.api().record("shops", id).put("city_id", 76L);
		}
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// The activity goes through its whole lifecycle to destroy while its list queries are
		// still held.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();// 列表还没回来就离开
		for (Runnable task : held) {
			task.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The queries are run after destroy; the test passes only if delivering their empty
		// results raises nothing and the toast still shows.
		assertEquals("没有符合条件的数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLocatedCityCanBePickedAndTheHomeTabShowsIt() throws Exception {
		// Overrides the city set by the @Before method, so the located city differs from the
		// "selCity" extra.
		App.getInstance().city = "深圳市";
		Intent in = new Intent();
		in.putExtra("item", 0);
		in.putExtra("selCity", "北京市");
		SelectCity select = start(SelectCity.class, in);
		waitFor(() -> ((ListView) select.findViewById(R.id.lvCity)).getAdapter().getCount() > 0);
		TextView gps = (TextView) select.findViewById(R.id.tvGpsCity);
		assertEquals("深圳市", gps.getText().toString());
		// Tapping the located city selects it like a list row; its id 77 is saved in preferences.
		gps.performClick();
		assertEquals(77L, SPTools.get(select, "SP_SEL_CITY_ID", 0L));

		MainActivity main = start(MainActivity.class, next(select));
		// "item" 0 makes the main activity open on the home tab, and both tabs show the new city.
		assertEquals(0, ((ViewPager) main.findViewById(R.id.vpMain)).getCurrentItem());
		assertEquals("深圳市", ((TextView) homeRoot(main).findViewById(R.id.tvCity)).getText().toString());
		assertEquals("深圳市", ((TextView) nearbyRoot(main).findViewById(R.id.tvCity)).getText().toString());
	}

	// ---------------------------------------------------------------- 辅助

	private static Intent nearbyTab() {
		Intent in = new Intent();
		// Index 1 of the main view pager is the nearby tab.
		in.putExtra("item", 1);
		return in;
	}

	private static void logIn(String mobile, String password) {
		// Calls the service directly and saves the returned member, as logging in through the page
		// would.
		Map<String, Object> map = new MemberService().login(mobile, password);
		new Auth(App.getInstance()).saveOAuth((Member) map.get("member"));
	}

	/** 点首页的分类，打开商户列表，等它加载完；分类标签是 title */
	private static ListView category(MainActivity main, String tile, String title) throws Exception {
		// tile is the label tapped on the home grid; title is the text the opened list must show
		// on its category tab.
		tapRow((AdapterView<?>) main.findViewById(R.id.cgvType), tile);
		CommonShopListActivity activity = start(CommonShopListActivity.class, next(main));
		ListView list = (ListView) activity.findViewById(R.id.lvNearby);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Title 1 of the tab view is the category dropdown, which must show the category picked on
		// the home grid.
		assertEquals(title, ((ExpandTabView) activity.findViewById(R.id.shopExpandtab)).getTitle(1));
		return list;
	}

	/** 首页页签的根视图 */
	private static View homeRoot(MainActivity main) {
		// The home tab root is two levels above its scroll view, which limits lookups of ids
		// shared with other tabs.
		return (View) main.findViewById(R.id.svHome).getParent().getParent();
	}

	/** 附近页签的根视图 */
	private static View nearbyRoot(MainActivity main) {
		// The nearby tab root is the direct parent of its dropdown tab view.
		return (View) main.findViewById(R.id.shopExpandtab).getParent();
	}

	/** 打开某个标签的下拉框，点它列表中显示该文字的一行 */
	private static void pick(ExpandTabView tabs, int tab, int listId, String text) throws Exception {
		// Clicking a toggle that is already checked would turn it off, so the tab is clicked only
		// when its dropdown is not open.
		if (!((ToggleButton) tabs.getChildAt(tab)).isChecked()) {
			tabs.getChildAt(tab).performClick();
		}
		// Waits until the popup shows and its list has rows, since some dropdown lists fill after
		// a delay.
		waitFor(() -> popupList(listId) != null && popupList(listId).getAdapter().getCount() > 0);
		tapRow(popupList(listId), text);
		// Idling runs the selection callbacks, which close the popup and start the new query.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 当前显示的下拉框里的列表 */
	private static ListView popupList(int listId) {
		// Returns null while no popup is showing, which makes the waitFor in pick keep polling.
		PopupWindow popup = shadowOf(App.getInstance()).getLatestPopupWindow();
		if (popup == null || !popup.isShowing()) {
			return null;
		}
		return (ListView) popup.getContentView().findViewById(listId);
	}

	/** 点列表中显示该文字的一行 */
	private static void tapRow(AdapterView<?> list, String text) {
		// Rows are built with getView for every position, so rows scrolled out of view are found
		// too; the first row whose texts contain the text is tapped.
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(text)) {
				// Some rows handle clicks themselves; others rely on the list's item click
				// listener, which performItemClick calls with the row's position and id.
				if (row.hasOnClickListeners()) {
					row.performClick();
				} else {
					list.performItemClick(row, i, adapter.getItemId(i));
				}
				return;
			}
		}
		// The error lists every row's text to show what the list held.
		throw new AssertionError("no row " + text + " in " + rowTexts(list));
	}

	private static List<String> rowTexts(AdapterView<?> list) {
		// Flattens the texts of every row, in row order, into one list.
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.addAll(texts(adapter.getView(i, null, list)));
		}
		return out;
	}

	/** 列表显示的商家名，按顺序 */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each shop row keeps its name in tvShopName.
			out.add(((TextView) row.findViewById(R.id.tvShopName)).getText().toString());
		}
		return out;
	}

	private static List<String> sortedNames(ListView list) {
		List<String> out = names(list);
		Collections.sort(out);
		return out;
	}

	/** 滚到底部（或顶部），在那里上拉（或下拉）600 像素后松开 */
	private static void pull(PullToRefreshScrollView view, boolean up) {
		// Scrolls to the bottom for a pull up, or to the top for a pull down, since the pull only
		// starts at that edge.
		ScrollView scroll = view.getRefreshableView();
		scroll.scrollTo(0, up ? scroll.getChildAt(0).getHeight() : 0);
		// Twelve moves of 50 pixels give 600: up goes from y 700 to 100, down from 100 to 700.
		int from = up ? 700 : 100, step = up ? -50 : 50;
		// All events share one timestamp; only their positions matter to the pull gesture.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 12; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, from + 12 * step, 0));
	}
}
