/*
 * Shows a menu of report reasons for a business post and sends the picked reason to the server.
 * The constructor requests config 2 from the config center. On success, the business report types
 * become ReportEntity objects, their names fill a GmqMenuDialog, and the menu is shown at once if
 * show() came first. Tapping a row calls reportPost with the post id and that row's entity id, and
 * the reply only chooses a Tip. If the config fails to load, the connection error tip appears and
 * no menu is built.
 */
package com.obrabex.apps.guimiquan.common.report;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.extent.BackendCfgExtent;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportBusinessMsgDialog {

    private Activity activity;
    private String id;
    private GmqMenuDialog dialog;
    /**
     * Set when show() runs before the menu exists, so the config callback knows to display the
     * menu it builds.
     */
    private boolean showAsked;

    public ReportBusinessMsgDialog(Activity activity, String id) {
        this.id = id;
        this.activity = activity;
        init();
    }

    /**
     * Called before the config callback has built the menu, it shows the menu once built.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        } else {
            showAsked = true;
        }
    }

    /**
     * The menu is built only inside onSucc, so dialog stays null until the config arrives, and
     * show() must fall back on showAsked until then.
     */
    private void init() {
        // 2: business config
        BackendCfgCenter.getInstance(activity.getApplicationContext()).get(2, new BackendCfgCenter.Callback() {

            @Override
            public void onSucc(int type, IBackendCfg backendCfg) {
                initBusinessPostReportList(backendCfg);
            }

            @Override
            public void onFail(int type) {
                GmsDataMaker.showConnectedErrorTip(activity);
            }
        });
    }

    private void initBusinessPostReportList(IBackendCfg backendCfg) {
        ArrayList<ReportEntity> reportEntities = new ArrayList<ReportEntity>();
        // Config 2 is assumed to arrive as a BackendCfgExtent; any other IBackendCfg type would
        // throw ClassCastException here.
        BackendCfgExtent extentBackendCfg = (BackendCfgExtent)backendCfg;
        List<BackendCfgExtent.ReportType> reportTypes = extentBackendCfg.getBusiness().reportTypeList;
        BackendCfgExtent.ReportType reportType;
        for (int i = 0; i < reportTypes.size(); ++i) {
            reportType = reportTypes.get(i);
            reportEntities.add(new ReportEntity(reportType.type, reportType.desc));
        }
        initDialog(reportEntities);
    }

    private void initDialog(final ArrayList<ReportEntity> reportEntities) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < reportEntities.size(); ++i) {
            items.add(reportEntities.get(i).name);
        }
        // items is filled from reportEntities in the same order, so a row position indexes
        // straight into reportEntities for its id; an empty config list gives a menu with no rows.
        dialog = new GmqMenuDialog(activity, items, new GmqMenuDialog.Callback() {

            @Override
            public void onItemClick(int position) {
                GmsDataMaker dataMaker = new GmsDataMaker();
                dataMaker.reportPost(activity, id, reportEntities.get(position).id, new HttpListener() {

                    @Override
                    public void onReceive(int ret, JSONObject outter) {
                        // A ret of 38 shows the already-reported tip, 0 the success tip and any
                        // other ret the failure tip.
                        if (ret == 38) {
                            Tip.show(activity, R.string.report_reported);
                        } else if (ret == 0) {
                            Tip.show(activity, R.string.report_succedded);
                        } else {
                            Tip.show(activity, R.string.report_failed);
                        }
                    }

                    @Override
                    public void onError() {
                        Tip.show(activity, R.string.report_failed);
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        // A finishing activity skips the show, but the built dialog stays in the field for a later
        // show() call.
        if (showAsked && !activity.isFinishing()) {
            dialog.show();
        }
    }
}
