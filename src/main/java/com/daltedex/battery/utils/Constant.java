/*
 * Shared constants: a path name, four opaque ARGB colors, default sizes, values and animation time
 * for drawing, and string keys naming modes and actions.
 */
package com.daltedex.battery.utils;

public class Constant {
    public static final String PATH = "path_matrix_battery";

    // 红绿蓝
    public static final int RED = 0xffdf4961;
    /**
     * The top byte 0xff is full alpha, so each of these colors draws fully opaque.
     */
    public static final int GREEN = 0xff006a57;
    public static final int BLUE = 0xff1561d3;
    public static final int VIOLET = 0xffd976fe;


    /**
     * Plain ints carrying no unit, so callers must decide whether they are pixels or dp before
     * drawing with them.
     */
    public static final int DEFAULT_ARC_WIDTH = 15;
    public static final int DEFAULT_HINT_SIZE = 15;
    /**
     * Kept separate from DEFAULT_ARC_WIDTH and DEFAULT_HINT_SIZE even though all three are small
     * sizes, so each can change on its own.
     */
    public static final int DEFAULT_WAVE_HEIGHT = 40;
    // 默认变量值
    public static final int DEFAULT_VALUE = 50;
    // 当前变量值字体的大小
    public static final int DEFAULT_VALUE_SIZE = 15;
    // 默认总大小
    public static final int DEFAULT_SIZE = 150;
    /**
     * With DEFAULT_VALUE at 50, the default value sits at half of this maximum.
     */
    public static final int DEFAULT_MAX_VALUE = 100;
    // 默认绘画动画时间
    public static final int DEFAULT_ANIM_TIME = 1000;
    /**
     * A key name, not a flag value; the string stored under it is up to the caller.
     */
    public static final String isFirst = "first";


    public static final String NORMAL_MODE="key_normal_mode";  //一键省电戴模式
    public static final String SLEEP_MODE="key_sleep_mode";     //睡眠模式
    public static final String LONG_STANDBY_MODE="key_long_standby_mode";  //长待机模式
    public static final String POWER_SAVING_MODE="key_power_saving_mode";     //省电建议
    public static final String  INTELLIGENT_POWER_SAVING_MODE="key_intelligent_power_saving_mode";  //智能省电

    /**
     * As with the mode keys above, these differ only by their string contents, so two constants
     * must never share a value.
     */
    public static final String ADD_WHITE_LIST="key_Add_White_List";  //添加白名单
    public static final String CLOSE_WIFI="key_close_wifi";       //WiFi网络
    public static final String IMMEDIATE_OPTIMIZATION="key_Immediate_optimization";     //立即优化
    public static final String SAVE_ELECTRICITY_IMMEDIATELY="key_Save_electricity_immediately";  //立即省电
    public static final String CHARGING_ACCELERATION_ACTIVE="key_Charging_acceleration_active";     //充电加速
    public static final String  CHARGING_ACCELERATION_PASSIVE="key_charging_acceleration_passive";  //充电加速
    public static final String BATTERY_REPAIR = "key_battery_repair";
    public static final String BATTERY_REPAIR_IMMEDIATE = "key_battery_repair_immediate";

}
