package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.client.XPointerResolver;
import ca.cyrovio.bluejay.client.impl.BluejayDTDElementInstance;
import ca.cyrovio.bluejay.gui.comparison.ComparisonPool;
import ca.cyrovio.bluejay.gui.painter.AbstractLinearPainter;
import ca.cyrovio.bluejay.gui.painter.AbstractSequencePainter;
import ca.cyrovio.bluejay.gui.painter.AbstractTargetPainter;
import ca.cyrovio.bluejay.gui.painter.LaneManager;
import ca.cyrovio.bluejay.util.RadixExchangeSort;

import com.simonstl.sax.xlink.Link;
import com.simonstl.sax.xlink.LinkSet;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JProgressBar;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Collects the features of a document into arrays sorted by start position
 * and paints them according to the level of detail.
 */
public class MaskPainter {
	/** Progress bar updated while painting, may be null. */
	private static JProgressBar progressBar = null;
	// For faster updating of the progress bars, only update them every so
	// many features.
	private static final int PROGRESS_UPDATE_INTERVAL = 100;

    private static final int INSANELY_LARGE_NUMBER = Integer.MAX_VALUE;

	/** An array of visible elements sorted by start position (from painters). */
	private DTDElementInstance[] drawableElementsByStart;

    /** An array of visible elements that have been marked as always drawn. */
    private DTDElementInstance[] alwaysDrawnElements;

    /** The root node of the entire feature tree. */
    private DTDElementInstance docRoot;

    /** The element whose painter is a sequence painter. */
    private DTDElementInstance sequenceElement;
	
	/** An array of the start positions of drawableElements. */
	private int[] elementStarts;
	/** An array of the end positions of drawableElements. */
	private int[] elementEnds;
	
	private byte[] elementPriorities;

    /**
     * A List of Ranges of positions in the sequence that are visible.
     */
    private List visibleRanges;

	/**
	 * An array of the min and max positions of visible features.
	 */
	private int[] extRange = new int[2];
	/**
	 * An array of the first and last visible feature index.
	 */
	private int[] featureIndex = new int[2];

	private int targetNum;

	private VisibilityManager vizMgr;

	/** The first position of the target */
	private int targetMinPos;
	/** The last position of the target */
	private int targetMaxPos;

	// The threshold (approx) at which a feature is considered `large`
	private int largeElementThreshold;
	private int largestRange;

    /**
     * The number of small elements to be drawn, zero if docRoot = null.
     */
	private int numSmallElements;
    private int oldNumSmallElements;

    /**
     * The number of large elements, zero if docRoot = null.
     */
	private int numLargeElements;
	/** The proportion of the target size at or above which a feature is large. */
	public final double largeElementProportion = .60;

    /**
     * The size of small elements chunks.
     */
	public final int mainArrayChunkSize = 10000;

    /**
     * The size of large elements chunks.
     */
	public final int alwaysDrawnArrayChunkSize = 50;

	public static final int VALUE_NOT_FOUND = -1;
	public static final int LOWER_BOUND = -2;
	public static final int UPPER_BOUND = -3;
	/** The user data key under which a root node holds the MaskPainter of its record. */
	public static final String ROOT_NODE_KEY = "MaskPainter";
	private static Logger logger = Logger.getLogger(MaskPainter.class);

	public MaskPainter(int targetNum, VisibilityManager vizMgr, int i, int j) {
		this.targetNum = targetNum;
		this.vizMgr = vizMgr;
		setTargetSize(i, j);
	}

	/**
	 * Lets code executed by this MaskPainter update the appropriate progress bar.
	 */
	public static void setJProgressBar(JProgressBar pb) {
		progressBar = pb;
	}

	/** 
	 * Returns the number of features visible in the interval.  Depends on 
	 * setRootNode() already been called.
	 */
	public int getNumFeaturesVisible(int i, int j) {
		int start = findIndexFromValue(elementStarts, i, LOWER_BOUND); 
		int end = findIndexFromValue(elementStarts   , j, UPPER_BOUND);
		if (start <= end) {
			return (end - start) + 1;
		} else {
			return 0;
		}
	}

	public void addFeatures(FeatureRangeGUI guiDest, int start, int end) {
		int startIndex = findIndexFromValue(elementStarts, start, LOWER_BOUND); 
		int endIndex   = findIndexFromValue(elementStarts, end, UPPER_BOUND);

		int lowerBound = targetMinPos;
		int upperBound = targetMaxPos;
		
		for (int i = startIndex; i <= endIndex; i++) {
			AbstractLinearPainter painter = drawableElementsByStart[i].getPainter();

			guiDest.addFeature(drawableElementsByStart[i], painter.getToolTip(drawableElementsByStart[i]), elementStarts[i], elementEnds[i], lowerBound, upperBound);

		}
	}

	/**
	 * Returns the front position of the target
	 */
	public int getTargetStart() {
		return targetMinPos;
	}

	/**
	 * Returns the last position of the target
	 */
	public int getTargetStop() {
		return targetMaxPos;
	}
	
	/**
	 * Call this whenever the target's size changes.
	 */
	public void setTargetSize(int start, int end) {
		targetMinPos = start;
		targetMaxPos = end;
		largeElementThreshold = (int)(largeElementProportion * ((targetMaxPos - targetMinPos) + 1));
	}

