package ca.cyrovio.bluejay.client;

import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.painter.AbstractLinearPainter;
import ca.cyrovio.bluejay.gui.util.DataObject;

import java.util.List;

import javax.swing.JProgressBar;

import org.w3c.dom.Element;

/**
 * This interface defines default data types for nodes populating the
 * client Bluejay XML DOM model.DTDElementInstances are created from
 * data in the GenericListing handed down by the server.  Along with
 * the Models and the Renderer, they are the major data types within
 * the client's Model-View-Controller.
 */
public interface DTDElementInstance extends Element{

    /**
     * Constants that are used by clients of
     * <code>ca.cyrovio.bluejay.client.DTDElementInstance</code>.
     */
    public final static int NOT_A_TARGET=-1;

    /**
     * Starting sequence number for master sequence.
     */
    public final static int MASTER_SEQUENCE_NUM=0;

    /**
     * When not user specified, Start LOD values are timelines from 0 to
     * MASTER_LENGTH_RATIO.
     */
    public final static double MASTER_LENGTH_RATIO=1.0;

    /***********
     * Methods *
     ***********/
    /**
     * Sets internal state preventing normal closure of this
     * <code>DTDElementInstance</code> to occur.  This allows other
     * peer documents to use their own definitions on demand.
     */
    public void endContent();

    /**
     * Returns a URI supplied through the constructor when this
     * document was created.
     * @return a <code>String</code> namespace URI as defined in the
     * {@link DTDMarkupSpecifier <code>DTDMarkupSpecifier</code>}
     */
    public String getNamespaceURI();

    /**
     * Returns a gloss, or label, for this DTDElementInstance as passed from
     * the server. It may differ from the element Name that would be
     * generally used for attachment to other elements.
     * @return a <code>String</code> label.
     */
    public String getLabelName();

    /**
     * Returns the name
     * @return a <code>String</code> tag name.
     */
    public String getLocalName();

    /**
     * Sets the XPointer that points to this DTDElementInstances location
     * in the chunk.
     */
    public void setXPointer(String xPointerString);

    /**
     * Returns the XPointer that points to this DTDElementInstances
     * location.  Can then be pointed to by other objects.
     */
    public String getXPointer();

    /**
     * Possibly used to determine initial percentage to display on
     * progress bar when XML page subclass is instantiated in the
     * browser.
     *
     * @return an <code>int</code> value
     */
    public int getDEIContentsSize();

    /**
     * Prepare the progress bar to monitor progress of the client to
     * parse and instantiate GVTNode children of this
     * DTDElementInstance and its descendants.
     *
     * @param progressBar a <code>JProgressBar</code> value
     */
    public void resetPaintProgressStatus(JProgressBar progressBar);

    /**
     * Returns a <code>String</code> representation of this
     * <code>DTDElementInstance</code> whose exact content and layout
     * is stipulated in each
     * {@link DTDMarkupSpecifier <code>DTDMarkupSpecifier</code>}
     * class, and so is not specified here.
     *
     * @return a <code>String</code> value representing data
     * encapsulated by this <code>DTDElementInstance</code>.
     */
    public String toString();

    /**
     * Represents this <code>DTDElementInstance</code> visually on a
     * <code>AbstractLinearGraphics</code> device.
     *
     * @param gr an <code>AbstractLinearGraphics</code> value
     * @exception Exception if an error occurs
     */
    public void paint(AbstractLinearGraphics gr) throws Exception;

    /**
     * Allows a client to associate a <code>DataObject</code>
     * with this <code>DTDElementInstance</code>.
     *
     * @param modelObject a <code>DataObject</code> value
     */
    public void setModelObject(DataObject modelObject);

    /**
     * Fetches the <code>DataObject</code> associated with this
     * DTDElementInstance by its client.
     *
     * @return a <code>DataObject</code> value
     */
    public DataObject getModelObject();

    /**
     * Toggles modelVisible to true or false.
     *
     * @param aVisibility the new modelVisible value
     */
    public void setModelVisible(boolean aVisibility);

    /**
     * Fetches the modelVisible boolean value associated with this
     * DTDElementInstance by its client.
     *
     * @return a boolean value
     */
    public boolean isModelVisible();

     /**
     * Sets visibility of this
     * <code>DTDElementInstance</code> to VISIBLE, COLLAPSED, or INVISIBLE.
     *
     * @param vis_state an <code>int</code> value representing
     * VISIBLE, COLLAPSED, or INVISIBLE
     * @exception IllegalArgumentException if the <code>int</code>
     * that is passed does not equal VISIBLE, COLLAPSED, or
     * INVISIBLE.
     */
    public void setVisibility(int vis_state) throws IllegalArgumentException;

    /**
     * Returns current visibility of this <code>DTDElementInstance</code>.
     * Can be VISIBLE, COLLAPSED, or INVISIBLE.
     *
     * @return an <code>int</code> value
     */
    public int getVisibility();

    /**
     * Determines whether this
     * <code>DTDElementInstance</code> may be drawn.
     *
     * @return an <code>boolean</code> value representing:
     * <code>true</code> if this (and all parent)
     * <code>DTDElementInstance</code>s have the property
     * VISIBLE; <code>false</code> otherwise.
     */
    public boolean isDrawable();

