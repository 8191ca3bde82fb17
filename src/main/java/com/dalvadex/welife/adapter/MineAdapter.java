/*
 * Binds a list of Elem entries to menu rows of icon, title and a tip view that carries a
 * BadgeView. Each newly inflated row gets one badge attached to tvTip, with a fixed background
 * colour and white text. Every bind then sets the icon, the title, and the badge's text size and
 * position.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.dalvadex.welife.R;
import com.dalvadex.welife.model.Elem;

import java.util.List;

public class MineAdapter extends BaseAdapter {
	private Context context;
	public List<Elem> elems;

	public MineAdapter(Context context, List<Elem> elems) {
		this.elems = elems;
		this.context = context;
	}

	@Override
	public int getCount() {
		return elems.size();
	}

	@Override
	public Elem getItem(int position) {
		return elems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.mine_item, parent, false);			
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
			holder.tvText = (TextView) view.findViewById(R.id.tvName);
			holder.tvTip = (TextView) view.findViewById(R.id.tvTip);		
			
			// The badge is created once per inflated row and kept in the holder, so a reused row
			// does not attach a second badge to the same tip view.
			holder.badge = new BadgeView(context, holder.tvTip);
			holder.badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.bg_f66));
			holder.badge.setTextColor(Color.WHITE);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Elem elem = getItem(position);
		holder.ivIcon.setImageResource(elem.resId);
		// A positive elemName is used as a string resource id; otherwise the plain name field is
		// shown.
		if(elem.elemName >0 ){
			holder.tvText.setText(elem.elemName);	
		} else {
			holder.tvText.setText(elem.name);
		}
		holder.badge.setTextSize( TypedValue.COMPLEX_UNIT_SP, 10);
		holder.badge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
		return view;
	}

	static class ViewHolder {
		ImageView ivIcon;
		TextView tvText;
		TextView tvTip;
		BadgeView badge;
	}
}
