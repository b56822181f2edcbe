package com.uuzuche.lib_zxing.activity;

/**
 * Stand-in for the ZXing scanner library's result keys (com.uuzuche.lib_zxing, which no registry serves):
 * CaptureActivity's result extras hold RESULT_TYPE (RESULT_SUCCESS or RESULT_FAILED) and RESULT_STRING
 * (the scanned text).
 */
public class CodeUtils {
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
}
