/*
 * Collects the app's screen navigation in stateless static methods, so calls may come in any
 * order. Each method builds an Intent for one destination, puts the extras that screen expects
 * under fixed string keys, and starts it from the given Context or Activity. A few hand the start
 * to a static starter on the target screen, so their extras are decided there. Methods that start
 * for a result take an Activity and a requestCode, so the answer comes back to that Activity's
 * onActivityResult.
 */
package com.obrabex.apps.guimiquan.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.find.HeartActivity;
import com.obrabex.apps.guimiquan.find.hairstyle.HairstyleDetailActivity;
import com.obrabex.apps.guimiquan.find.hairstyle.HairstyleSetActivity;
import com.obrabex.apps.guimiquan.group.create.GroupAddFriendStrategy;
import com.obrabex.apps.guimiquan.group.create.GroupCreateActivity;
import com.obrabex.apps.guimiquan.group.hot.GroupHotActivity;
import com.obrabex.apps.guimiquan.group.info.GroupInfoActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.GmsHeartHoleDetailActivity;
import com.obrabex.apps.guimiquan.message.topic.TopicMsgActivity;
import com.obrabex.apps.guimiquan.mine.friend.invite.InviteFriendsActivity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LocalLabelModel;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.SelectIdentityLabelActivity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.ChangeIdentityLabelStrategy;
import com.obrabex.apps.guimiquan.sticker.StickerGatherActivity;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.threads.text.ThreadsIndexActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import java.util.List;

/**
 * Opens the app's screens with the extras each of them reads.
 */
public class ActivityJump {

	/** A user's zone; a blacklisted user (userStatus not 0) gets a tip instead. */
	public static void startActivityToZoneMain(Context context, String uid, int from, int userStatus) {
		// Starting is left to ZoneActivity's own static starter, so the zone's extras are set
		// there, not here.
		ZoneActivity.startActivityToZoneMain(context, uid, from, userStatus);
	}

	public static void startActivityToZoneMain(Context context, String uid, int from) {
		// Passes userStatus 0, the value the four-argument form treats as an ordinary user.
		startActivityToZoneMain(context, uid, from, 0);
	}

	public static void startActivityToZoneMain(Context context, String uid, int from, boolean isChatEnter) {
		startActivityToZoneMain(context, uid, from, 0);
	}

	/** A post's detail with the reply input open. */
	public static void gotoGmsDetailWithReply(Activity activity, PostItemBaseEntity entity, int requestCode) {
		// The requestCode comes back with the result in the caller's onActivityResult, where it
		// tells this detail screen apart from others the caller started.
		GmsDetailActivity.gotoGmsDetailWithReply(activity, entity, requestCode);
	}

	/** An H5 page of the app's host, given by its path. */
	public static void gotoH5Activity(Activity activity, String path, String title) {
		activity.startActivity(h5Intent(activity, path, title));
	}

	public static void gotoH5ActivityForResult(Activity activity, String path, String title, int requestCode) {
		// Builds the same Intent as gotoH5Activity through h5Intent, so both forms send identical
		// extras and only the delivery of a result differs.
		activity.startActivityForResult(h5Intent(activity, path, title), requestCode);
	}

	/**
	 * The one place that fills the H5 extras; the keys are H5Activity's own constants, and path is
	 * passed on as given, not turned into a full URL here.
	 */
	private static Intent h5Intent(Activity activity, String path, String title) {
		Intent intent = new Intent(activity, H5Activity.class);
		intent.putExtra(H5Activity.INTENT_URL, path);
		intent.putExtra(H5Activity.INTENT_TITLE, title);
		return intent;
	}

