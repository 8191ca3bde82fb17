/*
 * Lets the user pick a city from a list loaded from the cache or the server and grouped by initial
 * letter. A side index jumps to each group, and a shortcut selects the located city. CityTask
 * fills cities and the list of distinct letters once, in list order, and both adapters read those
 * lists directly. Picking a city stores its name and id in shared preferences and returns to
 * MainActivity, reopening the tab number that was passed in as item.
 */
package com.dalvadex.welife.activity.shop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.model.City;
import com.dalvadex.welife.service.CityService;
import com.dalvadex.welife.tools.SPTools;
import com.dalvadex.welife.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 */
public class SelectCity extends BaseActivity {

	// 返回首页的tab
	private int item;

	private TextView tvCurrCity, tvGpsCity;

	// 城市列表
	private ListView lvCity;
	private List<City> cities = new ArrayList<City>();
	private CityAdapter cityAdapter;

	// 字母索引
	private ListView lvLetter;
	private List<String> letters = new ArrayList<String>();
	private LetterAdapter letterAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// item is the tab index from the launching intent, defaulting to 0, and is sent back to
		// MainActivity unchanged.
		item = getIntent().getIntExtra("item", 0);

		tvCurrCity = (TextView) findViewById(R.id.tvCurrCity);
		tvCurrCity.setText(getIntent().getStringExtra("selCity"));

		// 定位城市
		tvGpsCity = (TextView) findViewById(R.id.tvGpsCity);
		// Falls back to a fixed city name when App has no located city.
		tvGpsCity.setText(App.getInstance().city == null ? "北京市" : App.getInstance().city);
		tvGpsCity.setOnClickListener(this);

		lvCity = (ListView) findViewById(R.id.lvCity);
		cityAdapter = new CityAdapter();
		lvCity.setAdapter(cityAdapter);
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions map one-to-one onto cities because CityAdapter shows every entry
				// in order.
				selectCity(cities.get(position));
			}
		});

		lvLetter = (ListView) findViewById(R.id.lvLetter);
		letterAdapter = new LetterAdapter();
		lvLetter.setAdapter(letterAdapter);
		lvLetter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String letter = letters.get(position);
				showLetter(letter);
				// Scrolls to the first city whose letter matches the tapped one. letters holds
				// only letters taken from cities, so a match exists once the list has loaded.
				for (int i = 0; i < cities.size(); i++) {
					if (letter.equals(cities.get(i).getLetter())) {
						lvCity.setSelection(i);
						break;
					}
				}
			}
		});

		showLoading();
		new CityTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvGpsCity) {// 选择定位城市
			// Looks the located name up by exact region name; if no city matches, or the list has
			// not loaded yet, the tap does nothing.
			String gpsCity = tvGpsCity.getText().toString();
			for (City city : cities) {
				if (gpsCity.equals(city.getRegion_name())) {
					selectCity(city);
					break;
				}
			}
		}
	}

	/** 保存选择的城市，回到首页 */
	private void selectCity(City city) {
		SPTools.put(context, "SP_SEL_CITY", city.getRegion_name());
		SPTools.put(context, "SP_SEL_CITY_ID", city.getId());
		Intent intent = new Intent(context, MainActivity.class);
		// If MainActivity is already in the task, CLEAR_TOP removes the screens above it,
		// including this one, instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("item", item);
		startActivity(intent);
		finish();
	}

	/** 中间显示选中的字母 */
	private void showLetter(String letter) {
		// Inflated with no parent because the view is handed to a Toast rather than attached to a
		// layout.
		TextView tv = (TextView) getLayoutInflater().inflate(R.layout.city_letter, null);
		tv.setText(letter);
		Toast toast = new Toast(context);
		toast.setView(tv);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/** 城市列表：先读缓存，没有则从服务器取 */
	class CityTask extends AsyncTask<Void, Void, List<City>> {

		@Override
		protected List<City> doInBackground(Void... params) {
			CityService service = new CityService();
			// Cache first: an empty or missing cached JSON triggers a network fetch, and both
			// sources go through the same parser.
			String json = CacheUtil.getUrlCache("/ac.dat");
			if (TextUtils.isEmpty(json)) {
				json = service.getServiceData(CityService.CITY_URI);
			}
			return service.parseCities(json);
		}

		@Override
		protected void onPostExecute(List<City> result) {
			super.onPostExecute(result);
			// Hides the loading tip that onCreate started before the lists are filled.
			cancelErrTip();
			// Appends to the lists rather than replacing them. letters keeps the first-seen order
			// without duplicates, so cities lettered A, A, B, C give the index [A, B, C]. The
			// header and index logic assume the parsed list is already grouped by letter.
			for (City city : result) {
				cities.add(city);
				if (!letters.contains(city.getLetter())) letters.add(city.getLetter());
			}
			cityAdapter.notifyDataSetChanged();
			letterAdapter.notifyDataSetChanged();
		}
	}

	/** 城市，每组第一个显示字母 */
	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.city_item, parent, false);
			}
			TextView tvLetter = (TextView) convertView.findViewById(R.id.letter);
			String letter = cities.get(position).getLetter();
			tvLetter.setText(letter);
			// The letter header shows only on the first row of each run, meaning row 0 or a row
			// whose letter differs from the row above; for letters A, A, B the headers show on
			// rows 0 and 2.
			tvLetter.setVisibility(position == 0 || !letter.equals(cities.get(position - 1).getLetter()) ? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.cityName)).setText(cities.get(position).getRegion_name());
			return convertView;
		}
	}

	/** 字母索引 */
	class LetterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return letters.size();
		}

		@Override
		public Object getItem(int position) {
			return letters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.city_letter_index, parent, false);
			}
			((TextView) convertView).setText(letters.get(position));
			return convertView;
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_select_city;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_select_city;
	}

}
