package ca.cyrovio.bluejay.session;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.WaypointsTab;
import ca.cyrovio.bluejay.gui.menu.ViewMenuManager;
import ca.cyrovio.bluejay.gui.painter.AbstractLinearPainter;

import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Creates a waypoint on a selected feature: asks the user for its name and adds it to the
 * waypoints tab, which is shown. Also lists again the waypoints the server keeps for a page drawn.
 */
public class WaypointsGUI {
	private static Logger logger = Logger.getLogger(WaypointsGUI.class);

	private BluejayDObjectList dlist;
	private WaypointsTab waypoints;
	private ViewMenuManager viewMenu;
	private DTDElementInstance element;
	private int start;

	/**
	 * @param dlist the canvas
	 * @param waypoints the waypoints tab that gets the new waypoint
	 * @param viewMenu the View menu, which shows the waypoints tab
	 * @param element the selected feature
	 * @param start the start of the feature, on the master's scale
	 */
	public WaypointsGUI(BluejayDObjectList dlist, WaypointsTab waypoints, ViewMenuManager viewMenu,
			DTDElementInstance element, int start) {
		this.dlist = dlist;
		this.waypoints = waypoints;
		this.viewMenu = viewMenu;
		this.element = element;
		this.start = start;
	}

	/**
	 * Asks for a name until it is not empty and not used yet in the feature's genome, then adds
	 * the waypoint at the start of the feature. Cancel adds nothing.
	 */
	public void createWaypoint() {
		AbstractLinearPainter painter = element.getPainter();
		String geneName = painter.getDescription(element);
		int genomeNum = element.getSlaveNum();
		double lenRatio = element.getLenRatio();
		// The tab keeps positions in bp of the feature's own genome.
		int[] range = painter.getOrigFeatureRange(element);
		int begin = Math.min(range[0], range[1]);
		int end = Math.max(range[0], range[1]);
		int position = Math.max(begin, Math.min(end, (int) Math.round(start * lenRatio)));

		String name = geneName;
		while (true) {
			name = (String) JOptionPane.showInputDialog(dlist.getFrame(), "Waypoint name:",
					"Create Waypoint", JOptionPane.PLAIN_MESSAGE, null, null, name);
			if (name == null) {
				return;
			}
			name = name.trim();
			if (name.length() == 0) {
				JOptionPane.showMessageDialog(dlist.getFrame(), "Please enter a name for the waypoint.",
						"Create Waypoint", JOptionPane.ERROR_MESSAGE);
			} else if (waypoints.isDuplicateWaypointName(name, genomeNum)) {
				JOptionPane.showMessageDialog(dlist.getFrame(), "There is already a waypoint named \""
						+ name + "\" in this genome.", "Create Waypoint", JOptionPane.ERROR_MESSAGE);
			} else {
				break;
			}
		}

		String elementID = elementID(element);
		logger.debug("New waypoint " + name + " on " + elementID + " at " + position);
		viewMenu.showWaypointsTab(true);
		waypoints.addWaypoint(name, geneName, element.getXPointer(), element.getTarget(), begin, end,
				position, genomeNum, lenRatio, elementID);
	}

	/**
	 * The ID a waypoint on the feature is kept under: its element_id, or else its XPointer.
	 */
	private static String elementID(DTDElementInstance feature) {
		String elementID = feature.getAttribute("element_id");
		if (elementID == null || elementID.length() == 0) {
			elementID = feature.getXPointer();
		}
		return elementID;
	}

	/**
	 * Lists the waypoints the server keeps for the page drawn (SessionManager.loadGenomeInformation
	 * put their element IDs, names and IDs in the tab): each feature under one of those IDs gets
	 * its row, at the start of the feature, without asking and without telling the server again.
	 */
	public static void restoreWaypoints(BluejayDObjectList dlist) {
		WaypointsTab tab = dlist.getWaypointsWidget();
		Vector ids = tab.getWaypointElementIds();
		if (dlist.getRoot() != null && !ids.isEmpty()) {
			restoreWaypoints(tab, ids, dlist.getRoot());
			tab.testForWaypoints();
		}
	}

	private static void restoreWaypoints(WaypointsTab tab, Vector ids, Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof DTDElementInstance) {
				DTDElementInstance feature = (DTDElementInstance) n;
				String id = elementID(feature);
				AbstractLinearPainter painter = feature.getPainter();
				if (ids.contains(id) && !tab.existsWaypoint(id) && painter != null) {
					int[] range = painter.getOrigFeatureRange(feature);
					int begin = Math.min(range[0], range[1]);
					logger.debug("Waypoint kept on the server on " + id);
					tab.addWaypoint(tab.getWaypointNameFromVector(id), painter.getDescription(feature),
							feature.getXPointer(), feature.getTarget(), begin, Math.max(range[0], range[1]), begin,
							feature.getSlaveNum(), feature.getLenRatio(), id, tab.getWaypointID(id), false);
				}
				restoreWaypoints(tab, ids, n);
			}
		}
	}
}
