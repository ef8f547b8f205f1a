/*
 * Builds a login form with an email field, a password field and a checkbox that asks for a new
 * account. Ticking the checkbox swaps the blank spacer row of the grid-bag panel for a
 * confirm-password row, and unticking it swaps the spacer back. Callers read the entered values
 * through the getters and checks. The "Why email?" button loads an HTML help page from the class
 * path and shows it in a dialog.
 */
package ca.cyrovio.bluejay.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class LoginPanel extends JPanel implements ItemListener, ActionListener {

    private JLabel userLabel;
    private JTextField user;
    private JPasswordField word, confirm;
    private JLabel confirmLabel;
    private JPanel p;
    /**
     * PADX is the internal horizontal padding given to the field column, so the text fields are
     * 180 pixels wider than their preferred size. Labels get no padding.
     */
    private int SIZE = 20, PADX = 180;
    private JPanel emptyTwo;
    private JPanel emptyPanel;
    private JPanel fillTwo;
    private GridBagLayout gridbag;
    private JCheckBox newUser;
    
    private static Logger logger = Logger.getLogger( LoginPanel.class );

    public LoginPanel() {
	super(new GridLayout(0, 1));
	
	// button explaining why an email address is asked for
	JButton nameButton = new JButton ("Why ?");
	nameButton.setPreferredSize(new Dimension(20, 20));
	nameButton.addActionListener(this);
	nameButton.setActionCommand("Info");
	
	// set user stuff
	user = new JTextField();
	userLabel = new JLabel("Email: ");
	userLabel.setHorizontalAlignment(SwingConstants.CENTER);
	// Row 0 holds the email label and field, and row 1 holds the password label and field; both
	// rows are placed into p below.
	user.requestFocus();
	
	// set password stuff
	word = new JPasswordField();
	JLabel password = new JLabel("Password: ");
	password.setHorizontalAlignment(SwingConstants.CENTER);
	
	emptyPanel = new JPanel();
	emptyPanel.setPreferredSize(new Dimension(5,5));
	
	// set combined coponents together
	JPanel newUserPanel = new JPanel(new GridLayout(0, 2));
	confirm = new JPasswordField();
       
	confirmLabel = new JLabel("Confirm Password: ");
	confirmLabel.setHorizontalAlignment(SwingConstants.CENTER);
	newUserPanel.add(confirmLabel);
	newUserPanel.add(confirm);
	
	p = new JPanel(new GridLayout(0, 2));
	gridbag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.HORIZONTAL;
	p.setLayout(gridbag);
	c.gridx = 0;
	c.gridy = 0;
	gridbag.setConstraints(userLabel, c);
	p.add(userLabel);
	// ipadx is set before each field and reset before each label, because the one constraints
	// object is reused for every cell.
	c.ipadx = PADX;
	c.gridx = 1;
	c.gridy = 0;
	gridbag.setConstraints(user, c);
	p.add(user);
	c.ipadx = 0;
	c.gridx = 0;
	c.gridy = 1;
	gridbag.setConstraints(password, c);
	p.add(password);
	c.ipadx = PADX;
	c.gridx = 1;
	c.gridy = 1;
	gridbag.setConstraints(word, c);
	p.add(word);
	c.ipadx = 0;
	// The 15 pixels of extra height carry over to the row 2 spacer pair, so the blank row keeps
	// the height that the confirm row will fill.
	c.ipady = 15;
	
	emptyTwo = new JPanel();
	c.gridx = 0;
	c.gridy = 2;
	gridbag.setConstraints(emptyPanel, c);
	p.add(emptyPanel);
	c.gridx = 1;
	c.gridy = 2;
	gridbag.setConstraints(emptyTwo, c);
	p.add(emptyTwo);
	
	add(p);
	// image icon instances (not used further)
	ImageIcon checkBoxIcon = new ImageIcon("../../../../../../../Images/portrait.jpg");
	ImageIcon newuserIcon = new ImageIcon("checkbox.gif");
	newUser = new JCheckBox("To create a new account please check here           ");
	newUser.addItemListener(this);
	add(newUser);

    // newUser was first added to this panel, but adding it to tempPanel moves it, because a Swing
    // component has only one parent.
    nameButton.setText("Why email?");
	JPanel tempPanel = new JPanel(new BorderLayout());
	tempPanel.add(nameButton, BorderLayout.SOUTH);
	tempPanel.add(newUser, BorderLayout.CENTER);
	add(tempPanel);
	
    }

    public String getUserName() {
	return user.getText();
    }

    public String getPassword() {
	return new String(word.getPassword());
    }

    public boolean isFilledOut() {
	// Both fields must be non-empty; a value of only spaces still counts as filled.
	return (!new String(word.getPassword()).equals("") && !user.getText()
		.equals(""));
    }

    public boolean isPasswordConfirmed() {
	// Two empty fields compare equal, so this returns true before anything is typed.
	return new String(word.getPassword()).equals(new String(confirm
		.getPassword()));
    }

    public boolean isNewAccount() {
	return newUser.isSelected();
    }
    
    public JLabel getUserLabel() {
        return userLabel;
    }

    public void itemStateChanged(ItemEvent e) {
	// Row 2 always holds exactly one pair, either the confirm label and field or the two spacers.
	// Selecting swaps in the confirm pair with fresh constraints, which have no ipady, and
	// deselecting puts back the spacers with the same 15-pixel ipady.
	if (e.getSource() instanceof JCheckBox) {
	    if (e.getStateChange() == ItemEvent.SELECTED) {
		GridBagConstraints c = new GridBagConstraints();
		p.remove(emptyPanel);
		p.remove(emptyTwo);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 2;
		gridbag.setConstraints(confirmLabel, c);
		p.add(confirmLabel);
		c.ipadx = PADX;
		c.gridx = 1;
		c.gridy = 2;
		gridbag.setConstraints(confirm, c);
		p.add(confirm);
	    } else {
		GridBagConstraints c = new GridBagConstraints();
		p.remove(confirmLabel);
		p.remove(confirm);
		c.ipady = 15;
                
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 2;
		gridbag.setConstraints(emptyPanel, c);
		p.add(emptyPanel);
		c.gridx = 1;
		c.gridy = 2;
		gridbag.setConstraints(emptyTwo, c);
		p.add(emptyTwo);
	    }
	    // The children of p change after it has been laid out, so the layout must be redone and
	    // the panel repainted.
	    p.revalidate();
	    p.repaint();
	}
    }
    
    public void actionPerformed(ActionEvent e) {
    if(e.getActionCommand().equals("Info")){
        JTextArea info = new JTextArea();
        info.setFont(userLabel.getFont());
        info.setBackground(this.getBackground());
        info.setLineWrap(true);
        info.setWrapStyleWord(true);
        info.setEditable(false);
        
        String url = null;
        try{
            JEditorPane BanneritemPane = new JEditorPane();
            
            BanneritemPane.setPreferredSize(new Dimension(400, 300));
            BanneritemPane.setEditable(false);
            BanneritemPane.setContentType("text/html");
            
            url = "docs/email-message.html";
            
            // The help page path is resolved through the class loader, so it is read from the
            // class path rather than the working directory.
            URL path = getClass().getClassLoader().getResource(url);
            
            BanneritemPane.setPage(path);
            
            Object [] options = {"Close"};
            
            JScrollPane Bannerpane = new JScrollPane(BanneritemPane);
            
            Bannerpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            BanneritemPane.setEditable(false);
            
            // Because an options array is passed, the dialog shows a single "Close" button and not
            // yes/no buttons.
            JOptionPane.showOptionDialog(this,Bannerpane,"Why Email",
            JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE,null,options,"Close");
            
        }catch (Exception exc){
            // Any exception while loading or showing the page is only logged with the relative
            // path, and no dialog appears.
            logger.error("Couldn't create help URL: " + url);
        }
    }
    }

}
