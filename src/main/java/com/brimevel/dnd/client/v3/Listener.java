package com.brimevel.dnd.client.v3;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

/** Takes the button, key and drop events of every screen and starts the work they ask for */
public class Listener implements ActionListener, DropTargetListener{

	private Interface iface = null;
	private GUIInterface gui = null;
	private HTTPInterface http = null;
	private Checker checker = null;

	public Listener(Interface iface, GUIInterface gui, HTTPInterface http, Checker checker){
		this.iface = iface;
		this.gui = gui;
		this.http = http;
		this.checker = checker;
	}

	public void actionPerformed(ActionEvent e){
		String command = e.getActionCommand();
		FileTable table = iface.getFilePanel().getTable();
		
		if(command.equals("login")){
			login();
		}else if(command.equals("check")){
			gui.setReadyToCheck();
			checker.setFiles(table.getFiles());
			new Thread(checker).start();
		}else if(command.equals("upload")){
			gui.setToUploading();
			gui.setDNDEnabled(false);
			http.setFiles(table.getFiles());
			new Thread(http).start();
		}else if(command.equals("cancel")){
			http.halt();
		}else if(command.equals("clear")){
			gui.clearFileTable();
			gui.setReadyToCheck();
			gui.setDNDEnabled(true);
		}
	}

	/** Log in with the details typed in the authentication panel, off the event thread */
	public void login(){
		final AuthenticationPanel authPanel = iface.getAuthenticationPanel();
		final String username = authPanel.getUsername();
		final boolean save = authPanel.saveDetails();
		String password = authPanel.getPassword();
		// the stored details already hold the hash that is sent
		if(!authPanel.getIsPasswordHashed()){
			password = md5(password);
		}
		final String hash = password;
		
		gui.setToWaiting();
		new Thread(new Runnable(){
			public void run(){
				try{
					http.connect(username, hash);
				}catch(IOException ex){
					System.err.println("Login failed: " + ex.toString());
					gui.setToFailed();
					return;
				}
				storeAuthDetails(save, username, hash);
				gui.setToAuthenticated();
			}
		}).start();
	}

	/** Remove the selected files from the table */
	public void remove(){
		iface.getFilePanel().getTable().remove();
	}

	public void drop(DropTargetDropEvent dtde){
		try{
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			@SuppressWarnings("unchecked")
			List<File> files = (List<File>)dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			iface.getFilePanel().getTable().addFiles(files.toArray(new File[0]));
			gui.setCheckButtonEnabled(true);
			dtde.dropComplete(true);
		}catch(Exception ex){
			System.err.println("Drop failed: " + ex.toString());
			dtde.dropComplete(false);
		}
	}

	public void dragEnter(DropTargetDragEvent dtde){}

	public void dragOver(DropTargetDragEvent dtde){}

	public void dropActionChanged(DropTargetDragEvent dtde){}

	public void dragExit(DropTargetEvent dte){}

	/**
	 * Writes the e-mail address and the password's hash (Base64, one line each) where
	 * AuthenticationPanel reads them, or deletes them when they are not to be remembered.
	 */
	private void storeAuthDetails(boolean save, String username, String hash){
		File file = new File(Settings.configPath + "u.dat");
		File file2 = new File(Settings.configPath + "p.dat");
		if(!save){
			file.delete();
			file2.delete();
			return;
		}
		try{
			FileWriter fw = new FileWriter(file);
			fw.write(DatatypeConverter.printBase64Binary(username.getBytes()) + "\n");
			fw.close();
			FileWriter fw2 = new FileWriter(file2);
			fw2.write(DatatypeConverter.printBase64Binary(hash.getBytes()) + "\n");
			fw2.close();
		}catch(IOException ex){
			System.err.println("Could not store the login details: " + ex.toString());
		}
	}

	/** The MD5 hash of the text, as 32 lower case hex characters */
	private static String md5(String text){
		try{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			return String.format("%032x", new BigInteger(1, digest));
		}catch(NoSuchAlgorithmException ex){
			throw new RuntimeException(ex);
		}
	}

}
