/*
 * Binds the like area of a live screen: it finds the GL animation surface inside a given view,
 * hands it to a FloatAnimController, and forwards that controller's button clicks, count text,
 * balloon feeding and lifecycle calls. The count is kept as a number here and turned into short
 * display text before it reaches the button.
 */
package com.obrabex.apps.guimiquan.live.userintereact.like;

import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.FloatAnimController;
import com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems.AnimSurface;
import com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems.view.OnClickListener;
import com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems.view.TouchableElement;

public class LikeController {
    private final AnimSurface animSurface;
    private final FloatAnimController floatAnimController;
    private LikeClickListener likeClickListener;

    private long likeNum;

    public LikeController(View view) {
        // The passed view must contain an AnimSurface with this id; otherwise the cast fails or a
        // null surface is handed on.
        animSurface = (AnimSurface)view.findViewById(R.id.animSurface);
        floatAnimController = new FloatAnimController(animSurface);
        initZanBtn();
    }

    private void initZanBtn() {
        floatAnimController.setZanBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View souce, TouchableElement element) {
                // The listener is read at click time, so it may be set before or after
                // construction; with none set, clicks are ignored.
                if (null != likeClickListener) {
                    likeClickListener.onClick();
                }
            }
        });
    }

    public long getLikeNum() {
        return likeNum;
    }

    // 更新显示在点赞区域的点赞数量
    public void updateLikeNum(long likeNum) {
        this.likeNum = likeNum;
        String likeNumStr = getLikeNumStr(likeNum);
        floatAnimController.updateLikeNumTxt(likeNumStr);
    }

    // 获取简化后的点赞数
    private String getLikeNumStr(long likeNum) {
        // Worked cases, truncated rather than rounded: -5 gives "0", 99999 stays "99999", 123456
        // gives 12 and 3456/1000 = 3, so "12.3万", 105000000 gives 1 and a zero-padded 05, so
        // "1.05亿", and anything above 9999000000 shows "99.99亿".
        if (likeNum < 0) {
            return "0";
        } else if (likeNum <= 99999) {
            return String.valueOf(likeNum);
        } else if (likeNum <= 9999000) {
            long xiao = likeNum % 10000 / 1000;
            return likeNum / 10000 + "." + xiao + "万";
        } else if (likeNum <= 9999000000L) {
            long xiao =  likeNum % 100000000 / 1000000;
            return likeNum / 100000000 + "." + (xiao < 10 ? "0" : "") + xiao + "亿";
        } else {
            return "99.99亿";
        }
    }

    public void feed(int feedNum) {
        floatAnimController.feed(feedNum);
    }

    public void destroy() {
        floatAnimController.destroy();
    }

    public void resume() {
        floatAnimController.resume();
    }

    public void pause() {
        floatAnimController.pause();
    }

    public void setLikeClickListener(LikeClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    public interface LikeClickListener {
        void onClick();
    }

    public void setLikeHeight(int height) {
        // Only the layout height changes; once the surface is laid out at the new size, its size
        // callback rebuilds the walls, fade field and button position.
        ViewGroup.LayoutParams params = animSurface.getLayoutParams();
        params.height = height;
        animSurface.setLayoutParams(params);
    }

    public int getLikeHeight() {
        // This is the requested layout height, which can be a MATCH_PARENT or WRAP_CONTENT
        // constant rather than a measured pixel size.
        return animSurface.getLayoutParams().height;
    }

    public void setSurfaceVisible(boolean isVisible) {
        animSurface.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
