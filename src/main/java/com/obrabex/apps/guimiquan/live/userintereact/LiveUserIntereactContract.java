/*
 * Pairs the view and presenter sides of the live room's user-interaction screen. The view covers
 * closing, login and profile dialogs, audience count and list updates, like and chat items, and
 * room close. The presenter covers input, likes, follow, replies, IM setup and lifecycle calls.
 */
package com.obrabex.apps.guimiquan.live.userintereact;

import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.live.im.LiveIMClient;
import com.obrabex.apps.guimiquan.live.im.LiveIMEntity;

import java.util.List;

public class LiveUserIntereactContract {
    interface View {
        void finish();
        void showLoginDialog();
        void showUserInfoDialog(String userId);
        void updateAudienceCnt(int cnt);
        void addAudienceCnt();
        void reduceAudienceCnt();
        void initAudienceList(List<LiveAudienceView.LiveAudienceItem> list);
        void updateAudienceList(List<LiveAudienceView.LiveAudienceItem> list);
        void onRoomClose(LiveIMClient.LiveStatistic statistic);

        void addLikeItem(int cnt);
        long getLikeNum();
        void updateLikeNum(long likeNum);
        void addTalkItem(RenderEntity talkItem);

        void cleanInput();
    }

    /**
     * Both interfaces are package-private, so only classes in this package can implement or call
     * them.
     */
    interface Presenter {
        boolean isEnableToInput();

        void sendLike();
        void sendFocus();
        void sendReply(String content);
        void goLogin();

        void initLiveIMSystem(LiveIMEntity liveIMEntity);

        void onResume();
        void onDestory();
    }
}
