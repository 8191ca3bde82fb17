/*
 * Builds the personal tab: it shows either a sign-in prompt or the member's profile, sends header
 * taps and menu rows to member pages, and runs the avatar change. Pages that need an account go
 * through isLogin, which sends a guest to Login with a small page code; onActivityResult turns
 * that code back into the page once a result code of 200 comes back. The avatar change is a chain
 * of activity results: gallery (request 1) or camera (request 3) opens the crop screen (request
 * 2), whose bitmap saveBitmap writes to external storage before UploadTask sends picPath. The
 * member field is reread from App on resume and before each gated action.
 */
package com.dalvadex.welife.activity.fragment.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.activity.account.Login;
import com.dalvadex.welife.activity.fragment.BaseFragment;
import com.dalvadex.welife.activity.mine.MyCollect;
import com.dalvadex.welife.activity.mine.MyComment;
import com.dalvadex.welife.activity.mine.MyCoupons;
import com.dalvadex.welife.activity.mine.MyInfo;
import com.dalvadex.welife.activity.mine.MyIntegral;
import com.dalvadex.welife.activity.mine.MyInvite;
import com.dalvadex.welife.activity.mine.MyMessage;
import com.dalvadex.welife.activity.mine.MyPay;
import com.dalvadex.welife.activity.mine.MyWithdrawActivity;
import com.dalvadex.welife.adapter.MineAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.custom.CustomDialog;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.custom.roundimage.RoundedImageView;
import com.dalvadex.welife.model.Elem;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.tools.ScreenTools;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.DateUtil;
import com.dalvadex.welife.utils.NetUtils;
import com.dalvadex.welife.utils.TakePhotoUtil;
import com.dalvadex.welife.utils.UtilString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 我的
 */
