/*
 * Declares top-level compile-time constants: integer request codes, string keys and type names, a
 * relative image path and a numeric port. Being const val, each value is inlined wherever it is
 * used, so changing one needs every user recompiled.
 */
package com.xh.starloop.common

/**
 * @info 常用的常量
 *
 **/

/**
 * 路径
 */
const val PHOTO_IMG_PATH_AND_NAME = "/starloop/photo_img_name.jpg"
const val USER_MODEL = "USER_MODEL"

/** requestCode**/
const val REQUEST_CODE = 100
/**
 * Request codes run consecutively from REQUEST_CODE at 100, so a new code must avoid the values
 * already taken.
 */
const val REQUEST_CAMERA_PERM = 101
const val REQUEST_RECORD_PERM = 102
const val REQUEST_FILE_PERM = 103

/** 跳转**/
const val INT_TYPE = "INT_TYPE"
const val TYPE_DTO_TYPE = "TYPE_DTO_TYPE"

const val STARLOOP = "starloop"

/**
 * 手机shareSharePerf传值key
 */
const val USER_INFO = "USER_INFO"
const val IS_CONNECT = "IS_CONNECT"
const val IS_REST_PSW = "IS_REST_PSW"
const val CITY = "CITY"
const val IS_REGIST = "IS_REGIST"
const val BUNDLE = "BUNDLE"
const val PHONE_NUMBER = "PHONE_NUMBER"

/**
 * 控制类型
 */
const val CONTROL_TYPE = "control_type"
/**
 * All five type values are distinct, lowercase strings, and String equality is case-sensitive.
 */
const val TYPE_APP = "app"
const val TYPE_MUSIC = "music"
const val TYPE_MUSIC_SPECIAL = "music_special"
const val TYPE_VIDEO = "video"
const val TYPE_PHONE = "phone"

const val WEB_QUA = "PR=VIDEO&PT=JD&CHID=16011"

const val PUSH_DATA_STRING = "push_data_string"

//socket发送端口
const val SEND_PORT = 44654
//socket发送地址
const val SEND_ADDRESS = "send_address"

const val PUSH_MUSIC = "push_music"
const val PUSH_VIDEO = "push_video"

//base64
const val SAVE_BASE64_DATA = "save_base64_data"

//loc文件
const val ASSEART_LOCATION_FILE = "loc.json"

const val CHANGE_VIEW = "change_view"

const val RESET = "reset"


const val VOICE_PZ_TYPE = "voicepztype"


//IS_MAX
const val IS_MAX = "is_max"

//title名称
const val TITLE_NAME="title_name"

const val CONNECT_NAME="connect_name"

// mi app id
const val MI_APP_ID = "YOUR_MI_APP_ID"
// mi app key
const val MI_APP_KEY = "YOUR_MI_APP_KEY"

const val BUGLY_APPID = "YOUR_BUGLY_APPID"

const val BUGLY_APPKEY = "YOUR_BUGLY_APPKEY"

// 唯一标识
const val APP_KEY = "starloop_android_phone"

const val MOBILE = "mobile"

const val CODE = "CODE"

const val REGISTER = "register"

/**
 * Continues the request-code run after REQUEST_FILE_PERM at 103, so codes 100 to 104 stay unique.
 */
const val REQUEST_PHONE_STATE_PERM = 104

const val INT_BYTES = "int_bytes"
