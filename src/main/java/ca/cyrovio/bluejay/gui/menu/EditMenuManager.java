package ca.cyrovio.bluejay.gui.menu;

import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.ToolbarWidgets;
import ca.cyrovio.bluejay.gui.VisibilityManager;
import ca.cyrovio.bluejay.session.HistoryTable;
import ca.cyrovio.bluejay.session.StateCollection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * The Edit menu with its Undo item, shared with the Undo button of the tool
 * bar.
 *
 * This manager is the change listener of the HistoryTable: every view change
 * a page's StateCollection reports ("shape 2", "reverse 0", "cut 1",
 * "rotation 3" with old and new value) is remembered here and passed on to
 * the table, which records it in the page's collection. Undo takes the last
 * change of the page shown, gives the target its old value back and redraws.
 */
public class EditMenuManager implements BluejayMenuManager, ActionListener, PropertyChangeListener {

	private static Logger logger = Logger.getLogger(EditMenuManager.class);

	private static BluejayDObjectList dlist;
	private static ViewMenuManager viewMenuManager;
	private static ToolbarWidgets bjWidgets;
	private static VisibilityManager vizMgr;
	private static HistoryTable ht;
	private static BluejayURLLoader urlLoader;

	private static JMenuItem undo;
	/** Key is a StateCollection, value the Vector of its changes, last one last */
	private static Hashtable changes = new Hashtable();
	/** True while undo gives a target its old value back */
	private static boolean undoing = false;

	public EditMenuManager() {
		undo = new JMenuItem("Undo");
		undo.setMnemonic(KeyEvent.VK_U);
		undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
		undo.setActionCommand("Undo");
		undo.addActionListener(this);
		undo.setEnabled(false);
	}

	public JMenu createMenu() {
		JMenu menu = new JMenu("Edit");
		menu.setMnemonic(KeyEvent.VK_E);
		menu.add(undo);
		return menu;
	}

	public JMenuItem getUndoMenu() {
		return undo;
	}

	/**
	 * A change reported by a StateCollection of the history table.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (undoing) {
			// the revert itself: the table drops it (ignore), and it is no new change
			ht.propertyChange(evt);
			return;
		}
		Vector list = (Vector) changes.get(evt.getSource());
		if (list == null) {
			list = new Vector();
			changes.put(evt.getSource(), list);
		}
		list.addElement(evt);
		ht.propertyChange(evt);
		setUndoEnabled(true);
	}

	public void actionPerformed(ActionEvent e) {
		if ("Undo".equals(e.getActionCommand())) {
			undo();
		}
	}

	/**
	 * Reverts the last change of the page shown.
	 */
	public void undo() {
		StateCollection current = ht.getCurrentCollection();
		Vector list = (current == null) ? null : (Vector) changes.get(current);
		if (list == null || list.isEmpty()) {
			setUndoEnabled(false);
			return;
		}
		PropertyChangeEvent evt = (PropertyChangeEvent) list.remove(list.size() - 1);
		String name = evt.getPropertyName();
		int space = name.indexOf(' ');
		String property = name.substring(0, space);
		int target = Integer.parseInt(name.substring(space + 1));
		Object old = evt.getOldValue();

		Vector apps = dlist.getAbstractLinearGraphics().getTargetAppearances();
		for (int i = 0; i < apps.size(); i++) {
			TargetAppearance app = (TargetAppearance) apps.elementAt(i);
			if (app.getTargetNumber() != target) {
				continue;
			}
			// the revert itself is not a new change of the page
			ht.ignore(true);
			undoing = true;
			if ("shape".equals(property)) {
				if (old == null) {
					app.resetDefaultShape();
				} else {
					app.setShape(((Integer) old).intValue());
				}
			} else if ("reverse".equals(property)) {
				app.setReverseComplement(old != null && ((Boolean) old).booleanValue());
			} else if ("cut".equals(property)) {
				app.setShift(old == null ? 0 : ((Integer) old).intValue());
			} else if ("rotation".equals(property)) {
				app.setTopPosition(old == null ? app.getMinPosition() : ((Integer) old).intValue());
			}
			undoing = false;
			ht.ignore(false);
		}
		logger.info("Undid " + name);
		setUndoEnabled(!list.isEmpty());
		dlist.repaint(false);
	}

	private void setUndoEnabled(boolean enabled) {
		undo.setEnabled(enabled);
		if (bjWidgets != null) {
			bjWidgets.getUndoButton().setEnabled(enabled);
		}
	}

	public void setDList(BluejayDObjectList list) {
		dlist = list;
	}

	public void setViewMenuManager(ViewMenuManager manager) {
		viewMenuManager = manager;
	}

	public void setToolbarWidgets(ToolbarWidgets widgets) {
		bjWidgets = widgets;
		bjWidgets.getUndoButton().addActionListener(this);
	}

	public void setVisibilityManager(VisibilityManager manager) {
		vizMgr = manager;
	}

	/**
	 * Makes this manager the change listener of the table.
	 */
	public void setHistoryTable(HistoryTable table) {
		ht = table;
		ht.setChangeListener(this);
	}

	public void setURLLoader(BluejayURLLoader loader) {
		urlLoader = loader;
	}
}
