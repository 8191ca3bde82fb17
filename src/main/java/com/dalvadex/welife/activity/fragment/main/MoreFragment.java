/*
 * Shows the "more" tab as a five-row list: scanner, cache clearing, version check, feedback and
 * about pages. The version check shows a loading dialog, waits one second through a Handler, and
 * then CheckVersion fetches the server version off the main thread. It compares that versionCode
 * with the installed one read by getVersion, and a newer version offers to start UpdateService
 * with its download URL.
 */
package com.dalvadex.welife.activity.fragment.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.activity.fragment.BaseFragment;
import com.dalvadex.welife.activity.more.AboutUs;
import com.dalvadex.welife.activity.more.Feedback;
import com.dalvadex.welife.adapter.MoreAdapter;
import com.dalvadex.welife.custom.CustomDialog;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.model.Elem;
import com.dalvadex.welife.model.Version;
import com.dalvadex.welife.service.UpdateService;
import com.dalvadex.welife.service.VersionService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.DataCleanUtil;
import com.zf.myzxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多
 */
public class MoreFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView lvMore;

	private List<Elem> items;

	private MoreAdapter adapter;

	private View view;

	private CustomDialog cDialog;
	
	/**
	 * Reassigned by each successful getVersion call and returned by it.
	 */
	private Version oldVersion;
	
	private LoadingDialog loading;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (MainActivity) getActivity();
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tab_more, container, false);

		initItem();
		// Created here because it needs the context set in onCreate.
		loading = new LoadingDialog(context);
		return view;
	}

	private void initItem() {
		lvMore = (ListView) view.findViewById(R.id.lvMore);

		items = new ArrayList<Elem>();
		// The row order must match the position cases in onItemClick.
		items.add(new Elem(R.drawable.icon_scan, "扫一扫"));
		items.add(new Elem(R.drawable.icon_clear_cache, "清除缓存"));
		items.add(new Elem(R.drawable.icon_check_version, "检测新版本"));
		items.add(new Elem(R.drawable.icon_feedback, "意见反馈"));
		items.add(new Elem(R.drawable.icon_partner, "关于我们"));

		adapter = new MoreAdapter(context, items);
		lvMore.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		lvMore.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		switch (position) {
		case 0:
			intent = new Intent(context, CaptureActivity.class);
			startActivity(intent);// 扫码
			break;
		case 1:// 清除缓存
			// Deletes the app's internal cache and databases, then shows a toast.
			DataCleanUtil.cleanInternalCache(context);
			DataCleanUtil.cleanDatabases(context);
			T.showShort(context, "缓存已清除！");
			break;
		case 2:// 版本检测
			loading.show();
			loading.changeTip("检测中...");
			// The Handler is created on the main thread inside the click, and its empty message
			// fires CheckVersion after 1000 ms; the message itself carries nothing.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					new CheckVersion().execute();
				};
			}.sendEmptyMessageDelayed(0, 1000);//延迟1秒检测版本
			break;
		case 3:// 意见反馈
			intent = new Intent(context, Feedback.class);
			startActivity(intent);
			break;
		case 4:// 关于我们
			intent = new Intent(context, AboutUs.class);
			startActivity(intent);
			break;
		}
	}
	
	class CheckVersion extends AsyncTask<Void, Void, Version>{

		@Override
		protected Version doInBackground(Void... params) {
			VersionService vs = new VersionService();
			Version version = vs.getServiceVersion();
			// A null reply is replaced by an empty Version so onPostExecute never gets null; the
			// check there treats versionCode 0 as "not fetched".
			if (version == null) {
				version = new Version();
			}
			return version;
		}
		
		@Override
		protected void onPostExecute(final Version newVersion) {
			super.onPostExecute(newVersion);
			if (newVersion.getVersionCode() == 0) {// 没取到服务器的版本
				T.showShort(context, "版本检测失败，请稍后重试");
			} else if (newVersion.getVersionCode() > getVersion().getVersionCode()) {
				cDialog = new CustomDialog(context, "检测到有新版本，是否更新？", "立即更新", "暂不更新",
						new CustomDialog.DialogListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.btnAffirm:// 确定
									Intent updateIntent = new Intent(context,
											UpdateService.class);
									String url = newVersion.getUpdateUrl();
									// With an empty URL, confirming only closes the dialog and
									// starts no service.
									if (!TextUtils.isEmpty(url)) {
										updateIntent.putExtra("url",
												newVersion.getUpdateUrl());
										context.startService(updateIntent);
									}
									cDialog.dismiss();
									break;
								case R.id.btnCancel:// 取消更新
									cDialog.dismiss();
									break;
								}
							}
						});
				cDialog.show();
			}else {
				T.showShort(context, "当前已是最新版本");
			}
			// The loading dialog closes after every branch, including failure.
			loading.dismiss();
		}
	}

	private Version getVersion() {
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			int versionCode = info.versionCode;
			String versionName = info.versionName;
			oldVersion = new Version(versionCode, versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return new Version();
		}
		return oldVersion;
	}

}
