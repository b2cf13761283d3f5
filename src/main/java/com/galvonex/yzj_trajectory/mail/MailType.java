package com.galvonex.yzj_trajectory.mail;

/**发送邮箱的类型*/
public enum MailType {
    QQ,//QQ邮箱
    WANGYI,//网易邮箱
    OTHER//其他邮箱
}
