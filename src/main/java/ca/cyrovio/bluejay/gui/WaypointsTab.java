package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.gui.comparison.Genome;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class WaypointsTab extends JPanel implements ActionListener, ItemListener, MouseListener {
	/**
	 * Tag name for when adding or removing a waypoint.
	 */
	public static final String WAYPOINT_CHANGE_PROPERTY="Add/remove waypoint";
	
	/**
	 * The rows of all defined waypoints.
	 */
	private Vector				waypoints;
	/**
	 * The collection of <code>WaypointRow</code>s corresponding to the waypoints that are currently selected by the user.
	 */
	private Vector				selectedWaypoints;
	/**
	 * The collection of registered <code>PropertyChangeListener</code>s.
	 */
	private Vector				listeners;
	/**
	 * List of operations on waypoints that the user may perform.
	 */
	private JComboBox			opList;
	private JPanel				waypointsPanel;
	/**
	 * The Frame containing Bluejay.
	 */
	private Frame				mainframe;
	private TreeMap				elementIDtoWaypoint;
	private BluejayDObjectList	dlist; // (just links by reference)
	/**
	 * A list with the element IDs of the waypoints.
	 */
	private Vector				waypointElementIds;
	/**
	 * Names for every waypoint used in the sequence that was loaded.
	 */
	private Vector				waypointNames;
	/**
	 * Waypoint IDs for every waypoint used in the sequence that was loaded.
	 */
	private Vector				waypointWIDs;
	/**
	 * Class which manages setting (sequence) elements non-visible.
	 */
	private VisibilityManager	vizMgr;
	/**
	 * The last edit waypoint button that was pressed.
	 */
	private JToggleButton		currentButton;
	/**
	 * The panel holding the icon selection panel.
	 */
	private JPanel				iconPanel;
	/**
	 * The place logging calls go.
	 */
	private static Logger		logger	= Logger.getLogger(WaypointsTab.class);
	/**
	 * The maximum size a waypoint name may be.
	 */
	private static final int	MAX_WAYPOINT_NAME_LENGTH		= 100;
	/**
	 * Used to prevent too much horizontal space being used in some cases.
	 */
	private static final int	MAX_GENE_NAME_DISPLAY_LENGTH	= 47;
	/**
	 * Space between components.
	 */
	private static final int	VERTICAL_SPACE					= 10;



	public WaypointsTab(Frame frame, BluejayDObjectList dlist) {
		super();
		mainframe = frame;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(new EmptyBorder(5, 5, 5, 5));
		setPreferredSize(new Dimension(150, 150));

		waypoints = new Vector();
		listeners = new Vector();
		selectedWaypoints = new Vector();
		elementIDtoWaypoint = new TreeMap();
		waypointElementIds = new Vector();
		waypointsPanel = new JPanel();
		waypointsPanel.setLayout(new BoxLayout(waypointsPanel, BoxLayout.Y_AXIS));
		waypointsPanel.setPreferredSize(new Dimension(150, 150));
		// This runs before dlist is assigned. With no waypoints yet it only adds the hint text,
		// which does not use dlist.
		testForWaypoints();

		this.dlist = dlist;

		add(waypointsPanel);
	}

	/**
	 * Action for clicking the waypoint's label.
	 */
	public void mouseClicked(MouseEvent e) {
		// The row is found by the clicked label itself, since names may repeat across genomes.
		WaypointRow row = null;

		for (int i = 0; i < waypoints.size(); i++) {
			row = (WaypointRow) waypoints.elementAt(i);
			if (row.label == e.getSource()) {
				break;
			}
		}

		if (row != null) {
			goToWaypoint(row.getTarget(), row.getPosition(), row.getElementID());
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * loads a vector of elementIDs (taken from Genes, controls, etc)
	 * 
	 * @param ids  List of element IDs(Strings)
	 */
	public void loadElementIds(Vector ids) {
		waypointElementIds = ids;
	}

	/**
	 * loads a vector of waypoint names(String)
	 */
	public void loadNames(Vector names) {
		waypointNames = names;
	}

	/**
	 * Loads a vector of waypoint IDs into the panel.  A waypoint ID is a
	 * unique identifier that will be used in a SequenceElement to guarantee
	 * it is properly marked.  This has no visual component, but is purely
	 * for internal usage
	 */
	public void loadIDs(Vector ids) {
		waypointWIDs = ids;
	}

	/**
	 * fetches a waypoint name from the vector, based on an ID
	 */
	public String getWaypointNameFromVector(String element) {
		// waypointNames is read at the element's index in waypointElementIds. An unlisted element
		// gives index -1, and elementAt then throws.
		int	index = waypointElementIds.indexOf(element);
		return (String) waypointNames.elementAt(index);
	}

	public String getWaypointNameFromWaypoint(String element) {
		WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(element);
		return row.getWaypointName();
	}

	/**
	 * Given a waypoint name and genome number, it will determine whether it already exists.
	 * 
	 * @param wpName  The name of the waypoint to check for existence.
	 * @param genomeNum  The genome number for the waypoint.
	 * @return  <code>true</code> if the given waypoint name is duplicate, otherwise <code>false</code>
	 */
	public boolean isDuplicateWaypointName(String wpName, int genomeNum) {
		// Names may repeat across genomes; only a match on both name and genome number counts as a
		// duplicate.
		boolean isDupWPName = false;
		for (int i = 0; i < waypoints.size(); i++) {
			WaypointRow row = (WaypointRow) waypoints.elementAt(i);
			if (row.getWaypointName().equals(wpName) && row.getGenomeNum() == genomeNum) {
				isDupWPName = true;
				break;
			}
		}
		return isDupWPName;
	}

	/**
	 * This will attempt to locate the predefined WaypointID if it is defined.
	 * If not, it will return a default ID.
	 */
	public int getWaypointID(String element) {
		// waypointWIDs is read at the same index as waypointElementIds, so both lists must be in
		// the same order.
		int	index = waypointElementIds.indexOf(element);
		if (index == -1) {
			return -1;
		}
		if (index >= waypointWIDs.size()) {
			// An element that is listed but lies beyond the loaded IDs gets this fixed value. An
			// unlisted element gets -1.
			return 992872;		// no loaded ID for this waypoint
		}
		else {
			String out =  waypointWIDs.elementAt(index).toString();
			// Each entry's text must parse as an int, or NumberFormatException is thrown.
			return new Integer(out).intValue();
		}
	}

	public void setVisibilityManager(VisibilityManager mgr) {
		vizMgr = mgr;
	}

	/**
	 * Rebuilds the waypoints panel: the waypoint list and operation list if
	 * there are waypoints, otherwise a hint on how to define one.
	 */
	public void testForWaypoints() {
		// A fresh scroll pane and operation list are built each time, so any reference kept to the
		// old opList goes stale after a rebuild.
		waypointsPanel.removeAll();
		if (waypoints.size() > 0) {
			JPanel head = new JPanel();
			head.setLayout(new BoxLayout(head, BoxLayout.Y_AXIS));
			head.setMaximumSize(new Dimension(1000, 400));
			
			JSeparator sep = new JSeparator();
			sep.setMaximumSize(new Dimension(400, 1));

			head.removeAll();
			head.add(getHeader());
			head.add(sep);
			// add all of the waypoints to the head
			for (int i = 0; i < waypoints.size(); i++) {
				head.add((JPanel) waypoints.elementAt(i));
			}
			JScrollPane scroller = new JScrollPane(head);
			scroller.setPreferredSize(new Dimension(150, 400));
			scroller.setAlignmentX(JPanel.LEFT_ALIGNMENT);

			opList = new JComboBox();
			opList.addActionListener(this);
			opList.setAlignmentX(JPanel.LEFT_ALIGNMENT);
			// The list is filled to match the current selection, so a rebuild keeps the offered
			// operations in step.
			if (selectedWaypoints.size() == 0) {
				setCBNoWaypoints();
			}
			else if (selectedWaypoints.size() == 1) {
				setCBOneWaypoint();
			}
			else if (selectedWaypoints.size() > 1) {
				setCBManyWaypoints();
			}

			waypointsPanel.add(scroller);
			waypointsPanel.add(Box.createRigidArea(new Dimension(0, VERTICAL_SPACE)));
			waypointsPanel.add(opList);
			waypointsPanel.add(Box.createRigidArea(new Dimension(0, VERTICAL_SPACE)));
		}
		else {
			JTextArea t = new JTextArea("\nYou have no waypoints defined.\n\nTo define a waypoint, right click on a gene and select 'Create Waypoint'.");
			t.setPreferredSize(new Dimension(150, 150));
			t.setLineWrap(true);
			t.setWrapStyleWord(true);
			t.setEditable(false);

			waypointsPanel.add(t);
		}
		waypointsPanel.revalidate();
		waypointsPanel.repaint();

		// The tab always holds exactly this one panel.
		removeAll();
		add(waypointsPanel);
	}

	/**
	 * Sets the operation list with the default starting value(s?) for no waypoints.
	 */
	private void setCBNoWaypoints() {
		opList.removeAllItems();
		opList.addItem("Select waypoint(s):");
		opList.addItem("Select All");
	}

	/**
	 * Sets the operations list based on the assumption the user wishes to perform operations on only one waypoint.
	 */
	private void setCBOneWaypoint() {
		opList.removeAllItems();
		opList.addItem("Select operation:");
		// Aligning needs at least two sequences in the comparison pool.
		if (dlist.getComparisonPool().getPoolSize() > 1) {
			opList.addItem("Align at Waypoint");
		}
		opList.addItem("Edit Waypoint");
		opList.addItem("Go to Waypoint");
		opList.addItem("Cut at Waypoint");
		opList.addItem("Remove Waypoint");
		opList.addItem("Deselect Waypoint");
		// Select All is offered only if there are other rows to select.
		if (waypoints.size() > 1) {
			opList.addItem("Select All");
		}
	}

	/**
	 * Sets the operation list based on the assumption that more than one way point is selected by the user ("many" may include "all").
	 */
	private void setCBManyWaypoints() {
		opList.removeAllItems();
		opList.addItem("Select operation:");
		opList.addItem("Remove Waypoints");
		if (selectedWaypoints.size() < waypoints.size()) {
			// only include the Select All option if there are some non-selected waypoints
			opList.addItem("Select All");
		}
		opList.addItem("Deselect All");
	}

	/**
	 * Builds the column header of the waypoint list.
	 */
	private JPanel getHeader() {
		JPanel panel = new JPanel();

		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.setMaximumSize(new Dimension(400, 20));
		JLabel wpname = new JLabel("Waypoint Name", JLabel.LEFT);
		wpname.setToolTipText("Waypoint Name");
		wpname.setPreferredSize(new Dimension(100, 12));

		JLabel genename = new JLabel("Gene Name", JLabel.LEFT);
		genename.setToolTipText("Gene Name");

		panel.add(Box.createRigidArea(new Dimension(20, 20)));
		panel.add(wpname);
		panel.add(genename);

		return panel;
	}

	/**
	 * pass-through to <code>addWaypoint</code>, updating the view and setting the given waypoint ID
	 * 
	 * @see addWaypoint
	 */
	public void addWaypoint(String waypointName, String geneName, String linkName, int lg, int begin, int end, int position, int genomeNum, double lengthRatio, String elementID, int wid) {
		// This overload always passes loading true.
		addWaypoint(waypointName, geneName, linkName, lg, begin, end, position, genomeNum, lengthRatio, elementID, wid, true);
	}

	/**
	 * pass-through to <code>addWaypoint</code>
	 * 
	 * @see addWaypoint
	 */
	public void addWaypoint(String waypointName, String geneName, String linkName, int lg, int begin, int end, int position, int genomeNum, double lengthRatio, String elementID, int wid, boolean loading) {
		// setWID looks the row up by element ID, so it must run after the add has put the row in
		// the map.
		addWaypoint(waypointName, geneName, linkName, lg, begin, end, position, genomeNum, lengthRatio, elementID, loading);
		setWID(elementID, wid);
	}

	/**
	 * pass-through to <code>addWaypoint</code>
	 * 
	 * @see addWaypoint
	 */
	public synchronized void addWaypoint(String waypointName, String geneName, String linkName, int lg, int begin, int end, int position, int genomeNum, double lengthRatio, String elementID) {
		addWaypoint(waypointName, geneName, linkName, lg, begin, end, position, genomeNum, lengthRatio, elementID, true);
		// a waypoint made by the user is kept on the server
		fireWaypointChange(null, new String[] {elementID, waypointName});
	}

	/**
	 * Tells the listeners that a waypoint was added (old null, new {elementID, name}), removed
	 * (old {wid}, new null) or renamed (old {wid}, new {name}).
	 */
	private void fireWaypointChange(String[] oldValue, String[] newValue) {
		PropertyChangeEvent evt = new PropertyChangeEvent(this, WAYPOINT_CHANGE_PROPERTY, oldValue, newValue);
		for (int i = 0; i < listeners.size(); i++) {
			((PropertyChangeListener) listeners.elementAt(i)).propertyChange(evt);
		}
	}

	/**
	 * Follows a renumbering of the compared genomes: the rows of genome i move to genome
	 * newNums[i] and take its length ratio; with -1 (genome unloaded) they are removed.
	 */
	public void renumberGenomes(int[] newNums) {
		Vector pool = dlist.getComparisonPool().getSeqsFromPool();
		Vector rows = (Vector) waypoints.clone();
		for (int i = 0; i < rows.size(); i++) {
			WaypointRow row = (WaypointRow) rows.elementAt(i);
			if (row.getGenomeNum() < newNums.length) {
				int num = newNums[row.getGenomeNum()];
				if (num < 0) {
					removeWaypoint(row.getElementID(), false);
				}
				else {
					row.setGenomeNum(num);
					row.setLenRatio(((Genome) pool.elementAt(num)).getLenRatio());
				}
			}
		}
		testForWaypoints();
	}

	/**
	 * Adds a waypoint to the panel.
	 */
	public synchronized void addWaypoint(String waypointName, String geneName, String linkName, int lg, int begin, int end, int position, int genomeNum, double lengthRatio, String elementID, boolean loading) {
		WaypointRow waypoint = new WaypointRow(waypointName, geneName, linkName, lg, begin, end, position, genomeNum, lengthRatio, elementID);

		waypoint.addItemListener(this);
		waypoint.addMouseListener(this);
		waypoints.add(waypoint);
		// The map is keyed on element ID. A second waypoint with the same ID replaces the map
		// entry, while waypoints keeps both rows.
		elementIDtoWaypoint.put(elementID, waypoint);
		if (!waypointElementIds.contains(elementID)) { // avoid listing the same element twice
			waypointElementIds.add(elementID);
		}

		// With loading false the row is stored but not shown until something rebuilds the panel,
		// and the view stays put. With loading true, goToWaypoint uses vizMgr, so
		// setVisibilityManager must have been called first.
		if (loading) {
			testForWaypoints();

			// set the position in the viewer to the waypoint's position
			goToWaypoint(lg, position, elementID);
		}
	}

	/**
	 * Sets the waypoint identifier.
	 */
	public void setWID(String elementID, int wid) {
		WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
		row.setWID(wid);
	}

	public synchronized void removeWaypoint(String elementID) {
		// The name is read before removal, so the element ID must still be mapped.
		if (JOptionPane.showConfirmDialog(null, "Do you want to remove \"" + getWaypointNameFromWaypoint(elementID) + "\"?", "Remove Waypoint", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			String wid = Integer.toString(((WaypointRow) elementIDtoWaypoint.get(elementID)).getWID());
			removeWaypoint(elementID, true);
			fireWaypointChange(new String[] {wid}, null);
		}
	}

	/**
	 * Removes a waypoint.
	 */
	public synchronized void removeWaypoint(String elementID, boolean updatePos) {
		// The position is worked out while the row is still mapped. The row itself is used after
		// removal for its target, and an unmapped element ID makes the next lines throw.
		WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
		int	pos = 0;

		// ASSUMPTION: we are or will be in bp
		if (dlist.getAbstractLinearGraphics().isInTextMode()) {
			pos = row.getPosition();
		}
		else {
			// Outside text mode the stored bp position is divided by the row's ratio: position
			// 5000 with ratio 2.5 gives 2000. The cast truncates toward zero.
			pos = (int) (row.getPosition() / row.getLenRatio());
		}

		int idx = waypointElementIds.indexOf(elementID);
		waypointElementIds.remove(elementID);
		if (idx >= 0 && waypointNames != null && idx < waypointNames.size()) {
			waypointNames.remove(idx);
		}
		if (idx >= 0 && waypointWIDs != null && idx < waypointWIDs.size()) {
			waypointWIDs.remove(idx);
		}
		elementIDtoWaypoint.remove(elementID);
		waypoints.remove(row);
		selectedWaypoints.remove(row);

		// With updatePos false the rebuild is skipped, so callers can remove many rows and rebuild
		// once.
		if (updatePos) {
			testForWaypoints();

			// set the position in the viewer to the waypoint's coordinates
			vizMgr.setPropagation(false);
			vizMgr.setFocusPosition(row.getTarget(), pos);
			vizMgr.setPropagation(true);
			dlist.repaint(true);
		}
	}

	public synchronized void removeSelectedWaypoints() {
		if (JOptionPane.showConfirmDialog(null, "Do you want to remove the selected waypoint(s)?", "Remove Selected Waypoint(s)", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			Vector removed = (Vector) selectedWaypoints.clone();
			removeSelectedWaypoints(true);
			for (int i = 0; i < removed.size(); i++) {
				fireWaypointChange(new String[] {Integer.toString(((WaypointRow) removed.elementAt(i)).getWID())}, null);
			}
		}
	}

	/**
	 * Removes all the selected waypoints.
	 */
	public synchronized void removeSelectedWaypoints(boolean updatePos) {
		// The count is taken first, and the head of the list is removed on each pass, because
		// removeWaypoint takes each row out of selectedWaypoints and shrinks it.
		int sz = selectedWaypoints.size();
		for (int i = 0; i < sz; i++) {
			String elementID = ((WaypointRow) selectedWaypoints.firstElement()).getElementID();
			// Only the last removal rebuilds the panel and moves the view, so a batch rebuilds
			// once. With updatePos false nothing is rebuilt.
			if (updatePos && i == sz - 1) {
				removeWaypoint(elementID, true);
			}
			else {
				removeWaypoint(elementID, false);
			}
		}
	}

	/**
	 * Handles the actions of the ComboBox and several of the buttons.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof JComboBox) {
			JComboBox cb = (JComboBox) e.getSource();		// cb is now a reference to the object that contains the event
			String action = (String) cb.getSelectedItem();	// action is now a reference to the selected item in that cb

			if (action != null) {
				// The first item of every operation list is a prompt that matches no branch. The
				// action event fired when a list is refilled and that item becomes selected
				// therefore does nothing.
				if (selectedWaypoints.size() == 1) {
					WaypointRow row = (WaypointRow) selectedWaypoints.elementAt(0);
					if (action.equals("Remove Waypoint")) {
						removeWaypoint(row.getElementID());
					}
					else if (action.equals("Align at Waypoint")) {
						alignWaypoint(row.getTarget(), row.getElementID());
					}
					else if (action.equals("Edit Waypoint")) {
						editWaypoint(row.getElementID());
					}
					else if (action.equals("Go to Waypoint")) {
						goToWaypoint(row.getTarget(), row.getPosition(), row.getElementID());
					}
					else if (action.equals("Cut at Waypoint")) {
						cutAtWaypoint(row.getPosition(), row.getElementID());
					}
					else if (action.equals("Deselect Waypoint")) {
						// selectWaypoint toggles the checkbox, so on an already selected row it
						// deselects.
						selectWaypoint(row.getElementID());
					}
				}
				else if (selectedWaypoints.size() > 1) {
					if (action.equals("Deselect All")) {
						selectAllWaypoints(false);
					}
					else if (action.equals("Remove Waypoints")) {
						removeSelectedWaypoints();
					}
				}
				// This is checked outside the size branches so Select All works whether none, one
				// or many waypoints are selected.
				if (action.equals("Select All")) {
					selectAllWaypoints(true);
				}
			}
		}

		// keep track of the last edit waypoint button that was pressed
		if (e.getSource() instanceof JToggleButton) {
			// Toggle buttons from icon panels built with this tab as listener arrive here;
			// editWaypoint reads the result.
			currentButton = (JToggleButton) e.getSource();
		}
	}

	/**
	 * Returns an icon selection panel.
	 */
	public JPanel getIconPanel(ActionListener listener, String selected) {
		String [] imgs = {
			"images/waypointIcons/bindingsite.png",
			"images/waypointIcons/bindingsite2.png",
			"images/waypointIcons/deletionmutation.png",
			"images/waypointIcons/deletionmutation2.png",
			"images/waypointIcons/exon.png",
			"images/waypointIcons/framemutation.png",
			"images/waypointIcons/gene.png",
			"images/waypointIcons/insertionmutation.png",
			"images/waypointIcons/insertionmutation2.png",
			"images/waypointIcons/intron.png",
			"images/waypointIcons/inversionmutation.png",
			"images/waypointIcons/inversionmutation2.png",
			"images/waypointIcons/missensemutation.png",
			"images/waypointIcons/missensemutation2.png",
			"images/waypointIcons/nonsensemutation.png",
			"images/waypointIcons/nonsensemutation2.png",
			"images/waypointIcons/pointmutation.png",
			"images/waypointIcons/pointmutation2.png",
			"images/waypointIcons/promoter.png",
			"images/waypointIcons/terminator.png",
			"images/waypointIcons/transposable.png",
			"images/waypointIcons/usercomment.png"
		};

		// group toggle buttons
		final ButtonGroup imgGroup = new ButtonGroup();

		JPanel imgPanel = new JPanel();
		// Zero rows lets the grid grow as needed. The empty icon plus 22 paths makes 23 buttons,
		// giving five rows of five columns with three in the last row.
		imgPanel.setLayout(new GridLayout(0, 5));

		// add (invisible) none icon
		JToggleButton button = new JToggleButton(new ImageIcon());
		button.setPreferredSize(new Dimension(20, 20));
		button.addActionListener(listener);
		// select this button if the waypoint doesn't currently have an icon
		if ( (selected == null) || selected.equals("")) {
			// doClick fires the listener's actionPerformed, so when this tab is the listener,
			// currentButton starts as the preselected button. Pressing Okay without picking an
			// icon then keeps the current one. The click comes before the group add, so the button
			// stays selected because the group has no selection yet.
			button.doClick();
		}
		imgGroup.add(button);// creates mutually exclusive selection
		imgPanel.add(button);

		ClassLoader cl = this.getClass().getClassLoader();
		// add pre-defined icons
		for (int i = 0; i < imgs.length; i++) {
			ImageIcon icon = new ImageIcon(cl.getResource(imgs[i]));
			icon.setDescription(imgs[i]);
			JToggleButton toggleButton = new JToggleButton(icon);
			toggleButton.setPreferredSize(new Dimension(20, 20));
			toggleButton.addActionListener(listener);
			// select this button if the waypoint currently has this icon
			if (icon.getDescription().equals(selected)) {
				// The description holds the resource path, and a row stores and compares that
				// path. Only a path from this list can preselect a button.
				toggleButton.doClick();
			}
			imgGroup.add(toggleButton);// creates mutually exclusive selection
			imgPanel.add(toggleButton);
		}
		return imgPanel;
	}

	/**
	 * Changes the start angle of all the related waypoints so they correlate to the given one (lined up at "anchor" north).
	 * Note:  The chosen genome's start angle is reset, so that the waypoint in question is anchored at the top.
	 */
	public void alignWaypoint( int lg, String elementID ){
		WaypointRow curWaypoint = ((WaypointRow) elementIDtoWaypoint.get(elementID) );
		String name = curWaypoint.getWaypointName();
		int genomeNum = curWaypoint.getGenomeNum();
		boolean chosenWP = false;
		boolean guiChanged = false;
		Vector pool = dlist.getComparisonPool().getSeqsFromPool();
		double chosenStartAngle = 0.0;

		for (int i = 0; i < waypoints.size(); i++) {
			WaypointRow row = (WaypointRow) waypoints.elementAt(i);
			if (row.getWaypointName().equals(name) && row.getGenomeNum() != genomeNum) {// same waypoint name with different genome number
				if (!chosenWP) {
					// this is the first time we're dealing with the parent genome, use it as the standard angle for the rest of the loop
					chosenWP = true;
					Genome chosenGenome = (Genome)pool.elementAt(curWaypoint.getGenomeNum());
					// This is the position as an angle of the whole genome: position 2500 in a
					// 10000 bp genome gives 90 degrees.
					chosenStartAngle = (curWaypoint.getPosition()*360.0)/chosenGenome.getGenomeLen();
					// 270 is treated as the unrotated value. The chosen genome is reset only when
					// it differs from 270, and at most once per call.
					if (chosenGenome.getStartAngle() != 270.0) {
						// start angle is going to change for this genome
						guiChanged = true;
						chosenGenome.resetStartAngle();
					}
				}

				Genome genome = (Genome) pool.elementAt(row.getGenomeNum());
				double currentAngle = (row.getPosition() * 360.0) / genome.getGenomeLen();
				double newStartAngle;
				// This is the offset that brings this row's angle to the chosen one, kept in [0,
				// 360). Chosen 90 and current 30 give 60; chosen 30 and current 90 give 300.
				if (chosenStartAngle > currentAngle) {
					newStartAngle = chosenStartAngle - currentAngle;
				} else if (chosenStartAngle < currentAngle) {
					newStartAngle = 360.0 - currentAngle + chosenStartAngle;
				} else {
					// chosen start angle equals the current angle, i.e. this waypoint will be at anchor
					newStartAngle = 0.0;
				}

				double oldStartAngle = genome.getStartAngle();
				// The stored angle is compared as 270 plus the offset, mod 360. Only a genome
				// whose angle differs is set and counts toward the repaint.
				if (oldStartAngle != (270.0 + newStartAngle) % 360.0) {
					// startAngle has changed, so mark its change
					guiChanged = true;
					genome.setStartAngle(newStartAngle);
				}
			}
		}
		// only do the repaint if we need to
		if (chosenWP && guiChanged) {
			dlist.repaint(true);
		}
	}

	/**
	 * Shifts the view to the waypoint's position.
	 * 
	 * @param position  The position of the waypoint, in bp.
	 */
	public void cutAtWaypoint(int position, String elementID) {
		int	pos = 0;
		// ASSUMPTION: we are or will be in bp
		if (dlist.getAbstractLinearGraphics().isInTextMode()) {
			pos = position;
		}
		else {
			WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
			// Same bp-to-view conversion as in removeWaypoint. Outside text mode the element ID
			// must have a row.
			pos = (int) (position / row.getLenRatio());
		}
		dlist.shift(pos);
	}

	/**
	 * pass-through to <code>goToWaypoint</code> using the waypoint's stored position
	 * 
	 * @see goToWaypoint
	 */
	public void goToWaypoint(int lg, String elementID) {
		WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
		int pos = row.getPosition();
		goToWaypoint(lg, pos, elementID);
	}

	/**
	 * Focuses on main viewer's respective scaffold where the specified waypoint occurs.
	 * 
	 * @param lg  target of the waypoint's sequence element
	 * @param pos  position of waypoint, in bp
	 * @param elementID  - element the waypoint belongs to
	 */
	public void goToWaypoint(int lg, int pos, String elementID) {
		int	p = 0;

		// ASSUMPTION: we are or will be in bp
		if (dlist.getAbstractLinearGraphics().isInTextMode()) {
			p = pos;
		}
		else {
			WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
			// Same conversion as in removeWaypoint. Outside text mode the element ID must have a
			// row.
			p = (int) (pos / row.getLenRatio());
		}

		// set the position in the viewer to the waypoint's coordinates
		vizMgr.setPropagation(false);
		vizMgr.setFocusPosition(lg, p);
		vizMgr.setPropagation(true);
		dlist.repaint(true);
	}

	/**
	 * Allows editing of the Waypoint Name, Waypoint Position and Waypoint Icon for a waypoint.
	 */
	public void editWaypoint(String elementID) {
		WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
		// The icon panel has this tab as its listener and is preselected from the row's current
		// description, which sets currentButton before the dialog opens.
		row.editWaypoint(getIconPanel(this, getDescription(elementID)), elementID);
	}

	/**
	 * Tells the tab when a waypoint is selected or deselected, and updates
	 * the operation list to match the selection.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() instanceof WaypointRow) {
			// only acknowledge state changes from WaypointRow objects
			WaypointRow row = (WaypointRow) e.getSource();
			// Rows forward their checkbox events with themselves as source. Adding and removing
			// them here keeps selectedWaypoints in step with the checkboxes, and the operation
			// list follows the new count.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				selectedWaypoints.add(row);
				if (selectedWaypoints.size() == 1) {
					setCBOneWaypoint();
				}
				else if (selectedWaypoints.size() > 1) {
					setCBManyWaypoints();
				}
				else {
					// should not happen after adding a selection
					System.err.println("WaypointsTab.itemStateChanged.changed to SELECTED:selected #waypoints was < 1");
				}
			}
			else { // deselect
				selectedWaypoints.remove(row);
				if (selectedWaypoints.size() == 1) {
					setCBOneWaypoint();
				}
				else if (selectedWaypoints.size() > 1) {
					setCBManyWaypoints();
				}
				else if (selectedWaypoints.size() == 0) {
					setCBNoWaypoints();
				}
			}
		}
	}

	public int getNumWaypoints() {
		return waypoints.size();
	}

	public void resetWaypoints() {
		// The old rows are dropped along with the old collections, and testForWaypoints then shows
		// the hint text.
		waypoints = new Vector();
		selectedWaypoints = new Vector();
		elementIDtoWaypoint = new TreeMap();
		waypointElementIds = new Vector();
		testForWaypoints();
	}

	/**
	 * for other panel(s) to get the waypoints by element ID
	 */
	public TreeMap getElementIDtoWaypoint() {
		// The clone is shallow: callers get a separate map but the same row objects.
		return (TreeMap) elementIDtoWaypoint.clone();
	}

	/**
	 * for other panel(s) to get a list of ids
	 */
	public Vector getWaypointElementIds() {
		return (Vector) waypointElementIds.clone();
	}

	/**
	 * toggles the checkbox of a particular waypoint
	 */
	public void selectWaypoint(String elementID) {
		WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
		row.select();
	}

	public boolean isSelectedWaypoint(String elementID) {
		boolean	rVal = false;
		for (int i = 0; i < selectedWaypoints.size(); i++) {
			WaypointRow row = (WaypointRow) selectedWaypoints.elementAt(i);
			if ((row.getElementID()).equals(elementID)) {
				rVal = true;
				break;
			}
		}
		return rVal;
	}

	public void selectAllWaypoints(boolean selectAll) {
		for (int i = 0; i < waypoints.size(); i++) {
			WaypointRow row = (WaypointRow) waypoints.elementAt(i);
			if (selectAll) {
				// select toggles, so each row's state is checked first to avoid flipping it back.
				if (!isSelectedWaypoint(row.getElementID())) {
					row.select();
				}
			}
			else {
				if (isSelectedWaypoint(row.getElementID())) {
					row.select();
				}
			}
		}
	}

	/**
	 * Get methods.
	 */
	public Image getImage(String elementID) {
		WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
		return row.getImage();
	}

	public String getDescription(String elementID) {
		WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
		return row.getDescription();
	}

	public int getPosition(String elementID) {
		WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
		return row.getPosition();
	}

	public double getLenRatio(String elementID) {
		WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
		return row.getLenRatio();
	}

	public int getStartPosition(String elementID) {
		WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
		return row.getStartPosition();
	}

	public int getEndPosition(String elementID) {
		WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
		return row.getEndPosition();
	}

	/**
	 * Set methods.
	 */
	public void setImage(String elementID, Image img) {
		WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
		row.setImage(img);
	}

	public void setDescription(String elementID, String desc) {
		WaypointRow row = (WaypointRow) elementIDtoWaypoint.get(elementID);
		row.setDescription(desc);
	}

	/**
	 * Adds the given property change listener.
	 */
	public void addPropertyChangeListener( PropertyChangeListener listener ) {
		listeners.add(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns true if an entry in the map for a given waypoint's element ID exists, false otherwise.
	 */
	public boolean existsWaypoint(String elementID) {
		return elementIDtoWaypoint.containsKey(elementID);
	}

	/**
	 * inner class which contains the visual components for a single waypoint
	 * and links them to their proper structures
	 */
	private class WaypointRow extends JPanel implements ItemListener, ItemSelectable, MouseListener {
		/** The waypoint name of this row. */
		private JLabel				label;
		/** The checkmark button. */
		private JCheckBox			check;
		/** The gene name of this row. */
		private JLabel				gene;
		/** Collection of spectators. */
		private Vector				check_listeners;
		/** Collection of spectators. */
		private Vector				mouse_listeners;
		/** The link name of this row. */
		private String				xptr;
		/**
		 * The genome number of the corresponding sequence.
		 */
		private int					genomeNum;
		/**
		 * The element ID tag for this waypoint.
		 */
		private String				elementID;
		/**
		 * This waypoint's ID - this can be used to look up a waypoint.
		 */
		private int					wID;
		/**
		 * The target of the corresponding sequence.
		 */
		private int					target;
		/**
		 * Waypoint position.
		 */
		private int					position;
		/** The start position of the gene. */
		private int					start;
		/** The end position of the gene. */
		private int					end;
		/**
		 * Ratio used to convert the waypoint position for the view when not in text mode.
		 */
		private double				lenRatio;
		private Image				image = null;
		private String				desc;
		private JPanel				iconPanel;



		/** Instantiates the fields in a Waypoint Row, used to display the data. */
		public WaypointRow(String waypointName, String geneName, String linkName, int lg, int begin, int end, int position, int genomeNum, double lengthRatio, String ID) {
			if (check_listeners == null) {
				// only create the listener vector if we need it
				// (some listeners may never be added to this object)
				check_listeners = new Vector(1);
			}
			if (mouse_listeners == null) {
				mouse_listeners = new Vector(1);
			}
			xptr = linkName;
			target = lg;
			start = begin;
			this.end = end;
			this.position = position;
			this.genomeNum = genomeNum;
			lenRatio = lengthRatio;
			elementID = ID;
			// lay out the components on the panel
			setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

			// build the row:
			check = new JCheckBox("", false);
			check.setMargin(new java.awt.Insets(3, 3, 3, 3));

			JLabel image = null;
			// Field initializers run before this body, so this.image is always null here. Every
			// row therefore starts with a blank 16x16 slot, and setImage later changes only the
			// field, not this label.
			if (this.image != null) {
				ImageIcon icon = new ImageIcon(this.image);
				image = new JLabel(icon);
			}
			else {
				image = new JLabel("");
				image.setPreferredSize(new Dimension(16, 16));
			}

			label = new JLabel(waypointName, JLabel.LEFT);
			label.setToolTipText(waypointName);
			label.setPreferredSize(new Dimension(100, 12));

			gene = new JLabel(geneName, JLabel.LEFT);
			gene.setToolTipText(geneName);
			gene.setPreferredSize(new Dimension(300, 12));

			add(check);
			add(image);
			add(label);
			add(gene);
		}// WaypointRow

		public void addMouseListener( MouseListener listen ) {
			// The listener is added directly to the name label, so its mouseClicked sees the
			// JLabel as the event source, which WaypointsTab.mouseClicked casts to.
			label.addMouseListener(listen);
			mouse_listeners.add(listen);
		}

		public void mouseClicked( MouseEvent e ) {
			if( e.getClickCount() == 2 )
				for( int k = 0 ; k < mouse_listeners.size() ; k++ )
					 ((MouseListener)mouse_listeners.elementAt(k)).mouseClicked(e);
		}

		public void mousePressed( MouseEvent e ) {
		}

		public void mouseReleased( MouseEvent e ) {
		}

		public void mouseEntered( MouseEvent e ) {
		}

		public void mouseExited( MouseEvent e ) {
		}

		public void setWID(int wpIdentifier){
			wID = wpIdentifier;
		}

		public int getWID(){
			return wID;
		}

		public int getTarget() {
			return target;
		}

		public int getStartPosition() {
			return start;
		}

		public void setStartPosition(int pos) {
			start = pos;
		}

		public int getEndPosition() {
			return end;
		}

		public void setEndPosition(int pos) {
			end = pos;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int pos) {
			position = pos;
		}

		public int getGenomeNum() {
			return genomeNum;
		}

		public void setGenomeNum(int num) {
			genomeNum = num;
		}

		public double getLenRatio() {
			return lenRatio;
		}

		public void setLenRatio(double r) {
			lenRatio = r;
		}

		public String getWaypointName() {
			return label.getText();
		}

		public String getXptr() {
			return xptr;
		}

		public String getElementID() {
			return elementID;
		}

		public void setWaypointName(String waypointName) {
			label.setText(waypointName);
		}

		public String getGeneName() {
			return gene.getText();
		}

		public Image getImage() {
			return image;
		}

		public void setImage(Image img) {
			image = img;
		}

		public void setDescription(String description) {
			desc = description;
		}

		public String getDescription() {
			return desc;
		}

		/**
		 * Links this row's checkbox to the given item listener; the checkbox
		 * events are forwarded with this row as their source.
		 */
		public void addItemListener(ItemListener listen){
			// The row listens to its checkbox only while it has listeners of its own. It registers
			// on the first one and unregisters when the last one leaves.
			if (check_listeners.size() == 0) {
				check.addItemListener(this);
			}
			check_listeners.add(listen);
		}


		public void removeItemListener(ItemListener listen){
			check_listeners.removeElement(listen);
			if (check_listeners.size() == 0) {
				check.removeItemListener(this);
			}
		}


		public Object [] getSelectedObjects() {
			if (check.isSelected()) {
				Object out [] = new Object[1];
				// The selected object reported is the checkbox, not the row.
				out[0] = check;
				return out;
			}
			else {
				return new Object[0];  // return none
			}
		}

		/**
		 * toggles the checkbox of this particular waypoint
		 */
		public void select() {
			// doClick toggles the checkbox and fires its item event, so a call updates the tab's
			// selection and operation list exactly as a user click would.
			check.doClick();
		}

		public void itemStateChanged(ItemEvent e) {
			if (e.getSource() instanceof JCheckBox) {
				// Each event is reissued with this row as its source, which lets
				// WaypointsTab.itemStateChanged find the row.
				for (int i = 0; i < check_listeners.size(); i++) {
					 ((ItemListener) check_listeners.elementAt(i)).itemStateChanged(new ItemEvent(this, e.getID(), e.getItem(), e.getStateChange()));
				}
			}
			else {
				System.err.println("WaypointsTab.WaypointRow: weird instance in itemStateChanged");
			}
		}

		/**
		 * Allows editing of the Waypoint Name, Waypoint Position and Waypoint Icon for a waypoint.
		 * 
		 * @param iconChooser  A panel containing the image selection buttons.
		 */
		public void editWaypoint(JPanel iconChooser, String elementID) {
			// display a panel for editing the waypoint fields
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

			JLabel waypointLabel = new JLabel("Waypoint Name:");
			waypointLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			// allow user to edit waypoint name
			JTextField wpName = new JTextField(getWaypointName());
			wpName.setAlignmentX(JTextField.LEFT_ALIGNMENT);
			panel.add(waypointLabel);
			panel.add(wpName);
			panel.add(Box.createVerticalStrut(VERTICAL_SPACE));
			JLabel geneLabel = new JLabel("Gene Name:");
			geneLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			// display the gene name; not allowed to edit
			String fullGeneName = getGeneName();
			JTextField geneName = null;
			// Long gene names are cut to 47 characters plus "...", so a 60-character name shows as
			// 50 characters, with the full name in the tooltip.
			if (fullGeneName.length() > MAX_GENE_NAME_DISPLAY_LENGTH) {
				geneName = new JTextField(fullGeneName.substring(0, MAX_GENE_NAME_DISPLAY_LENGTH).concat("..."));
			}
			else {
				geneName = new JTextField(fullGeneName);
			}
			geneName.setToolTipText(fullGeneName);
			geneName.setEditable(false);
			geneName.setAlignmentX(JTextField.LEFT_ALIGNMENT);
			panel.add(geneLabel);
			panel.add(geneName);
			panel.add(Box.createVerticalStrut(VERTICAL_SPACE));
			JLabel geneLabel2 = new JLabel("Gene Position:");
			geneLabel2.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			JTextField genePos = new JTextField("start = " + getStartPosition() + ", end = " + getEndPosition());
			genePos.setAlignmentX(JTextField.LEFT_ALIGNMENT);
			genePos.setEditable(false);
			panel.add(geneLabel2);
			panel.add(genePos);
			panel.add(Box.createVerticalStrut(VERTICAL_SPACE));
			JLabel positionLabel = new JLabel("Waypoint Position:");
			positionLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			// allow user to edit waypoint position
			int wpPos = -1;
			JTextField txtWpPos;
			txtWpPos = new JTextField(Integer.toString(getPosition()));
			txtWpPos.setAlignmentX(JTextField.LEFT_ALIGNMENT);
			panel.add(positionLabel);
			panel.add(txtWpPos);
			panel.add(Box.createVerticalStrut(VERTICAL_SPACE));
			JLabel iconLabel = new JLabel("Waypoint Icon:");
			iconLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			iconChooser.setAlignmentX(iconChooser.LEFT_ALIGNMENT);
			panel.add(iconLabel);
			panel.add(iconChooser);
			panel.add(Box.createVerticalStrut(VERTICAL_SPACE));
			JLabel errorLabel = new JLabel("");
			errorLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			errorLabel.setForeground(Color.RED);
			panel.add(errorLabel);

			String msgOK = "Okay";
			String msgCancel = "Cancel";

			// The same panel is shown again after each error, keeping the user's input and the
			// error text. The loop ends only on Okay with every check passing, or on Cancel or
			// closing.
			validNum:	while (JOptionPane.showOptionDialog(mainframe, panel, "Edit Waypoint", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] {msgOK, msgCancel}, msgOK) == JOptionPane.OK_OPTION) {
				// check waypoint name value exceeds length limit
				if (wpName.getText().length() >= MAX_WAYPOINT_NAME_LENGTH) {
					errorLabel.setText("Waypoint name must be less than " + MAX_WAYPOINT_NAME_LENGTH + " characters.");
					continue validNum;
				}
				// check waypoint position value is valid integer
				try {
					wpPos = Integer.parseInt(txtWpPos.getText());
				} catch (NumberFormatException nfe) {
					errorLabel.setText("Waypoint position must be an integer.");
					continue validNum;
				}
				// check waypoint position value is within the gene
				if (wpPos < getStartPosition() || wpPos > getEndPosition()) {
					errorLabel.setText("Waypoint position must be within the gene.");
					continue validNum;
				}
				// The name is stored only after the position passes its checks.
				if (!wpName.getText().equals(getWaypointName())) {
					setWaypointName(wpName.getText());
					fireWaypointChange(new String[] {Integer.toString(wID)}, new String[] {wpName.getText()});
				}
				setPosition(wpPos);
				// get the image to be added & set it in the waypoint
				if (currentButton != null) {
					ImageIcon icon = (ImageIcon) currentButton.getIcon();
					setImage(icon.getImage());
					setDescription(icon.getDescription());
				}
				// This uses the position just stored, so the view jumps to the edited location.
				goToWaypoint( target, position, elementID);
				break validNum;
			}
		}// editWaypoint(JPanel)

	}// WaypointRow

}
