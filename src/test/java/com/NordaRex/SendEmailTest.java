/*
 * Fills in the support form of SendEmail and presses its send button, with a GreenMail SMTP server
 * on a free loopback port receiving the mail. The system properties set in startMailServer give
 * the app the server's host, port and account, so they must be set before any form is sent. The
 * tests check the message's subject, sender, recipient and body, the three validation alerts, and
 * the error alert when no server answers.
 */
package com.NordaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GreenMail, on a loopback port, is the mail server. */
@RunWith(RobolectricTestRunner.class)
public class SendEmailTest {
	/**
	 * startMailServer creates this server again for each test and stopMailServer stops it, while
	 * noServerGivesTheErrorAlert stops it early.
	 */
	GreenMail mail;

	@Before
	public void startMailServer() throws Exception {
		int port = Host.freePort();
		mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		// This account must match the mail.user and mail.password properties set below.
		mail.setUser("desk@home.test", "desk-secret");
		System.setProperty("mail.user", "desk@home.test"); // the account is set, not built in
		System.setProperty("mail.password", "desk-secret");
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(port));
	}

	/** Lets no thread of the app outlive the test, then stops the server. */
	@After
	public void stopMailServer() throws Exception {
		Host.endThreads();
		mail.stop();
	}

	private static void send(String name, String email, String msg) {
		SendEmail form = Robolectric.buildActivity(SendEmail.class).setup().get();
		((TextView) form.findViewById(R.id.name)).setText(name);
		((TextView) form.findViewById(R.id.email)).setText(email);
		((TextView) form.findViewById(R.id.msg)).setText(msg);
		form.findViewById(R.id.save).performClick();
	}

	@Test
	public void messageReachesTheServer() throws Exception {
		send("Ann", "ann@home.test", "The yard camera is dark.");
		assertEquals("Message Successfully sent", Host.alert());
		MimeMessage sent = mail.getReceivedMessages()[0];
		assertEquals("customer support req from android app", sent.getSubject());
		// The customer's address is the sender, and the desk address is the first recipient.
		assertEquals("ann@home.test", sent.getFrom()[0].toString());
		assertEquals("support@supportdesk.example", sent.getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(sent);
		assertTrue(body, body.contains("Ann") && body.contains("ann@home.test") && body.contains("The yard camera is dark."));
	}

	@Test
	public void formIsCheckedBeforeSending() throws Exception {
		send("", "ann@home.test", "Hello");
		assertEquals("Enter your name", Host.alert());
		send("Ann", "ann@home", "Hello");
		assertEquals("Email address in wrong format", Host.alert());
		send("Ann", "ann@home.test", "");
		assertEquals("Enter message you need to send", Host.alert());
		// None of the three rejected forms reaches the server.
		assertEquals(0, mail.getReceivedMessages().length);
	}

	@Test
	public void noServerGivesTheErrorAlert() throws Exception {
		// The server is stopped before sending, so nothing listens on the port and the app's send
		// fails.
		mail.stop();
		send("Ann", "ann@home.test", "Hello");
		assertEquals("Error while sending message please try again later", Host.alert());
	}
}
