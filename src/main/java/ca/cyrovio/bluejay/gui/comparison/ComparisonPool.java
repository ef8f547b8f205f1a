package ca.cyrovio.bluejay.gui.comparison;

import java.awt.Color;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The genomes shown side by side. Genome 0 is the master, drawn in red; each
 * genome's number equals its position in the pool.
 */
public class ComparisonPool {

	/** Target number not known yet. */
	private static final int NO_TARGET = -1;

	/** Colours of the slave genomes (no red, which marks the master). */
	private static final Color[] COLOR_POOL = {
		Color.blue, new Color(0, 150, 0), Color.orange, Color.magenta,
		Color.cyan, new Color(128, 0, 128), Color.darkGray, new Color(150, 100, 0)
	};

	private Vector genomes;
	private int targetNum = NO_TARGET;

	private static Logger logger = Logger.getLogger(ComparisonPool.class);

	public ComparisonPool() {
		genomes = new Vector();
	}

	public void addSeqToPool(Genome genome) {
		genomes.add(genome);
	}

	public void removeSeqFromPool(int index) {
		genomes.removeElementAt(index);
	}

	/**
	 * @return the pool's own Vector: changes made through it change the pool
	 */
	public Vector getSeqsFromPool() {
		return genomes;
	}

	public int getPoolSize() {
		return genomes.size();
	}

	public boolean isPoolEmpty() {
		return genomes.isEmpty();
	}

	public void emptyPool() {
		logger.debug("Emptying the comparison pool of " + genomes.size() + " genomes");
		genomes.removeAllElements();
	}

	/**
	 * @return the target the genomes are drawn on, or -1 if not known yet
	 */
	public int getTargetNum() {
		return targetNum;
	}

	public void setTargetNum(int num) {
		targetNum = num;
	}

	/**
	 * @return the colours the slave genomes take in turn
	 */
	public Color[] getColorPool() {
		return COLOR_POOL;
	}

	/**
	 * Colours the genomes by position: the master red, slave i the colour
	 * (i-1) modulo the size of the colour pool.
	 */
	public void updateGenomeColor() {
		for (int i = 0; i < genomes.size(); i++) {
			Genome g = (Genome) genomes.elementAt(i);
			if (i == 0) {
				g.setGenomeColor(Color.red);
			} else {
				g.setGenomeColor(COLOR_POOL[(i - 1) % COLOR_POOL.length]);
			}
		}
	}

	/**
	 * @return the length of the master genome (genome 0)
	 */
	public int getMasterLen() {
		return ((Genome) genomes.firstElement()).getGenomeLen();
	}
}
