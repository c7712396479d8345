/*
 * Wraps a FileTable in a scroll pane and registers the shared Listener as a drop handler on both,
 * so files can be dropped on the rows or on empty viewport space. Delete and Backspace on the
 * table call listener.remove(). getTable exposes the table to the rest of the program.
 */
package com.brimevel.dnd.client.v3;

import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class FileViewPanel extends JPanel{

	private static final long serialVersionUID = -8644293542403256813L;
	private volatile FileTable table = null;
	private DropTarget tableDropTarget = null;
	private DropTarget scrollDropTarget = null;

	public FileViewPanel(final Listener listener,GUIInterface gui){
		super();

		setLayout(new BorderLayout());

		this.table = new FileTable(gui);
		JScrollPane tableScroll = new JScrollPane(table);
		// drop targets on both the table and its scroll pane
	    tableDropTarget = new DropTarget(this.table, listener);
	    scrollDropTarget = new DropTarget(tableScroll, listener);

	    // Delete / backspace to delete from table
	    table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "remove");
	    table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "remove");
	    table.getActionMap().put("remove", new AbstractAction("remove"){
			private static final long serialVersionUID = -3883658590842436521L;
			public void actionPerformed(ActionEvent a){listener.remove();}
	    });

	    add(tableScroll,BorderLayout.CENTER);

	}

	public FileTable getTable(){return table;}

	/**
	 * Both targets are switched together; otherwise drops would still be accepted through the
	 * other component.
	 */
	public void setDropEnabled(boolean enabled){
		tableDropTarget.setActive(enabled);
		scrollDropTarget.setActive(enabled);
	}

}
