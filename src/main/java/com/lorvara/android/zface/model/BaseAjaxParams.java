/*
 * Request parameters that start every request with a fixed token entry.
 */
package com.lorvara.android.zface.model;

import net.tsz.afinal.http.AjaxParams;

/**
 * 基本提交参数。
 */
public class BaseAjaxParams extends AjaxParams {

    public BaseAjaxParams() {
        put("token", "1");
    }

}
