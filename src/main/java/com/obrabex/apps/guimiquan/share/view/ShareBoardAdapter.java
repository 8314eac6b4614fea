/*
 * Feeds share platforms to a grid, one text cell per platform with its icon above the name, and
 * reports cell taps through the nested listener interface. Each cell's click handler holds the
 * platform it was built from, so the listener gets exactly the platform that was drawn.
 */
package com.obrabex.apps.guimiquan.share.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;

import java.util.List;

public class ShareBoardAdapter extends BaseAdapter {

    private Activity                _activity;
    private List<SharePlatform>     _sharePlatformList;
    private OnClickShareListener    _onClickShareListener;
    private int                     _textColor;

    public ShareBoardAdapter(Activity activity, List<SharePlatform> sharePlatformList) {
        _activity = activity;

        // Text uses the black color resource until setTextColor replaces it.
        _textColor = _activity.getResources().getColor(R.color.black);

        _sharePlatformList = sharePlatformList;
    }

    public void setOnClickShareListener(OnClickShareListener listener) {
        _onClickShareListener = listener;
    }

    public void setTextColor(int textColor) {
        _textColor = textColor;
        // Refreshing the grid rebuilds the visible cells so the new color shows at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _sharePlatformList.size();
    }

    @Override
    public SharePlatform getItem(int position) {
        return _sharePlatformList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is created on every call and convertView is ignored, so each redraw picks
        // up the current text color and listener.
        return getShareBoardItemView(getItem(position));
    }

    private TextView getShareBoardItemView(final SharePlatform sharePlatform) {
        TextView tv = new TextView(_activity);
        tv.setTextColor(_textColor);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setText(sharePlatform.getPlatformName());
        tv.setCompoundDrawablesWithIntrinsicBounds(0, sharePlatform.getPlatformResId(), 0, 0);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are dropped.
                if (null != _onClickShareListener) {
                    _onClickShareListener.onClickShare(sharePlatform);
                }
            }
        });
        return tv;
    }

    public interface OnClickShareListener {
        public void onClickShare(SharePlatform sharePlatform);
    }
}
