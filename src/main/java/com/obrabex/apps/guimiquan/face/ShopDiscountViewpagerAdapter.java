/*
 * Adapts a fixed list of prebuilt page views to a ViewPager. Each view is both the child added to
 * the pager and the key object returned for it, so isViewFromObject is an identity check; a null
 * or empty list gives zero pages.
 */
package com.obrabex.apps.guimiquan.face;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ShopDiscountViewpagerAdapter extends PagerAdapter {

    private List<View> viewList = null;
    public ShopDiscountViewpagerAdapter(List<View> viewList) {
        this.viewList = viewList;
    }
    
    public int getCount() {
        if (viewList != null && viewList.size() > 0) {
            return viewList.size();
        }
        return 0;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        if (viewList != null && viewList.size() > 0) {
            ((ViewPager) container).addView(viewList.get(position));
            return viewList.get(position);
        }
        return super.instantiateItem(container, position);
    }
    
    /**
     * Removes the view that instantiateItem returned as this page's key.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
      if (viewList != null) {
          ((ViewPager) container).removeView((View) object);
      }
    }
    
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
