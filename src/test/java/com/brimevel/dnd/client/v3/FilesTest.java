package com.brimevel.dnd.client.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Dropping, removing and checking files in the main view */
class FilesTest extends TestSupport {

	@Test
	void dropTakesImagesAndRefusesOtherFiles() throws Exception {
		File png = image("note.png", "-size", "10x10", "xc:blue");
		Interface iface = mainViewWith(goodImage(), badImage(), png);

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
			Object action = table.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
			table.getActionMap().get(action).actionPerformed(null);
		});

		assertEquals(1, table.getRows().size());
		assertEquals(1, table.getFiles().size());
		assertEquals("bad.jpg", cell(iface, 0, 0));
	}

	@Test
	void checkValidatesTheGoodImageAndListsTheErrorsOfTheBadOne() throws Exception {
		Interface iface = mainViewWith(goodImage(), badImage());
		check(iface);

		assertEquals("OK to upload", cell(iface, 0, 2));
		assertEquals("Validated", cell(iface, 0, 3));
		assertEquals("Amend file", cell(iface, 1, 2));
		assertTrue(cell(iface, 1, 3).contains("Image resolution is 72 ppi. Must be 300 ppi | Shortest image dimension"),
				cell(iface, 1, 3));
		assertTrue(iface.getProgressPanel().getUploadButton().isEnabled());
	}
}
