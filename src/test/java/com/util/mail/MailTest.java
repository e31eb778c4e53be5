/*
 * Tests the object returned by Mail.getInstance against an in-memory SMTP server that the
 * GreenMail rule runs for each test, with the sender account registered on that server. Each test
 * sets credentials through setSender, sends through one of the sendMail overloads, then checks the
 * captured message with assertReceived. assertReceived also clears the mailboxes, so a second send
 * in the same test is checked alone. The Mail object is shared across tests, so credentials left
 * by one test carry into the next.
 */
package com.util.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

// Sorted by name: the credentials are static and nothing resets them, so the test of a send
// before setSenderCredentials must run first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailTest {
    private static final String SENDER = "me@localhost";
    private static final String PASSWORD = "secret";

    /**
     * The rule starts a GreenMail SMTP server on the test port given by ServerSetupTest before
     * each test and stops it afterwards, so received messages do not cross tests.
     */
    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

    private final Mail mail = Mail.getInstance();

    /**
     * Registers the account on the server as well as in Mail, so SMTP authentication with PASSWORD
     * succeeds; tests that send must call this first.
     */
    private void setSender() throws Exception {
        greenMail.setUser(SENDER, SENDER, PASSWORD);
        mail.setSenderCredentials(SENDER, PASSWORD);
    }

    // Checks the one mail that each receiver got, then empties the mailboxes.
    private void assertReceived(String subject, String body, String... receivers)
        throws Exception {
        MimeMessage[] received = greenMail.getReceivedMessages();
        // The server stores one copy per receiver, so a single mail to two addresses gives length
        // 2, and only the first copy is inspected.
        assertEquals(receivers.length, received.length);
        MimeMessage message = received[0];
        assertEquals(SENDER, InternetAddress.toString(message.getFrom()));
        assertEquals(String.join(", ", receivers),
                     InternetAddress.toString(message.getRecipients(Message.RecipientType.TO)));
        assertEquals(subject, message.getSubject());
        assertTrue(message.getContentType().startsWith("text/html"));
        assertEquals(body, GreenMailUtil.getBody(message));
        greenMail.purgeEmailFromAllMailboxes();
    }

    @Test
    public void aSendBeforeSetSenderCredentialsThrows() {
        NullPointerException e =
            assertThrows(NullPointerException.class, () -> mail.sendMail("you@localhost"));
        assertEquals("Sender credentials not found.Invoke setSenderCredentials()", e.getMessage());
    }

    @Test
    public void theLastPasswordSetIsTheOneSent() throws Exception {
        setSender();
        mail.setSenderCredentials(SENDER, "wrong");
        // The server rejects the login because the wrong password replaced the earlier one,
        // showing that setSenderCredentials overwrites rather than keeps the first value.
        assertThrows(AuthenticationFailedException.class, () -> mail.sendMail("you@localhost"));
        mail.setSenderCredentials(SENDER, PASSWORD);
        mail.sendMail("you@localhost", "Hi", "<b>hello</b>");
        assertReceived("Hi", "<b>hello</b>", "you@localhost");
    }

    @Test
    public void sendsToOneReceiver() throws Exception {
        setSender();
        mail.sendMail("you@localhost", "Hi", "<p>hello</p>");
        assertReceived("Hi", "<p>hello</p>", "you@localhost");
        // The one-argument overload sends an empty subject and body.
        mail.sendMail("you@localhost");
        assertReceived("", "", "you@localhost");
    }

    @Test
    public void sendsOneMailToAList() throws Exception {
        setSender();
        ArrayList<String> list = new ArrayList<String>(Arrays.asList("a@localhost", "b@localhost"));
        mail.sendMail(list, "Hi all", "<p>hello</p>");
        assertReceived("Hi all", "<p>hello</p>", "a@localhost", "b@localhost");
        mail.sendMail(list);
        assertReceived("", "", "a@localhost", "b@localhost");
    }

    @Test
    public void rejectsMissingOrMalformedReceivers() throws Exception {
        setSender();
        NullPointerException e =
            assertThrows(NullPointerException.class,
                         () -> mail.sendMail((ArrayList<String>) null, "Hi", "hello"));
        assertEquals("Please Specify Receiver(s) Mail ID", e.getMessage());
        ArrayList<String> list = new ArrayList<String>(Arrays.asList("a@localhost", "b@@localhost"));
        // A malformed second address fails the whole send, so even the valid first receiver gets
        // nothing, as the next line checks.
        assertThrows(AddressException.class, () -> mail.sendMail(list, "Hi", "hello"));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void sendsNullSubjectAndContentAsEmpty() throws Exception {
        setSender();
        mail.sendMail("you@localhost", null, null);
        assertReceived("", "", "you@localhost");
    }
}
