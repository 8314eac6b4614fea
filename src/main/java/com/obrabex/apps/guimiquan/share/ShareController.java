/*
 * Drives a share board: callers register content per target platform, show the board, and a tap on
 * a platform picks the content to send and hands it to that platform's share strategy. Content is
 * looked up first under the tapped platform, then under GENERIC, and otherwise a default is
 * fetched asynchronously. Outcomes return through a static OnSnsShareListener. It logs them,
 * grants coins for some platforms and forwards them to the caller's ShareListener. The board is
 * built lazily on first use, so set the column count before calling any board setter or show
 * method.
 */
package com.obrabex.apps.guimiquan.share;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.logic.ShareControllerLogic;
import com.obrabex.apps.guimiquan.share.logic.ShareReportLogic;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.platform.SharePlatformConfig;
import com.obrabex.apps.guimiquan.share.strategy.ShareStrategyFactory;
import com.obrabex.apps.guimiquan.share.util.AddCoinUtil;
import com.obrabex.apps.guimiquan.share.view.ShareBoard;
import com.obrabex.apps.guimiquan.share.view.ShareBoardAdapter;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareController 
{
	private Activity _activity;
	private List<SharePlatform> _sharePlatforms;
	/**
	 * Read only when initShareBoard builds the board, so a change after that does not alter the
	 * board already created.
	 */
	private int _platformColumnNum = 3;
	/**
	 * Holds one content per platform key. A GENERIC entry serves any platform that has no entry of
	 * its own.
	 */
	private Map<SharePlatform, BaseShareContent> _shareContentMap;
	private SharePlatformConfig _platformConfig;
	/**
	 * Set by each showShareBoard call, so the next setShareContent wipes all content from the
	 * earlier round before adding its own. Later calls then accumulate until the board is shown
	 * again.
	 */
	private boolean _isNeedClearContent = true;
	private ShareBoard	_shareBoard;
	private String _from;
	
	/**
	 * Static and overwritten by every constructor, so the static shareSucc, shareFail and
	 * shareCancel calls reach the most recently constructed controller.
	 */
	private static OnSnsShareListener _snsShareListener;
	
	/**
	 * Passed both to the default-content lookup and to AddCoinUtil when a share succeeds.
	 */
	private int _shareType = 2;
	private ShareListener _shareListener;

	public ShareController(Activity activity, String from) 
	{
		_activity = activity;
		_from = from;
		initData();
	}
	
	/**
	 * Null is ignored. Example: setting GENERIC and then WEIXIN leaves both in the map; after
	 * showShareBoard, setting QQ clears them and leaves only QQ, so GENERIC no longer backs the
	 * other platforms.
	 */
	public void setShareContent(BaseShareContent shareContent)
	{
		if (null == shareContent) {
			return;
		}
		
		if (_isNeedClearContent) {
			_shareContentMap.clear();
			_isNeedClearContent = false;
		}
		SharePlatform platform = shareContent.getTargetPlatform();
		if (_shareContentMap.containsKey(platform)) {
			_shareContentMap.remove(platform);
		}
		_shareContentMap.put(platform, shareContent);
	}
	
	/**
	 * Builds the board on first use, which fixes its platform list and column count from that
	 * moment.
	 */
	public void setShareBoardBackgroundColor(int color)
	{
		if(null == _shareBoard){
			initShareBoard();
		}
		_shareBoard.setBackgroundColor(color);
	}
	
	public void setShareBoardTextColor(int color){
		if(null == _shareBoard){
			initShareBoard();
		}
		_shareBoard.setTextColor(color);
	}
	
	public void setShareBoardTextTopDividerRes(int resId){
		if(null == _shareBoard){
			initShareBoard();
		}
		_shareBoard.setDividerRes(resId);
	}
	
	public void setShareBoardShadowResource(int resId){
		if(null == _shareBoard){
			initShareBoard();
		}
		_shareBoard.setShadowResource(resId);
	}
	
	public void showShareBoard()
	{
		_isNeedClearContent = true;
		if (null == _shareBoard) {
			initShareBoard();
		}
		// Passes a null view, unlike the overload below. It also re-arms the content clear for the
		// next setShareContent.
		_shareBoard.showShareBoard(null);
	}

	/**
	 * 
	 * @param view the view which call showShareBoard()
	 */
	public void showShareBoard(View view)
	{
		_isNeedClearContent = true;
		if (null == _shareBoard) {
			initShareBoard();
		}
		_shareBoard.showShareBoard(view);
	}

	/**
	 * Creates a board if none exists, even though only a dismissal follows.
	 */
	public void dismissShareBoard()
	{
		if(null == _shareBoard){
			initShareBoard();
		}
		_shareBoard.dismissShareBoard();
	}
	
	/**
	 * Unlike the other board methods, this does not create a board, so it reports false until one
	 * exists.
	 */
	public boolean isShareBoardShow()
	{
		if(null == _shareBoard){
			return false;
		}
		return _shareBoard.isShareBoardShow();
	}
	
	public void setShareType(int shareType)
	{
		_shareType = shareType;
	}
	
	public void setShareListener(ShareListener shareListener)
	{
		_shareListener = shareListener;
	}
	
	/**
	 * Takes effect only if called before the board is first built.
	 */
	public void setPlatformColumnNum(int num)
	{
		_platformColumnNum = num;
	}
	
	public SharePlatformConfig getSharePlatformConfig()
	{
		return _platformConfig;
	}
	
	private void initData()
	{
		// Replaces the static listener shared by every instance. The platform list read here is
		// read again when the board is built.
		_snsShareListener = new OnSnsShareListener();
		_platformConfig = new SharePlatformConfig();
		_shareContentMap = new HashMap<SharePlatform, BaseShareContent>();
		_sharePlatforms = _platformConfig.getPlatforms();
	}
	
	private void initShareBoard() {
		_sharePlatforms = _platformConfig.getPlatforms();
		_shareBoard = new ShareBoard(_activity, _sharePlatforms, _platformColumnNum, _from);
		// Each tap first reports the click with the platform and the GMQ content, which is null
		// when none was set, and then looks up the content to share.
		_shareBoard.setOnClickShareListener(new ShareBoardAdapter.OnClickShareListener() {
			
			@Override
			public void onClickShare(SharePlatform platform) {
				// ReportMta
				ShareReportLogic.reportMta(_activity, platform, _from);
				
				ShareReportLogic.reportGmqShare(_activity, _shareContentMap.get(SharePlatform.GMQ), _from);
				
				prepareToShare(platform);
			}
		});
	}
	
	/**
	 * Looks for content under the tapped platform, then under GENERIC, and otherwise fetches a
	 * default through ShareControllerLogic with a WEIXIN flag and _shareType. A failed fetch is
	 * reported as a share failure, so ShareListener gets onShareFail without any onShareClick.
	 */
	private void prepareToShare(final SharePlatform sharePlatform)
	{
		if (_shareContentMap.containsKey(sharePlatform)) {
			startToShare(sharePlatform, _shareContentMap.get(sharePlatform));
		} else {
			BaseShareContent shareContent = _shareContentMap.get(SharePlatform.GENERIC);
			if (null != shareContent) {
				startToShare(sharePlatform, shareContent);
			} else {
				boolean forWeixin = sharePlatform.equals(SharePlatform.WEIXIN);
				ShareControllerLogic.getDefaultShareContent(_activity, 
						forWeixin, 
						_shareType, 
						new ShareControllerLogic.GetInfoCallback() 
						{
							
							@Override
							public void getSucc(BaseShareContent content) {
								startToShare(sharePlatform, content);
							}
							
							@Override
							public void getFail() {
								if (null != _snsShareListener) {
									_snsShareListener.onShareFail(sharePlatform);
								}
							}
						});
			}
		}
	}
	
	/**
	 * onShareClick fires only once content exists, just before the platform strategy runs. The
	 * strategy reports its outcome through the static listener.
	 */
	private void startToShare(SharePlatform platform, BaseShareContent shareContent)
	{
		if (null != _shareListener) {
			_shareListener.onShareClick(platform);
		}
		ShareStrategyFactory.getShareStrategy(platform).share(_activity, shareContent, _snsShareListener);
	}
	
	/**
	 * Only WEIXIN, CIRCLE, SINA, QQ and QZONE earn coins; a success on any other platform grants
	 * none.
	 */
	private void addCoin(SharePlatform sharePlatform)
	{
		if(sharePlatform.equals(SharePlatform.WEIXIN)
				|| sharePlatform.equals(SharePlatform.CIRCLE)
				|| sharePlatform.equals(SharePlatform.SINA)
				|| sharePlatform.equals(SharePlatform.QQ)
				|| sharePlatform.equals(SharePlatform.QZONE)) {
			AddCoinUtil.addCoin(_activity, _shareType);
		}
	}

	/**
	 * Logs each outcome and forwards it to the caller's ShareListener if one is set. On success it
	 * grants coins before forwarding.
	 */
	private class OnSnsShareListener implements SnsShareListener 
	{

		@Override
		public void onShareSucc(SharePlatform sharePlatform) {
			SwitchLogger.i("ShareBoard", "分享到" + sharePlatform.getPlatformName() + "成功");
			addCoin(sharePlatform);
			if (null != _shareListener) {
				_shareListener.onShareSucc(sharePlatform);
			}
		}

		@Override
		public void onShareFail(SharePlatform sharePlatform) {
			SwitchLogger.i("ShareBoard", "分享到" + sharePlatform.getPlatformName() + "失败");
			if (null != _shareListener) {
				_shareListener.onShareFail(sharePlatform);
			}
		}

		@Override
		public void onShareCancel(SharePlatform sharePlatform) {
			SwitchLogger.i("ShareBoard", "分享到" + sharePlatform.getPlatformName() + "取消");
			if (null != _shareListener) {
				_shareListener.onShareCancel(sharePlatform);
			}
		}
	};
	
	/**
	 * Static entry points let platform callbacks that hold no controller reference report
	 * outcomes. They do nothing before any controller is constructed.
	 */
	public static void shareSucc(SharePlatform sharePlatform)
	{
		if (null != _snsShareListener) {
			_snsShareListener.onShareSucc(sharePlatform);
		}
	}
	
	public static void shareFail(SharePlatform sharePlatform)
	{
		if (null != _snsShareListener) {
			_snsShareListener.onShareFail(sharePlatform);
		}
	}
	
	public static void shareCancel(SharePlatform sharePlatform)
	{
		if (null != _snsShareListener) {
			_snsShareListener.onShareCancel(sharePlatform);
		}
	}
	
	/**
	 * The outcome channel handed to share strategies. ShareListener adds onShareClick for callers.
	 */
	public static interface SnsShareListener
	{
		void onShareSucc(SharePlatform sharePlatform);
		void onShareFail(SharePlatform sharePlatform);
		void onShareCancel(SharePlatform sharePlatform);
	}
	
}
