/*
 * Lists the signed-in member's saved addresses through an AddressDelAdapter that is handed the
 * same AddressService, and opens AddressAdd when the add row is tapped. The list is refilled on
 * every resume, so changes made in screens opened from here appear on return.
 */
package com.dalvadex.welife.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.adapter.AddressDelAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.model.Address;
import com.dalvadex.welife.service.AddressService;

import java.util.ArrayList;
import java.util.List;

/**
 * 用   途：己方收货地址<br> 
 */
public class AddressDel extends BaseActivity {
	/**
	 * Set in onCreate, so it refers to the most recently created instance of this screen.
	 */
	public static AddressDel instance;
	private RelativeLayout rlAddAddress;
	private ListView lvAddress;

	private AddressDelAdapter adapter;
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
		// Clearing first matters because the task appends; without it each resume would add a
		// second copy of every address.
		if(null!=member){//有效会员
			addresses.clear();
			new AddressTask().execute();
		}
	}

	private void initActivity() {
		rlAddAddress = (RelativeLayout) findViewById(R.id.rlAddAddress);
		rlAddAddress.setOnClickListener(this);
		
		lvAddress = (ListView) findViewById(R.id.lvAddress);
		// The adapter keeps this same list object, so the task only changes the list and notifies
		// instead of creating a new adapter.
		adapter = new AddressDelAdapter(this, addresses,addressService);
		lvAddress.setAdapter(adapter);
		lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
			
			
		});
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlAddAddress:
			Intent intent  = new Intent(context,AddressAdd.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		}
	}
	
	
	
	class AddressTask extends AsyncTask<Void, Void, List<Address>>{

		@Override
		protected List<Address> doInBackground(Void... params) {
			return addressService.queryAddress(member);
		}
		
		@Override
		protected void onPostExecute(List<Address> result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the query, so the list and adapter can be changed here.
			addresses.addAll(result);
			adapter.notifyDataSetChanged();
		}
		
	}

	protected int layoutResID() {
		return R.layout.activity_address;
	}
	
	protected int activityLabel() {
		return R.string.title_address;
	}

}
