/*
 * Builds the About dialog, sized by Settings.getAboutDimension(). An image sits on the west side
 * of the content pane, and a centred HTML label with the version from Settings fills the centre.
 */
package com.brimevel.dnd.client.v3;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class About extends JDialog{

	private static final long serialVersionUID = -489517038081339082L;
	
	public About(JFrame frame){
		
		super(frame, "brimeVel DND - About");
		
		setSize(Settings.getAboutDimension());
		
		// image
		JLabel image = null;
		// getResource returns null when the image is not on the classpath, and the ImageIcon URL
		// constructor then throws NullPointerException. The catch falls back to loading the same
		// path relative to the working directory.
		try{
			image = new JLabel(new ImageIcon(About .class.getResource("/images/fLDND.png")));
		}catch(NullPointerException ex){
			image = new JLabel(new ImageIcon("images/fLDND.png"));
		}
		image.setHorizontalAlignment(JLabel.RIGHT);
		
		// text
		String text = "<u>brimeVel Drag & Drop</u><br><br>";
		text += "Version " + Settings.getVersion() + "<br><br>";
		text += "<i><small>Copyright Example Media Limited</small></i>";
		JLabel about = new JLabel("<html><div style=\"text-align: center;\">" + text + "</dev></html>");
		about.setHorizontalAlignment(JLabel.CENTER);
		about.setVerticalAlignment(JLabel.CENTER);
		
		getContentPane().add(image, BorderLayout.WEST);
		getContentPane().add(about, BorderLayout.CENTER);
		
	}
	
	
	
}
