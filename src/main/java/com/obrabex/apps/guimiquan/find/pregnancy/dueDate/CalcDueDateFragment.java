/*
 * Computes an estimated due date from the last menstruation date and the cycle length.
 * onCreateView loads the locally saved due date into a PregnancyDueDateEntity, then wires up two
 * pickers whose listeners store each chosen value both in the entity and in local storage. Once
 * both values are valid, makeSubmittingAllowed is given onSubmittingAllowed as the hook that
 * computes and displays the due date. Submit recomputes the date, then either saves it and moves
 * on directly for a logged-out user, or first posts it to the server behind a loading dialog.
 * dismissPopupWindow lets the host close an open picker and reports whether it closed one.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.dueDate;

import android.os.Bundle;
import android.text.Html;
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
import com.obrabex.apps.guimiquan.find.pregnancy.picker.PregnancyDatePicker;
import com.obrabex.apps.guimiquan.find.pregnancy.picker.PregnancyPeriodPicker;
import com.obrabex.libs.common.ui.Tip;

import java.util.Date;

public class CalcDueDateFragment extends BaseFragment{

    /**
     * Working state for the page; initData loads only the due date, and the pickers fill in the
     * menstruation date and the cycle length.
     */
    private PregnancyDueDateEntity dueDateEntity = new PregnancyDueDateEntity();

    private LinearLayout setLastMenstruationContainer ;
    private TextView lastMenstruationDayValue ;
    private View setMenstruationPeriodContainer;
    private TextView menstruationPeriodValue ;
    private TextView dueDateResultTxt;
    private TextView submitBtn;
    private PregnancyPeriodPicker periodPicker;
    private PregnancyDatePicker datePicker;

    public static CalcDueDateFragment create(){
        CalcDueDateFragment calcDueDateFragment = new CalcDueDateFragment();
        return calcDueDateFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // State is loaded before inflation so that renderView, called from initView, renders from
        // it.
        initData();
        View view = inflater.inflate(R.layout.calc_duduate_layout, container, false);
        initView(view);
        return view;
    }

    private void initData(){
        long dueDate = PregnancyDueDateModel.getLocalPregnancyDueDate(getActivity());
        dueDateEntity.setDueDate(dueDate);
    }

    private void initView(View view){
        OnViewClickListener onViewClickListener = new OnViewClickListener() ;
        setLastMenstruationContainer = (LinearLayout) view.findViewById(R.id.pregnancy_due_date_last_menstruation_set);
        lastMenstruationDayValue = (TextView)view.findViewById(R.id.pregnancy_due_date_last_menstruation_day);
        setMenstruationPeriodContainer = (LinearLayout) view.findViewById(R.id.pregnancy_due_date_menstruation_period_set);
        menstruationPeriodValue = (TextView)view.findViewById(R.id.pregnancy_due_date_menstruation_period);
        dueDateResultTxt = (TextView)view.findViewById(R.id.pregnancy_due_date_result_txt);
        // The result line stays hidden until onSubmittingAllowed fills it in.
        dueDateResultTxt.setVisibility(View.GONE);
        submitBtn = (TextView)view.findViewById(R.id.pregnancy_due_date_submit);

        // onSubmittingAllowed is an instance field initializer, so it is already set here even
        // though it is declared at the end of the class.
        renderView();

        submitBtn.setOnClickListener(onViewClickListener);
        setLastMenstruationContainer.setOnClickListener(onViewClickListener);
        setMenstruationPeriodContainer.setOnClickListener(onViewClickListener);
        // The pickers are only created here, which is why dismissPopupWindow null-checks them for
        // calls made before onCreateView.
        periodPicker = new PregnancyPeriodPicker(getActivity());
        datePicker = new PregnancyDatePicker(getActivity());
        datePicker.setTitle("末次月经时间");

        initPickers();

    }

    private void renderView(){
        // Each saved value is shown only if isValueValid accepts it; otherwise the layout's own
        // text stays.
        if(PregnancyDueDateModel.isValueValid(dueDateEntity.getLastMenstruationDate())){
            lastMenstruationDayValue.setText(PregnancyTimeUtil.convertLongToDateYearMonthDay(dueDateEntity.getLastMenstruationDate()));
        }
        if(PregnancyDueDateModel.isValueValid(dueDateEntity.getMenstruationPeriod())){
            // For example, a cycle of 28 is shown as "周期28天".
            menstruationPeriodValue.setText("周期" + dueDateEntity.getMenstruationPeriod()+"天");
        }
        // Submitting is enabled only when both inputs are valid.
        if(PregnancyDueDateModel.isValueValid(dueDateEntity.getLastMenstruationDate())&&PregnancyDueDateModel.isValueValid(dueDateEntity.getMenstruationPeriod())){
            PregnancyDueDateLogic.makeSubmittingAllowed(getActivity(), submitBtn, onSubmittingAllowed);
        }
    }

    private void initPickers(){
        periodPicker.setOnDaySelectedListener(new PregnancyPeriodPicker.OnDaySelectedListener() {
            @Override
            public void onDaySelected(int day) {
                // The cycle length goes into the entity and is saved locally at once, before any
                // submit.
                dueDateEntity.setMenstruationPeriod(day);
                PregnancyDueDateModel.saveMenstruationPeriod(getActivity(), day);
                menstruationPeriodValue.setText(String.format("周期%d天", day));
                // Enables submitting only if the other input, the last menstruation date, is
                // already valid.
                if(PregnancyDueDateModel.isValueValid(dueDateEntity.getLastMenstruationDate())){
                    PregnancyDueDateLogic.makeSubmittingAllowed(getActivity(), submitBtn, onSubmittingAllowed);
                }
            }
        });

        datePicker.setOnDateSelectedListener(new PregnancyDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                long temp = date.getTime();
                long currentTime = System.currentTimeMillis();
                // Accepts only dates from now back to 280 days ago: a date 10 days ahead fails the
                // first test and a date 300 days back fails the second, and either one shows the
                // tip while the picker stays open.
                if(temp <= currentTime && PregnancyTimeUtil.getDaysBetween(temp, currentTime) <=280){
                    dueDateEntity.setLastMenstruationDate(temp);
                    // Stored the same way as the cycle length, in the entity and in local storage.
                    PregnancyDueDateModel.saveLastMenstruationDate(getActivity(), date.getTime());
                    lastMenstruationDayValue.setText(PregnancyTimeUtil.convertLongToDateYearMonthDay(date.getTime()));
                    if(PregnancyDueDateModel.isValueValid(dueDateEntity.getMenstruationPeriod())){
                        PregnancyDueDateLogic.makeSubmittingAllowed(getActivity(), submitBtn, onSubmittingAllowed);
                    }
                    datePicker.dismiss();
                }
                else{
                    Tip.show(getActivity(), "请选择280天前至今天范围内的日期哦");
                }
            }
        });
    }

    /**
     * Closes at most one open picker, checking the cycle picker first, and returns true when it
     * closed one so the caller can treat the event as handled.
     */
    public boolean dismissPopupWindow(){

        if(periodPicker!=null&&periodPicker.isShowing()){
            periodPicker.dismiss();
            return true ;
        }
        if(datePicker!=null&&datePicker.isShowing()){
            datePicker.dismiss();
            return true ;
        }

        return false ;
    }

    private class OnViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // All three clickable views share this listener, which dispatches on the view id.
            switch(v.getId()){
                case R.id.pregnancy_due_date_submit:
                    submit();
                    break;
                case R.id.pregnancy_due_date_last_menstruation_set:
                    clickLastMenstruationContainer();
                    break;
                case R.id.pregnancy_due_date_menstruation_period_set:
                    clickMenstruationPeriodContainer();
                    break;
                default:
                    break ;
            }
        }

    }

    private void submit(){
        // Checked again here because the submit button can be pressed before both inputs are set.
        if(PregnancyDueDateModel.isValueValid(dueDateEntity.getLastMenstruationDate())
                &&PregnancyDueDateModel.isValueValid(dueDateEntity.getMenstruationPeriod()))
        {
            // The due date is recomputed from the current inputs instead of reusing the one shown
            // on screen.
            long dueDate = PregnancyDueDateLogic.calcPregnancyDueDate(dueDateEntity.getLastMenstruationDate(), dueDateEntity.getMenstruationPeriod());
            dueDateEntity.setDueDate(dueDate);

            // A logged-out user skips the server; the due date is saved and the next screen opened
            // directly.
            if(!PregnancyLoginBussiness.isLogon()){
                PregnancyDueDateLogic.saveAndResetCheckModelAndJumpToPregnancyInfoActivity(getActivity(), dueDateEntity.getDueDate());
                return ;
            }

            // Both callbacks cancel this dialog before their activity check, so it is closed even
            // when the activity is finishing.
            GmqLoadingDialog.create(getActivity());
            PregnancyDueDateLogic.submit((BaseActivity) getActivity(), dueDateEntity.getDueDate(), new PregnancyDueDateModel.HttpCallback() {
                @Override
                public void onSucc() {

                    GmqLoadingDialog.cancel();

                    // The response can arrive after the user has left; in that case nothing more
                    // is done.
                    if(getActivity()==null||getActivity().isFinishing())
                        return ;

                    PregnancyDueDateLogic.saveAndResetCheckModelAndJumpToPregnancyInfoActivity(getActivity(), dueDateEntity.getDueDate());
                }

                @Override
                public void onError() {
                    GmqLoadingDialog.cancel();

                    if(getActivity()==null||getActivity().isFinishing())
                        return ;

                    Tip.show(getActivity(), R.string.net_error_txt);
                }
            });
        }
        else{
            Tip.show(getActivity(), "还没有填完当前页面信息哦");
        }
    }

    private void clickLastMenstruationContainer(){
            // Opens the picker at the stored date, or otherwise at the current time shifted by -15
            // through calcDate.
            if(PregnancyDueDateModel.isValueValid(dueDateEntity.getLastMenstruationDate())){
                Date date = new Date(dueDateEntity.getLastMenstruationDate());
                datePicker.showDatePicker(date);
            }
            else{
                long time = PregnancyTimeUtil.calcDate(System.currentTimeMillis(), -15);
                datePicker.showDatePicker(new Date(time));
            }
    }

    private void clickMenstruationPeriodContainer(){

            // Falls back to a cycle of 28 when no valid cycle length is stored.
            if(PregnancyDueDateModel.isValueValid(dueDateEntity.getMenstruationPeriod())){
                periodPicker.show(dueDateEntity.getMenstruationPeriod());
            }
            else{
                periodPicker.show(28);
            }
    }

    /**
     * Hook given to makeSubmittingAllowed: computes the due date from both inputs, stores it in
     * the entity and reveals the result line; the date is wrapped in a font tag so that
     * Html.fromHtml shows it in colour.
     */
    private PregnancyDueDateLogic.OnSubmittingAllowed onSubmittingAllowed = new PregnancyDueDateLogic.OnSubmittingAllowed(){
        @Override
        public void onSubmittingAllowed() {
            long dueDate = PregnancyDueDateLogic.calcPregnancyDueDate(dueDateEntity.getLastMenstruationDate(), dueDateEntity.getMenstruationPeriod());
            dueDateEntity.setDueDate(dueDate);
            dueDateResultTxt.setVisibility(View.VISIBLE);
            String dueDateStr = "<font color=\"#ff5e5e\">" + PregnancyTimeUtil.convertLongToDateYearMonthDay(dueDate) + "</font>";
            dueDateResultTxt.setText(Html.fromHtml("经过计算，蜜的预产期是   " + dueDateStr));
        }
    };

}
