/*
 * Builds one row per shop order: shop name, item count, freight, total, a nested ListView of that
 * order's goods and an editable message box. setView writes the entity's values into the row,
 * gives the nested list a fresh OrderGoodsListAdapter and binds a TextWatcher that copies each
 * edit of the message back into the entity. The buyer's message therefore lives in the OrderEntity
 * list the caller passed in.
 */
package com.obrabex.apps.guimiquan.shop.order;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrabex.apps.guimiquan.R;

import java.util.List;

public class OrderShopListAdapter extends BaseAdapter {
	
	private List<OrderEntity> orderEntities;
	private LayoutInflater inflater;
	/**
	 * Overwritten by every setView call, so it holds only the adapter of the row bound last; each
	 * row's ListView keeps its own.
	 */
	private OrderGoodsListAdapter orderGoodsListAdapter;
    private final int MAX_MSG_LENGTH = 100;//限制最多100字
	private Activity activity;

	
	public OrderShopListAdapter(Activity activity, List<OrderEntity> orderEntities) {
		this.activity = activity;
		this.orderEntities = orderEntities;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return orderEntities.size();
	}

	@Override
	public OrderEntity getItem(int position) {
		return orderEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view;
		if(convertView == null) {
			view = new ViewHolder();
			convertView = inflater.inflate(R.layout.shop_order_shop_item, null);
			
			view.shopNameTxt = (TextView) convertView.findViewById(R.id.shop_order_item_shopNameTxt);
			view.numTxt = (TextView) convertView.findViewById(R.id.shop_order_item_numTxt);
			view.transportCostTxt = (TextView) convertView.findViewById(R.id.shop_order_item_transportCostTxt);
			view.totalPriceTxt = (TextView) convertView.findViewById(R.id.shop_order_item_totalPriceTxt);
			view.listView = (ListView) convertView.findViewById(R.id.shop_order_item_listView);
			view.msgEdt = (EditText) convertView.findViewById(R.id.shop_order_item_msgEdt);
			
			convertView.setTag(view);
		}
		else {
			view = (ViewHolder) convertView.getTag();
		}
		
		setView(view, position);
		return convertView;
	}

	private void setView(final ViewHolder view, int position) {
		final OrderEntity orderEntity = getItem(position);
		
		view.shopNameTxt.setText(orderEntity.getName());
		view.numTxt.setText("共" + orderEntity.getTotalCnt() + "件");
		// Zero or negative freight shows the free-shipping text; otherwise fen become yuan, e.g.
		// 800 prints as 8.0.
		if(orderEntity.getTransportCost() <= 0) {
			view.transportCostTxt.setText("免运费");
		}
		else {
			view.transportCostTxt.setText("￥"+orderEntity.getTransportCost()/100f);
		}
		view.totalPriceTxt.setText("￥"+orderEntity.getTotalPrice()/100f);
		// a recycled row still carries the watcher bound to its previous entity
		if(view.msgWatcher != null) {
			view.msgEdt.removeTextChangedListener(view.msgWatcher);
		}
		// The old watcher is detached before setText, so the new order's message is not written
		// into the previous entity; the new watcher is attached only after the text is set, for
		// the same reason.
		if(!orderEntity.getMsg().equals("")){
			view.msgEdt.setText(orderEntity.getMsg());
		}
		else {
			view.msgEdt.setText("");
		}
		// A new goods adapter on every bind, since a recycled row's nested list would otherwise
		// keep showing the previous order's goods.
		orderGoodsListAdapter = new OrderGoodsListAdapter(activity, orderEntity.getOrderGoodsEntities());
		view.listView.setAdapter(orderGoodsListAdapter);
		view.msgWatcher = new TextWatcher(){   
		    public void afterTextChanged(Editable s) {
                   int len = s.length() ;
                   // Only the last character is removed per pass, but changing the Editable inside
                   // afterTextChanged calls the watcher again, so a paste reaching 103 characters
                   // is cut down to 100 over three passes, each showing the toast and moving the
                   // cursor to the end.
                   if(len > MAX_MSG_LENGTH) {
                       s.delete(len-1, len);
                       view.msgEdt.setSelection(s.length()); 
                       Toast.makeText(activity, "最多"+MAX_MSG_LENGTH+"字", Toast.LENGTH_SHORT).show();
                       
                   }  
                   // Runs after any trimming, so the stored message does not go past the limit.
                   orderEntity.setMsg(s.toString());
		    }      
		    public void beforeTextChanged(CharSequence s, int start, int count, int after){}      
		    public void onTextChanged(CharSequence s, int start, int before,int count){}    
		};
		view.msgEdt.addTextChangedListener(view.msgWatcher);
	}
	
	private class ViewHolder {
		
		TextView shopNameTxt;
		TextView numTxt;
		TextView transportCostTxt;
		TextView totalPriceTxt;
		ListView listView;
		EditText msgEdt;
		/**
		 * The watcher attached to msgEdt at present, kept so the next bind of this row can detach
		 * it.
		 */
		TextWatcher msgWatcher;
		
	}
}