	/**
	 * Resets this MaskPainter to contain elements of this document root. 
	 * The root's painter preprocesses the tree and adds its features.
	 */
	public void setRootNode(AbstractLinearGraphics graphics, DTDElementInstance docRoot) {
		largestRange = 0;
		numSmallElements = 0;
		numLargeElements = 0;
		this.docRoot = docRoot;
	
		if (this.docRoot == null) {
			drawableElementsByStart = null;
			alwaysDrawnElements = null;
			return;
		}
		docRoot.setUserData(ROOT_NODE_KEY, this, null);

		/* Allocates chunk of memory large enough to hold most sequences 
		 * so that array doesn't have to be re-allocated for every feature.
		 */
		drawableElementsByStart = new DTDElementInstance[mainArrayChunkSize];
		
		elementStarts = new int[mainArrayChunkSize];
		// fill with large positive values
		initializeArray(elementStarts, 0, INSANELY_LARGE_NUMBER);
		elementEnds = new int[mainArrayChunkSize];
		alwaysDrawnElements = new DTDElementInstance[alwaysDrawnArrayChunkSize];
		
		docRoot.getPainter().preProcess(graphics, this, docRoot);

		RadixExchangeSort.sort(elementStarts, elementEnds, drawableElementsByStart, targetMaxPos);
	}
	/**
	 * Returns the current root node, including its tree.
	 */
	public DTDElementInstance getRootNode() {
		return docRoot;
	}
	
	/**
	 * Returns an array of DTDElementInstances that were marked as always drawn.
	 */
	public DTDElementInstance[] getLargeElements() {
		return alwaysDrawnElements;
	}

	/**
	 * Returns an array of the small DTDElementInstances sorted by start position.
	 */
	public DTDElementInstance[] getSmallElements() {
		return drawableElementsByStart;
	}

    public void addFeature(DTDElementInstance sequenceElement, int start, int end) {
		int range = Math.abs(end - start) + 1;
		
		if (range < largeElementThreshold) {
			if (range > largestRange) {
				largestRange = range;
			}

			numSmallElements++;

			if (numSmallElements > drawableElementsByStart.length) {
				int[] newArray = new int[drawableElementsByStart.length + mainArrayChunkSize];
				System.arraycopy(elementStarts, 0, newArray, 0, elementStarts.length);
				elementStarts = newArray;
				initializeArray(elementStarts, numSmallElements, INSANELY_LARGE_NUMBER);

				newArray = new int[drawableElementsByStart.length + mainArrayChunkSize];
				System.arraycopy(elementEnds, 0, newArray, 0, elementEnds.length);
				elementEnds = newArray;

				DTDElementInstance[] newDEArray = new DTDElementInstance[drawableElementsByStart.length + mainArrayChunkSize];
				System.arraycopy(drawableElementsByStart, 0, newDEArray, 0, drawableElementsByStart.length);
				drawableElementsByStart = newDEArray;
			}

			drawableElementsByStart[numSmallElements - 1] = sequenceElement;
			elementStarts[numSmallElements - 1] = start;
			elementEnds[numSmallElements - 1] = end;
		} else {
			numLargeElements++;
			if (numLargeElements > alwaysDrawnElements.length) {
				DTDElementInstance[] newArray = 
					new DTDElementInstance[alwaysDrawnElements.length + alwaysDrawnArrayChunkSize];
				System.arraycopy(alwaysDrawnElements, 0, newArray, 0, alwaysDrawnElements.length);
				alwaysDrawnElements = newArray;
			}
			alwaysDrawnElements[numLargeElements - 1] = sequenceElement;
		}

        if (sequenceElement.getPainter() instanceof AbstractSequencePainter) {
            this.sequenceElement = sequenceElement;
        }

        ((BluejayDTDElementInstance) sequenceElement).setStart(start);
        ((BluejayDTDElementInstance) sequenceElement).setEnd(end);
	}

    public DTDElementInstance getSequenceElement() {
        return sequenceElement;
    }


	/**
	 *Helper method to set the elements of an array to the given default value 
	 *(from startIndex to the end of the array).
	 */
	private void initializeArray(int[] array, int startIndex, int defaultValue) {
		for (int i = startIndex; i < array.length; i++) {
			array[i] = defaultValue;
		}
	}

	/**
	 * Paints the current root node into graphics over the range currently
	 * drawn by the visibility manager.
	 *
	 * @param graphics the graphics to paint into
	 */
	public void paint(AbstractLinearGraphics graphics) {
		// all feature painters clip to this region
		int[] range = vizMgr.getDrawnRange();
		paint(graphics, range[0], range[1]);
	}

