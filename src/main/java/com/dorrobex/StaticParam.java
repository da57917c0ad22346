/*
 * Holds constants only: string keys whose values are the short names written beside them, plus a
 * few int defaults and selection-mode values. Classes share these by referring to the interface or
 * by implementing it.
 */
package com.dorrobex;

/**
 * Every field of an interface is implicitly public, static and final, and these values are
 * compile-time constants. They are copied into each class that uses them, so changing one means
 * recompiling those classes.
 */
public interface StaticParam {

    String IS_CAMERA_RESULT = "is_camera_result";

    String RESULT_BITMAP = "result_bitmap";

    String SHOW_WATER = "show_water";

    String CUR_TIME =  "cur_time";

    String CUR_TIME_MILLIS = "cur_time_millis";

    String CUR_DATE = "cur_date";

    String CUR_ADDRESS = "cur_address";

    String PIC_PATH = "pic_path";
    
    String USER_NAME = "user_name";

    /**
     * 图片压缩阈值
     */
    String compressionThreshold = "compressionThreshold";

    /**
     * 默认压缩程度
     */
    String photoCompressLevel = "photoCompressLevel";
    /**
     * 默认选择图片尺寸
     */
    int DEFAULT_IMAGE_SIZE = 9;
    /**
     * 默认图片列数
     */
    int DEFAULT_IMAGE_SPAN_COUNT = 4;
    /**
     * 默认图片列表
     */
    String KEY_EXTRA_IMAGE_LIST = "image_list";
    /**
     * 设置最大可选图片数
     */
    String KEY_EXTRA_SELECT_COUNT = "max_select_count";
    /**
     * 设置选择模式
     */
    String KEY_EXTRA_SELECT_MODE = "select_count_mode";
    /**
     * 设置图片列表列数
     */
    String KEY_EXTRA_IMAGE_SPAN_COUNT = "image_span_count";
    /**
     * 设置预选中列表
     */
    String KEY_EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    /**
     * 点击其中一项时的位置
     */
    String KEY_EXTRA_CURRENT_POSITION = "current_position";
    /**
     * 单选模式
     */
    int MODE_SINGLE = 0;
    /**
     * 多选模式
     */
    int MODE_MULTI = 1;
    /**
     * 接收选择结果
     */
    String KEY_EXTRA_RESULT = "select_result";
    /**
     * 是否显示相机
     */
    String KEY_EXTRA_SHOW_CAMERA = "show_camera";
    /**
     * 默认打开相机模式
     */
    String KEY_EXTRA_OPEN_CAMERA_ONLY = "open_camera_only";

    String KEY_EXTRA_IMAGE_SELECT_LIST = "image_select_list";

    /**
     * "maxCount" is a separate key from KEY_EXTRA_SELECT_COUNT ("max_select_count"), so a value
     * stored under one is not found under the other.
     */
    String MAXCOUNT = "maxCount";

    String USER_OPERATION = "user_operation";

    String API_KEY = "api_key";

    /**
     * Each key here has a distinct string, so no two constants can collide when used in the same
     * map or bundle.
     */
    String TS_HUB_OP_SIGNAL = "ts_hub_op_signal";
}
