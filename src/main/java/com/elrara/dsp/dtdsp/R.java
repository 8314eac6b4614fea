package com.elrara.dsp.dtdsp;

public final class R {
    public static final class id {
        public static final int dt_ad_base_vsb_content = 2131231244;
        public static final int dt_h5_index_head = 2131231245;
        public static final int dt_h5_progress_bar = 2131231246;
        public static final int dt_h5_title_btn_back = 2131231247;
        public static final int dt_h5_title_btn_refresh = 2131231248;
        public static final int dt_h5_title_txt = 2131231249;
        public static final int dt_h5_webview = 2131231250;
        public static final int dt_icon_desc_img_picture = 2131231251;
        public static final int dt_icon_desc_title_txt = 2131231252;
        public static final int dt_icon_desc_txt = 2131231253;
        public static final int dt_message_view_action_btn = 2131231254;
        public static final int dt_message_view_desc = 2131231255;
        public static final int dt_message_view_img_picture = 2131231256;
    }

    public static final class layout {
        public static final int activity_dt_h5 = 2131361840;
        public static final int layout_dt_ad_base = 2131362303;
        public static final int layout_dt_banner_view = 2131362304;
        public static final int layout_dt_icon_desc_ad_view = 2131362305;
        public static final int layout_dt_message_view = 2131362306;
    }

}
