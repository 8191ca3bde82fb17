/*
 * Shop detail screen for the id passed in the intent. onCreate wires the views, then a single
 * DetailTask fills in the name, address, description, phone, collect state, goods, nearby shops
 * and picture pager. shop stays null until that load succeeds, so the share and phone actions
 * check it first. The collect button runs CollectTask with the opposite of isCollect and changes
 * the display only when the server confirms. Other taps open comments, other info, payment, or a
 * bottom popup whose buttons dial the shop's number or dismiss it.
 */
package com.dalvadex.welife.activity.shop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.activity.account.Login;
import com.dalvadex.welife.adapter.HomeShopAdapter;
import com.dalvadex.welife.adapter.ShopGoodsAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.model.Banner;
import com.dalvadex.welife.model.Goods;
import com.dalvadex.welife.model.Shop;
import com.dalvadex.welife.service.ShopService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家详情
 */
public class ShopDetailActivity extends BaseActivity {

	/**
	 * Read from the "id" extra, 0 when absent. It is used for every request and forwarded to the
	 * comment, other-info and payment screens.
	 */
	private long id;
	/**
	 * Null until DetailTask succeeds.
	 */
	private Shop shop;
	private ShopService shopService;

	private TextView tvShopName, tvAddress, tvSimpleDesc, tvDial, collectTv;
	private ImageButton collectIb;
	private EditText etMoney;

	// 商家图片
	private ViewPager viewPager;
	/**
	 * Filled once by DetailTask from banners, then the album, then the main picture.
	 */
	private List<String> pictures = new ArrayList<String>();

	// 商品
	private ListView lvGoods;
	private List<Goods> goods = new ArrayList<Goods>();
	private ShopGoodsAdapter goodsAdapter;

	// 附近商家
	private ListView lvHot;
	private List<Shop> nearShops = new ArrayList<Shop>();
	private HomeShopAdapter nearAdapter;

	// 是否已收藏
	private boolean isCollect = false;

