package com.brimevel.dnd.client.v3;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/** A thread to act as an intermediate between the HTTPClient and the GUI */
public class HTTPInterface implements Runnable {
	/** The inner interface used to actually upload the files */
	private HTTPClient http = null;
	
	/** The files to be uploaded */
	private volatile Vector<File> files = null;
	
	/** The GUI to use to interact */
	private GUIInterface gui = null;
	
	/** Halt the transfer */
	private volatile boolean halt = false;
	
	/** Create a HTTPInterface instance */
	public HTTPInterface() {
		
	}
	
	/** Connect to the server
	 * @param username The user's username
	 * @param password The user's password
	 * @throws IOException If an error happened whilst connecting
	 */
	public void connect(String username, String password) throws IOException {
		try {
			if(http != null) {
				http.quit(); //Disconnect from the server
			}
		}catch(IOException e) {
			//Its possible that the client wouldn't have disconnected - this is done so we don't wait around for that to happen
		}
		http = null;
		http = new HTTPClient(); //Create a new client
		http.authenticate(username, password); //Authenticate with the server
	}
	
	/** Disconnect from the server */
	public void disconnect() {
		try {
			if(http != null) {
				http.quit(); //Disconnect from the server
			}
		}catch(IOException e) {
			//Its possible that the client wouldn't have disconnected - this is done so we don't wait around for that to happen
		}
	}
	
	/** Set which GUI to interact with
	 * @param guiInterface The GUI to interact with
	 */
	public void setGUI(GUIInterface guiInterface) {
		gui = guiInterface;
	}
	
	/** Halt the transfer of all files */
	public void halt() {
		halt = true; //Set halt
		http.cancelTransfer();
	}
	
	/** Set the files for upload
	 * @param fileList The files to upload
	 */
	public void setFiles(Vector<File> fileList) {
		files = fileList;
	}
	
	/** Transfer the listed files to the server */
	public void run() {
		halt = false; //Reset our cancel
		long size = 0; //The total size to transfer
		for(int i=0; i<files.size(); i++) {
			size += files.get(i).length();
		}
		HTTPProgressMonitor monitor = new HTTPProgressMonitor(gui, size); //Set up the progress monitor
		http.setProgressMonitor(monitor);
		
		int i = 0;
		for(i=0; (i<files.size()) && (!halt); i++) {
			monitor.setCurrentFile(files.get(i)); //Set current file
			try {
				String imageStatus = gui.getStatus(i);
				if(imageStatus.equals("OK to upload")) { //Check if the file is ok to upload
					gui.changeStatus(i,"Uploading"); //Set to uploading
					upload(files.get(i)); //Upload the files
					if(! halt) {
						gui.changeStatus(i,"Processing"); //Set to processing
						gui.changeStatus(i,http.confirmUpload(files.get(i))); //Confirm the upload
					}else { //Upload halted
						gui.changeStatus(i, "Cancelled");
					}
				}else { //If not allowed, mark as not uploaded
					gui.changeStatus(i,"Not uploaded"); //Let the user know it was skipped
				}
			}catch(IOException e) { //Upload error
				if(halt) { //Upload halted part way through
					gui.changeStatus(i, "Cancelled");
					continue;
				}
				gui.setStatus(files.get(i).getName()+" Failed"); //Set text of what has failed
				gui.changeStatus(i,"Failed"); //Set file status to failed
				gui.setDetail("Connection Error"); //Detail the failings
			}
		}
		for(; i<files.size(); i++) {
			gui.changeStatus(i, "Cancelled"); //Tell the user the rest cancelled
		}
		if(! halt) {
			gui.setStatus("Upload finished!"); //Tell user its done
			gui.setDetail("Please now caption & keyword your images"); //Guide the user
			gui.setCheckButtonEnabled(true); //Enable the check button
			gui.setUploadButtonEnabled(false); //Disable the upload button
		}
		monitor.setToFinished();
		gui.setToClear();
		http.setProgressMonitor(null); //Unset the progress monitor
		halt = false; //Must have cleared halt marker
	}
	
	/** Upload a file via HTTP
	 * @param file The file to upload
	 * @throws IOException If there was a problem transferring the file
	 */
	private void upload(File file) throws IOException {
		System.out.println("Uploading "+file.toString());
		http.upload(file); //Upload the file
	}
}
