/*
 * Loads one company's weixin_config rows whose is_deleted is 0 through a MyBatis annotated query,
 * returning each row as an AccountInfo.
 */
package com.calvatro.weixin.mp.dao;

import com.calvatro.weixin.mp.model.AccountInfo;

import java.util.List;

import org.apache.ibatis.annotations.Select;

public interface WechatConfigMapper {
    @Select(" select type, channel_code, merchant_id, store_id, app_id, app_secret from weixin_config where is_deleted = 0 and company_id = #{companyId};")
    List<AccountInfo> listAllWechatConfig(Long companyId);
}
