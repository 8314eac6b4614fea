/*
 * Process-wide static state shared by the draft screens: a needRefresh flag, the draft chosen
 * while publishing, and one optional refresh listener. Each setter replaces the previous value,
 * and refresh() does nothing when no listener is set.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech.draft.model;

/**
 * 草稿箱状态
 */
public class PostDraftPageStatusModel {

    private static boolean needRefresh;
    private static PostDraftEntity uploadingDraft;//发表动态过程中，点击的草稿。注：不是点击的草稿不设置

    public static boolean isNeedRefresh() {
        return needRefresh;
    }

    public static void setNeedRefresh(boolean _needRefresh) {
        needRefresh = _needRefresh;
    }

    /**
     * Returns an empty string, not null, when no draft is set or its id is null.
     */
    public static String getUploadingDraftId() {
        if (uploadingDraft == null || uploadingDraft.getId() == null) return "";

        return uploadingDraft.getId();
    }

    public static PostDraftEntity getUploadingDraft() {
        return uploadingDraft;
    }

    public static void setUploadingDraft(PostDraftEntity _uploadingDraft) {
        uploadingDraft = _uploadingDraft;
    }

    private static RefreshCallback refreshCallback;

    public interface RefreshCallback {
        void onRefresh();
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    public static void setRefreshCallback(RefreshCallback _refreshCallback) {
        refreshCallback = _refreshCallback;
    }

    public static void removeRefreshCallback() {
        refreshCallback = null;
    }

    public static void refresh() {
        if (refreshCallback != null) {
            refreshCallback.onRefresh();
        }
    }
}
