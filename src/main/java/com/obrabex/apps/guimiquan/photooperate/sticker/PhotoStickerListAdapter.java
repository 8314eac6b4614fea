package com.obrabex.apps.guimiquan.photooperate.sticker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBaseEntity;

import java.util.List;

/**
 * Adapts the fragment's sticker list to rows, reusing one PhotoStickerListItemView per recycled
 * row. The adapter holds the caller's list object rather than a copy, so in-place changes appear
 * after notifyDataSetChanged.
 */
public class PhotoStickerListAdapter extends BaseAdapter {

    private Activity activity;
    private List<PhotoStickerBaseEntity> stickerEntityList;

    public PhotoStickerListAdapter(Activity activity, List<PhotoStickerBaseEntity> stickerEntityList) {
        this.activity = activity;
        this.stickerEntityList = stickerEntityList;
    }
    
    @Override
    public int getCount() {
        return stickerEntityList.size();
    }

    @Override
    public PhotoStickerBaseEntity getItem(int position) {
        return stickerEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it is not stable across reorders of the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View result = convertView;
        PhotoStickerListItemView labelItemView = null;

        // A new row stores its holder in the view tag, and a recycled row gets the holder back
        // from that tag. Either way, setData refreshes every field for the current item.
        if (convertView == null) {
            labelItemView = new PhotoStickerListItemView(activity, parent);
            result = labelItemView.getView();
            result.setTag(labelItemView);
        } else {
            labelItemView = (PhotoStickerListItemView) convertView.getTag();
        }

        labelItemView.setData(getItem(position));

        return result;
    }

}
