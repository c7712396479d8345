/*
 * Checks what survives from one window to the next: stored login details, the window location, and
 * whether closing a window ends its server session. Each test opens new Interface windows in the
 * same JVM. It then looks at what they read from the files that earlier windows wrote under the
 * temporary home.
 */
package com.brimevel.dnd.client.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** What the program keeps from one start to the next, and what closing it ends */
class RememberTest extends TestSupport {

	@Test
	void rememberedDetailsLogInWithTheStoredHash() throws Exception {
		Interface first = open();
		typeAndLogin(first, PASSWORD, true);
		waitFor(() -> inMainView(first));

		Interface second = open();
		AuthenticationPanel panel = second.getAuthenticationPanel();
		assertEquals(EMAIL, panel.getUsername());
		// The field holds the 32 hex characters of the stored MD5 hash, not the typed password.
		assertEquals(32, panel.getPassword().length());
		assertTrue(panel.getIsPasswordHashed());
		// The server accepts only the MD5 of the password, so this login succeeds only if the
		// stored hash is sent without being hashed again.
		click(find(panel, JButton.class, "Login"));
		waitFor(() -> inMainView(second));

		// with Remember off, the details are forgotten
		typeAndLogin(open(), PASSWORD, false);
		// Polled because the details are deleted on the login thread, after the session is open.
		waitFor(() -> !new java.io.File(Settings.configPath + "u.dat").exists());
		assertEquals("", open().getAuthenticationPanel().getUsername());
	}

	@Test
	void emptyStoredDetailsLeaveTheFieldsEmpty() throws Exception {
		File folder = new File(home, ".brimeVel");
		folder.mkdirs();
		File username = new File(folder, "u.dat");
		File password = new File(folder, "p.dat");
		try {
			Files.write(username.toPath(), new byte[0]);
			assertEquals("", open().getAuthenticationPanel().getUsername());

			// Base64 with no trailing newline, unlike what the program writes.
			Files.write(username.toPath(), Base64.getEncoder().encode(EMAIL.getBytes()));
			Files.write(password.toPath(), new byte[0]);
			AuthenticationPanel panel = open().getAuthenticationPanel();
			assertEquals(EMAIL, panel.getUsername());
			assertEquals("", panel.getPassword());
		} finally {
			username.delete();
			password.delete();
		}
	}

	@Test
	void windowOpensWhereItWasClosed() throws Exception {
		Interface iface = open();
		// the display may still report where the window opened, so it is moved until it stays
		waitFor(() -> {
			SwingUtilities.invokeAndWait(() -> iface.setLocation(123, 77));
			new Robot().waitForIdle();
			return iface.getLocation().equals(new Point(123, 77));
		});
		// Runs the close handlers, which write jframe.dat.
		close(iface);
		// a new start reads the settings again
		Field inited = Settings.class.getDeclaredField("inited");
		// inited is a private static field, so reflection with a null target resets it.
		inited.setAccessible(true);
		inited.set(null, false);

		assertEquals(new Point(123, 77), open().getLocation());
	}

	@Test
	void closingEndsTheSession() throws Exception {
		Interface iface = mainViewWith(goodImage());
		check(iface);
		close(iface);
		upload(iface);

		// The session ended on close, so the server refuses the upload.
		assertEquals("Failed", cell(iface, 0, 2));
	}

	/** What closing the window does, short of ending the test's JVM */
	private static void close(Interface iface) throws Exception {
		// Calling the listeners directly skips EXIT_ON_CLOSE and leaves the frame usable, as
		// closingEndsTheSession needs for its later upload.
		SwingUtilities.invokeAndWait(() -> {
			for (WindowListener listener : iface.getWindowListeners()) {
				listener.windowClosing(new WindowEvent(iface, WindowEvent.WINDOW_CLOSING));
			}
		});
	}
}
