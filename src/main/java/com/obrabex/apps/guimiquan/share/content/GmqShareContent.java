/*
 * Share content for sending to a friend inside the app. Besides the inherited title, content,
 * image URL and target URL, it carries a numeric type and an id, which GmqShareLogic switches on
 * to pick a send command. For the business-card case it carries a BCardEntity instead. Content
 * passed through setContent, including from the constructors, is cut to 50 characters plus an
 * ellipsis.
 */
package com.obrabex.apps.guimiquan.share.content;

import com.obrabex.apps.guimiquan.share.platform.SharePlatform;

import java.util.List;

public class GmqShareContent extends BaseShareContent {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Selects the command in GmqShareLogic.startToShare: types 0 to 9 are handled there, and type
	 * 6 reads the BCardEntity.
	 */
	private int _type;
	private String _id;
	private BCardEntity _bCardEntity;

	public GmqShareContent(int type, String id, String title, String content, String imgUrl) {
		_type = type;
		_id = id;
		this.setTitle(title);
		this.setContent(content);
		this.setImgUrl(imgUrl);
	}
	
	public GmqShareContent(int type, String id, String title, String content, String imgUrl, String targetUrl) {
		_type = type;
		_id = id;
		this.setTitle(title);
		this.setContent(content);
		this.setImgUrl(imgUrl);
		this.setTargetUrl(targetUrl);
	}
	
	/**
	 * Leaves title, content and image URL unset; only this constructor fills _bCardEntity, which
	 * type 6 needs.
	 */
	public GmqShareContent(int type, String id, BCardEntity bCardEntity) {
		this._type = type;
		this._id = id;
		this._bCardEntity = bCardEntity;
	}
	
	public BCardEntity getBCardEntity(){
		return this._bCardEntity;
	}
	
	/**
	 * A string over 50 characters keeps its first 50 and gains "...", so a 60-character text
	 * becomes 53 characters; null and shorter strings pass through unchanged.
	 */
	@Override
	public void setContent(String content) {
		if (null != content) {
			if (content.length() > 50) {
				content = content.subSequence(0, 50) + "...";
			}
			
		}
		super.setContent(content);
	}
	
	public String getId(){
		return _id;
	}
	
	public int getType() {
		return _type;
	}

	@Override
	public SharePlatform getTargetPlatform() {
		return SharePlatform.GMQ;
	}
	
	
	/**
	 * Profile fields that GmqShareLogic.cardShare copies one by one into SendBusinessCardCommand;
	 * the label list is stored as given.
	 */
	public static class BCardEntity{
		
		private String _userName; //用户名
		private String _iconUrl; //头像Url
		private int _userAge; //年龄
		private String _userBirth; //生日
		private String _userState; //宝贝状态
		private int _userlevel; //用户等级
		private String _userHometown; //家乡
		private String _userLocation; //住址
		private String _userJob; //职业
		private List<String> _userLabels;
		
		public BCardEntity(String userName, String iconUrl, int userAge, String userBirth, 
						   String userState, int userLevel, String userHometown, String userLocation, 
						   String userJob, List<String> userLabels){
			this._userName = userName;
			this._iconUrl = iconUrl;
			this._userAge = userAge;
			this._userBirth = userBirth;
			this._userState = userState;
			this._userlevel =userLevel;
			this._userHometown = userHometown;
			this._userLocation = userLocation;
			this._userJob = userJob;
			this._userLabels = userLabels;
		}
		
		public String getName() {
			return _userName;
		}
		
		public String getIconUrl() {
			return _iconUrl;
		}
		
		public int getUserAge() {
			return _userAge;
		}
		
		public String getUserBirth(){
			return _userBirth;
		}
		
		public String getUserState() {
			return _userState;
		}

		public int getLevel() {
			return _userlevel;
		}
		
		public String getUserHometown() {
			return _userHometown;
		}

		public String getUserLocation() {
			return _userLocation;
		}
		
		public String getUserJob() {
			return _userJob;
		}

		public List<String> getUserLabels() {
			return _userLabels;
		}
		
		
		
	}
}
