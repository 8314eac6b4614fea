/*
 * Stands in for posts whose content this app version cannot display. It shows the same author,
 * counters, time, tag and location rows as a normal post. The content area, however, holds a fixed
 * upgrade prompt, and tapping it starts the upgrade check. onCreate builds the views once, and
 * setData then fills in everything except the content for each item. All three clickable parts,
 * the arrow, content and reply row, are routed through onClick.
 */
package com.obrabex.apps.guimiquan.topic.detail.view;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.bitmaploader.NBitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonList.tools.LoveClickListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.guimishuo.GmsTrendFragment;
import com.obrabex.apps.guimiquan.topic.detail.AbsTopicDetailFragment;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

public class TopicPostDefaultItemView extends BaseItemView<PostItemBaseEntity> {

	private ImageView authorHead;
	private TextView authorName;
	private ImageView arrowIcon;
	private ImageView isTopImgv;
	private TextView time;

	private TextView content;

	private LinearLayout locationLayout;
	private TextView addressTxt;
	private TextView distanceTxt;

	private RelativeLayout goodLayout;
	private TextView goodNum;
	private TextView goodAddTxt;
	private ImageView goodImgv;

	private RelativeLayout replyLayout;
	private TextView replyNum;

	/**
	 * Only topic detail fragments can host this view. Their simple class name is passed on as the
	 * from identity.
	 */
	public TopicPostDefaultItemView(AbsTopicDetailFragment fragment,
			ViewGroup parent) {
		super(fragment.getActivity(), fragment.getClass().getSimpleName(),
				parent);
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.item_listview_post_default);

