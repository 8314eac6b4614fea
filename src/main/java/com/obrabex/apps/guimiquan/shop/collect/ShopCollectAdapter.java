/*
 * Binds the activity's shop list to rows that show an icon, name and description, and lets the
 * user uncollect a shop from its row. Each row's button opens a confirm dialog. Confirming sends
 * the delete through ShopCollectLogic, whose outcome is passed to the activity's Callback together
 * with the row position. The adapter never edits the list itself: the activity removes the entry
 * and calls notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.shop.collect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

public class ShopCollectAdapter extends BaseAdapter {
	private final String TAG = ShopCollectAdapter.class.getSimpleName();
	private Activity activity = null;
	/**
	 * This is the same list object the activity changes; the adapter only reads it.
	 */
	private List<ShopEntity> shopEntities = null;
	/**
	 * There is one logic instance per adapter, so its in-progress flag blocks a second delete from
	 * any row until the first one finishes.
	 */
	private ShopCollectLogic collectLogic = null;
	private Callback callback = null;
	
	private ShopCollectAdapter() {
		
	}
	/**
	 * 
	 * @param activity 上下文
	 * @param shopEntities 列表的数据
	 * @param callback 取消收藏操作的回调接口
	 */
	public ShopCollectAdapter(Activity activity, List<ShopEntity> shopEntities, Callback callback) {
		this.activity = activity;
		this.shopEntities = shopEntities;
		collectLogic = new ShopCollectLogic(activity);
		this.callback = callback;
	}
	
	@Override
	public int getCount() {
		return shopEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return shopEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift whenever an item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemCollectView itemView;
		// A recycled row reuses the ItemCollectView holder stored in its tag, which avoids
		// inflating and looking up the views again.
		if(convertView == null) {
			itemView = new ItemCollectView();
			convertView = itemView.getView();
			convertView.setTag(itemView);
		} else {
			itemView = (ItemCollectView) convertView.getTag();
		}
		
		final ShopEntity entity = shopEntities.get(position);
		String desc = entity.getShopDesc();
		// Null and empty descriptions both show the placeholder text.
		if(desc == null) {
			desc = "";
		}
		if(desc.equals("")) {
			desc = "暂无评论";
		}
		itemView.getShopDescript().setText(desc);
		itemView.getShopName().setText(entity.getShopName());
		String icon = GmqUrlUtil.getSizeUrl(entity.getShopIconUrl(), 1);
		SwitchLogger.d(TAG, TAG + " icon ：" + icon);
		BitmapLoader.execute(icon, itemView.getShopIcon(), "type_rect");
		// The listener is replaced on every bind, so a recycled row reports its current position
		// and shop id rather than those of the row it showed before.
		itemView.getCollectedLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				itemClickDialog(position, entity.getShopId());
			}
		});
		return convertView;
	}
	
	/**
	 * 取消收藏确认对话框
	 * @param position
	 * @param shopId
	 */
	private void itemClickDialog(final int position, final String shopId) {
		GmqAlertDialog alertDialog = new GmqAlertDialog(activity, "确定要取消收藏该店铺吗？", 
				"确 定", "取消", new GmqAlertDialog.Callback() {

					@Override
					public boolean onOk() {
						// If a delete is already running, deleteCollectShop returns at once and
						// neither callback method is called.
						collectLogic.deleteCollectShop(shopId, new ShopCollectLogic.Callback() {
							
							@Override
							public void onSuccess() {
								if(callback != null) {
									callback.onSuccess(position);
								}
							}
							
							@Override
							public void onFail(int ret) {
								if(callback != null) {
									callback.onFail(ret);
								}
								
							}
						});
						return false;
					}

					@Override
					public void onCancel() {
						
					}
		});
		alertDialog.setCancelble(false);
		alertDialog.show();
	}
	
	/**
	 * Row holder, created once for each inflated row and kept in that row's tag.
	 */
	private class ItemCollectView {
		private ImageView shopIcon = null;
		private TextView shopName = null;
		private TextView shopDescript = null;
		private TextView collectedLayout = null;
		private View view = null;
		
		public ItemCollectView() {
			view = LayoutInflater.from(activity).inflate(R.layout.shop_collect_item, null);
			shopIcon = (ImageView) view.findViewById(R.id.collect_item_icon);
			shopName = (TextView) view.findViewById(R.id.collect_item_shopName);
			shopDescript = (TextView) view.findViewById(R.id.collect_item_descript);
			collectedLayout = (TextView) view.findViewById(R.id.collected_layout);
		}
		
		public TextView getCollectedLayout() {
			return collectedLayout;
		}
		
		public View getView() {
			return view;
		}
		
		public TextView getShopDescript() {
			return shopDescript;
		}

		public ImageView getShopIcon() {
			return shopIcon;
		}

		public TextView getShopName() {
			return shopName;
		}
		
	}
	
	
	/**
	 * 取消收藏操作的回调接口
	 */
	public interface Callback {
		
		/**
		 * 取消收藏成功后回调
		 * @param position 取消收藏的Item在列表中的位置
		 */
		void onSuccess(int position);
		
		/**
		 * 取消收藏失败后回调
		 * @param ret
		 */
		void onFail(int ret);
	}
	
}
