package com.tormeria.stub;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The patients that the stand-ins in stubs/ know (not part of Back end): the user centre, the card centre,
 * the medical insurance platform and the HIS gateway of {@link StandInHttpServer}, and the HIS stand-in,
 * all answer for these patients and treat any other card, ID number, user or openId as unknown.
 * Plain static data: add a line to {@link #ALL} to add a patient.
 */
public final class StandInPatients {

    /** One patient with his card, his account in the user centre and his phone's device. */
    @Getter
    @AllArgsConstructor
    public static class Patient {
        /** 就诊卡号 */
        private final String cardNo;
        /** 就诊卡ID（卡中心） */
        private final String cardId;
        /** HIS 患者ID */
        private final String patientId;
        /** 身份证号，18位 */
        private final String idNo;
        private final String name;
        /** 性别：1男 2女 */
        private final short gender;
        /** 用户中心用户ID */
        private final String userId;
        /** 微信 openId */
        private final String openId;
        /** 最后登录设备号 */
        private final String deviceNumber;

        /** 出生日期 yyyy-MM-dd，取自身份证号 */
        public String getBirthday() {
            return idNo.substring(6, 10) + "-" + idNo.substring(10, 12) + "-" + idNo.substring(12, 14);
        }
    }

    public static final Patient WANG_JIANGUO = new Patient("0001000101", "C1001", "P1001", "62030219750312001X",
            "王建国", (short) 1, "U1001", "oWxStandIn0001", "dev-android-0001");
    public static final Patient LI_XIUYING = new Patient("0001000102", "C1002", "P1002", "620302198807240023",
            "李秀英", (short) 2, "U1002", "oWxStandIn0002", "dev-ios-0002");
    public static final Patient ZHAO_ZIXUAN = new Patient("0001000103", "C1003", "P1003", "620302201511050030",
            "赵子轩", (short) 1, "U1003", "oWxStandIn0003", "dev-android-0003");

    /** Every patient the stand-ins know. */
    public static final List<Patient> ALL = Collections.unmodifiableList(Arrays.asList(
            WANG_JIANGUO, LI_XIUYING, ZHAO_ZIXUAN));

    private StandInPatients() {
    }

    public static Patient byCardNo(String cardNo) {
        return find(Patient::getCardNo, cardNo);
    }

    public static Patient byCardId(String cardId) {
        return find(Patient::getCardId, cardId);
    }

    /** by ID number; a final x matches X */
    public static Patient byIdNo(String idNo) {
        return find(Patient::getIdNo, idNo == null ? null : idNo.toUpperCase());
    }

    public static Patient byUserId(String userId) {
        return find(Patient::getUserId, userId);
    }

    public static Patient byOpenId(String openId) {
        return find(Patient::getOpenId, openId);
    }

    /** The patient whose field equals value, or null (also for a null value). */
    private static Patient find(Function<Patient, String> field, String value) {
        if (value == null) {
            return null;
        }
        for (Patient patient : ALL) {
            if (value.equals(field.apply(patient))) {
                return patient;
            }
        }
        return null;
    }
}
