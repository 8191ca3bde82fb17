/*
 * Lists delivery addresses with a delete area on each row. Tapping it sends the delete request at
 * once, without confirmation. On errCode 1 the address is removed from the caller's list and the
 * view is refreshed; on failure errMsg is shown and the list is left unchanged.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.model.Address;
import com.dalvadex.welife.service.AddressService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.UtilString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址管理，逐条删除
 */
public class AddressDelAdapter extends BaseAdapter {
	private Context context;
	private List<Address> addresses;
	private AddressService addressService;

	public AddressDelAdapter(Context context, List<Address> addresses, AddressService addressService) {
		this.context = context;
		this.addresses = addresses;
		this.addressService = addressService;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Address getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView tvConsignee;
		TextView tvMobile;
		TextView tvAddress;
		RelativeLayout delete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.address_del_item, parent, false);
			holder.tvConsignee = (TextView) convertView.findViewById(R.id.tvConsignee);
			holder.tvMobile = (TextView) convertView.findViewById(R.id.tvMobile);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.delete = (RelativeLayout) convertView.findViewById(R.id.layoutDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// final so that this row's listener deletes the address bound now; the listener is
		// replaced whenever a recycled row is bound again.
		final Address address = getItem(position);
		holder.tvConsignee.setText(address.getConsignee());
		holder.tvMobile.setText(address.getMobile());
		holder.tvAddress.setText(address.getProvince() + " " + address.getCity() + " " + address.getDistrict() + " "
				+ address.getAddress());
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DeleteTask().execute(address);
			}
		});
		return convertView;
	}

	class DeleteTask extends AsyncTask<Address, Void, Map<String, Object>> {

		/**
		 * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground.
		 */
		private Address address;

		@Override
		protected Map<String, Object> doInBackground(Address... params) {
			address = params[0];
			// The member is read from App when the task runs.
			Map<String, Object> map = addressService.deleteAddress(App.getInstance().getMember(), address.getId());
			// A null service result becomes an empty map so that onPostExecute can read errCode
			// without a null check.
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
				T.showShort(context, "删除成功");
				// remove(Object) drops this Address from the shared list and does nothing if it is
				// already gone.
				addresses.remove(address);
				notifyDataSetChanged();
			} else {
				T.showShort(context, UtilString.obj2Str(result.get("errMsg")));
			}
		}
	}
}
