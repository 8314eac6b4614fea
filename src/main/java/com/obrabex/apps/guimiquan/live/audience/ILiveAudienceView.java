/*
 * Declares what the audience screen adds to the shared live view: the video surface, cover image,
 * follow-button state and a login prompt.
 */
package com.obrabex.apps.guimiquan.live.audience;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.obrabex.apps.guimiquan.live.common.ILiveView;

interface ILiveAudienceView extends ILiveView {

    PLVideoTextureView getPLVideoTextureView();

    void renderLiveCoverView(String coverUrl);

    void updateFocusView(boolean hasFocus);

    boolean isShowFocused();

    void showLoginDialog();

    void hideCoverView();
}
