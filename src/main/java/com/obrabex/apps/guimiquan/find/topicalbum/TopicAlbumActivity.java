/*
 * Shows a scrolling list of topic albums under two fixed headers, a banner and a "人气推荐" label, and
 * opens an album page in H5Activity when a row is tapped. onCreate builds the views, then the
 * shared dataList and adapter, then a TopicAlbumLogic that holds those same references. As a
 * result, rows the logic puts into dataList are the rows the click handler reads. The first load
 * fetches the banner and the list, and reaching the bottom fetches the next page. Double-tapping
 * the title scrolls back to the top.
 */
package com.obrabex.apps.guimiquan.find.topicalbum;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.AdvertImageTextItemView;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.scrolladvert.AdvertView;

import java.util.ArrayList;
import java.util.List;

public class TopicAlbumActivity extends BaseActivity {
    private ScrollListView scrollListView;
    private TopicAlbumLogic logic;
    private BaseItemView<AdvertItemEntity> advertItemView;
    private List<TopicAlbumEntity> dataList;
    private TopicAlbumAdapter adapter;
    /**
     * Time of the last title tap that opened a double-tap window. It starts at 0, so the first tap
     * only records its time.
     */
    private long beforeClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_album_layout);
        // The order matters: views and headers first, then the adapter, then the logic, which
        // needs the list and adapter built before it is created.
        initView();
        initData();
        initLogic();
        getData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the advert view that the banner header wraps when the screen is destroyed.
        if (advertItemView != null) {
            AdvertView view = (AdvertView) advertItemView.getView();
            view.close();
        }
    }

    private void initView() {
        initTitle();
        initScrollListView();
        initBanner();
        // The banner header is added before the label header, so the banner sits on top and the
        // list has two headers before its first row.
        addLabelToHeader();
    }

    private void initTitle() {
        ClickListener listener = new ClickListener();
        TextView titleTxt = (TextView) findViewById(R.id.title_center_title_txt);
        titleTxt.setText("小编星推荐");
        titleTxt.setOnClickListener(listener);
        findViewById(R.id.title_left_img_btn).setOnClickListener(listener);
    }

    private void initScrollListView() {
        scrollListView = (ScrollListView) findViewById(R.id.topic_album_lv);
        scrollListView.getRefreshableView().setOnItemClickListener(new ItemClickListener());
        scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

            @Override
            public void onTopAction() {
            }

            @Override
            public void onBottomAction() {
                getData(false);
            }

        });
    }

    private void initBanner() {
        if (advertItemView == null) {
            advertItemView = new AdvertImageTextItemView(this, this.getClass()
                .getSimpleName(), scrollListView.getRefreshableView());
        }
        // Added as a non-selectable header, so taps on it are not treated as list items. Headers
        // are added before setAdapter in initData, which older ListView versions require.
        scrollListView.getRefreshableView().addHeaderView(
            advertItemView.getView(), null, false);
    }

    private void addLabelToHeader() {
        // The wrapper uses AbsListView.LayoutParams because it lives inside the ListView as a
        // header. The text inside gets an 11dp top margin and 5dp left padding.
        LinearLayout labelView = new LinearLayout(this);
        labelView.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        TextView labelTxt = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        layoutParams.topMargin = GmqUtil.dp2px(this, 11);
        labelTxt.setLayoutParams(layoutParams);
        labelTxt.setBackgroundResource(R.drawable.ajdcommon_part_marginheight_bg_selector);
        labelTxt.setGravity(Gravity.CENTER_VERTICAL);
        labelTxt.setPadding(GmqUtil.dp2px(this, 5), 0, 0, 0);
        labelTxt.setText("人气推荐");
        labelTxt.setTextColor(Color.WHITE);
        labelTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        labelView.addView(labelTxt);
        scrollListView.getRefreshableView().addHeaderView(labelView, null, false);
    }

    private void initLogic() {
        // Receives the same dataList and adapter instances, so both must already exist, which
        // initData ensures.
        logic = new TopicAlbumLogic(this,
            scrollListView, advertItemView, dataList, adapter);
    }

    private void initData() {
        // Keeps an existing list if there is one, but the adapter is always rebuilt over it.
        if (dataList == null) {
            dataList = new ArrayList<TopicAlbumEntity>();
        }
        adapter = new TopicAlbumAdapter(this, dataList);
        scrollListView.getRefreshableView().setAdapter(adapter);
    }

    private void getData(boolean isRefresh) {
        // Creates the logic on demand if it has not been made yet.
        if (logic == null) {
            initLogic();
        }
        // 获取顶部视图数据
        if (isRefresh) {
            // 顶部视图到后台获取数据
            logic.getHeaderData();
        }
        logic.getListData(isRefresh);
    }
    private void titleClick() {
        long clickTime = System.currentTimeMillis();
        // Taps more than 350 ms apart only record the time, while a tap within 350 ms of the
        // recorded one scrolls to the top. For taps at 1000 and 1200 ms, the second scrolls. The
        // recorded time is not updated on a scroll, so a third tap at 1300 ms scrolls again.
        if ((clickTime - beforeClickTime) > 350) {
            beforeClickTime = clickTime;
        } else {
            // 处理双击
            if (scrollListView != null) {
                GmqUtil.listviewScrollToTop(scrollListView
                    .getRefreshableView());
            }
        }
    }
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // The back button closes the screen, and the title text handles double-taps.
            case R.id.title_left_img_btn:
                finish();
                break;
            case R.id.title_center_title_txt:
                titleClick();
                break;
            default:
                break;
            }
        }
    }


    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            int headerViewsCount = scrollListView
                .getRefreshableView().getHeaderViewsCount();
            // List positions count the two header views, so position 2 maps to dataList index 0.
            // The range check drops header taps and any position past the data.
            position -= headerViewsCount;
            if (position >= 0 && position < dataList.size()) {
                TopicAlbumEntity entity = dataList.get(position);
                Intent intent = new Intent(TopicAlbumActivity.this, H5Activity.class);
                // The detail page address is relative and built from the album id. The click is
                // then reported to the server.
                intent.putExtra(H5Activity.INTENT_URL, "/album_detail.html?id=" + entity.getId());
                intent.putExtra(H5Activity.INTENT_TITLE, "小编推荐专辑");
                TopicAlbumActivity.this.startActivity(intent);
                logic.clickToReport(dataList.get(position).getId());
            }
        }
    }

}
