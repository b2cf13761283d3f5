/*
 * Sends one message with a text part and one attached file over SMTP, taking all settings from a
 * Mail object. Each call builds a fresh session and the message, sends it, and turns any failure
 * into a false result after logging it.
 */
package com.galvonex.yzj_trajectory.mail;

import com.galvonex.yzj_trajectory.utils.LogUtils;

import java.io.File;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 通过 SMTP 发送邮件
 */
public class MailSender {

    /**
     * 发送带附件的邮件，成功返回 true
     */
    public boolean sendFileMail(final Mail mail, File file) {
        Properties props = new Properties();
        props.put("mail.smtp.host", mail.getMailServerHost());
        props.put("mail.smtp.port", mail.getMailServerPort());
        props.put("mail.smtp.auth", String.valueOf(mail.isValidate()));
        // STARTTLS is always requested, whatever the port.
        props.put("mail.smtp.starttls.enable", "true");
        // Without validation no authenticator is given, so the server must accept mail without
        // sign-in.
        Session session = Session.getInstance(props, !mail.isValidate() ? null : new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(mail.getUserName(), mail.getPassword());
            }
        });
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(mail.getFromAddress()));
            // One recipient per entry, so two addresses give two TO recipients.
            InternetAddress[] to = new InternetAddress[mail.getToAddress().length];
            for (int i = 0; i < to.length; i++) {
                to[i] = new InternetAddress(mail.getToAddress()[i]);
            }
            message.setRecipients(Message.RecipientType.TO, to);
            message.setSubject(mail.getSubject(), "UTF-8");
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(mail.getContent(), "UTF-8");
            multipart.addBodyPart(text);
            MimeBodyPart attachment = new MimeBodyPart();
            // A missing file fails no later than the send and ends in the catch, returning false.
            attachment.attachFile(file);
            multipart.addBodyPart(attachment);
            message.setContent(multipart);
            // Opens the connection, sends and closes it in one blocking call, so this method must
            // run off the main thread.
            Transport.send(message);
            return true;
        } catch (Exception e) {
            LogUtils.getInstance().d("邮件发送失败：" + e.getMessage());
            return false;
        }
    }
}
