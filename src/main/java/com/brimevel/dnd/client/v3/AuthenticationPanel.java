/*
 * Login form panel that collects an e-mail address and password, which can be prefilled from two
 * Base64-encoded files under Settings.configPath. Clicking the button or pressing Enter in either
 * field hands control to the Listener, through the "login" action command or login(). The caller
 * then calls setWaiting while a login is pending and setFailed when it fails; these toggle the
 * three status labels and the button. getIsPasswordHashed and saveDetails tell the caller whether
 * the fields still hold the loaded details and whether the user wants them remembered.
 */
package com.brimevel.dnd.client.v3;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.xml.bind.DatatypeConverter;

public class AuthenticationPanel extends JPanel{

	private static final long serialVersionUID = -8044844194686611803L;
	private JTextField username = null;
	private JTextField password = null;
	private JLabel status1 = new JLabel("Sorry, we didn't recognize your brimeVel");
	private JLabel status2 = new JLabel("E-mail address and / or password.");
	private JLabel status3 = new JLabel("Please try again.");
	private JCheckBox rememberDetails = new JCheckBox("Remember e-mail address and password",false);
	private JButton ok = new JButton("Login");
	/**
	 * Set only by loadStoredAuthDetails. They stay null when no usable stored details were read,
	 * which makes getIsPasswordHashed return false.
	 */
	private String storedUsername = null; 
	private String storedPassword = null;
	
	public AuthenticationPanel(final Listener listener){
		
		setLayout(new BorderLayout());
		setPreferredSize(Settings.getLoginDimension());
		
		JPanel centrePanel = new JPanel();
		centrePanel.setLayout(new GridLayout(10,1));
		centrePanel.setPreferredSize(new Dimension(50, 200));
		
		JLabel labelUsername = new JLabel("E-mail address:");
		username = new JTextField();
		
		JLabel labelPassword = new JLabel("Password:");
		password = new JPasswordField();
		
		// Must run after both fields are created, because it writes into them through setUsername
		// and setPassword.
		loadStoredAuthDetails();
		
		ok.setActionCommand("login");
		ok.addActionListener(listener);
		
		// Enter in either field is bound, through the "enter" action-map key, to the same
		// listener.login() that the button path leads to.
		username.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		password.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		
		username.getActionMap().put("enter",new AbstractAction("enter"){
			
			private static final long serialVersionUID = -556266322609289126L;

			public void actionPerformed(ActionEvent e) {
				listener.login();
			}
		});
		
		password.getActionMap().put("enter",new AbstractAction("enter"){
			
			private static final long serialVersionUID = 5537500928527122089L;

			public void actionPerformed(ActionEvent e) {
				listener.login();
			}
		});
		
		// loginFailed labels
		status1.setHorizontalAlignment(SwingConstants.CENTER);
		status2.setHorizontalAlignment(SwingConstants.CENTER);
		status3.setHorizontalAlignment(SwingConstants.CENTER);
		
		// not visible by default
		setStatusVisible(false);
		
		centrePanel.add(labelUsername);
		centrePanel.add(username);
		
		centrePanel.add(labelPassword);
		centrePanel.add(password);
		
		centrePanel.add(rememberDetails);
		
		centrePanel.add(ok);
		centrePanel.add(status1);
		centrePanel.add(status2);
		centrePanel.add(status3);
		
		add(centrePanel,BorderLayout.PAGE_START);
		
	}

	
	public String getUsername(){
		return username.getText();
	}
	
	public String getPassword(){
		return password.getText();
	}
	
	/**
	 * True only when both fields still hold exactly the loaded stored username and password, and
	 * that password is 32 characters long. Editing either field after loading makes it false.
	 */
	public boolean getIsPasswordHashed(){
		if (storedUsername != null && storedPassword != null && 
				storedUsername.equals(getUsername())){
			if(storedPassword.equals(getPassword()) && getPassword().length() == 32 ){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Reports the remember checkbox, which loadStoredAuthDetails ticks when a stored password was
	 * loaded.
	 */
	public boolean saveDetails(){
		return rememberDetails.isSelected();
	}
	
	public void setUsername(String user){
		System.out.println("Using set username!");
		username.setText(user);
	}
	
	public void setPassword(String pass){
		System.out.println("Using set password!");
		password.setText(pass);
	}
	
	/**
	 * Shows the failure message and re-enables the button that setWaiting disabled, restoring its
	 * label.
	 */
	public void setFailed(){
		setStatusVisible(true);
		ok.setText("Login");
		ok.setEnabled(true);
	}
	
	public void setWaiting(){
		setStatusVisible(false);
		ok.setEnabled(false);
		ok.setText("Please Wait");
	}
	
	private void setStatusVisible(boolean visible){
		status1.setVisible(visible);
		status2.setVisible(visible);
		status3.setVisible(visible);
	}
	
	/**
	 * Reads a single line (Base64) encoded file from disk, decodes the data to get authentication details.
	 * If there is an error or there is no file, do nothing, otherwise insert authentication details
	 */
	private void loadStoredAuthDetails(){
		// Username and password are kept in separate files, each expected to hold one Base64 line.
		File file = new File(Settings.configPath + "u.dat");
		File file2 = new File(Settings.configPath + "p.dat");
		String theUsername, thePassword;
		BufferedReader br;
		BufferedReader br2;
				
		// get the username
		try{
			// A missing file raises FileNotFoundException, which is caught below as IOException,
			// so the form simply starts empty.
			br = new BufferedReader(
					new InputStreamReader(
							new FileInputStream(file))
			);
			theUsername = Objects.toString(br.readLine(), ""); // an empty file holds no details
			// new String(byte[]) decodes the Base64 bytes with the platform default charset.
			theUsername = new String(DatatypeConverter.parseBase64Binary(theUsername));
			System.out.println(theUsername);
			br.close();
		}catch(IOException ex){
			return;
		}
		
		// A decoded username shorter than 3 characters is treated as absent, and the password file
		// is then never read.
		if(theUsername.length() < 3){
			return;
		}
		setUsername(theUsername);
		storedUsername = theUsername;
		
		try{
			br2 = new BufferedReader(
							  new InputStreamReader(
							  new FileInputStream(file2))
							  );
			thePassword = Objects.toString(br2.readLine(), "");
			thePassword = new String(DatatypeConverter.parseBase64Binary(thePassword));
			br2.close();
			// An empty decoded password leaves the password field blank and the checkbox unticked,
			// while the username stays filled in.
			if(thePassword.length() >= 1){
				setPassword(thePassword);
				storedPassword = thePassword;
				rememberDetails.setSelected(true);
				
			}
		}catch(IOException ex){
			return;
		}
	}
	
}
