/*
 * Builds and binds one blacklist row: tapping the avatar opens the user's zone page, and the
 * delete button sends a request to remove that user from the row's topic. renderView replaces the
 * bound entity each time the row is reused, while the adapter sets the topic id and delete
 * listener once. A per-row busy flag blocks repeat deletes until the request reports back. The
 * result goes to the listener along with the user id captured at click time.
 */
package com.obrabex.apps.guimiquan.topic.info.blacklist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicBlackListItemView implements View.OnClickListener {
	
	private Activity mActivity;
	
	private View mBlackListItemView;
	private ImageView mBlackUserIconImg;
	private TextView mBlackUserNameTxt;
	private Button mDeleteBtn;

	/**
	 * Replaced on every renderView call, so clicks act on whichever user the row shows at that
	 * moment.
	 */
	private TopicBlackListEntity mTopicBlackListEntity;
	private OnBlackUserDeleteListener mOnBlackUserDeleteListener;
	
	//圈子ID
	private String mTopicId = "";
	
	//防止重复点击删除
	private boolean mIsBlackUserDeleting = false;
	
	public TopicBlackListItemView(Activity activity, ViewGroup parent) {
		mActivity = activity;
		initView(parent);
	}
	
	public void setTopicId(String topicId) {
		mTopicId = topicId;
	}

	private void initView(ViewGroup parent) {
		mBlackListItemView = mActivity.getLayoutInflater().inflate(R.layout.topic_black_list_item_layout, parent, false);
		mBlackUserIconImg = (ImageView)mBlackListItemView.findViewById(R.id.topic_black_list_icon_img);
		mBlackUserNameTxt = (TextView)mBlackListItemView.findViewById(R.id.topic_black_list_name_txt);
		mDeleteBtn = (Button)mBlackListItemView.findViewById(R.id.topic_black_list_delete_btn);

		mBlackUserIconImg.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
	}

	public View getView() {
		return mBlackListItemView;
	}

	public void renderView(TopicBlackListEntity entity) {
		mTopicBlackListEntity = entity;

		mBlackUserNameTxt.setText(entity.getBlackUserName());
		BitmapLoader.execute(entity.getBlackUserIcon(), mBlackUserIconImg, "type_circle_head");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//去用户主页
		case R.id.topic_black_list_icon_img:
			ActivityJump.startActivityToZoneMain(mActivity, mTopicBlackListEntity.getBlackUserId(), 0);
			break;
		case R.id.topic_black_list_delete_btn:
			onDeleteClick();
			break;
		}
	}

	private void onDeleteClick() {
		// Without a topic id, no request is sent and the click does nothing.
		if(TextUtils.isEmpty(mTopicId)) {
			return;
		}
		// The flag is cleared in both onSuccess and onError, so a delete can be retried after a
		// failure; the flag belongs to this holder, not to the user currently shown.
		if(mIsBlackUserDeleting) {
			return;
		} else {
			mIsBlackUserDeleting = true;
		}
		final String blackUserId = mTopicBlackListEntity.getBlackUserId();
		deleteTopicBlack(mTopicId, blackUserId, new NHttpRequestHelper.Callback<Integer>(){

			@Override
			public void onSuccess(Integer data) {
				mIsBlackUserDeleting = false;
				if(mOnBlackUserDeleteListener != null) {
					// Reports the id captured at click time, even if the row was recycled in the
					// meantime.
					mOnBlackUserDeleteListener.onDeleteSuccess(blackUserId);
				}
			}

			@Override
			public void onError(int errCode, JSONObject json) {
				mIsBlackUserDeleting = false;
				if(mOnBlackUserDeleteListener != null) {
					mOnBlackUserDeleteListener.onDeleteFail(errCode);
				}
			}

			@Override
			public Integer doParse(JSONObject json) throws JSONException {
				// The response body is not used; onSuccess receives null, and the callback firing
				// is the only signal of success.
				return null;
			}
		});
	}
    
    public void deleteTopicBlack(String topicId, String memberId, NHttpRequestHelper.Callback<Integer> callback) {
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        // Auth and pauth are sent only for a logged-in account, while the topic id and member id
        // are always sent.
        if (loginBusiness.isLogon()) {
            params.put("auth", loginBusiness.getAccount().getAuth());
            params.put("pauth", loginBusiness.getAccount().getPauth());
        }
        params.put("id", topicId);
        params.put("memberId", memberId);
        
		NHttpRequestHelper<Integer> helper = new NHttpRequestHelper<Integer>(mActivity, callback);
		// Sends the parameters as a GET request to the blacklist removal path, with the result
		// going to the caller's callback.
		helper.startGetting("/mobi/v6/topic/blacklist_del.json", params);
	}
	
	public void setOnBlackUserDeleteListener(OnBlackUserDeleteListener listener) {
		mOnBlackUserDeleteListener = listener;
	}
	
	public interface OnBlackUserDeleteListener {
		void onDeleteSuccess(String blackUserId);
		void onDeleteFail(int errCode);
	}
}
