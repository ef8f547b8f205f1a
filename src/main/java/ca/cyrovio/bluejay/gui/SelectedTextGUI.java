package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.client.URLLoader;
import ca.cyrovio.bluejay.client.XPointerResolver;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The GUI to handle the 'SelectedText' case. It is invoked by pressing the left mouse 
 * button and dragging mouse over the sequence - this action results in text highlighting
 * Under this gesture, a context sensitive popup, appropriate to the section of the graphics clicked, 
 * expands.
 **/
public class SelectedTextGUI implements ActionListener {

	private BluejayDObjectList canvas;
	private URLLoader urlLoader;

	private Point startPoint;
	private Point endPoint;
	private int startPosition;
	private int endPosition;
	/**
	 * Stays UNKNOWN until createLinkPopup runs; only that method reassigns it.
	 */
	private int origin = UNKNOWN; 

	/**
	 * Filled as a side effect of findTextOrigin, and only when the hit node is a
	 * DTDElementInstance. The action methods read these nodes, so createLinkPopup must run first.
	 * A menu item is only added when its probe found a GENE or ELEMENT, which is when its node was
	 * stored.
	 */
	private Node nodeCurrent = null;
	private Node nodeBefore = null;
	private Node nodeAfter = null;

	private final static int SEQUENCE = 0;
	private final static int GENE = 1;
	private final static int ELEMENT = 2;
	private final static int UNKNOWN = 3;

	private final static String TEXT = "Text Options";
	private final static String CONTRACT = "Contract Region";
	private final static String MERGE_BEFORE = "Merge with Region Before";
	private final static String MERGE_AFTER = "Merge with Region After";
	
	private final static int POINT_OFFSET = 10;

	private static Logger logger = Logger.getLogger(SelectedTextGUI.class);

	/**
	 * SelectedText constructor.
	 * @param canvas - Graphics canvas.
	 * @param startPoint - Start position of the selection as a Point object
	 * @param endPoint - End position of the selection as a Point object
	 * @param startPosition - Start position of the selection as an integer
	 * @param endPosition - End position of the selection as an integer
	 **/
	public SelectedTextGUI(BluejayDObjectList canvas, URLLoader urlLoader,
						   Point startPoint, Point endPoint, int startPosition, int endPosition){
		super();
		this.canvas = canvas;
		this.urlLoader = urlLoader;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
	}

	/**
	 * Find out what part of graphics has been clicked; offset argument lets 
	 * us go forward and backward with respect to the click
	 * @return Integer indicating what graphics element parsed node represents.
	 *      Predefined constants of this class can be used
	 **/
	private int findTextOrigin(Point point, int offset) {
		DataNavigator dataNavigator = canvas.getDataNavigator();
		Point2D pTrue;

		// take right offset if horizontal and bottom offset if vertical
		if (canvas.getAbstractLinearGraphics().isTextHMode()) 
			pTrue = dataNavigator.getCanvasToTrueCoords(point.x + offset, point.y);
		else
			pTrue = dataNavigator.getCanvasToTrueCoords(point.x, point.y + offset);

		String hitGraphicsNodeXPointer = dataNavigator.getHitGraphicsNodeXPointer(pTrue.getX(), pTrue.getY());

		Vector targetAppearances = canvas.getAbstractLinearGraphics().getTargetAppearances();
		int numTypes = targetAppearances.size();

		// A hit on any target appearance counts as the sequence line itself and returns before any
		// node is stored. A null XPointer never matches and falls through to resolution.
		for (int i=0; i < numTypes; i++){
			String xPointer = ((TargetAppearance)targetAppearances.elementAt(i)).getXPointer();
			if (hitGraphicsNodeXPointer != null && hitGraphicsNodeXPointer.equals(xPointer))
				return SEQUENCE;
		}

		Node parsedNode;
		Document doc = canvas.getDocument();

		// A loaded DOM with a root element is preferred; otherwise the XPointer is resolved by
		// parsing the document at the actual URL.
		if (doc != null && doc.getDocumentElement() != null) {
			// Getting the element instance from the DOM
			parsedNode = XPointerResolver.getNodeFromXPointer(doc,hitGraphicsNodeXPointer);
			if (parsedNode == null) {
				logger.warn("findTextOrigin(): Couldn't resolve XPointer in the document using DOM.");
				return UNKNOWN;
			}
		} else {
			// no DOM available, resolve the XPointer by parsing the document
			parsedNode = XPointerResolver.
								getNodeFromXPointer(urlLoader.getActualURLName(),
								hitGraphicsNodeXPointer,canvas.getBluejayParser());
			if (parsedNode == null) {
				logger.warn("findTextOrigin(): Couldn't resolve XPointer in the document using SAX.");
				return UNKNOWN;
			}
		}

		if (parsedNode != null && (parsedNode instanceof DTDElementInstance)) {
			// The sign of offset picks the slot: 0 stores the current region, negative the one
			// before, positive the one after.
			if (offset == 0) 
				nodeCurrent = parsedNode;
			else if (offset < 0)
				nodeBefore = parsedNode;
			else
				nodeAfter = parsedNode;

			// An empty element_id marks a generic element; any other value is a gene.
			if (((DTDElementInstance)parsedNode).getAttribute("element_id").equals(""))
				return ELEMENT;
			else
				return GENE;
		} else
			return UNKNOWN;

	}

