/*
 * Binds one reply (author, text, images and like state) into an already inflated reply header view
 * and wires its click handling. The constructor stores the activity, parent post, view, reply and
 * callback, then looks up every child widget, so start() must be called afterwards to fill them.
 * start() picks between author and anonymous branches and between deleted and normal content, then
 * sets name, tags, time, images and the like row. Content taps go to the callback, long presses
 * open a menu dialog whose delete result is relayed to the same callback. Like state is read from
 * and written to the shared GmsDetailReplyLikeModel, keyed by the reply's pId.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.reply;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.customText.AbsCustomText;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.customText.TextSequence;
import com.obrabex.apps.guimiquan.common.customText.render.ClickTextRender;
import com.obrabex.apps.guimiquan.common.customText.render.ITextRender;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailReplyLikeModel;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailReplyLongClickMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyItemEntity;
import com.obrabex.apps.guimiquan.mine.MineFacade;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.libs.addressBook.AddressBookData;

import java.util.LinkedList;
import java.util.List;

/**
 * Describe:回复详情头部项viewmodel
 */

public class ReplyDetailHeadVM {

    /**
     * Child widgets of _view, assigned once by initWidgets() from the constructor and reused by
     * every start() call.
     */
    private ImageView _iconImg;
    private ImageView _rankImg;
    private ImageView _onlineImg;
    private TextView _authorNameTxt;
    private TextView _ownerTagTxt;
    private ImageView _vipImg;
    private TextView _dealTimeTxt;
    private CustomTextView _contentTxt;
    private RelativeLayout _imgContainerLayout;
    private ImageView _likeImg;
    private TextView _likeNumTxt;

    private Activity _activity;
    private View _view;
    /**
     * Parent post: supplies the topic owner id for the owner tag, the post id for likes, and
     * context for the long-click menu.
     */
    private PostItemBaseEntity _itemEntity;
    private GmsDetailReplyItemEntity _replyEntity;
    /**
     * May be null; every use below checks it before calling.
     */
    private GmsDetailItemEventCallback _callback;

    public ReplyDetailHeadVM(Activity activity, PostItemBaseEntity itemEntity, View view,GmsDetailReplyItemEntity replyEntity, GmsDetailItemEventCallback callback) {
        this._view = view;
        this._replyEntity = replyEntity;
        this._activity = activity;
        this._itemEntity = itemEntity;
        this._callback = callback;
        // Widgets are resolved here, so the view must already hold every id that initWidgets()
        // looks up.
        initWidgets();
    }