	private void findElementIndices(int[] slaveNumberList, int[] startIndex, int[] endIndex, int numElements)
		{
		// In case only the master is visible ...
		int slaveNum = drawableElementsByStart[0].getSlaveNum();
		startIndex[slaveNum] = 0;
		slaveNumberList[0] = slaveNum;
		// The first index will be 0, so start from 1.
		int idx = 1;

		for (int i = 0; i < numSmallElements; ++i)
			{
			if (drawableElementsByStart[i].getSlaveNum() != slaveNum)
				{
				// End the current sequence where the the previous feature left off.
				endIndex[slaveNum] = i - 1;

				// Change the slaves and record the beginning of the next sequence.
				slaveNum = drawableElementsByStart[i].getSlaveNum();
				slaveNumberList[idx++] = slaveNum;
				startIndex[slaveNum] = i;
				}
			}
		// The last index will be the last visible index.
		endIndex[slaveNum] = numSmallElements - 1;

		if (idx != numElements)
			{
			System.err.printf(">MaskPainter.findElementIndices(): Found %d sequence(s), but was supposed to find %d.\n", idx, numElements);
			for (int i = 0; i < numElements; ++i)
				{
				slaveNum = slaveNumberList[i];
				}
			}
		}	
	private void sortElementsPerSequence(int[] slaveNumberList, int[] startIndex, int[] endIndex, int numElements, ComparisonPool pool)
		{
		// The slave number at index 0 is the master, so start at 1.
		for (int i = 1; i < numElements; ++i)
			{
			int slaveNum = slaveNumberList[i];
			RadixExchangeSort.sort(elementStarts, elementEnds, drawableElementsByStart, pool.getMasterLen(), startIndex[slaveNum], endIndex[slaveNum]);
			}
		}

	/**
	 * Paints the current root node into graphics.
	 * <p>Features are drawn if they start within the given range widened by
	 * the largest small feature on both sides, clipped to the target.</p>
     * @param graphics the graphics to paint into
	 * @param front the front of the range to paint
	 * @param stop the stop of the range to paint
	 */
	protected void paint(AbstractLinearGraphics graphics, int front, int stop) {
		graphics.setPaintAllowed(true);

		// Get the comparison pool to know if there are any slaves.
		ComparisonPool pool = getDList().getComparisonPool();
		int numActive = pool.getPoolSize();
		numActive = (numActive == 0) ? numActive + 1 : numActive;

		// Keep track of the information of all of the slaves (including the master).
		int[] slaveNumberList = new int[numActive];
		int[] startIndex      = new int[numActive];
		int[] endIndex        = new int[numActive];
		int[] startingFrom    = new int[numActive];
		int[] stoppingAt      = new int[numActive];
		boolean[] embedded    = new boolean[numActive];
		
		if (numActive > 1)
			{
			findElementIndices(slaveNumberList, startIndex, endIndex, numActive);
			sortElementsPerSequence(slaveNumberList, startIndex, endIndex, numActive, pool);
			}
		else
			{
			// Master only, so set the first sequence to be the master one.
			slaveNumberList[0] = 0;
			startIndex[0] = 0;
			endIndex[0] = numSmallElements - 1;
			}

		// scale-to-fit mode
		if (vizMgr.getScale() == VisibilityManager.SCALE_UNAVAILABLE)
			{
			front = targetMinPos;
			stop = targetMaxPos;
			}

		int begin = targetMaxPos;
		if (numActive > 1)
			begin = pool.getMasterLen();

		int geError = front - largestRange;
		int leError = stop + largestRange;
		int fError = ((geError < targetMinPos) ? targetMinPos : geError);
		int eError = ((leError > begin) ? begin: leError);

		// The root sets the level of detail from this pass's scale before the update pass
		// chooses between major and minor features.
		try {
			docRoot.getPainter().updateLegendItem(graphics, docRoot);
		} catch (Exception e) {
			logger.error("Could not set the level of detail: " + e);
		}

		for (int i = 0; i < numActive; ++i)
			{
			int slaveNum = slaveNumberList[i];

			// Get the range of features in this slave that will need to be drawn.
			startingFrom[slaveNum] = findIndexFromValue(elementStarts, startIndex[slaveNum], endIndex[slaveNum], fError, LOWER_BOUND);
			stoppingAt[slaveNum]   = findIndexFromValue(elementStarts, startIndex[slaveNum], endIndex[slaveNum], eError, UPPER_BOUND);
			boolean inRange = front <= stop && fError <= eError && startingFrom[slaveNum] <= stoppingAt[slaveNum];
			if (!inRange && startingFrom[slaveNum] <= stoppingAt[slaveNum])
				{
				// reset to the whole sequence
				startingFrom[slaveNum] = startIndex[slaveNum];
				stoppingAt[slaveNum] = endIndex[slaveNum];
				front = targetMinPos;
				fError = front;
				stop = begin;
				eError = begin;
				inRange = true;
				}
		
			if (progressBar != null) {
				progressBar.setMinimum(0);

				// Small features in range plus large features, each counted
				// twice (legend update and paint); the whole sequence is
				// added when the range could not be used.
				int numIterations = 2 * ((stoppingAt[slaveNum] - startingFrom[slaveNum]) + 1 + numLargeElements);
				if (!inRange)
				{
				numIterations += 2 * (endIndex[slaveNum] - startIndex[slaveNum] + 1);
				}

				progressBar.setMaximum(numIterations);
				progressBar.setValue(0);
			}
			if (graphics.getLOD() <= 60) {
				try {
					if (i == 0)
					{
						clearLayout();
					}
					graphics.getLegend().setAddingItems(true);
					updateMajorFeatures(graphics, front, stop, fError, eError, startingFrom[slaveNum], stoppingAt[slaveNum], startIndex[slaveNum], endIndex[slaveNum]);
					graphics.getLegend().setAddingItems(false);
				} catch (Exception e) {
					logger.error("AD::<<MaskPainter>> paint major" + e.getMessage());
					e.printStackTrace();
				}
			} else {
				try {
					oldNumSmallElements = numSmallElements;
					embedded[slaveNum] = isEmbeddingDetails(graphics, startingFrom[slaveNum], stoppingAt[slaveNum]);
					graphics.getLegend().setAddingItems(true);
					updateMinorFeatures(graphics, front, stop, fError, eError, startingFrom[slaveNum], stoppingAt[slaveNum], startIndex[slaveNum], endIndex[slaveNum], embedded[slaveNum]);
					graphics.getLegend().setAddingItems(false);
				} catch (Exception e) {
					logger.error("AD::<<MaskPainter>> paint minor" + e.getMessage(), e);
				}
			}
			}

		//  Paint phase
		createVisibleTarget(graphics, front, stop);
		
		// Turn drawing of intra-sequence linking lines on, if there are any slaves.
		if (numActive > 1)
		{((BluejayAbstractLinearGraphics)graphics).getLLPainter().setLinkingLine();}	

		for (int i = 0; i < numActive; ++i)
			{
			int slaveNum = slaveNumberList[i];

			if (graphics.getLOD() <= 60) {
				try {
					paintMajorFeatures(graphics, front, stop, fError, eError, startingFrom[slaveNum], stoppingAt[slaveNum], startIndex[slaveNum], endIndex[slaveNum]);
				} catch (Exception e) {
					logger.error("AD::<<MaskPainter>> paint major" + e.getMessage());
					e.printStackTrace();
				}
			} else {
				try {
					paintMinorFeatures(graphics, front, stop, fError, eError, startingFrom[slaveNum], stoppingAt[slaveNum], startIndex[slaveNum], endIndex[slaveNum], embedded[slaveNum]);
				} catch (Exception e) {
					new Exception("AD::<<MaskPainter>> paint minor").printStackTrace();
				}
			}
		}
	}

