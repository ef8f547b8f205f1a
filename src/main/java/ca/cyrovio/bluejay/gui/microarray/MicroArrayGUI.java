/*
 * Builds the right-click "Microarray Options" menu for a document element that stands for a
 * microarray data point, and carries out the item the user picks. createLinkPopup stores the
 * element's XPointer in a static field, maps it to a gene ID, and chooses items based on
 * custom-cluster membership and on whether cluster results are shown. actionPerformed later reads
 * that same XPointer to dispatch. Cluster actions read the gene's cluster from the array viewer,
 * measure distances from the chosen gene, and open an HTML list window. The data list, view menu
 * and custom cluster window are static, so all instances share them.
 */
package ca.cyrovio.bluejay.gui.microarray;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.menu.ViewMenuManager;

import com.simonstl.sax.xlink.Link;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.tigr.microarray.mev.MultipleArrayViewer;
import org.tigr.microarray.mev.cluster.algorithm.impl.ExperimentUtil;
import org.tigr.microarray.mev.cluster.gui.Experiment;
import org.tigr.microarray.mev.cluster.gui.IViewer;
import org.tigr.microarray.mev.cluster.gui.helpers.ExperimentClusterViewer;
import org.tigr.microarray.mev.cluster.gui.helpers.ExperimentViewer;
import org.tigr.util.FloatMatrix;

/** Adds services to the Document GUI for the microarray experiment visualization. */
public class MicroArrayGUI implements ActionListener {
    /**
     * Shared by every instance; each constructor call overwrites it, so all instances use the list
     * from the most recent construction.
     */
    private static BluejayDObjectList dlist;
    /**
     * XPointer of the element whose popup was built last; actionPerformed and the cluster methods
     * read it, so createLinkPopup must run before any of them.
     */
    private static String xptr;
    private static ViewMenuManager viewMenu = null;
    private static CustomClusterGenerator manualClusterGUI;
    
    /**
     * Action commands set on menu items in createLinkPopup and matched in actionPerformed; any
     * change must keep both sides equal.
     */
    public static String CLUSTER_HTML_CMD = "cluster_genes_mod";
    public static String CLUSTER_ADD_CMD = "custom_cluster_add";
    public static String CLUSTER_RM_CMD = "custom_cluster_remove";
  
    /**
     * Largest distance from the last calculateDistances call; createClusterTableMod reads it right
     * after that call.
     */
    private float maxDistance = 0;
    
    public MicroArrayGUI(BluejayDObjectList dlist, ViewMenuManager viewMenu){
    	this.viewMenu = viewMenu;
    	this.dlist = dlist;
    	// The custom cluster window is created once and shared by all instances. Whichever
    	// constructor runs first creates it.
    	if(manualClusterGUI == null)
    		manualClusterGUI = new CustomClusterGenerator(MicroArrayGUI.dlist, MicroArrayGUI.dlist.getArrayViewer());
    }
    /**
     * Uses the list's own view menu.
     */
    public MicroArrayGUI(BluejayDObjectList dlist){
        this(dlist, dlist.getViewMenu());
    }
  
