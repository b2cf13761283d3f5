/*
 * Carries SMTP settings, sign-in data, addresses and message text for MailSender.sendFileMail,
 * which reads every field through the getters. Nothing is checked when set.
 */
package com.galvonex.yzj_trajectory.mail;

/**
 * 邮件：服务器、账号、收发地址与内容
 */
public class Mail {
    private String mailServerHost;
    /**
     * Kept as text and placed unchanged in the mail.smtp.port property.
     */
    private String mailServerPort;
    /**
     * Turns SMTP authentication on and decides whether userName and password are used at all.
     */
    private boolean validate;
    private String userName;
    private String password;
    private String fromAddress;
    /**
     * The getter returns this array itself, so changes made to it after setting show up in the
     * mail; each entry becomes one TO recipient.
     */
    private String[] toAddress;
    private String subject;
    /**
     * Sent as the UTF-8 text part before the attachment.
     */
    private String content;

    public String getMailServerHost() {
        return mailServerHost;
    }

    public void setMailServerHost(String mailServerHost) {
        this.mailServerHost = mailServerHost;
    }

    public String getMailServerPort() {
        return mailServerPort;
    }

    public void setMailServerPort(String mailServerPort) {
        this.mailServerPort = mailServerPort;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String[] getToAddress() {
        return toAddress;
    }

    public void setToAddress(String[] toAddress) {
        this.toAddress = toAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
