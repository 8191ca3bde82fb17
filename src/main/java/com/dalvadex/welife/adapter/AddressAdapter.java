/*
 * Lists the member's delivery addresses and marks the default one with a checked icon. Tapping a
 * row's icon opens a confirmation dialog; on confirm, SetDefaultTask asks AddressService to make
 * that address the default. On success every address in the list is cleared and the chosen one is
 * flagged, so after the redraw one row shows as default. The adapter keeps the caller's list, so
 * the caller sees these flag changes.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.custom.CustomDialog;
import com.dalvadex.welife.model.Address;
import com.dalvadex.welife.service.AddressService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.UtilString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址列表，可设为默认地址
 */
public class AddressAdapter extends BaseAdapter {
	private Context context;
	private List<Address> addresses;
	private AddressService addressService;
	/**
	 * Holds the most recent dialog so that the dialog's own listener can dismiss it.
	 */
	private CustomDialog dialog;

	public AddressAdapter(Context context, List<Address> addresses, AddressService addressService) {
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
		ImageView ivSelect;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.address_item, parent, false);
			holder.tvConsignee = (TextView) convertView.findViewById(R.id.tvConsignee);
			holder.tvMobile = (TextView) convertView.findViewById(R.id.tvMobile);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// final so that the listener created for this row keeps the address bound now; recycled
		// rows get a new listener on each bind.
		final Address address = getItem(position);
		holder.tvConsignee.setText(address.getConsignee());
		holder.tvMobile.setText(address.getMobile());
		holder.tvAddress.setText(address.getProvince() + " " + address.getCity() + " " + address.getDistrict() + " "
				+ address.getAddress());
		// Only an is_default of 1 counts as the default; any other value draws the empty box.
		if (address.getIs_default() == 1) {// 默认地址
			holder.ivSelect.setImageResource(R.drawable.cb_s_selected);
		} else {
			holder.ivSelect.setImageResource(R.drawable.cb_s_normal);
		}
		holder.ivSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确认后设为默认地址
				dialog = new CustomDialog(context, R.string.dialog_set_default, new CustomDialog.DialogListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btnAffirm:
							new SetDefaultTask().execute(address);
							break;
						}
						// Dismisses on any button, after starting the task only for btnAffirm.
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		return convertView;
	}

	class SetDefaultTask extends AsyncTask<Address, Void, Map<String, Object>> {

		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so the
		 * result is applied to the address that was sent.
		 */
		private Address address;

		@Override
		protected Map<String, Object> doInBackground(Address... params) {
			address = params[0];
			// The member is read from App when the task runs, not when the adapter was built.
			Map<String, Object> map = addressService.setDefault(App.getInstance().getMember(), address.getId());
			// A null service result becomes an empty map so that onPostExecute can look up keys
			// directly.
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
				T.showShort(context, "设置成功");
				// Clears every flag before setting the chosen one, keeping a single default
				// locally without reloading from the server.
				for (Address a : addresses) {
					a.setIs_default(0);
				}
				address.setIs_default(1);
				notifyDataSetChanged();
			} else {
				T.showShort(context, UtilString.obj2Str(result.get("errMsg")));
			}
		}
	}
}