	/**
	 * Updates the legend with the major features, given the range to paint
	 * (fNearStart to fNearStop) and the index range of the features.
	 */
	
	public void updateMajorFeatures(AbstractLinearGraphics graphics, int fNearStart, int fNearStop, int fStart, int fStop, int startingFrom, int stoppingAt, int startIndex, int endIndex) throws Exception {
		boolean loopIndex = (startingFrom > stoppingAt)?true:false;
		int indexRef = 0;
		
		try {
			for (int c = 0; c < numLargeElements; c++) {
				if (alwaysDrawnElements[c] == null)
					{continue;}
				if (alwaysDrawnElements[c].getPainter().getPriority() <= 60) {
					if (progressBar != null) {
						if (indexRef++ % PROGRESS_UPDATE_INTERVAL == 0) {
							progressBar.setValue(indexRef);
						}
					}
						alwaysDrawnElements[c].getPainter().updateLegendItem(graphics, alwaysDrawnElements[c]);
				}
			}
		} catch (Exception e) {
			logger.error("Error drawing large features of the document: " + e);
			e.printStackTrace();
		}
		
		// features starting before the range
		int start = startingFrom;
		while (startIndex <= endIndex && start != stoppingAt + 1 && elementStarts[start] < fNearStart)
			{
			if (drawableElementsByStart[start].getPainter().getPriority() <= 60) {
				if (progressBar != null) {
					if (indexRef++ % PROGRESS_UPDATE_INTERVAL == 0) {
						progressBar.setValue(indexRef);
					}
				}
				// ends could be before start
				if (elementEnds[start] >= fNearStart) {
					drawableElementsByStart[start].getPainter().updateLegendItem(graphics, drawableElementsByStart[start]);
				}
			}
            // wrap around to the start of the sequence when looping
			if (loopIndex && start + 1>  endIndex) {
				start = ((start+1) % (endIndex+1)) + startIndex;
			} else {
			start++;
	}
		}
		
		// overlapping features within range
		while (startIndex <= endIndex && start != stoppingAt + 1	&& elementStarts[start] <= fNearStop)
			{
			if (progressBar != null) {
				if (indexRef++ % PROGRESS_UPDATE_INTERVAL == 0) {
					progressBar.setValue(indexRef);
				}
			}
			if (drawableElementsByStart[start].getPainter().getPriority() <= 60) {
				drawableElementsByStart[start].getPainter().updateLegendItem(graphics, drawableElementsByStart[start]);
			}

			if (loopIndex && start + 1>  endIndex) {
				start = ((start+1) % (endIndex+1)) + startIndex;
			} else {
			start++;
	}
		}
		// features after the range
		while (startIndex <= endIndex && start != stoppingAt + 1)
			{
			if (progressBar != null) {
				if (indexRef++ % PROGRESS_UPDATE_INTERVAL == 0) {
					progressBar.setValue(indexRef);
				}
			}
			if (drawableElementsByStart[start].getPainter().getPriority() <= 60)
				{
				drawableElementsByStart[start].getPainter().updateLegendItem(graphics, drawableElementsByStart[start]);
				}
			if (loopIndex && start + 1>  endIndex)
				{start = ((start+1) % (endIndex+1)) + startIndex;}
			else
				{start++;}
			}
	}
	
