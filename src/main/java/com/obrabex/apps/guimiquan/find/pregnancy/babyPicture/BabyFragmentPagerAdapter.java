/*
 * Feeds a ViewPager one baby-picture fragment per entry of a list that the caller owns and keeps
 * changing, and lets fragments inserted at the front move to new positions. notifyDataSetChanged
 * rebuilds a map from each fragment's unique id to its current index. getItemPosition reads that
 * map, so the pager relocates the fragments it already holds instead of treating them as
 * unchanged.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.babyPicture;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class BabyFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<BabyPictureFragment> fragmentList;
    private HashMap<Long, Integer> uidMapPosition; // 用于getItemPosition

    public BabyFragmentPagerAdapter(FragmentManager fm, ArrayList<BabyPictureFragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
        uidMapPosition = new HashMap<Long, Integer>();
    }

    @Override
    public BabyPictureFragment getItem(int position) {
        // Out-of-range positions fall back to the first fragment; this fallback still needs a
        // non-empty list.
        if (0 <= position && position < getCount()) {
            return fragmentList.get(position);
        }
        return fragmentList.get(0);
    }
    
    @Override
    public int getCount() {
        return fragmentList.size();
    }
    
    @Override
    public long getItemId(int position) { // 注意这个要为唯一值
        SwitchLogger.d("Mtw", "unique fragment id:" + fragmentList.get(position).getUniqueId() + " HashCode:" + fragmentList.get(position).hashCode());
        return fragmentList.get(position).getUniqueId();
    }
    
    
    @Override
    public int getItemPosition(Object object) {
        BabyPictureFragment fragment = (BabyPictureFragment)object;
        // Fragments missing from the map, such as before the first notifyDataSetChanged, get the
        // base class answer, which for PagerAdapter is POSITION_UNCHANGED.
        if (uidMapPosition.containsKey(fragment.getUniqueId())) {
            return uidMapPosition.get(fragment.getUniqueId());
        }
        return super.getItemPosition(object);
    } 
    
    @Override
    public void notifyDataSetChanged() {
        // The map is rebuilt before the base call because the base call makes the pager ask
        // getItemPosition for every fragment it holds; for example, after two fragments are
        // prepended, the fragment formerly at 0 maps to 2.
        uidMapPosition.clear();
        for (int i = 0; i < fragmentList.size(); i++) {
            uidMapPosition.put(fragmentList.get(i).getUniqueId(), i);
        }
        super.notifyDataSetChanged();
    }
    
}
