/*
 * Static helpers that fill parts of a social-person row from raw values. Most of them write the
 * empty state as well as the filled one, so calling them on a reused view replaces its earlier
 * contents. Label text is built by appending to the view's current text, which is why showLabels
 * clears it first.
 */
package com.obrabex.apps.guimiquan.homeinfo.social.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneLogic;
import com.obrabex.libs.addressBook.AddressBookData;

import java.util.ArrayList;
import java.util.List;

public class SocialPersonRenderer {

    /**
     * Returns the view's current text plus a five-space separator when that text is non-empty, so
     * names can be appended one at a time.
     */
    private static String getPreString(TextView viewGroup) {
        String result = viewGroup.getText().toString();
        if (!TextUtils.isEmpty(viewGroup.getText())) {
            result += "     ";
        }
        return result;
    }

    /**
     * Both lists must be non-null because addAll is called on them. Identity labels come first,
     * then interests, and only the first four names are shown: identities A,B and interests C,D,E
     * give "A     B     C     D". When both lists are empty, the view is hidden.
     */
    public static void showLabels(TextView labelTxt, List<LabelEntity> identifies, List<LabelEntity> interests) {
        List<LabelEntity> entities = new ArrayList<LabelEntity>();
        entities.addAll(identifies);
        entities.addAll(interests);
        labelTxt.setText("");
        if (entities.size() == 0) {
            labelTxt.setVisibility(View.GONE);
            return;
        }
        int count = 4;
        for (int i = 0; i < count; i++) {
            if (i >= entities.size()) {
                break;
            }
            labelTxt.setText(getPreString(labelTxt) + entities.get(i).getName());
        }
        labelTxt.setVisibility(View.VISIBLE);
    }

    public static void setConstellationByDate(TextView textView, String birth) {
        ZoneLogic.setConstellationByDate(textView, birth);
        setTextViewWithDrawableLeft(textView);
    }

    private static void setTextViewWithDrawableLeft(TextView textView) {
        // Index 0 is the left compound drawable. This expects ZoneLogic to have set one, because
        // that array entry is null otherwise.
        Drawable right = textView.getCompoundDrawables()[0];
        int dpOffset = GmqUtil.dp2px(textView.getContext(), 3.5f);
        int dpOffset1 = GmqUtil.dp2px(textView.getContext(), 3f);
        // With offsets of 7 and 6 px and a 40x40 drawable, the bounds become 13,7,32,26, which
        // shifts the icon right and shrinks it.
        right.setBounds(0 + dpOffset + dpOffset1, 0 + dpOffset, right.getIntrinsicWidth() - 2 * dpOffset + dpOffset1, right.getIntrinsicHeight() - 2
                * dpOffset);

    }

    /**
     * 加载头像
     * 
     * @param headImgView
     */
    public static void showHeadImage(ImageView headImgView, String imgUrl) {
        // The bitmap is cleared first so a reused view does not show the previous avatar while the
        // new one loads.
        headImgView.setImageBitmap(null);
        BitmapLoader.execute(imgUrl, headImgView, "type_circle_head");
    }

    public static void showStatesTxt(TextView statesTxtView, List<LabelEntity> stateLabels) {
        if (stateLabels == null || stateLabels.size() == 0) {
            statesTxtView.setText("");
            statesTxtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            return;
        }
        statesTxtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_user_label_icon, 0, 0, 0);
        statesTxtView.setText(stateLabels.get(0).getName());
    }

    public static void setDistance(ImageView locImgView, TextView distanceTxtView, boolean locEnable, String locAddress, double distance) {
        if (!locEnable) {
            locImgView.setVisibility(View.GONE);
            distanceTxtView.setText("");
            return;
        }
        locImgView.setVisibility(View.VISIBLE);
        distanceTxtView.setText(locAddress);
        // Distances above 100 or below 0 leave only the address showing.
        if (distance > 100 || distance < 0) {
            return ;
        }
        // Truncates to one decimal. 2.38 gives "2.3KM", while 0.96 and even 1.05 end up at or
        // below 1.0 and show "<1.0KM".
        distance = (int)(distance*10)/10.0;  
        if (distance <=1 ) {
            distanceTxtView.setText(String.format("%s %s", locAddress, "<1.0KM"));
        } else {
            distanceTxtView.setText(String.format("%s %s", locAddress, distance + "KM"));
        }
        
    }

    public static String getName(String userId, String name) {
        // A friend's address-book show name takes precedence over the name from the server.
        AddressBookData data = MineFriendModel.instance().getFriendInfo(userId);
        if(null != data) {
            return data.getShowName();
        }
        return name;
    }
}
