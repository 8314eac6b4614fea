/*
 * Binds album entities to rows inflated from topic_album_item, loading the cover through
 * BitmapLoader with the "type_rect" style and formatting the visit count with
 * GmqUtil.convertNumberToThousand.
 */
package com.obrabex.apps.guimiquan.find.topicalbum;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.List;

/**
 * Rows of the album list: cover image, title and visit count. It shows the list it was given, so
 * the logic refills that list and notifies.
 */
public class TopicAlbumAdapter extends BaseAdapter {

    private Activity activity;
    private List<TopicAlbumEntity> dataList;

    public TopicAlbumAdapter(Activity activity, List<TopicAlbumEntity> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public TopicAlbumEntity getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they do not follow an entity when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is and fully rebound below; every field is set on every
        // call, so nothing from the row's previous item survives.
        if (null == view) {
            // Passing the parent with attachToRoot false applies the layout's own layout params
            // while leaving the attaching to the ListView.
            view = LayoutInflater.from(activity).inflate(R.layout.topic_album_item, viewGroup, false);
        }
        TopicAlbumEntity entity = getItem(i);
        BitmapLoader.execute(entity.getImg(), (ImageView) view.findViewById(R.id.topic_album_item_img), "type_rect");
        ((TextView) view.findViewById(R.id.topic_album_item_title_txt)).setText(entity.getTitle());
        ((TextView) view.findViewById(R.id.topic_album_item_visit_txt)).setText(GmqUtil.convertNumberToThousand(entity.getVisitCount()));
        return view;
    }
}