    /**
     * Returns a menu with no items when xptr is null. Otherwise the items depend on whether the ID
     * is in the custom cluster list, whether cluster results are shown, and whether the ID maps to
     * a cluster. Distance analysis is added in every non-null case; InfoCard is added only when a
     * URL exists.
     */
    public JMenu createLinkPopup(String xptr) {
    	this.xptr = xptr;
    	JMenu ref_nc = new JMenu("Microarray Options");
    	if (xptr == null)
    		return ref_nc;
    	/* This method assumes the xptr passed in represents
    	 * a microarray data point.
    	 * We look the xPtr up and then add appropriate options for links on it. 
    	 */
        String tempKey = (String) dlist.getAbstractLinearGraphics().getxPtrToGBMap().get(xptr);
        if (tempKey != null) {
	        String[] geneIDs = manualClusterGUI.getIDs();
	        boolean inCustomCluster = false;
	        // Scans the whole list; a match anywhere sets the flag, and duplicate IDs change
	        // nothing.
	        for(int j=0; geneIDs != null && j<geneIDs.length; j++){
	        	if(tempKey.equals(geneIDs[j])){
	        		inCustomCluster = true;
	        	}
	        }
	        JMenuItem gene_card = null;
	        if(inCustomCluster){
	        	gene_card = new JMenuItem("Remove from Custom Cluster");
	        	gene_card.setActionCommand(CLUSTER_RM_CMD);
	        	gene_card.setToolTipText("Remove from manually created list of IDs to cluster together");
	        }else {
	        	String pretext = "Start Custom Cluster";
		        // A null or empty list gives "Start Custom Cluster"; a list that already holds,
		        // say, two IDs gives "Add to Custom Cluster".
		        if(geneIDs != null && geneIDs.length != 0){
		        	pretext = "Add to Custom Cluster";
		        }
		        gene_card = new JMenuItem(pretext);
		        gene_card.setActionCommand(CLUSTER_ADD_CMD);
		        gene_card.setToolTipText("Add to a manually created list of IDs to cluster together");
	        }
	        gene_card.addActionListener(this);
	        ref_nc.add(gene_card);
        }
        // Exactly one of these four branches runs, tested in this order: no shown cluster data
        // disables cluster options even for mapped IDs, then an unmapped ID, then an ID with no
        // cluster, and only otherwise the enabled cluster list item.
        if(!dlist.getAnalysisMonitor().isClusterDataShown()){
        	JMenuItem dis = new JMenuItem("Run Menu->Microarray->Analysis to enable cluster options");
        	dis.setEnabled(false);
        	dis.setToolTipText("A clustering analysis must be performed before more options are available. KMC is a common selection.");
        	ref_nc.add(dis);
        } else if (tempKey == null){
        	JMenuItem dis = new JMenuItem("This ID does not map to any loaded microarray data points");
        	dis.setEnabled(false);
        	ref_nc.add(dis);
        } else if ((Integer) dlist.getAbstractLinearGraphics().getArrayViewer().getGbToClusterIDMap().get(tempKey) == null){
        	JMenuItem dis = new JMenuItem("This ID is not part of any currently defined cluster");
        	dis.setEnabled(false);
        	dis.setToolTipText("By running another clustering analysis that includes this ID, you will get clustering display options.");
        	ref_nc.add(dis);
        } else {
	 	  JMenuItem cluster_genes = new JMenuItem("Generate list of IDs from the same cluster");
	      cluster_genes.setActionCommand(CLUSTER_HTML_CMD);
	      cluster_genes.addActionListener(this);
	      ref_nc.add(cluster_genes);
        }
        JMenuItem distance_analysis_gen = new JMenuItem("Run Distance Analysis");
        distance_analysis_gen.setActionCommand("distance_analysis");
        distance_analysis_gen.addActionListener(this);
        distance_analysis_gen.setToolTipText("See which IDs follow similar expression patterns to this one");
        ref_nc.add(distance_analysis_gen);
        // Looked up now so the item appears only when a link exists; actionPerformed looks it up
        // again on click.
        URL infoCardURL = getGeneInfoURL(dlist, this.xptr);
        if(infoCardURL != null){
        	JMenuItem infoCard = new JMenuItem("See InfoCard");
        	infoCard.setActionCommand("gene_card");
        	infoCard.addActionListener(this);
        	infoCard.setToolTipText("Launches a Web browser to view external info on this gene");
        	ref_nc.add(infoCard);
        }
        return ref_nc;
    }

