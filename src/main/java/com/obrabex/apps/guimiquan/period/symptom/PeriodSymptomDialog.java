/*
 * Shows a centered dialog of symptom choices, pre-ticks those matching a given selection, and
 * returns the ticked ones through Callback.onSubmit. The constructor runs initView first, which
 * builds the views and attaches the cancel, submit and row-click listeners, and then initData,
 * which builds the entities and sets the adapter on the ListView from initView. The adapter's
 * checkbox listener and this row-click listener both write into the same entities list, so submit
 * sees a toggle whether the box or the row was tapped.
 */
package com.obrabex.apps.guimiquan.period.symptom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class PeriodSymptomDialog {
    private final String LOG_TAG = PeriodSymptomDialog.class.getSimpleName();

    private Context context = null;
    private Dialog _dialog = null;
    private ListView symptomMenuList = null;
    private Button cancelBtn = null;
    private Button submitBtn = null;

    private List<ItemSymptomEntity> entities = null;
    private PeriodSymptomAdapter adapter = null;

    private Callback callback = null;
    /**
     * Previously chosen symptoms, matched to the resource list by name only; this may be null or
     * empty.
     */
    private List<ItemSymptomEntity> selectList = null;

    /**
     * The dialog is built here but not shown; the caller must call show afterwards.
     */
    public PeriodSymptomDialog(Context context, List<ItemSymptomEntity> selectList, Callback callback) {

        this.context = context;
        this.callback = callback;
        this.selectList = selectList;

        initView();
        initData();
    }

    private void initView() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_period_symptom, null);
        symptomMenuList = (ListView) dialogView.findViewById(R.id.periodSymptomList);
        cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        submitBtn = (Button) dialogView.findViewById(R.id.submitBtn);
        _dialog = DialogFactory.createCenterDialog(context, dialogView, R.style.dialog_optiontip, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f, true);

        cancelClick();
        submitClick();
        itemListClick();
    }

    private void initData() {
        entities = new ArrayList<ItemSymptomEntity>();
        // Ids and names come from two parallel resource arrays; entry i of one belongs with entry
        // i of the other.
        int[] periodSymptomIds = context.getResources().getIntArray(R.array.periodSymptomIds);
        String[] periodSymptomDetail = context.getResources().getStringArray(R.array.periodSymptomDetail);
        // If the arrays differ in length, no rows are built and no adapter is set, so the list is
        // empty and submit calls no callback.
        if (periodSymptomDetail.length == periodSymptomIds.length) {
            for (int index = 0; index < periodSymptomDetail.length; index++) {
                ItemSymptomEntity entity = new ItemSymptomEntity();
                String detail = periodSymptomDetail[index];
                int id = periodSymptomIds[index];
                // A null name becomes "", which the match below can never tick.
                if(detail == null){
                    detail = "";
                }
                entity.setId(id);
                entity.setName(detail);
                // pre-check the symptoms that were already selected
                boolean check = false;
                // A row is ticked when some selected name, after trimming, equals its resource
                // name exactly; for example, " headache " trims to "headache" and ticks that row.
                // Ids are not compared, and the resource name itself is not trimmed.
                if (selectList != null && selectList.size() > 0) {
                    for (int i = 0; i < selectList.size(); i++) {
                        String temp = selectList.get(i).getName();
                        if(temp == null){
                            temp = "";
                        }
                        temp = temp.trim();
                        if(temp.equals(detail) && !temp.equals("")){
                            check = true;
                            break;
                        }
                    }
                }
                entity.setCheck(check);
                entities.add(entity);
            }
            // The adapter gets this same list, so ticks made through its checkboxes land in
            // entities.
            adapter = new PeriodSymptomAdapter(context, entities);
            symptomMenuList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    public void show() {
        this._dialog.show();
    }

    private void cancelClick() {
        this.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PeriodSymptomDialog.this._dialog == null) {
                    return;
                }
                // cancel, unlike the dismiss used on submit, also fires the dialog's cancel
                // listener if one is set.
                PeriodSymptomDialog.this._dialog.cancel();
            }
        });
    }

    private void submitClick() {
        this.submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PeriodSymptomDialog.this._dialog == null) {
                    return;
                }
                // Only ticked rows are passed on, in list order; with no rows at all the callback
                // is skipped, but rows with none ticked give an empty list.
                if (entities != null && entities.size() > 0) {
                    List<ItemSymptomEntity> list = new ArrayList<ItemSymptomEntity>();
                    // This builds a debug line of the ticked names for SwitchLogger; it does not
                    // affect what the callback receives.
                    StringBuffer sb = new StringBuffer("症状：");
                    for (int i = 0; i < entities.size(); i++) {
                        if (entities.get(i).isCheck()) {
                            sb.append(entities.get(i).getName() + "，");
                            list.add(entities.get(i));
                        }
                    }

                    SwitchLogger.d(LOG_TAG, sb.toString());
                    // Without a callback, submit still closes the dialog and the selection is
                    // dropped.
                    if (callback != null) {
                        callback.onSubmit(list);
                    }
                }
                // The dialog closes whether or not the callback ran.
                PeriodSymptomDialog.this._dialog.dismiss();
            }
        });
    }

    private void itemListClick() {
        this.symptomMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row rather than the box toggles the checkbox in code, then copies
                // its new state into the entity so the view and the list stay in step.
                PeriodSymptomAdapter.ItemPeriodSymptomView holder = (PeriodSymptomAdapter.ItemPeriodSymptomView) view.getTag();
                holder.periodSymptomCheck.toggle();
                ItemSymptomEntity entity = entities.get(position);
                if(holder.periodSymptomCheck.isChecked()){
                    entity.setCheck(true);
                }else{
                    entity.setCheck(false);
                }
                entities.set(position, entity);
            }
        });
    }

    /**
     * The caller implements this to receive the ticked entities; the list is new on each submit,
     * but its items are the dialog's own entity objects.
     */
    public interface Callback {

        public void onSubmit(List<ItemSymptomEntity> list);
    }
}
