package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.painter.AbstractLinearPainter;
import ca.cyrovio.bluejay.gui.painter.BasicTargetPainter;
import ca.cyrovio.bluejay.gui.util.Debug;
import ca.cyrovio.bluejay.session.StateCollection;

import com.jhlabs.awt.BasicGridLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.basic.BasicToolBarUI;

import org.apache.batik.gvt.GraphicsNode;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Listens to the Legend and pushes each legend item's selection state onto the graphics nodes of
 * its elements and of all their descendants.
 */
public class LegendManager implements ItemListener {
	private Legend legendPanel;
	private JToolBar legendBar;
	private JScrollPane legendPane;
	private BluejayDObjectList dlist;
    private AbstractLinearGraphics alg;
    private DataManager dataManager;
    
    private final int SIDE = 1;
	
	private boolean ignoreLegendRedrawWhileRepainting = false;
    
	private static Logger logger = Logger.getLogger( LegendManager.class );
	
    /***
     * Constructor 
     * 
     * @param dlist
     * @param alg
     * @param dataManager
     */
	public LegendManager(BluejayDObjectList dlist, AbstractLinearGraphics alg, DataManager dataManager) {
		this.dlist = dlist;
		this.alg = alg;
		this.dataManager = dataManager;
		// Legend components are built only with Debug.legend set. Otherwise legendPanel and
		// legendBar stay null. buildLegend checks the same flag, but the other methods use them
		// directly.
		if(Debug.legend){
			setLegendBar();
		}
		
	}
	
