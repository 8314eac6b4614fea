/*
 * Bottom-anchored album picker dialog, built once in the constructor and reused by showDialog and
 * closeDialog. Tapping an album other than the current one marks it selected in the adapter,
 * reports its position and name to the optional callback, and closes the dialog. Tapping the
 * already-selected album only closes the dialog.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;

class PhotoAlbumDialog {

    private Activity activity;
    private Dialog albumDialog;
    private ArrayList<PhotoWallModel.Album> albums;
    private PhotoAlbumCallback callback;

    PhotoAlbumDialog(Activity activity, ArrayList<PhotoWallModel.Album> albums, PhotoAlbumCallback callback) {
        this.activity = activity;
        this.albums = albums;
        this.callback = callback;
        initAlbumDialog();
    }

    private void initAlbumDialog() {
        albumDialog = new Dialog(activity);
        albumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View albumDialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_photo_wall_album, null);
        albumDialog.setContentView(albumDialogView);

        ListView photoWallAlbumListView = (ListView)albumDialogView.findViewById(R.id.photo_wall_album_list_view);
        final PhotoWallListViewAdapter listViewAdapter = new PhotoWallListViewAdapter(activity, photoWallAlbumListView, albums);
        photoWallAlbumListView.setAdapter(listViewAdapter);
        photoWallAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-picking the current album fires no callback.
                if (position == listViewAdapter.getSelectedAlbumIndex()) {
                    closeDialog();
                    return;
                }
                // The selection is stored before the callback, so the list shows the new album the
                // next time it is displayed.
                listViewAdapter.setSelectedAlbumIndex(position);
                String name = listViewAdapter.getItem(position).name;
                if (callback != null) {
                    callback.onItemClick(position, name);
                }
                closeDialog();
            }
        });

        albumDialog.setCanceledOnTouchOutside(true);
        albumDialog.setCancelable(true);
        Window window = albumDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PhotoDialogWindowAnim);
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(drawable);
        WindowManager.LayoutParams lp = window.getAttributes();
        // With bottom gravity, y lifts the window above the bottom edge by 45 dp (90 px at density
        // 2). The window height is 70% of the screen height.
        lp.y = (int)(DeviceInfo.getDensity(activity) * 45);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = (int)(DeviceInfo.getScreenHeight(activity) * 0.7);
        lp.dimAmount = 0.4f;
        window.setAttributes(lp);
    }

    void showDialog() {
        albumDialog.show();
    }

    void closeDialog() {
        albumDialog.cancel();
    }

    /**
     * value carries the album's name.
     */
    interface PhotoAlbumCallback{
        void onItemClick(int position, String value);
    }
}
