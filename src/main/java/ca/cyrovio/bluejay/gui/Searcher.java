/*
 * Searches the painted elements of the document for a word and shows the ranked hits in a tab. A
 * search starts from Enter or the Find button. It walks the DOM tree from the list's root and
 * keeps each element whose description and ids contain the word, ignoring case. It then asks the
 * personalization controller for each hit's relevance and sorts the hits by it. The hits become
 * rows in a Search tab that replaces any earlier one, and each row can select its element through
 * the selector or record a one-to-five rating with the controller.
 */
package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.painter.AbstractLinearPainter;
import ca.cyrovio.bluejay.session.Entry;
import ca.cyrovio.bluejay.session.PersonalizationController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The search box of the status bar. It finds a word in the descriptions and
 * ids of the document's elements, ranks the hits with the personalization
 * controller (tf-idf plus the ratings the user gave) and lists them in a
 * "Search" tab. Clicking a hit selects it in the document; the stars rate it.
 */
public class Searcher extends JPanel implements ActionListener {

	private static Logger logger = Logger.getLogger(Searcher.class);

	public static final String TAB_TITLE = "Search";

	private BluejayDObjectList dlist;
	private Selector selector;
	private JTabbedPane tabbedPane;
	private PersonalizationController personalController;

	private JTextField field;
	/**
	 * Replaced by a new panel on every search; the old panel goes away with the old tab.
	 */
	private JPanel results;

	public Searcher(BluejayDObjectList dlist, Selector selector, JTabbedPane tabbedPane,
			PersonalizationController personalController) {
		super(new BorderLayout(2, 0));
		this.dlist = dlist;
		this.selector = selector;
		this.tabbedPane = tabbedPane;
		this.personalController = personalController;
		field = new JTextField(12);
		field.setToolTipText("Word to find in the document");
		// Enter in the field and the Find button share actionPerformed, so both start the same
		// search.
		field.addActionListener(this);
		JButton find = new JButton("Find");
		find.addActionListener(this);
		add(field, BorderLayout.CENTER);
		add(find, BorderLayout.EAST);
		setMaximumSize(new Dimension(220, 26));
	}

	public void actionPerformed(ActionEvent e) {
		// Trimmed so that a blank entry starts no search; the trimmed word is what gets searched,
		// scored and logged.
		String word = field.getText().trim();
		if (word.length() > 0) {
			search(word);
		}
	}

	/**
	 * Finds the word, ranks the hits and lists them in the Search tab.
	 *
	 * @return the hits, most relevant first
	 */
	public Vector search(String word) {
		Vector items = new Vector();
		// With no root the item list stays empty, and a tab reading 0 elements is still shown.
		if (dlist.getRoot() != null) {
			collect(dlist.getRoot(), items);
		}
		Vector hits = new Vector();
		String lower = word.toLowerCase();
		for (int i = 0; i < items.size(); i++) {
			DTDElementInstance dei = (DTDElementInstance) items.elementAt(i);
			// Case-insensitive substring test: the word lacZ matches an element whose text is LACZ
			// promoter, and a word containing a space can match across the space-joined
			// description and ids.
			if (text(dei).toLowerCase().indexOf(lower) >= 0) {
				hits.addElement(dei);
			}
		}

		// The controller gets the word and the full item list before any relevance is asked, and
		// getRelevance receives the same list, so each hit is scored against every painted
		// element, not just against the hits.
		personalController.setSearchWord(word);
		personalController.getTfIdfsForWord(word, items);
		double[] relevance = new double[hits.size()];
		for (int i = 0; i < hits.size(); i++) {
			relevance[i] = personalController.getRelevance(word, items,
					(DTDElementInstance) hits.elementAt(i));
		}
		// insertion sort, highest relevance first, document order among equals
		for (int i = 1; i < hits.size(); i++) {
			Object hit = hits.elementAt(i);
			double r = relevance[i];
			int j = i - 1;
			// Strict < keeps equal scores in their found order: relevances 0.2, 0.5, 0.2 become
			// 0.5, 0.2, 0.2 with the first 0.2 hit still ahead of the third. The relevance array
			// moves in step with hits, so relevance[i] always scores hits[i].
			while (j >= 0 && relevance[j] < r) {
				relevance[j + 1] = relevance[j];
				hits.setElementAt(hits.elementAt(j), j + 1);
				j--;
			}
			relevance[j + 1] = r;
			hits.setElementAt(hit, j + 1);
		}
		logger.info("Search for '" + word + "': " + hits.size() + " of " + items.size() + " elements");
		showResults(word, hits);
		return hits;
	}

