package ca.cyrovio.bluejay.gui;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * <code>DnDJTree</code> is a Drag and Drop JTree (DnD JTree) of bookmarks.
 */
public class DnDJTree
   extends JTree
   implements TreeSelectionListener, DragGestureListener,
              DropTargetListener, DragSourceListener
{
   private Frame Parent = null;
   protected TreePath SelectedTreePath = null;
   /**
    * Follows the lead selection through valueChanged; drag and drop act on this node.
    */
   protected BookmarkNode SelectedNode = null;

   private DragSource dragSource=null;
   private DragSourceContext dragSourceContext=null;

   private static Logger logger = Logger.getLogger(DnDJTree.class);

   /**
    * The tree is its own selection, drag-gesture, drag-source and drop-target listener.
    */
   public DnDJTree( DefaultTreeModel model, Frame parent ) {
      super(model);
      Parent = parent;
      // Use default selection model
      addTreeSelectionListener( this );
      dragSource = DragSource.getDefaultDragSource() ;
      DragGestureRecognizer dgr =
              dragSource.createDefaultDragGestureRecognizer(
                 this,                                  // component where drag originates
                 DnDConstants.ACTION_COPY_OR_MOVE,      // actions
                 this);                                 // drag gesture recognizer


      // Constructing the DropTarget with this component attaches it to the tree, so the local does
      // not need to be kept.
      DropTarget target = new DropTarget(
            this,                             // component associated with the target
            this);                            // DropTargetListener

      // Render pretty
      putClientProperty("JTree.lineStyle", "Angled");

      MetalTreeUI ui = (getUI() instanceof MetalTreeUI) ? (MetalTreeUI) getUI() : null;
   }

   public BookmarkNode getSelectedNode(){
      return this.SelectedNode;
   }

   /**
    * Only a selected leaf can be dragged; its BookmarkInfo is the Transferable.
    */
   public void dragGestureRecognized(DragGestureEvent dge)       {
      BookmarkNode SelectedNode = this.getSelectedNode();
      if( SelectedNode == null ){
         return;
      }
      if (!SelectedNode.isLeaf()) {
         return;
      }
      // Eliminate right mouse drags as initiating a drag
      if (SwingUtilities.isRightMouseButton((MouseEvent) dge.getTriggerEvent())) {
         return;
      }

      // Fetch Data
      BookmarkInfo info = SelectedNode.getBookmarkInfo();

      // Select the appropriate cursor;
      Cursor cursor = DragSource.DefaultCopyDrop;
      // The copy cursor is the default; the move cursor is shown only for an explicit move action.
      int action = dge.getDragAction();
      if (action == DnDConstants.ACTION_MOVE)
         cursor = DragSource.DefaultMoveDrop;

      dragSource.startDrag(dge, cursor, info, this);
   }

   public void dragDropEnd(DragSourceDropEvent dsde)    {

   }

   public void dragEnter(DragSourceDragEvent dsde)      {

   }

   public void dragOver(DragSourceDragEvent dsde)       {

      }

   public void dropActionChanged(DragSourceDragEvent dsde)       {

   }

   public void dragExit(DragSourceEvent dse)     {

   }

   /**
    * The source node and its parent come from this tree's current selection, and the node inserted
    * is built from the transferred data.
    */
   public void drop(DropTargetDropEvent dtde)       {

      try {
         Transferable tr = dtde.getTransferable();

         if (!tr.isDataFlavorSupported(BookmarkInfo.INFO_FLAVOR))      {
            dtde.rejectDrop();
            return ;
         }

         BookmarkInfo bmk = (BookmarkInfo)tr.getTransferData(BookmarkInfo.INFO_FLAVOR);
         // Determine the destination
         Point loc = dtde.getLocation();

         // Get jTree path to the destination JTree node
         TreePath destinationPath = getPathForLocation(loc.x, loc.y);

         // Establish error message, null if the target is valid
         final String msg = testDropTarget(destinationPath, SelectedTreePath);

         // Is dTarget ok
         if (msg != null) {
            dtde.rejectDrop();

            // The error dialog is deferred with invokeLater, so it is not shown while the drop is
            // still being handled.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  JOptionPane.showMessageDialog(DnDJTree.this.Parent,
                        msg, "Error Dialog", JOptionPane.ERROR_MESSAGE);
               }
            });

            return;
         }

         // Get destination nodes
         BookmarkNode newParent = (BookmarkNode)destinationPath.getLastPathComponent();
         BookmarkNode OldParent = (getSelectedNode() == null) ? null : (BookmarkNode)getSelectedNode().getParent();

         int action = dtde.getDropAction();
         boolean copyAction = (action == DnDConstants.ACTION_COPY);

         // Create the drop node value
         BookmarkNode Value = new BookmarkNode(bmk);

         // A move of the selected node's own bookmark removes that node from its old parent before
         // adding the new node; a copy leaves the original in place.
         try {
            // Copy, remove and reinsert the new node value
            if (!copyAction && OldParent != null && getSelectedNode().getBookmarkInfo() == bmk)
               OldParent.remove(getSelectedNode());
            newParent.add(Value);
            if (copyAction)
               dtde.acceptDrop(DnDConstants.ACTION_COPY) ;
            else
               dtde.acceptDrop(DnDConstants.ACTION_MOVE) ;
         } catch (java.lang.IllegalStateException ils)
         {
            dtde.rejectDrop();
         }

         // Complete the drop, sender is informed of status
         dtde.getDropTargetContext().dropComplete(true);
         // Both parents are reloaded so the view reflects the removal and the insertion.
         DefaultTreeModel model = (DefaultTreeModel)this.getModel();
         model.reload(OldParent);
         model.reload(newParent);

         // Expand path to target
         TreePath tpath = new TreePath(newParent.getPath());
         expandPath(tpath);
      } catch (IOException io)
      {
         dtde.rejectDrop();
      } catch (UnsupportedFlavorException ufe)
      {
         dtde.rejectDrop();
      }
   }

   public void dragEnter(DropTargetDragEvent dtde)
   {
   }

   public void dragExit(DropTargetEvent dte)       {

   }

   /**
    * Runs the same checks as drop on every drag movement, so the drag is accepted or rejected over
    * each node.
    */
   public void dragOver(DropTargetDragEvent dtde)  {
      Point loc = dtde.getLocation();
      TreePath destinationPath = getPathForLocation(loc.x, loc.y);

      // Establish error message, null if the target is valid
      String msg = testDropTarget(destinationPath, SelectedTreePath);

      // Is dTarget ok
      if (msg == null) {
         dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
      }  else {
         dtde.rejectDrag();
      }

   }

   public void dropActionChanged(DropTargetDragEvent dtde)  {

        }

   /**
    * Keeps SelectedTreePath and SelectedNode in step with the lead selection; both become null
    * when the selection is cleared.
    */
   public void valueChanged(TreeSelectionEvent tse)        {
      SelectedTreePath = tse.getNewLeadSelectionPath();
      if (SelectedTreePath == null)
         SelectedNode = null;
      else
         SelectedNode = (BookmarkNode)SelectedTreePath.
                              getLastPathComponent();
   }

   /**
    * Returns an error message, or null when the target is valid. In order, the destination must
    * exist, must allow children, must not be the source, must not lie inside the source, and must
    * not be the source's current parent.
    */
   private String testDropTarget(TreePath destination, TreePath dropper)        {
      // Is destination null
      boolean destinationPathIsNull = destination == null;
      if (destinationPathIsNull)  {
         return "Invalid drop location.";
      }

      // Is destination allowed to have any children
      BookmarkNode node = (BookmarkNode)destination.getLastPathComponent();
      if (!node.getAllowsChildren())  {
         return "This node does not allow children";
      }

      // Nothing is selected here, so there is no source to compare against
      if (dropper == null) {
         return null;
      }

      // Is destination same as source
      if (destination.equals(dropper)) {
         return "Destination cannot be same as source";
      }

      // Is destination a descendant of source
      if (dropper.isDescendant(destination)) {
         return "Destination node cannot be a descendant.";
      }

      // Is destination of source parent
      if (dropper.getParentPath().equals(destination))  {
         return "Destination node cannot be a parent.";
      }

      // the drop target is valid
      return null;
   }
}
