/*
 * Renders one discounted-product list item. The constructor gets the "type_shop" WebCache and
 * inflates the item layout. showData then fills in the price range, name, discount text and a
 * remaining-time label. showImage loads the picture asynchronously through CachedImageLoader. The
 * requested URL is stored as the ImageView tag, and each callback compares against it, so a result
 * for a view that has since been rebound to another URL is dropped.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

public class ShopDiscountItemView {
    private String TAG = ShopDiscountItemView.class.getSimpleName();

    private Activity activity = null;
    private View view = null;
    private TextView shopGoodsDiscount = null;
    private TextView remainTime = null;
    private ImageView shopDiscountImg = null;
    private TextView shopDiscountName = null;
    private TextView shopDiscountPrice = null;
    private WebCache webCache = null;

    @SuppressWarnings("unused")
    private ShopDiscountItemView() {

    }

    public ShopDiscountItemView(Activity activity) {
        this.activity = activity;
        // The cache is fetched once per item and passed to every loadImage call in showImage.
        webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_shop");
        this.initView();
    }

    public View getView() {
        return view;
    }

    private void initView() {
        view = LayoutInflater.from(activity).inflate(R.layout.item_shopping_discount, null);
        shopGoodsDiscount = (TextView) view.findViewById(R.id.item_shop_discount);
        remainTime = (TextView) view.findViewById(R.id.item_shop_discount_time);
        shopDiscountImg = (ImageView) view.findViewById(R.id.item_shopping_discount_img);
        shopDiscountName = (TextView) view.findViewById(R.id.item_shopping_discount_name);
        shopDiscountPrice = (TextView) view.findViewById(R.id.item_shopping_dicount_price);
    }

    public void showData(ShopDiscountEntity discountEntity) {
        float keyPrice = discountEntity.getMinPrice();
        float key2Price = discountEntity.getMaxPrice();
        String str = "";
        // Equal bounds print one price, for example "￥12.5". Otherwise both are printed, as in
        // "￥9.9 - 19.9". Float concatenation keeps the decimal, so 10 prints as "10.0".
        if (key2Price == keyPrice) {
            str = "￥" + keyPrice;
        } else {
            str = "￥" + keyPrice + " - " + key2Price;
        }
        shopDiscountPrice.setText(str);
        shopDiscountName.setText(discountEntity.getName());
        shopGoodsDiscount.setText(discountEntity.getDiscount());
        long retaimDate = discountEntity.getRemainTime();
        long seconds = 3600;

        long day = 60 * 60 * 24;
        // Remaining time is compared against 3600 and 86400, so it is treated as seconds. Any
        // value up to 3600, including zero or negative, shows 1 hour. Division truncates: 7199
        // gives 1 hour, 86399 gives 23 hours, and 172799 gives 1 day.
        if (retaimDate <= seconds) {
            remainTime.setText("剩1小时");
            return;
        }
        if (retaimDate < day) {
            int hours = (int) (retaimDate / 3600);
            remainTime.setText("剩" + hours + "小时");
            return;
        }
        int days = (int) (retaimDate / (day));
        remainTime.setText("剩" + days + "天");

    }

    private int getImageSizeType() {
        int screenWidth = DeviceInfo.getScreenWidth(activity);
        // Screens wider than 480 pixels request size type 4, others type 3; the value is only
        // passed on to GmqUrlUtil.getSizeUrl.
        return screenWidth > 480 ? 4 : 3;
    }

    public void showImage(CachedImageLoader _imageLoader, String url) {
        int imageSizeType = getImageSizeType();
        final String urlString = GmqUrlUtil.getSizeUrl(url, imageSizeType);
        SwitchLogger.d(TAG, TAG + " url string：" + urlString);

        // Clearing the bitmap first keeps a reused view from showing its previous image while
        // loading. The image is sized to the full screen width and half that height, for example
        // 720x360.
        shopDiscountImg.setImageBitmap(null);
        int w = DeviceInfo.getScreenWidth(activity);
        int h = w / 2;
        RelativeLayout.LayoutParams layoutP = new RelativeLayout.LayoutParams(w, h);
        shopDiscountImg.setLayoutParams(layoutP);
        shopDiscountImg.setTag(urlString);
        _imageLoader.loadImage(urlString, webCache, new CachedImageLoader.Callback() {

            @Override
            public void onSucc(String url, Bitmap bitmap) {
                // A null bitmap is handled as a failure, so the default drawable is shown instead.
                if (null == bitmap) {
                    onFail(url);
                    return;
                }
                if (!urlString.equals(shopDiscountImg.getTag())) {
                    return;
                }
                shopDiscountImg.setImageBitmap(bitmap);
            }

            @Override
            public void onProgress(String url, int progress) {
            }

            @Override
            public void onFail(String url) {
                if (!urlString.equals(shopDiscountImg.getTag())) {
                    return;
                }
                shopDiscountImg.setImageResource(R.drawable.shop_goods_details_img_default);

            }
        });
    }
}
