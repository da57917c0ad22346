package com.dorrobex.AliyunOcrIdCard;

public final class R {
    public static final class color {
        public static final int color_000000 = 2131492986;
        public static final int color_afff = 2131492987;
        public static final int preview_mock = 2131493024;
    }
    public static final class string {
        public static final int app_name = 2131231017;
        public static final int crop_fail = 2131231039;
        public static final int no_flash = 2131231095;
        public static final int touch_to_focus = 2131231152;
    }
    public static final class layout {
        public static final int activity_camera = 2130968604;
        public static final int crop_image_view = 2130968619;
    }
    public static final class mipmap {
        public static final int camera_close = 2130903040;
        public static final int camera_company = 2130903041;
        public static final int camera_company_landscape = 2130903042;
        public static final int camera_flash_off = 2130903043;
        public static final int camera_flash_on = 2130903044;
        public static final int camera_idcard_back = 2130903045;
        public static final int camera_idcard_front = 2130903046;
        public static final int camera_result_cancel = 2130903047;
        public static final int camera_result_ok = 2130903048;
        public static final int camera_take = 2130903049;
    }
    public static final class id {
        public static final int camera_preview = 2131689594;
        public static final int view_camera_crop_left = 2131689595;
        public static final int ll_camera_crop_container = 2131689596;
        public static final int view_camera_crop_top = 2131689597;
        public static final int iv_camera_crop = 2131689598;
        public static final int crop_image_view = 2131689599;
        public static final int view_camera_crop_bottom = 2131689600;
        public static final int fl_camera_option = 2131689601;
        public static final int ll_camera_option = 2131689602;
        public static final int iv_camera_flash = 2131689603;
        public static final int iv_camera_take = 2131689604;
        public static final int iv_camera_close = 2131689605;
        public static final int ll_camera_result = 2131689606;
        public static final int iv_camera_result_ok = 2131689607;
        public static final int iv_camera_result_cancel = 2131689608;
        public static final int img_crop = 2131689649;
        public static final int overlay_crop = 2131689650;
    }
}
