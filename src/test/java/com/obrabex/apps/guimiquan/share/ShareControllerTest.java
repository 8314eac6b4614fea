package com.obrabex.apps.guimiquan.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The share board: a tapped platform gets the content, and the QQ stand-in answers cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ShareControllerTest {

    @Test
    public void qqFromTheBoardIsAnsweredCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<String>();
        ShareController controller = new ShareController(activity, "test");
        ShareContent content = new ShareContent();
        content.setTitle("今天的发型");
        content.setContent("来看看");
        content.setTargetUrl("http://127.0.0.1/share");
        controller.setShareContent(content);
        controller.setShareListener(new ShareListener() {
            public void onShareSucc(SharePlatform p) { events.add("succ " + p); }
            public void onShareFail(SharePlatform p) { events.add("fail " + p); }
            public void onShareCancel(SharePlatform p) { events.add("cancel " + p); }
            public void onShareClick(SharePlatform p) { events.add("click " + p); }
        });
        controller.showShareBoard();

        PopupWindow board = shadowOf(activity.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) board.getContentView().findViewById(R.id.share_dialog_listview);
        // default platforms: 微信好友, 朋友圈, QQ好友, 新浪, QQ空间
        TextView qq = (TextView) grid.getAdapter().getView(2, null, grid);
        assertEquals("QQ好友", qq.getText().toString());
        qq.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[click QQ, cancel QQ]", events.toString());
    }
}
