/*
 * Shows a window listing the restriction enzymes of a chosen set, with the currently shown enzymes
 * preselected, and on OK makes the selected names the painter's shown set and repaints the shared
 * dlist. createAndShowGUI builds the frame and a panel and calls init, which fills the list and
 * wires the radio buttons, Clear, OK and Cancel. Radio buttons and Clear come back through
 * actionPerformed, which refills the list through populateEnzymeList or clears the selection. Both
 * frame and dlist are static, so the panel built last decides which frame OK and Cancel dispose of
 * and which list gets repainted.
 */
package ca.cyrovio.bluejay.gui.menu;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.painter.BasicSequencePainter;
import ca.cyrovio.bluejay.gui.util.REBASEParser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CleavagePanel
extends JPanel
implements ListSelectionListener,
ActionListener {

	private JList list;

	/**
	 * Stays null until init runs; actionPerformed treats null as the signal to call init first.
	 */
	private DefaultListModel listModel = null;

	/**
	 * Cap on visible rows; longer lists scroll.
	 */
	private static final int INIT_LIST_SIZE = 15;

	private static final String okString = "OK";

	private static final String cancelString = "Cancel";

	private static final String commonString = "Common";

	private static final String commercialString = "Commercially available";

	private static final String allString = "All";

	private static final String clearString = "Clear";

	private JButton cancelButton;

	private JTextField copiedLaneName;

	/**
	 * Static, so each createAndShowGUI call replaces it, and OK and Cancel close whichever frame
	 * was created last.
	 */
	private static JFrame frame;

	/**
	 * Static and overwritten by every constructor, so OKListener repaints the list passed in most
	 * recently.
	 */
	private static BluejayDObjectList dlist;

	public CleavagePanel(BluejayDObjectList newDList) {

		super(new BorderLayout());

		dlist = newDList;
	}

	/**
	 * Has to run before any event reaches this panel, because list, listModel and cancelButton are
	 * only assigned here.
	 */
	private void init() {

		listModel = new DefaultListModel();

		list = new JList(listModel);

		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// enzyme set id of the common restriction enzymes
		int enzymeSetId = REBASEParser.COMMON_ENZYMES;

		populateEnzymeList(list, listModel, enzymeSetId);

		// Shows min(size, 15) rows: 8 enzymes give 8 rows, 200 give 15.
		int visibleRowCount = (listModel.getSize() < INIT_LIST_SIZE) ? listModel
				.getSize()
				: INIT_LIST_SIZE;
		list.addListSelectionListener(this);
		list.setVisibleRowCount(visibleRowCount);
		list.setDragEnabled(true);
		list.setTransferHandler(new ListTransferHandler());

		JScrollPane listView = new JScrollPane(list);

		ButtonGroup group = new ButtonGroup();
		// A radio button's action command defaults to its label text, which is why actionPerformed
		// compares the command against these label strings.
		JRadioButton radioButton = new JRadioButton(commonString);
		radioButton.setSelected(true);
		radioButton.addActionListener(this);
		group.add(radioButton);

		JRadioButton radioButton2 = new JRadioButton(commercialString);
		radioButton2.addActionListener(this);
		group.add(radioButton2);

		JRadioButton radioButton3 = new JRadioButton(allString);
		radioButton3.addActionListener(this);
		group.add(radioButton3);

		JButton clearButton = new JButton(clearString);

		clearButton.setActionCommand(clearString);
		clearButton.addActionListener(this);

		clearButton.setEnabled(true);

		JButton okButton = new JButton(okString);
		// One OKListener serves the OK button and the text field, so pressing Enter in the field
		// applies the selection just as OK does.
		OKListener okListener = new OKListener(okButton);
		okButton.setActionCommand(okString);
		okButton.addActionListener(okListener);
		okButton.setEnabled(true);

		cancelButton = new JButton(cancelString);

		cancelButton.setActionCommand(cancelString);
		cancelButton.addActionListener(new CancelListener());

		Dimension buttonDim = new Dimension(0x78, 30);

		okButton.setPreferredSize(buttonDim);
		cancelButton.setPreferredSize(buttonDim);

		copiedLaneName = new JTextField(10);
		copiedLaneName.addActionListener(okListener);
		copiedLaneName.getDocument().addDocumentListener(okListener);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
		panel.add(radioButton);
		panel.add(radioButton2);
		panel.add(radioButton3);
		panel.add(Box.createHorizontalStrut(visibleRowCount));
		panel.add(okButton);
		panel.add(clearButton);
		panel.add(cancelButton);

		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		add(listView, BorderLayout.CENTER);
		add(panel, BorderLayout.PAGE_END);
	}

	/**
	 * Refills the model and sets the selection from scratch, so any picks not yet applied with OK
	 * are dropped whenever the enzyme set changes.
	 */
	private void populateEnzymeList(JList theList, DefaultListModel listModel,
			int enzymeSetId) {

		listModel.clear();

		String[] enzymeNames = BasicSequencePainter
				.getRestrictionEnzymes(enzymeSetId);

		String[] shownEnzymes = BasicSequencePainter.getShownRestrictionEnzymes();

		int[] indices = new int[shownEnzymes.length];

		Hashtable enzymes = null;
		try {
			// If the enzyme table cannot be read, the error is printed and the method returns with
			// the model left empty.
			enzymes = REBASEParser.getEnzymes();
		} catch (Exception e) {
			System.err
					.println("While trying to populate restriction enzyme list (class CleavagePanel)");
			e.printStackTrace();
			return;
		}
		int supportedIndices = 0;
		for (int i = 0; i < enzymeNames.length; i++) {
			// Each entry is the name, five spaces, then the table value in brackets; OKListener
			// later cuts the entry at its first space to get the name back.
			String str = enzymeNames[i] + "     [" + enzymes.get(enzymeNames[i])
					+ "]";

			listModel.addElement(str);
			// preselect the enzymes which are currently shown
			for (int j = 0; j < shownEnzymes.length; j++) {
				if (shownEnzymes[j].equals(enzymeNames[i])) {
					indices[supportedIndices++] = i;
				}
			}
		}
		// Trims indices to the slots actually filled: with 3 matches, only indices[0..2] are
		// passed.
		theList.setSelectedIndices(Arrays.copyOf(indices, supportedIndices));
	}

	public void actionPerformed(ActionEvent e) {

		String command = e.getActionCommand();

		// Commands are compared with equals, so a null command is dropped first.
		if (command == null) {
			return;
		}

		if (listModel == null) {
			init();
		}
		// enzyme set ids of the common, commercially available and all enzymes
		if (command.equals(commonString)) {
			populateEnzymeList(list, listModel, REBASEParser.COMMON_ENZYMES);
		} else if (command.equals(commercialString)) {
			populateEnzymeList(list, listModel, REBASEParser.COMMERCIAL_ENZYMES);
		} else if (command.equals(allString)) {
			populateEnzymeList(list, listModel, REBASEParser.ALL_ENZYMES);
		} else if (command.equals(clearString)) {
			// Clear only deselects entries; the list contents stay as they are.
			list.clearSelection();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// Skips the intermediate events fired while the user is still dragging a selection.
		if (!e.getValueIsAdjusting()) {
			// Cancel is enabled only while at least one entry is selected.
			if (list.getSelectedIndex() == -1) {
				cancelButton.setEnabled(false);
			} else {
				cancelButton.setEnabled(true);
			}
		}
	}

	public static void createAndShowGUI(BluejayDObjectList newDList) {
		// The static frame is assigned before the panel is built, so the panel's listeners close
		// this new window.
		frame = new JFrame("Restriction Enzymes");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		CleavagePanel newContentPane = new CleavagePanel(newDList);
		newContentPane.init();
		newContentPane.setOpaque(true);
		frame.setContentPane(newContentPane);

		frame.pack();
		frame.setVisible(true);
	}

	class OKListener
	implements ActionListener,
	DocumentListener {

		/**
		 * Cleared by handleEmptyTextField; while it is false, enableButton enables the button.
		 */
		private boolean alreadyEnabled = false;

		private JButton button;

		public OKListener(JButton button) {
			this.button = button;
		}

		/**
		 * Takes the name before the first space of each selected entry, stores the names as the
		 * shown set, repaints dlist, then closes the frame.
		 */
		public void actionPerformed(ActionEvent e) {

			BasicSequencePainter.getShownRestrictionEnzymes();

			boolean shouldRecalculate = true;

			Object[] enzymes = list.getSelectedValues();

			Vector updatedEnzymes = new Vector();
			for (int i = 0; i < enzymes.length; i++) {
				String enzymeString = (String) enzymes[i];
				// Every entry contains the spaces added by populateEnzymeList, so indexOf finds
				// one and the text before it is the bare enzyme name.
				updatedEnzymes.add(enzymeString.substring(0, enzymeString.indexOf(" ")));
			}

			BasicSequencePainter
			.setShownRestrictionEnzymes(updatedEnzymes);

			// Passing true makes dlist recalculate before it paints, so the new enzyme set is
			// drawn.
			dlist.repaint(shouldRecalculate);

			frame.dispose();
		}

		protected boolean alreadyInList(String name) {
			return listModel.contains(name);
		}

		public void insertUpdate(DocumentEvent e) {
			enableButton();
		}

		public void removeUpdate(DocumentEvent e) {
			// Deleting text only disables OK once the field becomes empty; it never enables it.
			handleEmptyTextField(e);
		}

		public void changedUpdate(DocumentEvent e) {
			if (!handleEmptyTextField(e)) {
				enableButton();
			}
		}

		private void enableButton() {
			if (!alreadyEnabled) {
				button.setEnabled(true);
			}
		}

		/**
		 * Returns true after disabling the button when the document is empty, which tells
		 * changedUpdate not to enable it again.
		 */
		private boolean handleEmptyTextField(DocumentEvent e) {
			if (e.getDocument().getLength() <= 0) {
				button.setEnabled(false);
				alreadyEnabled = false;
				return true;
			}
			return false;
		}
	}

	class CancelListener
	implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// Disposes whichever frame createAndShowGUI created last.
			frame.dispose();
		}
	}
}
