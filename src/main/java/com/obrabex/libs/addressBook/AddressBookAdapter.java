/*
 * Binds a list of AddressBookData to list rows, using layout and view ids supplied by an
 * AddressBookItemView. Each row shows the name, the about text, a letter header when it is the
 * first row for its letter, and an icon loaded through CachedImageLoader. For item type 1, a
 * checkbox keeps each item's checked flag and a position-keyed selection map in step, enforces a
 * selection limit and reports changes through the item view's callback. Callers can read or
 * replace the selection map.
 */
package com.obrabex.libs.addressBook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.webCache.WebCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressBookAdapter extends BaseAdapter{
	
	private List<AddressBookData> _personData;	
    private AddressBookItemView _itemView;
    private Context _context;
	private HashMap<String, Integer> _mAlphaIndexMap;
    private CachedImageLoader _imageLoader;
    private WebCache _webCache;
    /**
     * Selected items keyed by list position; its size is what the selection limit is checked
     * against.
     */
    private Map<Integer, AddressBookData> state = new HashMap<Integer, AddressBookData>();
    
	public AddressBookAdapter(List<AddressBookData> personData, AddressBookItemView itemView, Context context, HashMap<String, Integer> alphaIndexMap, WebCache cache) {
		_personData = personData;
		_itemView = itemView;
		_context = context;
		_mAlphaIndexMap = alphaIndexMap;
		_webCache = cache;
    	_imageLoader = new CachedImageLoader();
	}
	
	public Map<Integer, AddressBookData> getState() {
		return state;
	}
	public void setState(Map<Integer, AddressBookData> state) {
		this.state = state;
	}
	@Override
	public int getCount() {		
		return _personData.size();
	}

	@Override
	public Object getItem(int position) {		
		return _personData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		View itemView;
		if(convertView == null){
			itemView = LayoutInflater.from(_context).inflate(_itemView.getItemLayoutId(), null);
			// The tag holds the row view itself, so the recycled branch reads back the same view.
			itemView.setTag(itemView);
		} else {
			itemView = (View)convertView.getTag();
		}

		final AddressBookData itemData = _personData.get(position);
		
		final ImageView iconImageView = (ImageView)itemView.findViewById(_itemView.getIconId());
		TextView nameTextView = (TextView)itemView.findViewById(_itemView.getNameId());
		TextView categoryTextView = (TextView)itemView.findViewById(_itemView.getCategoryWordId());
		TextView aboutTextView = (TextView)itemView.findViewById(_itemView.getAboutId());
		aboutTextView.setText(itemData.getAbout());
		
		String nameData = itemData.getShowName();

		// 针对可以多选的ITEM
		if(_itemView.getItemType() == 1) {
			// 多选ITEM
			if(_itemView.getCheckboxBtnId() != -1) {
				CheckBox itemCheckBox = (CheckBox)itemView.findViewById(_itemView.getCheckboxBtnId());
				itemCheckBox.setVisibility(View.VISIBLE);
				// Set before the checkbox state is restored below, so that restore runs this
				// listener for the current position rather than the row's previous one.
				itemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						AddressBookItemView.CheckCallback callback = _itemView.getCallback();

						_personData.get(position).setChecked(isChecked);

						if(isChecked) {
							// A position that is already selected needs no change.
							if(state.containsKey(position)) {

							} else {
								// With a limit of 3 and three entries in the map, a fourth check
								// is undone by resetting the flag and the box, and
								// onCheckedFailLimit is called. Unchecking the box re-enters this
								// listener as unchecked, but nothing is removed because the
								// position is not in the map.
								if(_itemView.getChekcedNumber() <=  state.size()) {
									_personData.get(position).setChecked(false);
									buttonView.setChecked(false);
									if(callback != null) {
										callback.onCheckedFailLimit();
									}
								} else {
									state.put(position, itemData);

									if(callback != null) {
										callback.onChecked(position, itemData);
									}
								}
							}
						} else {
							// onRemove is reported only for a position that was actually selected.
							if(state.containsKey(position)) {
								state.remove(position);

								if(callback != null) {
									callback.onRemove(position, itemData);
								}
							}
						}

					}
				});

				itemCheckBox.setChecked(_personData.get(position).isChecked());
			}

			// next 按钮
			if(_itemView.getNextImageId() != -1) {
				ImageView nextImageView = (ImageView)itemView.findViewById(_itemView.getNextImageId());
				nextImageView.setVisibility(View.GONE);
			}
		}

		nameTextView.setText(nameData);
		// Type 1 rows replace the plain name with the HTML-rendered one.
		if(_itemView.getItemType() == 1) {
			// html name
			nameTextView.setText(Html.fromHtml(itemData.getHtmlName()));
		}
		
		// The header shows only on the row whose position matches the index map's entry for its
		// letter, for example letter B mapped to 4 shows "B" on row 4 only.
		if(_mAlphaIndexMap.get(_personData.get(position).getLetter()) == position){
			categoryTextView.setVisibility(View.VISIBLE);			
			categoryTextView.setText(_personData.get(position).getLetter());
		} else {
			categoryTextView.setVisibility(View.GONE);
		}
		
		showImage(iconImageView, _personData.get(position).getIconURL());
		
		// Both branches yield the same view, since the tag refers to the view itself.
		return convertView == null ? itemView : convertView;
	}
	

	private void showImage(final ImageView imageView, String iconURL){
		// The default icon is shown first, and the tag records the requested URL so that a late
		// result for an earlier URL on a reused view is ignored.
		imageView.setImageBitmap(BitmapFactory.decodeResource(_context.getResources(), _itemView.getDefaultIconId()));
		imageView.setTag(iconURL);
		_imageLoader.loadImage(iconURL, _webCache, new CachedImageLoader.Callback(){

			@Override
			public void onProgress(String url, int progress) {
				//just ignore it
			}

			@Override
			public void onSucc(String url, Bitmap bitmap) {
				if(imageView != null && bitmap != null && url.equals(imageView.getTag())){
					// A loaded bitmap is shown cropped to a circle; a failure leaves the default
					// icon in place.
					imageView.setImageBitmap(BitmapUtil.createCircleImage(bitmap));
				}			
			}

			@Override
			public void onFail(String url) {

			}
			
		});
	}

}
