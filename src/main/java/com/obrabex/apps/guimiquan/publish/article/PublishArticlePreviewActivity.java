/*
 * Shows a read-only preview of an article as a list. start puts a list of render entities into the
 * intent as a serializable extra. onCreate reads it back, logs a preview page view through
 * ReportClient and binds the list to a ListView through CommonBaseAdapter. The back button does
 * nothing but finish the activity.
 */
package com.obrabex.apps.guimiquan.publish.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonBaseAdapter;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailArticleInfoRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailGifRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailImgRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailLongImgRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailStringRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailTitleRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailTopicRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailUserInfoRenderEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;

import java.io.Serializable;
import java.util.List;

/**
 * 文章预览
 */
public class PublishArticlePreviewActivity extends Activity {

    private CommonBaseAdapter<RenderEntity> adapter;
    private List<RenderEntity> renderList;


    // UI声明
    /**
     * 返回按钮或取消按钮
     */
    private ImageButton backBtn;
    /**
     * 列表
     */
    private ListView listView;

    // 监听
    private View.OnClickListener clickListener = new View.OnClickListener() {

        // The back button is the only view given this listener, so any click just closes the
        // preview.
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 启动预览Activity
     */
    public static void start(Activity context, List<RenderEntity> renderList) {
        // The cast requires the list's own class to be Serializable, or it throws
        // ClassCastException; the elements must also be serializable for the intent to carry them.
        context.startActivity(new Intent(context, PublishArticlePreviewActivity.class).putExtra("detailEntity", (Serializable) renderList));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.publish_article_preview_layout);
        // Logged on each creation, including when the activity is recreated.
        ReportClient.report(this, "threads_article_preview_pv");

        // initView must run before setupView, which sets the listener and adapter on the looked-up
        // views.
        initData();
        initView();
        setupView();
    }

    private void initData() {
        // Unchecked cast of the same list that start put under "detailEntity".
        renderList = (List<RenderEntity>)getIntent().getSerializableExtra("detailEntity");
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.publish_article_preview_back_ibtn);
        listView = (ListView) findViewById(R.id.publish_article_preview_lv);
    }

    private void setupView() {
        backBtn.setOnClickListener(clickListener);

        // The eight render entity classes are handed to the adapter together with the received
        // list.
        adapter = new CommonBaseAdapter<RenderEntity>(renderList,
                new Class[]{DetailTopicRenderEntity.class,
                        DetailUserInfoRenderEntity.class,
                        DetailTitleRenderEntity.class,
                        DetailArticleInfoRenderEntity.class,
                        DetailStringRenderEntity.class,
                        DetailImgRenderEntity.class,
                        DetailGifRenderEntity.class,
                        DetailLongImgRenderEntity.class});
        listView.setAdapter(adapter);
    }
}
