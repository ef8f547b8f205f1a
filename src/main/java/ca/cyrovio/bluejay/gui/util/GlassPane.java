package ca.cyrovio.bluejay.gui.util;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * 
 * This is a front pane used to block mouse clicks and key events while
 * certain events are occurring in the app.
 * 
 */
public class GlassPane extends JComponent implements AWTEventListener {
	private Window theWindow;

	private Component activeComponent;

	// Creates the GlassPane, and ties it to the component that was used in the
	// mount method (below), and yes I know it's inverse logic.

	protected GlassPane(Component forComponent) {
		// The empty listeners still make this component a mouse and key target, so events over the
		// visible pane stop here instead of reaching the components beneath it.
		addMouseListener(new MouseAdapter() {
		});
		addKeyListener(new KeyAdapter() {
		});
		setActiveComponent(forComponent);
	}

	// Implemented for the AWTEventListener class

	public void eventDispatched(AWTEvent event) {
		// Key events from other windows pass through; only those whose source is in the window
		// captured on the first show are consumed.
		boolean wasKeyEvent = event instanceof KeyEvent;
		boolean wasComponent = event.getSource() instanceof Component;

		if (wasKeyEvent && wasComponent) {
			Component component = (Component) event.getSource();
			if (SwingUtilities.windowForComponent(component) == theWindow) {

				// This is how we consume all key events in the component
				// that's active during the key event.

				((KeyEvent) event).consume();
			}
		}
	}

	// Mounts a GlassPane from activeComponent up to the highest
	// RootPaneContainer, and makes this the new glassPane, unless create
	// is false (then, returns null if the current glassPane is not a
	// GlassPane). An existing GlassPane is returned as it is.

	public static synchronized GlassPane mount(Component activeComponent,
			boolean create) {
		Component parent = activeComponent;
		RootPaneContainer container = null;

		// Climbs to the nearest RootPaneContainer ancestor. If there is none, the walk ends at the
		// topmost component and null is returned.
		while (parent.getParent() != null
				&& !(parent instanceof RootPaneContainer))
			parent = parent.getParent();

		if (parent instanceof RootPaneContainer)
			container = (RootPaneContainer) parent;

		if (container != null) {
			// An existing GlassPane is reused, so repeated mounts share one pane and the window it
			// captured.
			if (container.getGlassPane() != null
					&& container.getGlassPane() instanceof GlassPane) {
				return (GlassPane) container.getGlassPane();
			} else if (create) {
				GlassPane newGlassPane = new GlassPane(activeComponent);
				container.setGlassPane(newGlassPane);
				return newGlassPane;
			} else
				return null;
		} else
			return null;
	}

	private void setActiveComponent(Component activeComponent) {
		this.activeComponent = activeComponent;
	}

	public void setVisible(boolean visible) {
		if (visible) {
			if (theWindow == null) {
				theWindow = SwingUtilities.windowForComponent(activeComponent);
				// windowForComponent can return null when activeComponent is itself a window,
				// hence this fallback.
				if (theWindow == null && activeComponent instanceof Window)
					theWindow = (Window) activeComponent;
			}
			
			// Needs a top-level ancestor and a non-null theWindow, so the pane must already be
			// installed in a window before it is made visible.
			getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Replaces activeComponent with the current focus owner before requestFocus moves
			// focus to the pane.
			activeComponent = theWindow.getFocusOwner();
			requestFocus();
			super.setVisible(visible);
		} else {
			// Hides first, then clears the wait cursor; the null check covers a pane that is no
			// longer in a hierarchy.
			super.setVisible(visible);
			if (getTopLevelAncestor() != null)
				getTopLevelAncestor().setCursor(null);
		}
	}
}
