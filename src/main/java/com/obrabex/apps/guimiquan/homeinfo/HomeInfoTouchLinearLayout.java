/*
 * Lets a three-child vertical layout (header, title tab, content) slide its header out of view by
 * scrolling itself, so the title tab stays at the top and the content fills the rest.
 * onInterceptTouchEvent decides when a drag belongs to this layout rather than its children.
 * onTouchEvent then moves the scroll offset between 0 and the header height through scroll. On
 * release, smoothScrollToEnd animates to one end, chosen by a threshold that depends on the drag
 * direction. mStatus records the resting state, and the child views are bound lazily in initData
 * on the first window focus.
 */
package com.obrabex.apps.guimiquan.homeinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.util.DeviceInfo;

public class HomeInfoTouchLinearLayout extends LinearLayout{
    /**
     * 1 means the header is fully shown (scrollY 0) and 2 means it is scrolled away (scrollY
     * equals mHeaderHeight); it is set only on release and by resetView.
     */
    private short mStatus = 1;
    private View mHeader;
    private View mTitleTab;
    private int mHeaderHeight;
    private int mLastY = 0;
    private int mLastXIntercept = 0;
    private int mLastYIntercept = 0;
    private int mTouchSlop;
    private View mContent;
    private boolean hasMainTab;
    private boolean isFirst = true;
    private short scrollActionType = 0;//当前事件的上下滚动状态。-1上滚，0,不滚，1，下滚
    private OnGiveUpTouchEventListener mGiveUpTouchEventListener;
    
    public HomeInfoTouchLinearLayout(Context context) {
        super(context);
    }
    
