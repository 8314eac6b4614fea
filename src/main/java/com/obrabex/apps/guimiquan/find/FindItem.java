package com.obrabex.apps.guimiquan.find;

import android.text.TextUtils;
import android.util.Log;

import com.obrabex.apps.guimiquan.R;

public class FindItem {

    //<editor-fold desc="id列表">
    //发现界面各个id
    public static final String ID_POST_DIGEST = "1001"; //帖子精华
    public static final String ID_TOPIC_LIST = "1002";//话题列表
    public static final String ID_PERIOD = "1004";//亲子档案
    public static final String ID_READ_3_MIN = "1005";//3分钟阅读
    public static final String ID_HAIR_STYLE = "1006";//发型街
    public static final String ID_APP_WALL = "1007";//软件墙
    public static final String ID_ACTIVITY_CENTER = "1008";//活动中心
    public static final String ID_SHOP_CHANNEL = "1009";//桂米铺
    public static final String ID_GROUP_HOT = "1010";//讨论组
    public static final String ID_PRE_GANCY = "1011";//孕期助手
    public static final String ID_FAMILY_LINED_PACKET="1014";//家族红包
    //</editor-fold>


    //服务器返回的ID唯一标识
    private String id;
    //服务器返回的图标路径
    private String icon;
    //服务器返回的栏目名称
    private String label;
    //服务器返回的链接
    private String link;
    //服务器返回的是否需要登录
    private int login;

    /**
     * The values are stored exactly as given. FindHeadView treats a login value of 1 as "login
     * required", and any other value lets the tap through.
     */
    public FindItem(String id, String icon, String label, String link, int login) {
        this.id = id;
        this.icon = icon;
        this.label = label;
        this.link = link;
        this.login = login;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getLink() {
        return link;
    }

    public int getLogin() {
        return login;
    }

    public int getIconResId() {
        if (TextUtils.isEmpty(icon) || !icon.startsWith("client://")) {
            return 0;
        }

        final String prefix = "client://";
        String sub = icon.substring(prefix.length());
        Log.i("FindItem","getIconResId: "+icon);

        if (sub.equals(ID_POST_DIGEST)) {
            return R.drawable.v_guzi_small;
        } else if (sub.equals(ID_TOPIC_LIST)) {
            return R.drawable.v_topic_small;
        } else if (sub.equals(ID_PERIOD)) {
            return R.drawable.discover_period;
        } else if (sub.equals(ID_READ_3_MIN)) {
            return R.drawable.discover_3;
        } else if (sub.equals(ID_HAIR_STYLE)) {
            return R.drawable.discover_style;
        } else if (sub.equals(ID_APP_WALL)) {
            return R.drawable.discover_app;
        } else if (sub.equals(ID_ACTIVITY_CENTER)) {
            return R.drawable.discover_activity;
        } else if (sub.equals(ID_SHOP_CHANNEL)) {
            return R.drawable.discover_mall;
        } else if (sub.equals(ID_GROUP_HOT)) {
            return R.drawable.discover_hot;
        } else if (sub.equals(ID_PRE_GANCY)) {
            return R.drawable.discover_pregnancy;
        }else if (sub.equals(ID_FAMILY_LINED_PACKET)){
            return R.drawable.discover_packet;
        } else {
            return 0;
        }
    }
}
