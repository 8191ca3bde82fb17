/*
 * Posts a new merchant comment or edits an existing one. A text watcher keeps content current and
 * enables the confirm button only while the text is non-empty. The click builds or reuses a
 * Comment, then AddCommentTask sends it. A positive merchant id from the intent selects the add
 * call; otherwise the edit call is used with the id of the Comment passed in as an extra. Success
 * returns RESULT_OK and closes the screen.
 */
package com.dalvadex.welife.activity.shop;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.model.Comment;
import com.dalvadex.welife.service.CommentListService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;

import java.util.Map;

public class PostCommentActivity extends BaseActivity implements TextWatcher{

	private EditText etComment;
	private Button btnComfirm;
	
	/**
	 * 商户id
	 */
	private long merchant_id;
	/**
	 * 订单id
	 */
	private long order_id;
	/**
	 * 服务分数
	 */
	private int service = 100;
	/**
	 * 环境分数
	 */
	private int environment = 100;
	/**
	 * 口味分数
	 */
	private int taste = 100;
	/**
	 * 内容
	 */
	private String content;
	
	/**
	 * Shown on each confirm click and dismissed in onPostExecute on both success and failure.
	 */
	private LoadingDialog loading;
	
	private CommentListService commentListService;
	private Comment comment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = PostCommentActivity.this;
		commentListService = new CommentListService();
		member = App.getInstance().getMember();
		
		loading = new LoadingDialog(context);
		
		// Decides between add and edit in AddCommentTask; it is 0 when the extra is absent.
		merchant_id = getIntent().getLongExtra("id", 0);
		initActivity();
		
		// A passed-in comment is copied once into this.comment, so the click handler reuses it and
		// replaces only its content.
		Comment mComment = (Comment) getIntent().getSerializableExtra("comment");

		if (mComment != null) {
			if (this.comment == null) {
				this.comment = new Comment();
				this.comment.setMerchant_id(mComment.getMerchant_id());
				this.comment.setOrder_id(mComment.getOrder_id());
				this.comment.setService(mComment.getService());
				this.comment.setEnvironment(mComment.getEnvironment());
				this.comment.setTaste(mComment.getTaste());
				this.comment.setContent(mComment.getContent());
				this.comment.setId(mComment.getId());
			}
			// 修改评论，将评论内容映射到页面上
			etComment.setText(this.comment.getContent());
		}
	}

	private void initActivity() {
		
		etComment = (EditText) this.findViewById(R.id.etComment);
		etComment.addTextChangedListener(this);
		
		btnComfirm = (Button) this.findViewById(R.id.btnComfirm);
		btnComfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (NetUtils.isNetConn(context)) {
					// Built on the first click only when no comment was passed in; later clicks
					// reuse it and update only the content.
					if (comment == null) {
						comment = new Comment();
						comment.setMerchant_id(merchant_id);
						comment.setOrder_id(order_id);
						comment.setService(service);
						comment.setEnvironment(environment);
						comment.setTaste(taste);
					}
					comment.setContent(content);
					loading.show();
					new AddCommentTask().execute();
				} else {
					T.showShort(context, "网络未连接，请检查网络设置");
				}
			}
		});
		
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_post_comment;
	}
 
	@Override
	protected int activityLabel() {
		return R.string.title_post_comment;
	}

	 

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field's text rather than s; content feeds both the button state and the
		// comment that is sent.
		content = etComment.getText().toString();
		if(content.length()>0){
			btnComfirm.setEnabled(true);
			btnComfirm.setBackgroundResource(R.drawable.btn_blue);
		}else{
			btnComfirm.setEnabled(false);
			btnComfirm.setBackgroundResource(R.drawable.btn_blue_blur);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * 发表或修改商家评论任务
	 */
	class AddCommentTask extends AsyncTask<Void, Void, Map<String,Object>>{

		private Map<String,Object> map;
		@Override
		protected Map<String,Object> doInBackground(Void... params) {
			
			// A positive merchant id adds the built comment; otherwise the edit sends only the
			// comment id and the current content.
			if (merchant_id > 0) {
				map = commentListService.AddComment(member, comment);
			} else {
				map = commentListService.EditComment(member, comment.getId(), content);
			}
			
			return map;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode must be stored as an Integer in the map; a failure shows errMsg in a toast
			// and keeps the screen open.
			int errCode = (Integer) result.get("errCode");
			if(errCode == 1){
				setResult(RESULT_OK);
				finish();
			}else{
				T.showShort(context, result.get("errMsg").toString());
			}
			// Dismissed on both success and failure.
			loading.dismiss();
		}
	}
}
