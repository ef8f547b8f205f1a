package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.comparison.Genome;

import com.simonstl.sax.xlink.LinkSet;

import java.util.List;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.batik.gvt.CompositeGraphicsNode;
import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Perhaps rename this to "DeiNodeManager"? Responsibilities:
 * <ul>
 * <li>build and maintain alternative data node representations for traversal
 * <li>maintain hyperlinks
 * <li>remove and reduce the complexity of data representations
 * </ul>
 */
public class DataManager
{
    /*
     * Holds all the DTDElementInstances (DEI).  Used for painless 
     * retrieval of DEI's as well as searching by xpointer.
     */
    private TreeMap xPtrToDeiMap;

    private BluejayDObjectList dlist;
   
    /**
     * Holds maps of xpointers to vectors of GVT Nodes
     */
    private TreeMap xPtrToGVTMap;
    
    /**
     * Maximum number of DEI hyperlinks to display.
     */
    private static final int MAX_NUM_DEI_LINKS_TO_DISPLAY = 30;
    
    /**
     * The private no-argument constructor means every instance has a list to work on.
     */
    private DataManager(){
    }
    
    public DataManager(BluejayDObjectList dlist){
        this.dlist = dlist;
    }
    
    /**
     * Retrieves the map used for recalling DEI from their xpointers
     * @return TreeMap
     */
    public TreeMap getXPtrToDeiMap(){
        return this.xPtrToDeiMap;
    }
    
    /**
     * Retrieves the map used for recalling GVT nodes from 
     * their xpointers
     * @return TreeMap
     */
    public TreeMap getXPtrToGVTMap() {
        return this.xPtrToGVTMap;
    }
    
    public void clearXPtrToGVTMap() {
        this.xPtrToGVTMap = null;
    }
    
    public void clearXPtrToDeiMap() {
        this.xPtrToDeiMap = null;
    }
    
    /**
     * This lookup gives null, not an exception, after the map has been cleared.
     */
    public Object getXPtrToGVTMapValue(String xPointer) { 
        Object result = (xPtrToGVTMap == null) ? null
                : xPtrToGVTMap.get(xPointer);
        return result;
    }
    
    
    /**
     * Maps each DTDElementInstance by its xpointer and attaches the
     * hyperlinks leaving it.
     */
    public void buildXPointerDOMMap(){
        AbstractLinearGraphics graphics = this.dlist.getAbstractLinearGraphics();
        LinkSet set = graphics.getLinkSet();
        boolean setHasLinks = (set !=  null && !set.isEmpty());
        xPtrToDeiMap = new TreeMap(); 
        
        String fileName = null;
        // Not all documents have hyperlinks
        if (setHasLinks) {
            // The document file name is taken from the first link's source URL with any fragment
            // removed. Each DEI's key is then "file#xpointer".
            fileName = set.firstLink().getFromNode().getURL().toString();
            int indexOfPound = fileName.indexOf('#');
            if (indexOfPound >= 0) {
                fileName = fileName.substring(0, indexOfPound);
            }
        }
        
        // preorder traversal of the DOM tree.
        Stack stack = new Stack();
        Document doc = dlist.getDocument();
        Node n = doc.getDocumentElement();
        if(n != null) {
            stack.push(n); 

            while(!stack.empty()) {
                n = (Node)stack.pop();
                Node child = n.getFirstChild();
                // Children are pushed before the current node is handled, so nodes skipped below
                // still have their subtrees visited. Siblings come off the stack last first.
                while(child != null) {
                  stack.push(child);
                  child = child.getNextSibling();
                }
                if(n instanceof DTDElementInstance) {
                    DTDElementInstance dei = (DTDElementInstance)n;
                    String xPtr = ((DTDElementInstance)n).getXPointer();
                    if(xPtr == null || "".equals(xPtr)) { 
                        // Check for an empty xpointer string
                        continue; 
                    } else {
                        xPtrToDeiMap.put(xPtr, dei);
                        
                        
                        if (setHasLinks) {

                            // place links from the layout space into the 
                            // appropriate DEI
                            
                            String path = fileName + '#' + xPtr;
                            // Only the links leaving exactly this xpointer are attached. A DEI
                            // with none keeps whatever link list it already had.
                            List l = graphics.getLinkSet().getByFromURLFileFragment(path).toList();
                            if (l != null && !l.isEmpty()) {
                                dei.setLinkList(l);
                            }
                        }

                    }
                }
            }
        }
    }
    
