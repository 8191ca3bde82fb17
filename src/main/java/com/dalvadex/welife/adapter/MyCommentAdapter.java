/*
 * Lists the user's own comments with shop name, content and posting time, and offers delete and
 * edit actions on each row. The public isHide flag shows or hides every row's action layout.
 * Delete runs DeleteComment, which calls CommentListService off the main thread; on success it
 * removes the comment from the list and refreshes the view. Edit starts PostCommentActivity for a
 * result from the hosting MyComment activity, so the context must be that activity.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.mine.MyComment;
import com.dalvadex.welife.activity.shop.PostCommentActivity;
import com.dalvadex.welife.model.Comment;
import com.dalvadex.welife.service.CommentListService;
import com.dalvadex.welife.utils.UtilString;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommentAdapter extends BaseAdapter {

	private Context context;
	private List<Comment> comments;
	private CommentListService commentListService;
	private SimpleDateFormat sdf;
	/**
	 * Applies to all rows at once; a change shows only when the rows are bound again.
	 */
	public boolean isHide;

	public MyCommentAdapter(Context context, List<Comment> comments) {
		this.context = context;
		this.comments = comments;
		commentListService = new CommentListService();
		// One formatter is reused for all rows, with the default locale and time zone.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Comment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView addTime;
		TextView content;
		TextView shopName;
		RelativeLayout delete;
		RelativeLayout revise;
		RelativeLayout hideLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_comment_item, parent, false);
			vh = new ViewHolder();
			vh.addTime = (TextView) convertView.findViewById(R.id.tvAddTime);
			vh.content = (TextView) convertView.findViewById(R.id.tvContent);
			vh.shopName = (TextView) convertView.findViewById(R.id.tvShopName);
			vh.hideLayout = (RelativeLayout) convertView
					.findViewById(R.id.hideLayout);
			vh.delete = (RelativeLayout) convertView
					.findViewById(R.id.layoutDelete);
			vh.revise = (RelativeLayout) convertView
					.findViewById(R.id.layoutRevise);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final Comment comment = getItem(position);
		if (comment != null) {
			// add_time is in seconds and Date expects milliseconds, so a value of 60 becomes 60000
			// ms, one minute past the epoch.
			String date = sdf.format(new Date(comment.getAdd_time() * 1000));
			vh.addTime.setText("评价时间 : " + date);
			vh.shopName.setText(comment.getMerchant_name());
			vh.content.setText(comment.getContent());
			if (isHide) {
				vh.hideLayout.setVisibility(View.VISIBLE);
			} else {
				vh.hideLayout.setVisibility(View.GONE);
			}
		}
		// Listeners are set on every bind and replace those of the row's earlier item, so each
		// reused row acts on the comment it now shows.
		vh.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DeleteComment().execute(comment);
			}
		});

		vh.revise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, PostCommentActivity.class);
				// Request code 5 identifies this edit when the result returns to MyComment.
				i.putExtra("comment", comment);
				((MyComment)context).startActivityForResult(i, 5);
			}
		});

		return convertView;
	}

	class DeleteComment extends
			AsyncTask<Comment, Void, Map<String, Object>> {

		private Comment comment;

		@Override
		protected Map<String, Object> doInBackground(Comment... params) {
			comment = params[0];
			Map<String, Object> map = commentListService
					.DeleteComment(comment.getId());
			// A null response becomes an empty map so onPostExecute can read from it.
			if (map == null) {
				map = new HashMap<String, Object>();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = UtilString.obj2Int(result.get("errCode"));
			// Only errCode 1 removes the comment and refreshes the list; any other result shows
			// nothing.
			if (errCode == 1) {
				Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
				comments.remove(comment);
				notifyDataSetChanged();
			}
		}
	}
}
