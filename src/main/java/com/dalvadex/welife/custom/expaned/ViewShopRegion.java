/*
 * A white list panel of the regions of one city, loaded off the UI thread. The cityId constructor
 * tags the view 0 and starts RegionTask, and that task's onPostExecute inflates the layout and
 * binds the returned regions through init. Tapping a row stores the region name as the shown label
 * and passes the region id and name to the listener, but only when a listener is set. getShowName
 * falls back to the whole-city label while no name is stored. The one-argument and AttributeSet
 * constructors inflate nothing and start no load.
 */
package com.dalvadex.welife.custom.expaned;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvadex.welife.R;
import com.dalvadex.welife.model.City;
import com.dalvadex.welife.service.CityService;

import java.util.List;

public class ViewShopRegion extends RelativeLayout implements ViewBaseAction {
	private ListView lvRegion;
	private ShopRegionAdapter regionAdapter;
	private String showName = "全城";
    /** 当前选中的位置 */
	private int selPosition;
	
	private OnSelectListener onSelectListener;
	private CityService cityService;
	private Context context;
	private long cityId;

	public ViewShopRegion(Context context) {
		super(context);
	}

	public ViewShopRegion(Context context, long cityId) {
		super(context);
		this.setTag(0);
		this.context = context;
		this.cityId = cityId;
		cityService = new CityService();
		// The list does not exist until this task finishes; the listener field is read only when a
		// row is tapped, so setOnSelectListener works before or after loading.
		new RegionTask().execute();
	}

	public ViewShopRegion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void init(Context context, List<City> regions) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shop_region, this, true);
		
		setBackgroundColor(context.getResources().getColor(R.color.white));
		
		lvRegion = (ListView)findViewById(R.id.lvRegion);
		regionAdapter = new ShopRegionAdapter(context, regions);
		// selPosition keeps its default of 0 in this file, so the first row is the one marked as
		// selected.
		regionAdapter.setSelectedPositionNoNotify(selPosition);
		lvRegion.setAdapter(regionAdapter);
		
		regionAdapter.setOnItemClickListener(new ShopRegionAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				City city = regionAdapter.getItem(position);
				String region = city.getRegion_name();
				// Without a listener the tap is ignored entirely, and showName is not updated
				// either.
				if (onSelectListener!=null) {
					showName = region;
					onSelectListener.getValue(city.getId(), region);
				}
			}
		});
	}
	
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}
	
	public String getShowName() {
		// A null or empty name falls back to the whole-city label.
		return TextUtils.isEmpty(showName)?"全城":showName;
	}

	public interface OnSelectListener {
		public void getValue(Long regionId, String areaName);
	}

	@Override
	public void hide() {}

	@Override
	public void show() {}
	
	class RegionTask extends AsyncTask<Void, Void, List<City> > {
		@Override
		protected List<City> doInBackground(Void... params) {
			// Runs on a background thread, so the network query does not block the UI.
			return cityService.queryRegion(cityId);
		}
		
		@Override
		protected void onPostExecute(List<City> result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, which is why inflating and binding views
			// happens here; the result goes to the adapter unchecked.
			init(context, result);
		}
	}

}
