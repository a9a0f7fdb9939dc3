package com.tormeria.framework.utils;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
public final class IdCardUtil {

    private static final DateTimeFormatter BIRTH_DATE = DateTimeFormatter.ofPattern("uuuuMMdd")
            .withResolverStyle(ResolverStyle.STRICT);

    private IdCardUtil() {
    }

    /**
     * 根据18位身份证号（第7至14位为出生日期 yyyyMMdd）计算周岁。
     *
     * @throws IllegalArgumentException when the number is not 18 characters long or holds no valid birth date
     */
    public static int getAgeByIdCard(String idCard) {
        if (idCard == null || idCard.trim().length() != 18) {
            throw new IllegalArgumentException("身份证号不是18位: " + idCard);
        }
        LocalDate birthDate;
        try {
            birthDate = LocalDate.parse(idCard.trim().substring(6, 14), BIRTH_DATE);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("身份证号出生日期无效: " + idCard, e);
        }
        return Period.between(birthDate, LocalDate.now()).getYears();
    }
}