	public static void startTopicDetail(Activity activity, TopicItemEntity topicItemEntity, int requestCode) {
		Intent intent = new Intent(activity, TopicDetailActivity.class);
		Bundle bundle = new Bundle();
		// Sent through a Bundle as a Serializable under "topicEntity"; the receiving screen gets
		// the topic only if it reads that same key.
		bundle.putSerializable("topicEntity", topicItemEntity);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startGroupInfoActivity(Context context, String groupId, String from) {
		Intent intent = new Intent(context, GroupInfoActivity.class);
		// The group id goes under "intent_key_group_id" and from under "from", while
		// startGroupHotActivity uses "from_key" for its from, so each screen's key must be kept as
		// it is.
		intent.putExtra("intent_key_group_id", groupId);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	public static void startGroupHotActivity(Context context, String from) {
		Intent intent = new Intent(context, GroupHotActivity.class);
		intent.putExtra("from_key", from);
		context.startActivity(intent);
	}

	public static void startGroupTalkActivity(Context context, String groupId) {
		Intent intent = new Intent(context, GroupTalkActivity.class);
		intent.putExtra("group_id", groupId);
		context.startActivity(intent);
	}

	public static void startTalkGroupCreateActivity(Context context) {
		context.startActivity(new Intent(context, GroupCreateActivity.class));
	}

	/** Friends to invite into a group, those already in it (selectedIds) excluded. */
	public static void startAddFriendsActivity(Activity activity, String groupId, String groupName, String groupIcon,
			boolean isOwner, List<String> selectedIds) {
		Intent intent = new Intent(activity, InviteFriendsActivity.class);
		// The group's details and the already-selected ids travel inside one
		// GroupAddFriendStrategy under "intent_key_commend" rather than as separate extras;
		// putExtra accepts it only because that type is Serializable or Parcelable.
		intent.putExtra("intent_key_commend", new GroupAddFriendStrategy(groupId, groupName, groupIcon, isOwner, selectedIds));
		activity.startActivity(intent);
	}

	/**
	 * After logging on: home when the user's labels are set, else the label choice that leads on to
	 * the recommended topics.
	 */
	public static void startIndividualActivity(Activity activity, boolean isSetUserLabel) {
		// With labels already set, home is opened and the method returns, so the label screen is
		// never opened as well.
		if (isSetUserLabel) {
			activity.startActivity(new Intent(activity, MainActivity.class));
			return;
		}
		// the same label choice MainLogic.initUserLabel opens for a user without labels
		Intent intent = new Intent(activity, SelectIdentityLabelActivity.class);
		// The strategy carries the list LocalLabelModel.getLocalList returns at this moment, sent
		// as a Serializable under "BUNDLE_KEY_IDENTITY_STRATEGY".
		Bundle bundle = new Bundle();
		bundle.putSerializable("BUNDLE_KEY_IDENTITY_STRATEGY",
				new ChangeIdentityLabelStrategy(new LocalLabelModel(activity).getLocalList()));
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public static void startHeartHoleList(Context context) {
		context.startActivity(new Intent(context, HeartActivity.class));
	}

	public static void startHeartHoleDetailActivity(Context context, String id) {
		Intent intent = new Intent(context, GmsHeartHoleDetailActivity.class);
		intent.putExtra("intent_key_id", id);
		context.startActivity(intent);
	}

	public static void startHairStyleList(Context context) {
		context.startActivity(new Intent(context, HairstyleSetActivity.class));
	}

	public static void startHairStyleDetail(Context context, String id, String title) {
		Intent intent = new Intent(context, HairstyleDetailActivity.class);
		// The keys "id" and "title" are generic, so they must match exactly what
		// HairstyleDetailActivity reads.
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	public static void gotoStickerGatherActivity(Activity activity, String stickerId) {
		StickerGatherActivity.start(activity, stickerId);
	}

	/** The publishing screen of a text (2) or vote (3) post in a topic. */
	public static void startThreadsIndexActivity(Activity activity, int type, String topicTitle, String topicId, int from) {
		// type and from go in as ints here, while the group screens take from as a String, so the
		// two kinds of from can't be passed between them unchanged.
		Intent intent = new Intent(activity, ThreadsIndexActivity.class);
		intent.putExtra("post_from_key", from);
		intent.putExtra("threads_topic_title_key", topicTitle);
		intent.putExtra("threads_topic_id_key", topicId);
		intent.putExtra("threads_type_key", type);
		activity.startActivity(intent);
	}

	public static void startTopicMsg(Context context) {
		TopicMsgActivity.start(context);
	}
}