    /**
     * Sets whether this <code>DTDElementInstance</code> is on the
     * circular history target list
     *
     * @param aBool a <code>boolean</code> value
     */
    public void setOnCircularTarget(boolean aBool);

    /**
     * Returns whether this <code>DTDElementInstance</code> is on the
     * circular history target list
     *
     * @return a <code>boolean</code> value
     */
    public boolean getOnCircularTarget();

    /**
     * Sets target or non-target status for this
     * <code>DTDElementInstance</code>.
     *
     * @param target_status an <code>int</code> value
     */
    public void setTarget(int target_status);

    /**
     * Returns target or non-target status for this
     * <code>DTDElementInstance</code>.
     *
     * @return an <code>int</code> value
     */
    public int getTarget();

    /**
     * Returns a TargetAppearance that describes the visual style of
     * this <code>DTDElementInstance</code> and those it attaches to.
     *
     * @return a <code>TargetAppearance</code> visual parameters object
     */
    public TargetAppearance getTargetAppearance();

    /**
     * Allows a client to associate a TargetAppearance with this <code>DTDElementInstance</code>.
     *
     * @param aTA a <code>TargetAppearance</code> value
     */
    public void setTargetAppearance(TargetAppearance aTA);

    /**
     * Returns list of GVTNodes representing visual objects we will
     * interact with to attach character data from this <code>DTDElementInstance</code>.
     *
     * @return a List of GVTNodes
     */
    public List getGVTNodeList();

    /**
     * Allows a client to associate a <code>List</code> of GVTNodes
     * with this <code>DTDElementInstance</code>.  This list is copied.
     *
     * @param gvtnodelist a List of GVTNodes
     */
    public void setGVTNodeList(List gvtnodelist);

    /**
     * Deletes list of GVTNodes representing visual objects we will
     * interact with to attach character data from this <code>DTDElementInstance</code>.
     */
    public void clearGVTNodeList();

    /**
     * Returns the GVTElements that are being pointed to.
     */
    public List getLinkList();

    /**
     * Allows a client to associate a <code>List</code> of GVTElements.
     * This list is copied.
     *
     * @param linklist a List of GVTElements
     */
    public void setLinkList(List linklist);

    /**
     * Deletes list of GVTElements.
     */
    public void clearLinkList();

    /**
     * Returns the total length of all character data held inside of
     * this <code>DTDElementInstance</code>.  Does not include character
     * data held inside descendant <code>DTDElementInstance</code>s.
     *
     * @return an <code>int</code> value matching the total number of
     * characters held in this Instance.
     */
    public int getCharContentLength();

    /**
     * Sets char length (0 to n) represented on master string-line for
     * this <code>DTDElementInstance</code>.  Occluded characters
     * indicated by non-visible data, children that are not occluded
     * are in a lower priority.
     *
     * @param clen new character length
     */
    public void setCharContentLength(int clen);

    /**
     * Returns the
     * <code>AbstractLinearPainter</code> associated with this
     * DTDElementInstance.
     *
     * @return an
     * <code>AbstractLinearPainter</code> object
     */
    public AbstractLinearPainter getPainter();

    /**
     * Returns the label displayed in the Legend window for this
     * DTDElementInstance.
     *
     * @return a <code>String</code> label name
     */
    public String getLegendLabel();

    /**
     * Sets visibility of the data for this
     * <code>DTDElementInstance</code> to VISIBLE, COLLAPSED, or
     * INVISIBLE.
     *
     * @param data_vis_state an <code>int</code> value representing
     * VISIBLE, COLLAPSED, or INVISIBLE
     * @exception IllegalArgumentException if the <code>int</code>
     * that is passed does not equal VISIBLE, COLLAPSED, or
     * INVISIBLE.
     */
    public void setDataVisibility(int data_vis_state)
	throws IllegalArgumentException;

    /**
     * Returns current visibility of the data for this
     * <code>DTDElementInstance</code>.  Can be VISIBLE,
     * COLLAPSED, or INVISIBLE.
     *
     * @return an <code>int</code> value
     */
    public int getDataVisibility();

    /**
     * Stores the ID number that links this slave XPointer History
     * sequence to the Master History sequence.
     *
     * @param slaveNum an <code>int</code> value used for
     * <code>HistoryManager</code> to sequence all active slaves.
     */
    public void setSlaveNum(int slaveNum);

    /**
     * Returns the ID number that links this slave XPointer History
     * sequence to the Master History sequence and all other
     * <code>DTDElementInstance</code>s which were created from the
     * same XPointer link trigger.
     *
     * @return an <code>int</code> value used for
     * <code>HistoryManager</code> to sequence all active slaves.
     */
    public int getSlaveNum();

    /**
     * Stores the ratio that links this slave XPointer History
     * sequence to the Master History sequence.
     *
     * @param lenRatio a <code>double</code> value used for
     * <code>HistoryManager</code> to sequence all active slaves.
     */
    public void setLenRatio(double lenRatio);

    /**
     * Returns the ratio that links this slave XPointer History
     * sequence to the Master History sequence.
     *
     * @return a <code>double</code> value used for
     * <code>HistoryManager</code> to sequence all active slaves.
     */
    public double getLenRatio();
}
