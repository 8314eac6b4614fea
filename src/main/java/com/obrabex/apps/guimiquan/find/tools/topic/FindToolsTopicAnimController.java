/*
 * Keeps, per integer cache id, a list of animators plus a copy of each one's listeners taken when
 * it was registered, so a whole group can be stopped and restarted together. addAnim appends an
 * animator and its listener copy at the same index of two parallel lists. pauseAllAnims strips
 * listeners and ends every animator, startAllAnim puts the saved listeners back and starts only
 * even-index animators, and destroy ends, clears and nulls both lists. The store is a static
 * SparseArray shared by every caller, so groups that must stay apart need different ids.
 */
package com.obrabex.apps.guimiquan.find.tools.topic;

import android.util.SparseArray;

import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理上下滚动的文字
 */
public class FindToolsTopicAnimController {

    /**
     * Process-wide store keyed by cache id; entries are created lazily by addAnim and never
     * removed, only emptied by destroy.
     */
    private static SparseArray<AnimatorCache> cacheDataArray = new SparseArray<>();

    static void addAnim(Animator anim,int animCacheId) {
        if (cacheDataArray.get(animCacheId) == null) {
            cacheDataArray.put(animCacheId, new AnimatorCache());
        }
        if (cacheDataArray.get(animCacheId).animatorList == null) {
            cacheDataArray.get(animCacheId).animatorList =
                    new ArrayList<>();
        }
        if (cacheDataArray.get(animCacheId).listenerBuffer == null) {
            cacheDataArray.get(animCacheId).listenerBuffer =
                    new ArrayList<>();
        }
        cacheDataArray.get(animCacheId).animatorList.add(anim);
        // The listeners are copied now because pauseAllAnims calls removeAllListeners, and this
        // copy is what startAllAnim re-attaches later.
        ArrayList buffer = new ArrayList();
        buffer.addAll(anim.getListeners());
        // Index i here always pairs with index i in animatorList, since both lists grow by one
        // entry in the same call.
        cacheDataArray.get(animCacheId).listenerBuffer.add(buffer);
    }

    public static void startAllAnim(int animCacheId) {
        if (cacheDataArray.get(animCacheId) == null) {
            return;
        }
        List<Animator> animatorList = cacheDataArray.get(animCacheId).animatorList;
        List<ArrayList<Animator.AnimatorListener>> listenerBuffer =  cacheDataArray.get(animCacheId).listenerBuffer;
        if (animatorList == null) {
            return;
        }
        for (int i = 0; i < animatorList.size(); ++i) {
            Animator animator = animatorList.get(i);
            //重新添加listener(动画暂停后，再次恢复需要再次添加)
            if (listenerBuffer != null) {
                // Relies on listenerBuffer being at least as long as animatorList, which addAnim
                // keeps true.
                ArrayList<Animator.AnimatorListener> listeners = listenerBuffer.get(i);
                if (listeners != null) {
                    for (Animator.AnimatorListener listener : listeners) {
                        animator.addListener(listener);
                    }
                }
            }
            //只启动偶数位置的动画，奇数位置的动画由监听器接续启动
            if (i % 2 == 0) {
                animator.start();
            }
        }
    }

    public static void pauseAllAnims(int animCacheId) {
        if (cacheDataArray.get(animCacheId) == null) {
            return;
        }
        List<Animator> animatorList = cacheDataArray.get(animCacheId).animatorList;
        if (animatorList == null) {
            return;
        }
        for (Animator animator : animatorList) {
            // Listeners are removed before end() so that the end callback cannot start the chained
            // partner animator and restart the loop.
            animator.removeAllListeners();
            animator.end();
        }
    }

    public static void destroy(int animCacheId) {
        if (cacheDataArray.get(animCacheId) == null) {
            return;
        }
        List<Animator> animatorList = cacheDataArray.get(animCacheId).animatorList;
        List<ArrayList<Animator.AnimatorListener>> listenerBuffer =  cacheDataArray.get(animCacheId).listenerBuffer;
        if (animatorList == null) {
            return;
        }
        for (Animator animator : animatorList) {
            if (animator.isRunning()) {
                animator.end();
            }
            animator.removeAllListeners();
        }
        animatorList.clear();
        // The cache entry itself stays in the array with null lists, so start and pause return
        // early until addAnim recreates the lists.
        cacheDataArray.get(animCacheId).animatorList = null;
        if (listenerBuffer != null) {
            listenerBuffer.clear();
            cacheDataArray.get(animCacheId).listenerBuffer = null;
        }
    }

    private static class AnimatorCache {
        private List<Animator> animatorList;

        private List<ArrayList<Animator.AnimatorListener>> listenerBuffer;
    }

}
