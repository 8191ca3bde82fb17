package com.dalvadex.welife.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.welife.R;
import com.dalvadex.welife.model.Shop;
import com.dalvadex.welife.tools.Tools;

import java.util.List;

/**
 * 附近商户列表
 */
public class NearbyAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private Context context;
	private List<Shop> shops;

	public NearbyAdapter(Context context, List<Shop> shops) {
		this.context = context;
		this.shops = shops;
		inflater = LayoutInflater.from(context);
		options = Tools.getListOptions();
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
			convertView = inflater.inflate(R.layout.home_list_item, parent, false);

			holder = new ViewHolder();
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
			holder.ivconfirm = (ImageView) convertView.findViewById(R.id.ivconfirm);
			holder.shopDesc = (TextView) convertView.findViewById(R.id.tvShopDesc);
			holder.shopName = (TextView) convertView.findViewById(R.id.tvShopName);
			holder.distance = (TextView) convertView.findViewById(R.id.tvDistance);
			holder.address = (TextView) convertView.findViewById(R.id.tvAddress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Shop shop = (Shop) getItem(position);
		if (shop != null) {
			holder.shopName.setText(TextUtils.isEmpty(shop.getMerchant_name()) ? "" : shop.getMerchant_name());
			holder.address.setText(TextUtils.isEmpty(shop.getAddress()) ? "" : shop.getAddress());
			holder.shopDesc.setText(TextUtils.isEmpty(shop.getSimple_desc()) ? "" : shop.getSimple_desc());
			if (shop.getConfirm() == 1) {// 认证商户
				holder.ivconfirm.setVisibility(View.VISIBLE);
			} else {
				holder.ivconfirm.setVisibility(View.GONE);
			}

			int distance = shop.getDistance();
			if (distance == 0) {
				holder.distance.setText("未知");
			} else {
				holder.distance.setText(new StringBuilder().append(Math.round(distance / 100.0) / 10.00).append("km").toString());
			}

			imageLoader.displayImage(shop.getPicture(), holder.ivLogo, options);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView ivLogo;
		ImageView ivconfirm;
		TextView shopName;
		TextView shopDesc;
		TextView address;
		TextView distance;
	}

}
