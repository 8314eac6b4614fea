/*
 * Screen where the user sets a pregnancy due date on two pager pages, one to enter the date and
 * one to work it out, kept in step with a two-button tab group. On creation it binds the views,
 * builds the pages, then runs getData. getData skips all network work if a due date is already
 * stored for the current storage. When signed in, it asks the server and jumps straight to the
 * info screen if the server or the device-wide default has a nonzero date. The tips view shows
 * loading, or an error with retry, or is hidden to reveal the pages, and back first closes any
 * open fragment popup.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.dueDate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqFragmentPagerAdapter;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyDataSync;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyLoginBussiness;

import java.util.ArrayList;

public class PregnancyDueDateActivity extends BaseActivity {
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;

    private ImageButton titleLeftButton;
    private TextView titleTxtView;
    
    private RadioGroup tabGroup;
    private RadioButton inputDueDayBtn;
    private RadioButton calcDueDayBtn;
    
    private ViewPager viewPager;
    
    private InputDueDateFragment inputDueDayFragment;
    private CalcDueDateFragment calcDueDayFragment;
    
    private int mLastPosition;
    
    /**
     * Opens the screen without expecting a result.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity, PregnancyDueDateActivity.class);
        activity.startActivity(intent);
    }
    
    /**
     * Opens the screen through startActivityForResult with the caller's request code.
     */
    public static void start(Activity activity, int requestCode){
        Intent intent = new Intent(activity, PregnancyDueDateActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the title bar, tab group and pager ids used below.
        this.setContentView(R.layout.pregnancy_due_date_activity);
        // Views must be bound first, since initFragments sets the adapter on viewPager and getData
        // drives the tips view.
        initViews();
        initFragments(savedInstanceState);
        getData();
    }
    
    private void initFragments(Bundle savedInstanceState) {
        if(savedInstanceState == null){
            inputDueDayFragment = InputDueDateFragment.create();
            calcDueDayFragment = CalcDueDateFragment.create();
        }
        // List order fixes page positions: 0 is the entry page and 1 the calculation page,
        // matching what getCurrentTabPosition returns for each tab.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>(2);
        fragments.add(inputDueDayFragment);
        fragments.add(calcDueDayFragment);
        viewPager.setAdapter(new GmqFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        
        viewPager.setOnPageChangeListener(new OnViewPagerPageChangeListener());
    }

    private void initViews(){
        OnViewClickListener listener = new OnViewClickListener();
        
        this.titleLeftButton = (ImageButton) this.findViewById(R.id.cmmActTtlBarLBtn);
        this.titleTxtView = (TextView) this.findViewById(R.id.cmmActTtlBarTitle);
        this.titleTxtView.setText("预产期设置");
        
        this.tabGroup = (RadioGroup) findViewById(R.id.pregnancy_input_pdd_tabgroup);
        this.inputDueDayBtn = (RadioButton) findViewById(R.id.pregnancy_input_pdd_input);
        this.calcDueDayBtn = (RadioButton) findViewById(R.id.pregnancy_input_pdd_calc);
        
        this.viewPager = (ViewPager) findViewById(R.id.pregnancy_input_pdd_pager);
        
        // A failure building the tips view is only logged; pageDataTipsViewBusiness then stays
        // null and the show methods below do nothing.
        try {
            this.pageDataTipsViewBusiness = new PageDataTipsViewBusiness(findViewById(R.id.pregnancy_input_pdd_none_loaddata));
            this.pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    // The error view's action reruns the whole load, including the early exit when
                    // a date is already stored.
                    getData();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.titleLeftButton.setOnClickListener(listener);
        this.titleTxtView.setOnClickListener(listener);
        this.inputDueDayBtn.setOnClickListener(listener);
        this.calcDueDayBtn.setOnClickListener(listener);
        
        this.viewPager.setOnPageChangeListener(new OnViewPagerPageChangeListener());
    }
    
    /**
     * Shared by tab clicks and pager swipes so both controls agree. The tab is taken as the child
     * at index pos of the group; a missing child leaves the tabs untouched while the pager still
     * moves.
     */
    private void setCurrentPage(int pos){
        this.mLastPosition = pos;
        RadioButton btn = (RadioButton) this.tabGroup.getChildAt(pos);
        if(null != btn){
            btn.setChecked(true);
        }
        viewPager.setCurrentItem(pos, true);
    }
    
    /**
     * Maps the checked tab id to its page index; any other id, including none checked, gives 0.
     */
    private int getCurrentTabPosition(){
        int tabId = tabGroup.getCheckedRadioButtonId();
        int pos = 0;
        switch(tabId){
        case R.id.pregnancy_input_pdd_input:
            pos = 0;
            break;
        case R.id.pregnancy_input_pdd_calc:
            pos = 1;
            break;
        }
        return pos;
    }
    
    private void getData() {
        // A stored nonzero date for the current account or device means nothing needs fetching;
        // when signed out with no date stored, no request is made and the tips view is left as it
        // is.
        if (PregnancyDueDateModel.hasSetupDueDate(getApplicationContext())) {
            return;
        }
        
        if (PregnancyLoginBussiness.isLogon()) {
            showLoading();
            PregnancyDataSync.requestPregnancyData(getApplicationContext(), new PregnancyDataSync.HttpCallback() {
                @Override
                public void onSucc(Long dueDate) {
                    // The reply can arrive after the screen is closing; saving and starting
                    // another screen from it is skipped then.
                    if (isFinishing() || isFinished()) {
                        return;
                    }
                    // Zero counts as no date, as isValueValid decides.
                    if (PregnancyDueDateModel.isValueValid(dueDate)) {
                        PregnancyDueDateLogic.saveAndJumpToPregnancyInfoActivity(PregnancyDueDateActivity.this, dueDate);
                        return;
                    }
                    // Falls back on the device-wide default due date (one set while signed out).
                    long deviceDueDate = PregnancyDueDateModel.getDeviceDefaultPregnancyDueDate(getApplicationContext());
                    if (PregnancyDueDateModel.isValueValid(deviceDueDate)) {
                        PregnancyDueDateLogic.saveAndJumpToPregnancyInfoActivity(PregnancyDueDateActivity.this, deviceDueDate);
                        return;
                    }
                    // Neither source has a date, so the pages are revealed for the user to set
                    // one.
                    showData();
                }
                
                @Override
                public void onError() {
                    showError();
                }
            });
        }
    }
    
    private void showError(){
        if(null != pageDataTipsViewBusiness){
            pageDataTipsViewBusiness.showError();
        }
    }
    
    private void showLoading(){
        if(null != pageDataTipsViewBusiness){
            pageDataTipsViewBusiness.showLoading();
        }
    }
    
    private void showData(){
        if(null != pageDataTipsViewBusiness){
            pageDataTipsViewBusiness.hide();
            this.titleTxtView.setText("预产期设置");
        }
    }

    //点击事件
    private class OnViewClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch(v.getId()){
            case R.id.cmmActTtlBarLBtn:
                back();
                break;
            case R.id.pregnancy_input_pdd_calc:
            case R.id.pregnancy_input_pdd_input:
                int position = getCurrentTabPosition();
                // Avoids re-selecting the page already shown, e.g. when the already checked tab is
                // tapped.
                if(position != mLastPosition) {
                    setCurrentPage(position);
                    mLastPosition = position;
                }
                break;
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key and the title back button share back(), so a hardware back also dismisses
        // popups first.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void back() {
        // Both fragments are asked to dismiss, not just the visible one, and the screen finishes
        // only when neither had a popup open; one back press with the calculator's popup open just
        // closes the popup.
        boolean closed1 = false;
        boolean closed2 = false;
        if (inputDueDayFragment != null) {
            closed1 = inputDueDayFragment.dismissPopupWindow();
        }
        if (calcDueDayFragment != null) {
            closed2 = calcDueDayFragment.dismissPopupWindow();
        }
        if (!closed1 && !closed2) {
            finish();
        }
    }
    
    private class OnViewPagerPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override 
        public void onPageSelected(int position) {
            // Swiping checks the matching tab and records the position, so the next tab click
            // compares against it.
            setCurrentPage(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override 
        public void onPageScrollStateChanged(int state) {
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks in the device-wide default storage, not the account's, that this screen has been
        // opened, whatever the login state.
        PregnancyDueDateModel.setHasEnterDueDateActivity(getApplicationContext());
    }
}
