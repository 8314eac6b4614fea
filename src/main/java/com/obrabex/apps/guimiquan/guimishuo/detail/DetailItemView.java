/*
 * Builds and fills one reply row of a detail list. The constructor inflates the row layout and
 * caches its child views. setData then fills them from a GmsDetailPojo: the reply text, with an
 * optional @name prefix and clickable @friend mentions, the quoted message, author name, level,
 * time and images. It also wires the avatar and reply button. The PostItemBaseEntity given at
 * construction is read only to decide whether the author is the topic owner.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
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
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.libs.smile.SmileTextView;

import java.util.LinkedList;
import java.util.List;

public class DetailItemView {

	private Activity context = null;
	private View view = null;

	private ImageView head;
	private RelativeLayout image;
	private CustomTextView content;
	private SmileTextView originalContent;
	private TextView name;
	private TextView topicOwnerTag;
	private ImageView lev;
	private TextView time;
	private ImageView reply;
	private RelativeLayout dataLayout;
	private TextView deleteContent;//此回复已删除
	private ImageView online;
	private PostItemBaseEntity itemEntity;
	/**
	 * Offset of the mention being added, counted within the at-friends text. It is rewritten on
	 * each loop pass in getContentEntity.
	 */
	private int start;

	public DetailItemView(Activity context, PostItemBaseEntity itemEntity) {
		this.context = context;
		this.itemEntity = itemEntity;
		// The layout is inflated with no parent, so the caller must add the view returned by
		// getView to a container.
		this.view = LayoutInflater.from(context).inflate(R.layout.gms_detail_item_layout, null);
		head = (ImageView) view.findViewById(R.id.gms_detail_item_head);

		image = (RelativeLayout) view.findViewById(R.id.gms_detail_item_image);
		content = (CustomTextView) view.findViewById(R.id.gms_detail_item_content);
		originalContent = (SmileTextView) view.findViewById(R.id.gms_detail_item_content_original);
		// The smile parser is bound once here, so setReplyContent's later appendSmileString calls
		// have a parser.
		originalContent.bindSmileParser(SmileBusiness.getSmileParser(context));
		name = (TextView) view.findViewById(R.id.gms_detail_item_name);
		topicOwnerTag = (TextView) view.findViewById(R.id.gms_detail_item_PostOwnerTag);
		lev = (ImageView) view.findViewById(R.id.gms_detail_item_lev);
		time = (TextView) view.findViewById(R.id.gms_detail_item_time);
		reply = (ImageView) view.findViewById(R.id.gms_detail_item_comment);

		dataLayout = (RelativeLayout) view.findViewById(R.id.gms_detail_item_reply);
		deleteContent = (TextView) view.findViewById(R.id.gms_detail_item_deleted_content);
		online = (ImageView) view.findViewById(R.id.gms_detail_item_online);
	}
	
	public View getView() {
		return view;
	}

	public void setData(final GmsDetailPojo detailPojo,
			final GmsDetailAdapter.OnGmsDetailReplyClickListener listener) {

		// Visibility is reset on every call. These views are shown, the deleted-reply notice is
		// hidden, and the online badge follows isOnline.
		reply.setVisibility(View.VISIBLE);
		time.setVisibility(View.VISIBLE);
		name.setVisibility(View.VISIBLE);
		head.setVisibility(View.VISIBLE);
		lev.setVisibility(View.VISIBLE);
		dataLayout.setVisibility(View.VISIBLE);
		deleteContent.setVisibility(View.GONE);
		online.setVisibility(detailPojo.isOnline() ? View.VISIBLE
				: View.GONE);

		BitmapLoader.execute(detailPojo.getAuthorIcon(), head, "type_circle");
		// Tapping the avatar opens the author's zone through ShowZoneListener. The listener gets
		// the anonymity flag and author status along with the id.
		head.setOnClickListener(new ShowZoneListener(context,
				detailPojo.getAuthorId(), detailPojo.isAnonymous(),
				3, detailPojo.getAuthorStatus()));

		// The old text is cleared before the newly built sequence is set.
		content.setText("");
		AbsCustomText replyMessageEntity = getContentEntity(detailPojo);

		content.setText(replyMessageEntity);

		name.setText(getAuthorName(detailPojo));
		showTopicOwnerTagIfNeed(detailPojo);

		lev.setImageResource(UserLevel.getLevImageSourse(detailPojo
				.getLevel()));

		String dateLineStr = detailPojo.getDateLine();
		// A numeric dateLine is read as seconds and formatted; any other string is shown
		// unchanged.
		if (!TextUtils.isEmpty(dateLineStr) && TextUtils.isDigitsOnly(dateLineStr)) {
			long dateLine = Long.parseLong(detailPojo.getDateLine());
			time.setText(GmqTimeUtil.getGmqDefaultTimeStringBysec(dateLine));
		} else {
			time.setText(dateLineStr);
		}

		// The quoted message and the images are set after the main text, and each helper toggles
		// its own view's visibility.
		setReplyContent(detailPojo, originalContent);
		showImage(detailPojo);

		// A new listener is set on each call, so the reply button always hands the latest
		// detailPojo to the adapter's listener.
		reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onReplyClick(detailPojo);
			}
		});
	}

	private AbsCustomText getContentEntity(GmsDetailPojo detailPojo) {
		TextSequence.Builder contentBuilder = new TextSequence.Builder();
		//被回复的内容已删除时，在开头补上 @xx 
		if (detailPojo.isReplyDeleted()) {
			contentBuilder.append(new TextEntity("@" + getToUserName(detailPojo)+ " "));
		}

		TextEntity replyMessageEntity = detailPojo.getMessageEntity();

		if (replyMessageEntity != null) {
			contentBuilder.append(replyMessageEntity);
		}

		List<GmsAtFriendsEntity> atFriendsList = detailPojo.getAtFriendsEntities();
		TextEntity atFriendTextEntity = null;
		if (atFriendsList != null && atFriendsList.size() > 0) {
			
			StringBuffer atContentBuffer = new StringBuffer();
			List<ITextRender> renderList = new LinkedList<ITextRender>();
			// Because of the leading space, the first mention starts at offset 1.
			atContentBuffer.append(" ");// 位移

			String userName;
			for (int i = 0, len = atFriendsList.size(); i < len; i++) {
				// Example: friends Ann and Bo build " @Ann @Bo ". Ann's render covers offset 1
				// with length 5, and Bo's covers offset 6 with length 4. Offsets are positions in
				// atContentBuffer.
				start = atContentBuffer.length();
				GmsAtFriendsEntity atFriendEntity = atFriendsList.get(i);
				userName = atFriendEntity.getRemark();
				// The remark is used when non-empty, otherwise the account user name. Unlike in
				// getAuthorName, a whitespace-only remark still counts as set here.
				if(TextUtils.isEmpty(userName)){
					userName = atFriendEntity.getUserName();
				}
				userName = "@" + userName + " ";
				atContentBuffer.append(userName);
				renderList.add(new ClickTextRender(start,
						userName.length(), userName,
						getAtFriendLink(atFriendEntity.getUid()), context
								.getResources().getColor(
										R.color.main_mystuff_text_name_color)));
			}
			atFriendTextEntity = new TextEntity(atContentBuffer.toString(),renderList);
		}

		if(atFriendTextEntity != null){
			contentBuilder.append(atFriendTextEntity);
		}

		return contentBuilder.create();
	}

	private String getAtFriendLink(String uid) {
		return ActivityURIJumper.getInternalUserInfoCardUrl(uid);
	}

	/**
	 * Returns the author's remark unless it is null or blank after trimming; in that case the
	 * plain author name is used. For example, remark "  " with author "abc" gives "abc".
	 */
	private String getAuthorName(GmsDetailPojo detailPojo) {
		String authorRemark = detailPojo.getAuthorRemark();
		String authorName = detailPojo.getAuthor();
		if (authorRemark == null || authorRemark.trim().equals("")) {
			authorRemark = authorName;
		}
		return authorRemark;
	}

	/**
	 * Uses the same fallback as getAuthorName, applied to the user being replied to.
	 */
	private String getToUserName(GmsDetailPojo detailPojo) {
		String toUserRemark = detailPojo.getTouserRemark();
		String toUserName = detailPojo.getTouserName();
		if (toUserRemark == null || toUserRemark.trim().equals("")) {
			toUserRemark = toUserName;
		}
		return toUserRemark;
	}

	private void showImage(GmsDetailPojo detailPojo) {
		List<PostImgEntity> imgEntities = detailPojo.getImageGrops();
		// The image area is shown only when the attachment flag is set and the image list is
		// non-null and non-empty. Otherwise it is hidden.
		if (!detailPojo.isHasAttachMent() || imgEntities == null
				|| imgEntities.size() <= 0) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);

			ImageViewContainer imageViewContainer = new ImageViewContainer(
					context);
			// Old children are removed first, so repeated calls leave only one ImageViewContainer.
			image.removeAllViews();
			image.addView(imageViewContainer);

			// Anonymous posts pass an empty author name to the image container.
			String picAuthor = "";
			if (!detailPojo.isAnonymous()) {
				picAuthor = detailPojo.getAuthor();
			}
			imageViewContainer.show(imgEntities, (short) 1,
					picAuthor, null);
		}
	}

	/**
	 * 当回复带有回复信息的时候显示
	 */
	private void setReplyContent(GmsDetailPojo detailPojo,
			SmileTextView originalContent) {
		// A deleted quoted message is not shown here; getContentEntity adds an @name prefix
		// instead. Items that are not replies also hide the quote.
		if (detailPojo != null && detailPojo.isReplyDeleted()) {
			originalContent.setVisibility(View.GONE);
		} else if (detailPojo != null && !detailPojo.isReply()) {
			originalContent.setVisibility(View.GONE);
		} else {
			originalContent.setVisibility(View.VISIBLE);
			// The text is cleared before appending. The quote is then built as "name：", followed
			// by two spaces and the smile-parsed message.
			originalContent.setText("");
			originalContent.append(getToUserName(detailPojo) + "：");
			originalContent.appendSmileString("  " + detailPojo.getReplyMsg());
		}
	}

	/**
	 * The owner tag shows only for a non-anonymous author with status 0 whose id equals the topic
	 * owner id of the entity given at construction. Every other case hides it.
	 */
	private void showTopicOwnerTagIfNeed(GmsDetailPojo detailPojo) {
		if (!detailPojo.isAnonymous() 
				&& detailPojo.getAuthorStatus() == 0) {
			
			if (detailPojo.getAuthorId().equals(itemEntity.getTopicOwnerId())) {
				topicOwnerTag.setVisibility(View.VISIBLE);
			} else {
				topicOwnerTag.setVisibility(View.GONE);
			}
		} else {
			topicOwnerTag.setVisibility(View.GONE);
		}
	}
}