	/**
	 * Creates the text options popup.
	 * @return Returns the text options popup as a JMenu.
	 *
	 **/
	public JMenu createLinkPopup() {

		JMenu popup = new JMenu(SelectedTextGUI.TEXT);

		JMenuItem contractRegion = new JMenuItem(SelectedTextGUI.CONTRACT);
		contractRegion.setActionCommand(SelectedTextGUI.CONTRACT);
		contractRegion.addActionListener(this);

		JMenuItem mergeWithRegionBefore = new JMenuItem
																(SelectedTextGUI.MERGE_BEFORE);
		mergeWithRegionBefore.setActionCommand(SelectedTextGUI.MERGE_BEFORE);
		mergeWithRegionBefore.addActionListener(this);

		JMenuItem mergeWithRegionAfter = new JMenuItem
																(SelectedTextGUI.MERGE_AFTER);
		mergeWithRegionAfter.setActionCommand(SelectedTextGUI.MERGE_AFTER);
		mergeWithRegionAfter.addActionListener(this);

		// determine what graphics element does the selected text involve
		origin = findTextOrigin(startPoint,0); 

		int beginSelectionOrigin;
		int endSelectionOrigin;

		// UNKNOWN adds no items, so the returned menu is empty.
		switch (origin) {
			case GENE: popup.add(contractRegion);
										break;
			case ELEMENT: popup.add(contractRegion);
										break;
			case SEQUENCE:
									// look just before the start and just after the end of the selection
									beginSelectionOrigin = findTextOrigin(startPoint,-POINT_OFFSET);	
									endSelectionOrigin = findTextOrigin(endPoint,POINT_OFFSET);

									// if begin or end are off target we don't allow merging 
									if (beginSelectionOrigin == GENE || beginSelectionOrigin == ELEMENT)
										popup.add(mergeWithRegionBefore);

									if (endSelectionOrigin == GENE || endSelectionOrigin == ELEMENT)
										popup.add(mergeWithRegionAfter);
			
										break;
		}

		return popup;
	}

	/**
	 * Processes the events that occur when the user selects
	 * any of the menu items in the pop-up menu (Invoked based on user action).
	 * The pop-up menu comes-up on highlighting selected text.
	 *
	 **/
	public void actionPerformed(ActionEvent e) {
		if ( e.getSource() instanceof JMenuItem ) {
			// Commands are compared by reference, so they must be set from these same constants,
			// as createLinkPopup does.
			if ( e.getActionCommand() == CONTRACT) {
				contractRegion();

			} else if ( e.getActionCommand() == MERGE_BEFORE) {
				mergeWithRegionBefore();	

			} else if ( e.getActionCommand() == MERGE_AFTER) {
				mergeWithRegionAfter();

			} else {
				System.err.println("SelectedTextGUI.actionPerformed(): strange action command");
			}
		}
	}

