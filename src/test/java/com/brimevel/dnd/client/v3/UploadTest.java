/*
 * Runs login, upload, cancel and the connection check against the server process started by
 * TestSupport. Each GUI test waits for a visible change, such as the login button being enabled
 * again or the upload button reading Clear List. It then reads the table and the labels. The
 * upload test also compares the bytes the server stored with the local file.
 */
package com.brimevel.dnd.client.v3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

/** Login, upload and the connection check against the stand-in server */
class UploadTest extends TestSupport {

	@Test
	void loginOpensTheMainViewOnlyWithTheRightPassword() throws Exception {
		Interface iface = open();
		JButton login = find(iface.getAuthenticationPanel(), JButton.class, "Login");

		typeAndLogin(iface, "wrong", false);
		// The login button being enabled again marks the failed attempt as over.
		waitFor(() -> login.isEnabled());
		assertFalse(inMainView(iface));
		assertTrue(find(iface.getAuthenticationPanel(), JLabel.class, "Sorry, we didn't recognize your brimeVel").isVisible());

		typeAndLogin(iface, PASSWORD, false);
		waitFor(() -> inMainView(iface));
	}

	@Test
	void uploadSendsTheValidatedFilesOnlyThenClears() throws Exception {
		File good = goodImage();
		Interface iface = mainViewWith(good, badImage());
		check(iface);
		upload(iface);

		// The status column shows the server's receipt, with the byte count of the local file.
		assertEquals("good.jpg received, " + good.length() + " bytes", cell(iface, 0, 2));
		assertEquals("Not uploaded", cell(iface, 1, 2));
		assertEquals("Upload finished!", iface.getProgressPanel().getStatus().getText());
		// Depth 2 reaches uploads/SESSION/good.jpg, where the server stores the file.
		try (var found = Files.find(uploads.toPath(), 2, (path, attributes) -> path.endsWith("good.jpg"))) {
			Path stored = found.findFirst().get();
			assertArrayEquals(Files.readAllBytes(good.toPath()), Files.readAllBytes(stored));
		}

		JButton button = iface.getProgressPanel().getUploadButton();
		// Pressed again, the button clears the list and returns to its upload command.
		click(button);
		assertEquals(0, iface.getFilePanel().getTable().getRows().size());
		assertEquals("upload", button.getActionCommand());
	}

	@Test
	void cancelStopsTheUploadPartWay() throws Exception {
		Interface iface = mainViewWith(goodImage());
		check(iface);
		JButton button = iface.getProgressPanel().getUploadButton();
		JProgressBar bar = iface.getProgressPanel().getFileProgress();
		// press Cancel as soon as part of the file is sent
		bar.addChangeListener(e -> {
			// Checking the command means the click happens only while the button acts as Cancel,
			// not after it becomes Clear List.
			if (bar.getValue() > 0 && button.getActionCommand().equals("cancel")) button.doClick();
		});
		upload(iface);

		assertEquals("Cancelled", cell(iface, 0, 2));
	}

	@Test
	void connectionCheckTellsWhetherTheServerIsUp() throws Exception {
		int closedPort;
		// Bound and then released, so nothing listens on this port.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertEquals("true", connectionCheck(port));
		assertEquals("false", connectionCheck(closedPort));
	}

	private static String connectionCheck(int port) throws Exception {
		// HTTPClient's main runs in its own JVM from target/classes, with the same settings passed
		// as -D properties.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"-Duser.home=" + home, "-Dhttp.host=localhost", "-Dhttp.port=" + port, "com.brimevel.dnd.client.v3.HTTPClient").start();
		// readAllBytes returns when the process closes its output, and the last line holds the
		// result.
		String[] lines = new String(process.getInputStream().readAllBytes()).trim().split("\n");
		return lines[lines.length - 1].trim();
	}
}
