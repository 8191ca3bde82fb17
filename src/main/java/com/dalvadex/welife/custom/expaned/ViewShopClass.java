/*
 * Two-column shop category picker: the left list shows top-level classes and the right list the
 * subclasses of the left selection. The constructor starts ClassTask to load the classes in the
 * background. Only when loading finishes does init inflate the layout, wire both lists and, inside
 * CommonShopListActivity, preselect a class. A choice is either a left class without subclasses or
 * any right subclass; it updates showName and is reported through OnSelectListener with its id and
 * name.
 */
package com.dalvadex.welife.custom.expaned;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.shop.CommonShopListActivity;
import com.dalvadex.welife.model.ShopClass;
import com.dalvadex.welife.service.ShopClassService;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家分类筛选：左边大类，右边所选大类的小类
 */
public class ViewShopClass extends RelativeLayout implements ViewBaseAction {
	private ListView lvLeft;
	private ListView lvRight;
	private ClassAdapter leftAdapter;
	private ClassAdapter rightAdapter;
	private String showName = "全部分类";
	/** 左边选中的位置 */
	private int selPosition;

	private List<ShopClass> classes;
	private OnSelectListener onSelectListener;
	private ShopClassService shopClassService;
	private Context context;

	public ViewShopClass(Context context) {
		super(context);
		this.setTag(1);
		this.context = context;
		shopClassService = new ShopClassService();
		// The view stays empty until the task finishes. Call setOnSelectListener right after
		// construction, because init may report a preselection at once.
		new ClassTask().execute();
	}

	/**
	 * Runs on the UI thread after loading. classes needs at least one entry, since showLeft reads
	 * classes.get(selPosition).
	 */
	private void init(Context context, List<ShopClass> result) {
		classes = result;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shop_class, this, true);

		setBackgroundColor(context.getResources().getColor(R.color.white));

		lvLeft = (ListView) findViewById(R.id.lvLeft);
		lvRight = (ListView) findViewById(R.id.lvRight);
		leftAdapter = new ClassAdapter(R.layout.shop_type_left);
		rightAdapter = new ClassAdapter(R.layout.shop_type_right);
		lvLeft.setAdapter(leftAdapter);
		lvRight.setAdapter(rightAdapter);

		// 从首页分类进入：选中该大类并按它加载商家
		if (context instanceof CommonShopListActivity) {
			CommonShopListActivity activity = (CommonShopListActivity) context;
			// 首页分类对应同名的大类；没有同名的（更多）是第0个全部分类
			for (int i = 0; i < classes.size(); i++) {
				if (classes.get(i).getCategory_name().equals(activity.getIntent().getStringExtra("parentName"))) {
					selPosition = i;
				}
			}
			showName = classes.get(selPosition).getCategory_name();
			// This call has no null check, so the listener must be set before loading ends.
			onSelectListener.getValue(classes.get(selPosition).getId(), showName);
		}
		showLeft();

		lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A left click switches the right list; a choice is reported here only for a class
				// without subclasses.
				selPosition = position;
				showLeft();
				ShopClass cls = classes.get(position);
				// 没有小类（全部分类）直接选中
				if (cls.getSubClasses() == null || cls.getSubClasses().isEmpty()) {
					if (onSelectListener != null) {
						showName = cls.getCategory_name();
						onSelectListener.getValue(cls.getId(), showName);
					}
				}
			}
		});

		lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The subclass is looked up under the current left selection. That selection
				// matches what the right list shows, since showLeft rebuilt the list for it.
				ShopClass.ShopSubClass sub = classes.get(selPosition).getSubClasses().get(position);
				if (onSelectListener != null) {
					showName = sub.getCategory_name();
					onSelectListener.getValue(sub.getId(), showName);
				}
			}
		});
	}

	/** 左边选中项高亮，右边显示它的小类 */
	private void showLeft() {
		// Both name lists are rebuilt from classes on every call; the right list gets -1, so none
		// of its rows is highlighted.
		List<String> names = new ArrayList<String>();
		for (ShopClass cls : classes) {
			names.add(cls.getCategory_name());
		}
		leftAdapter.setData(names, selPosition);

		List<String> subNames = new ArrayList<String>();
		List<ShopClass.ShopSubClass> subs = classes.get(selPosition).getSubClasses();
		if (subs != null) {
			for (ShopClass.ShopSubClass sub : subs) {
				subNames.add(sub.getCategory_name());
			}
		}
		rightAdapter.setData(subNames, -1);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public String getShowName() {
		// Falls back to 全部分类 when the chosen name is null or empty.
		return TextUtils.isEmpty(showName) ? "全部分类" : showName;
	}

	public interface OnSelectListener {
		public void getValue(long id, String showText);
	}

	/**
	 * hide and show do nothing; ExpandTabView calls them when the popup closes and opens.
	 */
	@Override
	public void hide() {}

	@Override
	public void show() {}

	/** 分类名列表 */
	class ClassAdapter extends BaseAdapter {
		private int layoutId;
		private List<String> names = new ArrayList<String>();
		private int selected = -1;

		ClassAdapter(int layoutId) {
			this.layoutId = layoutId;
		}

		void setData(List<String> names, int selected) {
			this.names = names;
			this.selected = selected;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public String getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(layoutId, parent, false);
			}
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			tvName.setText(names.get(position));
			// Backgrounds are set only in the list that has a selection, the left one: the
			// selected row is white and the other rows get the second colour. The right list keeps
			// its layout's background.
			if (selected >= 0) {
				view.setBackgroundColor(position == selected ? Color.WHITE : Color.parseColor("#f1f1f1"));
			}
			return view;
		}
	}

	class ClassTask extends AsyncTask<Void, Void, List<ShopClass>> {
		@Override
		protected List<ShopClass> doInBackground(Void... params) {
			// Runs off the UI thread.
			return shopClassService.queryClass();
		}

		@Override
		protected void onPostExecute(List<ShopClass> result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, where the layout can be inflated and the lists
			// changed.
			init(context, result);
		}
	}
}
