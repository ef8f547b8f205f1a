package ca.cyrovio.bluejay.gui.comparison;

import ca.cyrovio.bluejay.client.DTDElementInstance;

/**
 * What a feature's linking line joins: the matching feature in the
 * neighbouring genome, the two genome numbers, both position ranges on the
 * master's scale and both lane offsets. A feature holds one of these towards
 * genome n+1 (out/up) and one towards genome n-1 (in/down).
 */
public class LinkingLineInfo {

	private DTDElementInstance linkedElement;
	private int fromGenome;
	private int toGenome;
	private int[] fromRange;
	private int[] toRange;
	private double fromLane;
	private double toLane;

	/**
	 * @param linked the matching feature in the other genome
	 * @param fromGenome the number of the genome the line starts in
	 * @param toGenome the number of the genome the line ends in
	 * @param fromRange start and end of this feature, master scale
	 * @param toRange start and end of the linked feature, master scale
	 * @param fromLane lane offset of this feature
	 * @param toLane lane offset of the linked feature
	 */
	public LinkingLineInfo(DTDElementInstance linked, int fromGenome, int toGenome,
			int[] fromRange, int[] toRange, double fromLane, double toLane) {
		this.linkedElement = linked;
		this.fromGenome = fromGenome;
		this.toGenome = toGenome;
		this.fromRange = fromRange;
		this.toRange = toRange;
		this.fromLane = fromLane;
		this.toLane = toLane;
	}

	public DTDElementInstance getLinkedElement() {
		return linkedElement;
	}

	public int getFromGenome() {
		return fromGenome;
	}

	public int getToGenome() {
		return toGenome;
	}

	public int[] getFromRange() {
		return fromRange;
	}

	public int[] getToRange() {
		return toRange;
	}

	public double getFromLane() {
		return fromLane;
	}

	public double getToLane() {
		return toLane;
	}

	/**
	 * @return the distance between the starts of the two features, master
	 *         scale, for the Same and Close filters
	 */
	public int getDistance() {
		return Math.abs(fromRange[0] - toRange[0]);
	}
}
