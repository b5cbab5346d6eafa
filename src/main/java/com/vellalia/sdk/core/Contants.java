/*
 * Holds the endpoint addresses used by the login request; both login paths share one host.
 */
package com.vellalia.sdk.core;

public class Contants {

    //接口相关
    public static final String LEYO_HOST_URL = "https://data.sdk-vendor.example/api";//域名
    public static final String LEYO_LOGIN_URL = LEYO_HOST_URL + "/v1.Index/login";//登录
    public static final String LEYO_LY_LOGIN_URL = LEYO_HOST_URL + "/v1.index/lyLogin";//登录
}
