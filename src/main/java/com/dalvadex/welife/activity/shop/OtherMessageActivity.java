/*
 * Shows a shop's name, bus directions, features and atmosphere for the shop id passed in the
 * intent. onCreate binds the text views and, for a positive id only, starts MessageTask. The task
 * fetches the detail map off the main thread and fills the views when the result code signals
 * success.
 */
package com.dalvadex.welife.activity.shop;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.model.Shop;
import com.dalvadex.welife.service.ShopService;

import java.util.HashMap;
import java.util.Map;

public class OtherMessageActivity extends BaseActivity {
	
	// 商户名
	private TextView shopName;
	// 公交信息
	private TextView busMessage;
	// 商户特色
	private TextView shopSpecial;
	// 商户氛围
	private TextView shopEnvir;
	
	
	/**
	 * A value of 0 means no id arrived in the intent, and no query is made.
	 */
	private long id = 0 ;
	
	private ShopService shopService ;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shopName = (TextView)findViewById(R.id.tvShopName) ;
		busMessage = (TextView)findViewById(R.id.tvBusMessage) ;
		shopSpecial = (TextView)findViewById(R.id.tvShopSpecial) ;
		shopEnvir = (TextView)findViewById(R.id.tvShopEnvir) ;
		id = getIntent().getLongExtra("id", 0);
		// With a missing or non-positive id the service is never created and the views keep their
		// layout text.
		if(id>0){
			shopService = new ShopService();
			new MessageTask().execute();
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_other_message;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_other;
	}
	

	/**
	 * 查询商家信息 异步
	 */
	class MessageTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Converts a null result into an empty map, so onPostExecute can read keys without a
			// null check.
			Map<String, Object> map = shopService.queryShopDetail(id);
			if (map == null) {
				map = new HashMap<String, Object>();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			Integer errCode = (Integer) result.get("errCode");
			// A missing code, as in the empty map, or any value other than 1 leaves the views
			// unchanged.
			if (errCode != null && errCode==1) {
				Shop shop = (Shop) result.get("shop") ;
				shopName.setText("商户名 :" + shop.getMerchant_name());
				busMessage.setText( "公交信息 :" +shop.getBus_info());
				// Unlike the other three fields, this text is set without a label prefix.
				shopSpecial.setText(shop.getAdvance());
				shopEnvir.setText("商户氛围 :" + shop.getAtmosphere());
			}
		}
	}
}
