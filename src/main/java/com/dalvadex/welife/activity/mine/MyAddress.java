/*
 * Lists the signed-in member's addresses and routes from them: tapping an address opens
 * AddressEdit with its id, the add row opens AddressAdd, and the management label opens
 * AddressDel. The list is requested again on every resume with a loading indicator, and the label
 * is shown only when at least one address exists.
 */
package com.dalvadex.welife.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.adapter.AddressAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.model.Address;
import com.dalvadex.welife.service.AddressService;

import java.util.ArrayList;
import java.util.List;

/**
 * 用   途：己方收货地址<br> 
 */
public class MyAddress extends BaseActivity {
	/**
	 * Set in onCreate, so it holds the most recently created instance.
	 */
	public static MyAddress instance;
	private RelativeLayout rlAddAddress;
	private ListView lvAddress;
	private TextView tvEdit;

	private AddressAdapter adapter;
	private List<Address> addresses = new ArrayList<Address>();
	private AddressService addressService;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;
		member = App.getInstance().getMember();
		addressService = new AddressService();
		initActivity();
	}

	protected void onResume() {
		super.onResume();
		if(null!=member){//有效会员
			// The task appends, so the list is cleared first to avoid doubled entries after
			// returning from the screens opened here.
			addresses.clear();
			showLoading();
			new AddressTask().execute();
		}
	}

	private void initActivity() {
		tvEdit = (TextView) findViewById(R.id.tvOther);
		tvEdit.setOnClickListener(this);
		
		rlAddAddress = (RelativeLayout) findViewById(R.id.rlAddAddress);
		rlAddAddress.setOnClickListener(this);
		
		lvAddress = (ListView) findViewById(R.id.lvAddress);
		adapter = new AddressAdapter(this, addresses,addressService);
		lvAddress.setAdapter(adapter);
		lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		 	Intent intent = new Intent(context, AddressEdit.class);
		    // AddressEdit reads this value as "id" and falls back to 0 when it is missing.
		    intent.putExtra("id", adapter.getItem(position).getId());
			startActivity(intent);
			}
			
			
		});
	}
	
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rlAddAddress:
			 intent  = new Intent(context,AddressAdd.class);
			 break;
		case R.id.tvOther://地址管理
			 intent = new Intent(context,AddressDel.class);
			 intent.putExtra("selPosition", 0);
			 break;
		}
		startActivity(intent);
	}
	
	class AddressTask extends AsyncTask<Void, Void, List<Address>>{
		@Override
		protected List<Address> doInBackground(Void... params) {
			return addressService.queryAddress(member);
		}
		
		@Override
		protected void onPostExecute(List<Address> result) {
			super.onPostExecute(result);
			// A null or empty result hides the label with INVISIBLE, so the label keeps its space
			// in the layout.
			if(null!=result&&result.size()>0){
				tvEdit.setText("管理");
				tvEdit.setVisibility(View.VISIBLE);
			}else{
				tvEdit.setVisibility(View.INVISIBLE);
			}
			// Null is checked again because the branch above handles null and empty together,
			// while addAll only needs to skip null.
			if(null!=result){
				addresses.addAll(result);
			}
			adapter.notifyDataSetChanged();
			cancelErrTip();
		}
		
	}

	protected int layoutResID() {
		return R.layout.activity_address;
	}
	
	protected int activityLabel() {
		return R.string.title_address;
	}

}
