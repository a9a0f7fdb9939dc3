-- Tables of Back end (MariaDB). Column names equal the Java property names (map-underscore-to-camel-case is off).
-- Run at every start by spring.sql.init, so every statement is idempotent.

-- 挂号记录 (AppointmentRecordEntity)
CREATE TABLE IF NOT EXISTS `appointment_record` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `sysAppointmentId` VARCHAR(255) DEFAULT NULL,
    `appointmentId` VARCHAR(255) DEFAULT NULL,
    `appointmentNo` VARCHAR(255) DEFAULT NULL,
    `receptId` VARCHAR(255) DEFAULT NULL,
    `hospitalCode` VARCHAR(255) DEFAULT NULL,
    `hospitalName` VARCHAR(255) DEFAULT NULL,
    `deptCode` VARCHAR(255) DEFAULT NULL,
    `deptName` VARCHAR(255) DEFAULT NULL,
    `docCode` VARCHAR(255) DEFAULT NULL,
    `docName` VARCHAR(255) DEFAULT NULL,
    `scheduleHisId` VARCHAR(255) DEFAULT NULL,
    `scheduleLevelName` VARCHAR(255) DEFAULT NULL,
    `admDate` VARCHAR(255) DEFAULT NULL,
    `admTimeRange` VARCHAR(255) DEFAULT NULL,
    `admAddress` VARCHAR(255) DEFAULT NULL,
    `userId` VARCHAR(255) DEFAULT NULL,
    `patientId` VARCHAR(255) DEFAULT NULL,
    `patientName` VARCHAR(255) DEFAULT NULL,
    `patientCardNo` VARCHAR(255) DEFAULT NULL,
    `patientIdCard` VARCHAR(255) DEFAULT NULL,
    `channelCode` VARCHAR(255) DEFAULT NULL,
    `appointStatus` INT DEFAULT NULL,
    `payAmount` VARCHAR(255) DEFAULT NULL,
    `payChannel` VARCHAR(255) DEFAULT NULL,
    `payChannelCode` VARCHAR(255) DEFAULT NULL,
    `payTransationId` VARCHAR(255) DEFAULT NULL,
    `payAccdate` VARCHAR(255) DEFAULT NULL,
    `returnTransationId` VARCHAR(255) DEFAULT NULL,
    `returnAmount` DECIMAL(12,2) DEFAULT NULL,
    `returnPostId` VARCHAR(255) DEFAULT NULL,
    `returnAccdate` VARCHAR(255) DEFAULT NULL,
    `remark` VARCHAR(255) DEFAULT NULL,
    `createtime` DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (`id`),
    KEY `idx_sysAppointmentId` (`sysAppointmentId`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='挂号记录';

-- 挂号支付订单 (AppointmentPayorderEntity)
CREATE TABLE IF NOT EXISTS `appointment_payorder` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `sysAppointmentId` VARCHAR(255) DEFAULT NULL,
    `userId` VARCHAR(255) DEFAULT NULL,
    `patientId` VARCHAR(255) DEFAULT NULL,
    `hospitalCode` VARCHAR(255) DEFAULT NULL,
    `channelCode` VARCHAR(255) DEFAULT NULL,
    `bizSysSeq` VARCHAR(255) DEFAULT NULL,
    `bizDealSeq` VARCHAR(255) DEFAULT NULL,
    `dealSeq` VARCHAR(255) DEFAULT NULL,
    `merchantId` VARCHAR(255) DEFAULT NULL,
    `payBillNo` VARCHAR(255) DEFAULT NULL,
    `paymentSeq` VARCHAR(255) DEFAULT NULL,
    `paymentTime` DATETIME DEFAULT NULL,
    `dealMoney` DECIMAL(12,2) DEFAULT NULL,
    `orderStatus` TINYINT DEFAULT NULL,
    `businessByToDay` TEXT DEFAULT NULL,
    `refundStatus` TINYINT DEFAULT NULL,
    `refundType` TINYINT DEFAULT NULL,
    `refundChannelCode` TINYINT DEFAULT 0,
    `refundBillNo` VARCHAR(255) DEFAULT NULL,
    `refundMoney` DECIMAL(12,2) DEFAULT NULL,
    `refundTime` DATETIME DEFAULT NULL,
    `refundRemrak` VARCHAR(255) DEFAULT NULL,
    `remark` VARCHAR(255) DEFAULT NULL,
    PRIMARY KEY (`id`),
    KEY `idx_sysAppointmentId` (`sysAppointmentId`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='挂号支付订单';

-- 请求his的业务结果 (BusinessResultEntity)
CREATE TABLE IF NOT EXISTS `business_result` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `businessType` TINYINT DEFAULT NULL,
    `channelCode` VARCHAR(255) DEFAULT NULL,
    `transationId` VARCHAR(255) DEFAULT NULL,
    `hisRequest` TEXT DEFAULT NULL,
    `hisResponse` TEXT DEFAULT NULL,
    `errorCode` VARCHAR(255) DEFAULT NULL,
    `errorMsg` VARCHAR(1024) DEFAULT NULL,
    `status` TINYINT DEFAULT NULL,
    `createTime` DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='请求his的业务结果';

-- 住院预交金可选金额 (DepositSetEntity)
CREATE TABLE IF NOT EXISTS `deposit_set` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `organCode` VARCHAR(255) NOT NULL,
    `moneys` VARCHAR(255) NOT NULL,
    PRIMARY KEY (`id`),
    UNIQUE KEY `uk_organCode_moneys` (`organCode`, `moneys`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='住院预交金可选金额';

-- 住院信息查询记录 (InpatientCheckRecordEntity)
CREATE TABLE IF NOT EXISTS `inpatient_check_record` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `openId` VARCHAR(255) DEFAULT NULL,
    `inHospNo` VARCHAR(255) DEFAULT NULL,
    `organCode` VARCHAR(255) DEFAULT NULL,
    `organName` VARCHAR(255) DEFAULT NULL,
    `phone` VARCHAR(255) DEFAULT NULL,
    `createTime` DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (`id`),
    KEY `idx_openId` (`openId`),
    KEY `idx_inHospNo` (`inHospNo`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='住院信息查询记录';

-- 住院预交金充值明细 (InpatientDepositDetailEntity)
CREATE TABLE IF NOT EXISTS `inpatient_deposit_detail` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `orderSeq` VARCHAR(255) DEFAULT NULL,
    `organCode` VARCHAR(255) DEFAULT NULL,
    `organName` VARCHAR(255) DEFAULT NULL,
    `admissionNo` VARCHAR(255) DEFAULT NULL,
    `inpatientDate` DATETIME DEFAULT NULL,
    `deptName` VARCHAR(255) DEFAULT NULL,
    `patientId` VARCHAR(255) DEFAULT NULL,
    `patientOrganId` VARCHAR(255) DEFAULT NULL,
    `patientName` VARCHAR(255) DEFAULT NULL,
    `cardId` VARCHAR(255) DEFAULT NULL,
    `cardNo` VARCHAR(255) DEFAULT NULL,
    `userId` VARCHAR(255) DEFAULT NULL,
    `channel` VARCHAR(255) DEFAULT NULL,
    `money` DECIMAL(12,2) DEFAULT NULL,
    `inHospitalProduceMoney` DECIMAL(12,2) DEFAULT NULL,
    `preMoneyTotalMoney` DECIMAL(12,2) DEFAULT NULL,
    `preMoneyBalance` DECIMAL(12,2) DEFAULT NULL,
    `tradeNo` VARCHAR(255) DEFAULT NULL,
    `receiptId` VARCHAR(255) DEFAULT NULL,
    `status` TINYINT DEFAULT NULL,
    `remark` VARCHAR(255) DEFAULT NULL,
    `createTime` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `updateTime` DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (`id`),
    KEY `idx_orderSeq` (`orderSeq`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='住院预交金充值明细';

-- 住院预交金支付订单 (InpatientPayorderEntity)
CREATE TABLE IF NOT EXISTS `inpatient_payorder` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `inpatientDepositId` BIGINT DEFAULT NULL,
    `orderType` TINYINT DEFAULT NULL,
    `dealMoney` DECIMAL(12,2) DEFAULT NULL,
    `bizSysSeq` VARCHAR(255) DEFAULT NULL,
    `merchantSeq` VARCHAR(255) DEFAULT NULL,
    `merchantId` VARCHAR(255) DEFAULT NULL,
    `userId` VARCHAR(255) DEFAULT NULL,
    `payStatus` TINYINT DEFAULT NULL,
    `payBillNo` VARCHAR(255) DEFAULT NULL,
    `bankTradeNo` VARCHAR(255) DEFAULT NULL,
    `dealSeq` VARCHAR(255) DEFAULT NULL,
    `paymentSeq` VARCHAR(255) DEFAULT NULL,
    `paymentTime` DATETIME DEFAULT NULL,
    `refundType` INT DEFAULT 0,
    `remark` VARCHAR(255) DEFAULT NULL,
    `createTime` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `updateTime` DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (`id`),
    KEY `idx_inpatientDepositId` (`inpatientDepositId`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='住院预交金支付订单';

-- 病案复印预约订单 (MedicalAppointmentInfoEntity)
CREATE TABLE IF NOT EXISTS `medical_appointment_info` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `orderNumber` VARCHAR(255) DEFAULT NULL,
    `userId` VARCHAR(255) DEFAULT NULL,
    `openId` VARCHAR(255) DEFAULT NULL,
    `channelCode` VARCHAR(255) DEFAULT NULL,
    `patientName` VARCHAR(255) DEFAULT NULL,
    `idCard` VARCHAR(255) DEFAULT NULL,
    `phone` VARCHAR(255) DEFAULT NULL,
    `inpatientNo` VARCHAR(255) DEFAULT NULL,
    `packageNo` VARCHAR(255) DEFAULT NULL,
    `packageName` VARCHAR(255) DEFAULT NULL,
    `orderPayAmount` DECIMAL(12,2) DEFAULT NULL,
    `appointmentMethod` VARCHAR(255) DEFAULT NULL,
    `email` VARCHAR(255) DEFAULT NULL,
    `addressee` VARCHAR(255) DEFAULT NULL,
    `addresseePhone` VARCHAR(255) DEFAULT NULL,
    `address` VARCHAR(1024) DEFAULT NULL,
    `express` VARCHAR(255) DEFAULT NULL,
    `expressNumber` VARCHAR(255) DEFAULT NULL,
    `orderStatus` VARCHAR(32) DEFAULT NULL,
    `reviewRemarks` VARCHAR(1024) DEFAULT NULL,
    `remarks` VARCHAR(1024) DEFAULT NULL,
    `orderRemarks` VARCHAR(1024) DEFAULT NULL,
    `transactionId` VARCHAR(255) DEFAULT NULL,
    `payTime` DATETIME DEFAULT NULL,
    `createTime` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `updateTime` DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (`id`),
    UNIQUE KEY `uk_orderNumber` (`orderNumber`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='病案复印预约订单';

-- 病案复印套餐 (MedicalRecordPackageEntity)
CREATE TABLE IF NOT EXISTS `medical_record_package` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `packageNo` VARCHAR(255) DEFAULT NULL,
    `packageName` VARCHAR(255) DEFAULT NULL,
    `packagePrice` DECIMAL(12,2) DEFAULT NULL,
    `packageDescribe` VARCHAR(255) DEFAULT NULL,
    `packageStatus` VARCHAR(32) DEFAULT NULL,
    `createTime` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `updateTime` DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (`id`),
    KEY `idx_packageNo` (`packageNo`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='病案复印套餐';

-- 门诊缴费业务订单 (OpBusinessOrderEntity)
CREATE TABLE IF NOT EXISTS `op_business_order` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `outPatientId` VARCHAR(255) DEFAULT NULL,
    `organCode` VARCHAR(255) DEFAULT NULL,
    `organName` VARCHAR(255) DEFAULT NULL,
    `admId` VARCHAR(255) DEFAULT NULL,
    `admIds` VARCHAR(1024) DEFAULT NULL,
    `admTime` VARCHAR(255) DEFAULT NULL,
    `admType` TINYINT DEFAULT NULL,
    `deptCode` VARCHAR(255) DEFAULT NULL,
    `deptName` VARCHAR(255) DEFAULT NULL,
    `docCode` VARCHAR(255) DEFAULT NULL,
    `docName` VARCHAR(255) DEFAULT NULL,
    `patientId` VARCHAR(255) DEFAULT NULL,
    `patientOrganId` VARCHAR(255) DEFAULT NULL,
    `patientName` VARCHAR(255) DEFAULT NULL,
    `patientGender` INT DEFAULT NULL,
    `patientAge` VARCHAR(255) DEFAULT NULL,
    `idCard` VARCHAR(255) DEFAULT NULL,
    `cardId` VARCHAR(255) DEFAULT NULL,
    `cardNo` VARCHAR(255) DEFAULT NULL,
    `userId` VARCHAR(255) DEFAULT NULL,
    `channelCode` VARCHAR(255) DEFAULT NULL,
    `status` INT DEFAULT NULL,
    `money` DECIMAL(12,2) DEFAULT NULL,
    `payTime` DATETIME DEFAULT NULL,
    `receiptId` VARCHAR(255) DEFAULT NULL,
    `payInfo` VARCHAR(1024) DEFAULT NULL,
    `remark` VARCHAR(255) DEFAULT NULL,
    `createTime` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `updateTime` DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (`id`),
    KEY `idx_outPatientId` (`outPatientId`),
    KEY `idx_cardNo` (`cardNo`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='门诊缴费业务订单';

-- 门诊缴费订单明细 (OpBusinessOrderDetailEntity)
CREATE TABLE IF NOT EXISTS `op_business_order_detail` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `outPatientId` VARCHAR(255) DEFAULT NULL,
    `organCode` VARCHAR(255) DEFAULT NULL,
    `organName` VARCHAR(255) DEFAULT NULL,
    `prescriptionNo` VARCHAR(255) DEFAULT NULL,
    `itemId` VARCHAR(255) DEFAULT NULL,
    `itemName` VARCHAR(255) DEFAULT NULL,
    `itemType` VARCHAR(255) DEFAULT NULL,
    `quantity` DOUBLE DEFAULT NULL,
    `unit` VARCHAR(255) DEFAULT NULL,
    `price` DECIMAL(12,2) DEFAULT NULL,
    `money` DECIMAL(12,2) DEFAULT NULL,
    `createTime` DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (`id`),
    KEY `idx_outPatientId` (`outPatientId`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='门诊缴费订单明细';

-- 门诊导诊信息 (OpGuideEntity)
CREATE TABLE IF NOT EXISTS `op_guide` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `guideInfoId` VARCHAR(255) DEFAULT NULL,
    `outPatientId` VARCHAR(255) DEFAULT NULL,
    `admId` VARCHAR(255) DEFAULT NULL,
    `patientId` VARCHAR(255) DEFAULT NULL,
    `patientOrganId` VARCHAR(255) DEFAULT NULL,
    `cardNo` VARCHAR(255) DEFAULT NULL,
    `cardId` VARCHAR(255) DEFAULT NULL,
    `userId` VARCHAR(255) DEFAULT NULL,
    `organCode` VARCHAR(255) DEFAULT NULL,
    `organName` VARCHAR(255) DEFAULT NULL,
    `guideInfo` TEXT DEFAULT NULL,
    `createTime` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `updateTime` DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (`id`),
    KEY `idx_outPatientId` (`outPatientId`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='门诊导诊信息';

-- 门诊缴费支付/退款订单 (OpRechargePaymentOrderEntity)
CREATE TABLE IF NOT EXISTS `op_recharge_payment_order` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `outPatientId` VARCHAR(255) DEFAULT NULL,
    `orderType` TINYINT DEFAULT NULL,
    `dealMoney` DECIMAL(12,2) DEFAULT NULL,
    `dealSeq` VARCHAR(255) DEFAULT NULL,
    `bizSysSeq` VARCHAR(255) DEFAULT NULL,
    `merchantSeq` VARCHAR(255) DEFAULT NULL,
    `merchantId` VARCHAR(255) DEFAULT NULL,
    `paymentSeq` VARCHAR(255) DEFAULT NULL,
    `userId` VARCHAR(255) DEFAULT NULL,
    `payStatus` TINYINT DEFAULT NULL,
    `payBillNo` VARCHAR(255) DEFAULT NULL,
    `bankTradeNo` VARCHAR(255) DEFAULT NULL,
    `paymentTime` DATETIME DEFAULT NULL,
    `remark` VARCHAR(255) DEFAULT NULL,
    `createTime` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `updateTime` DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (`id`),
    KEY `idx_outPatientId` (`outPatientId`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='门诊缴费支付/退款订单';

-- 医保支付历史 (PaymentHistory)
CREATE TABLE IF NOT EXISTS `payment_history` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `appcode` VARCHAR(255) DEFAULT NULL,
    `organcode` VARCHAR(255) DEFAULT NULL,
    `outtradeno` VARCHAR(255) DEFAULT NULL,
    `tradeno` VARCHAR(255) DEFAULT NULL,
    `cancelbillnol` VARCHAR(255) DEFAULT NULL,
    `cancelserialno` VARCHAR(255) DEFAULT NULL,
    `type` TINYINT DEFAULT NULL,
    `paystatus` TINYINT DEFAULT NULL,
    `status` TINYINT DEFAULT NULL,
    `username` VARCHAR(255) DEFAULT NULL,
    `idno` VARCHAR(255) DEFAULT NULL,
    `payordid` VARCHAR(255) DEFAULT NULL,
    `totlrefdamt` DECIMAL(12,2) DEFAULT NULL,
    `cashrefdamt` DECIMAL(12,2) DEFAULT NULL,
    `fundrefdamt` DECIMAL(12,2) DEFAULT NULL,
    `psnacctrefdamt` DECIMAL(12,2) DEFAULT NULL,
    `createTime` DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (`id`),
    KEY `idx_outtradeno` (`outtradeno`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='医保支付历史';

-- 商户业务配置 (ServiceMerchantConfigEntity)
CREATE TABLE IF NOT EXISTS `service_merchant_config` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `merchantSeq` VARCHAR(255) NOT NULL,
    `bizSysSeq` VARCHAR(255) NOT NULL,
    `applyKey` VARCHAR(255) DEFAULT NULL,
    `appCode` VARCHAR(255) DEFAULT NULL,
    `organName` VARCHAR(255) DEFAULT NULL,
    PRIMARY KEY (`id`),
    UNIQUE KEY `uk_merchantSeq_bizSysSeq` (`merchantSeq`, `bizSysSeq`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='商户业务配置';

-- 支付/退款账单 (ServicePayBillEntity)
CREATE TABLE IF NOT EXISTS `service_pay_bill` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `billType` INT DEFAULT NULL,
    `status` INT DEFAULT NULL,
    `appCode` VARCHAR(255) DEFAULT NULL,
    `organId` VARCHAR(255) DEFAULT NULL,
    `serviceCode` VARCHAR(255) DEFAULT NULL,
    `workServiceCode` VARCHAR(255) DEFAULT NULL,
    `applyCode` VARCHAR(255) DEFAULT NULL,
    `payChannel` VARCHAR(255) DEFAULT NULL,
    `tradeNo` VARCHAR(255) DEFAULT NULL,
    `outTradeNo` VARCHAR(255) DEFAULT NULL,
    `tradeTime` DATETIME DEFAULT NULL,
    `tradeStatus` VARCHAR(255) DEFAULT NULL,
    `dealTradeNo` VARCHAR(255) DEFAULT NULL,
    `orderAmount` DOUBLE DEFAULT NULL,
    `dealAmount` DOUBLE DEFAULT NULL,
    `refundNo` VARCHAR(255) DEFAULT NULL,
    `outRefundNo` VARCHAR(255) DEFAULT NULL,
    `refundTime` DATETIME DEFAULT NULL,
    `refundAmount` DOUBLE DEFAULT NULL,
    `createTime` DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (`id`),
    KEY `idx_outTradeNo` (`outTradeNo`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='支付/退款账单';