    public void clearXPointerDOMMap() {
        this.xPtrToDeiMap = null;
    }
    

    /**
     * Maps each xpointer to the vector of GVT nodes carrying it, then
     * hands these vectors to the DOM nodes.
     */
    public void buildGVTMap(){
        GraphicsNode gvtTreeRoot = dlist.getGraphicsNode();
        if(gvtTreeRoot == null) return;
        
        xPtrToGVTMap = new TreeMap();
        Stack stack = new Stack(); 
        
        GraphicsNode n = gvtTreeRoot;
        
        // preorder traversal of GVT.
        // places GVT nodes into vectors indexed by their xpointers
        stack.push(n); 
        while(!stack.empty()){
            n = (GraphicsNode)stack.pop();
            // Children are pushed before the xpointer check, so composites without an xpointer
            // still have their descendants mapped.
            if(n instanceof CompositeGraphicsNode){ 
                int numChildren = ((CompositeGraphicsNode)n).getChildren().size();
                for(int i = 0; i < numChildren; i++){
                    stack.push(((CompositeGraphicsNode)n).get(i));
                }
            }
            String xPtr = GraphicsNodeData.getDataXPointer(n);
            if(xPtr == null || "".equals(xPtr)){
                continue;
            }else{
                // Several GVT nodes can carry the same xpointer, so each key holds a Vector of
                // them.
                if(xPtrToGVTMap.containsKey(xPtr)){
                    ((Vector)xPtrToGVTMap.get(xPtr)).add(n);
                }else{
                    Vector gvtNodes = new Vector(1, 1);
                    gvtNodes.add(n); 
                    xPtrToGVTMap.put(xPtr, gvtNodes);
                }
            }
        }
        
        // associate GVT to the DOM model
        
        Element root = null;
        if (dlist.getDocument() != null) {
            root = dlist.getDocument().getDocumentElement();
        }
        
        if(root != null){
            // This depends on xPtrToGVTMap having just been filled above.
            buildDOMtoGVTMap(); 
        }
        dlist.getLegend().viewChanged();
    }
    
    /**
     * For each DOM element built it's list of GVT nodes by traversing 
     * the DOM tree preorder and looking up the vector of GVT nodes with
     * the same xpointer as the current DOM node.  */
    private void buildDOMtoGVTMap(){
        Element root = dlist.getDocument().getDocumentElement();
        Stack stack = new Stack(); 
        Node n = root;
        stack.push(n); 
        
        // preorder traversal of the DOM tree.
        while(!stack.empty()){
            n = (Node)stack.pop();
            Node child = n.getFirstChild(); 
            while(child != null){
                stack.push(child);
                child = child.getNextSibling();
            }
            if(n instanceof DTDElementInstance){
                String xPtr = ((DTDElementInstance)n).getXPointer();
                if(xPtr == null || "".equals(xPtr)) continue; 
                else ((DTDElementInstance)n).setGVTNodeList((Vector)xPtrToGVTMap.get(xPtr));
            }
        }
    }
    
    /**
     * The DOM to GVT map stores lists of pointers to the layout nodes that 
     * correspond to a datanode, like a a gene or a clUSTER. 
     * Nullifies these pointers 
     */
    public void clearDOMtoGVTMap(){
        // With no graphics node this returns early, and the GVT lists stay on the DEIs.
        if(dlist.getGraphicsNode() == null) return;
        
        Element root;
        Stack stack = new Stack(); 
        if (dlist.getDocument() == null) {
            return;
        }
        root = dlist.getDocument().getDocumentElement();
        
        if (root == null) return;
        stack.push(root); 
        
        // preorder traversal of the DOM tree.
        while(!stack.empty()){
            Node n = (Node)stack.pop();
            Node child = n.getFirstChild(); 
            while(child != null){
                stack.push(child);
                child = child.getNextSibling();
            }
            if(n instanceof DTDElementInstance){
                ((DTDElementInstance)n).clearGVTNodeList();
            }
        }
    }
    

    
    /**
     * Removes all of the hyperlink information.
     */
    public void removeAllHyperlinks() {
        dlist.getAbstractLinearGraphics().removeAllHyperlinks();
    }
    
