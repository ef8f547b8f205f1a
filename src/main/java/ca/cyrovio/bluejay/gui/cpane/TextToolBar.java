package ca.cyrovio.bluejay.gui.cpane;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Tool bar with the cut, copy and paste buttons and the protein translation options
 */
public class TextToolBar extends JToolBar implements ItemListener {

	/**
	 * Constant used to indicate that no translation is selected
	 * Used from the translation combo box
	 */
	public static String NO_SELECTION = "None";
	
	/**
	 * Constant used to indicate that a two frame translation of the sequence should be displayed
	 * Used from the translation combo box
	 */
	public static String TWO_FRAME_SELECTION = "Two Frame";
	
	/**
	 * Constant used to indicate that a six frame translation of the sequence should be displayed
	 * Used from the translation combo box
	 */
	public static String SIX_FRAME_SELECTION = "Six Frame";
	
	/**
	 * Constant used to indicate that the three letter amino acid codes should be used
	 * Used from the code combo box
	 */
	public static String THREE_LETTER_AA_CODES = "Three Letter Amino Acid Codes";
	
	/**
	 * Constant used to indicate that the one letter amino acid codes should be used
	 * Used from the code combo box
	 */
	public static String ONE_LETTER_AA_CODES = "One Letter Amino Acid Codes";
	
	/**
	 * The text tool bar instance
	 */
	private static TextToolBar toolbar = null;
	
	/**
	 * Cut button
	 */
	private JButton cut;

	/**
	 * Copy button
	 */
	private JButton copy;

	/**
	 * Paste button
	 */
	private JButton paste;

	/**
	 * Genetic code selection button
	 */
	private JButton geneticCodeSelector;

	/**
	 * Allows for selection of translation of DNA sequence
	 */
	private JComboBox translationList;

	/**
	 * Allows for selection of code used for translation of DNA to AA
	 */
	private JComboBox codeList;

	/**
	 * The listener
	 */
	private EventListener listener;
	

	/**
	 * Null until setContentPane is called. When set, it must be a JSplitPane.
	 */
	private JComponent contentPane;

	/**
	 * The constructor
	 */
	private TextToolBar() {
		super();
		this.setFloatable(false);
		this.setPreferredSize(new Dimension(100, 30));
		
		ClassLoader classLoader = this.getClass().getClassLoader();
		
		// Add the cut button
		cut = new JButton(new ImageIcon(classLoader.getResource("images/ToolbarIcons/cut.gif")));
		cut.setDisabledIcon(new ImageIcon(classLoader.getResource("images/ToolbarIcons/cut_d.gif")));
		cut.setActionCommand("Cut");		
		// The clipboard buttons start disabled, and nothing in this class enables them.
		cut.setEnabled(false);
		cut.setToolTipText("Cut the selected portion of genome");
		this.add(cut);
		
		// Add the copy button
		copy = new JButton(new ImageIcon(classLoader.getResource("images/ToolbarIcons/copy.gif")));
		copy.setDisabledIcon(new ImageIcon(classLoader.getResource("images/ToolbarIcons/copy_d.gif")));
		copy.setActionCommand("Copy");		
		copy.setEnabled(false);
		copy.setToolTipText("Copy the selected portion of genome");
		this.add(copy);
		
		// Add the paste button
		paste = new JButton(new ImageIcon(classLoader.getResource("images/ToolbarIcons/paste.gif")));
		paste.setDisabledIcon(new ImageIcon(classLoader.getResource("images/ToolbarIcons/paste_d.gif")));
		paste.setActionCommand("Paste");		
		paste.setEnabled(false);
		paste.setToolTipText("Paste a portion of genome");
		this.add(paste);
		
		// Add a separator
		this.addSeparator();
		
		// Create the label
		JLabel label = new JLabel("Protein Translation:   ");
		
		// Add the combo box for selecting whether to translate or not
		this.translationList = new JComboBox();
		this.translationList.addItem(TextToolBar.NO_SELECTION);
		this.translationList.addItem(TextToolBar.TWO_FRAME_SELECTION);
		this.translationList.addItem(TextToolBar.SIX_FRAME_SELECTION);
		// The tool bar's own listener keeps the code list and the genetic code button in step with
		// this selection.
		this.translationList.addItemListener(this);
		this.add(label);
		this.add(this.translationList);
		
		// Add the combo box for allowing for selection of a different code for translation
		this.codeList = new JComboBox();	
		this.codeList.addItem(TextToolBar.THREE_LETTER_AA_CODES);
		this.codeList.addItem(TextToolBar.ONE_LETTER_AA_CODES);
		// Stays disabled until a translation other than None is selected.
		this.codeList.setEnabled(false);
		this.add(this.codeList);
		
		// Add the button for allowing users to use different genetic codes
		this.geneticCodeSelector = new JButton("Select Genetic Code");
		this.geneticCodeSelector.setActionCommand("select_genetic_code");
		this.geneticCodeSelector.setEnabled(false);
		this.geneticCodeSelector.setToolTipText("Select a different genetic code");
		this.add(this.geneticCodeSelector);
		
		// This runs the overridden setVisible, but contentPane is still null here, so no split
		// pane is resized during construction.
		this.setVisible(false);
	}

