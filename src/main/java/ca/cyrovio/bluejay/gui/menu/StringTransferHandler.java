/*
 * Adapts Swing's TransferHandler to plain strings, with subclasses supplying export, import and
 * cleanup. An export wraps exportString's result in a StringSelection. Imports are accepted only
 * when a string flavor is offered and are passed to importString. After an export, cleanup learns
 * whether it was a move.
 */
package ca.cyrovio.bluejay.gui.menu;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public abstract class StringTransferHandler extends TransferHandler {
	  
    protected abstract String exportString(JComponent c);
    protected abstract void importString(JComponent c, String str);
    protected abstract void cleanup(JComponent c, boolean remove);
  
    @Override
	protected Transferable createTransferable(JComponent c) {
		return new StringSelection(exportString(c));
    }
  
    @Override
	public int getSourceActions(JComponent c) {
      return COPY_OR_MOVE;
    }

    @Override
	public boolean importData(JComponent c, Transferable t) {
		// A drop offering no string flavor is refused before any data is read.
		if (canImport(c, t.getTransferDataFlavors())) {
			try {
				String str = (String)t.getTransferData(DataFlavor.stringFlavor);
				importString(c, str);
				return true;
			} catch (UnsupportedFlavorException | IOException ufe) {
				return false;
			}
		}
		return false;
    }

    @Override
	protected void exportDone(JComponent c, Transferable data, int action) {
		// true only for MOVE; a COPY or NONE tells the subclass to keep its source data.
		cleanup(c, action == MOVE);
    }
  
    /**
     * A linear scan; an empty flavor array yields false.
     */
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
		for (int i = 0; i < flavors.length; i++) {
			if (DataFlavor.stringFlavor.equals(flavors[i])) {
				return true;
			}
		}
		return false;
    }
}
