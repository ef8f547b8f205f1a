/*
 * Shows the full sample names of the array viewer's data in a multi-select list and records which
 * entries are picked for comparison mode, keeping at most six. A finished selection change flags
 * comparison as selected on the array viewer, stores the indices for getIndecesSelected and
 * repaints the object list. refreshScreen sets each graphics node of every slide to visible, ghost
 * or hidden so only one slide shows. setDList must be called before makeList, resetGUI, enableGUI,
 * valueChanged or refreshScreen, since each dereferences dlist.
 */
package ca.cyrovio.bluejay.gui.microarray.player;

import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.batik.gvt.GraphicsNode;
import ca.cyrovio.bluejay.gui.GraphicsNodeData;

/**
 *
 * This class handles all of the compare mode functionality
 */
public class ComparisonModeGUI extends JPanel implements MouseListener, ListSelectionListener {
    
    private static final int BUTTON_WIDTH = 60;
    private static final int BUTTON_HEIGHT = 40;
    private static Timer sliderTimer;
    private static JSlider slider;
    /**
     * These list, model, alg and dlist fields are static, so all instances share them and the
     * latest constructor call or setter replaces them for every instance.
     */
    private static MutableList mlist;
    private static JList list;
    private static DefaultListModel listModel;
    private static AbstractLinearGraphics alg;
    private static BluejayDObjectList dlist;
    private GridBagConstraints c;
	 private Hashtable xPointersToSlide;
	/**
	 * Holds the last non-empty selection; it is null until one is made and is not cleared when the
	 * selection later becomes empty.
	 */
	private int[] indeces;

    public ComparisonModeGUI() {
        mlist = new MutableList();
        list = mlist;
		 xPointersToSlide = new Hashtable();
		  setToolTipText("Select 3 or less datasets (CTRL-Left Click)");
		  setPreferredSize(new Dimension(200,150));
		  setLayout(new GridBagLayout());

		  c = new GridBagConstraints();
		  // The list row spans seven columns and fills both ways; c is reused for the spacer row,
		  // which inherits the same fill, weights and width.
		  c.fill = c.BOTH;
		  c.weightx = 1.0;
		  c.weighty = 2;
		  c.gridx = 0;
		  c.gridy = 0;
		  c.gridwidth = 7; 
				
		  mlist.addListSelectionListener(this);
		  add(new JScrollPane(mlist),c);
		  JPanel pan = new JPanel();
		  c.gridy = 1;
		  pan.setPreferredSize(new Dimension(200,20));
		  pan.setMinimumSize(new Dimension(200,20));

		  add(pan, c);
    }


    public JList getList(){
      return list;
    }

    public void setDList(BluejayDObjectList d){
        this.dlist = d;
    }

    public void setALG(AbstractLinearGraphics al){
      this.alg = al;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        makeList();
    }


    public void mouseExited(MouseEvent e) {
    }


    public void mousePressed(MouseEvent e) {
    }


    public void mouseReleased(MouseEvent e) {
        makeList();
    }

    public void disableGUI(){
        list.setEnabled(false);
    }

    public void enableGUI(int numslides){
        list.setEnabled(true);
		  System.out.println("weeee");
        resetGUI();
    }

    public void resetGUI(){
        makeList();
    }


    public void makeList()
    {
        // Clearing first makes each call rebuild the entries from scratch, so repeated calls never
        // duplicate names.
        mlist.getContents().clear();
        Vector contentsOfStringsVector = new Vector();
        String strName;

        // One entry per index below getFeaturesCount, in order, so a list row number equals the
        // index given to getFullSampleName; a count of zero leaves the list empty.
        for(int i = 0; i < dlist.getArrayViewer().getData().getFeaturesCount(); i++)
        {
           strName = dlist.getArrayViewer().getData().getFullSampleName(i);
           mlist.getContents().addElement(strName);
			  System.out.println(strName);
        }

    }

    public void valueChanged(javax.swing.event.ListSelectionEvent e) {
	      // Events fired while the selection is still being adjusted are skipped, so the work runs
	      // once per finished change.
	      if (e.getValueIsAdjusting())
	      {
	         return;
	      }
	      dlist.getArrayViewer().setComparisonSelected(true);

	      MutableList source = (MutableList)e.getSource();

           		if (!source.isSelectionEmpty())
           		{
              			// keep only the first six selected entries
              			if (source.getSelectedIndices().length > 6){

				int[] mySelectedItem = source.getSelectedIndices();			

				source.setSelectedIndices(new int[] {mySelectedItem[0],mySelectedItem[1],mySelectedItem[2],mySelectedItem[3],mySelectedItem[4],mySelectedItem[5]});
              			}
              			indeces = source.getSelectedIndices();
				
				dlist.repaint(true);
           		}
		   
     }

    public void refreshScreen( int slide){

			dlist.getAbstractLinearGraphics().setDoubleBuffering(true);

			// Runs from slide 0 through getNumSlides inclusive; slides without an xPtr map in alg
			// are skipped.
			for(int k = 0; k <= dlist.getArrayViewer().getNumSlides(); k++) {
				Map xPtrToElementIDs = (Map) alg.getSlideToXPtrMap().get(new Integer(k));

				if(xPtrToElementIDs != null) {
					// iterat each xPtr, called an xPtr-element
					Iterator xPtrIter = xPtrToElementIDs.keySet().iterator();
					while(xPtrIter.hasNext()) {
						// get each xPtr
						String xPtrId = (String) xPtrIter.next();

						// get gvt nodes (svg elements with xPtr) corresponding to this xPtr
						Vector gvtNodes = (Vector) dlist.getDataManager().getXPtrToGVTMapValue(xPtrId);
						// check if there is a value in xPtrToGVT map and if yes
						if(gvtNodes != null) {
							int nodesLength = gvtNodes.size();
							for(int p = 0; p < nodesLength; p++) {
								GraphicsNode currentNode = (GraphicsNode) gvtNodes.elementAt(p);

								// Nodes on the requested slide become visible, or ghosted when the
								// analysis monitor calls them not paintable there; others are
								// hidden. Nodes are looked up by xPtr id alone, so a node listed
								// under several slides keeps the setting of the highest such k,
								// e.g. with slide 1 a node listed under slides 1 and 2 ends
								// hidden.
								if(k == slide) {
									if(!alg.getAnalysisMonitor().isMicroArrayElementPaintable(xPtrId, k)) {
										GraphicsNodeData.setDataVisibility(currentNode, GraphicsNodeData.GHOST);
									} else {
										GraphicsNodeData.setDataVisibility(currentNode, GraphicsNodeData.VISIBLE);
									}
								} else {
									GraphicsNodeData.setDataVisibility(currentNode, GraphicsNodeData.HIDDEN);
								}
		
							}
						} // end if gvtNodes != null
					} // end while xPtrIter
				} // end if xPtrToElemenIDs != null
			} // end for numSlides

		dlist.refreshDisplay();
	  }

	public int[] getIndecesSelected(){
		return indeces;
	}

	public Hashtable getXPointerToSlide(){
		return xPointersToSlide;
	}

	public void setXPointerToSlide(Hashtable pointer){
		xPointersToSlide = pointer;
	}
 
}
