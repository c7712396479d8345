package com.brimevel.dnd.client.v3;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Vector;

/** Provide a progress monitor from which to update upload progress */
public class HTTPProgressMonitor {
	/** The GUI to set stuff upon */
	private GUIInterface gui = null;
	/** The total length of the uploading data */
	private long totalTransferLength = 0;
	/** The total amount of data that has already been transfered */
	private long totalTransferedLength = 0;
	/** The current file being uploaded */
	private File currentFile = null;
	/** The amount of the current file thats uploaded */
	private long currentFileTransfered = 0;
	/** Recent estimates of the remaining time, for averaging */
	private Vector<Long> timeBuffer = new Vector<Long>();
	/** Save how fast the transfer is occuring for each buffer */
	private Vector<Float> speedBuffer = new Vector<Float>();
	/** Save the last time of transfer */
	long marker = 0;
	/** Skip the first few samples as those go way off the scale */
	private byte delayCount = 0;
	
	/** Set the progress monitor to know the total amount of data to be transfered */
	public HTTPProgressMonitor(GUIInterface guiInterface, long totalSize) {
		gui = guiInterface; //Save the interface to set
		totalTransferLength = totalSize; //Set the total size to transfer
	}
	
	/** Called whenever data is transfered
	 * @param count The amount of the current file transferred so far
	 */
	public void bytesTransferred(long count) {
		long timeDiff = System.currentTimeMillis() - marker; //Time since last
		long bytesMoved = count - currentFileTransfered; //Bytes since last
		currentFileTransfered = count; //Set new total
		setFileProgress(count); //Update file progress bar
		setTotalProgress(count); //Update total progress bar
		float speed = updateSpeed(timeDiff, bytesMoved); //Update transfer speed
		updateETA(speed, count); //Update ETA
		marker = System.currentTimeMillis(); //Save current time
	}
	
	/** Set which file we are currently transfering */
	public void setCurrentFile(File file) {
		totalTransferedLength += currentFileTransfered; //Set to already uploaded
		currentFile = file; //Set current file
		currentFileTransfered = 0; //Set to nothing uploaded
		gui.setStatus("Uploading: "+file.getName()); //Tell the user what file its transfering
		setFileProgress(0); //Reset the file progress bar
		delayCount = 0; //Reset delay count
	}
	
	/** Tell the monitor that the upload has finished */
	public void setToFinished() {
		gui.setETA("0:00 remaining"); //Upload is finished
		gui.setFileProgress(100);
		gui.setTotalProgress(100);
	}

	/** 
	 * Sets the file transfer progress
	 * @param progress The current progress
	 */
	private void setFileProgress(long progress) {
		//Get the %age transfered
		int percent = (int)(((double)progress/currentFile.length())*100);
		gui.setFileProgress(percent); //Update the progress bar
	}

	/** 
	 * Sets the total transfer progress for all files
	 * @param progress The current progress
	 */
	private void setTotalProgress(long progress) {
		//Get the %age transfered
		int percent = (int)((((double)progress+totalTransferedLength)/totalTransferLength)*100);
		gui.setTotalProgress(percent); //Update the progress bar
	}
	
	/**
	 * Update the tranfer speed displayed to the user
	 * @param time Time taken to transfer the data
	 * @param byteDiff The number of bytes transfered in that time
	 */
	private float updateSpeed(long time, long byteDiff) {
		if(time == 0) {
			time = 1;
		}
		float speed = ((float)byteDiff/1024)/((float)time/1000); //The current speed (kb/s)
		if(delayCount > 2) { //Assume its gone off the scale for the first few times
			speedBuffer.add(speed); //Add to the list to do sample averaging
		}else {
			delayCount++; //Add to the number of times we've started
		}
		if(speedBuffer.size() > 20) { //Too many values logged
			speedBuffer.removeElementAt(0); //Knock off the first value
		}
		float avg = 0; //Setup average for transfer speed
		for(int i=0; i<speedBuffer.size(); i++) { //Add up all the values
			avg += speedBuffer.get(i).floatValue();
		}
		avg += speed; //Add current value to total
		avg = avg/(speedBuffer.size()+1); //Get the average transfer speed
		gui.setTransferSpeed((int)avg+" KB/s"); //Update the label to say how fast its going
		
		return avg;
	}

	/**
	 * Work out how long it will take the remaining uploads to transfer and update the GUI to show that
	 * @param speed The current transfer speed of the upload
	 * @param progress The amount of the current file thats been transfered
	 */
	private void updateETA(float speed, double progress) {
		if(speed < 0.1f) {
			speed = 15;
		}
		
		/* Get the amount of data remaining to upload */
		double remainingBytes = totalTransferLength - (progress + totalTransferedLength); 
		double remainingKilobytes = remainingBytes/1024;
		if(speed == 0) {
			speed = 1;
		}
		long remainingSeconds = (long)(remainingKilobytes/speed); //Work out the time remaining
		
		/* Perform sample averaging */
		if(delayCount > 2) { //Assume its gone off the scale for the first few times
			timeBuffer.add(remainingSeconds); //Add to the list to do sample averaging
		}
		if(timeBuffer.size() > 2) { //Too many values logged
			timeBuffer.removeElementAt(0); //Knock off the first value
		}
		long avg = 0; //Get the average time
		for(int i=0; i<timeBuffer.size(); i++) { //Add up all the values
			avg += timeBuffer.get(i).longValue();
		}
		if(timeBuffer.size() < 2) {
			return; //The averages are way off without enough values
		}
		avg = avg/timeBuffer.size(); //Get the average seconds naively
			
		/* Generate string of time */
		long seconds = avg%60; //Work out how many seconds
		long mins = avg/60; //Work out how many mins
		String eta = ""+mins+":"+(new DecimalFormat("00")).format(seconds); //String to update GUI with
		gui.setETA(eta+" remaining"); //Update the GUI
	}
}
