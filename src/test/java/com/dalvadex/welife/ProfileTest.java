/*
 * Drives the member profile, avatar and delivery-address screens end to end under Robolectric, and
 * checks both what each screen shows and what the test server's records hold afterwards. Each test
 * first logs a member in through MemberService and stores that member with Auth. It then builds
 * activities, clicks their views, and feeds activity results back by hand through the shadows,
 * because no started activity actually runs. Where a controller is paused before the next screen
 * starts, the test resumes it afterwards so the earlier screen can be checked for refreshed
 * values. The helpers idle the main looper before reading dialogs or list rows, so that work
 * queued by a click has run.
 */
package com.dalvadex.welife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.activity.mine.AddressAdd;
import com.dalvadex.welife.activity.mine.AddressDel;
import com.dalvadex.welife.activity.mine.AddressEdit;
import com.dalvadex.welife.activity.mine.EditNickName;
import com.dalvadex.welife.activity.mine.MyAddress;
import com.dalvadex.welife.activity.mine.MyInfo;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.model.Address;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.service.MemberService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** 我的资料、头像、收货地址 */
public class ProfileTest extends WelifeTest {

	/**
	 * The second seeded login maps to members record 3, which is the record read back after
	 * saving; three fields are edited and then checked on the server, on the main screen and on a
	 * fresh MyInfo.
	 */
	@Test
	public void editedProfileIsSavedAndShownAgain() throws Exception {
		login("13900000002", "654321");
		// Every test here opens MainActivity with "item" set to 2, the screen that holds rlLogin,
		// ivAvatar and tvNickname.
		ActivityController<MainActivity> mainCtl = open(MainActivity.class, new Intent().putExtra("item", 2));
		MainActivity main = mainCtl.get();
		main.findViewById(R.id.rlLogin).performClick();
		Intent open = next(main);
		assertEquals(MyInfo.class.getName(), open.getComponent().getClassName());
		// The main screen is paused before MyInfo opens and resumed after the save, so the test
		// can check that MainActivity shows the new nickname when it comes back.
		mainCtl.pause();
		ActivityController<MyInfo> infoCtl = open(MyInfo.class, open);
		MyInfo info = infoCtl.get();
		assertEquals("李四", text(info, R.id.tvNickName));
		assertEquals("普通会员", text(info, R.id.tvRole));
		assertEquals("女", text(info, R.id.tvSex));
		assertEquals("1995-08-08", text(info, R.id.tvBirth));
		// The shown mobile keeps only the first three and last four digits: eleven digits become
		// 3, then four stars, then 4.
		assertEquals("139****0002", text(info, R.id.tvMobile));
		assertEquals("li****@example.com", text(info, R.id.tvEmail));

		// 昵称：EditNickName 带回
		info.findViewById(R.id.rlNickName).performClick();
		// The nickname screen is started for a result, and MyInfo sees the new name only after
		// that result is passed back with receiveResult.
		ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(EditNickName.class.getName(), edit.intent.getComponent().getClassName());
		infoCtl.pause();
		EditNickName nick = start(EditNickName.class, edit.intent);
		((EditText) nick.findViewById(R.id.etNickName)).setText("李小四");
		nick.findViewById(R.id.btnAffirm).performClick();
		assertTrue(nick.isFinishing());
		// EditNickName's own result code and intent are handed back, so MyInfo handles exactly
		// what the nickname screen set before it finished.
		shadowOf(info).receiveResult(edit.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		infoCtl.resume();
		idle();
		assertEquals("李小四", text(info, R.id.tvNickName));

		// 性别：列表对话框
		info.findViewById(R.id.rlSex).performClick();
		// The sex choice is a dialog holding lvSimple; picking the row with the given label
		// updates tvSex at once, but nothing is saved yet.
		pick((ListView) shownDialog(R.id.lvSimple).findViewById(R.id.lvSimple), "男");
		assertEquals("男", text(info, R.id.tvSex));

		// 生日：日期对话框，从原生日开始
		info.findViewById(R.id.rlBirth).performClick();
		// The date dialog opens on the current birthday. DatePicker months are zero-based, so
		// 1995-08-08 reads as year 1995, month 7, day 8, and updateDate(1996, 0, 2) is shown as
		// 1996-01-02.
		Dialog dateDialog = shownDialog(R.id.dpBirth);
		DatePicker picker = (DatePicker) dateDialog.findViewById(R.id.dpBirth);
		assertEquals(1995, picker.getYear());
		assertEquals(7, picker.getMonth());
		assertEquals(8, picker.getDayOfMonth());
		picker.updateDate(1996, 0, 2);
		dateDialog.findViewById(R.id.btnAffirm).performClick();
		assertEquals("1996-01-02", text(info, R.id.tvBirth));

		// Only this confirm button saves: it writes the member record and finishes MyInfo, which
		// waitFor polls for.
		info.findViewById(R.id.btnAffirm).performClick();
		waitFor(() -> info.isFinishing());
		assertEquals("资料修改成功！", ShadowToast.getTextOfLatestToast());
		Map<String, Object> saved = server.api().record("members", 3);
		assertEquals("李小四", saved.get("member_name"));
		// The sex column stores a number; the label picked above was stored as 1.
		assertEquals(1L, saved.get("sex"));
		assertEquals("1996-01-02", saved.get("birth_day"));
		mainCtl.resume();
		idle();
		assertEquals("李小四", text(main, R.id.tvNickname));

		// A fresh MyInfo started with no intent extras must show the saved values, which proves
		// they outlive the edited screen.
		MyInfo again = start(MyInfo.class, null);
		assertEquals("李小四", text(again, R.id.tvNickName));
		assertEquals("男", text(again, R.id.tvSex));
		assertEquals("1996-01-02", text(again, R.id.tvBirth));
	}

	/**
	 * The album path picks an image, crops it and uploads it; afterwards the server's avatar for
	 * members record 2 and App's current member must both point at the new file.
	 */
	@Test
	public void croppedAvatarIsUploadedAndKept() throws Exception {
		login("13900000001", "123456");
		MainActivity main = start(MainActivity.class, new Intent().putExtra("item", 2));
		main.findViewById(R.id.ivAvatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnFromPhoto).performClick();
		ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The album result carries the picked image as its data, and the app must answer by
		// starting the crop action on that same URI.
		shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());

		// The crop result returns the image inline as the "data" extra, here a solid red bitmap
		// 230 by 230 pixels.
		Bitmap cropped = Bitmap.createBitmap(230, 230, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The seeded avatar path ends with avatar2.png, so the field changing away from it marks
		// the upload as finished.
		waitFor(() -> !server.api().record("members", 2).get("avatar").toString().endsWith("avatar2.png"));

		String avatar = server.api().record("members", 2).get("avatar").toString();
		// The avatar value is used as the assertion message, so a failure shows the URL that was
		// stored.
		assertTrue(avatar, avatar.startsWith(server.baseUrl() + "files/avatar/"));
		assertEquals(avatar, App.getInstance().getMember().getAvatar());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		cropped.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		// Byte equality holds only if the served file is this same bitmap encoded as JPEG at
		// quality 100.
		assertArrayEquals(jpeg.toByteArray(), fetch(avatar));
	}

	/**
	 * A cancelled capture must lead nowhere, and a completed capture must go on to crop the
	 * captured file.
	 */
	@Test
	public void cameraPhotoGoesToTheCropScreen() throws Exception {
		// 系统按目标版本把 file: 输出地址交给媒体库扫描，换成 content: 地址
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		login("13900000001", "123456");
		MainActivity main = start(MainActivity.class, new Intent().putExtra("item", 2));
		main.findViewById(R.id.ivAvatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnFromCamera).performClick();
		// The first camera attempt is cancelled and returns no data intent.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivityForResult());// 取消拍照：不去裁剪
		main.findViewById(R.id.ivAvatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnFromCamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		// The capture output extra must be the content URI that MediaScanner returns, not a file:
		// URI.
		assertEquals(MediaScanner.SCANNED, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The app must already have created temp.jpg under external storage before it launches the
		// camera.
		assertTrue(photo.exists());
		// A 40 by 30 JPEG is written into temp.jpg before the camera result arrives, so the file
		// holds image content when cropping starts.
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The camera result carries no data intent, so the app must locate the photo through the
		// file it chose; the crop intent's data is checked as that file's file: URI.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		// return-data set to true asks the crop screen to hand the image back as the "data" extra,
		// the form the avatar tests feed in.
		assertTrue(crop.intent.getBooleanExtra("return-data", false));
	}

	/**
	 * Two failure paths must end without an upload: a crop result with no bitmap, and a bitmap
	 * that cannot be saved because external storage is a plain file.
	 */
	@Test
	public void cropWithoutAPictureOrWithoutStorageUploadsNothing() throws Exception {
		login("13900000001", "123456");
		MainActivity main = start(MainActivity.class, new Intent().putExtra("item", 2));
		// 裁剪界面交回的结果里没有图片
		shadowOf(main).receiveResult(crop(main), Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.EMPTY));
		// No dialog may be left showing after either failure.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// 存储卡不可写：头像存不下
		File storage = Environment.getExternalStorageDirectory();
		// File.delete removes only an empty directory. Replacing the storage directory with a
		// plain file makes every write beneath it fail, and both calls must succeed for this setup
		// to hold.
		assertTrue(storage.delete() && storage.createNewFile());
		Bitmap cropped = Bitmap.createBitmap(230, 230, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(crop(main), Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals("头像保存失败，请检查存储卡", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// Idling runs any queued work; after that the seeded avatar must still be the stored
		// value.
		idle();
		assertEquals(server.baseUrl() + "files/avatar2.png", server.api().record("members", 2).get("avatar"));
	}

	/**
	 * Covers the full address lifecycle for members record 2: add, edit (including an abandoned
	 * region change), set as default, and delete.
	 */
	@Test
	public void addressIsAddedEditedMadeDefaultAndDeleted() throws Exception {
		login("13900000001", "123456");
		MyInfo info = start(MyInfo.class, null);
		info.findViewById(R.id.rlAddress).performClick();
		ActivityController<MyAddress> listCtl = open(MyAddress.class, next(info));
		MyAddress list = listCtl.get();
		ListView lvAddress = (ListView) list.findViewById(R.id.lvAddress);
		// The member starts with one address, and tvOther is visible as the management action.
		assertEquals(1, lvAddress.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tvOther).getVisibility());
		assertEquals("管理", text(list, R.id.tvOther));

		// 新增：三级地区对话框
		list.findViewById(R.id.rlAddAddress).performClick();
		Intent addIntent = next(list);
		listCtl.pause();
		AddressAdd add = start(AddressAdd.class, addIntent);
		// The zip here has six digits, which the save button needs before it enables.
		fill(add, "王五", "13700000000", "510000", "体育西路1号");
		add.findViewById(R.id.rlRegion).performClick();
		// Each region level is found as the newest showing dialog that holds lvProvince, so each
		// pick acts on the current level.
		pickRegion("广东");
		pickRegion("广州市");
		pickRegion("天河区");
		assertEquals("广东 广州市 天河区", text(add, R.id.tvRegion));
		add.findViewById(R.id.btnSave).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> added = server.api().record("addresses", 2);
		assertEquals("王五", added.get("consignee"));
		// The server stores ids for the picked region, and 76 is the city id stored for this pick;
		// a new address added from the list is not the default.
		assertEquals(76L, added.get("city_id"));
		assertEquals(0L, added.get("is_default"));
		listCtl.resume();
		idle();
		assertEquals(2, lvAddress.getAdapter().getCount());
		// Row 1 is the new address, with region and street joined by spaces.
		assertTrue(texts(row(lvAddress, 1)).contains("广东 广州市 天河区 体育西路1号"));

		// 修改
		lvAddress.performItemClick(row(lvAddress, 1), 1, lvAddress.getItemIdAtPosition(1));
		Intent editIntent = next(list);
		assertEquals(2L, editIntent.getLongExtra("id", 0));
		listCtl.pause();
		AddressEdit edit = start(AddressEdit.class, editIntent);
		// The edit screen fills its fields only after loading the address, so the test waits for
		// the consignee before checking the rest.
		waitFor(() -> "王五".equals(text(edit, R.id.etConsignee)));
		assertEquals("广东 广州市 天河区", text(edit, R.id.tvRegion));
		assertEquals("510000", text(edit, R.id.etZipCode));
		((EditText) edit.findViewById(R.id.etAddress)).setText("体育西路2号");
		// 选了新省份又按返回键退出城市对话框：不能存成新省份配原来的市、区
		edit.findViewById(R.id.rlRegion).performClick();
		pickRegion("上海");
		// Pressing back on the newest region dialog right after picking a province leaves city and
		// district unset, so the next save must be refused.
		shownDialog(R.id.lvProvince).onBackPressed();
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals("请选择所在区域", ShadowToast.getTextOfLatestToast());
		// The stored province id keeps its earlier value, 6.
		assertEquals(6L, server.api().record("addresses", 2).get("province_id"));
		edit.findViewById(R.id.rlRegion).performClick();
		pickRegion("广东");
		pickRegion("广州市");
		pickRegion("天河区");
		edit.findViewById(R.id.btnSave).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("体育西路2号", server.api().record("addresses", 2).get("address"));
		assertEquals(76L, server.api().record("addresses", 2).get("city_id"));
		listCtl.resume();
		idle();

		// 设为默认：确认后
		row(lvAddress, 1).findViewById(R.id.ivSelect).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定设为默认收货地址吗？", ((TextView) confirm.findViewById(R.id.tvDialogTip)).getText().toString());
		confirm.findViewById(R.id.btnAffirm).performClick();
		waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// Making address 2 the default clears the flag on address 1 on the server, and the list's
		// Address items show the same change in place.
		assertEquals(1L, server.api().record("addresses", 2).get("is_default"));
		assertEquals(0L, server.api().record("addresses", 1).get("is_default"));
		assertEquals(1, ((Address) lvAddress.getAdapter().getItem(1)).getIs_default());
		assertEquals(0, ((Address) lvAddress.getAdapter().getItem(0)).getIs_default());

		// 管理：逐条删除
		list.findViewById(R.id.tvOther).performClick();
		Intent manage = next(list);
		// tvOther opens AddressDel, which lists the same two addresses but puts the new one at
		// position 0.
		assertEquals(AddressDel.class.getName(), manage.getComponent().getClassName());
		AddressDel del = start(AddressDel.class, manage);
		ListView lvDel = (ListView) del.findViewById(R.id.lvAddress);
		assertEquals(2, lvDel.getAdapter().getCount());
		assertEquals("王五", ((Address) lvDel.getAdapter().getItem(0)).getConsignee());
		// A row's layoutDelete removes that address at once: the list drops to one item and record
		// 2 is gone from the server.
		row(lvDel, 0).findViewById(R.id.layoutDelete).performClick();
		waitFor(() -> lvDel.getAdapter().getCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(server.api().record("addresses", 2));
		assertEquals("张三", ((Address) lvDel.getAdapter().getItem(0)).getConsignee());
	}

	/**
	 * Adding an address from the management screen must leave the existing default untouched.
	 */
	@Test
	public void eachMemberKeepsOneDefaultAddress() throws Exception {
		login("13900000001", "123456");
		MyAddress list = start(MyAddress.class, null);
		list.findViewById(R.id.tvOther).performClick();
		AddressDel del = start(AddressDel.class, next(list));

		// 从管理界面新增：不是默认，回到重新打开的列表
		del.findViewById(R.id.rlAddAddress).performClick();
		Intent addIntent = next(del);
		// AddressDel marks its add request with "flag" set to 1; the default of 0 would mean the
		// flag is missing.
		assertEquals(1, addIntent.getIntExtra("flag", 0));
		AddressAdd add = start(AddressAdd.class, addIntent);
		fill(add, "赵六", "13600000000", "200120", "世纪大道1号");
		add.findViewById(R.id.rlRegion).performClick();
		pickRegion("上海");
		pickRegion("上海市");
		pickRegion("浦东新区");
		add.findViewById(R.id.btnSave).performClick();
		waitFor(() -> add.isFinishing());
		// After saving, the add screen, the management screen and the original list all finish,
		// and a new MyAddress is started from the add screen.
		assertTrue(del.isFinishing());
		assertTrue(list.isFinishing());
		assertEquals(MyAddress.class.getName(), next(add).getComponent().getClassName());
		// Address 1 stays the default, and the new address 2 is stored as not default.
		assertEquals(1L, server.api().record("addresses", 1).get("is_default"));
		assertEquals(0L, server.api().record("addresses", 2).get("is_default"));
	}

	@Test
	public void addressNeedsSixDigitPostCodeAndRegion() throws Exception {
		login("13900000001", "123456");
		AddressAdd add = start(AddressAdd.class, null);
		Button save = (Button) add.findViewById(R.id.btnSave);
		// A five-digit zip keeps save disabled; six digits enable it.
		fill(add, "王五", "13700000000", "51000", "体育西路1号");
		assertFalse(save.isEnabled());
		((EditText) add.findViewById(R.id.etZipCode)).setText("510000");
		assertTrue(save.isEnabled());
		save.performClick();
		idle();
		// Even with save enabled, a missing region shows a toast, keeps the screen open and writes
		// nothing.
		assertEquals("请选择所在区域", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertNull(server.api().record("addresses", 2));
	}

	// ---------------------------------------------------------------- 工具

	/** 媒体库：扫描文件，给出它的 content: 地址 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * The single URI that every call answers with; the camera test compares the capture output
		 * extra against it.
		 */
		static final Uri SCANNED = Uri.parse("content://media/external/images/media/9");

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as created.
			return true;
		}

		/**
		 * Whatever method or argument is requested, the answer is SCANNED under EXTRA_STREAM; the
		 * remaining provider methods return null or 0.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 点头像，从相册选一张，返回打开裁剪界面的 Intent */
	private static Intent crop(MainActivity main) {
		main.findViewById(R.id.ivAvatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnFromPhoto).performClick();
		Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
		// Uses the same album URI as the avatar upload test; the caller feeds its own crop result
		// back for the returned intent.
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** 像 Login 一样登录并保存 */
	private static void login(String account, String password) {
		// errCode 1 is the success value these tests expect; storing the member through Auth makes
		// the app treat it as logged in.
		Map<String, Object> result = new MemberService().login(account, password);
		assertEquals(1, result.get("errCode"));
		new Auth(App.getInstance()).saveOAuth((Member) result.get("member"));
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, and the controller
		// is returned so the caller can pause and resume it later.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	private static void idle() {
		// Robolectric's main looper does not run posted tasks on its own here; idle() runs every
		// task that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void fill(Activity activity, String consignee, String mobile, String zip, String street) {
		((EditText) activity.findViewById(R.id.etConsignee)).setText(consignee);
		((EditText) activity.findViewById(R.id.etMobile)).setText(mobile);
		((EditText) activity.findViewById(R.id.etZipCode)).setText(zip);
		((EditText) activity.findViewById(R.id.etAddress)).setText(street);
	}

	/** 最近显示着的、含有某个视图的对话框 */
	private static Dialog shownDialog(int viewId) throws Exception {
		// Idling first lets a dialog queued by the preceding click appear before the search
		// starts.
		idle();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// The search walks from the newest shown dialog backwards and returns the first one still
		// showing that holds the view, so an older dismissed dialog with the same view is skipped.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog shown");
	}

	/** 在地区对话框里选一项 */
	private static void pickRegion(String name) throws Exception {
		// All three region levels use lvProvince, so the newest showing dialog that holds it is
		// always the current level.
		pick((ListView) shownDialog(R.id.lvProvince).findViewById(R.id.lvProvince), name);
	}

	/** 点列表中显示某文字的一行 */
	private static void pick(ListView list, String name) throws Exception {
		// Every adapter position is scanned, not only the visible children, and a row matches when
		// its texts list holds a string equal to the name.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (texts(row).contains(name)) {
				// The item click passes the row, its position and its adapter id as a tap would,
				// and the idle then runs whatever the click queued.
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		throw new AssertionError(name + " not in the list");
	}

	/** 列表的一行（已显示的子视图，否则由适配器生成） */
	private static View row(ListView list, int position) {
		idle();
		// For example, with first visible position 0 and two laid-out children, position 1 returns
		// child 1, while position 5 gets a detached view that the adapter builds with no
		// convertView.
		int first = list.getFirstVisiblePosition();
		if (position >= first && position - first < list.getChildCount()) {
			return list.getChildAt(position - first);
		}
		return list.getAdapter().getView(position, null, list);
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the stream; each pass copies the n bytes just read.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