	/**
	 * Paints the major features, given the range to paint (bEoffset to
	 * bLoffset) and the index range of the features.
	 */
	private void paintMajorFeatures(AbstractLinearGraphics graphics, int bEoffset, int bLoffset, int fNearStart, int fNearStop, int startingFrom, int stoppingAt, int startIndex, int endIndex) throws Exception {
		boolean loopIndex = (stoppingAt < startingFrom)?true:false; 
		int value = (progressBar != null) ? progressBar.getValue() : 0;

		boolean detail = false;
		// many features per pixel: skip features that would land on an already painted pixel
		
		detail = ((stoppingAt - startingFrom + 1)/((double)fNearStop - fNearStart) * graphics.getScale() > 2)?true:false;
		try {
			for (int i = 0; i < numLargeElements; i++) {
				if (alwaysDrawnElements[i] == null || 
					alwaysDrawnElements[i] == docRoot)
					{continue;}
				// Update the progress bar.
				if (progressBar != null) {
					if (value++ % PROGRESS_UPDATE_INTERVAL == 0) {
						progressBar.setValue(value);
					}
				}
				if (alwaysDrawnElements[i].getPainter().getPriority() <= 60) {
					alwaysDrawnElements[i].paint(graphics);
				}
			}
		} catch (Exception e) {
			logger.error("Error drawing large features of the document: " + e);
			e.printStackTrace();
		}

		
		// last painted pixel column per strand
		double scale = vizMgr.getScale();
		int lastDrawnDown = -1, lastDrawnUp = -1;

		//===== feature starts before window && ends after the window start
		int start = startingFrom;
		while (startIndex <= endIndex && start != stoppingAt + 1
			   && (loopIndex?elementStarts[start] >= bLoffset:elementStarts[start] < bEoffset))
			{
			// Update the progress bar.
			if (progressBar != null) {
				if (value++ % PROGRESS_UPDATE_INTERVAL == 0) {
					progressBar.setValue(value);
				}
			}
			if (drawableElementsByStart[start].getPainter().getPriority() <= 60) {
				if (elementEnds[start] >= bEoffset) {
					if (!detail || (Math.abs((elementEnds[start] - elementStarts[start])) > scale)) {
						drawableElementsByStart[start].paint(graphics);
					}
					else {
						if (elementStarts[start] <= elementEnds[start]) {
							// FORWARD-STRAND
							if (lastDrawnDown != (int)(elementStarts[start]/scale)) {
								drawableElementsByStart[start].paint(graphics);
								lastDrawnDown = (int)(elementStarts[start]/scale);
							}
						}
						else {
							if (lastDrawnUp != (int)(elementStarts[start]/scale)) {
								drawableElementsByStart[start].paint(graphics);
								lastDrawnUp = (int)(elementStarts[start]/scale);
							}
						}
					}
				}
			}
            // wrap around to the start of the sequence when looping
			if (loopIndex && start + 1>  endIndex)
				{start = ((start+1) % (endIndex+1)) + startIndex;}
			else
				{start++;}
			}
		//===== features started in window
		while (startIndex <= endIndex && start != stoppingAt + 1
			   && elementStarts[start] <= bLoffset)
			{
			// Update the progress bar.
			if (progressBar != null) {
				if (value++ % PROGRESS_UPDATE_INTERVAL == 0) {
					progressBar.setValue(value);
				}
			}
			if (drawableElementsByStart[start].getPainter().getPriority() <= 60) {

				if (!detail || (Math.abs(elementEnds[start] - elementStarts[start]) > scale)) {
					drawableElementsByStart[start].paint(graphics);
				}
				else {
					if (elementStarts[start] <= elementEnds[start]) {
						if (lastDrawnDown != (int)(elementStarts[start]/scale)) {
							drawableElementsByStart[start].paint(graphics);
							lastDrawnDown = (int)(elementStarts[start]/scale);
						}
					}
					else {
						if (lastDrawnUp != (int)(elementStarts[start]/scale))
							{
							drawableElementsByStart[start].paint(graphics);
							lastDrawnUp =  (int)(elementStarts[start]/scale);
							}
					}
				}
			}

			if (loopIndex && start + 1>  endIndex)
				{start = ((start+1) % (endIndex+1)) + startIndex;}
			else
				{start++;}
			}

		//===== remaining features
		while  (startIndex <= endIndex && start != stoppingAt + 1)
			{
			// Update the progress bar.
			if (progressBar != null) {
				if (value++ % PROGRESS_UPDATE_INTERVAL == 0) {
					progressBar.setValue(value);
				}
			}
			if (drawableElementsByStart[start].getPainter().getPriority() <= 60) {

				if (!detail || (Math.abs(elementEnds[start] - elementStarts[start]) > scale)) {
					drawableElementsByStart[start].paint(graphics);
				}
				else {
					if (elementStarts[start] <= elementEnds[start]) {
						if (lastDrawnDown != (int)(elementStarts[start]/scale)) {
							drawableElementsByStart[start].paint(graphics);
							lastDrawnDown = (int)(elementStarts[start]/scale);
						}
					}
					else {
						if (lastDrawnUp != (int)(elementStarts[start]/scale))
							{
							drawableElementsByStart[start].paint(graphics);
							lastDrawnUp =  (int)(elementStarts[start]/scale);
							}
					}
				}
			}

			if (loopIndex && start + 1>  endIndex)
				{start = ((start+1) % (endIndex+1)) + startIndex;}
			else
				{start++;}
			}
	}

