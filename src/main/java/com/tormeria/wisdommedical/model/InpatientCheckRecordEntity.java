/*
 * Row of one inpatient information lookup. The builder and both constructors let callers build it
 * fluently or let a mapper fill it through the no-argument constructor.
 */
package com.tormeria.wisdommedical.model;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InpatientCheckRecordEntity {
    private Long id;
    private String openId;
    private String inHospNo;
    private String organCode;
    private String organName;
    private String phone;
    private Date createTime;
}