    /**
     * Returns a list of {@link HyperlinkInfo} objects containing the information
     * about hyperlinks from the specified DEI xpointer.
     * 
     * @param currentXpointerInfoPanel   The DEI xpointer
     * @return                   The hyperlink information
     */
    public List getHyperlinks(String currentXpointerInfoPanel) {
        return getHyperlinks(currentXpointerInfoPanel, dlist.getAbstractLinearGraphics().getLinkSet());
    }
    
    public List getHyperlinks(String currentXpointerInfoPanel, Genome g) {
        
        return getHyperlinks(currentXpointerInfoPanel, g.getOutXLinks());
        
    }
    
    /**
     * Returns a list of {@link HyperlinkInfo} objects containing the information
     * about hyperlinks from the specified DEI xpointer.
     * 
     * @param currentXpointerInfoPanel   The DEI xpointer
     * @return                   The hyperlink information
     */
    public List getHyperlinks(String currentXpointerInfoPanel, LinkSet links) {
        List hyperlinksList = null;
        LinkSet set = links;
        
        // With a null or empty link set the result is null, not an empty list.
        if (set != null && !set.isEmpty()) {
            String currentXPointer;
            
            // Xpointers found in the GB map are reduced to their parent xpointer
            if (dlist.getAbstractLinearGraphics().getxPtrToGBMap().containsKey(currentXpointerInfoPanel)) {
                // Xpointers in the GB map are cut back to their parent, e.g. "/1/2/3" becomes
                // "/1/2". This assumes the key holds a '/'.
                int locationOfLastSlash = currentXpointerInfoPanel.lastIndexOf('/');
                currentXPointer = 
                    currentXpointerInfoPanel.substring(0, locationOfLastSlash);
            } else { 
                currentXPointer = currentXpointerInfoPanel;
            }
            
            // The file part comes from the first link only, so all links in the set are taken to
            // share one source file; a URL without '#' is kept whole.
            String fileName = set.firstLink().getFromNode().getURL().toString();
            int poundLocation = fileName.indexOf('#');
            if (poundLocation >= 0) fileName = fileName.substring(0, poundLocation);
            
            int locationOfLastSlash = currentXPointer.lastIndexOf('/');
            // Worked example: for "/1/4/7", lastIndexOf gives 4, the shift makes it 5, and the
            // tail parsed below is "7". A tail that is not a decimal integer makes the Integer
            // constructor throw NumberFormatException.
            locationOfLastSlash += 1; // for Java substring method
              
            
            int numberAtTheEndOfTheXPointer = new Integer(currentXPointer.substring(locationOfLastSlash));
            ++numberAtTheEndOfTheXPointer;
            String modifiedXpointer = 
                currentXPointer.substring(0, locationOfLastSlash) 
                + numberAtTheEndOfTheXPointer;
           
            
            String path = fileName + "#" + currentXPointer;
            
            LinkSet linkSet1 = set.getByFromURLFileFragment(path);
            // The trailing "/" keeps "/1/2" from also matching siblings such as "/1/23".
            LinkSet linkSet2 = set.getByFromURLFileFragment_StartsWith(path + "/");
            
            // Number of links below the current xpointer
            int scanResultSize = linkSet2.size();
        
            // If scan is too large, just consider the link scan for the current xpointer 
            if (scanResultSize > 0 && scanResultSize <= MAX_NUM_DEI_LINKS_TO_DISPLAY) {
                linkSet2.addLinkSet(linkSet1);
                hyperlinksList = linkSet2.toList();
            } else {
                hyperlinksList = linkSet1.toList();
            }
        }        
        return hyperlinksList;
    }
    
