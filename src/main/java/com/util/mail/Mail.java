/*
 * Sends HTML email over SMTP through JavaMail, using one shared Properties object that holds
 * session settings from a classpath resource plus the sender address and password. Callers get the
 * single instance from getInstance, call setSenderCredentials first, then call any sendMail
 * overload. The one-address and no-subject overloads wrap or default their input and delegate to
 * the four-argument version, which builds an authenticated session and a message with every
 * address as a TO recipient, then sends it.
 */
package com.util.mail;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class Mail {
    /**
     * Static and shared by every caller; it stays null until setSenderCredentials loads it, and
     * each sendMail overload checks for that null.
     */
    private static Properties gmailProperties = null;
    private static Mail mail = null;

    private Mail() {
    }

    public synchronized void sendMail(String receiver) throws Exception {
        if (gmailProperties == null) {
            throw new NullPointerException(
                "Sender credentials not found.Invoke setSenderCredentials()");
        } else {
            ArrayList<String> list = new ArrayList<String>();
            list.add(receiver);
            sendMail(list, "", "");
        }
    }

    public synchronized void sendMail(String receiver, String subject,
                                      String content) throws Exception {
        if (gmailProperties == null) {
            throw new NullPointerException(
                "Sender credentials not found.Invoke setSenderCredentials()");
        } else {
            ArrayList<String> list = new ArrayList<String>();
            list.add(receiver);
            sendMail(list, subject, content);
        }
    }

    public synchronized void sendMail(ArrayList<String> list) throws Exception {
        if (gmailProperties == null) {
            throw new NullPointerException(
                "Sender credentials not found.Invoke setSenderCredentials()");
        } else {
            sendMail(list, "", "");
        }
    }

    /**
     * Null subject or content become empty strings, while a null list throws before any session is
     * built.
     */
    public synchronized void sendMail(ArrayList<String> list, String subject,
                                      String content) throws Exception {
        if (gmailProperties == null) {
            throw new NullPointerException(
                "Sender credentials not found.Invoke setSenderCredentials()");
        } else if (list == null) {
            throw new NullPointerException("Please Specify Receiver(s) Mail ID");
        } else {
            if (subject == null) {
                subject = "";
            }
            if (content == null) {
                content = "";
            }
            Session session =
                Session.getInstance(gmailProperties, new Authenticator() {
                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            // The session calls this when it needs to log in, so it reads whatever
                            // sender and password the shared properties hold at that moment.
                            return new PasswordAuthentication(gmailProperties.getProperty("sender"),
                                                              gmailProperties.getProperty("password"));
                        }
                    });

            // The array matches the list size, so a list of two addresses gives two TO recipients.
            InternetAddress address[] = new InternetAddress[list.size()];
            int i = 0;
            for (String receiver : list) {
                // InternetAddress throws AddressException on a malformed string, so nothing is
                // sent if any address fails.
                address[i++] = new InternetAddress(receiver);
            }
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(gmailProperties.getProperty("sender")));
            message.addRecipients(Message.RecipientType.TO, address);
            message.setSubject(subject);
            message.setContent(content, "text/html");
            // Transport.send connects, sends and closes, and a failure propagates to the caller as
            // an exception.
            Transport.send(message);
            System.out.println("Mail Sent successfully....");
        }
    }

    /**
     * The resource is loaded only on the first call, and later calls just overwrite sender and
     * password.
     */
    public void setSenderCredentials(String sender, String password) throws Exception {
        if (gmailProperties == null) {
            loadProperties();
        }
        gmailProperties.setProperty("sender", sender);
        gmailProperties.setProperty("password", password);
    }

    private void loadProperties() throws Exception {
        if (gmailProperties == null) {
            gmailProperties = new Properties();
        }
        // The path is resolved from the class loader root, and try-with-resources closes the
        // stream after loading.
        try (InputStream input =
            getClass().getClassLoader().getResourceAsStream("com/util/mail/gmail.properties")) {

            gmailProperties.load(input);
        }
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static Mail getInstance() {
        if (mail == null) {
            mail = new Mail();
        }
        return mail;
    }
}
