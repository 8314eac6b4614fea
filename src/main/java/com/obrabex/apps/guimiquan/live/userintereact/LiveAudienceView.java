/*
 * Shows the audience as a horizontal RecyclerView strip of circular avatars. setAudienceList
 * copies the given items into the view's own list, switches the view between a collapsed and an
 * expanded height, and refreshes the adapter. The adapter loads each avatar through BitmapLoader
 * and forwards clicks to the OnAvatarClickListener with that item's id.
 */
package com.obrabex.apps.guimiquan.live.userintereact;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.LinkedList;
import java.util.List;

public class LiveAudienceView extends FrameLayout {

    private RecyclerView recyclerView;

    /**
     * The view's own copy: setAudienceList replaces its contents, so later changes to the caller's
     * list are not seen by the adapter.
     */
    private List<LiveAudienceItem> audienceList = new LinkedList<>();
    private OnAvatarClickListener avatarClickListener;

    private int minHeight;
    private int maxHeight;

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter<AudienceViewHolder>() {
        @Override
        public AudienceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AudienceViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.live_audience_holder_item_layout,parent,false));
        }

        @Override
        public void onBindViewHolder(AudienceViewHolder holder, final int position) {

            // The avatar string is handed to BitmapLoader with the circular-head style, which
            // loads it into the holder's image.
            BitmapLoader.execute(audienceList.get(position).avatar,holder.avatarImageView,"type_circle_head");

            // A new listener is set on every bind, so a recycled holder reports the id for the
            // position it was last bound to.
            holder.avatarImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != avatarClickListener){
                        // With no listener set, avatar taps do nothing.
                        avatarClickListener.onAvatarClick(audienceList.get(position).id);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return audienceList.size();
        }
    };

    public LiveAudienceView(Context context) {
        super(context);
        init();
    }

    public LiveAudienceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveAudienceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Attaching the inflated layout to this FrameLayout is what lets findViewById below find
        // the recycler view.
        LayoutInflater.from(getContext()).inflate(R.layout.live_audience_layout,this,true);

        recyclerView = (RecyclerView) findViewById(R.id.live_audience_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setAdapter(adapter);

        // 9dp is the height with no audience, 65dp the height with at least one avatar.
        minHeight = GmqUtil.dp2px(getContext(),9);
        maxHeight = GmqUtil.dp2px(getContext(),65);
    }

    public void setAvatarClickListener(OnAvatarClickListener listener){
        avatarClickListener = listener;
    }

    public void setAudienceList(List<LiveAudienceItem> list){
        audienceList.clear();
        audienceList.addAll(list);

        // getLayoutParams() is dereferenced directly, so this must only be called once the view
        // has layout params, e.g. after it is placed in a parent; an empty list collapses it to
        // minHeight.
        getLayoutParams().height = audienceList.isEmpty() ? minHeight : maxHeight;

        adapter.notifyDataSetChanged();
    }

    private class AudienceViewHolder extends RecyclerView.ViewHolder{
        private final ImageView avatarImageView;
        public AudienceViewHolder(View view){
            super(view);

            avatarImageView = (ImageView) view.findViewById(R.id.audience_avatar_imgv);

        }
    }

    /**
     * One audience entry: id is what click callbacks receive, avatar is the image source passed to
     * BitmapLoader.
     */
    public static class LiveAudienceItem{
        private String id;
        private String avatar;

        public LiveAudienceItem(String id, String avatar) {
            this.id = id;
            this.avatar = avatar;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Receives the id of the tapped audience item.
     */
    public interface OnAvatarClickListener{
        void onAvatarClick(String uid);
    }
}
