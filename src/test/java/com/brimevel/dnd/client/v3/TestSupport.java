/*
 * Base class shared by every test class. On first use it points user.home at a temporary folder,
 * starts stubs/DndServer.java as a separate Java process on a free port, and sets the http.host
 * and http.port properties. Its helpers work the program as a user does, on the event thread: open
 * a window, log in, drop files, and press Check or Upload. waitFor then polls until the GUI shows
 * the result. A shutdown hook stops the server process and deletes the temporary home.
 */
package com.brimevel.dnd.client.v3;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/**
 * Points the program at a temporary home and at the stand-in server (started as the README starts it),
 * and works the windows as a user does.
 */
abstract class TestSupport {

	static final String EMAIL = "ann@example.com";
	static final String PASSWORD = "secret";
	/**
	 * Shared by all test classes, and null until the first start.
	 */
	static File home;
	static File uploads;
	static int port;

	@BeforeAll
	static synchronized void start() throws Exception {
		// @BeforeAll runs once per test class; the null check and synchronized make the server
		// start only once per JVM.
		if (home != null) return;
		home = Files.createTempDirectory("dnd-home").toFile();
		uploads = new File(home, "uploads");
		// Binding port 0 makes the system pick a free port; the socket is then closed so the
		// server can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Set before any window opens, so the program's stored files land in the temporary home.
		System.setProperty("user.home", home.getPath());
		System.setProperty("http.host", "localhost");
		System.setProperty("http.port", String.valueOf(port));
		// Launches the single-file source program with the port, upload folder, e-mail and
		// password; the relative path means the tests run from the project root.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DndServer.java",
				String.valueOf(port), uploads.getPath(), EMAIL, PASSWORD).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			server.destroy();
			try (Stream<Path> files = Files.walk(home.toPath())) {
				// Reverse order puts each entry before its parent directory, so each directory is
				// empty when it is deleted.
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			} catch (IOException e) {
				// left for the system to clear
			}
		}));
		// Returns once HTTPClient.checkConnection reports the server is up, or fails after 30
		// seconds.
		waitFor(HTTPClient::checkConnection);
	}

	/** A JPEG made by ImageMagick in the temporary home */
	static File image(String name, String... convertArgs) throws Exception {
		File file = new File(home, name);
		// An existing file is reused, so each image is made once per run.
		if (!file.exists()) {
			String[] command = new String[convertArgs.length + 2];
			command[0] = "convert";
			System.arraycopy(convertArgs, 0, command, 1, convertArgs.length);
			// For badImage the command is convert, -size, 1000x800, xc:red, -density, 72, -units,
			// PixelsPerInch and then the output path, which is two more entries than convertArgs.
			command[command.length - 1] = file.getPath();
			// Fails the test if convert exits with a non-zero status.
			assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
		}
		return file;
	}

	static File goodImage() throws Exception {
		// 2100 pixels at 300 ppi is 7 inches a side.
		return image("good.jpg", "-size", "2100x2100", "xc:", "+noise", "Random", "-type", "TrueColor",
				"-density", "300", "-units", "PixelsPerInch", "-quality", "95");
	}

	static File badImage() throws Exception {
		return image("bad.jpg", "-size", "1000x800", "xc:red", "-density", "72", "-units", "PixelsPerInch");
	}

	static Interface open() throws Exception {
		// A one-element array lets the lambda hand the frame back.
		final Interface[] iface = new Interface[1];
		SwingUtilities.invokeAndWait(() -> {
			iface[0] = new Interface();
			iface[0].setVisible(true);
		});
		// Waits until pending events have been processed, so the window is shown.
		new Robot().waitForIdle();
		return iface[0];
	}

	/** Types the details into the login panel and presses Login */
	static void typeAndLogin(Interface iface, String password, boolean remember) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AuthenticationPanel panel = iface.getAuthenticationPanel();
			panel.setUsername(EMAIL);
			panel.setPassword(password);
			find(panel, JCheckBox.class, "Remember e-mail address and password").setSelected(remember);
			// Login continues on a background thread, so callers wait for its result.
			find(panel, AbstractButton.class, "Login").doClick();
		});
	}

	static boolean inMainView(Interface iface) {
		// The file panel has no parent until setToMainView adds it.
		return iface.getFilePanel().getParent() != null;
	}

	/** Opens the program, logs in and drops the files on the table */
	static Interface mainViewWith(File... files) throws Exception {
		Interface iface = open();
		typeAndLogin(iface, PASSWORD, false);
		waitFor(() -> inMainView(iface));
		drop(iface, files);
		return iface;
	}

	/** Drops the files on the table as a file manager does */
	static void drop(Interface iface, File... files) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			DropTarget target = iface.getFilePanel().getTable().getDropTarget();
			// A hand-made event has no real drag source, so getTransferable is overridden to hand
			// over the files.
			target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY,
					DnDConstants.ACTION_COPY) {
				private static final long serialVersionUID = 1L;

				public Transferable getTransferable() {
					return new Transferable() {
						public DataFlavor[] getTransferDataFlavors() {
							return new DataFlavor[] { DataFlavor.javaFileListFlavor };
						}

						public boolean isDataFlavorSupported(DataFlavor flavor) {
							return DataFlavor.javaFileListFlavor.equals(flavor);
						}

						public Object getTransferData(DataFlavor flavor) {
							// A List of File, as Listener.drop casts it.
							return Arrays.asList(files);
						}
					};
				}
			});
		});
	}

	/** Presses the check button and waits until the check has ended */
	static void check(Interface iface) throws Exception {
		click(iface.getProgressPanel().getCheckButton());
		waitFor(() -> iface.getProgressPanel().getCheckButton().isEnabled());
	}

	/** Presses the upload button and waits until the upload has ended */
	static void upload(Interface iface) throws Exception {
		JButton button = iface.getProgressPanel().getUploadButton();
		click(button);
		// The upload has ended once the upload button reads Clear List.
		waitFor(() -> button.getText().equals("Clear List"));
	}

	static void click(AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
	}

	static String cell(Interface iface, int row, int column) {
		return iface.getFilePanel().getTable().getRows().get(row).get(column);
	}

	/**
	 * Depth-first search that returns the first component of the given type whose button or label
	 * text equals text; a null text matches any label.
	 */
	static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component child : container.getComponents()) {
			String label = child instanceof AbstractButton ? ((AbstractButton) child).getText()
					: child instanceof JLabel ? ((JLabel) child).getText() : null;
			if (type.isInstance(child) && (text == null || text.equals(label))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms for up to 30 seconds; exceptions thrown by the condition propagate.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}

	@AfterEach
	void closeAll() {
		// Disposes every frame, including help and about windows, without running the close
		// handlers.
		for (Frame frame : Frame.getFrames()) frame.dispose();
	}
}