    /** Infocard must be the first hyperlink on this element 
     * @return null if there is no information URL for this XPointer*/
	public static URL getGeneInfoURL(BluejayDObjectList dlist, String xPtr) {
    	// Strips a trailing "/digits" counter so links on the parent element are found, e.g.
    	// "/2/5/17" becomes "/2/5"; an XPointer without that suffix is used unchanged. xPtr must
    	// not be null.
    	String elementXPtr = xPtr.replaceFirst("/\\d+\\Z","");
    	List linksFromElement = dlist.getDataManager().getHyperlinks(elementXPtr);
    	if(linksFromElement != null && linksFromElement.size() > 0){
	    	// Only the first hyperlink is used; any later links are ignored.
	    	Link infoCardLink = (Link) linksFromElement.get(0);
	    	return infoCardLink.getToNode().getURL();
    	} else{
    		return null;
    	}
	}
	/**
	 * Dispatches on the action command; events from sources other than a JMenuItem are ignored,
	 * and an unmatched command does nothing.
	 */
	public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() instanceof JMenuItem) { // all of the menu items go through here
//        	 Bring up distance analysis page
            if (evt.getActionCommand().equals("distance_analysis")){
               showDistanceAnalysis();
            }
            else if(evt.getActionCommand().equals(CLUSTER_ADD_CMD)){
        	   addGeneToCluster();
            }else if(evt.getActionCommand().equals(CLUSTER_RM_CMD)){
            	removeGeneFromCluster();
            }
            else if (evt.getActionCommand().equals("cluster_genes")) {
                createClusterTable();
            }
            else if (evt.getActionCommand().equals(CLUSTER_HTML_CMD)) {
                createClusterTableMod();
            }else if(evt.getActionCommand().equals("gene_card")){
            	URL geneInfoURL = getGeneInfoURL(this.dlist, this.xptr);
            	try {
            		System.err.println("Launching browser for " + geneInfoURL);
            		// A null URL is logged but opens no browser; launch failures are printed, not
            		// rethrown.
            		if (geneInfoURL != null) BrowserLauncher.openURL(geneInfoURL.toString());
				} catch (Exception e) {
					System.err.println("Couldn't launch external browser for " + geneInfoURL + " because of exception: " + e);
				}
            }  
      	}
    }
    /**
     * Shows the custom cluster window before adding the current gene ID, so the change is visible.
     */
    public void addGeneToCluster() {
    	manualClusterGUI.setVisible(true);
        manualClusterGUI.addID((String) dlist.getAbstractLinearGraphics().getxPtrToGBMap().get(xptr));
	}
    public void removeGeneFromCluster(){
    	manualClusterGUI.setVisible(true);
    	manualClusterGUI.removeID((String) dlist.getAbstractLinearGraphics().getxPtrToGBMap().get(xptr));
    }
	/**
	 * Resolves the current XPointer to a gene ID and its cluster ID, then delegates.
	 */
	public void createClusterTable() {
		MultipleArrayViewer viewer = dlist.getAbstractLinearGraphics().getArrayViewer();
		String tempKey =  (String) dlist.getAbstractLinearGraphics().getxPtrToGBMap().get(xptr);
		Integer clusterID = (Integer)viewer.getGbToClusterIDMap().get(tempKey);
		createClusterTable(tempKey, clusterID);
	}

	public void createClusterTable(String tempKey, Integer clusterID){
		
		MultipleArrayViewer viewer = dlist.getAbstractLinearGraphics().getArrayViewer();
		
		IViewer currentViewer = (IViewer)viewer.getClusterIDToIViewerMap().get(clusterID);
		Vector viewerVec = (Vector)viewer.getClusterIDToIViewersMap().get(clusterID);
		
		int[] cluster = null;
		if (currentViewer instanceof ExperimentViewer) {
			ExperimentViewer detail = (ExperimentViewer)currentViewer;	
			// Switches the viewer to the target cluster only long enough to read its member
			// indices, then restores the previous index so the visible display is unchanged.
			int old_index = detail.getClusterIndex();
			detail.setClusterIndex(clusterID.intValue());
			cluster = detail.getCluster();
			detail.setClusterIndex(old_index);
		}
		else if (currentViewer instanceof ExperimentClusterViewer) {
			ExperimentClusterViewer detail = (ExperimentClusterViewer)currentViewer;	
			int old_index = detail.getClusterIndex();
			detail.setClusterIndex(clusterID.intValue());
			cluster = detail.getCluster();
			detail.setClusterIndex(old_index);
		}
		else if (currentViewer instanceof CentroidViewer) {
			CentroidViewer detail = (CentroidViewer)currentViewer;		
			detail.setClusterIndex(clusterID.intValue());
			cluster  = detail.getCluster();
		}
		
		MicroArrayClusterHTMLWriter hw = new MicroArrayClusterHTMLWriter(tempKey); // Cluster HTML list generator
		MicroArrayRatioGUI listGUI = new MicroArrayRatioGUI(hw, dlist); //Generate a list of cluster IDs
		// A null URL means no page was made; then no window is shown.
		URI url = hw.createHTMLFile(cluster); // Invokes gene card connections on all of these genes
		if (url != null) {
			// Fill the HTML list with IDs, show progress bar
			listGUI.displayPage(url);
			// Expects this cluster's viewer vector to hold the original centroid viewer at index
			// 1.
			org.tigr.microarray.mev.cluster.gui.helpers.CentroidViewer origCentroidViewer = (org.tigr.microarray.mev.cluster.gui.helpers.CentroidViewer)viewerVec.get(1);
			origCentroidViewer.onDataChanged(viewer.getData()); // Refresh it so that the genes we changed don't stay changed
			listGUI.setVisible(true); // Display the list of array IDs
		}	
		viewerVec = null;
	}
	public void createClusterTableMod(){
		MultipleArrayViewer viewer = dlist.getAbstractLinearGraphics().getArrayViewer();
		String tempKey =  (String) dlist.getAbstractLinearGraphics().getxPtrToGBMap().get(xptr);
		// position is the gene's row in the expression matrix; calculateDistances unboxes it, so
		// it must be non-null whenever a cluster ID exists.
		Integer position = (Integer) viewer.getGBToLocMap().get(tempKey);
		Integer clusterID = (Integer)viewer.getGbToClusterIDMap().get(tempKey);
		// A gene without a cluster ID is only logged, and no window opens.
		if(clusterID == null){
			System.err.println("No cluster ID found for gene " + tempKey);
		} else {
			createClusterTableMod(tempKey, clusterID,position);
		}
	} 
	/**
	 * Creates a sorted list of genes (distance from the gene at the given position)
	 * in the same cluster.
	 */
	public void createClusterTableMod(String id, Integer clusterID, Integer position){
		MultipleArrayViewer viewer = dlist.getAbstractLinearGraphics().getArrayViewer();
		
		IViewer currentViewer = (IViewer)viewer.getClusterIDToIViewerMap().get(clusterID);
		Vector viewerVec = (Vector)viewer.getClusterIDToIViewersMap().get(clusterID);
		int[] cluster = null;
		int clusters[][] = null;
		if (currentViewer instanceof ExperimentViewer) {
			ExperimentViewer detail = (ExperimentViewer)currentViewer;	
			int old_index = detail.getClusterIndex();
			detail.setClusterIndex(clusterID.intValue());
			cluster = detail.getCluster();
			clusters = detail.getClusters();
			detail.setClusterIndex(old_index);
		}
		else if (currentViewer instanceof ExperimentClusterViewer) {
			ExperimentClusterViewer detail = (ExperimentClusterViewer)currentViewer;	
			int old_index = detail.getClusterIndex();
			detail.setClusterIndex(clusterID.intValue());
			cluster = detail.getCluster();
			clusters = detail.getClusters();
			detail.setClusterIndex(old_index);
		}
		else if (currentViewer instanceof CentroidViewer) {
			CentroidViewer detail = (CentroidViewer)currentViewer;		
			detail.setClusterIndex(clusterID.intValue());
			cluster  = detail.getCluster();
			clusters = detail.getClusters();
		}
		org.tigr.microarray.mev.cluster.gui.helpers.CentroidViewer origCentroidViewer = (org.tigr.microarray.mev.cluster.gui.helpers.CentroidViewer) viewerVec.get(1);
		Experiment experiment = viewer.getData().getExperiment();
	    FloatMatrix matrix = experiment.getMatrix();
	    float means[][] = origCentroidViewer.getMeans();
		// Must run before setMaximumDistance below, because it resets and refills maxDistance.
		TreeMap distanceMap = calculateDistances(position, cluster, matrix);
	    CentroidViewer clusterViewer = new CentroidViewer(experiment, clusters);
        clusterViewer.setData(viewer.getData());
        clusterViewer.setAntiAliasing(true);
        clusterViewer.setClusterIndex(clusterID);
        clusterViewer.setMode(1);
        clusterViewer.setMeans(means);
        clusterViewer.setGeneSelectedFromBluejay(position);
        clusterViewer.setGeneDistanceMap(distanceMap);
        // maxDistance holds the largest distance found by the last calculateDistances call.
        clusterViewer.setMaximumDistance(maxDistance);
        
		MicroArrayClusterHTMLWriter hw = new MicroArrayClusterHTMLWriter(id); // Cluster HTML list generator
		MicroArrayClusterRatioGUI distClusterGUI = new MicroArrayClusterRatioGUI(hw, clusterViewer, distanceMap, dlist); //Generate a list of cluster IDs ordered by distance from a given ID
		URI url = hw.createHTMLFile(cluster); // Invokes gene card connections on all of these genes
		if (url != null) {
			// Fill the HTML list with IDs, show progress bar
			distClusterGUI.displayPage(url);
			origCentroidViewer.onDataChanged(viewer.getData()); // Refresh it so that the genes we changed don't stay changed
			distClusterGUI.setVisible(true); // Display the list of array IDs
		}	
		viewerVec = null;
	}
	
	/**
	 * Prepares the slider widget for the current XPointer, then selects the menu check box so the
	 * distance analysis view shows.
	 */
	public void showDistanceAnalysis(){
        dlist.getDistanceWidget().prepareDistanceSliderWidget(this.xptr);
        viewMenu.getcbDistanceAnalysis().setSelected(true); // Invoke Distance Analysis menu item
	}
	/**
	 * Computes the distance of every gene in the cluster from the chosen gene.
	 * @param chosenGeneIndex index of the gene to measure distances from
	 * */
	public TreeMap calculateDistances(int chosenGeneIndex, int[] cluster, FloatMatrix matrix) {
		TreeMap distMap = new TreeMap();
		maxDistance = 0;
		float scale = 1.0f;
        boolean absolute = true;
		MultipleArrayViewer viewer = dlist.getAbstractLinearGraphics().getArrayViewer();
		// Uses the distance function currently selected in the viewer's menu, so results follow
		// that choice.
		int distanceFunction = viewer.getMenuBar().getDistanceMenu().getDistanceFunction();
	    viewer.getMenuBar().getDistanceMenu().getFunctionName(distanceFunction);
	    for(int i = 0; i < cluster.length; i++) {
            float distance = ExperimentUtil.geneDistance(matrix, null, cluster[i], chosenGeneIndex, distanceFunction, scale, absolute);
            // Negative distances are stored as magnitudes, e.g. -0.4 becomes 0.4, so maxDistance
            // compares sizes.
            if (distance < 0) distance = Math.abs(distance);
            distMap.put((new Integer(cluster[i])).toString(),
                                         new Float(distance));
            // Keep the maximum distance, so we can normalize with respect to it
            if (distance > maxDistance) {
            	maxDistance = distance;
            }
		}
		
		return distMap;
	}
}
