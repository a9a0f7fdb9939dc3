package com.tormeria.framework.utils;

import cn.hutool.crypto.SecureUtil;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
public final class MD5Utils {

    private MD5Utils() {
    }

    /**
     * MD5 digest of the UTF-8 bytes of the text, as 32 lowercase hex digits; null stays null.
     */
    public static String string2MD5(String text) {
        return text == null ? null : SecureUtil.md5(text);
    }
}