	/** Adds every painted element below node, node included */
	private void collect(Node node, Vector items) {
		// Only elements with a painter are kept, which lets text() call the painter without a null
		// check; the node is visited before its children, so items end up in document order.
		if (node instanceof DTDElementInstance && ((DTDElementInstance) node).getPainter() != null) {
			items.addElement(node);
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			collect(children.item(i), items);
		}
	}

	/** The searchable text of an element: description, ids and primary id */
	private String text(DTDElementInstance dei) {
		AbstractLinearPainter painter = dei.getPainter();
		StringBuffer text = new StringBuffer();
		// A null description, id array or primary id is skipped; the parts present are joined with
		// single spaces.
		String description = painter.getDescription(dei);
		if (description != null) {
			text.append(description);
		}
		String[] ids = painter.getIDs(dei);
		for (int i = 0; ids != null && i < ids.length; i++) {
			text.append(' ').append(ids[i]);
		}
		String id = painter.getPrimaryID(dei);
		if (id != null) {
			text.append(' ').append(id);
		}
		return text.toString();
	}

	private void showResults(String word, Vector hits) {
		results = new JPanel();
		results.setLayout(new BoxLayout(results, BoxLayout.Y_AXIS));
		results.add(new JLabel(hits.size() + " elements contain \"" + word + "\""));
		for (int i = 0; i < hits.size(); i++) {
			results.add(makeRow((DTDElementInstance) hits.elementAt(i)));
		}
		results.add(Box.createVerticalGlue());
		// The old Search tab is found by title and removed, so at most one exists; the new one
		// goes in at index 0 and is selected.
		int index = tabbedPane.indexOfTab(TAB_TITLE);
		if (index >= 0) {
			tabbedPane.removeTabAt(index);
		}
		tabbedPane.insertTab(TAB_TITLE, null, new JScrollPane(results), "Results for " + word, 0);
		tabbedPane.setSelectedIndex(0);
	}

	/** One hit: its stars and a button that selects it */
	private JPanel makeRow(final DTDElementInstance dei) {
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		row.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
		String id = dei.getPainter().getPrimaryID(dei);
		// With no primary id, rated is -1, so every star starts lowered; otherwise stars up to the
		// stored rank start raised.
		int rated = (id == null) ? -1 : personalController.getRankIfExists(id);
		// what the ratings so far predict for this element
		row.add(new JLabel(icon(star(personalController.getContentRanking(dei)))));
		final JButton[] stars = new JButton[5];
		for (int k = 0; k < 5; k++) {
			final int rank = k + 1;
			stars[k] = new JButton(icon(rank <= rated ? PersonalizationController.RAISED
					: PersonalizationController.LOWERED));
			stars[k].setToolTipText("Rate " + rank + " of 5");
			stars[k].setBorderPainted(false);
			stars[k].setContentAreaFilled(false);
			stars[k].setMargin(new java.awt.Insets(0, 0, 0, 0));
			stars[k].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Each click adds a new rated entry; the loop then raises the stars with index
					// below rank, so rank 3 raises the first three and lowers the last two.
					personalController.addRatedEntry(new Entry(dei, rank));
					for (int s = 0; s < 5; s++) {
						stars[s].setIcon(icon(s < rank ? PersonalizationController.RAISED
								: PersonalizationController.LOWERED));
					}
				}
			});
			row.add(stars[k]);
		}
		// Elements without a primary id are labelled by their local name.
		String label = (id != null) ? id : dei.getLocalName();
		JButton select = new JButton(label + " (" + dei.getLocalName() + ")");
		select.setBorderPainted(false);
		select.setContentAreaFilled(false);
		select.setToolTipText("Select in the document");
		select.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selector.setSelection(dei, true);
			}
		});
		row.add(select);
		row.setAlignmentX(LEFT_ALIGNMENT);
		return row;
	}

	private String star(int rank) {
		// Ranks 1 to 5 map to their star images; 0, negatives and anything above 5 fall to STAR_0.
		switch (rank) {
		case 1:
			return PersonalizationController.STAR_1;
		case 2:
			return PersonalizationController.STAR_2;
		case 3:
			return PersonalizationController.STAR_3;
		case 4:
			return PersonalizationController.STAR_4;
		case 5:
			return PersonalizationController.STAR_5;
		default:
			return PersonalizationController.STAR_0;
		}
	}

	private ImageIcon icon(String path) {
		// Resolved through the class loader, so path is relative to the classpath root; a missing
		// image yields null and the label or button shows no icon.
		URL url = getClass().getClassLoader().getResource(path);
		return (url == null) ? null : new ImageIcon(url);
	}
}
