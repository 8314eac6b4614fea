/*
 * Inflates one topic card, fills its counts, title and icon from an entity, and cycles the card's
 * post-content line through a list of strings using two vertical translation animators. render
 * stores the list and calls startAnim, which builds the animators inside a posted Runnable so the
 * text view's measured height can be used as the slide distance. The disappear animator slides the
 * text up, and on end swaps in the next string and starts the rise animator, whose own end starts
 * disappear again, forming an endless loop. Both animators are registered with
 * FindToolsTopicAnimController under the card's cache id, disappear first so it sits at an even
 * index.
 */
package com.obrabex.apps.guimiquan.find.tools.topic;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.List;
import java.util.Random;

public class FindToolsTopicItemView{

	private ImageView topicHeadIcon;
	private TextView peopleCntTxt;
	private TextView postCntTxt;
	private CustomTextView postContentTxt;
	private TextView todayPostCntTxt;
	private TextView topicTitleTxt;

	/**
	 * Replaced on every render; the end listener reads this field each time, so a later render
	 * changes the cycled texts without rebuilding the animators.
	 */
	private List<String> contentList;
	
	private ObjectAnimator disppearAnim;
	private ObjectAnimator riseAnim;
	/**
	 * Fallback slide distance of 14dp, converted to pixels, used when the text view has no
	 * measured height yet.
	 */
	private int minAnimTranslation;

	private View view;

	/**
	 * Key under which both animators are registered with FindToolsTopicAnimController, letting a
	 * group of cards be paused, restarted or destroyed together.
	 */
	private int animatorCacheId;

	public FindToolsTopicItemView(Activity activity, ViewGroup container, int animatorCacheId) {
		this.animatorCacheId = animatorCacheId;
		view = LayoutInflater.from(activity).inflate(R.layout.find_tools_topic_item_layout, container,false);
		minAnimTranslation = GmqUtil.dp2px(activity, 14f);
		initViews(view);
	}
	
	private void initViews(View root){
		topicHeadIcon = (ImageView) root.findViewById(R.id.topic_icon);
		topicTitleTxt = (TextView) root.findViewById(R.id.topic_content);
		peopleCntTxt = (TextView)root.findViewById(R.id.focus_cnt);
		postCntTxt = (TextView)root.findViewById(R.id.post_cnt);
		postContentTxt = (CustomTextView) root.findViewById(R.id.post_content_cycle);
		todayPostCntTxt = (TextView) root.findViewById(R.id.today_post_cnt);
	}

	public void render(FindToolsTopicItemEntity entity) {
		TopicItemEntity topicInfo = entity.getTopicItemEntity();
		peopleCntTxt.setText(GmqUtil.convertNumberToThousand(topicInfo.getFocuses()));
		postCntTxt.setText(GmqUtil.convertNumberToThousand(topicInfo.getFollows()));
		topicTitleTxt.setText(topicInfo.getTopicTitle());
		// The daily figure is the sum of three counts, e.g. 3 follows + 2 good + 5 replies gives
		// 10 before number formatting.
		todayPostCntTxt.setText(String.format("今日%s", GmqUtil.convertNumberToThousand(topicInfo.getTodayFollows() + topicInfo.getTodayGood() + topicInfo.getTodayReply())));
		showImage(topicHeadIcon,topicInfo.getTopicImg());
		contentList = entity.getPostContents();
		startAnim();
	}

	private void showImage(ImageView view, String url){
		if(!TextUtils.isEmpty(url)) {
			BitmapLoader.execute(GmqUrlUtil.getSizeUrl(url, 1), view, "type_topic_round");
		}else{
			// With no URL the default avatar is shown and any click listener on the icon is
			// cleared.
			view.setOnClickListener(null);
			view.setImageResource(R.drawable.avatar);
		}
	}
	
	private void startAnim(){
		// Once both animators exist, later renders only refresh the texts and contentList; the
		// running loop keeps going.
		if(disppearAnim != null && riseAnim != null) {
			return;
		}
		//文字还未测量出高度时，使用最小位移
		postContentTxt.post(new Runnable() {
			@Override
			public void run() {
				int translation = postContentTxt.getMeasuredHeight() <= 0 ? minAnimTranslation : postContentTxt.getMeasuredHeight();
				disppearAnim = ObjectAnimator.ofFloat(postContentTxt, "translationY", 0f, -translation);
				// nextInt(700) + 700 gives 700 to 1399 ms, and both halves of the loop use the
				// same value.
				int randDuration = new Random().nextInt(700) + 700;      //让各个view的动画时长不同
				disppearAnim.setDuration(randDuration);
				disppearAnim.addListener(new Animator.AnimatorListener() {

					// Index of the next text to show; it belongs to this listener instance and so
					// persists across loop cycles.
					private int postPosition = 0;

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// 列表为空时显示空文本
						String text = contentList.isEmpty() ? "" : contentList.get(postPosition % contentList.size());
						postContentTxt.setText(new TextEntity(text));
						// Advances with wrap-around, e.g. with 3 texts position 2 becomes 3, which
						// is >= 3, so it resets to 0.
						postPosition = ++postPosition >= contentList.size() ? 0 : postPosition;
						riseAnim.start();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
				// The rise half starts one slide distance below the resting place and ends back at
				// 0.
				riseAnim = ObjectAnimator.ofFloat(postContentTxt, "translationY", translation, 0f);
				riseAnim.setDuration(randDuration);
				riseAnim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						disppearAnim.start();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
				// The start delay stays on the animator, so each restart from the rise listener
				// also pauses 1000 ms before sliding out.
				disppearAnim.setStartDelay(1000);
				disppearAnim.start();
				// Registration order matters: disappear lands at an even index and is the one
				// startAllAnim starts, while rise is started by disappear's listener.
				FindToolsTopicAnimController.addAnim(disppearAnim, animatorCacheId);
				FindToolsTopicAnimController.addAnim(riseAnim, animatorCacheId);
			}
		});
	}

	public View getView() {
		return view;
	}
}
