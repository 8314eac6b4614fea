/*
 * Adapts a list of picture paths to a posting grid. An entry that is blank after trimming is drawn
 * as the add-picture tile, and any other entry as a 100 by 100 thumbnail with a delete button.
 * Thumbnails go into an LruCache keyed by path, obtained from PostIndexLogic, so redraws reuse
 * decoded bitmaps. The delete button does not remove the entry: it drops the cached bitmap and
 * passes the position to onDeleteSingleSuccess, leaving the change to the list, and the
 * notification, to the caller.
 */
package com.obrabex.apps.guimiquan.post.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.post.PostIndexLogic;

import java.util.List;

public class PostPicGridViewAdapter extends BaseAdapter{
	
	private Context context								= null;
	protected List<String> fileList					    = null;
	private PostCommonCallbacks.DeleteTempFileCallback callback				= null;
	/**
	 * Time of the last accepted delete tap. It is shared by all items for the 1.5-second guard.
	 */
	private long beforeDeleteTime 						= 0L;
	private LruCache<String, Bitmap> bitmapCache;

	
	public PostPicGridViewAdapter(Context context,List<String> fileList,PostCommonCallbacks.DeleteTempFileCallback callback){
		this.context			= context;
		this.fileList 			= fileList;
		this.callback			= callback;
		this.bitmapCache = PostIndexLogic.initCommontLogic().initBitmapCache();
	}
	
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		if (null != fileList && fileList.size() > 0) {
			return fileList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (null != fileList && fileList.size() > 0) {
			return fileList.get(position);
		}
		return super.getItemViewType(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,View view,ViewGroup group) {
		
		GridItemView gridView = null;
		// View holder: the child views are looked up once per inflated view and kept in its tag
		// for reuse.
		if (null == view) {
			view 				= LayoutInflater.from(context).inflate(R.layout.post_pic_grid_item, null);
			gridView 			= new GridItemView();
			gridView.imgDelete 	= (ImageView) view.findViewById(R.id.id_post_single_grid_delete);
			gridView.imgShow 	= (ImageView) view.findViewById(R.id.id_post_single_grid_show);
			gridView.postsItemLayout= (RelativeLayout) view.findViewById(R.id.id_layout_item);
			gridView.postsAddLayout	= (ImageView) view.findViewById(R.id.id_layout_add_pic_icon);
			view.setTag(gridView);
		}else{
			gridView 			= (GridItemView) view.getTag();
		}
		
		String filePath = fileList.get(position);
		// Blank paths mark the add tile, and returning early skips decoding.
		if (filePath.trim().equals("")) {
			gridView.postsItemLayout.setVisibility(View.GONE);
			gridView.postsAddLayout.setVisibility(View.VISIBLE);
			return view;
		}else{
			gridView.postsItemLayout.setVisibility(View.VISIBLE);
			gridView.postsAddLayout.setVisibility(View.GONE);
		}
		
		Bitmap bitmap = null;
		bitmap = bitmapCache.get(filePath);
		// 当cacheMap中不存这个bitmap的时候 ，对其进行压缩
		if(null == bitmap){
			bitmap = compressImage(filePath);
			if (null != bitmap) {
				bitmapCache.put(filePath, bitmap);
			}
		}
		
		if(null != bitmap) {
			gridView.imgShow.setImageBitmap(bitmap);
		}
		
		/* 
		 * 注意bitmap加载一次之后没有被销毁，则会存在重新利用这个bitmap
		 */
		
		gridView.imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long currentTime = System.currentTimeMillis();
				// Taps within 1500 ms of the last accepted delete are ignored for every item. With
				// an accepted tap at t=1000, a tap at t=2200 is dropped and a tap at t=2600 is
				// accepted.
				if ( currentTime - beforeDeleteTime < 1500 ) {
					return;
				}
				
				// Guards against a position past the end of a list that has shrunk since this view
				// was bound.
				if (fileList.size() > position) {
					beforeDeleteTime 	= currentTime;
					String filepath 	= fileList.get(position);
					bitmapCache.remove(filepath);
					
					if (null != callback) {
	                    callback.onDeleteSingleSuccess(position);
					}
				}
			}

		});
		
		return view;
	}
	
	/**
	 * @Description：将图片大小压缩至100*100，用于显示
	 */
	private Bitmap compressImage(String filePath) {
		return BitmapHelper.getBitmapThumbnails(filePath, 100, 100);
	}

	private class GridItemView {
		public ImageView imgShow 				= null;
		public ImageView imgDelete  			= null;	
		public RelativeLayout postsItemLayout 	= null;		//图片网格布局
		public ImageView postsAddLayout 			= null;		//添加图片的布局 
	}

}
