/*
 * Drives the main view through TestSupport helpers. Files made by ImageMagick are dropped on the
 * table. The tests then check which files are kept, what the Delete key removes, and the verdicts
 * that a check writes into the table's status and detail columns. One test makes the check itself
 * fail and reads the message.
 */
package com.brimevel.dnd.client.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Dropping, removing and checking files in the main view */
class FilesTest extends TestSupport {

	@Test
	void dropTakesImagesAndRefusesOtherFiles() throws Exception {
		File png = image("note.png", "-size", "10x10", "xc:blue");
		Interface iface = mainViewWith(goodImage(), badImage(), png);

		// Three files were dropped but there are only two rows, because the PNG is refused.
		assertEquals(2, iface.getFilePanel().getTable().getRows().size());
		assertEquals("bad.jpg", cell(iface, 1, 0));
		assertEquals("Only TIFF & JPEG files can be uploaded", iface.getProgressPanel().getDetail().getText());
		assertTrue(iface.getProgressPanel().getCheckButton().isEnabled());
	}

	@Test
	void deleteKeyRemovesTheSelectedRow() throws Exception {
		Interface iface = mainViewWith(goodImage(), badImage());
		FileTable table = iface.getFilePanel().getTable();
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			// Runs whatever action the table binds to the Delete key, as a key press would.
			Object action = table.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
			table.getActionMap().get(action).actionPerformed(null);
		});

		assertEquals(1, table.getRows().size());
		assertEquals(1, table.getFiles().size());
		assertEquals("bad.jpg", cell(iface, 0, 0));
	}

	@Test
	void checkValidatesTheGoodImageAndListsTheErrorsOfTheBadOne() throws Exception {
		Interface iface = mainViewWith(goodImage(), badImage(), cameraImage());
		check(iface);

		assertEquals("OK to upload", cell(iface, 0, 2));
		assertEquals("Validated", cell(iface, 0, 3));
		assertEquals("Amend file", cell(iface, 1, 2));
		// The bad image is 72 ppi and 1000x800; the second argument prints the actual cell text if
		// the assertion fails.
		assertTrue(cell(iface, 1, 3).contains("Image resolution is 72 ppi. Must be 300 ppi | Shortest image dimension"),
				cell(iface, 1, 3));
		// 2999/10 is 299.9 ppi, and this image still passes.
		assertEquals("OK to upload", cell(iface, 2, 2));
		assertTrue(iface.getProgressPanel().getUploadButton().isEnabled());
	}

	@Test
	void checkWithoutIdentifySaysSoAndCanBePressedAgain() throws Exception {
		Interface iface = mainViewWith(goodImage());
		// Pointing identify.path at a missing folder makes the check fail; the property is cleared
		// in finally so later tests use the default.
		System.setProperty("identify.path", "/nonexistent/");
		try {
			check(iface);
		} finally {
			System.clearProperty("identify.path");
		}

		assertTrue(iface.getProgressPanel().getDetail().getText().startsWith("Files could not be checked"));
	}

	/** The good image as a camera writes it, with a fractional resolution (2999/10 ppi) in an EXIF segment */
	private static File cameraImage() throws Exception {
		byte[] jpeg = Files.readAllBytes(goodImage().toPath());
		// The length 42 counts the 44 bytes less the two marker bytes; the offsets 8 and 26 count
		// from "MM" at byte 10, so 26 lands on byte 36, where 2999 and 10 are written.
		ByteBuffer exif = ByteBuffer.allocate(44).putShort((short) 0xffe1).putShort((short) 42)
				.put("Exif\0\0MM\0*".getBytes()).putInt(8).putShort((short) 1).putShort((short) 282)
				.putShort((short) 5).putInt(1).putInt(26).putInt(0).putInt(2999).putInt(10);
		File file = new File(home, "camera.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The segment is placed right after the JPEG's first two bytes.
			out.write(jpeg, 0, 2);
			out.write(exif.array());
			out.write(jpeg, 2, jpeg.length - 2);
		}
		return file;
	}
}
