package ca.cyrovio.bluejay.gui.util;

import java.io.File;

/**
 * File chooser filter for XML documents, gzipped ones included.
 */
public class XMLFilter extends DescriptiveFileFilter {

	public XMLFilter() {
		super(".xml", "XML documents (*.xml, *.xml.gz)");
	}

	public boolean accept(File f) {
		if (super.accept(f)) {
			return true;
		}
		return f != null && f.getPath().toLowerCase().endsWith(".xml.gz");
	}
}
