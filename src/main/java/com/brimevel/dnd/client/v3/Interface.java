/*
 * Builds the program's single main window and wires its parts together. One GUIInterface wrapping
 * this frame is shared by the HTTP worker, the checker and the Listener, and that Listener is
 * handed to each panel so their buttons report to it. The window starts with only the login panel,
 * and setToMainView later swaps in the file table and the progress panel. Closing the window first
 * saves its location and size to a file, then ends the HTTP session before the JVM exits.
 */
package com.brimevel.dnd.client.v3;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/** The main window: the login panel first, then the file table with the progress panel below it */
public class Interface extends JFrame{

	private static final long serialVersionUID = 2874306557915374129L;
	private AuthenticationPanel authPanel = null;
	private FileViewPanel filePanel = null;
	private ProgressPanel progressPanel = null;
	/**
	 * Kept as a field because the close handler ends its session.
	 */
	private HTTPInterface http = null;

	public Interface(){
		
		super("brimeVel DND " + Settings.getVersion());
		
		GUIInterface gui = new GUIInterface(this);
		http = new HTTPInterface();
		http.setGUI(gui);
		Checker checker = new Checker();
		checker.setGUI(gui);
		// Built after http and checker because it holds them, and before the panels because each
		// panel needs it.
		Listener listener = new Listener(this, gui, http, checker);
		
		authPanel = new AuthenticationPanel(listener);
		filePanel = new FileViewPanel(listener, gui);
		progressPanel = new ProgressPanel(listener);
		
		// menu
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("Help");
		JMenuItem helpItem = new JMenuItem("Help");
		helpItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){showHelp();}
		});
		JMenuItem aboutItem = new JMenuItem("About");
		aboutItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){new About(Interface.this).setVisible(true);}
		});
		menu.add(helpItem);
		menu.add(aboutItem);
		menuBar.add(menu);
		setJMenuBar(menuBar);
		
		getContentPane().add(authPanel, BorderLayout.CENTER);
		// pack sizes the frame to the login panel before the stored location is applied.
		pack();
		setLocation(Settings.getLocation());
		
		// on close: remember where the window was, end the session, then exit
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// JFrame runs window listeners before it carries out EXIT_ON_CLOSE, so this handler
		// finishes before the JVM exits.
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				storeFrameState();
				http.disconnect();
			}
		});
		
	}
	
	public FileViewPanel getFilePanel(){return filePanel;}
	
	public ProgressPanel getProgressPanel(){return progressPanel;}
	
	public AuthenticationPanel getAuthenticationPanel(){return authPanel;}
	
	/** Replace the login panel by the file table and the progress panel */
	public void setToMainView(){
		getContentPane().removeAll();
		// filePanel gets a parent only here, which the tests use to tell that the main view is
		// showing; pack then resizes the frame to the new panels.
		getContentPane().add(filePanel, BorderLayout.CENTER);
		getContentPane().add(progressPanel, BorderLayout.PAGE_END);
		pack();
		repaint();
	}
	
	/** Show the help page in a window of its own */
	private void showHelp(){
		// A new JFrame keeps the default HIDE_ON_CLOSE, so closing the help window does not end
		// the program.
		JFrame help = new JFrame("brimeVel DND - Help");
		help.setSize(Settings.getHelpDimension());
		JEditorPane page = new JEditorPane();
		page.setEditable(false);
		try{
			page.setPage(Settings.getHelpURL());
		}catch(IOException ex){
			page.setText("The help page could not be loaded: " + ex.toString());
		}
		help.getContentPane().add(new JScrollPane(page));
		help.setVisible(true);
	}
	
	/** Write the window's location, then its size, where Settings reads them at the next start */
	private void storeFrameState(){
		try{
			// configPath is joined to the file name with no separator added, so it must already
			// end with one.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(Settings.configPath + "jframe.dat"));
			oos.writeObject(getLocation());
			oos.writeObject(getSize());
			oos.close();
		}catch(IOException ex){
			System.err.println("Error saving JFrame settings!\n" + ex.toString());
		}
	}
	
	public static void main(String[] args) throws Exception{
		SwingUtilities.invokeAndWait(new Runnable(){
			public void run(){
				new Interface().setVisible(true);
			}
		});
	}

}