	/**
	 * Method to get an instance of this tool bar
	 * 
	 * @return The singleton instance
	 */
	public static TextToolBar getInstance() {
		// There is no locking here, so the first call should come from a single thread.
		if (toolbar == null) {
			toolbar = new TextToolBar();
		}
		return toolbar;
	}

	/**
	 * Method to determine if there is a listener set
	 * 
	 * @return True for listener set, false otherwise
	 */
	public boolean hasListener() {
		return this.listener != null;
	}
	
	/**
	 * Method to register the listener for the buttons and combo boxes;
	 * only the first listener set is used
	 * 
	 * @param listener
	 *            The object implementing the action and/or item listener interface
	 */
	public void addListener(EventListener listener) {
		// Later calls are ignored, even with a different listener. Passing null leaves the slot
		// empty, so a later call can still register.
		if (this.listener == null) {
			this.listener = listener;
			// A listener that implements both interfaces is wired to the buttons and to both combo
			// boxes.
			if (this.listener instanceof ActionListener) {
				cut.addActionListener((ActionListener) this.listener);
				copy.addActionListener((ActionListener) this.listener);
				paste.addActionListener((ActionListener) this.listener);
				this.geneticCodeSelector.addActionListener((ActionListener) this.listener);
			}

			if (this.listener instanceof ItemListener) {
				this.translationList.addItemListener((ItemListener) this.listener);
				this.codeList.addItemListener((ItemListener) this.listener);
			}
		}
	}
	
	/**
	 * Method to toggle whether this component is visible
	 * 
	 * @param visible
	 *            True to be visible, false to be hidden
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (this.contentPane != null) {
			((JSplitPane) this.contentPane).resetToPreferredSizes();
		}
	}
	
	/**
	 * Method to set the content pane this tool bar is associated with
	 * so that its split pane is resized when the tool bar is hidden or shown
	 * 
	 * @param pane The content pane
	 */
	public void setContentPane(JComponent pane) {
		this.contentPane = pane;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		// The combo box holds the very String objects added in the constructor, so an identity
		// match on NO_SELECTION works. This listener is only attached to translationList, which
		// makes the cast of the source safe. Selection changes fire both a deselect and a select
		// event; both read the current selection, so they end in the same state.
		if(((JComboBox)e.getSource()).getSelectedItem() == TextToolBar.NO_SELECTION) {
			this.codeList.setEnabled(false);
			this.geneticCodeSelector.setEnabled(false);
		} else {
			this.codeList.setEnabled(true);
			this.geneticCodeSelector.setEnabled(true);
		}
	}
}
