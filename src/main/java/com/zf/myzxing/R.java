package com.zf.myzxing;

public final class R {
    public static final class anim {
        public static final int push_left_in = 0x7f040006;
        public static final int push_left_out = 0x7f040007;
        public static final int push_right_in = 0x7f040008;
        public static final int push_right_out = 0x7f040009;
        public static final int zoom_enter = 0x7f040016;
        public static final int zoom_exit = 0x7f040017;
        public static final int zoom_in = 0x7f040018;
        public static final int zoom_out = 0x7f040019;
    }
    public static final class color {
        public static final int blue = 0x7f060010;
        public static final int contents_text = 0x7f060000;
        public static final int encode_view = 0x7f060001;
        public static final int gray = 0x7f06000b;
        public static final int green = 0x7f06000d;
        public static final int lightgreen = 0x7f06000c;
        public static final int orange = 0x7f06000f;
        public static final int possible_result_points = 0x7f060002;
        public static final int result_minor_text = 0x7f060003;
        public static final int result_points = 0x7f060004;
        public static final int result_text = 0x7f060005;
        public static final int result_view = 0x7f060006;
        public static final int status_text = 0x7f060007;
        public static final int transparent = 0x7f060008;
        public static final int viewfinder_laser = 0x7f060009;
        public static final int viewfinder_mask = 0x7f06000a;
        public static final int white = 0x7f06000e;
    }
    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
    }
    public static final class drawable {

        public static final int arrow_back = 0x7f020002;
        public static final int ic_launcher = 0x7f020078;
        public static final int pg_back_white = 0x7f02009c;
        public static final int pg_linelight = 0x7f02009d;
        public static final int top_bg = 0x7f0200c0;
    }
    public static final class id {

        public static final int btn_back = 0x7f0800b2;
        public static final int decode = 0x7f080000;
        public static final int decode_failed = 0x7f080001;
        public static final int decode_succeeded = 0x7f080002;
        public static final int iBack = 0x7f080176;
        public static final int launch_product_query = 0x7f080003;
        public static final int preview_view = 0x7f0800b3;
        public static final int quit = 0x7f080004;
        public static final int restart_preview = 0x7f080005;
        public static final int return_scan_result = 0x7f080006;
        public static final int tvTitle = 0x7f0800ed;
        public static final int viewfinder_view = 0x7f0800b4;
        public static final int webview = 0x7f080008;
    }
    public static final class layout {
        public static final int activity_main = 0x7f03000e;
        public static final int capture = 0x7f030032;
        public static final int web_view = 0x7f030085;
    }
    public static final class raw {
        public static final int baidu_beep = 0x7f050000;
        public static final int beep = 0x7f050001;
        public static final int weixin_beep = 0x7f050002;
    }
    public static final class string {
        public static final int app_name = 0x7f090000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0000;
        public static final int AppTheme = 0x7f0a0001;
    }
}
