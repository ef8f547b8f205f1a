package ca.cyrovio.bluejay.gui.comparison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import ca.cyrovio.bluejay.gui.menu.ComparisonMenuManager;

import java.awt.Color;
import java.net.URL;
import java.util.Vector;

import org.junit.Test;

public class ComparisonPoolTest {

	/** Unload as ComparisonMenuManager does it: through the live Vector, master kept. */
	@Test
	public void unloadAllThroughLiveVectorKeepsMasterAndColours() throws Exception {
		ComparisonPool pool = new ComparisonPool();
		for (int i = 0; i < 4; i++) {
			pool.addSeqToPool(new Genome(new URL("file:/g/genome" + i + ".xml"), i));
		}
		Vector seqs = pool.getSeqsFromPool();
		int size = pool.getPoolSize();
		for (int i = 1; i < size; i++) {
			pool.removeSeqFromPool(((Genome) seqs.lastElement()).getGenomeNum());
		}
		assertEquals(1, seqs.size());
		pool.addSeqToPool(new Genome(new URL("file:/g/genome9.xml"), 1));
		pool.updateGenomeColor();
		assertEquals(Color.red, ((Genome) seqs.elementAt(0)).getGenomeColor());
		assertSame(pool.getColorPool()[0], ((Genome) seqs.elementAt(1)).getGenomeColor());
	}

	/** A rotation is stored relative to the unrotated 270 degrees, modulo 360. */
	@Test
	public void startAngleIsOffsetFrom270() throws Exception {
		Genome g = new Genome(new URL("file:/g/a.xml"), 1);
		g.setStartAngle(120);
		assertEquals(30.0, g.getStartAngle(), 0.0);
		g.resetStartAngle();
		assertEquals(270.0, g.getStartAngle(), 0.0);
	}

	/** A file name without '.' is used whole as the genome name (it used to throw). */
	@Test
	public void genomeNameWithoutDot() throws Exception {
		ComparisonMenuManager cmm = new ComparisonMenuManager();
		assertEquals("genomeA", cmm.createGenomeName(new Genome(new URL("file:/data/genomeA"), 1)));
		assertEquals("ecoli", cmm.createGenomeName(new Genome(new URL("file:/data/ecoli.k12.xml"), 1)));
	}
}
