package com.calberio.global;

/**
 * 通过 邮箱/短信方式 获取 验证码
 *
 */
public interface CodeType {

    /**
     * Values name the channel through which a verification code is requested.
     */
    String codeType_email = "email";
    String codeType_pic = "pic";
    String codeType_sms = "sms";
}
