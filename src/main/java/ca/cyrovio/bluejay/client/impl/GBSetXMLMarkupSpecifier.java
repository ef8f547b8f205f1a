/*
 * Reuses the GBSeq factories, namespace, prefix, public id and DTD resource unchanged, and reports
 * only GBSet as its markup name.
 */
package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.gui.VisibilityManager;

public class GBSetXMLMarkupSpecifier extends GBSeqXMLMarkupSpecifier {

	public String GBSet_MARKUP_NAME = "GBSet";

	public GBSetXMLMarkupSpecifier(VisibilityManager vm) {
		super(vm);
	}

	/**
	 * @see ca.cyrovio.bluejay.client.impl.GBSeqXMLMarkupSpecifier#getMarkupName()
	 */
	public String getMarkupName() {
		return GBSet_MARKUP_NAME;
	}
}
