package com.brimevel.dnd.client.v3;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/** An interface to allow other threads to easily alter the GUI */
public class GUIInterface {
	/** The outer interface within which all of this goes on */
	private Interface iface = null;
	
	/** Generate the new GUI interface
	 * @param i The main interface this sits around
	 */
	public GUIInterface(Interface i) {
		iface = i;
	}
	
	/** Set the status in the file table of a particular file
	 * @param index The index of the file
	 * @param status The new status of the file
	 */
	public void changeStatus(int index, String status) {
		FileViewPanel filePanel = iface.getFilePanel();
		final FileTable fileTable = filePanel.getTable();
		
		if(SwingUtilities.isEventDispatchThread()) {
			fileTable.updateStatus(index, status);
		}else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						fileTable.updateStatus(index, status);
					}
				});
			}catch(Exception e) {
				exception(e);
			}
		}
	}
	
	/** Get the current status of a file in the table
	 * @param index The index of the file in the table
	 * @return The current state of the file
	 */
	public String getStatus(int index) {
		FileViewPanel filePanel = iface.getFilePanel();
		final FileTable fileTable = filePanel.getTable();
		
		return fileTable.getStatus(index);
	}
	
	/** Set the conformity of a single file
	 * @param index The index of the file in the table
	 * @param conformity The conformity state of the file
	 */
	public void changeConformity(int index, String conformity) {
		FileViewPanel filePanel = iface.getFilePanel();
		final FileTable fileTable = filePanel.getTable();
		
		if(SwingUtilities.isEventDispatchThread()) {
			fileTable.updateConformity(index, conformity);
		}else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						fileTable.updateConformity(index, conformity);
					}
				});
			}catch(Exception e) {
				exception(e);
			}
		}
	}
	
	/** Erase the file list table */
	public void clearFileTable() {
		FileViewPanel filePanel = iface.getFilePanel();
		final FileTable fileTable = filePanel.getTable();
		
		if(SwingUtilities.isEventDispatchThread()) {
			fileTable.clearTable();
		}else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						fileTable.clearTable();
					}
				});
			}catch(Exception e) {
				exception(e);
			}
		}
	}
	
	/** Set the DND capability to being on or off
	 * @param enabled Whether DND is enabled
	 */
	public void setDNDEnabled(boolean enabled) {
		FileViewPanel filePanel = iface.getFilePanel();
		
		if(SwingUtilities.isEventDispatchThread()) {
			filePanel.setDropEnabled(enabled);
		}else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						filePanel.setDropEnabled(enabled);
					}
				});
			}catch(Exception e) {
				exception(e);
			}
		}
	}
	
	/** Update the file progress
	 * @param percent The percentage of the current file thats complete
	 */
	public void setFileProgress(int percent) {
		ProgressPanel progressPanel = iface.getProgressPanel();
		JProgressBar bar = progressPanel.getFileProgress();
		setProgress(percent, bar);
	}
	
	/** Update the total progress
	 * @param percent The percentage of all the uploads thats complete
	 */
	public void setTotalProgress(int percent) {
		ProgressPanel progressPanel = iface.getProgressPanel();
		JProgressBar bar = progressPanel.getTotalProgress();
		setProgress(percent, bar);
	}
	
	/** Update a given progress bar
	 * @param percent The percentage of the bar to be filled
	 * @param bar The actual progress bar to be updated
	 */
	private void setProgress(int percent, JProgressBar bar) {
		if(SwingUtilities.isEventDispatchThread()) {
			bar.setValue(percent);
		}else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						bar.setValue(percent);
					}
				});
			}catch(Exception e) {
				exception(e);
			}
		}
	}
	
	/** Update the top status text shown on the progress views
	 * @param text The text to set it to
	 */
	public void setStatus(String text) {
		ProgressPanel progressPanel = iface.getProgressPanel();
		JLabel label = progressPanel.getStatus();
		setText(text, label);
	}
	
	/** Update the detail text shown on the progress views
	 * @param text The text to set it to
	 */
	public void setDetail(String text) {
		ProgressPanel progressPanel = iface.getProgressPanel();
		JLabel label = progressPanel.getDetail();
		setText(text, label);
	}
	
	/** Temporary update the detail text on the progress views (it will return after a given length of time)
	 * @param text The new text to show
	 * @param seconds The length of time to show it for
	 */
	public void setTempDetail(String text, int seconds) {
		final Timer timer = new Timer(true); //Timer to return the text (a daemon thread, so it never holds the program open)
		final String newText = " "; //The text to return
		
		setDetail(text); //Show the new text
		timer.schedule(new TimerTask() { //Set up the switch back
			public void run() {
				setDetail(newText); //Set back to blank
				timer.cancel(); //End the timer's thread
			}
		}, seconds * 1000);
	}
	
	/** Set the transfer speed displayed on the views
	 * @param text The text to show
	 */
	public void setTransferSpeed(String text) {
		ProgressPanel progressPanel = iface.getProgressPanel();
		JLabel label = progressPanel.getTransferSpeed();
		setText(text, label);
	}
	
	/** Set the ETA (Estimated Time of Arrival) text shown on the progress views
	 * @param text The ETA text to show
	 */
	public void setETA(String text) {
		ProgressPanel progressPanel = iface.getProgressPanel();
		JLabel label = progressPanel.getETA();
		setText(text, label);
	}
	
	/** Update the label text
	 * @param text The new text to show on the label
	 * @param label The actual label to update
	 */
	private void setText(String text, JLabel label) {
		if(SwingUtilities.isEventDispatchThread()) {
			label.setText(text);
		}else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						label.setText(text);
					}
				});
			}catch(Exception e) {
				exception(e);
			}
		}
	}
	
	/** Enable or Disable the Upload button
	 * @param enabled Whether or not to show the button as active
	 */
	public void setUploadButtonEnabled(boolean enabled) {
		ProgressPanel progressPanel = iface.getProgressPanel();
		final JButton button = progressPanel.getUploadButton();
		
		if(SwingUtilities.isEventDispatchThread()) {
			button.setEnabled(enabled);
		}else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						button.setEnabled(enabled);
					}
				});
			}catch(Exception e) {
				exception(e);
			}
		}
	}
	
	/** Enable or Disable the Check button
	 * @param enabled Whether or not to show the button as active
	 */
	public void setCheckButtonEnabled(boolean enabled) {
		ProgressPanel progressPanel = iface.getProgressPanel();
		final JButton button = progressPanel.getCheckButton();
		
		if(SwingUtilities.isEventDispatchThread()) {
			button.setEnabled(enabled);
		}else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						button.setEnabled(enabled);
					}
				});
			}catch(Exception e) {
				exception(e);
			}
		}
	}
	
	/** Set the text on the Upload button
	 * @param text The text to show on the button
	 */
	public void setUploadButtonText(String text) {
		ProgressPanel progressPanel = iface.getProgressPanel();
		final JButton button = progressPanel.getUploadButton();
		
		if(SwingUtilities.isEventDispatchThread()) {
			button.setText(text);
		}else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						button.setText(text);
					}
				});
			}catch(Exception e) {
				exception(e);
			}
		}
	}
	
	/** What action to perform when the button is clicked
	 * @param command The action's text
	 */
	public void setButtonAction(String command) {
		ProgressPanel progressPanel = iface.getProgressPanel();
		final JButton button = progressPanel.getUploadButton();
		
		if(SwingUtilities.isEventDispatchThread()) {
			button.setActionCommand(command);
		}else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						button.setActionCommand(command);
					}
				});
			}catch(Exception e) {
				exception(e);
			}
		}
	}
	
	/** Set the display to uploading mode */
	public void setToUploading() {
		setUploadButtonText("Cancel Upload");
		setButtonAction("cancel");
		setCheckButtonEnabled(false);
	}
	
	/** Set the display to 'clear list' mode */
	public void setToClear() {
		setUploadButtonText("Clear List");
		setButtonAction("clear");
		setUploadButtonEnabled(true);
	}
	
	/** Set the display to ready to upload */
	public void setReadyToUpload() {
		setFileProgress(0);
		setTotalProgress(0);
		setTransferSpeed(" ");
		setETA(" ");
		setUploadButtonText("Upload validated files now");
		setButtonAction("upload");
		setUploadButtonEnabled(false);
		setDetail(" ");
	}
	
	/** Set the display to ready to check mode */
	public void setReadyToCheck() {
		setFileProgress(0);
		setTotalProgress(0);
		setTransferSpeed(" ");
		setETA(" ");
		setUploadButtonText("Upload validated files now");
		setButtonAction("upload");
		setUploadButtonEnabled(false);
		setDetail(" ");
		setCheckButtonEnabled(false);
	}
	
	/** Set the display to the failed to login mode */
	public void setToFailed() {
		AuthenticationPanel authPanel = iface.getAuthenticationPanel();
		if(SwingUtilities.isEventDispatchThread()) {
			authPanel.setFailed();
		}else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						authPanel.setFailed();
					}
				});
			}catch(Exception e) {
				exception(e);
			}
		}
	}
	
	/** Set the display to the waiting for login mode */
	public void setToWaiting() {
		AuthenticationPanel authPanel = iface.getAuthenticationPanel();
		if(SwingUtilities.isEventDispatchThread()) {
			authPanel.setWaiting();
		}else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						authPanel.setWaiting();
					}
				});
			}catch(Exception e) {
				exception(e);
			}
		}
	}
	
	/** Set the display to the show we're authenticated view */
	public void setToAuthenticated() {
		if(SwingUtilities.isEventDispatchThread()) {
			iface.setToMainView();
		}else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						iface.setToMainView();
					}
				});
			}catch(Exception e) {
				exception(e);
			}
		}
	}
	
	/** Handle exceptions related to this class (they are ignored)
	 * @param e The exception to handle
	 */
	@SuppressWarnings("unused")
	private void exception(Exception e) {
	}
}
