/*
 * Classifies outpatient payment items from HIS by their itemType text: "1" for drugs, "2" for
 * diagnosis and treatment.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 门诊缴费项目类型（HIS 缴费明细的 itemType）
 */
@Getter
@AllArgsConstructor
public enum ItemTypeEnum {
    MEDICAL_PAY("1", "药品费"),
    DIAGNOSIS_PAY("2", "诊疗费");

    private final String value;
    private final String display;
}