    private void setLegendBar (){
        // create the legend component (content) ...
        legendPanel = new Legend(dlist, SIDE);
        legendPanel.setPrefixResolver(dlist);
        legendPanel.addItemListener(this);
        // ... configure the legend style stuff ...
        JPanel gridded = new JPanel();
        gridded.setBackground(Color.white);
        BasicGridLayout layout = new BasicGridLayout();
        gridded.setLayout(layout);
        dlist.clearScaleComponent();
        gridded.add(legendPanel);
        
        // ... glue into a scrolling container
        legendPane = new JScrollPane(gridded, 
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        legendPane.getViewport().setBackground(Color.white);
        
        // ... set the size of either the tab, interior of the JScrollPane, and set up the bar
        Dimension d = new Dimension(100,50); // 50 for the length gives us a relatively thin tab (reduces need for horiz. scroll bar)
        dlist.setMinimumSize(d);
        dlist.setPreferredSize(new Dimension(400, 400));
        
        legendBar = new JToolBar("Legend");
        legendBar.setMinimumSize(d);
        BasicToolBarUI bui = (BasicToolBarUI)legendBar.getUI();
        bui.setDockingColor(Color.darkGray);
        // Mode-dependent preferred size. The minimum and maximum set just below apply in both
        // modes, so the 200x400 maximum ends up replaced by 205x800.
        if(dlist.getInTab()) {legendBar.setPreferredSize(new Dimension(200, 200));}
        else {
            legendBar.setPreferredSize(new Dimension(200, 400));
            legendBar.setMaximumSize(new Dimension(200, 400));
        }
        legendBar.setMinimumSize(new Dimension(200, 200));
        legendBar.setMaximumSize(new Dimension(205, 800));
        legendBar.add(legendPane);
        alg.setLegend(legendPanel);
        
    }

    public void switchLegendBarLayout() {
        // A preferred size of exactly 200x200 is read as being in a tab. Any other size, including
        // a starting 200x400, flips to 200x200, and 200x200 flips to 200x300.
        if (legendBar.getPreferredSize().equals(new Dimension(200, 200))) { // we are in a tab
            legendBar.setPreferredSize(new Dimension(200, 300));
            logger.debug("DList.switchLegendBarLayout() -- in tab ya ya");
        }
        else {
            legendBar.setPreferredSize(new Dimension(200, 200));
            logger.debug("DList.switchLegendBarLayout() -- outside we are we area are");
        }
        legendBar.repaint();
    }
	    
	/***
	 * Applies the selection state of the changed legend item(s) to the graphics nodes
	 * of the matching elements and their children.
	 * 
	 * @param ie
	 */
	public void itemStateChanged(ItemEvent ie){
		if(ie.getSource() instanceof Legend){
			// Makes updateLegendPainting suppress legend redraws until buildLegend clears the
			// flag.
			ignoreLegendRedrawWhileRepainting = true;
			
			/** LegendItem = (LegendItem)ie.getItem() - the item that triggers the
			 * itemStateChanged call; if it is null, all legend items are processed
			 */
			LegendItem legendItem = (LegendItem)ie.getItem();
			Object[] legendItems = null;
			// A null item means the change applies to every legend item.
			if(legendItem == null){
				legendItems = ((Legend)ie.getSource()).getLegendItems();
			}else{
				legendItems = new LegendItem[1];
				legendItems[0] = legendItem;
			}
			
			// unpack the legend items
			for(int i = 0; i<legendItems.length; i++){
				if(legendItems[i] instanceof LegendItem){
					legendItem = (LegendItem)legendItems[i];
					int selectionState = legendItem.getItemSelectionState();
					// Pointers are looked up by description through the panel, not taken from the
					// item itself. The list is expected to be non-null.
					Vector deiList = this.legendPanel.getXPointers(legendItem.getDescription());
					/** for every DEI that generated the legend item change visibility */
					TreeMap map = dataManager.getXPtrToGVTMap();
					int size = deiList.size();
                    SortedMap subMap;
					for(int w = 0; w < size; w++){
						if(deiList.elementAt(w) == null){ // skip null entries
							continue;
						}
						String xpointer = (String)deiList.elementAt(w);
						Vector vector1 = (Vector)dataManager.getXPtrToGVTMap().get(xpointer);
						if(vector1 != null){
							this.setLegendVisibility(selectionState, vector1);
						}
						
						// GVT: changes to accomodate multiple graphics nodes per element id --------------------
						Vector childList = new Vector();
						// With string key order, all descendants of xpointer sit together starting
						// at xpointer + "/". For "/1/2" this yields "/1/2/1" and "/1/2/3/4", then
						// stops at the first key without the prefix.
						subMap = map.tailMap(xpointer+"/");
                        // no need the lower bound as it is inherent to tail map

						if(subMap != null && !subMap.isEmpty()){
							Iterator subMapItr = subMap.keySet().iterator();
							while(subMapItr.hasNext()){
								String entry = subMapItr.next().toString();
								// The trailing slash keeps a sibling such as "/1/20" from counting
								// as a child of "/1/2".
								if(entry.startsWith(xpointer+"/")){
									childList.addElement(entry);
								}else{
									break;
								}
							}
						}
						// Collect all the children of the node, then for every child get the vector
						// of graphics nodes that were created for it and set corresponding states for them.
						if(childList != null){
							int childListSize = childList.size();
							for(int q = 0; q < childListSize; q++){
								String currentKey = (String)childList.elementAt(q);
								vector1 = (Vector)map.get(currentKey);
								if(vector1 != null){
									this.setLegendVisibility(selectionState, vector1);
								}
							}
						}
						// GVT: changes to accomodate multiple graphics nodes per element id --------------------
					}
				}
			}
			// The display is refreshed once, after every item and descendant has been updated.
			dlist.refreshDisplay();
		}
	}

	/***
	 * Sets the given visibility on every graphics node in the vector.
	 * 
	 * @param selectionState
	 * @param vector1
	 */
	public void setLegendVisibility(int selectionState, Vector vector1) {
		int vectsize = vector1.size();
		for(int j = 0; j < vectsize; j++){
			GraphicsNode item = (GraphicsNode) vector1.elementAt(j);
			// Nodes already in the requested state are skipped.
			if(selectionState == GraphicsNodeData.getDataVisibility(item)){
				continue;
			}
			GraphicsNodeData.setDataVisibility(item, selectionState);
		}
	}
    
    /***
     * Build the legend atop this document and update its visibility.
     * @param document
     */
    public void buildLegend (Document document){
        if (!(Debug.legend)) {
            return;
        }
        
        // With extended item content the old legend is cleared, rebuilt, sorted and repainted.
        // Otherwise it is only re-initialised. Both paths clear the redraw-suppression flag.
        boolean extendedItemContentPresent = legendPanel.isExtendedItemContent();
        if (extendedItemContentPresent) {
            legendPanel.clear();   // clear the previous legend before building the new one
            legendPanel.init(document, null);
            legendPanel.sortAndReviseContent(true);
            ignoreLegendRedrawWhileRepainting = false;
            legendPanel.repaint();
        }
        else {
            legendPanel.init(document, null);
            ignoreLegendRedrawWhileRepainting = false;
        }
    }

    /***
     * Sets the legend items, resets the state collection's legend tables and
     * updates the visibility of the legend.
     */
    public void repaintLegendUsing(Hashtable items, Hashtable itemCounts,
           Hashtable visibleItems, Hashtable visibleCounts, StateCollection sc) {
        legendPanel.setLegendItems(items, itemCounts);
        // The state collection gets clones of the tables, so it does not share those Hashtable
        // objects with the legend.
        sc.resetLegendHashtables((Hashtable)items.clone(), (Hashtable)itemCounts.clone());
        legendPanel.changeVisibility(items, itemCounts, visibleItems, visibleCounts);
    }

   /***
    * Sets the legend items, re-applies the select-all state, resets the state
    * collection's legend tables and updates the visibility of the legend.
    */
   public void repaintLegendUsing(Hashtable items, Hashtable itemCounts, StateCollection sc) {
       legendPanel.setLegendItems(items, itemCounts);
       
       // The current select-all state is mapped cyclically: 112 to 114, 113 to 112, 114 to 113.
       // Any other value passes through unchanged.
       int selectAllState = legendPanel.selectAllState;
       /*
        * Map the current select-all state to the state passed to selectAllAction().
        */
       if (selectAllState == GraphicsNodeData.VISIBLE) {
    	   selectAllState = GraphicsNodeData.HIDDEN;
       }
       else if (selectAllState == GraphicsNodeData.GHOST) {
    	   selectAllState = GraphicsNodeData.VISIBLE;
       }
       else if (selectAllState == GraphicsNodeData.HIDDEN) {
    	   selectAllState = GraphicsNodeData.GHOST;
       }
       
       legendPanel.selectAllAction(selectAllState);
       
       sc.resetLegendHashtables((Hashtable)items.clone(), (Hashtable)itemCounts.clone());
       legendPanel.changeVisibility(items, itemCounts);
       legendPanel.setLegendItems(items, itemCounts);
   }
   
   /**
    * Walks the whole document depth-first with an explicit stack. Siblings are pushed in document
    * order and so are visited in reverse. Only the first BasicTargetPainter met has its layout
    * cleared. A painter that throws is reported and the walk goes on.
    */
   private void buildLegendItems() {
       Stack legendStack = new Stack();
       boolean clearPreviousLegend = true;
       legendPanel.setAddingItems(true);

       Element rootElement = dlist.getDocument().getDocumentElement(); 
       if (rootElement == null) {
           System.err.println("PG: No document root to paint, aborting legend update in buildLegendItems()");
           legendPanel.setAddingItems(false);
           return;
       }
       legendStack.push(rootElement);
       while (!legendStack.empty()) {
           Node currNode = (Node) legendStack.pop();
           for (Node n = currNode.getFirstChild(); n != null; n = n.getNextSibling()) {
               legendStack.push(n);                                    
           }
            
           if (currNode instanceof DTDElementInstance) {
               DTDElementInstance dei = (DTDElementInstance)currNode;
               AbstractLinearPainter painter = dei.getPainter();
               if (painter != null) {
                   try {
                       if (clearPreviousLegend 
                               && painter instanceof BasicTargetPainter) {
                           // clear the layout of the first target painter only
                           ((BasicTargetPainter) painter).clearLayout();
                           clearPreviousLegend = false;
                       }
                       painter.updateLegendItem(alg, dei);
                   }
                   catch (Exception e) {
                       System.err.println("Cannot perform painter.updateLegendItem(alg, dei) for dei=" + dei.getLocalName());
                       e.printStackTrace();
                    }
               }
           }
       }
       
       legendPanel.setAddingItems(false);
   }
   
   public void buildLegendItemsPublic() {
       buildLegendItems();
   }

   /***
    * Set the repainting of the legend.
    */
   public void updateLegendPainting() {
       legendPanel.ignoreRedraw(ignoreLegendRedrawWhileRepainting);
   }
   
   /***
    * Initiate the sorting of the legend.
    */
   public void sortSynchronous() {
       legendPanel.sortSynchronous();
   }
   
   /********************
    * Simple getters and setters.
    *******************/
   
   public JToolBar getLegendBar() {
    return legendBar;
}

public void setLegendBar(JToolBar legendBar) {
    this.legendBar = legendBar;
}

public Legend getLegendPanel() {
    return legendPanel;
}

public void setLegendPanel(Legend legendPanel) {
    this.legendPanel = legendPanel;
}

public void setIgnoreLegendRedrawWhileRepainting(
        boolean ignoreLegendRedrawWhileRepainting) {
    this.ignoreLegendRedrawWhileRepainting = ignoreLegendRedrawWhileRepainting;
}
   
}
