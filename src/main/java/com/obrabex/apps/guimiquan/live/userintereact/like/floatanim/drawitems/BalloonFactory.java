package com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.v4.util.Pools;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.opengl.glcanvas.BitmapTexture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class BalloonFactory {

	private static final int[] BITMAP_RES = {R.drawable.love_like,R.drawable.love_dislike,R.drawable.love_smile
		,R.drawable.love_surprise,R.drawable.love_cool,R.drawable.love_tears,R.drawable.love_love};
	private List<BitmapTexture> bitmapTextures;
	private final Random random = new Random();
	private List<Balloon> overStockItems;//max size 300
	private PointF initialShootPoint;
    private final Pools.Pool<Balloon> balloonPool;
    private final AvailableItems<Balloon> availableBalloons;
    private final AvailableItems.OnRemoveCallback onRemoveCallback;

	/**
	 * 底部发出点
	 */
	public void setInitialShootPoint(PointF point) {
		this.initialShootPoint = point;
	}

	public BalloonFactory() {
        initialShootPoint = new PointF();
        bitmapTextures = new ArrayList<>(BITMAP_RES.length);
        overStockItems = Collections.synchronizedList(new ArrayList<Balloon>(100));
        balloonPool = new ItemsPool<>(100);
        availableBalloons = new AvailableItems<>(30);
        onRemoveCallback = new AvailableItems.OnRemoveCallback(){
            @Override
            public void onRemove() {
                availableBalloons.putNewProductions(overStockItems);
            }
        };
    }

	private Balloon obtainBalloon() {
        if (bitmapTextures.isEmpty()) {
            //init bitmap textures.
            for (int resId : BITMAP_RES){
                Bitmap b = BitmapLoader.loadDrawableBitmapSync(resId, "type_cache_memory_only", 320);
                BitmapTexture t = new BitmapTexture(b);
                t.setOpaque(false);
                bitmapTextures.add(t);
            }
        }

        Balloon balloon = balloonPool.acquire();

        float vy = -0.01f * (20 + random.nextInt(40));
        float speedX = 0.001f * (10 + random.nextInt(40));
        // 水平速度与旋转方向共用同一个随机方向
        float direction = random.nextBoolean()? 1: -1;
        float vx = speedX * direction;
        float vw = 0.05f * direction;

        BitmapTexture t = bitmapTextures.get(random
                .nextInt(bitmapTextures.size()));
        if (balloon == null){
            balloon = new Balloon(new PointF(initialShootPoint.x, initialShootPoint.y), vx, vy, vw, t);
        } else {
            balloon.reset(new PointF(initialShootPoint.x, initialShootPoint.y),vx, vy, vw, t);
        }

        return balloon;
	}

	public void recycle(Balloon balloon) {
        balloonPool.release(balloon);
        availableBalloons.remove(balloon, onRemoveCallback);
	}

	/**
	 * 预先生成点赞气球，积压数量达到300时停止
	 * @param cnt 要生成的个数
	 */
	public void book(final int cnt) {
		for (int i = 0; i < cnt; ++i) {
            if (overStockItems.size() >= 300){
                break;
            }
            Balloon newProduction = obtainBalloon();
            if (!availableBalloons.putNewProductions(newProduction)){
                overStockItems.add(newProduction);
            }
		}
	}

	public List<Balloon> getAvailableItems() {
        return availableBalloons.getAvailableItems();
	}

    public void pause() {
        for (BitmapTexture t : bitmapTextures){
            t.recycle();
        }
        bitmapTextures.clear();
        availableBalloons.clear();
        overStockItems.clear();
    }

    private static class ItemsPool<T> implements Pools.Pool<T>{

        private final Object[] mPool;

        private int mPoolSize;

        /**
         * Creates a new instance.
         *
         * @param maxPoolSize The max pool size.
         */
        public ItemsPool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            mPool = new Object[maxPoolSize];
        }

        @Override
        @SuppressWarnings("unchecked")
        public T acquire() {
            if (mPoolSize > 0) {
                final int lastPooledIndex = mPoolSize - 1;
                T instance = (T) mPool[lastPooledIndex];
                mPool[lastPooledIndex] = null;
                mPoolSize--;
                return instance;
            }
            return null;
        }

        @Override
        public boolean release(T instance) {
            if (isInPool(instance)) {
                return false;
            }
            if (mPoolSize < mPool.length) {
                mPool[mPoolSize] = instance;
                mPoolSize++;
                return true;
            }
            return false;
        }

        private boolean isInPool(T instance) {
            for (int i = 0; i < mPoolSize; i++) {
                if (mPool[i] == instance) {
                    return true;
                }
            }
            return false;
        }
    }

    private static class AvailableItems<T>{

        int maxCnt;

        private List<T> availableItems = Collections.synchronizedList(new ArrayList<T>());

        public AvailableItems(int maxCnt){
            this.maxCnt = maxCnt;
        }

        public List<T> getAvailableItems(){
            return new ArrayList<T>(availableItems);
        }

        List<T> putNewProductions(List<T> items) {
            if (availableItems.size() < maxCnt){
                int putCnt = maxCnt - availableItems.size();
                availableItems.addAll(items.subList(0, putCnt > items.size() ? items.size() : putCnt));
                items.removeAll(availableItems);
            }
            return items;
        }

        boolean putNewProductions(T newProduction) {
            if (availableItems.size() < maxCnt){
                availableItems.add(newProduction);
                return true;
            } else {
                return false;
            }
        }

        public void remove(T item, OnRemoveCallback callback){
            availableItems.remove(item);
            if (callback != null){
                callback.onRemove();
            }
        }

        public void clear() {
            availableItems.clear();
        }

        public interface OnRemoveCallback{

            void onRemove();
        }
    }

}
