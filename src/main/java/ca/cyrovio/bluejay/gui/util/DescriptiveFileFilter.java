/*
 * Swing file-chooser filter that accepts directories, so the user can browse, and files whose path
 * ends with the given extension, shown under the given description.
 */
package ca.cyrovio.bluejay.gui.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DescriptiveFileFilter extends FileFilter {
	
	protected String extension, desc;
	
	public DescriptiveFileFilter(String extension, String desc) {
		this.extension = extension;
		this.desc = desc;
	}

	public boolean accept(File f) {
		boolean value = false;
		String pathName = null;

		if (f != null) {
			if (f.isDirectory()) {
				value = true;
			} else {
				// The path is lowercased before the check, so "Chart.PNG" passes a ".png" filter.
				if (f.getPath().toLowerCase().endsWith(extension)) {
					value = true;
				}
			}
		}

		return value;
	}

	public String getDescription() {
		return desc;
	} 

}
