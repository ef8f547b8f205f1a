package ca.cyrovio.bluejay.gui.util;

import java.awt.Component;

/**
 * Both fields are static, so each new creator replaces the pane and component seen by every
 * caller.
 */
public class GlassPaneCreator {
	
	public static GlassPane glassPane = null;
	private static Component aComponent = null;
	
	/**
	 * Constructor for making a new GlassPaneCreator instance, has an aComponent
	 * argument.
	 * 
	 * @param aComponent - An AWT component to mount the GlassPane on.
	 */
	public GlassPaneCreator(Component aComponent) {
		setComponent(aComponent);
		makeGlassPane();
	}
	
	/**
	 * Tries to make a GlassPane using the aComponent argument.
	 */
	private void makeGlassPane() {
		// With a null component nothing is mounted and glassPane keeps its previous value.
		if(aComponent != null) {
			// Reuses an existing GlassPane if present. The result is still null when no
			// RootPaneContainer ancestor exists.
			glassPane = GlassPane.mount(aComponent, true);
		}
		else {
			System.err.println("Exception in creating the GlassPane: aComponent=null");
		}
	}
	
	/**
	 * Sets the class variable aComponent to the passed in value.
	 * 
	 * @param aComponent - An AWT component to mount the GlassPane on.
	 */
	private void setComponent(Component aComponent) {
		GlassPaneCreator.aComponent = aComponent;
	}
	
	/**
	 * Returns the AWT component that the GlassPane is being indexed/associated with.
	 * 
	 * @return Component object of the AWT component that the GlassPane is being indexed/associated with
	 */
	public static Component getAComponent() {
		return aComponent;
	}

}
