/*
 * Builds and checks the payment platform's MD5 signatures. getKeyAndValue reads an object's
 * non-empty instance fields into a name-to-string map by reflection. createSign sorts that map by
 * key, drops sign and empty values, appends the merchant key and hashes the result. checkSign
 * recomputes the signature over a received map and compares it with the map's own sign entry.
 * toStr fixes how dates and decimals are written, so both sides must format them the same way or
 * the signatures differ.
 */
package com.tormeria.wisdommedical.util;

import com.tormeria.framework.utils.MD5Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 支付平台签名工具：参数按名称排序，拼成 k=v&...&key=KEY，MD5 后转大写。
 */
public final class SignUtil {

    /** 签名字段名，不参与签名 */
    public static final String SIGN = "sign";

    /**
     * Used for every Date field; toStr builds a new SimpleDateFormat on each call because
     * instances of that class are not thread-safe.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private SignUtil() {
    }

    /**
     * 取对象（含父类）非空字段，字段名 -> 字符串值。
     * Date 格式化为 yyyy-MM-dd HH:mm:ss，BigDecimal 用 toPlainString，其余 String.valueOf。
     */
    public static Map<String, String> getKeyAndValue(Object obj) {
        Map<String, String> map = new HashMap<>();
        if (obj == null) {
            return map;
        }
        // Walks from the runtime class up to, but not including, Object, so inherited fields are
        // signed too. Subclasses are visited first and names already in the map are skipped, so a
        // subclass field hides a superclass field of the same name.
        for (Class<?> clazz = obj.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                // Static constants such as SIGN, and synthetic fields, are not request data, so
                // they never reach the map.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || map.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(obj);
                } catch (IllegalAccessException e) {
                    continue;
                }
                String str = toStr(value);
                // Null and empty values are left out, as createSign also does, so a field set to
                // "" signs the same as an unset one.
                if (str != null && !str.isEmpty()) {
                    map.put(field.getName(), str);
                }
            }
        }
        return map;
    }

    /**
     * 生成签名：去掉 sign 和空值，按名称排序拼成 k=v&...&key=KEY，MD5 大写
     */
    public static String createSign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy orders keys in case-sensitive String order, whatever the order of the
        // input map, so params {b=2, a=1, sign=X} with key K give "a=1&b=2&key=K". A null key in
        // params makes this copy throw NullPointerException.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            String value = entry.getValue();
            if (SIGN.equals(entry.getKey()) || value == null || value.isEmpty()) {
                continue;
            }
            sb.append(entry.getKey()).append('=').append(value).append('&');
        }
        // The key is appended even when no parameter survives, giving just "key=K" in that case.
        sb.append("key=").append(key);
        return MD5Utils.string2MD5(sb.toString()).toUpperCase();
    }

    /**
     * 校验 params 中的 sign 是否与用 key 重新计算的签名一致
     */
    public static boolean checkSign(Map<String, String> params, String key) {
        if (params == null || key == null) {
            return false;
        }
        String sign = params.get(SIGN);
        if (sign == null || sign.isEmpty()) {
            return false;
        }
        // The comparison is case-sensitive against the uppercase digest, so a lowercase sign
        // fails; createSign leaves the sign entry out of what it hashes.
        return sign.equals(createSign(params, key));
    }

    /**
     * 32 位随机串
     */
    public static String getNonceStr() {
        // A random UUID has 32 hex digits once its four hyphens are removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String toStr(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_PATTERN).format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return String.valueOf(value);
    }
}