	private boolean isEmbeddingDetails(AbstractLinearGraphics graphics, int index1, int index2) {
		boolean newItems = false;
			
		if (graphics.getLOD() >= 80) {
			// Check if instances have links to embed...
			HashMap deElementsMap = new HashMap();

			LinkSet linkSet = graphics.getLinkSet();
			
			if (linkSet != null) {
				LinkSet links = linkSet.getByRole("http://www.bioxml.info/roles/feature-elucidation");
                LinkSet linksClone = new LinkSet();
				
				for (int i = index1; numSmallElements != 0 && i != VALUE_NOT_FOUND && i <= index2; ++i) {
					String xptr = drawableElementsByStart[i].getXPointer();

					LinkSet selectedLinks = links.getByFromFragment(xptr);

					if (selectedLinks != null) {
						for (Iterator iter = selectedLinks.toList().iterator(); iter != null && iter.hasNext();) {
							deElementsMap.put(drawableElementsByStart[i], new Integer(i));
							linksClone.addLink((Link) iter.next());
						}
					}
				}
				
				Document doc = null;
				if (numLargeElements > 0) {
					doc = alwaysDrawnElements[0].getOwnerDocument();
				}
				if (doc == null && numSmallElements > 0) {
					doc = drawableElementsByStart[0].getOwnerDocument();
				}
				
				Map map = null;
				
				if (doc != null) {
					map = XPointerResolver.embedLinkSetEndPoints(doc, linksClone, deElementsMap.keySet());
				}
				else {
					logger.warn("Warning: cannot find document root to embed links, skipping link expansion");
				}

				if (map != null) {
					for (Iterator iter = deElementsMap.keySet().iterator(); iter.hasNext();) {
						Object obj = iter.next();
						if (map.containsKey(obj)) {
				
							if (!newItems) {
								newItems = true;
							}

							DTDElementInstance newDeInstance = (DTDElementInstance) map.get(obj);
							int location = ((Integer) deElementsMap.get(obj)).intValue();

							drawableElementsByStart[location] = newDeInstance;
							/* Must call preProcess() to adjust extent, etc. */
							newDeInstance.getPainter().preProcess(graphics, this, newDeInstance);
						}
					}
				}
			}
		}
		return newItems;
	}

	private void updateMinorFeatures(AbstractLinearGraphics graphics, int front, int stop, int fNearStart, int fNearStop, int startingFrom, int stoppingAt, int startIndex, int endIndex, boolean newItems) {
		// For the progress Bar.
		boolean wrapsAround = (stoppingAt < startingFrom)?true:false; 
		int indexRef = 0;

		try	{
			for (int i = 0; i < numLargeElements; i++)
				{
				if (alwaysDrawnElements[i] == null)
					{continue;}
				if (progressBar != null) {
					if (indexRef++ % PROGRESS_UPDATE_INTERVAL == 0) {
						progressBar.setValue(indexRef);
					}
				}
				alwaysDrawnElements[i].getPainter().updateLegendItem(graphics, alwaysDrawnElements[i]);
				}
			}
		catch (Exception e)
			{
			logger.error("Error drawing large features of the document: " + e);
			e.printStackTrace();
			}

		try { 
			// features starting before the range
			int start = startingFrom;
			while (startIndex <= endIndex  && start != stoppingAt + 1
				   && elementStarts[start] < front)
				{
				if (progressBar != null) {
					if (indexRef++ % PROGRESS_UPDATE_INTERVAL == 0) {
						progressBar.setValue(indexRef);
					}
				}
				// ends could be before start
				if (elementEnds[start] >= front)
					{
					drawableElementsByStart[start].getPainter().updateLegendItem(graphics, drawableElementsByStart[start]);
					}
			// wrap around to the start of the sequence when looping
			if (wrapsAround && start + 1>  endIndex)
				{start = ((start+1) % (endIndex+1)) + startIndex;}
			else
				{start++;}
				}

			// overlapping features within range
		    while  (startIndex <= endIndex && start != stoppingAt + 1
					&& (elementStarts[start] <= stop))
				{
				if (progressBar != null)
					{
					if (indexRef++ % PROGRESS_UPDATE_INTERVAL == 0)
						{progressBar.setValue(indexRef);}
					}
				drawableElementsByStart[start].getPainter().updateLegendItem(graphics, drawableElementsByStart[start]);
				if (wrapsAround && start + 1 >  endIndex)
					{start = ((start+1) % (endIndex+1)) + startIndex;}
				else
					{start++;}
				}

			// newItems means there are new elements added to the array of features after preprocessing
		    if (newItems) {
				for (int i = oldNumSmallElements; i < numSmallElements; i++)
					{
					drawableElementsByStart[i].getPainter().updateLegendItem(graphics, drawableElementsByStart[i]);
					}

			}

			// features after the range
			while  (startIndex <= endIndex && start != stoppingAt + 1)
				{
				if (progressBar != null) {
					if (indexRef++ % PROGRESS_UPDATE_INTERVAL == 0)
						{progressBar.setValue(indexRef);}
					}

				drawableElementsByStart[start].getPainter().updateLegendItem(graphics, drawableElementsByStart[start]);
				if (wrapsAround && start + 1>  endIndex)
					{start = ((start+1) % (endIndex+1)) + startIndex;}
				else {start++;}
				}
			}
		catch (Exception e)
			{
			logger.error("While drawing small features of the document, got exception: " +e);
			e.printStackTrace();
			}
	}

