/*
 * Shows a shop's goods as list rows with a picture, sales count, name, market price and shop
 * price. Each row's child views are found once when the row is inflated and kept in a ViewHolder
 * stored as the view's tag. When the list recycles the row, the holder is reused. Pictures load
 * through the shared image loader, and a placeholder drawable is shown when no picture address is
 * given.
 */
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
import com.dalvadex.welife.model.Goods;
import com.dalvadex.welife.tools.Tools;

import java.util.List;

public class ShopGoodsAdapter extends BaseAdapter {

    private List<Goods> mList;
    LayoutInflater inflater = null;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private Context context;
    public ShopGoodsAdapter(Context context, List<Goods> mList) {
        this.context = context;
    	this.mList = mList;
        inflater = LayoutInflater.from(context);
        this.options = Tools.getListOptions();
    }

    public int getCount() {
        return mList.size();
    }

    /**
     * Returns Object, as the base class declares, so getView has to cast the result to Goods.
     */
    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder vh;
        if (convertView == null) {
        	vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.shop_goods_item, null);
            vh.ivLogo = ((ImageView) convertView.findViewById(R.id.ivLogo));
            vh.saleNum = ((TextView) convertView.findViewById(R.id.saleNum));
            vh.goodsName = ((TextView) convertView.findViewById(R.id.goodsName));
            vh.mkPrice = ((TextView) convertView.findViewById(R.id.mkPrice));
            vh.shopPrice = ((TextView) convertView.findViewById(R.id.shopPrice));
            // The holder travels with the view as its tag, which lets the else branch below get
            // the children back without calling findViewById again.
            convertView.setTag(vh);
        } else {
        	vh = (ViewHolder) convertView.getTag();
        }
        Goods good  = (Goods) getItem(position);
        vh.saleNum.setText("销量"+good.getSale_num()+"份");
        vh.goodsName.setText(good.getGoods_name());
        // Concatenation turns the price into a String, so setText displays it as text.
        vh.mkPrice.setText(good.getMarket_price()+"");
        vh.shopPrice.setText(good.getShop_price()+"");
        String logo = good.getPicture(); 
        // Both an empty value and the literal text "null" count as having no picture. For example,
        // a logo of "null" shows the temp_m drawable instead of being handed to the loader as an
        // address.
        if(TextUtils.isEmpty(logo)||"null".equals(logo)){
        	vh.ivLogo.setImageResource(R.drawable.temp_m);
        }else{
        	imageLoader.displayImage(logo, vh.ivLogo, options);
        }
        return convertView;
    }
        class ViewHolder {
        	ImageView ivLogo;
        	TextView saleNum;
        	TextView goodsName;
        	TextView  mkPrice;
        	TextView shopPrice;
        }

}