public class MineFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private View view;
	
	private TextView			tvNickname, tvMobile, tvLogin, tvMyRole;
	
	private ImageView ivSex;
	
	private Button btnLogout;

	/**
	 * rlLogin is the profile block shown when signed in and rlLogout the guest block; initMember
	 * sets one of them visible and the other gone.
	 */
	private RelativeLayout		rlMyIntegral, rlMyVoucher, rlLogin,			// 用户信息
								rlLogout;			// 未登录
										

	private List<Elem> items;

	private MineAdapter adapter;

	private ListView lvMine;

	private RoundedImageView ivAvatar;// 头像
	
	private PullToRefreshScrollView		svMine;
	
	private CustomDialog		dialog;
	
	private LoadingDialog		loading;

	private MemberService memberService;
	
	/**
	 * File name stem without extension, built from the current time in saveBitmap.
	 */
	private String cropPath;// 裁剪图片路径
	
	/**
	 * Absolute path of the saved crop. Only saveBitmap sets it, and UploadTask reads it on a
	 * background thread, so an upload must follow a save.
	 */
	private String picPath;//完整路径
	
	/**
	 * The same file as picPath. onResult checks that it exists before uploading, and UploadTask
	 * deletes it after a successful upload.
	 */
	private File cropFile;//要裁剪的图片
			
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast means this fragment only works when hosted by MainActivity; any other host
		// throws ClassCastException here.
		context = (MainActivity) getActivity();
		member = App.getInstance().getMember();
		memberService = new MemberService();
		loading = new LoadingDialog(context);
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.tab_mine, container, false);

		initFragment();
		initItem();

		return view;
	}

	private void initFragment() {
		tvLogin = (TextView) view.findViewById(R.id.tvLogin);
		tvLogin.setOnClickListener(this);

		rlMyVoucher = (RelativeLayout) view.findViewById(R.id.rlMyVoucher);
		rlMyVoucher.setOnClickListener(this);

		rlMyIntegral = (RelativeLayout) view.findViewById(R.id.rlMyIntegral);
		rlMyIntegral.setOnClickListener(this);

		tvNickname = (TextView) view.findViewById(R.id.tvNickname);
		tvMyRole = (TextView) view.findViewById(R.id.tvMyRole);
		tvMobile = (TextView) view.findViewById(R.id.tvMobile);

		rlLogout = (RelativeLayout) view.findViewById(R.id.rlLogout);
		rlLogin = (RelativeLayout) view.findViewById(R.id.rlLogin);
		rlLogin.setOnClickListener(this);
		btnLogout = (Button) view.findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(this);
		
		ivAvatar = (RoundedImageView) view.findViewById(R.id.ivAvatar);
		ivSex = (ImageView) view.findViewById(R.id.ivSex);
		ivAvatar.setOnClickListener(this);
		
		svMine = (PullToRefreshScrollView) view.findViewById(R.id.svMine);
		// BOTH enables pull-down and pull-up. Neither handler reloads data: each only checks the
		// network, shows a toast when it is down, and ends the refresh.
		svMine.setMode(PullToRefreshBase.Mode.BOTH);
		svMine.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				if (NetUtils.isNetConn(context)) {
					// Only a pull-down with a connection updates the "last updated" label, to the
					// current time at minute precision.
					svMine.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新:"+DateUtil.formatDateTime(new Date(), "yyyy-MM-dd HH:mm"));
					// onRefreshComplete runs on both branches; without it the refresh header would
					// stay expanded.
					svMine.onRefreshComplete();
				} else {
					Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT)
							.show();
					svMine.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				if (NetUtils.isNetConn(context)) {
					svMine.onRefreshComplete();
				} else {
					Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT)
							.show();
					svMine.onRefreshComplete();
				}
			}
		});
	}

	private void initItem() {
		lvMine = (ListView) view.findViewById(R.id.lvMine);

		items = new ArrayList<Elem>();
		// The order of these six rows must match the position cases in onItemClick (0 invite
		// through 5 withdraw), so reordering them means updating that switch.
		items.add(new Elem(R.drawable.my_invite, R.string.title_my_invite));

		items.add(new Elem(R.drawable.my_collect, R.string.title_my_collect));
		items.add(new Elem(R.drawable.my_comment, R.string.title_my_comment));
		items.add(new Elem(R.drawable.my_message, R.string.title_my_message));
		items.add(new Elem(R.drawable.my_pay_bind, R.string.title_my_pay));
		items.add(new Elem(R.drawable.withdraw_ic, R.string.title_my_withdraw));

		adapter = new MineAdapter(context, items);
		lvMine.setAdapter(adapter);
		lvMine.setOnItemClickListener(this);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.ivAvatar://修改头像
			showDialog();
			break;
		case R.id.btnLogout:
			// Only the confirm button clears the stored auth and repaints the header through
			// initMember, but every button in the dialog dismisses it.
			dialog = new CustomDialog(context, R.string.dialog_exit_tip, new CustomDialog.DialogListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btnAffirm:
						new Auth(context).clearAuth();
						initMember();
						btnLogout.setVisibility(View.INVISIBLE);
						break;
					}
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.tvLogin:
			intent = new Intent(context, Login.class);
			// Opens Login without a "result" extra, so onActivityResult reads the default 0, opens
			// no page and only shows the success toast.
			startActivityForResult(intent, 200);
			break;
		case R.id.rlLogin:
			intent = new Intent(context, MyInfo.class);
			startActivity(intent);
			break;
		case R.id.rlMyVoucher:
			// Page codes 1 and 2 here, and 3 to 7 and 9 in onItemClick, must match the cases in
			// onActivityResult.
			isLogin(1,new Intent(context, MyCoupons.class));
			break;
		case R.id.rlMyIntegral:
			isLogin(2,new Intent(context, MyIntegral.class));
			break;
		}

	}
	
	/**
	 * 判断是否需要登录，需要登录则跳到登录界面
	 * @param result  返回的结果码
	 * @param i		Intent
	 */
	protected void isLogin(int result,Intent i) {
		// Rereads the member so that a login or logout made on another screen takes effect.
		member = App.getInstance().getMember();
		if (member == null) {
			Intent intent = new Intent(context, Login.class);
			// The page code goes to Login, and onActivityResult expects it back in the returned
			// intent.
			intent.putExtra("result", result);
			startActivityForResult(intent, 200);
		}else {
			startActivity(i);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is keyed on resultCode 200, not on requestCode, and getIntExtra needs a
		// non-null data here.
		if (resultCode == 200) {// 登录
			int result = data.getIntExtra("result", 0);
			Intent intent = null;
			// Example: a guest taps withdraw, so isLogin(9, …) sends Login result=9; Login returns
			// 200 with result 9, and MyWithdrawActivity opens. Codes with no case, such as 0,
			// leave intent null and only show the toast.
			switch (result) {
			case 1:
				intent = new Intent(context, MyCoupons.class);
				break;
			case 2:
				intent = new Intent(context, MyIntegral.class);
				break;
			case 3:
				intent = new Intent(context, MyInvite.class);
				break;
			case 4:
				intent = new Intent(context, MyCollect.class);
				break;
			case 5:
				intent = new Intent(context, MyComment.class);
				break;
			case 6:
				intent = new Intent(context, MyMessage.class);
				break;
			case 7:
				intent = new Intent(context, MyPay.class);
				break;
			case 9:
				intent = new Intent(context, MyWithdrawActivity.class);
				break;
			}
			if (intent != null) {
				startActivity(intent);
				outAnim();
			}
			T.showShort(context, "登录成功");
		}
		// Runs after every result, so the avatar request codes 1, 2 and 3 are handled there.
		onResult(requestCode, resultCode, data);
	}

	// OutStyle
	protected void outAnim() {
		// Called right after startActivity so the host activity uses these slide animations for
		// the transition.
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the row order built in initItem.
		switch (position) {
		case 0:// 我的邀请码
			isLogin(3,new Intent(context,MyInvite.class));
			break;
		case 1:// 我的收藏
			isLogin(4,new Intent(context,MyCollect.class));
			break;
		case 2:// 我的评论
			isLogin(5,new Intent(context,MyComment.class));
			break;
		case 3:// 我的消息
			isLogin(6,new Intent(context,MyMessage.class));
			break;
		case 4:// 生活缴费
			isLogin(7,new Intent(context,MyPay.class));
			break;
		case 5:// 提现
			isLogin(9,new Intent(context,MyWithdrawActivity.class));
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so returning from Login or MyInfo repaints the header.
		initMember();// 初始化用户信息
	}

	/**
	 * 初始化用户信息
	 */
	private void initMember() {
		member = App.getInstance().getMember();
		if (member == null) {
			rlLogout.setVisibility(View.VISIBLE);
			rlLogin.setVisibility(View.GONE);

		} else {
			rlLogout.setVisibility(View.GONE);
			rlLogin.setVisibility(View.VISIBLE);
			tvNickname.setText(member.getMember_name());
			tvMyRole.setText("我的身份："+member.getRoleLabel());
			tvMobile.setText(UtilString.fmtMobile(member.getMobile()));
			btnLogout.setVisibility(View.VISIBLE);
			
			String avatar = member.getAvatar();
			// An empty avatar shows the bundled default; otherwise the URL is loaded through the
			// inherited imageLoader and options.
			if (TextUtils.isEmpty(avatar)) {
				ivAvatar.setImageResource(R.drawable.my_avatart);
			} else {
				imageLoader.displayImage(member.getAvatar(), ivAvatar, options);
			}
			// 1 shows the male icon, 2 the female icon, and any other value hides it; INVISIBLE
			// keeps its layout space.
			int sex = member.getSex();
			ivSex.setVisibility(View.VISIBLE);
			if (sex == 1) {//男
				ivSex.setImageResource(R.drawable.sex_male);
			}else if (sex == 2) {
				ivSex.setImageResource(R.drawable.sex_female);
			}else {
				ivSex.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 弹出框显示拍照
	 */
	private void showDialog() {
		View view = context.getLayoutInflater().inflate(R.layout.popup_photo, null,
				false);
		final Dialog dialog = new Dialog(context, R.style.popupWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.PopupAnimation);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// x of 0 and y equal to the screen height offset the window downward, and MATCH_PARENT
		// width spans the screen.
		wl.y = ScreenTools.getScreenHeight(context);

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Applies the edited attributes to the dialog's window.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button btnFromPhoto = (Button) view.findViewById(R.id.btnFromPhoto);
		btnFromPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Request 1 is handled in onResult, which passes the picked image URI to the crop
				// screen.
				startActivityForResult(intent, 1);
				dialog.dismiss();
			}
		});

		Button btnFromCamera = (Button) view.findViewById(R.id.btnFromCamera);
		btnFromCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to temp.jpg at the external storage root; the request 3 branch
				// of onResult reads the same path, so the two must stay equal.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
				startActivityForResult(intent, 3);
				dialog.dismiss();
			}
		});
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Takes the bitmap that the crop screen returns in the "data" extra, saves it to a file and
	 * then shows it as the avatar.
	 */
	private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            saveBitmap(photo);
            ivAvatar.setImageBitmap(photo);
        }
    }
	
	public void saveBitmap(Bitmap bitmap) {
        //生成文件
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, so the name is IMG_ followed by year-to-second digits,
		// and two saves within the same second reuse one name.
		cropPath = DateUtil.getCurrentTime("'IMG'_yyyyMMddHHmmss", date);
		picPath = Environment.getExternalStorageDirectory().getPath()+ "/"+cropPath + ".jpg";
		cropFile = new File(picPath);
		
		FileOutputStream fOut = null;
        try {
			// If the file cannot be created or opened, the method shows a toast and returns.
			// cropFile is still set but the file is absent, and onResult's exists check then skips
			// the upload.
			cropFile.createNewFile();
			fOut = new FileOutputStream(cropFile);
		} catch (Exception e) {
			e.printStackTrace();
			T.showShort(context, "头像保存失败，请检查存储卡");
			return;
		}
		// Writes a JPEG at quality 100; errors on flush or close are only logged.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Handles the avatar chain: request 1 (gallery URI) and request 3 (camera file) both go to the
	 * crop screen, and request 2 (the cropped bitmap) is saved and uploaded.
	 */
	protected void onResult(int requestCode, int resultCode,Intent data) {
		switch (requestCode) {
        //从相册
        case 1:
            if (data != null) {
                startCutPhoto(data.getData());
            }
            break;
        //上传头像
        case 2:
            if (data != null && data.getParcelableExtra("data") != null) {
                setPicToView(data);
                // Nothing is uploaded unless saveBitmap actually wrote the file.
                if (!cropFile.exists()) break;// 头像没存下，不上传
                loading.show();
				loading.changeTip("正在上传，请稍后...");
				Log.e("Loading", "loading 1 -------> "+System.currentTimeMillis());
				new UploadTask().execute();
            }
            break;
        //拍照
        case 3:
            // A cancelled camera returns a result other than RESULT_OK, whereas the gallery branch
            // tests for null data instead.
            if (resultCode != Activity.RESULT_OK) break;// 取消了拍照
            TakePhotoUtil.resultForTakePhoto(getActivity());
            File picture = new File(Environment.getExternalStorageDirectory()
                    + "/temp.jpg");
            startCutPhoto(Uri.fromFile(picture));
            break;
        default:
            break;
    }
		super.onActivityResult(requestCode, resultCode, data);
}
	
	private void startCutPhoto(Uri uri) {
        // Asks for a square 1:1 crop scaled to 230 by 230 pixels. return-data true makes the
        // bitmap come back in the "data" extra, which onResult handles as request 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 230);
        intent.putExtra("outputY", 230);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }
	
	/**
	 * doInBackground sends member and picPath to the service off the main thread, and
	 * onPostExecute handles the reply on the main thread. The map must hold an Integer errCode: 1
	 * stores the returned avatar URL on the member, saves it through Auth, shows it and deletes
	 * the local file; any other value shows errMsg. The loading dialog closes in both cases.
	 */
	class UploadTask extends AsyncTask<Void, Void, Map<String, Object>>{
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			return memberService.uploadAvatar(member,picPath);
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				String avatar = result.get("avatar").toString();
				member.setAvatar(avatar);
				new Auth(context).modifyMember(member);
				imageLoader.displayImage(avatar, ivAvatar, options);
				if (cropFile != null) {
					cropFile.delete();
				}
			}else {
				T.showShort(context, result.get("errMsg").toString());
			}
			loading.dismiss();
			Log.e("Loading", "loading 2 -------> "+System.currentTimeMillis());
		}
	}
}
