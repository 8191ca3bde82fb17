/*
 * Loads one address, chosen by the "id" extra, into an edit form, lets the user pick a new region
 * through a chain of province, city and district dialogs, and submits the result with EditTask.
 * Each region dialog fetches its entries with ProvinceTask using the id of the level above. All
 * levels share the provinces list, and the newest dialog's ProvinceAdapter is the one that gets
 * refreshed. The text watcher copies the four text fields into string fields and gates the save
 * button, and saving also requires a complete region in tvRegion.
 */
package com.dalvadex.welife.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.adapter.ProvinceAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.custom.CustomDialog;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.model.Address;
import com.dalvadex.welife.model.City;
import com.dalvadex.welife.service.AddressService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用   途：修改地址<br>
 */
public class AddressEdit extends BaseActivity implements TextWatcher{
	private EditText etConsignee,etMobile,etZipCode,etAddress;
	private RelativeLayout rlRegion;
	private TextView tvRegion;
	private Button btnSave,btnBack;
	/**
	 * Filled only by onTextChanged; because setText on a watched field also fires the watcher,
	 * loading the address fills them too.
	 */
	private String consignee,site,mobile,zipCode,province,city,district;
	private List<City> provinces = new ArrayList<City>();
	/**
	 * parentId is the id sent for the top, province level query; the other ids start from the
	 * loaded address and are replaced by each pick.
	 */
	private long parentId = 1,addressId,provinceId,cityId,districtId;
	private ListView lvProvince;
	private AddressService addressService;
	private CustomDialog provinceDialog,cityDialog,districtDialog;
	private ProvinceAdapter provinceAdapter;
	private Address address;
	private LoadingDialog loading;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		member = App.getInstance().getMember();
		addressService = new AddressService();
		loading = new LoadingDialog(this, "载入中...");
		initActivity();
	}
	
	private void initActivity() {
		etConsignee = (EditText) findViewById(R.id.etConsignee);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etZipCode = (EditText) findViewById(R.id.etZipCode);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etConsignee.addTextChangedListener(this);
		etMobile.addTextChangedListener(this);
		etZipCode.addTextChangedListener(this);
		etAddress.addTextChangedListener(this);
		rlRegion = (RelativeLayout) findViewById(R.id.rlRegion);
		rlRegion.setOnClickListener(this);
		tvRegion = (TextView) findViewById(R.id.tvRegion);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		
		if(null!=member){//有效会员
			loading.show();
			// A missing extra gives id 0, which is still sent to the query.
			addressId = getIntent().getLongExtra("id", 0);
			new AddressTask().execute(addressId);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlRegion:
			initProvince();
			break;
		case R.id.btnSave:
			// tvRegion is emptied when a province is picked and refilled only after a district is
			// picked, so an unfinished re-selection blocks saving here.
			if(!TextUtils.isEmpty(tvRegion.getText())){
				if (NetUtils.isNetConn(context)) {
					// Built from the strings captured by the text watcher and from the region ids,
					// which are the loaded ones unless the user picked new ones.
					address = new Address();
					address.setId(addressId);
					address.setConsignee(consignee);
					address.setProvince_id(provinceId);
					address.setCity_id(cityId);
					address.setDistrict_id(districtId);
				    address.setAddress(site);
					address.setMobile(mobile);
					address.setPost_code(zipCode);
					loading.show();
					loading.changeTip("请稍后...");
					new EditTask().execute();
				}else{
					T.showShort(context, "网络未连接，请检查网络设置");
				}
			}else{
				T.showShort(context, "请选择所在区域");
			}
			break;
		default:
			break;
		}
	}
	
	private void initProvince(){
		// A new dialog is made on every call, including when the city dialog's back button returns
		// here, and the province list is queried again each time.
		provinceDialog = new CustomDialog(context, R.layout.address_sel_region, R.string.dialog_title_select_region, null);
		provinceDialog.show();
		
		btnBack = (Button) provinceDialog.findViewById(R.id.dialogBack);
		btnBack.setBackgroundResource(R.drawable.top_close);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				provinceDialog.dismiss();
			}
		});
		
		lvProvince = (ListView) provinceDialog.findViewById(R.id.lvProvince);
		provinceAdapter = new ProvinceAdapter(context, provinces);
		lvProvince.setAdapter(provinceAdapter);
		
		// Cleared before the query because ProvinceTask appends; otherwise the previous level's
		// entries would stay in the list.
		provinces.clear();
		loading.show();
		loading.changeTip("载入中...");
		new ProvinceTask().execute(parentId);
		
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				City entity = provinceAdapter.getItem(position);
				// Updated before the lower levels are chosen; closing a later dialog leaves this
				// new id beside the old city and district ids, but the emptied tvRegion stops
				// saving.
				provinceId = entity.getId();
				province = entity.getRegion_name();
				tvRegion.setText("");// 重选地区：选完区才显示，未选完不能保存
				initCity(provinceId);
				provinceDialog.dismiss();
			}
		});
	
	}
	
	private void initCity(long provinceId){
		cityDialog = new CustomDialog(context, R.layout.address_sel_region, R.string.dialog_title_select_region, null);
		cityDialog.show();
		
		btnBack = (Button) cityDialog.findViewById(R.id.dialogBack);
		// Unlike the province dialog's close icon, this back button reopens the province dialog,
		// which reloads the province list.
		btnBack.setBackgroundResource(R.drawable.top_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cityDialog.dismiss();
				initProvince();
			}
		});
		
		lvProvince = (ListView) cityDialog.findViewById(R.id.lvProvince);
		// Replacing provinceAdapter matters because ProvinceTask notifies whichever adapter is
		// current, and the item listener below reads from it.
		provinceAdapter = new ProvinceAdapter(context, provinces);
		lvProvince.setAdapter(provinceAdapter);
		
		provinces.clear();
		loading.show();
		loading.changeTip("载入中...");
		new ProvinceTask().execute(provinceId);
		
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				City entity = provinceAdapter.getItem(position);
				cityId = entity.getId();
				city = entity.getRegion_name();
				initDistrict(cityId);
				cityDialog.dismiss();
			}
		});
	
	}
	
	private void initDistrict(long cid){
		districtDialog = new CustomDialog(context, R.layout.address_sel_region, R.string.dialog_title_select_region, null);
		districtDialog.show();
		
		// Going back here returns to the city level of the province picked last and reloads that
		// city list.
		btnBack = (Button) districtDialog.findViewById(R.id.dialogBack);
		btnBack.setBackgroundResource(R.drawable.top_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				districtDialog.dismiss();
				initCity(provinceId);
			}
		});
		
		lvProvince = (ListView) districtDialog.findViewById(R.id.lvProvince);
		provinceAdapter = new ProvinceAdapter(context, provinces);
		lvProvince.setAdapter(provinceAdapter);
		
		provinces.clear();
		loading.show();
		loading.changeTip("载入中...");
		new ProvinceTask().execute(cid);
		
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				City entity = provinceAdapter.getItem(position);
				districtId = entity.getId();
				district = entity.getRegion_name();
				// Only this last pick writes tvRegion; for example, picks A, B and C give "A B C",
				// which then lets save proceed.
				tvRegion.setText(province+" "+city+" "+district);
				districtDialog.dismiss();
			}
		});
	
	}
	
	protected int layoutResID() {
		return R.layout.activity_add_address;
	}
	
	protected int activityLabel() {
		return R.string.title_edit_address;
	}
	
	class AddressTask extends AsyncTask<Long, Void, Address>{

		@Override
		protected Address doInBackground(Long... id) {
			return addressService.queryAddressById(member, id[0]);
		}
		
		@Override
		protected void onPostExecute(Address result) {
			super.onPostExecute(result);
			// A null result leaves the form empty, but the loading dialog is still dismissed
			// below.
			if(null!=result){
				etConsignee.setText(result.getConsignee());
				etMobile.setText(result.getMobile());
				etZipCode.setText(result.getPost_code());
				tvRegion.setText(result.getProvince()+" "+result.getCity()+" "+result.getDistrict());
				etAddress.setText(result.getAddress());
				provinceId = result.getProvince_id();
				cityId = result.getCity_id();
				districtId = result.getDistrict_id();
			}
			loading.dismiss();
		}
		
	}
	
	class ProvinceTask extends AsyncTask<Long, Void, List<City>>{

		@Override
		protected List<City> doInBackground(Long... params) {
			return addressService.queryProvince(params[0]);
		}
		
		@Override
		protected void onPostExecute(List<City> result) {
			super.onPostExecute(result);
			// Appends to the shared list, which the dialog method that started this task cleared
			// beforehand.
			provinces.addAll(result);
			provinceAdapter.notifyDataSetChanged();
			loading.dismiss();
		}
		
	}
	
	class EditTask extends AsyncTask<Void, Void, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(Void... v) {
			return addressService.editAddress(member, address);
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// An errCode of 1 means success and closes the screen; any other value shows the
			// errMsg entry and keeps the form open.
			if((Integer)result.get("errCode")==1){
				T.showShort(context, "修改成功");
				finish();
			}else{
				T.showShort(context, result.get("errMsg").toString());
			}
			loading.dismiss();
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// All four fields are re-read on every change, not only the one being edited, so the
		// strings always match what is on screen.
		consignee = etConsignee.getText().toString();
		mobile = etMobile.getText().toString();
		zipCode = etZipCode.getText().toString();
		site = etAddress.getText().toString();
		// Save needs a non-empty consignee, mobile and address and a postcode of exactly six
		// characters; for example "10001" keeps the button disabled and "100010" enables it.
		if(consignee.length()>0&&mobile.length()>0&&zipCode.length()==6&&site.length()>0){
			btnSave.setEnabled(true);
			btnSave.setBackgroundResource(R.drawable.btn_blue);
		}else{
			btnSave.setEnabled(false);
			btnSave.setBackgroundResource(R.drawable.btn_blue_blur);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
}
