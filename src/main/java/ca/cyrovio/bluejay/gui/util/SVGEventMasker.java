/*
 * Holds two flags that say whether translation and zoom events are to be ignored; the constructor
 * sets both flags to the same value.
 */
package ca.cyrovio.bluejay.gui.util;

public class SVGEventMasker {

	private boolean ignoreTranslation;
	private boolean ignoreZoom;

	public SVGEventMasker(boolean on) {
		ignoreTranslation = ignoreZoom = on;
	}

	public boolean isTranslationIgnoring() {
		return this.ignoreTranslation;
	}

	public void setTranslationIgnoring(boolean on) {
		this.ignoreTranslation = on;
	}

	public boolean isZoomIgnoring() {
		return this.ignoreZoom;
	}

	public void setZoomIgnoring(boolean on) {
		this.ignoreZoom = on;
	}
}
