/*
 * Lets the user enter a known due date directly. It starts from the due date read through
 * PeriodDataBridge, showing it and enabling submit when isValueValid accepts it. A date picker
 * accepts only picks whose day count from now is 0 through 351. Submitting saves and moves on
 * straight away for a logged-out user; a logged-on user's date is first posted through
 * PregnancyDueDateLogic.submit, with a loading dialog and a report event on success.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.dueDate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyLoginBussiness;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;
import com.obrabex.apps.guimiquan.find.pregnancy.bridgeToPeriod.PeriodDataBridge;
import com.obrabex.apps.guimiquan.find.pregnancy.picker.PregnancyDatePicker;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.common.ui.Tip;

import java.util.Date;

public class InputDueDateFragment extends BaseFragment {

    /**
     * Filled from PeriodDataBridge, not from the PregnancyDueDateModel local store that
     * CalcDueDateFragment reads.
     */
    private PregnancyDueDateEntity dueDateEntity = new PregnancyDueDateEntity();

    private LinearLayout setDueDayContainer;
    private TextView setDueDayValue;
    private TextView submitBtn;

    private PregnancyDatePicker datePicker;

    public static InputDueDateFragment create(){
        InputDueDateFragment inputDueDateFragment = new InputDueDateFragment();
        return inputDueDateFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Loaded before inflation so that renderView can show an existing due date.
        initData();
        View view = inflater.inflate(R.layout.input_due_date_layout, container, false);
        initView(view);
        return view;

    }

    private void initData(){
        long dueDate = PeriodDataBridge.getDuedate(getActivity());
        dueDateEntity.setDueDate(dueDate);
    }

    private void initView(View view){

        OnViewClickListener onViewClickListener = new OnViewClickListener();
        setDueDayContainer = (LinearLayout)view.findViewById(R.id.pregnancy_due_date_input_set);
        setDueDayValue = (TextView)view.findViewById(R.id.pregnancy_due_date_input_day);
        submitBtn = (TextView)view.findViewById(R.id.pregnancy_due_date_input_submit);

        setDueDayContainer.setOnClickListener(onViewClickListener);
        submitBtn.setOnClickListener(onViewClickListener);
        // Created only in initView, which is why dismissPopupWindow null-checks it for calls made
        // before onCreateView.
        datePicker = new PregnancyDatePicker(getActivity());
        datePicker.setTitle("预产期");
        datePicker.setOnDateSelectedListener(new PregnancyDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                long temp = date.getTime();
                // Day count from now to the picked date, which must fall between 0 and 351 below.
                int days = PregnancyTimeUtil.getDaysBetween(System.currentTimeMillis(), temp);
                // For example, a count of 351 is accepted, while 352 or a negative count shows the
                // tip and leaves the picker open.
                if(days<352&&days>=0){
                    dueDateEntity.setDueDate(temp);
                    setDueDayValue.setText(PregnancyTimeUtil.convertLongToDateYearMonthDay(temp));
                    // No hook is passed here, unlike CalcDueDateFragment; the picked date is
                    // itself the value that gets submitted.
                    PregnancyDueDateLogic.makeSubmittingAllowed(getActivity(), submitBtn);
                    datePicker.dismiss();

                }
                else{
                     Tip.show(getActivity(), "请选择352天内的日期哦");
                }

            }
        });


        renderView(onViewClickListener);
    }

    private void renderView(View.OnClickListener onClickListener){

        // A stored due date is shown and submitting is enabled straight away.
        if(PregnancyDueDateModel.isValueValid(dueDateEntity.getDueDate())){
            setDueDayValue.setText(PregnancyTimeUtil.convertLongToDateYearMonthDay(dueDateEntity.getDueDate()));
            PregnancyDueDateLogic.makeSubmittingAllowed(getActivity(), submitBtn);
        }

    }

    /**
     * Returns true when it closed the open picker and false when no picker was showing.
     */
    public boolean dismissPopupWindow(){

        if(datePicker!=null&&datePicker.isShowing()){
            datePicker.dismiss();
            return true ;
        }

        return false ;
    }

    private class OnViewClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.pregnancy_due_date_input_submit:
                    submitDueDate();
                    break;
                case R.id.pregnancy_due_date_input_set:
                    clickSetDueDate();
                    break ;
                default:
                    break;
            }
        }

    }

    private void clickSetDueDate(){
        // Opens at the existing due date, or otherwise at the current time shifted by 265 through
        // calcDate.
        if(PregnancyDueDateModel.isValueValid(dueDateEntity.getDueDate())){
            datePicker.showDatePicker(new Date(dueDateEntity.getDueDate()));
        }
        else{
            long duedate = PregnancyTimeUtil.calcDate(System.currentTimeMillis(), 265);
            datePicker.showDatePicker(new Date(duedate));
        }
    }

    private void submitDueDate(){
        // Needed because the submit button can be pressed before any date is set.
        if(!PregnancyDueDateModel.isValueValid(dueDateEntity.getDueDate()))
        {
            Tip.show(getActivity(), "还没有填完当前页面信息哦");
            return ;
        }
        // Logged-out users are not sent to the server; the date is saved and the next screen
        // opened directly.
        if(!PregnancyLoginBussiness.isLogon()){
            PregnancyDueDateLogic.saveAndResetCheckModelAndJumpToPregnancyInfoActivity(getActivity(), dueDateEntity.getDueDate());
            return ;
        }
        GmqLoadingDialog.create(getActivity());
        PregnancyDueDateLogic.submit((BaseActivity) getActivity(), dueDateEntity.getDueDate(), new PregnancyDueDateModel.HttpCallback() {
            @Override
            public void onSucc() {
                // The report call comes before the finishing check, so it runs even if the user
                // has already left.
                ReportClient.report(getActivity(), "pregnancy_setting");
                GmqLoadingDialog.cancel();

                // The response can arrive after the activity has closed; in that case no jump is
                // made.
                if(getActivity()==null||getActivity().isFinishing())
                    return ;

                PregnancyDueDateLogic.saveAndResetCheckModelAndJumpToPregnancyInfoActivity(getActivity(), dueDateEntity.getDueDate());
            }

            @Override
            public void onError() {
                // The dialog is closed first so it does not stay up after a failed request.
                GmqLoadingDialog.cancel();

                if(getActivity()==null||getActivity().isFinishing())
                    return ;

                Tip.show(getActivity(), R.string.net_error_txt);
            }
        });
    }
}
