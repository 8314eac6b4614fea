/*
 * Binds one friend-topic grid cell and turns taps on its add/delete button into add or delete
 * requests for a friendship topic. The constructor inflates the cell and caches its child views.
 * renderView fills them from a FriendTopicEntity. onClick checks the rules, adjusts the static
 * selected count in FriendTopicItemAdapter and calls addOrDeleteFriendTopic. The request callbacks
 * either confirm the new state and notify the registered listener, or roll back the count and
 * entity state; a busy flag ignores further taps on this cell while a request is pending.
 */
package com.obrabex.apps.guimiquan.topic.info.friendtopic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendTopicItemView implements View.OnClickListener{

    /**
     * Used to inflate the layout, show tips and act as the request context; every callback first
     * checks that it is still alive.
     */
    private Activity mActivity;
    // 我的圈子id
    private String mMyTopicId = "";
    private View mView;
    private ImageView mTopicImg;
    private View mMineTopicFlag;
    private TextView mTopicTitleTxt;
    private TextView mTopicFocusNumTxt;
    private TextView mTopicPostNumTxt;
    private TextView mTopicAddTxt;
    private OnFriendTopicClickListener mOnFriendTopicClickListener;
    /**
     * The entity currently shown, replaced on each renderView, so callbacks compare it with the
     * entity they captured before touching the button.
     */
    private FriendTopicEntity mFriendTopicEntity;
    // 正在添加或删除 友情圈子
    private boolean mIsAddingOrDeletingFriendTopic = false;

    /**
     * Both methods fire only after the server confirms the change; selectedNum is the shared count
     * with that change already applied.
     */
    public interface OnFriendTopicClickListener {
        /**
         * 添加 友情圈子
         * @param friendTopicEntity 被添加的 友情圈子item 实体
         * @param selectedNum: 已选数量
         */
        void onFriendTopicAdd(FriendTopicEntity friendTopicEntity, int selectedNum);

        /**
         * 删除 友情圈子
         * @param friendTopicEntity 被删除的 友情圈子item 实体
         * @param selectedNum: 已选数量
         */
        void onFriendTopicDelete(FriendTopicEntity friendTopicEntity, int selectedNum);
    }

    /**
     * myTopicId is the topic that friend topics are attached to; it is sent as "id" in every add
     * or delete request.
     */
    public FriendTopicItemView(Activity activity, ViewGroup parentView, String myTopicId) {
        this.mActivity = activity;
        this.mMyTopicId = myTopicId;
        initView(parentView);
    }

    public View getView() {
        return mView;
    }

    public void setOnFriendTopicClickListener(OnFriendTopicClickListener onFriendTopicClickListener) {
        this.mOnFriendTopicClickListener = onFriendTopicClickListener;
    }

    /**
     * Must run before any click is handled, because onClick reads mFriendTopicEntity. A topic that
     * is already a friend gets a selected button labelled "删除"; any other topic gets an unselected
     * "添加".
     */
    public void renderView(FriendTopicEntity friendTopicEntity) {
        this.mFriendTopicEntity = friendTopicEntity;

        BitmapLoader.execute(friendTopicEntity.getTopicItemEntity().getTopicImg(), mTopicImg, "type_round_8");
        mTopicTitleTxt.setText(friendTopicEntity.getTopicItemEntity().getTopicTitle());
        // The count is turned into a String with +"" because setText(int) would treat an int as a
        // resource id.
        mTopicFocusNumTxt.setText(friendTopicEntity.getTopicItemEntity().getFocuses()+"");
        mTopicPostNumTxt.setText(friendTopicEntity.getTopicItemEntity().getFollows()+"");
        // The mine flag shows only for topics that the logged-in account authored and has not
        // abandoned.
        mMineTopicFlag.setVisibility(isTopicOwner(friendTopicEntity.getTopicItemEntity()) ? View.VISIBLE : View.GONE);
        if (!mFriendTopicEntity.isFriendTopic()) {
            mTopicAddTxt.setSelected(false);
            mTopicAddTxt.setText("添加");
        } else {
            mTopicAddTxt.setSelected(true);
            mTopicAddTxt.setText("删除");
        }
    }

    private void initView(ViewGroup parentView) {
        // attachToRoot is false, so the caller must add the returned view to its parent.
        mView = mActivity.getLayoutInflater().inflate(R.layout.activity_friendtopic_gridview_item, parentView, false);
        mTopicImg = (ImageView) mView.findViewById(R.id.friendgroup_gridview_item_imageview);
        mMineTopicFlag = mView.findViewById(R.id.friendgroup_gridview_item_flag);
        mTopicTitleTxt = (TextView) mView.findViewById(R.id.friendgroup_gridview_item_title);
        mTopicFocusNumTxt = (TextView) mView.findViewById(R.id.friendgroup_gridview_item_focus_num);
        mTopicPostNumTxt = (TextView) mView.findViewById(R.id.friendgroup_gridview_item_post_num);
        mTopicAddTxt = (TextView) mView.findViewById(R.id.friendgroup_gridview_item_add);
        // Only the add/delete button gets this listener, so onClick handles just that id.
        mTopicAddTxt.setOnClickListener(this);
    }

    private boolean isTopicOwner(TopicItemEntity topicItemEntity) {
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        // Compares the account uid with the author id by calling equals on the uid, so the uid
        // must be non-null here.
        return loginBusiness.getAccount().getUid().equals(topicItemEntity.getAuthorEntity().getId()) &&
                !topicItemEntity.isAbandon();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friendgroup_gridview_item_add:
                if (!mFriendTopicEntity.isFriendTopic()) {
                    // 非 友情圈子
                    if (mIsAddingOrDeletingFriendTopic) {
                        break;
                    }
                    // Set before the checks so a repeated tap is ignored; each rejection path
                    // below clears it again.
                    mIsAddingOrDeletingFriendTopic = true;
                    // 必须是 已关注 或 我拥有的 圈子
                    if (!mFriendTopicEntity.getTopicItemEntity().getMyEntity().isFocused() &&
                            !mFriendTopicEntity.getTopicItemEntity().getMyEntity().isOwned()) {
                        // Reached when the topic is neither focused nor owned.
                        Tip.show(mActivity,"不能添加未关注的圈子~");
                        mIsAddingOrDeletingFriendTopic = false;
                        break;
                    }
                    // 不能 我自己放弃的作为 友情圈子
                    if (mFriendTopicEntity.getTopicItemEntity().isAbandon() &&
                            !mFriendTopicEntity.getTopicItemEntity().getMyEntity().isFocused()) {
                        // The earlier check already rejected topics that are neither focused nor
                        // owned, so only an abandoned topic that is owned but not focused gets
                        // here.
                        Tip.show(mActivity,"不能添加自己放弃的圈子~");
                        mIsAddingOrDeletingFriendTopic = false;
                        break;
                    }
                    // Increments first and then checks, so the count already includes the pending
                    // add. For example, with 4 selected the count becomes 5, which exceeds 4, so
                    // it goes back to 4 before the tip.
                    FriendTopicItemAdapter.mSelectedFriendTopicNum++;
                    // 最多 4个 友情圈子
                    if (FriendTopicItemAdapter.mSelectedFriendTopicNum > 4) {
                        FriendTopicItemAdapter.mSelectedFriendTopicNum--;
                        Tip.show(mActivity,"最多只能添加4个友情圈子哦~");
                        mIsAddingOrDeletingFriendTopic = false;
                        break;
                    }
                    // Captured because renderView may rebind this cell to another entity before
                    // the response arrives.
                    final FriendTopicEntity addedEntity = mFriendTopicEntity;
                    addOrDeleteFriendTopic(true, mMyTopicId, mFriendTopicEntity.getTopicItemEntity().getId(),
                            new NHttpRequestHelper.Callback<Integer>() {

                                @Override
                                public Integer doParse(JSONObject jsonObject) throws JSONException {
                                    // The response body is not read, so onSuccess receives null.
                                    return null;
                                }

                                @Override
                                public void onSuccess(Integer integer) {
                                    // Returns without touching the views, the flag or the count
                                    // when the activity is gone or finishing.
                                    if (mActivity == null || mActivity.isFinishing()) {
                                        return;
                                    }
                                    mIsAddingOrDeletingFriendTopic = false;
                                    Tip.show(mActivity, "添加成功~");
                                    // Updates the captured entity even if the cell now shows
                                    // another one; the button changes only while it still shows
                                    // this entity.
                                    addedEntity.setIsFriendTopic(true);
                                    if (mFriendTopicEntity == addedEntity) {
                                        mTopicAddTxt.setText("删除");
                                        mTopicAddTxt.setSelected(true);
                                    }

                                    if (mOnFriendTopicClickListener != null) {
                                        // The count passed here already includes this add.
                                        mOnFriendTopicClickListener.onFriendTopicAdd(addedEntity,
                                                FriendTopicItemAdapter.mSelectedFriendTopicNum);
                                    }
                                }

                                @Override
                                public void onError(int code, JSONObject data) {
                                    if (mActivity == null || mActivity.isFinishing()) {
                                        return;
                                    }
                                    mIsAddingOrDeletingFriendTopic = false;
                                    addedEntity.setIsFriendTopic(false);
                                    if (mFriendTopicEntity == addedEntity) {
                                        mTopicAddTxt.setText("添加");
                                        mTopicAddTxt.setSelected(false);
                                    }
                                    // Undoes the increment made before the request.
                                    FriendTopicItemAdapter.mSelectedFriendTopicNum--;
                                    Tip.show(mActivity, "添加失败，检查下网络设置吧~");
                                }
                            });
                } else {
                    // 已经是 友情圈子
                    if (mIsAddingOrDeletingFriendTopic) {
                        break;
                    }
                    mIsAddingOrDeletingFriendTopic = true;
                    // Decremented before the request, with no limit check because a delete only
                    // lowers the count; the listener gets this reduced value on success, and
                    // onError adds it back.
                    FriendTopicItemAdapter.mSelectedFriendTopicNum--;
                    final FriendTopicEntity deletedEntity = mFriendTopicEntity;
                    addOrDeleteFriendTopic(false, mMyTopicId, mFriendTopicEntity.getTopicItemEntity().getId(),
                            new NHttpRequestHelper.Callback<Integer>() {

                                @Override
                                public Integer doParse(JSONObject jsonObject) throws JSONException {
                                    return null;
                                }

                                @Override
                                public void onSuccess(Integer integer) {
                                    if (mActivity == null || mActivity.isFinishing()) {
                                        return;
                                    }
                                    mIsAddingOrDeletingFriendTopic = false;
                                    Tip.show(mActivity, "删除成功~");
                                    deletedEntity.setIsFriendTopic(false);
                                    if (mFriendTopicEntity == deletedEntity) {
                                        mTopicAddTxt.setText("添加");
                                        mTopicAddTxt.setSelected(false);
                                    }

                                    if (mOnFriendTopicClickListener != null) {
                                        mOnFriendTopicClickListener.onFriendTopicDelete(deletedEntity,
                                                FriendTopicItemAdapter.mSelectedFriendTopicNum);
                                    }
                                }

                                @Override
                                public void onError(int code, JSONObject data) {
                                    if (mActivity == null || mActivity.isFinishing()) {
                                        return;
                                    }
                                    mIsAddingOrDeletingFriendTopic = false;
                                    // The topic stays a friend topic, so the button goes back to
                                    // its delete state.
                                    if (mFriendTopicEntity == deletedEntity) {
                                        mTopicAddTxt.setText("删除");
                                        mTopicAddTxt.setSelected(true);
                                    }
                                    deletedEntity.setIsFriendTopic(true);
                                    FriendTopicItemAdapter.mSelectedFriendTopicNum++;
                                    Tip.show(mActivity,"删除失败，检查下网络设置吧~");
                                }
                            });
                }
                break;
        }
    }

    /**
     * isAdd only chooses the endpoint. Both requests send the same four parameters: the login auth
     * and pauth, the own topic id and the friend topic id.
     */
    private void addOrDeleteFriendTopic(boolean isAdd, String myTopicId, String friendTopicId,
                                        NHttpRequestHelper.Callback<Integer> callback) {
        String url;
        if (!isAdd) {
            url = "/mobi/v6/topic/friendship_topic_del.json";
        } else {
            url = "/mobi/v6/topic/friendship_topic_add.json";
        }
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("auth",loginBusiness.getAccount().getAuth());
        params.put("pauth",loginBusiness.getAccount().getPauth());
        params.put("id", myTopicId);
        params.put("friendId", friendTopicId);
        new NHttpRequestHelper<Integer>(mActivity, callback).startGetting(url, params);
    }
}
