/*
 * Holds the ordered platform list a share board works from, and fills it with the defaults lazily
 * on the first read if nothing was added.
 */
package com.obrabex.apps.guimiquan.share.platform;

import java.util.ArrayList;
import java.util.List;

public class SharePlatformConfig {
    private List<SharePlatform> _platforms;

    public SharePlatformConfig() {
        _platforms = new ArrayList<SharePlatform>();
    }

    public List<SharePlatform> getPlatforms() {
        // The defaults are copied in only while the list is empty, so after any successful add or
        // set they appear only if passed again. The live list is returned, so caller edits change
        // this config.
        if(_platforms.size() > 0){
            return _platforms;
        }
        SharePlatform[] defaultValues = SharePlatform.getDefaultSharePlatform();
        for(int index = 0; index < defaultValues.length; ++index){
            _platforms.add(defaultValues[index]);
        }
        return _platforms;
    }

    public void setPlatforms(SharePlatform... platforms) {
        // A null or empty argument leaves the list as it is. Otherwise the list is replaced,
        // GENERIC is dropped, and duplicates are kept, unlike in addPlatform.
        if(platforms == null || platforms.length <= 0){
            return;
        }
        _platforms.clear();
        for (SharePlatform item: platforms
        ) {
            if(! item.equals(SharePlatform.GENERIC)){
                _platforms.add(item);
            }
        }
    }

    public void addPlatform(SharePlatform platform){
        if(platform == null){
            return;
        }
        if(platform.equals(SharePlatform.GENERIC)){
            return;
        }
        if(! _platforms.contains(platform)){
            _platforms.add(platform);
        }
    }
}
