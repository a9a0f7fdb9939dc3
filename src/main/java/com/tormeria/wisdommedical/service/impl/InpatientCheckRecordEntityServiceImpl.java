/*
 * Passes inpatient check records straight through to the injected mapper. insert returns the
 * mapper's result unchanged, and the two selects return the mapper's lists by open id or by
 * in-hospital number with no filtering, checks or conversion. This class adds no validation or
 * logic of its own, so null or unknown keys behave exactly as the mapper handles them.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.mapper.InpatientCheckRecordEntityMapper;
import com.tormeria.wisdommedical.model.InpatientCheckRecordEntity;
import com.tormeria.wisdommedical.service.InpatientCheckRecordEntityService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 住院就诊记录数据服务接口
 */
@Service
public class InpatientCheckRecordEntityServiceImpl implements InpatientCheckRecordEntityService {

    private static final Logger log = LoggerFactory.getLogger(InpatientCheckRecordEntityServiceImpl.class);

    /**
     * mapper
     */
    @Autowired
    private InpatientCheckRecordEntityMapper inpatientCheckRecordEntityMapper;

    /**
     * {@inheritDoc}
     */
    @Override
    public int insert(InpatientCheckRecordEntity record){
        return inpatientCheckRecordEntityMapper.insert(record);
    };

    @Override
    public List<InpatientCheckRecordEntity> selectAllByOpenIdAfter(String openId){
        return inpatientCheckRecordEntityMapper.selectAllByOpenIdAfter(openId);
    };

    @Override
    public List<InpatientCheckRecordEntity> selectAllByinHospNo(String inHospNo){
        return inpatientCheckRecordEntityMapper.selectAllByinHospNo(inHospNo);
    };


}
