package com.syrotro.gcloud.msdk.pelronix.xg;

public final class R {
    private R() {

    }

    public static final class color {
        private color() {

        }

        public static final int emui_color_gray_1 = 0x7f050037;
        public static final int emui_color_gray_10 = 0x7f050038;
        public static final int emui_color_gray_7 = 0x7f050039;
    }

    public static final class drawable {
        private drawable() {

        }

        public static final int stat_sys_third_app_notify = 0x7f070164;
    }

    public static final class id {

        private id() {

        }

        public static final int enable_service_text = 0x7f08003f;
    }

    public static final class layout {

        private layout() {
        }

        public static final int activity_endisable_service = 0x7f0a001c;
        public static final int hwpush_trans_activity = 0x7f0a002b;
    }

    public static final class string {

        private string() {
        }

        public static final int app_name = 0x7f0c0030;
        public static final int hms_apk_not_installed_hints = 0x7f0c0043;
        public static final int hms_bindfaildlg_message = 0x7f0c0044;
        public static final int hms_bindfaildlg_title = 0x7f0c0045;
        public static final int hms_confirm = 0x7f0c0046;
        public static final int hms_is_spoof = 0x7f0c0047;
        public static final int hms_push_channel = 0x7f0c0048;
        public static final int hms_spoof_hints = 0x7f0c0049;
        public static final int push_cat_body = 0x7f0c009a;
        public static final int push_cat_head = 0x7f0c009b;
    }

    public static final class style {

        private style() {

        }

        public static final int Base_Translucent = 0x7f0d00a4;
    }
}