    public void start() {
        // A null author marks an anonymous reply. The else branch hides the online and rank icons
        // and shows a fixed avatar path.
        if (_replyEntity.getAuthor() != null) {
            _onlineImg.setVisibility(_replyEntity.getAuthor().isOnline() ? View.VISIBLE : View.GONE);
            BitmapLoader.execute(_replyEntity.getAuthor().getAuthorIcon(), _iconImg,
                    "type_circle_head");
            _iconImg.setOnClickListener(new ShowZoneListener(_view.getContext(),
                    _replyEntity.getAuthor().getAuthorId(), false,
                    3,_replyEntity.getAuthor().getAuthorStatus()));
            _rankImg.setVisibility(View.VISIBLE);
            _rankImg.setImageResource(UserLevel.getLevImageSourse(_replyEntity.getAuthor().getAuthorLevel()));
        }
        else {
            _onlineImg.setVisibility(View.GONE);
            BitmapLoader.execute("/resources/avatars/anonymous.jpg", _iconImg,
                    "type_circle_head");
            // Anonymous listener gets a null author id with the flag set to true, in place of the
            // author's id and status.
            _iconImg.setOnClickListener(new ShowZoneListener(_view.getContext(),
                    null, true,
                    3, 0));
            _rankImg.setVisibility(View.GONE);
        }
        // Deleted replies get no-op listeners rather than none. This replaces handlers from an
        // earlier start() on the same view, and returning true still consumes the long press.
        if(_replyEntity.isDeleted()){
            _contentTxt.setText("该评论已被删除");
            _contentTxt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            _contentTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }else {
            // Normal content is the reply text followed by clickable @-mentions, built by
            // getContentEntity().
            AbsCustomText contentEntity = getContentEntity(_view.getContext(), _replyEntity);
            _contentTxt.setText(contentEntity);
            _contentTxt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onReplyLongClick(_replyEntity);
                    return true;
                }
            });
            _contentTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(_callback != null){
                        _callback.onReplyClick(_replyEntity);
                    }
                }
            });
        }

        _authorNameTxt.setText(getAuthorName(_replyEntity));
        showTopicOwnerTagIfNeed(_ownerTagTxt, _replyEntity);
        showVipTagIfNeed(_vipImg, _replyEntity);
        _dealTimeTxt.setText(GmqTimeUtil.getGmqPostTimeStringBysec(_replyEntity.getTimestamp()));

        showImage(_imgContainerLayout, _replyEntity);
        // Captured as final so the click listener below can use the same model instance.
        final GmsDetailReplyLikeModel likeModel = GmsDetailReplyLikeModel.getInstance();
        final int myLike = GmsDetailReplyLikeModel.getInstance().getLikeState(_replyEntity.getpId());
        // A state of -1 means the current user has not liked this reply; any other value draws the
        // liked icon and red count.
        if (myLike == -1) {
            _likeImg.setImageResource(R.drawable.gms_detel_dz_mr);
        } else {
            _likeImg.setImageResource(R.drawable.gms_detel_dz_p);
            _likeNumTxt.setTextColor(Color.parseColor("#fe5c5f"));
        }
        _likeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops here when PostLogic.isShowLoginDialog() returns true, so no like is sent.
                if (PostLogic.isShowLoginDialog(_activity)) {
                    return;
                }
                // State is re-read at click time. Once liked, later taps match no branch and
                // change nothing, so there is no unlike.
                if (likeModel.getLikeState(_replyEntity.getpId()) == -1) {
                    _likeImg.setImageResource(R.drawable.gms_detel_dz_p);
                    likeModel.like(_itemEntity.getId(), _replyEntity.getpId());
                    // Shows the count returned by increaseLikeNum(), so the label moves up by one
                    // without reloading the reply.
                    _likeNumTxt.setText(String.valueOf(_replyEntity.increaseLikeNum()));
                    _likeNumTxt.setTextColor(Color.parseColor("#fe5c5f"));
                }
            }
        });
        // Initial count comes from the entity and is set after the listener, so it always reflects
        // the reply as passed in.
        _likeNumTxt.setText(_replyEntity.getLikeNum() + "");
    }

    /**
     * 显示帖子中的图片列表
     * 如果没有的话，隐藏图片容器
     **/
    private void showImage(RelativeLayout imgContainerLayout,
                           GmsDetailReplyItemEntity replyEntity) {
        List<PostImgEntity> imgList = replyEntity.getImageList();
        // Images show only when the attachment flag is set and the list is non-null and non-empty;
        // a missing flag hides even a filled list.
        boolean showImage = replyEntity.isHasAttachMent() && (imgList != null) && (imgList.size() > 0);
        if (!showImage) {
            imgContainerLayout.setVisibility(View.GONE);
            return;
        }
        imgContainerLayout.setVisibility(View.VISIBLE);
        ImageViewContainer imgContainer = new ImageViewContainer(_activity);
        // Old children are cleared before adding a fresh ImageViewContainer, so repeated start()
        // calls do not stack containers.
        imgContainerLayout.removeAllViews();
        imgContainerLayout.addView(imgContainer);
        imgContainer.show(imgList,
                (short) 0,// 显示从第几张图片开始查看，这里默认从0开始
                replyEntity.getAuthor() != null ? replyEntity.getAuthor().getAuthorName() : "",
                null);
    }

    private void showTopicOwnerTagIfNeed(TextView ownerTagTxt, GmsDetailReplyItemEntity replyEntity) {
        // The owner tag needs a non-anonymous author whose status is 0 and whose id equals the
        // post's topic owner id; everything else hides it.
        if (replyEntity.getAuthor() == null || replyEntity.getAuthor().getAuthorStatus() != 0) {
            ownerTagTxt.setVisibility(View.GONE);
            return;
        }
        boolean showOwnerTag = replyEntity.getAuthor().getAuthorId().equals(_itemEntity.getTopicOwnerId());
        if (showOwnerTag) {
            ownerTagTxt.setVisibility(View.VISIBLE);
        } else {
            ownerTagTxt.setVisibility(View.GONE);
        }
    }

    private void showVipTagIfNeed(ImageView vipTag, GmsDetailReplyItemEntity replyEntity){
        // The medal icon links to the medal page; without a medal its listener is cleared so a
        // reused view cannot open it.
        if(replyEntity.getAuthor() != null && replyEntity.getAuthor().hasMitangMedal()){
            vipTag.setVisibility(View.VISIBLE);
            vipTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MineFacade.startMineMiTangMedal(_activity);
                }
            });
        }else{
            vipTag.setVisibility(View.GONE);
            vipTag.setOnClickListener(null);
        }
    }

    /**
     * Anonymous replies show a fixed label. Otherwise the author's name is replaced by the
     * friend's display name when MineFriendModel has an entry for the author id.
     */
    private String getAuthorName(GmsDetailReplyItemEntity replyEntity) {
        if (replyEntity.getAuthor() == null) {
            return "匿名";
        }
        String authorName = replyEntity.getAuthor().getAuthorName();
        AddressBookData addrData =
                MineFriendModel.instance().getFriendInfo(replyEntity.getAuthor().getAuthorId());
        if (addrData != null) {
            authorName = addrData.getShowName();
        }

        return authorName;
    }

    /**
     * Always returns true. It opens no menu for a null reply or when the user is not logged in.
     */
    private boolean onReplyLongClick(final GmsDetailReplyItemEntity replyEntity) {
        if (replyEntity == null) {
            return true;
        }
        if (!LoginBusiness.getInstance().isLogon()) {
            return true;
        }
        GmsDetailReplyLongClickMenuDialog replyLongClickMenuDialog = new GmsDetailReplyLongClickMenuDialog(
                _activity,
                _itemEntity,
                replyEntity,
                new GmsDetailReplyLongClickMenuDialog.Callback() {
                    @Override
                    public void onDeleteReplySuccess(GmsDetailReplyBaseEntity info) {
                        // A delete done through the menu is only relayed; the host decides how to
                        // refresh the list.
                        if(_callback != null){
                            _callback.onDeleteSuccess(info);
                        }
                    }
                }
        );
        replyLongClickMenuDialog.show();
        return true;
    }

    /**
     * Appends reply text, then the mention run; either part is skipped when null, so a reply with
     * neither yields an empty sequence.
     */
    private AbsCustomText getContentEntity(Context context, GmsDetailReplyItemEntity replyEntity) {

        TextSequence.Builder textSequenceBuilder = new TextSequence.Builder();
        TextEntity textEntity = replyEntity.getTextEntity();
        if (textEntity != null) {
            textSequenceBuilder.append(textEntity);
        }
        TextEntity atFriendEntity = getAtFriendTextEntity(context, replyEntity.getAtFriendList());
        if (atFriendEntity != null) {
            textSequenceBuilder.append(atFriendEntity);
        }
        return textSequenceBuilder.create();
    }

    private TextEntity getAtFriendTextEntity(Context context, List<GmsAtFriendsEntity> atFriendList) {

        if (atFriendList == null || atFriendList.size() <= 0) {
            return null;
        }

        StringBuffer atFriendBuff = new StringBuffer();

        List<ITextRender> rendList = new LinkedList<ITextRender>();
        // Leading space keeps the first mention apart from the preceding reply text.
        atFriendBuff.append(" ");

        int atFriendNum = atFriendList.size();
        for (int i = 0; i < atFriendNum; ++i) {

            // Offset taken before appending, so it points at this mention's "@".
            int atFriendStart = atFriendBuff.length();

            GmsAtFriendsEntity atFriend = atFriendList.get(i);
            // Remark is preferred; the user name is used when the remark is null or empty.
            String atFriendName = atFriend.getRemark();
            if (TextUtils.isEmpty(atFriendName)) {
                atFriendName = atFriend.getUserName();
            }

            String atFriendInfo = "@" + atFriendName + " ";
            int atFriendLen = atFriendInfo.length();
            atFriendBuff.append(atFriendInfo);

            ClickTextRender textRend = new ClickTextRender(

                    atFriendStart,
                    atFriendLen,
                    atFriendInfo,
                    getUserProfileLink(atFriend.getUid()),
                    context.getResources().getColor(R.color.content_at_user));
            rendList.add(textRend);
        }

        TextEntity textEntity = new TextEntity(atFriendBuff.toString(), rendList);

        return textEntity;
    }

    private String getUserProfileLink(String uid) {
        // Builds the in-app user info card URL for the uid via ActivityURIJumper, used as each
        // mention's click target.
        return ActivityURIJumper.getInternalUserInfoCardUrl(uid);
    }

    private void initWidgets() {
        _iconImg = (ImageView) _view.findViewById(R.id.gms_detail_reply_icon);
        _rankImg = (ImageView) _view.findViewById(R.id.gms_detail_reply_rank);
        _onlineImg = (ImageView) _view.findViewById(R.id.gms_detail_reply_online);
        _authorNameTxt = (TextView) _view.findViewById(R.id.gms_detail_reply_author_name);
        _ownerTagTxt = (TextView) _view.findViewById(R.id.gms_detail_reply_owner_tag);
        _vipImg = (ImageView)_view.findViewById(R.id.gms_detail_reply_vip_tag);
        _dealTimeTxt = (TextView) _view.findViewById(R.id.gms_detail_reply_deal_time);
        _contentTxt = (CustomTextView) _view.findViewById(R.id.gms_detail_reply_content);
        _imgContainerLayout = (RelativeLayout) _view.findViewById(R.id.gms_detail_reply_img_list);
        _likeImg = (ImageView) _view.findViewById(R.id.gms_detail_reply_like);
        _likeNumTxt = (TextView) _view.findViewById(R.id.gms_detail_reply_like_num);
    }

    /**
     * Host-side hooks: a tap on non-deleted content, and a successful delete from the long-press
     * menu.
     */
    public interface GmsDetailItemEventCallback{
        void onReplyClick(GmsDetailReplyItemEntity replyEntity);
        void onDeleteSuccess(GmsDetailReplyBaseEntity info);
    }
}
