/*
 * Stand-in for TIGR MeV's org.tigr.microarray.mev.cluster.gui.IViewer: a result viewer of the
 * analysis tree.
 */
package org.tigr.microarray.mev.cluster.gui;

import javax.swing.JComponent;

public interface IViewer {

    public JComponent getContentComponent();

    public void onDataChanged(IData data);
}
