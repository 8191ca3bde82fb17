/*
 * Shows the user's saved shops with a logo, VIP badge, description, address and distance, and in
 * manage mode a button on each row that cancels the save. Rows are recycled through ViewHolder,
 * and images load through the shared ImageLoader with the common list options. CancelCollectTask
 * calls ShopService with the shop's merchant id; on errCode 1 it drops the entry from the caller's
 * list and redraws.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.welife.R;
import com.dalvadex.welife.model.Collect;
import com.dalvadex.welife.service.ShopService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.tools.Tools;
import com.dalvadex.welife.utils.UtilString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏，管理状态下可逐条取消收藏
 */
public class CollectAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private Context context;
	private List<Collect> shops;
	private ShopService shopService;

	public CollectAdapter(Context context, List<Collect> shops) {
		this.context = context;
		this.shops = shops;
		inflater = LayoutInflater.from(context);
		// The display options are fetched once per adapter and reused for every row.
		options = Tools.getListOptions();
		shopService = new ShopService();
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.collect_list_item, parent, false);

			holder = new ViewHolder();
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
			holder.ivVip = (ImageView) convertView.findViewById(R.id.ivVip);
			holder.shopName = (TextView) convertView.findViewById(R.id.tvShopName);
			holder.shopDesc = (TextView) convertView.findViewById(R.id.tvShopDesc);
			holder.address = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.distance = (TextView) convertView.findViewById(R.id.tvDistance);
			holder.delete = (RelativeLayout) convertView.findViewById(R.id.layoutDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Collect shop = (Collect) getItem(position);
		// Null or empty values are shown as an empty string.
		holder.shopName.setText(TextUtils.isEmpty(shop.merchant_name) ? "" : shop.merchant_name);
		holder.shopDesc.setText(TextUtils.isEmpty(shop.merchant_desc) ? "" : shop.merchant_desc);
		holder.address.setText(TextUtils.isEmpty(shop.merchant_address) ? "" : shop.merchant_address);
		if (shop.is_vip == 1) {
			holder.ivVip.setVisibility(View.VISIBLE);
		} else {
			holder.ivVip.setVisibility(View.GONE);
		}
		// A distance of 0 is shown as unknown instead of 0km.
		if (shop.distance == 0) {
			holder.distance.setText("未知");
		} else {
			// Shows the value divided by 1000, rounded to one decimal; for example 2345 becomes
			// round(23.45) = 23, then 23 / 10.00 = 2.3, displayed as "2.3km".
			holder.distance.setText(new StringBuilder().append(Math.round(shop.distance / 100.0) / 10.00).append("km").toString());
		}
		// Runs on every bind, so a recycled row is given the current shop's picture.
		imageLoader.displayImage(shop.picture, holder.ivLogo, options);

		// 管理状态显示取消收藏
		if (shop.is_delete == 1) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);
		}
		// The listener is set even when the area is hidden, but a GONE view receives no taps, so
		// it only acts in manage mode.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CancelCollectTask().execute(shop);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView ivLogo;
		ImageView ivVip;
		TextView shopName;
		TextView shopDesc;
		TextView address;
		TextView distance;
		RelativeLayout delete;
	}

	class CancelCollectTask extends AsyncTask<Collect, Void, Map<String, Object>> {

		/**
		 * Kept from doInBackground so that onPostExecute removes the entry whose request finished.
		 */
		private Collect shop;

		@Override
		protected Map<String, Object> doInBackground(Collect... params) {
			shop = params[0];
			// A null service result becomes an empty map so that onPostExecute can read errCode
			// without a null check.
			Map<String, Object> map = shopService.doCancelCollect(shop.merchant_id);
			if (map == null) {
				map = new HashMap<String, Object>();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = UtilString.obj2Int(result.get("errCode"));
			if (errCode == 1) {
				T.showShort(context, "已取消收藏");
				// Removes from the caller's list, so the host's data shrinks along with the view.
				shops.remove(shop);
				notifyDataSetChanged();
			} else {
				T.showShort(context, UtilString.obj2Str(result.get("errMsg")));
			}
		}
	}

}