    /**
     * Invokes the clearXPointerDomMap and the clearDOMtoGVTMap methods,
     * then detaches all nodes of the DOM tree.
     */
    public void clearDOMTrees() {
        // The map clearing runs first because clearDOMtoGVTMap walks the DOM from the document
        // element. It would find nothing once the tree below is detached.
        clearXPointerDOMMap();
        clearDOMtoGVTMap();
        Node currentNode;
        
        Document domDocument = dlist.getDocument();
        if (domDocument == null) return;
        Element rootNode = domDocument.getDocumentElement();
        
        if (rootNode == null) return;
        Stack stack = new Stack();
        stack.push(rootNode);
        
        int i = 0;
        
        // preorder traversal of the DOM tree.
        while(!stack.empty()){
            currentNode = (Node)stack.pop();
            Node child = currentNode.getFirstChild(); 
            while(child != null){
                stack.push(child);
                child = child.getNextSibling();
            }
            
            // The children are already on the stack, so detaching the current node does not cut
            // off the rest of the walk. The root's parent is the Document, so the root is detached
            // too.
            Node parentNode = currentNode.getParentNode();
            if (parentNode != null) {
                parentNode.removeChild(currentNode);
            }
            
        }

    }
    
    public void clearSVGTreesIfPossible() {
        
        if (!dlist.isGVTTreeAccessible()) {
            return;
        }
        
        // The bridge context is disposed before the SVG DOM it was built from is dismantled.
        dlist.disposeBridgeContext();

        Element rootNode = dlist.getSVGDocument().getDocumentElement();
        Stack stack = new Stack();
        
        int i = 0;
        
        if (rootNode == null) return; 
        stack.push(rootNode);
        
        
        while(!stack.empty()){
            Node currentNode = (Node)stack.pop();
            Node child = currentNode.getFirstChild(); 
            while(child != null){
                stack.push(child);
                child = child.getNextSibling();
            }
            
            Node parentNode = currentNode.getParentNode();
            // Unlike clearDOMTrees, the SVG root element stays attached to its Document. Only the
            // nodes below it are removed.
            if (parentNode != null && !(parentNode instanceof Document)) {
                parentNode.removeChild(currentNode);
            }
        }
     
    }
 
    /**
     * Invokes clearDOMtoGVTMap, clearGVTTree, and clearXPtrToGVTMap.
     */
    public void clearRenderingTrees() {
        dlist.getTextView().setText("");
        
        // clearDOMtoGVTMap returns early without a graphics node, so it runs before the rendering
        // references are released.
        clearDOMtoGVTMap();
        
        clearGVTTree();
        
        clearXPtrToGVTMap();
        
        if (dlist.getThumbnailPanel() != null) {
            dlist.getThumbnailPanel().releaseThumbnailRenderingReferences();
        }
        
        try {
            dlist.releaseRenderingReferences(this);
        } catch (IllegalAccessException e) {
            System.err.println("Caught unexpected exception");
            e.printStackTrace();
        }
        
    }
    
    /**
     * Removes, last first, the children of each direct-child group of the
     * GVT root node, then the direct-child groups themselves.
     */
    private void clearGVTTree() {
        
        GraphicsNode graphicsNodeWrapper = 
            dlist.getGraphicsNode(); 

        if(graphicsNodeWrapper == null) return; 
        
        CompositeGraphicsNode rootNode = 
            (CompositeGraphicsNode)graphicsNodeWrapper; 
        CompositeGraphicsNode currentNode;
        // Removing from the highest index down keeps the lower indices stable. Every direct child
        // of the root must be a CompositeGraphicsNode or the cast fails. Only the nodes two levels
        // below the root are detached; deeper levels are not walked.
        int i = rootNode.size() - 1;
        int j = 0;
        while(i >= 0){
            currentNode = (CompositeGraphicsNode)rootNode.get(i);
            j = currentNode.size() - 1;
            while(j >= 0){
                currentNode.remove(j);
                j--;
            }
            rootNode.remove(i);
            i--;
        }
    }
    
    /**
     * Resets the microarray tree maps and invokes clearDOMTrees,
     * clearSVGTreesIfPossible, and clearRenderingTrees. */
    public void clearAllBeforeParsing(boolean clearPositions){
        dlist.resetMicroArrayTreeMaps();
        // After clearDOMTrees the document element is detached, so the clearDOMtoGVTMap call
        // inside clearRenderingTrees returns early.
        clearDOMTrees();
        clearSVGTreesIfPossible(); 
        clearRenderingTrees();
        
        // Target appearances are kept exactly when positions are kept.
        dlist.getAbstractLinearGraphics().setPreserveTargetAppearances(!clearPositions);
        
        if (clearPositions) {
            dlist.getDataNavigator().clearPositionSettings();
            dlist.getLegend().clear();
        } 
        
    }
    
}
