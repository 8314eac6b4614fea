/*
 * Grid adapter over the activity's background list, reusing one TalkBackgroundListItemView per row
 * view through the view tag. All rows share one callback that stores the chosen background id for
 * the logged-in user and redraws the grid so the selection mark moves. It reports the choice to
 * the server only when the id is non-empty and differs from the previous one.
 */
package com.obrabex.apps.guimiquan.talk.background;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.List;

public class TalkBackgroundListAdapter extends BaseAdapter {
    private Activity activity;
    private List<TalkBackgroundListItemEntity> dataList;
    private TalkBackgroundListItemView.Callback callback = new TalkBackgroundListItemView.Callback() {
        @Override
        public void onBackgroundSelected(String id) {
            SharedPerferencesUtils sp = SharedPerferencesUtils.initPerferencesUtils(activity);
            LoginBusiness businees = LoginBusiness.getInstance();
            String myUid = businees.getAccount().getUid();
            // The previous choice is read before it is overwritten, since the report depends on
            // whether it changed.
            String talkBackground = sp.getTalkBackground(myUid);

            sp.setTalkBackground(myUid, id);
            notifyDataSetChanged();

            if(!TextUtils.isEmpty(id) && !talkBackground.equals(id)) {
                new TalkBackgroundModel(activity).clickBgReport(id);
            }
        }
    };

    public TalkBackgroundListAdapter(Activity activity, List<TalkBackgroundListItemEntity> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public TalkBackgroundListItemEntity getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TalkBackgroundListItemView listItemView;

        // A fresh row creates its item view and stores it in the tag; a recycled row fetches it
        // back, and render rebinds it to the new position.
        if (convertView == null) {
            listItemView = new TalkBackgroundListItemView(activity, callback);
            view = listItemView.getView();
            view.setTag(listItemView);
        } else {
            listItemView = (TalkBackgroundListItemView) convertView.getTag();
            view = convertView;
        }
        listItemView.render(getItem(position));
        return view;
    }
}