    public HomeInfoTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read from the layout XML under a custom namespace; this constructor needs non-null
        // attrs.
        hasMainTab = attrs.getAttributeBooleanValue("http://schemas.homeinfo", "hasMainTab", false);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once: after initData the child fields are non-null, so later focus gains skip it.
        if (hasFocus && null == mHeader && null == mContent) {
            initData();
        }
    }
    
    public void setHeaderHeight(int headerHeight){
        mHeaderHeight = headerHeight;
    }
    
    private void initData() {
        // Children are taken by position, so exactly three are required, in header, title tab,
        // content order.
        if (getChildCount() != 3) {
            throw new IllegalArgumentException("must have two child view in this viewGroup");
        }
        this.mHeader = getChildAt(0);
        this.mTitleTab = getChildAt(1);
        this.mContent = getChildAt(2);
        initContentViewHeight();
        this.mHeaderHeight = mHeader.getMeasuredHeight();
        this.mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
    
    
	private void initContentViewHeight(){
		int statusBarHeight = getDefaultStatusBarHeight();
    	int bottomHeight = getContext().getResources().getDimensionPixelSize(R.dimen.listview_load_more_layout_height);
    	ViewGroup.LayoutParams params = mContent.getLayoutParams();
        if (hasMainTab) {
        	int mainTabHeight = getContext().getResources().getDimensionPixelSize(R.dimen.main_tab_height);
        	// Content height is the screen height minus the load-more footer, the status bar, the
        	// title tab and, when hasMainTab is set, the main tab.
        	params.height = (DeviceInfo.getScreenHeight(getContext())) - bottomHeight - mainTabHeight - statusBarHeight - mTitleTab.getMeasuredHeight();
		}else {
			params.height = (DeviceInfo.getScreenHeight(getContext())) - bottomHeight - statusBarHeight - mTitleTab.getMeasuredHeight();
		}
        mContent.setLayoutParams(params);
	}
	
	public int getDefaultStatusBarHeight(){
    	int result = 0;
    	// Looks up the platform's own status bar dimension by name; the result stays 0 when no id
    	// is found.
    	int resId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
    	if(resId > 0) {
    		result = getContext().getResources().getDimensionPixelSize(resId);
    	}
    	return result;
    }
    
	public static interface OnGiveUpTouchEventListener {
        public boolean giveUpTouchEvent(MotionEvent event);
    }


    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener l) {
        mGiveUpTouchEventListener = l;
    }
    
    
    private void resetContentHeight() {
    	ViewGroup.LayoutParams params = mContent.getLayoutParams();
        // Content becomes this layout's height minus the title tab, so once the header is scrolled
        // off, the tab plus the content exactly fill the view.
        params.height = getMeasuredHeight() - mTitleTab.getMeasuredHeight();
        mContent.setLayoutParams(params);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                // On the first press, while the header is still shown, the header height is
                // re-measured and the content is resized from the laid-out size.
                if (isFirst) {
                	if (mHeader != null && mStatus == 1) {
                		mHeaderHeight = mHeader.getMeasuredHeight();
                		resetContentHeight();
                	}
                	isFirst  = false;
                }
                
                intercepted = false;
                mLastXIntercept = x;
                mLastYIntercept = y;
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int xDistance = x - mLastXIntercept;
                int yDistance = y - mLastYIntercept;
                // With the header shown, an upward drag of at least the touch slop is taken over,
                // unless the finger has also moved more than 30 px sideways, which leaves the
                // event to the children.
                if (mStatus == 1 && yDistance <= -mTouchSlop) { 
                    intercepted = true;
                    //水平方向滑动量大于一定值，由子视图处理横向事件
                    if (Math.abs(xDistance) > 30) {
						intercepted = false;
					}
                } else if (mGiveUpTouchEventListener != null) {
                    // With the header collapsed, a downward drag is taken only when the listener
                    // reports that the child gives up the event.
                    if (2 == mStatus && mGiveUpTouchEventListener.giveUpTouchEvent(ev) && yDistance > 0) { 
                        intercepted = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                intercepted = false;
                mLastYIntercept = 0;
                mLastXIntercept = 0;
                break;
        }
        
        return intercepted;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: { 
            	// The snap threshold is half the header by default, one tenth after an upward drag
            	// and nine tenths after a downward one, so a short drag in either direction
            	// completes the motion. With a 200 px header and an upward drag, the line is 20;
            	// releasing at scrollY 30 snaps to 200 and sets status 2.
            	int scroolLine = mHeaderHeight * 1 / 2;
            	if (scrollActionType == -1) {//上滚
            		scroolLine = mHeaderHeight * 1 / 10;
				}else if (scrollActionType == 1) {//下滚
					scroolLine = mHeaderHeight * 9 / 10;
				}
            	
            	int destHeight = 0;
                if (getScrollY() <= scroolLine) {
                	destHeight = 0;
                    mStatus = 1; 
                } else {
                	destHeight = mHeaderHeight;
                    mStatus = 2; 
                }
                
                smoothScrollToEnd(destHeight);  
                break;
            }
            case MotionEvent.ACTION_MOVE: {
            	int yDistance = y - mLastY;
            	scroll(yDistance);
                break;
            }
        }
        // Stored after every event so each MOVE scrolls by the delta from the previous event;
        // returning true keeps this view receiving the rest of the gesture.
        mLastY = y;
        return true;
    }
    
    private void smoothScrollToEnd(final int distance){
    	// Nothing to animate if the view is already at the target.
    	if (getScrollY() - distance == 0) {
			return;
		}
    	
        new Thread("Thread#smoothScrollToEnd"){  
            public void run(){
            	// The lock makes a second animation wait until the running one finishes instead of
            	// interleaving its steps.
            	synchronized (object) {
                    final int interval = 1; 
                    // Posts one 1 px step per pixel of distance to the UI thread, about 1 ms
                    // apart; steps move the view only when the target is 0 or the header height.
                    int dy = Math.abs(getScrollY() - distance);
                    while(dy > 0) {
                        dy -= interval;  
                        post(new Runnable(){
                            @Override
                            public void run() {
                                if (distance == 0) {
                                    scrollTo(getScrollX(), getScrollY() - interval);
								}else if (distance == mHeaderHeight) {
									scrollTo(getScrollX(), getScrollY() + interval);
								}
                            }
                        });
                        try {
                            sleep(1);  
                        } catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // This last post puts the view exactly at the target, whatever position the
                    // stepping left behind.
                    post(new Runnable(){
                        @Override
                        public void run(){
                        	scrollTo(getScrollX(), distance);
                        }
                    });
				}
            }  
        }.start();  
    }  
    
    private void scroll(int yDistance) {
        // A finger moving up scrolls the view up, capped at the header height: from scrollY 150
        // with a 200 px header, a -80 delta gives 230, which is clamped to 200. The downward
        // branch clamps at 0 the same way.
        if (yDistance < 0 && getScrollY() < mHeaderHeight) {  //滚动到中间
        	scrollActionType = -1;//向上滚动
    		int currentYPos = getScrollY() - yDistance > mHeaderHeight ? mHeaderHeight : getScrollY() - yDistance;
    		scrollTo(getScrollX(), currentYPos);
        } else if(yDistance > 0 && getScrollY()> 0) {
        	scrollActionType = 1;//向下滚动
        	int currentYPos = getScrollY() - yDistance < 0 ? 0 : getScrollY() - yDistance;
        	scrollTo(getScrollX(), currentYPos);
        }
    }    
    
    private Object object = new Object();
    
    /**
     * mStatus is set at once, before the posted animation reaches 0.
     */
    public void resetView(){
    	smoothScrollToEnd(0);  
    	mStatus = 1;
    }
}
