/*
 * Builds the shared header of one row in the list of the user's own replies: the original post's
 * author avatar, level badge and name, a time label, a text line, and a row of replier avatars,
 * with a ViewStub below it for post-type content. The constructor inflates the base layout, caches
 * its child views, sizes the avatar row to the screen, then calls onCreateView so a subclass can
 * fill the stub through setContentView. renderView overwrites every view it touches, so the same
 * instance can be bound to one entity after another.
 */
package com.obrabex.apps.guimiquan.message.reply.active;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.util.GmqTextUtil;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

public class ReplyActivePostBaseView<T extends PostItemBaseEntity> {
	
	protected Activity _activity;
	private ViewStub _containVst;
	
	private View _view;
	
	private ImageView _userIconImg;
	private ImageView _userLevelImg;
	private TextView _userNameTxt;
	private TextView _timeTxt;
	private TextView _replyNumTxt;
	private LinearLayout _replyUsericonLayout;
	
	private ImageView[] _icon;
	/**
	 * Fallback cap on replier avatars; initMaxIconSize overwrites it during construction, before
	 * any render can read it.
	 */
	private int _maxIconSize = 5;
	
	protected ReplyActiveItemEntity<T> _entity;
	
	public ReplyActivePostBaseView(Activity activity, ViewGroup container) {
		_activity = activity;
		
		// All setup, including the subclass hook, runs inside this constructor, so a subclass's
		// onCreateView runs before that subclass's own constructor body and field initializers; a
		// subclass field with an explicit initializer would replace whatever onCreateView assigned
		// to it.
		initView(container);
	}
	
	/**
	 * A ViewStub can be inflated only once, so a subclass calls this a single time, from
	 * onCreateView; the returned view is the inflated post-type layout, which takes the stub's
	 * place in the hierarchy.
	 */
	protected View setContentView(int layoutId){
		_containVst.setLayoutResource(layoutId);
		return _containVst.inflate();
	}
	
	private void initView (ViewGroup container) {
		LayoutInflater inflater = LayoutInflater.from(_activity);
		_view = inflater.inflate(R.layout.replyactive_post_base, container, false);
		_userIconImg = (ImageView) _view.findViewById(R.id.user_icon_img);
		_userLevelImg = (ImageView) _view.findViewById(R.id.user_level_img);
		_userNameTxt = (TextView) _view.findViewById(R.id.user_name_txt);
		_timeTxt = (TextView) _view.findViewById(R.id.time_txt);
		_replyNumTxt = (TextView) _view.findViewById(R.id.reply_num_txt);
		 _replyUsericonLayout = (LinearLayout) _view.findViewById(R.id.replyusericon_layout);
		 
		 _containVst = (ViewStub) _view.findViewById(R.id.contain_vst);
		
		 // 跳过第一个子视图，其余子视图为回复者头像
		 int len = _replyUsericonLayout.getChildCount() - 1;
        // The slot count is one less than the layout's child count, e.g. six children give five
        // avatar slots; a layout with no children would make this length negative.
        _icon = new ImageView[len];
        
        for (int i = 0; i < len; ++i) {
            _icon[i] = (ImageView)_replyUsericonLayout.getChildAt(i+1);	
        }
        
        initMaxIconSize();
        
		// Called last so the stub and avatar slots already exist when a subclass inflates its
		// content.
		onCreateView();
	}
	
	protected void onCreateView(){}
	
	@SuppressWarnings("deprecation")
	public void renderView (final ReplyActiveItemEntity<T> entity) {
		_entity = entity;
		PostAuthorEntity authorEntity = _entity.getPassiveObject().getAuthorEntity();
		
		// Anonymous posts keep this server-relative default path; any other post replaces it with
		// the author's own icon.
		String iconUrl = "/resources/avatars/anonymous.jpg";
		
		if (_entity.getPassiveObject().isAnonymous()) {
			_userNameTxt.setText("匿名");
		} else {
			iconUrl = authorEntity.getIcon();
			_userNameTxt.setText(authorEntity.getNickName());
		}
		
		setUserPic(_userIconImg, iconUrl);
		
		// The level badge and the click target read authorEntity even for anonymous posts, so the
		// passive object must carry a non-null author in every case.
		_userLevelImg.setBackgroundResource(UserLevel.getLevImageSourse(authorEntity.getLevel()));
		_timeTxt.setText(GmqTimeUtil.getGmqTimeStringBysecRule2(entity.getTime()));
		// The reply-number view shows the entity's content string exactly as given.
		_replyNumTxt.setText(_entity.getContent());
		setReplyUserCircleIcon(_entity.getReplyUserIconUrlList());
		
		// The anonymous flag and author status are passed to ShowZoneListener, which decides what
		// a tap on the avatar does.
		_userIconImg.setOnClickListener(new ShowZoneListener(_activity, authorEntity.getId(), _entity.getPassiveObject().isAnonymous(), 0, authorEntity.getStatus()));
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (_entity == null) {
				return;
			}
			
			switch (v.getId()) {
			case R.id.user_icon_img:
				visitUser(_entity.getPassiveObject().getAuthorEntity());
				break;

			default:
				break;
			}
		}
	};
	
	private void setUserPic(ImageView imageView, String url){
		BitmapLoader.execute(url, imageView, "type_circle_head");
	}
	 
	/**
	 * 根据屏幕宽度及“来自：”文字宽度，动态计算最大显示图标数
	 */
	private void initMaxIconSize() {
		 float permEachIconWidth = _activity.getResources().getDimension(R.dimen.common_icon_small_spacing) + _activity.getResources().getDimension(R.dimen.common_icon_small10);
		 // Example: screen 1080 px, margin 30, small icon 40, label width 90, spacing 10 gives a
		 // slot width of 50 and (1080 - 30 - 6*40 - 90) / 50 = 14.4, truncated to 14 avatars.
		 _maxIconSize = (int)((DeviceInfo.getScreenWidth(_activity) - _activity.getResources().getDimension(R.dimen.commonlist_item_margin) - 6*(_activity.getResources().getDimension(R.dimen.common_icon_small10))
				 - GmqTextUtil.getTextWidth("来自：", _activity.getResources().getDimension(R.dimen.common_middle_text)))/permEachIconWidth);
	}
	 
	 private void setReplyUserCircleIcon(List<String> urlList){
		// Shows min(list size, _maxIconSize, slot count) avatars and hides the rest, so slots
		// filled from an earlier, longer list are cleared; e.g. 8 URLs, cap 6 and 5 slots show
		// URLs 0 to 4. A null list throws.
		int size = urlList.size();
		if(size > _maxIconSize)
			size = _maxIconSize;
		for(int i = 0; i < _icon.length; ++i){
			if(i < size) {
				_icon[i].setVisibility(View.VISIBLE);
				BitmapLoader.execute(urlList.get(i), _icon[i], "type_circle_head");
			}
			else
				_icon[i].setVisibility(View.GONE);
		}
	 }
	 
	 public View getView() {
		 return _view;
	 }
	 
	 private void visitUser(PostAuthorEntity authorEntity) {
		 ZoneActivity.startActivityToZoneMain(_activity, authorEntity.getId(), 0, authorEntity.getStatus());
	 }

}
