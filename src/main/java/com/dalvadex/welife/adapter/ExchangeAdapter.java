/*
 * Binds a list of Exchange items to rows of image, name, description, cost label and exchange
 * button, and runs the exchange request when the button is pressed. getView fills recycled rows
 * through a ViewHolder and gives each button a listener that compares the balance shown in the
 * hosting MyIntegral screen with the item's cost. When the balance covers the cost, DoExchange
 * calls IntegralService off the main thread. On success it writes the returned balance into that
 * screen's tvIntegral and into the stored Member through Auth. The context must be a MyIntegral
 * activity, since both handlers cast to it.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.mine.MyIntegral;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.model.Exchange;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.service.IntegralService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.tools.Tools;
import com.dalvadex.welife.utils.UtilString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared display options for every row's logo, taken once from Tools.getListOptions in the
	 * constructor.
	 */
	DisplayImageOptions options;
	
	private Context context;
	private List<Exchange> exchanges;
	private IntegralService integralService;
	
	public ExchangeAdapter(Context context, List<Exchange> exchanges) {
		this.context = context;
		this.exchanges = exchanges;
		inflater = LayoutInflater.from(context);
		integralService = new IntegralService();
		options = Tools.getListOptions();
	}
	
	@Override
	public int getCount() {
		return exchanges.size();
	}

	@Override
	public Object getItem(int position) {
		return exchanges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exchange_list_item, parent, false);
			
			holder = new ViewHolder();
			holder.ivLogo = (ImageView)convertView.findViewById(R.id.ivLogo);
			holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
			holder.tvDesc = (TextView)convertView.findViewById(R.id.tvDesc);
			holder.tvCostIntegral = (TextView)convertView.findViewById(R.id.tvCostIntegral);
			holder.btnExchange = (Button)convertView.findViewById(R.id.btnExchange);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Exchange exchange = (Exchange)getItem(position);
		imageLoader.displayImage(exchange.pics, holder.ivLogo, options);
		holder.tvName.setText(exchange.name);
		holder.tvDesc.setText(exchange.desc);
		holder.tvCostIntegral.setText("需积分" + exchange.cost_integral);
		holder.btnExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The balance is parsed from the host screen's tvIntegral text, so that text must
				// be a plain number. After a successful exchange it holds String.valueOf(double),
				// e.g. "20.0", which parses back to 20.0.
				Double integral = Double.valueOf(((MyIntegral)context).tvIntegral.getText().toString().trim());
				// Example: a balance of 80 against a cost of 100 shows the short toast and sends
				// nothing. A balance of 120 against a cost of 100 starts DoExchange.
				if (integral < Double.valueOf(exchange.cost_integral)) {
					T.showShort(context, "积分不足");
				} else {
					new DoExchange().execute(exchange);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		ImageView ivLogo;
		public TextView tvName;
		public TextView tvDesc;
		public TextView tvCostIntegral;
		public Button btnExchange;
	}

	class DoExchange extends AsyncTask<Exchange, Void, Map<String, Object>> {

		private Exchange exchange;

		@Override
		protected Map<String, Object> doInBackground(Exchange... params) {
			exchange = params[0];
			Map<String, Object> map = integralService.doExchange(exchange.id, exchange.desc);
			// A null service result becomes an empty map so onPostExecute can call get on it; the
			// missing keys then go through UtilString's converters.
			if (map == null) {
				map = new HashMap<String, Object>();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = UtilString.obj2Int(result.get("errCode"));
			String errMsg = UtilString.obj2Str(result.get("errMsg"));
			String info = UtilString.obj2Str(result.get("info"));
			if (errCode == 1) {
				// On success the map must carry integral_count as a Double, since it is taken out
				// by a direct cast and unboxed.
				double integral_count = (Double)result.get("integral_count");
				T.showShort(context, info);
				//修改积分
				((MyIntegral)context).tvIntegral.setText(String.valueOf(integral_count));
				
				// The new balance is also saved into the stored Member, so a Member read back
				// later through Auth carries the same count now shown in tvIntegral.
				Auth auth = new Auth(context);
				Member member = auth.readAuth();
				member.setIntegral_count(integral_count);
				auth.saveOAuth(member);
			} else {
				Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