		initView();
	}

	private void initView() {
		authorHead = (ImageView) contentView
				.findViewById(R.id.item_post_default_author_icon);
		authorName = (TextView) contentView
				.findViewById(R.id.item_post_default_author_name);
		arrowIcon = (ImageView) contentView
				.findViewById(R.id.item_post_default_arrow);
		isTopImgv = (ImageView) contentView
				.findViewById(R.id.item_post_default_top_img);
		time = (TextView) contentView.findViewById(R.id.item_post_default_time);
		content = (TextView) contentView
				.findViewById(R.id.item_post_default_content);

		locationLayout = (LinearLayout) contentView
				.findViewById(R.id.item_post_default_location_layout);
		addressTxt = (TextView) contentView
				.findViewById(R.id.post_location_address_txt);
		distanceTxt = (TextView) contentView
				.findViewById(R.id.post_location_distance_txt);

		goodLayout = (RelativeLayout) contentView
				.findViewById(R.id.item_post_default_good_layout);
		goodNum = (TextView) contentView
				.findViewById(R.id.item_post_default_good_txt);
		goodAddTxt = (TextView) contentView
				.findViewById(R.id.item_post_default_good_add);
		goodImgv = (ImageView) contentView
				.findViewById(R.id.item_post_default_good_img);

		replyLayout = (RelativeLayout) contentView
				.findViewById(R.id.item_post_default_reply_layout);

		replyNum = (TextView) contentView
				.findViewById(R.id.item_post_default_reply_txt);

		// The content is filled once at creation from a string resource, because setData never
		// changes it.
		initContentView();

		// The topic-from row is hidden once here, not on every setData.
		contentView.findViewById(R.id.item_post_default_topic_from_layout)
				.setVisibility(View.GONE);
	}

	private void initContentView() {
		content.setOnClickListener(this);
		// Html.fromHtml renders the markup held in the upgrade prompt resource.
		content.setText(Html.fromHtml(activity
				.getString(R.string.content_unsuipport_upgrade)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_post_default_arrow:
			arrowIconClick();
			break;
		case R.id.item_post_default_content:
			checkUpgrade();
			break;
		case R.id.item_post_default_reply_layout:
			reply();
			break;

		default:
			break;
		}
	}

	@Override
	protected void setData() {
		// Anonymous posts keep the default avatar path. Otherwise the author's icon and nickname
		// are used.
		String headIcon = "/resources/avatars/anonymous.jpg";
		if (itemEntity.isAnonymous()) {
			authorName.setText("匿名");
		} else {
			headIcon = itemEntity.getAuthorEntity().getIcon();
			authorName.setText(itemEntity.getAuthorEntity().getNickName());
		}

		NBitmapLoader.execute(headIcon, authorHead, "type_circle");
		int goodNumber = itemEntity.getStatusEntity().getGoodTimes();
		int replyNumber = itemEntity.getStatusEntity().getReplyTimes();
		String text;
		
		// A zero count shows a label instead of 0. For example, replyTimes 3 shows "3".
		if (goodNumber == 0) {
			text = "爱心";
		} else {
			text = String.valueOf(goodNumber);
		}
		goodNum.setText(text);

		if (replyNumber == 0) {
			text = "评论";
		} else {
			text = String.valueOf(replyNumber);
		}
		
		replyNum.setText(text);

		// The reply time is used when present. A null last-post entity or an empty time falls back
		// to the publish time.
		PostLastPostEntity postLastPostEntity = itemEntity.getLastPostEntity();
		if (postLastPostEntity != null) {
			final String lastPostTime = postLastPostEntity.getPosttime();
			if (!TextUtils.isEmpty(lastPostTime)) {
				time.setText(lastPostTime + " 回复");
			} else {
				time.setText(itemEntity.getPostTime() + " 发表");
			}
		} else {
			time.setText(itemEntity.getPostTime() + " 发表");
		}
		
		if (itemEntity.getMyEntity().isVotedGood()) {
			goodImgv.setImageResource(R.drawable.item_icon_love_pressed);
		} else {
			goodImgv.setImageResource(R.drawable.item_love_selector);
		}
		// The love listener is told whether the host is the trend fragment.
		boolean isFromGms = from.equals(GmsTrendFragment.class.getSimpleName());
		goodLayout.setOnClickListener(new LoveClickListener(activity,
				itemEntity, goodAddTxt, goodImgv, goodNum, isFromGms));

		replyLayout.setOnClickListener(this);

		// Unlike the text item view, the head here is always clickable, with type 2 regardless of
		// host.
		authorHead.setOnClickListener(new ShowZoneListener(activity,
				itemEntity.getAuthorEntity().getId(), itemEntity
						.isAnonymous(), 2, itemEntity.getAuthorEntity()
						.getStatus()));

		// An advert takes precedence over a pin. An item that is both shows its label tag, not the
		// top tag. Normal items hide the tag and show the arrow instead.
		if (itemEntity.isAdvert()) {
			arrowIcon.setVisibility(View.GONE);
			isTopImgv.setVisibility(View.VISIBLE);
			MainEntityUtils.setTagImageView(isTopImgv, itemEntity.getLabel());
		} else if (itemEntity.isPin()) {
			isTopImgv.setVisibility(View.VISIBLE);
			arrowIcon.setVisibility(View.GONE);
			isTopImgv.setImageResource(R.drawable.thread_list_tag_top);
		} else {
			isTopImgv.setVisibility(View.GONE);
			arrowIcon.setVisibility(View.VISIBLE);
		}

		// The listener is attached even when the arrow is hidden, and it takes effect once the
		// arrow shows again.
		arrowIcon.setOnClickListener(this);

		setLocationInfo();
	}

	/**
	 * The same rule as the text item applies: distance needs a last known location and non-zero
	 * post coordinates, and otherwise it is blank.
	 */
	private void setLocationInfo() {
		if (itemEntity.getLocationEntity() != null) {
			PostLocationEntity postLocationEntity = itemEntity
					.getLocationEntity();
			locationLayout.setVisibility(View.VISIBLE);
			addressTxt.setText(postLocationEntity.getAddress());
			locationLayout.setOnClickListener(new LocationListener(activity,
					itemEntity));
			LocationManager locationManager = LocationManager.getInstance();
			locationManager.init(activity);
			VLocation location = locationManager.getLastLocation();
			if (location != null && (postLocationEntity.getLat() != 0.0)
					&& (postLocationEntity.getLng() != 0.0)) {
				distanceTxt.setText(postLocationEntity.getDistatce(
						location.getLat(), location.getLon()));
			} else {
				distanceTxt.setText("");
			}
		} else {
			distanceTxt.setText("");
			locationLayout.setVisibility(View.GONE);
		}

	}

	private void checkUpgrade() {
		// Tapping the unsupported-content prompt hands control to the shared upgrade checker.
		GmqUpgradeChecker.getInstance().check(activity);
	}

	// 长按的实现
	// 点击向下箭头，效果等同长按
	private void arrowIconClick() {
		MtaNewCfg.count(activity, "v230_postList_downClick");
		// Counts the event, then acts like a long press on the whole item.
		contentView.performLongClick();
	}

	// 评论
	private void reply() {
		// ActivityJump opens the post detail for replying, passing 1 as its last argument.
		ActivityJump.gotoGmsDetailWithReply(activity, itemEntity, 1);
	}

}
