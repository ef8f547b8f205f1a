package ca.cyrovio.bluejay.gui.comparison;

import com.simonstl.sax.xlink.LinkSet;

import java.awt.Color;
import java.net.URL;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * One genome of a comparison: the document it comes from, its place in the
 * comparison pool, its length and length ratio to the master (genome 0), its
 * colour, its rotation on circular maps and the XLinks going out of it.
 */
public class Genome {

	/** The start angle of an unrotated genome. */
	private static final double UNROTATED = 270.0;

	private URL urlLocation;
	private int genomeNum;
	private String genomeName;
	private int genomeLen;
	private double lenRatio = 1;
	private Color genomeColor;
	private double startAngle = UNROTATED;
	private double rotateAngle;
	private Node rootNode;
	private LinkSet outXLinks;
	private boolean completeSequence = true;
	private boolean oligoLaneDrawn;

	private static Logger logger = Logger.getLogger(Genome.class);

	/**
	 * @param url the document the genome is loaded from
	 * @param num the genome's number, equal to its position in the pool
	 */
	public Genome(URL url, int num) {
		urlLocation = url;
		genomeNum = num;
	}

	public URL getUrlLocation() {
		return urlLocation;
	}

	public int getGenomeNum() {
		return genomeNum;
	}

	public void setGenomeNum(int num) {
		genomeNum = num;
	}

	public String getGenomeName() {
		return genomeName;
	}

	public void setGenomeName(String name) {
		genomeName = name;
	}

	public int getGenomeLen() {
		return genomeLen;
	}

	public void setGenomeLen(int len) {
		genomeLen = len;
	}

	/**
	 * @return this genome's length divided by the master's length
	 */
	public double getLenRatio() {
		return lenRatio;
	}

	public void setLenRatio(double ratio) {
		lenRatio = ratio;
	}

	public Color getGenomeColor() {
		return genomeColor;
	}

	public void setGenomeColor(Color c) {
		genomeColor = c;
	}

	/**
	 * @return the angle in degrees at which the circular map starts
	 */
	public double getStartAngle() {
		return startAngle;
	}

	/**
	 * Rotates the genome by the given offset from the unrotated start angle:
	 * the stored angle is (270 + offset) % 360.
	 */
	public void setStartAngle(double offset) {
		startAngle = (UNROTATED + offset) % 360.0;
		logger.debug("Genome " + genomeNum + " start angle " + startAngle);
	}

	/** Back to the unrotated start angle (270). */
	public void resetStartAngle() {
		startAngle = UNROTATED;
	}

	public double getRotateAngle() {
		return rotateAngle;
	}

	public void setRotateAngle(double angle) {
		rotateAngle = angle;
	}

	public Node getRootNode() {
		return rootNode;
	}

	public void setRootNode(Node node) {
		rootNode = node;
	}

	public LinkSet getOutXLinks() {
		return outXLinks;
	}

	public void setOutXLinks(LinkSet links) {
		outXLinks = links;
	}

	public boolean isCompleteSequence() {
		return completeSequence;
	}

	public void setCompleteSequence(boolean complete) {
		completeSequence = complete;
	}

	public boolean isOligoLaneDrawn() {
		return oligoLaneDrawn;
	}

	public void setOligoLaneDrawn(boolean drawn) {
		oligoLaneDrawn = drawn;
	}
}