	/**
	 * Merge selected sequence with the previous region on the sequence line.
	 **/
	private void mergeWithRegionBefore() {
		// locate the node representing the region
		int proceed = JOptionPane.showConfirmDialog(null,
					"Do you want to merge the selected range with " + makeRegionName(nodeBefore) + "?",
					"Expand Region", JOptionPane.YES_NO_OPTION);

		if (proceed == JOptionPane.YES_OPTION) {
			Node childNode = nodeBefore.getFirstChild();
			while (childNode != null) {
				if (childNode instanceof DTDElementInstance)
					if (((DTDElementInstance)childNode).getLocalName().equals("seq_location")) {
						((DTDElementInstance)childNode).setAttribute("greatest_end",""+endPosition);
						repaintRegions(childNode, startPosition);
					}

				childNode = childNode.getNextSibling();
			}
		}
	}

	/**
	 * Merge selected sequence with the next region on the sequence line.
	 **/
	private void mergeWithRegionAfter() {
		
		// locate the node representing the region
		int proceed = JOptionPane.showConfirmDialog(null,
					"Do you want to merge the selected range with " + makeRegionName(nodeAfter) + "?",
					"Expand Region", JOptionPane.YES_NO_OPTION);

		if (proceed == JOptionPane.YES_OPTION) {
			Node childNode = nodeAfter.getFirstChild();
			while (childNode != null) {
				if (childNode instanceof DTDElementInstance)
					if (((DTDElementInstance)childNode).getLocalName().equals("seq_location")) {
						((DTDElementInstance)childNode).setAttribute("least_start",""+startPosition);
						repaintRegions(childNode, endPosition);
					}

				childNode = childNode.getNextSibling();
			}
		}
	}
	/**
	 * Contract the current region to match the selected sequence.
	 **/
	private void contractRegion() {

		// locate the node representing the region

		int proceed = JOptionPane.showConfirmDialog(null,
					"Do you want to contract "+ makeRegionName(nodeCurrent) + " to the selected range?",
					"Contract Region", JOptionPane.YES_NO_OPTION);

		if (proceed == JOptionPane.YES_OPTION) {
			Node childNode = nodeCurrent.getFirstChild();
			while (childNode != null) {
				if (childNode instanceof DTDElementInstance)
					if (((DTDElementInstance)childNode).getLocalName().equals("seq_location")) {
						((DTDElementInstance)childNode).setAttribute("least_start",""+startPosition);
						((DTDElementInstance)childNode).setAttribute("greatest_end",""+endPosition);
						repaintRegions(childNode, startPosition);
					}

				childNode = childNode.getNextSibling();
			}
		}
	}

	/**
	 * Focus on the changed seq_location and repaint the canvas
	 ***/
  	private void repaintRegions(Node childNode, int focusPosition) {

		VisibilityManager visManager = canvas.getVisibilityManager();
		
				// stop graphics from being drawn twice
		visManager.setPropagation(false);
 	  // Propagation is turned back on before the single explicit repaint below.
 	  visManager.setFocusPosition(((DTDElementInstance)childNode).getTarget(), focusPosition);
    visManager.setPropagation(true);
    canvas.repaint(true);
	}

	/***
	 * Provide suitable name of the region to be used in dialog boxes.
	 ***/
	private String makeRegionName(Node nodeTarget) {

		// The cast relies on the node having come from findTextOrigin, which stores only
		// DTDElementInstance nodes.
		String element_id = ((DTDElementInstance)nodeTarget).getAttribute("element_id");
		String labelName = ((DTDElementInstance)nodeTarget).getAttribute("label");

		// given there will be an element_id associated with a gene, get the gene name
		if (!element_id.equals(""))
			return "gene\"" + labelName + "\"";

		// a label indicates some named element other than a gene (e.g. rRNA)
		if (!labelName.equals(""))
		 	return "\"" + labelName + "\"";

		// we may not have a name for an element, so we will stick with the generic
		return "repeat_region";
	}

}
