/*
 * Wraps one saved PostDraftEntity together with the click handlers for opening it and deleting it.
 * The getters pass the draft's id, title and modify time straight through, and createView builds
 * the PostDraftItemView that reads them in render.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech.draft.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftEntity;

public class PostDraftRenderEntity implements RenderEntity {

    private PostDraftEntity postDraftEntity;
    private View.OnClickListener onDelClick;
    private View.OnClickListener onItemClick;

    /**
     * The constructor takes the item-click listener before the delete listener, the reverse of the
     * field declarations, so callers must pass them in this order.
     */
    public PostDraftRenderEntity(PostDraftEntity postDraftEntity, View.OnClickListener onItemClick, View.OnClickListener onDelClick) {
        this.postDraftEntity = postDraftEntity;
        this.onItemClick = onItemClick;
        this.onDelClick = onDelClick;
    }

    public String getId() {
        return postDraftEntity.getId();
    }

    public String getTitle() {
        return postDraftEntity.getTitle();
    }

    public long getModifiedTime() {
        return postDraftEntity.getModifyTime();
    }

    @Override
    public CommonItemView createView(ViewGroup parent) {
        // attachToRoot is false, so the parent's layout params apply while the caller stays in
        // charge of adding the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_t_mine_post_draft_item, parent, false);
        return new PostDraftItemView(view);
    }

    public View.OnClickListener getOnItemClick() {
        return onItemClick;
    }

    public View.OnClickListener getOnDelClick() {
        return onDelClick;
    }
}
