/*
 * Renders a chat row in which another user has sent a user-info card, built from the
 * item_friend_user_info layout. The row has two parts. The header shows the sender's icon and
 * name, taken from the TalkListItem or fetched through UserModel when either is missing. The
 * card's title, name, age, icon, constellation and hometown come from TalkUseInfoData parsed from
 * the message JSON. Call render on every bind: boundItem holds the latest item, so a late user
 * lookup cannot draw over a recycled row.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserModel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.UserBaseEntity;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.talk.TalkAdapter;
import com.obrabex.apps.guimiquan.talk.TalkListItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkUseInfoData;
import com.obrabex.apps.guimiquan.util.QiniuUtil;
import com.obrabex.apps.guimiquan.zone.ZoneLogic;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.smile.SmileTextView;

public class TviFriendUserInfoItemView {

    private final View view;
    private TextView titleTxt;
    private ImageView cardUserIcon;
    private SmileTextView userNameTxt;
    private TextView ageTxt;
    private ImageView msgUserIcon;
    private SmileTextView msgUserNameTxt;
    private TextView cityTxt;
    private TextView constellationTxt;
    private Activity activity;
    /**
     * Item from the latest render call. The UserModel callback compares against it by reference
     * and drops results for an item this view no longer shows.
     */
    private TalkListItem boundItem;

    public TviFriendUserInfoItemView(Activity activity, ViewGroup container) {
        view = LayoutInflater.from(activity).inflate(R.layout.item_friend_user_info, container, false);
        this.activity = activity;
        // activity is assigned before this call because bindViews passes it to
        // SmileBusiness.getSmileParser.
        bindViews(view);
    }

    private void bindViews(View view) {
        titleTxt = (TextView) view.findViewById(R.id.user_info_title_txt);
        cardUserIcon = (ImageView) view.findViewById(R.id.user_info_icon_img);
        userNameTxt = (SmileTextView) view.findViewById(R.id.user_info_name_txt);
        // Binding the parser lets the later showSmile call in renderUserName draw emoticons inside
        // the name.
        userNameTxt.bindSmileParser(SmileBusiness.getSmileParser(activity));
        ageTxt = (TextView) view.findViewById(R.id.user_info_age_txt);
        constellationTxt = (TextView) view.findViewById(R.id.user_info_constellation_txt);
        msgUserIcon = (ImageView) view.findViewById(R.id.friend_user_info_msg_icon_img);
        msgUserNameTxt = (SmileTextView) view.findViewById(R.id.friend_user_info_msg_name_txt);
        msgUserNameTxt.bindSmileParser(SmileBusiness.getSmileParser(activity));
        cityTxt = (TextView) view.findViewById(R.id.user_info_city_txt);

        // Returning false leaves the long press unconsumed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    public View getView() {
        return view;
    }

    public void render(final TalkListItem tli, final TalkAdapter.Callback callback) {
        boundItem = tli;
        // The sender header is drawn before the JSON is parsed, so it still appears when the
        // message holds no readable card.
        setUserNameAndIconWithUserModel(tli, msgUserIcon, msgUserNameTxt);
        bindListener(msgUserIcon, tli.tmi.fromUid, tli.userStatus, callback);

        final TalkUseInfoData data = TalkUseInfoData.createFromJson(tli.tmi.msg);

        // When parsing gives null, the card widgets and the whole-row click listener keep whatever
        // an earlier render set.
        if (null == data) {
            return;
        }
        bindListener(view, data.getUserId(), data.getStatus(), callback);
        titleTxt.setText(data.getTitle());
        // The flag is passed as true, so a card name always shows when present, with a friend's
        // show name taking priority.
        renderUserName(userNameTxt, true, data.getName(), data.getUserId());
        renderAgeTxt(data.getAge());
        showIcon(cardUserIcon, data.getIcon());
        renderConstellationTxt(data.getBirth());
        renderHometownTxt(data.getHometown());
    }

    /**
     * Each call replaces the view's previous click listener, so rebinding on every render keeps
     * the captured id and status current for a recycled row.
     */
    private void bindListener(View view, final String userId, final int status, final TalkAdapter.Callback callback) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onIconClicked(userId, status);
            }
        });
    }

    private void showIcon(ImageView view, String icon) {
        // An empty URL returns before touching the view, so it keeps its current image.
        if (TextUtils.isEmpty(icon)) {
            return;
        }
        // The default head is a placeholder until BitmapLoader delivers the image loaded from the
        // URL returned by QiniuUtil.toWebpUrlIfSupport.
        view.setImageResource(R.drawable.ic_default_head_min);
        BitmapLoader.execute(QiniuUtil.toWebpUrlIfSupport(icon), view, "type_circle_head");
    }

    private void renderHometownTxt(String hometown) {
        if (TextUtils.isEmpty(hometown)) {
            cityTxt.setVisibility(View.GONE);
        } else {
            cityTxt.setVisibility(View.VISIBLE);
            cityTxt.setText(hometown);
        }
    }

    private void renderAgeTxt(int age) {
        String ageStr;
        // For example, age 23 gives "23岁", while 0 or any negative age shows the fixed "18岁".
        if (age > 0) {
            ageStr = age + "岁";
        } else {
            ageStr = "18岁";
        }
        ageTxt.setText(ageStr);
    }

    private void renderConstellationTxt(String birth) {
        String con = ZoneLogic.getConstellationByDate(birth);
        // Whenever ZoneLogic returns null or empty for the birth value, the fixed fallback label
        // is used.
        if (TextUtils.isEmpty(con)) {
            con = "神秘星座";
        }
        constellationTxt.setText(con);
    }

    private void renderUserName(SmileTextView nameText, boolean isBanName, String forumName, String userId) {
        // The name is hidden when it is empty or the flag is false. Otherwise a friend with show
        // name "Ann" and forum name "ann_77" displays "Ann", and a non-friend displays "ann_77".
        if (TextUtils.isEmpty(forumName) || !isBanName) {
            nameText.setVisibility(View.GONE);
        } else {
            String showName = getShowName(userId);
            if (TextUtils.isEmpty(showName)) {
                showName = forumName;
            }
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(showName);
            nameText.showSmile();
        }
    }

    private String getShowName(String userId) {
        String name = null;
        AddressBookData friend = MineFriendModel.instance().getFriendInfo(userId);
        if(friend != null){
            name = friend.getShowName();
        }
        return name;
    }

    private void setUserNameAndIconWithUserModel(final TalkListItem tli, final ImageView icon, final SmileTextView nameText) {
        // Name or icon missing: load the user first, then render
        if (TextUtils.isEmpty(tli.icon) || TextUtils.isEmpty(tli.name)) {
            // The fetched icon and name are written back into tli, so a later render of the same
            // item takes the synchronous branch.
            UserModel.getInstance(activity).getUser(tli.tmi.fromUid, new UserModel.Callback() {
                @Override
                public void onSucc(UserBaseEntity userBaseEntity) {
                    if (null != userBaseEntity) {
                        tli.icon = userBaseEntity.getIcon();
                        tli.name = userBaseEntity.getName();
                        // The row may have been rebound to another item while the lookup ran.
                        // Drawing only for the current boundItem keeps that item's header from
                        // being overwritten.
                        if (tli == boundItem) {
                            setNameAndIcon(tli, icon, nameText);
                        }
                    }
                }

                @Override
                public void onFail(int code) {
                }
            });
        } else {
            setNameAndIcon(tli, icon, nameText);
        }
    }

    private void setNameAndIcon(TalkListItem tli, ImageView icon, SmileTextView nameText) {
        // This uses the item's own isNameShow flag, so the sender name can be hidden, unlike the
        // card name.
        renderUserName(nameText, tli.isNameShow, tli.name, tli.tmi.fromUid);
        showIcon(icon, tli.icon);
    }
}
