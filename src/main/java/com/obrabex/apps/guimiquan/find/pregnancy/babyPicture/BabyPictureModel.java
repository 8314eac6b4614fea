/*
 * Fetches and caches per-day baby picture entities built from PregnancyDailyInfoModel's daily
 * info. getBabyPictureEntity answers from the babyPictureList cache or requests the day, turning
 * the result into a BabyPictureEntity that replaces any cached entry for that day, and the cache
 * is re-sorted by day after each insert. getRangeData issues one such request per day of an
 * inclusive range and uses a Handler to count completions, reporting once when all have finished.
 * The first and last getters read the ends of the sorted cache and need it to be non-empty.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.babyPicture;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.find.pregnancy.babyVideo.BabyVideoEntity;
import com.obrabex.apps.guimiquan.find.pregnancy.info.PregnancyDailyInfoModel;
import com.obrabex.apps.guimiquan.find.pregnancy.info.PregnancyInfoEntity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BabyPictureModel {

    public interface GetBabyPicListCallback {
        void onSucc(List<BabyPictureEntity> entitys);
        void onError();
    }

    public interface GetBabyPicCallback {
        void onSucc(BabyPictureEntity entity);
        void onError();
    }

    /**
     * Sorted ascending by day after every insert; getBabyPictureList hands out this same list
     * object.
     */
    private List<BabyPictureEntity> babyPictureList;
    private PregnancyDailyInfoModel dailyInfoModel;

    public BabyPictureModel(Context context) {
        dailyInfoModel = new PregnancyDailyInfoModel(context);
        babyPictureList = new ArrayList<BabyPictureEntity>();
    }

    /**
     * Expects max - min + 1 completions: for days 5 to 7, three requests are made and the callback
     * fires on the third reply. The result is success when at least one day succeeded and an error
     * only when all failed; if max is below min, no request is made and the callback never fires.
     */
    public void getRangeData(Context context, int minPregDayCnt, int maxPregDayCnt, final GetBabyPicListCallback callback) {
        final List<BabyPictureEntity> entityList = new ArrayList<BabyPictureEntity>();
        final int minCnt = minPregDayCnt;
        // A Handler built without a Looper binds to the calling thread's looper, so completions
        // are counted one at a time on that thread; message 1 means success and 2 means failure.
        final Handler handler = new Handler() {
            private int finishRequestCnt = 0;
            private int errorCnt = 0;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    finishRequestCnt++;
                    if (finishRequestCnt == maxPregDayCnt - minCnt + 1) {
                        if (callback != null) {
                            sort(entityList);
                            callback.onSucc(entityList);
                        }
                    }
                    break;
                case 2:
                    finishRequestCnt++;
                    errorCnt++;
                    if (finishRequestCnt == maxPregDayCnt - minCnt + 1) {
                        // errorCnt below finishRequestCnt means at least one day succeeded, so the
                        // partial, sorted list is delivered.
                        if (errorCnt < finishRequestCnt) {
                            if (callback != null) {
                                sort(entityList);
                                callback.onSucc(entityList);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        };
        for (int i = minPregDayCnt; i <= maxPregDayCnt; i++) {
            SwitchLogger.w("Mtw", "get range data preg days Cnt i:" + i);
            getBabyPictureEntity(context, i, new GetBabyPicCallback() {
                @Override
                public void onSucc(BabyPictureEntity entity) {
                    SwitchLogger.w("Mtw", "getBabyPictureEntity onSucc:" + entity.getPregnantDaysCnt());
                    // A reply for a day already collected replaces it; returning right after the
                    // remove stops the loop before it steps on past the changed list.
                    for (BabyPictureEntity item : entityList) {
                        if (item.getPregnantDaysCnt() == entity.getPregnantDaysCnt()) {
                            entityList.remove(item);
                            entityList.add(entity);
                            handler.sendEmptyMessage(1);
                            return;
                        }
                    }
                    entityList.add(entity);
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    SwitchLogger.w("Mtw", "getBabyPictureEntity onError");
                    handler.sendEmptyMessage(2);
                }
            });
        }
    }

    /**
     * On a cache hit the callback runs synchronously before this returns. Otherwise, once a local
     * result has been delivered, hasSucc makes a later network result be ignored; if only the
     * network answers, that result is used. Both empty and error replies reach the caller as
     * onError.
     */
    public void getBabyPictureEntity(Context context, int pregnantDaysCnt, final GetBabyPicCallback callback) {
        for (BabyPictureEntity entity : babyPictureList) {
            if (entity.getPregnantDaysCnt() == pregnantDaysCnt) {
                if (callback != null) {
                    callback.onSucc(entity);
                }
                return;
            }
        }
        final int daysCnt = pregnantDaysCnt;
        dailyInfoModel.getPregnancyInfo(context, daysCnt, new PregnancyDailyInfoModel.GetPregnancyInfoCallback() {
            private boolean hasSucc = false;
            @Override
            public void onGetLocalSucc(PregnancyInfoEntity entity) {
                hasSucc = true;
                onSucc(daysCnt, callback, entity);
            }

            @Override
            public void onRequestSucc(PregnancyInfoEntity entity) {
                if (!hasSucc) {
                    onSucc(daysCnt, callback, entity);
                }
            }

            // An existing entry for the same day is removed and the new one added, then the list
            // is re-sorted; the return right after the removal ends the loop over the changed
            // list.
            private void onSucc(int pregnantDaysCnt, GetBabyPicCallback callback, PregnancyInfoEntity entity) {
                String babyImg = entity.getBabyImg();
                BabyVideoEntity videoEntity = entity.getBabyVideoEntity();
                int babyImgW = entity.getBabyImgW();
                int babyImgH = entity.getBabyImgH();
                List<BabyPicturePopMsgEntity> popMsgLs = entity.getBabyPicturePopMsgLs();
                for (BabyPictureEntity babyPicEntity : babyPictureList) {
                    if (babyPicEntity.getPregnantDaysCnt() == entity.getPregnantDaysCnt()) {
                        BabyPictureEntity newEntity = new BabyPictureEntity(pregnantDaysCnt, babyImg, babyImgW, babyImgH, videoEntity, popMsgLs);
                        babyPictureList.remove(babyPicEntity);
                        babyPictureList.add(newEntity);
                        sort(babyPictureList);
                        if (callback != null) {
                            callback.onSucc(newEntity);
                        }
                        return;
                    }
                }

                BabyPictureEntity newEntity = new BabyPictureEntity(pregnantDaysCnt, babyImg, babyImgW, babyImgH, videoEntity, popMsgLs);
                babyPictureList.add(newEntity);
                sort(babyPictureList);
                if (callback != null) {
                    callback.onSucc(newEntity);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onEmpty() {
                if (callback != null) {
                    callback.onError();
                }
            }

        });
    }

    /**
     * Both getters need a non-empty cache; on an empty list, get throws IndexOutOfBoundsException.
     */
    public int getFirstOnePregDaysCnt() {
        SwitchLogger.w("Mtw", "Get first pregnant days cnt:" + babyPictureList.get(0).getPregnantDaysCnt());
        return babyPictureList.get(0).getPregnantDaysCnt();
    }

    public int getLastOnePregDaysCnt() {
        SwitchLogger.w("Mtw", "Get last pregnant days cnt:" + babyPictureList.get(babyPictureList.size() - 1).getPregnantDaysCnt());
        return babyPictureList.get(babyPictureList.size() - 1).getPregnantDaysCnt();
    }

    public List<BabyPictureEntity> getBabyPictureList() {
        return babyPictureList;
    }

    /**
     * Orders by pregnancy day ascending; Collections.sort is stable, so entries with equal days
     * keep their relative order.
     */
    private static void sort(List<BabyPictureEntity> list) {
        Collections.sort(list, new Comparator<BabyPictureEntity>() {
            @Override
            public int compare(BabyPictureEntity arg0, BabyPictureEntity arg1) {
                if (arg0.getPregnantDaysCnt() < arg1.getPregnantDaysCnt()) {
                    return -1;
                } else if (arg0.getPregnantDaysCnt() > arg1.getPregnantDaysCnt()) {
                    return 1;
                } else {
                    return 0;
                }
            }

        });
    }


}
