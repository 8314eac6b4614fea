package com.obrabex.apps.guimiquan.photooperate.frame;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the fixed list of photo frames offered to the user; nothing is loaded at runtime.
 */
public class PhotoFrameModel {

    /**
     * Returns a new list on every call, so callers may modify it freely; the first entry has only
     * an id and carries no frame images.
     */
    public static List<PhotoFrameListEntity> getFrameList() {

        List<PhotoFrameListEntity> frameList = new ArrayList<PhotoFrameListEntity>();
        
        frameList.add(new PhotoFrameListEntity("default_id"));
        
        // Each frame entry pairs an id and a preview resource with a frame entity made of a short
        // type value and one or two image resources.
        frameList.add(new PhotoFrameListEntity("frame_1001", 2131166740, new PhotoFrameEntity((short) 3, new int[] {
            2131166729
        })));
        
        frameList.add(new PhotoFrameListEntity("frame_1002", 2131166739, new PhotoFrameEntity((short) 0, new int[] {
            2131166728, 2131166727
        })));
        
        frameList.add(new PhotoFrameListEntity("frame_1003", 2131166742, new PhotoFrameEntity((short) 0, new int[] {
            2131166733, 2131166732
        })));
        
        frameList.add(new PhotoFrameListEntity("frame_1004", 2131166738, new PhotoFrameEntity((short) 1, new int[] {
            2131166726
        })));
        
        frameList.add(new PhotoFrameListEntity("frame_1005", 2131166741, new PhotoFrameEntity((short) 0, new int[] {
            2131166731, 2131166730
        })));
        
        frameList.add(new PhotoFrameListEntity("frame_1006", 2131166737, new PhotoFrameEntity((short) 3, new int[] {
            2131166725
        })));
        
        frameList.add(new PhotoFrameListEntity("frame_1007", 2131166743, new PhotoFrameEntity((short) 0, new int[] {
            2131166735, 2131166734
        })));
        
        return frameList;
    }
}
