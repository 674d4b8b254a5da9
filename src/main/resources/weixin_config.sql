-- 各公司的微信公众号、小程序配置，WechatConfigMapper 按 company_id 读取未删除的行
CREATE TABLE IF NOT EXISTS weixin_config (
    id           BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    company_id   BIGINT       NOT NULL,
    type         VARCHAR(32)  NOT NULL,
    channel_code VARCHAR(32)  NOT NULL DEFAULT '-1',
    merchant_id  BIGINT       NOT NULL DEFAULT -1,
    store_id     BIGINT       NOT NULL DEFAULT -1,
    app_id       VARCHAR(64)  NOT NULL,
    app_secret   VARCHAR(128) NOT NULL,
    is_deleted   TINYINT      NOT NULL DEFAULT 0,
    KEY idx_company_id (company_id)
) DEFAULT CHARSET = utf8mb4;
