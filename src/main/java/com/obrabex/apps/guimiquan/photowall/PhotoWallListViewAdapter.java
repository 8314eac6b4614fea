/*
 * Backs the album list, where each row shows the album name, its photo count, a cover thumbnail
 * and a marker on the selected album. Thumbnails come from a LocalPhotoLoader that may return a
 * bitmap at once or deliver it later through a callback. Each row's ImageView is tagged with its
 * cover path so that late results only land on a row still showing that path. The adapter
 * registers itself as the list's scroll listener: loads are cancelled while the list moves, and
 * the visible rows are reloaded once it is idle.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Description:
 *     相册列表Adapter
 */
class PhotoWallListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private ArrayList<PhotoWallModel.Album> albums;
    /**
     * Starts at 0, so the first album carries the marker until setSelectedAlbumIndex is called.
     */
    private int selectedAlbumIndex;
    private Activity activity;
    /**
     * Together with mVisibleItemCount this holds the window last reported by onScroll, which is
     * read again when scrolling stops.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private ListView listView;
    private LocalPhotoLoader localImageLoader;
    /**
     * Makes sure the initial pass over the visible rows runs only once.
     */
    private boolean isFirstEnter = true;

    public PhotoWallListViewAdapter(Activity activity, ListView listView, ArrayList<PhotoWallModel.Album> albums) {
        this.activity = activity;
        this.listView = listView;
        // This replaces any scroll listener already set on the list.
        this.listView.setOnScrollListener(this);
        this.albums = albums;
        this.localImageLoader = new LocalPhotoLoader();
    }

    void setSelectedAlbumIndex(int selectedAlbumIndex) {
        this.selectedAlbumIndex = selectedAlbumIndex;
        // Redraws the rows so the selection marker moves to the new album.
        notifyDataSetChanged();
    }

    int getSelectedAlbumIndex() {
        return selectedAlbumIndex;
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public PhotoWallModel.Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.photowall_albumitem, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.photowall_albumitem_image);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.photowall_albumitem_name_text);
            holder.numTextView = (TextView) convertView.findViewById(R.id.photowall_albumitem_num_text);
            holder.selectedImageView = (ImageView) convertView.findViewById(R.id.photowall_albumitem_selected_image);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhotoWallModel.Album album = getItem(position);
        holder.nameTextView.setText(album.name);
        // Negative counts are clamped, so -1 is shown as "0张".
        int count = album.count < 0 ? 0 : album.count;
        holder.numTextView.setText(String.format(Locale.CHINA, "%d张", count));
        String path = album.img;
        // The tag is set before loading, so both the immediate check and the callback compare
        // against the path this row is showing now.
        holder.imageView.setTag(path);
        loadImage(holder.imageView, path);
        if (selectedAlbumIndex == position) {
            holder.selectedImageView.setVisibility(View.VISIBLE);
        }
        else {
            holder.selectedImageView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        // 第一次进入时加载item
        if (isFirstEnter && visibleItemCount > 0) {
            // onScroll also fires after layout without any scrolling; waiting for visibleItemCount
            // > 0 ensures there are rows to fill.
            loadImages(mFirstVisibleItem, mVisibleItemCount);
            isFirstEnter = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                // Pending loads are cancelled during touch scrolling and flings, and the idle case
                // below restores the visible rows.
                localImageLoader.cancelTask();
                break;

            case SCROLL_STATE_IDLE:
                loadImages(mFirstVisibleItem, mVisibleItemCount);
                break;

            default:
                break;
        }
    }

    /**
     * 显示从firstVisibleItem开始的visibleItemCount个item的图片
     */
    private void loadImages(int firstVisibleItem, int visibleItemCount) {
        // count is the exclusive end index: a first visible item of 3 and a visible count of 5
        // cover positions 3 to 7.
        for (int i = firstVisibleItem, count = i + visibleItemCount; i < count; i++) {
            String path = getItem(i).img;
            // This looks up the row currently bound to this path. If none is found, loadImage
            // returns at once; if two albums share a cover path, the first match is used.
            ImageView imageView = (ImageView) listView.findViewWithTag(path);
            loadImage(imageView, path);
        }

    }

    /**
     * 异步加载图片
     */
    private void loadImage(ImageView imageView, String path) {

        if (imageView == null) {
            return;
        }
        // The placeholder is set first, so a recycled row never keeps showing the previous album's
        // cover.
        imageView.setImageResource(R.drawable.profile_photowall_default_image);

        LocalPhotoLoader.Callback callback = new LocalPhotoLoader.Callback() {
            @Override
            public void onLoadComplete(String path, Bitmap bitmap) {
                // If the view was reused for another album its tag no longer matches, and the late
                // bitmap is dropped.
                if (imageView == null || !imageView.getTag().equals(path)) {
                    return;
                }

                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };

        // Requests a square thumbnail of 72 dp in pixels; at a density of 2.0 that is 144×144.
        int reqSize = (int)(72 * DeviceInfo.getDensity(activity));
        Bitmap bitmap = localImageLoader.execute(path, reqSize, reqSize, callback);
        // A non-null return is an already available bitmap and is shown right away.
        if (imageView.getTag().equals(path) && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

    }

    private class ViewHolder {
        ImageView imageView;
        TextView nameTextView;
        TextView numTextView;
        ImageView selectedImageView;
    }

}