	private void paintMinorFeatures(AbstractLinearGraphics graphics, int front, int stop, int fNearStart, int fNearStop, int startingFrom, int stoppingAt, int startIndex, int endIndex, boolean newItems) {

		// For the progress Bar.
		boolean wrapsAround = (stoppingAt < startingFrom)?true:false; 
		int value = (progressBar != null) ? progressBar.getValue() : 0;
		try {
			for (int i = 0; i < numLargeElements; i++) {
				if (alwaysDrawnElements[i] == null ||
					alwaysDrawnElements[i] == docRoot)
					{continue;}
				if (progressBar != null) {
					if (value++ % PROGRESS_UPDATE_INTERVAL == 0) {
						progressBar.setValue(value);
					}
				}
				alwaysDrawnElements[i].getPainter().paint(graphics, alwaysDrawnElements[i]);
			}
		} catch (Exception e) {
			logger.error("Error drawing large features of the document: " + e);
			e.printStackTrace();
		}

		try { 
			// features starting before the range
			int start = startingFrom;
			while (startIndex <= endIndex  && start != stoppingAt + 1 && (wrapsAround?elementStarts[start] >= stop :elementStarts[start] < front))
				{
				if (progressBar != null) {
					if (value++ % PROGRESS_UPDATE_INTERVAL == 0) {
						progressBar.setValue(value);
					}
				}
				// ends could be before start
				if (elementEnds[start] >= front)
					{
					drawableElementsByStart[start].paint(graphics);
					}
			// wrap around to the start of the sequence when looping
			if (wrapsAround && start + 1>  endIndex)
				{start = ((start+1) % (endIndex+1)) + startIndex;}
			else
				{start++;}
				}

			// overlapping features within range
		    while  (startIndex <= endIndex && start != stoppingAt + 1 && elementStarts[start] <= stop)
				{
				if (progressBar != null)
					{
					if (value++ % PROGRESS_UPDATE_INTERVAL == 0)
						{progressBar.setValue(value);}
					}
				drawableElementsByStart[start].paint(graphics);
				if (wrapsAround && start + 1 >  endIndex)
					{start = ((start+1) % (endIndex+1)) + startIndex;}
				else
					{start++;}
				}

			// newItems means there are new elements added to the array of features after preprocessing
		    if (newItems) {
				for (int i = oldNumSmallElements; i < numSmallElements; i++)
					{
					drawableElementsByStart[i].paint(graphics);
					}
			}

			// features after the range
			while  (startIndex <= endIndex && start != stoppingAt + 1)
				{
				if (progressBar != null) {
					if (value++ % PROGRESS_UPDATE_INTERVAL == 0)
						{progressBar.setValue(value);}
					}

				drawableElementsByStart[start].paint(graphics);
				if (wrapsAround && start + 1>  endIndex)
					{start = ((start+1) % (endIndex+1)) + startIndex;}
				else {start++;}
				}
			}
		catch (Exception e)
			{
			logger.error("While drawing small features of the document, got exception: " +e);
			e.printStackTrace();
			}

		if (newItems) {
			RadixExchangeSort.sort(elementStarts, elementEnds, drawableElementsByStart, targetMaxPos);
		}
	}

	private void clearLayout() {
		try {
			AbstractLinearPainter painter = docRoot.getPainter();
			if (painter instanceof AbstractTargetPainter) {
				AbstractTargetPainter targetPainter = (AbstractTargetPainter) painter;
				targetPainter.clearLayout();
			}
		} catch (Exception e) {
			logger.error("Could not clear layout: " +e);
		}
	}
	
	public LaneManager getLaneManager() {
		return ((AbstractTargetPainter) docRoot.getPainter()).getLaneManager();
	}
	
