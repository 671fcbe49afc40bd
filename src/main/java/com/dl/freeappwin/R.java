package com.dl.freeappwin;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int __close__=0x7f020000;
        public static final int cp_activity_indicator=0x7f020001;
        public static final int cp_cross_btn____=0x7f020002;
        public static final int ic_action_search=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int loading__=0x7f020005;
    }
    public static final class id {
        public static final int bannerText=0x7f070002;
        public static final int barContainer=0x7f070001;
        public static final int bglayout=0x7f070005;
        public static final int closeBtn=0x7f070003;
        public static final int container=0x7f070000;
        public static final int image=0x7f070009;
        public static final int imageDesc=0x7f07000a;
        public static final int layout=0x7f070008;
        public static final int menu_settings=0x7f07000c;
        public static final int reload=0x7f070007;
        public static final int rotate=0x7f070006;
        public static final int text=0x7f07000b;
        public static final int webview=0x7f070004;
    }
    public static final class layout {
        public static final int activity_free_app_win=0x7f030000;
        public static final int custom_notification=0x7f030001;
    }
    public static final class menu {
        public static final int activity_free_app_win=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int hello_world=0x7f040001;
        public static final int menu_settings=0x7f040002;
        public static final int title_activity_free_app_win=0x7f040003;
    }
    public static final class style {
        public static final int AppTheme=0x7f050002;
        public static final int NotificationText=0x7f050000;
        public static final int NotificationTitle=0x7f050001;
    }
}
