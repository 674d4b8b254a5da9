/*
 * One page of follower openids as WechatApi.getUserList returns it. In the test, total is 2, both
 * ids arrive on the first page, and passing nextOpenId back returns an empty list.
 */
package com.calvatro.weixin.mp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 关注者列表
 */
public class UserListDTO implements Serializable {

    /**
     * Count of followers across all pages, not just this page.
     */
    private Integer total;
    private Integer count;
    private List<String> openid;
    private String nextOpenId;

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public List<String> getOpenid() {
        return openid;
    }

    public void setOpenid(List<String> openid) {
        this.openid = openid;
    }

    public String getNextOpenId() {
        return nextOpenId;
    }

    public void setNextOpenId(String nextOpenId) {
        this.nextOpenId = nextOpenId;
    }
}
