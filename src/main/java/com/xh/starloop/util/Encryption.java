package com.xh.starloop.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The request sign: every request sends app_key, time and sign, where sign is made from the request's
 * own fields ("k1=v1&k2=v2", in the caller's order) and the same time.
 */
public class Encryption {
    public static String getMd5(String params, long time) {
        return DigestUtils.md5Hex(params + time);
    }
}
