/*
 * Fills the views of one friend row: plain name and about text, a search-result name with the
 * keyword drawn in red through HTML, and a head image loaded through a web cache and shown as a
 * circle. The constructor gets the cache once per renderer. showImage relies on the image view's
 * tag to ignore late results for a view that has since been given another URL.
 */
package com.obrabex.apps.guimiquan.mine.friend.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.util.QiniuUtil;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.webCache.WebCache;

public class FriendItemViewRenderer {
    private WebCache _webCache;
    private CachedImageLoader _imageLoader = new CachedImageLoader();
    public FriendItemViewRenderer(Activity act){
        // The cache is requested under the same key that InviteFriendsActivity uses for head
        // images.
        _webCache = WebCacheCfg.getInstance().getWebCache(act, "type_cache_user_head_img");
    }
    
    public void showFriendName(TextView friendNameTxt, final String addressBookName) {
        friendNameTxt.setText(addressBookName);
    }
    
    /**
     * Builds an HTML string of the form name（other name，intro), where the first match of the
     * keyword in each part is wrapped in a red font tag, and sets it as styled text. The other
     * name is left out when it equals the defined name, and the parenthesis is dropped when both
     * the other name and the intro are empty. Example: keyword "Al", defined and gmq name "Alice",
     * intro "hi Al" give red "Al" + "ice（hi " + red "Al" + "）".
     */
    public void showSearchFriendName(TextView friendNameTxt, String highLightString,
                                   final String definedName, final String gmqName, final String briefIntroduction) {
        /**
         * 字体高亮
         */
        String keyWordColorStart = "<font color=\"#ff5e5e\">";
        String keyWordColorEnd = "</font>";
        // quoteReplacement keeps any $ or \ in the keyword literal when this tag string is used as
        // a replacement.
        String definedNewString             = Matcher.quoteReplacement(keyWordColorStart + highLightString + keyWordColorEnd);

        // replaceFirst is given the keyword quoted as literal text; only the first occurrence is
        // highlighted.
        String gmqNewString                 = definedName.replaceFirst(Pattern.quote(highLightString), definedNewString);
        // An empty value here marks the other name as redundant, and the branches below test this
        // value rather than gmqName.
        String gmqNameReplaceResultString   = definedName.equals(gmqName) ? "" : gmqName;
        String briefReplaceResultString;

        if (!TextUtils.isEmpty(gmqNameReplaceResultString)) {
            gmqNameReplaceResultString          = gmqNameReplaceResultString.replaceFirst(Pattern.quote(highLightString), definedNewString);
            briefReplaceResultString            = gmqNewString + "（" + gmqNameReplaceResultString + "）";
        } else {
            briefReplaceResultString            = gmqNewString;
        }

        if (!TextUtils.isEmpty(briefIntroduction)) {
            String briefNewString;
            briefNewString = briefIntroduction.replaceFirst(Pattern.quote(highLightString), definedNewString);

            if (TextUtils.isEmpty(gmqNameReplaceResultString)) {
                briefReplaceResultString        = gmqNewString + "（" + briefNewString + "）";
            } else {
                briefReplaceResultString        = gmqNewString + "（" + gmqNameReplaceResultString + "，" + briefNewString + "）";
            }
        }

        friendNameTxt.setText(Html.fromHtml(briefReplaceResultString));
    }
    
    public void showAbout(TextView friendAboutTxt, final String addressBookAbout) {
        friendAboutTxt.setText(addressBookAbout);
    }
    
    public void showImage(final ImageView headImgImgView, final String headImgUrl){
        // The placeholder goes in before loading so a reused view does not keep the previous
        // picture while waiting; it also stays when loading fails, since onFail does nothing.
        headImgImgView.setImageResource(R.drawable.pic_user_default);
        final String webpUrl = QiniuUtil.toWebpUrlIfSupport(headImgUrl);
        // The tag records the URL this view now wants, and the callback compares against it.
        headImgImgView.setTag(webpUrl);
        _imageLoader.loadImage(webpUrl, _webCache, new CachedImageLoader.Callback() {
            
            @Override
            public void onSucc(String url, Bitmap bitmap) {
                // A result for a URL the view no longer carries is dropped, so a recycled row does
                // not get another friend's picture.
                if(headImgImgView != null && null != bitmap && url.equals(headImgImgView.getTag())){
                    bitmap = BitmapHelper.createCircleImage(bitmap);
                    headImgImgView.setImageBitmap(bitmap);
                }
            }
            
            @Override
            public void onProgress(String url, int progress) {}
            
            @Override
            public void onFail(String url) {}
        });
    }
}
