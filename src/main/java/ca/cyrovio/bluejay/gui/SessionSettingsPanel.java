package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.session.SessionManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * This class displays the dialog for User Profile information.
 **/
public class SessionSettingsPanel extends JPanel
				implements ActionListener {

	private JFrame frame;
	private JPanel profilePanel;

	// option, when show option dialog is a panel with no ok/cancel buttons,
	// is null. Otherwise the options are one or more words defining options.

	private String[] options;

	private JTextField newEmail;
	private JTextField confirmEmail;
	private JPasswordField oldPassword;
	private JPasswordField newPassword;
	private JPasswordField confirmPassword;

	private JLabel userNameLabel;
	private JLabel editProfileLabel;

	private SessionManager sessionManager;
	private boolean isAnApplet;

	private static Logger logger = Logger.getLogger(SessionSettingsPanel.class);

	/**
	 * Constructor for SessionSettingsPanel, creates the initial dialog with
	 * the Profile tab.
	 **/
	public SessionSettingsPanel() {
		// A 1x1 grid makes the single tabbed pane fill the whole panel.
		super(new GridLayout(1, 1));

		JTabbedPane tabbedPane = new JTabbedPane();

		// make the profile panel
		userNameLabel = new JLabel("");
		// userNameLabel must exist before this call because the profile panel adds it.
		profilePanel = makeProfilePanel();
		tabbedPane.addTab("Profile", null, profilePanel,"User Information");

		options = new String[] {"Done"};
		add(tabbedPane);
	}

	/**
	 * Makes the dialog for the Profile Tab which when selected from the initial panel,
	 * displays the user name and an option to change the e-mail address or password.
	 **/
	private JPanel makeProfilePanel()
	{
		JPanel panel = new JPanel(false);
		panel.setLayout(new GridBagLayout());
		// One constraints object is reused across adds, and values persist between them. Row 2
		// keeps the PAGE_START anchor and the 10-pixel top inset set for row 1.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;

		JLabel label = new JLabel("Email:   ");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		c.ipady = 30;
		c.weighty = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		panel.add(label,c);

		c.weighty = 1.0;
		c.gridx = 1;
		c.gridy = 0;
		panel.add(userNameLabel,c);

		JButton editProfile = new JButton("Change Email/Password");
		editProfile.addActionListener(this);
		editProfile.setActionCommand("Edit Profile");
		c.ipady = 0;	//reset to default
		c.weighty = 1.0;   //request any extra vertical space
		c.anchor = GridBagConstraints.PAGE_START; //top of space
		c.insets = new Insets(10,0,0,0);  //top padding
		c.gridx = 0;
		c.gridy = 1;		//second row
		c.gridwidth = 2;	  // 2 columns wide
		panel.add(editProfile, c);

		c.gridx = 0;
		c.gridy = 2;		//third row
		c.gridwidth = 2;	// 2 columns wide
		panel.add(new JLabel(""),c);  //empty space

		return panel;
	}

	/**
	 * For the option 'Edit Profile' (at the bottom of the Profile tab),
	 * creates a panel with two buttons: "Change Email" or "Change Password".
	 **/
	private JComponent makeEditProfilePanel() {

		JPanel panel = new JPanel(false);
		panel.setLayout(new GridLayout(0,1));

		// The label is rebuilt each time the panel is made. Change Email and Change Password exist
		// only on this panel, so the label is non-null when they fire.
		editProfileLabel = new JLabel("");
		JButton changeEmail = new JButton("Change Email");
		changeEmail.setActionCommand("Change Email");
		changeEmail.addActionListener(this);

		JButton changePassword = new JButton("Change Password");
		changePassword.setActionCommand("Change Password");
		changePassword.addActionListener(this);

		panel.add(editProfileLabel);
		panel.add(changeEmail);
		panel.add(changePassword);

		return panel;
	}

	/**
	 * For the option 'Change Email' (at the bottom of the Profile tab),
	 * creates a panel for information required to change the e-mail address.
	 * The information includes new email address and a confirmation of the e-mail address.
	 **/
	private JComponent makeEditEmailPanel() {
		JPanel panel = new JPanel(false);
		panel.setLayout(new GridLayout(0,1));

		JPanel newCredsPane = new JPanel(false);
		// Two columns pair each caption with its field; rows are added as needed.
		newCredsPane.setLayout(new GridLayout(0,2));

		newCredsPane.add(new JLabel("New Email:"));
		newEmail = new JTextField();
		newCredsPane.add(newEmail);
		newCredsPane.add(new JLabel("Confirm New Email:"));
		confirmEmail = new JTextField();
		newCredsPane.add(confirmEmail);
		panel.add(newCredsPane);
		JLabel note = new JLabel("This will be your log-in name. Please record it for future reference.");
		panel.add(note);
		return panel;
	}

	/**
	 * For the option 'Change Password' (at the bottom of the Profile tab),
	 * creates a panel for changing the password.
	 **/
	private JComponent makeEditPasswordPanel() {
		JPanel panel = new JPanel(false);
		panel.setLayout(new GridLayout(0,1));

		JPanel newCredsPane = new JPanel(false);
		newCredsPane.setLayout(new GridLayout(0,2));

		newCredsPane.add(new JLabel("Old Password:"));
		oldPassword = new JPasswordField();
		newCredsPane.add(oldPassword);
		newCredsPane.add(new JLabel("New Password:"));
		newPassword = new JPasswordField();
		newCredsPane.add(newPassword);
		newCredsPane.add(new JLabel("Confirm New Password:"));
		confirmPassword = new JPasswordField();
		newCredsPane.add(confirmPassword);
		panel.add(newCredsPane);
		JLabel note = new JLabel("This will be your password. Please record or remember it for future reference.");
		panel.add(note);
		return panel;
	}

	/**
	 * Invoked to handle actions of the Profile tab.
	 * The actions include: change email, change password
	 * and edit profile.
	 **/
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Change Email")) {
			editProfileLabel.setText("Changing Email...");
			JPanel changeEmailPanel = (JPanel)makeEditEmailPanel();
			options = new String[]{"OK", "Cancel"};
			boolean emailChanged = false;
			// The same panel is shown on every retry, so typed text survives a failed attempt. The
			// loop ends on success, Cancel, or closing the window.
			while (!emailChanged){
				int result = JOptionPane.showOptionDialog (frame,
   	      			changeEmailPanel, "Change Email", JOptionPane.OK_CANCEL_OPTION,
       	  			JOptionPane.PLAIN_MESSAGE,null, options,  null);
				// With a custom options array the result is the chosen index: "OK" is 0, matching
				// OK_OPTION, and "Cancel" is 1. Closing the window returns CLOSED_OPTION.
				if (result == JOptionPane.OK_OPTION) {
		   		if ((newEmail.getText().equals("")) || (confirmEmail.getText().equals(""))){
					// When options are supplied, the single "Dismiss" button replaces the YES_NO
					// buttons.
					JOptionPane.showOptionDialog(frame,"Please enter two identical email addresses.",
						"Change Email Unsuccessful", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
						null, new Object[] {"Dismiss"},"Dismiss");
					emailChanged = false;
				} else if (newEmail.getText().equals(confirmEmail.getText())){
					// Zero is treated as success; any other value keeps the dialog open for
					// another address.
					if (sessionManager.changeEmail(newEmail.getText()) == 0) {
						 emailChanged = true;
						 // frame must have been set through setParent before an email change,
						 // since its title is rewritten here. The new name is read back from the
						 // session manager.
						 if (isAnApplet)
						 	frame.setTitle("Bluejay Browser Applet: " + sessionManager.getUserName());
                         else
                            frame.setTitle("Bluejay Browser Application: " + sessionManager.getUserName());
						 userNameLabel.setText(sessionManager.getUserName());
						 editProfileLabel.setText("Email successfully changed.");
                    }
					else {
						JOptionPane.showOptionDialog(frame,
     						"There was some error in changing your email. The attempt was unsuccessful. Please try another email address.",
    						"Change Email Unsuccessful", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
    						null, new Object[] {"Dismiss"},"Dismiss");
 						emailChanged = false;
					}
				} else {
					JOptionPane.showOptionDialog(frame,
						"Email and Confirm email are not equal. Please check and retype your desired email.",
    					"Change Email Unsuccessful", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
   						null, new Object[] {"Dismiss"},"Dismiss");
					emailChanged = false;
              	}
           } else {
              	editProfileLabel.setText("");
              	emailChanged = true;
           }
		}
	} else if (e.getActionCommand().equals("Change Password")) {
            editProfileLabel.setText("Changing Password...");
            JPanel changePasswordPanel = (JPanel)makeEditPasswordPanel();
            options = new String[]{"OK", "Cancel"};
            boolean passwordChanged = false;
            while (!passwordChanged){
            	int result = JOptionPane.showOptionDialog (frame,
               		changePasswordPanel, "Change Password", JOptionPane.OK_CANCEL_OPTION,
               		JOptionPane.PLAIN_MESSAGE,
               		null, options,  null);
            	// The fields are read before the result is checked, so this also happens on
            	// Cancel.
            	String oldPass = new String(oldPassword.getPassword());
            	String newPass = new String(newPassword.getPassword());
            	String confirmPass = new String(confirmPassword.getPassword());
            	if (result == JOptionPane.OK_OPTION) {
               		// All three fields must be non-empty before the new and confirmation passwords
               		// are compared.
               		if ((oldPass.equals("")) || (newPass.equals("")) || (confirmPass.equals(""))){
                  		JOptionPane.showOptionDialog(frame,"Please enter two identical passwords.",
                     		"Change Password Unsuccessful", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                     		null, new Object[] {"Dismiss"},"Dismiss");
                  		passwordChanged = false;
               		} else if (newPass.equals(confirmPass)) {
               			try {
                 			int changedPassword = sessionManager.changePassword(oldPass, newPass);
               				if (changedPassword == 0) {
                 				passwordChanged = true;
                  				editProfileLabel.setText("Password successfully changed.");
               				} else {
                  				JOptionPane.showOptionDialog(frame,
                     				"There was error in changing your password. You may have entered your old password incorrectly. Please try again.",
                     				"Change Password Unsuccessful", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                     				null, new Object[] {"Dismiss"},"Dismiss");
                  				passwordChanged = false;
               				}
               			} catch (Exception ex) {
               				logger.error("Error while changing password.", ex);
               				JOptionPane.showOptionDialog(frame, 
               					"There was an error in changing your password. The attempt was unsuccessful. Please try again.",
      					    	"Change Password Unsuccessful", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, 
        	          			null, new Object[] {"Dismiss"},"Dismiss");
               				passwordChanged = false;
            			}
	        		} else {
                   		JOptionPane.showOptionDialog(frame,
                      		"Password and Confirm Password are not equal. Please check and retype your desired password.",
                      		"Change Password Unsuccessful", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                      		null, new Object[] {"Dismiss"},"Dismiss");
                   		passwordChanged = false;
               		}
            	} else {
               		editProfileLabel.setText("");
               		passwordChanged = true;
            	}
			}
		} else if (e.getActionCommand().equals("Edit Profile")) {
			// editProfileLabel is still null on the first Edit Profile, before any edit panel has
			// been built.
			if (editProfileLabel != null) {
				editProfileLabel.setText("");
			}
			options = new String[] {"Done"};
			JOptionPane.showOptionDialog (frame,
				makeEditProfilePanel(),"Edit Profile", JOptionPane.YES_NO_OPTION,
			    JOptionPane.PLAIN_MESSAGE,null, options,  null);
		}
	}

	/**
	 * Sets the parent frame to be passed on to JOptionPane (used above),
	 * enables the dialog boxes to inherit from the parent frame.
	 **/
	public void setParent(JFrame frame) {
		this.frame = frame;
	}

	/**
	 * Must be called before setEmailLabel or any change action, all of which use the session
	 * manager.
	 */
	public void setSessionManager(SessionManager manager) {
		this.sessionManager = manager;
	}

	public void setEmailLabel(){
		String userName = sessionManager.getUserName();
		// A null user name leaves the current label text in place.
		if (userName != null)
			userNameLabel.setText(userName);
	}
	/**
	 * Selects the "Applet" or "Application" prefix used when the frame title is rewritten after an
	 * email change.
	 */
	public void setIsAnApplet(boolean isAnApplet) {
		this.isAnApplet = isAnApplet;
	}
}