	private void createVisibleTarget(AbstractLinearGraphics graphics, int fS, int fE) {
		try {
			AbstractLinearPainter painter = docRoot.getPainter();
			if (painter instanceof AbstractTargetPainter) {
				AbstractTargetPainter targetPainter = (AbstractTargetPainter) painter;
				LinearTarget target = targetPainter.createTarget(graphics, docRoot);
				// scale-to-fit mode
				if (vizMgr.getScale() == VisibilityManager.SCALE_UNAVAILABLE) {
					Dimension targetDim = graphics.getVisibleSize();
					double factor = target.calculateIdealScale(fE - fS + 1, targetDim, targetPainter.getLaneManager(), 10);
					if (targetDim.height < 101) {
				graphics.setScale(factor * 12);
					}
					else {
						graphics.setScale(factor);
					}
				target = targetPainter.createTarget(graphics, docRoot);
				// Update the visible range without propagating the change
			    vizMgr.setPropagation(false);
				vizMgr.setVisibleRange(graphics.getTargetAppearances().size(), fS, fE);
				vizMgr.setPropagation(true);
				}
				int targetNumber = graphics.addTarget(target, docRoot, 20);
				targetPainter.setTargetNumber(targetNumber);
				targetPainter.paintPostTarget(graphics, docRoot);
			}
		} catch (Exception e)
			{
			logger.error("Could not add target: " + e);
			e.printStackTrace();
			}
	}
	
	/**
	 * A binary search over the sorted part of the array from fromIndex to
	 * toIndex. <br />
	 * With LOWER_BOUND it returns the first index whose value is at least
	 * valueToFind; any other boundsType returns the last index whose value is
	 * at most valueToFind.
	 *
	 * @param array the array that is searched
	 * @param fromIndex the first index of the searched part
	 * @param toIndex the last index of the searched part
	 * @param valueToFind the integer to find in the list
	 * @param boundsType set to MaskPainter.LOWER_BOUND or MaskPainter.UPPER_BOUND
	 * @return the index found depending on boundsType.
	 */
	public static int findIndexFromValue(int array[], int fromIndex, int toIndex, int valueToFind, int boundsType)
		{
		// an empty part (no small features) has no index to search
		if (toIndex < fromIndex)
			{return fromIndex;}
		float halfDist = (toIndex - fromIndex + 1) / 2f;
		int guessAtIndex = fromIndex + Math.round(halfDist) - 1;
		int lastIndex = fromIndex - 1;

		// Halve the step until the guess stops moving or the value is hit.
		while (guessAtIndex != lastIndex)
			{
			halfDist = halfDist / 2f;
			lastIndex = guessAtIndex;
			if (array[guessAtIndex] == valueToFind)
				{break;}
			if (array[guessAtIndex] > valueToFind)
				{guessAtIndex = Math.round(guessAtIndex - halfDist);}
			else
				{guessAtIndex = Math.round(guessAtIndex + halfDist);}
			}

		if (boundsType == LOWER_BOUND)
			{
			if (array[guessAtIndex] == valueToFind)
				while (guessAtIndex > fromIndex && array[guessAtIndex - 1] >= valueToFind)
					{guessAtIndex--;}
			else
				if (guessAtIndex != toIndex && array[guessAtIndex] < valueToFind)
					{guessAtIndex++;}
			}	
		else
			{
			if (array[guessAtIndex] == valueToFind)
				while (guessAtIndex < toIndex && array[guessAtIndex + 1] <= valueToFind)
					{guessAtIndex++;}
			else
				if (guessAtIndex != fromIndex && array[guessAtIndex] > valueToFind)
					{guessAtIndex--;}
			}

		return guessAtIndex;
		}

		/**
		 * The same binary search as above over the whole array.
		 *
		 * @param array the array to search
		 * @param valueToFind the integer to find in the list
		 * @param boundsType set to MaskPainter.LOWER_BOUND or MaskPainter.UPPER_BOUND
		 * @return the index found depending on boundsType.
		 */
		public static int findIndexFromValue(int array[], int valueToFind, int boundsType)
			{
			return findIndexFromValue(array, 0, array.length - 1, valueToFind, boundsType);
			}

    public DTDElementInstance[] getDrawableElements() {
        return drawableElementsByStart;
    }

    public DTDElementInstance[] getAlwaysDrawnElements() {
        return alwaysDrawnElements;
    }

    public void setElements(DTDElementInstance[] elementsByStart,
                            DTDElementInstance[] alwaysDrawnElements) {
        drawableElementsByStart = elementsByStart;
        this.alwaysDrawnElements = alwaysDrawnElements;
    }

    public int[] getExtRange() {
        return extRange;
    }

    public void setExtRange(int relFirst, int relLast) {
        extRange[0] = relFirst;
        extRange[1] = relLast;
    }

    public void setFeatureIndex(int relFirst, int relLast) {
        featureIndex[0] = relFirst;
        featureIndex[1] = relLast;
    }

    public int[] getFeatureIndex() {
        return featureIndex;
    }

    public int[] getNumElements() {
        int[] arrayOfElements = new int[2];
        arrayOfElements[0] = numLargeElements;
        arrayOfElements[1] = numSmallElements;
        return arrayOfElements;
    }

    public void setNumElements(int[] arrayOfElements) {
        numLargeElements = arrayOfElements[0];
        numSmallElements = arrayOfElements[1];
    }

    public int[] getStartIndex() {
        return elementStarts;
    }

    public int[] getEndIndex() {
        return elementEnds;
    }

    public void setIndex(int[] startIndex, int[] endIndex) {
        elementStarts = startIndex;
        elementEnds = endIndex;
    }

    public BluejayDObjectList getDList() {
        return vizMgr.getDList();
    }
}
