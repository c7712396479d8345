/*
 * Lays out the upload progress area as six equal-height rows: the status text, the per-file bar,
 * the total bar, speed and ETA side by side, the detail text, and the check and upload buttons.
 * Both buttons are wired to the Listener by their action command.
 */
package com.brimevel.dnd.client.v3;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** The progress bars, status texts and buttons shown below the file table */
public class ProgressPanel extends JPanel{

	private static final long serialVersionUID = 4420733317964839870L;
	/**
	 * Both bars run from 0 to 100, so callers set percentages.
	 */
	private JProgressBar fileProgress = new JProgressBar(0, 100);
	private JProgressBar totalProgress = new JProgressBar(0, 100);
	private JLabel status = new JLabel(" ");
	private JLabel detail = new JLabel(" ");
	private JLabel transferSpeed = new JLabel(" ");
	private JLabel eta = new JLabel(" ", JLabel.RIGHT);
	private JButton uploadButton = new JButton("Upload validated files now");
	private JButton checkButton = new JButton("Check files");

	public ProgressPanel(Listener listener){
		
		setLayout(new GridLayout(6, 1));
		
		fileProgress.setStringPainted(true);
		totalProgress.setStringPainted(true);
		
		// both buttons are off until files are added and checked
		uploadButton.setActionCommand("upload");
		// Listener dispatches on the action command string, not on the button object.
		uploadButton.addActionListener(listener);
		uploadButton.setEnabled(false);
		checkButton.setActionCommand("check");
		checkButton.addActionListener(listener);
		checkButton.setEnabled(false);
		
		JPanel speedPanel = new JPanel(new GridLayout(1, 2));
		speedPanel.add(transferSpeed);
		speedPanel.add(eta);
		
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
		buttonPanel.add(checkButton);
		buttonPanel.add(uploadButton);
		
		add(status);
		add(fileProgress);
		add(totalProgress);
		add(speedPanel);
		add(detail);
		add(buttonPanel);
		
	}
	
	public JProgressBar getFileProgress(){return fileProgress;}
	
	public JProgressBar getTotalProgress(){return totalProgress;}
	
	public JLabel getStatus(){return status;}
	
	public JLabel getDetail(){return detail;}
	
	public JLabel getTransferSpeed(){return transferSpeed;}
	
	public JLabel getETA(){return eta;}
	
	/**
	 * Handed out so that other code can change the button's label and command; the tests see its
	 * command become "cancel" and its text "Clear List".
	 */
	public JButton getUploadButton(){return uploadButton;}
	
	public JButton getCheckButton(){return checkButton;}

}
