-- Settings rows that the jobs need. Run at every start by spring.sql.init after schema.sql: each row
-- is keyed by a unique key, so running it again leaves the rows already there as they are.

-- 商户业务配置: one row per business sequence of application.yml (merchant sequence = pro.mch-code).
-- applyKey is the merchant signing key that payment and refund notifications are signed with.
INSERT IGNORE INTO `service_merchant_config` (`merchantSeq`, `bizSysSeq`, `applyKey`, `appCode`, `organName`) VALUES
    ('MCH0001', 'WMDR01', 'key-WMDR01-test', 'wisdommedical', '中心医院'),
    ('MCH0001', 'WMGH01', 'key-WMGH01-test', 'wisdommedical', '中心医院'),
    ('MCH0001', 'WMJF01', 'key-WMJF01-test', 'wisdommedical', '中心医院'),
    ('MCH0001', 'WMZY01', 'key-WMZY01-test', 'wisdommedical', '中心医院');

-- 住院预交金可选金额 (元) of organ pro.organ-code, one amount a row, listed in ascending order.
INSERT IGNORE INTO `deposit_set` (`organCode`, `moneys`) VALUES
    ('jcszxyy', '100'),
    ('jcszxyy', '200'),
    ('jcszxyy', '500'),
    ('jcszxyy', '1000'),
    ('jcszxyy', '2000'),
    ('jcszxyy', '5000');