	/**
	 * Recreated by each showDial call; btnDial1 and btnDial2 dismiss it.
	 */
	private PopupWindow dialPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		id = getIntent().getLongExtra("id", 0);
		shopService = new ShopService();
		initActivity();
		// The loading tip is cleared by DetailTask.onPostExecute on both success and failure.
		showLoading();
		new DetailTask().execute();
	}

	private void initActivity() {
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvSimpleDesc = (TextView) findViewById(R.id.tvSimpleDesc);
		tvDial = (TextView) findViewById(R.id.tvDial);
		collectTv = (TextView) findViewById(R.id.collectTv);
		collectIb = (ImageButton) findViewById(R.id.collectIb);
		etMoney = (EditText) findViewById(R.id.etMoney);

		collectIb.setOnClickListener(this);
		findViewById(R.id.share_iv).setOnClickListener(this);
		findViewById(R.id.layoutPhone).setOnClickListener(this);
		findViewById(R.id.layoutComment).setOnClickListener(this);
		findViewById(R.id.layoutOthers).setOnClickListener(this);
		findViewById(R.id.btnConfirm).setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The pager has no pages until DetailTask fills pictures.
		viewPager.setAdapter(new PictureAdapter());

		lvGoods = (ListView) findViewById(R.id.lvGoods);
		goodsAdapter = new ShopGoodsAdapter(context, goods);
		lvGoods.setAdapter(goodsAdapter);

		lvHot = (ListView) findViewById(R.id.lvHot);
		nearAdapter = new HomeShopAdapter(context, nearShops);
		lvHot.setAdapter(nearAdapter);
		lvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				Shop s = (Shop) nearAdapter.getItem(position);
				// Opens another instance of this activity for the nearby shop, on top of the
				// current one.
				Intent intent = new Intent(context, ShopDetailActivity.class);
				intent.putExtra("id", s.getId());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.collectIb:// 收藏/取消收藏
			if (App.getInstance().getMember() == null) {
				startActivity(new Intent(context, Login.class));
			} else {
				// Requests the opposite of the current state; isCollect itself changes only in
				// CollectTask after success.
				new CollectTask().execute(!isCollect);
			}
			break;
		case R.id.share_iv:// 分享
			if (shop != null) {
				shareMsg("分享", shop.getMerchant_name(), shop.getMerchant_name() + " " + shop.getAddress() + "\n" + shareContent, null);
			}
			break;
		case R.id.layoutPhone:// 拨打电话
			// The popup is offered only once details are loaded and the shop has a phone number.
			if (shop != null && !TextUtils.isEmpty(shop.getTel())) {
				showDial(v);
			}
			break;
		case R.id.layoutComment:// 评论
			intent = new Intent(context, CommentListActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.layoutOthers:// 其他信息
			intent = new Intent(context, OtherMessageActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.btnConfirm:// 去结算
			// Only emptiness is checked; the trimmed text is passed on as a string without
			// parsing.
			String amount = etMoney.getText().toString().trim();
			if (TextUtils.isEmpty(amount)) {
				T.showShort(context, "请输入消费金额");
				break;
			}
			intent = new Intent(context, PaymenConfirmtActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("amount", amount);
			isLogin(0, intent);
			break;
		case R.id.btnDial1:// 呼叫
			// These buttons exist only inside the popup built by showDial, which is reached only
			// with a loaded shop, so dialPop and shop are set here.
			dialPop.dismiss();
			// ACTION_DIAL opens the dialer with the number filled in; the user still places the
			// call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.getTel())));
			break;
		case R.id.btnDial2:// 取消
			dialPop.dismiss();
			break;
		}
	}

	/** 拨号弹窗 */
	private void showDial(View parent) {
		View pop = LayoutInflater.from(context).inflate(R.layout.popup_dial, null);
		((TextView) pop.findViewById(R.id.tvDial)).setText(shop.getTel());
		pop.findViewById(R.id.btnDial1).setOnClickListener(this);
		pop.findViewById(R.id.btnDial2).setOnClickListener(this);
		// The final true makes the popup focusable, so it takes key events such as back.
		dialPop = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		dialPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialPop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Keeps the flag, icon and label in step; change isCollect only through this method.
	 */
	private void setCollect(boolean collect) {
		isCollect = collect;
		collectIb.setImageResource(collect ? R.drawable.collect_press : R.drawable.collect_normal);
		collectTv.setText(collect ? "已收藏" : "收藏");
	}

	/** 商家详情 */
	class DetailTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map = shopService.queryShopDetail(id);
			return (map == null) ? new HashMap<String, Object>() : map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			cancelErrTip();
			// On failure the views stay empty and shop stays null.
			if (UtilString.obj2Int(result.get("errCode")) != 1) {
				T.showShort(context, "商家信息获取失败");
				return;
			}
			shop = (Shop) result.get("shop");
			tvShopName.setText(shop.getMerchant_name());
			tvAddress.setText(shop.getAddress());
			tvSimpleDesc.setText(shop.getSimple_desc());
			tvDial.setText(shop.getTel());
			// is_collect equal to 1 means already collected.
			setCollect(shop.getIs_collect() == 1);

			// Appended once per activity, since DetailTask runs only from onCreate.
			goods.addAll((List<Goods>) result.get("goods"));
			goodsAdapter.notifyDataSetChanged();
			nearShops.addAll((List<Shop>) result.get("commend"));
			nearAdapter.notifyDataSetChanged();

			// 广告图，没有则用商家相册
			for (Banner banner : (List<Banner>) result.get("banners")) {
				pictures.add(banner.getPicture());
			}
			if (pictures.isEmpty() && result.get("all") != null) {
				pictures.addAll((List<String>) result.get("all"));
			}
			if (pictures.isEmpty()) {
				pictures.add(shop.getPicture());
			}
			viewPager.getAdapter().notifyDataSetChanged();
		}
	}

	/** 收藏、取消收藏 */
	class CollectTask extends AsyncTask<Boolean, Void, Map<String, Object>> {
		/**
		 * Holds the requested action for onPostExecute, which uses it for the display and the
		 * toast.
		 */
		private boolean collect;

		@Override
		protected Map<String, Object> doInBackground(Boolean... params) {
			collect = params[0];
			Map<String, Object> map = collect ? shopService.doCollect(id) : shopService.doCancelCollect(id);
			return (map == null) ? new HashMap<String, Object>() : map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (UtilString.obj2Int(result.get("errCode")) == 1) {
				// The icon and label change only after the server reports errCode 1.
				setCollect(collect);
				T.showShort(context, collect ? "收藏成功" : "已取消收藏");
			} else {
				Object msg = result.get("errMsg");
				T.showShort(context, msg == null ? "操作失败" : msg.toString());
			}
		}
	}

	/** 商家图片 */
	class PictureAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(pictures.get(position), iv, options);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Forces all pages to be rebuilt on notifyDataSetChanged, so the filled pictures
			// appear.
			return POSITION_NONE;
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_shop_detail;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_shop_detail;
	}

}
