/*
 * Keeps a newest-first list of audience items, capped at 30 by addAudience, and tracks whether it
 * changed since it was last read. Each add or remove stamps lastModifiedTime, getAudienceList
 * stamps lastGetDataTime and returns a copy, and isUpdated compares the two stamps.
 */
package com.obrabex.apps.guimiquan.live.userintereact;

import java.util.ArrayList;
import java.util.List;

public class LiveAudiencePool {

    private long lastModifiedTime = 0;
    private long lastGetDataTime = 0;

    private List<LiveAudienceView.LiveAudienceItem> audienceList = new ArrayList<>();

    public void initPool(List<LiveAudienceView.LiveAudienceItem> audienceList) {
        this.audienceList = audienceList;
    }

    public void addAudience(LiveAudienceView.LiveAudienceItem newAudience){
        // When full, the last (oldest) entry is dropped before the new one goes to the front, so
        // 30 entries plus one add stays at 30.
        if(audienceList.size() >= 30){
            audienceList.remove(audienceList.size()-1);
        }

        audienceList.add(0,newAudience);

        lastModifiedTime = System.currentTimeMillis();
    }

    public void removeAudience(LiveAudienceView.LiveAudienceItem removeAudience){
        // Walking backwards keeps indices valid while removing, so every entry with a matching id
        // is removed, not just the first.
        for(int i=audienceList.size()-1;i>=0;i--){
            if(audienceList.get(i).getId().equals(removeAudience.getId())){
                audienceList.remove(i);
            }
        }

        lastModifiedTime = System.currentTimeMillis();
    }

    public boolean isUpdated(){
        // Equal stamps count as updated, so a fresh pool (both 0) reports true.
        return lastGetDataTime <= lastModifiedTime;
    }

    public List<LiveAudienceView.LiveAudienceItem> getAudienceList(){
        lastGetDataTime = System.currentTimeMillis();
        return new ArrayList<>(audienceList);
    }
}
