/*
 * Builds the fixed catalogue of photo frames, returning a new list on each call. The first entry
 * has only an id. Each other entry pairs an id and a preview drawable with a PhotoFrameEntity made
 * from a short value and an array of drawable resources.
 */
package com.obrabex.apps.guimiquan.photooperate.frame;

import java.util.ArrayList;
import java.util.List;
import com.obrabex.apps.guimiquan.R;

public class PhotoFrameModel {

    public static List<PhotoFrameListEntity> getFrameList() {

        List<PhotoFrameListEntity> frameList = new ArrayList<PhotoFrameListEntity>();
        
        // This entry uses the single-argument constructor, so it carries no preview and no
        // PhotoFrameEntity, unlike every entry after it.
        frameList.add(new PhotoFrameListEntity("default_id"));
        
        // The list keeps the order entries are added. In the entries shown, a short value of 0
        // comes with two drawables, corner then edge, and any other value comes with the edge
        // drawable alone.
        frameList.add(new PhotoFrameListEntity("frame_1001", R.drawable.photo_frame_1001_preview, new PhotoFrameEntity((short) 3, new int[] {
            R.drawable.photo_frame_1001_edge
        })));
        
        frameList.add(new PhotoFrameListEntity("frame_1002", R.drawable.photo_frame_1002_preview, new PhotoFrameEntity((short) 0, new int[] {
            R.drawable.photo_frame_1002_corner, R.drawable.photo_frame_1002_edge
        })));
        
        frameList.add(new PhotoFrameListEntity("frame_1003", R.drawable.photo_frame_1003_preview, new PhotoFrameEntity((short) 0, new int[] {
            R.drawable.photo_frame_1003_corner, R.drawable.photo_frame_1003_edge
        })));
        
        frameList.add(new PhotoFrameListEntity("frame_1004", R.drawable.photo_frame_1004_preview, new PhotoFrameEntity((short) 1, new int[] {
            R.drawable.photo_frame_1004_edge
        })));
        
        frameList.add(new PhotoFrameListEntity("frame_1005", R.drawable.photo_frame_1005_preview, new PhotoFrameEntity((short) 0, new int[] {
            R.drawable.photo_frame_1005_corner, R.drawable.photo_frame_1005_edge
        })));
        
        frameList.add(new PhotoFrameListEntity("frame_1006", R.drawable.photo_frame_1006_preview, new PhotoFrameEntity((short) 3, new int[] {
            R.drawable.photo_frame_1006_edge
        })));
        
        frameList.add(new PhotoFrameListEntity("frame_1007", R.drawable.photo_frame_1007_preview, new PhotoFrameEntity((short) 0, new int[] {
            R.drawable.photo_frame_1007_corner, R.drawable.photo_frame_1007_edge
        })));
        
        return frameList;
    }
}
