/*
 * Builds the Comparison menu and carries out its commands for a multi-genome view: adding genomes
 * from a file or from a bookmark list, unloading them, making another genome the master, aligning
 * circular genomes, and choosing which linking lines are drawn. Added genomes go into a shared
 * ComparisonPool, where a genome's number equals its index and the master sits at index 0. Each
 * new genome's parsed root node goes to the root painter's preProcess, so its elements join the
 * mask painter. Unloading or reshuffling rewrites the mask painter's element arrays and slave
 * numbers, the URL loader's comparison list and the waypoint numbering to match the pool. The
 * bookmark GUI must be set before createMenu, and the display list, graphics, pool and URL loader
 * before any command runs.
 */
package ca.cyrovio.bluejay.gui.menu;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.LinearTarget;
import ca.cyrovio.bluejay.client.TargetAppearance;
import ca.cyrovio.bluejay.client.impl.BluejayDTDElementInstance;
import ca.cyrovio.bluejay.client.impl.BluejayParser;
import ca.cyrovio.bluejay.client.impl.BluejayURLLoader;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.BluejayAbstractLinearGraphics;
import ca.cyrovio.bluejay.gui.BluejayDObjectList;
import ca.cyrovio.bluejay.gui.MaskPainter;
import ca.cyrovio.bluejay.gui.XbelBookmarksGUI;
import ca.cyrovio.bluejay.gui.comparison.ComparisonPool;
import ca.cyrovio.bluejay.gui.comparison.Genome;
import ca.cyrovio.bluejay.gui.painter.AGAVEContigPainter;
import ca.cyrovio.bluejay.gui.painter.AGAVEPainter;
import ca.cyrovio.bluejay.gui.painter.AbstractTargetPainter;
import ca.cyrovio.bluejay.gui.painter.LinkingLinePainter;
import ca.cyrovio.bluejay.gui.util.Debug;

import com.simonstl.sax.xlink.LinkSet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * The class listens to its own items by command string; bookmark items also use this listener,
 * while unload and specify items get their own anonymous listeners.
 */
public class ComparisonMenuManager implements BluejayMenuManager,ActionListener{
    
    /**
     * Top-level menu that createMenu builds and returns.
     */
    private JMenu comparison;
    private JMenu addSeq;
    /**
     * Filled from the bookmarks file as soon as it is created.
     */
    private JMenu addFromBM;
    /**
     * Holds the "All" item first, then one item per slave genome; updateMenu rebuilds it after
     * every pool change.
     */
    private JMenu unloadSeqs;
    /**
     * One item per slave genome; choosing one makes that genome the master.
     */
    private JMenu specifyMasterSeq;
    private JMenuItem unloadAll;
    private JMenuItem addFromFile;
    private JMenuItem minDistAlign;
    private JMenuItem basePosAlign;
    private JMenuItem changeAngleRes;
    private JRadioButtonMenuItem linkOut;
    /**
     * linkOut, linkIn and linkBoth share one button group, so only one direction is selected at a
     * time.
     */
    private JRadioButtonMenuItem linkIn;
    private JRadioButtonMenuItem linkBoth;
    private JRadioButtonMenuItem linkAll;
    /**
     * Link filter group; changeMaxLinkDist is enabled while "Show Links to Close Positions Only"
     * is the current choice and disabled when "All" or "Same" is picked.
     */
    private JRadioButtonMenuItem linkSame;
    private JRadioButtonMenuItem linkClose;
    private JMenuItem changeMaxLinkDist;
    
    private JFileChooser xmlFileChooser;
    private BluejayURLLoader urlLoader;
    private BluejayParser bjParser;
    private BluejayDObjectList dlist;
    private AbstractLinearGraphics alg;
    private XbelBookmarksGUI xbelBM;
    private URL urlBM;
    /**
     * URL of the master genome; used when the pool is first filled and to reload the page when
     * only the master is left.
     */
    private URL masterURL;
    /**
     * URL of the genome being added; it must be set before addToComparisonPool runs, since that
     * method reads it.
     */
    private URL slaveURL;
    private ComparisonPool comparisonPool;
    private MaskPainter maskPainter;
    private int targetNum;
    private DocumentBuilder docBld;
    /**
     * Concatenated genome names, in pool order, at the last minimum-distance computation; it is
     * the cache key for minDistStartAngles. For a pool of ecoli then bsub, the key is "ecolibsub".
     */
    private  String minDistAlignedCmpPoolName;
    /**
     * One start angle per pool index, from the last minimum-distance computation.
     */
    private int[] minDistStartAngles;

    /**
     * Static, so shared by every instance; it is set when a genome is added through this menu and
     * cleared by clearGenomePool(true).
     */
    public static boolean isComparison;
    /**
     * Static; true only while a specify-master handler is running.
     */
    public static boolean isReshuffle = false;
    
    

	/**
	 * Resets both static flags, so constructing a manager also affects any other instance reading
	 * them.
	 */
	public ComparisonMenuManager() {
		isComparison = false;
		isReshuffle = false;
		masterURL = null;
		slaveURL = null;
	}

    /**
     * Every item starts disabled. enableAddMenu turns on the add items, and addToComparisonPool
     * turns on the rest once a slave exists. linkOut and linkAll start selected, matching the
     * painter's defaults.
     */
    public JMenu createMenu() {
    	
    	comparison = new JMenu("Comparison");
    	comparison.setMnemonic(KeyEvent.VK_C);
    	
    	/* "Add Sequence" Menu */
		
		addSeq = new JMenu("Add Sequence");
		addSeq.setMnemonic(KeyEvent.VK_A);
		addSeq.setEnabled(false);
		comparison.add(addSeq);
		
		// readFile calls xbelBM here, so setXbelBMGUI must be called before createMenu.
		addFromBM = createMagpieMenu("From BookMarks", addFromBM);
		addFromBM.setMnemonic(KeyEvent.VK_B);
		addFromBM.setActionCommand("Add_From_Bookmarks");
		addFromBM.addActionListener(this);
		addFromBM.setEnabled(false);
		addSeq.add(addFromBM);
		
		addFromFile = new JMenuItem("From File");//filechooser
		addFromFile.setMnemonic(KeyEvent.VK_F);
		addFromFile.addActionListener(this);
		addFromFile.setActionCommand("Add_From_File");
		addFromFile.setEnabled(false);
		addSeq.add(addFromFile);
		
		/* "Unload Sequence(s)" Menu */
		
		unloadSeqs = new JMenu("Unload Sequence(s)");
		unloadSeqs.setMnemonic(KeyEvent.VK_U);
		unloadSeqs.setEnabled(false);
		
		unloadAll = new JMenuItem("All");
		unloadAll.setMnemonic(KeyEvent.VK_A);
		unloadAll.addActionListener(this);
		unloadAll.setActionCommand("Unload_all");
		unloadAll.setEnabled(false);
		unloadSeqs.add(unloadAll);
		comparison.add(unloadSeqs);
		
		/* "Specify New Master Sequence" Menu */
		
		specifyMasterSeq = new JMenu("Specify New Master Sequence");
		specifyMasterSeq.setMnemonic(KeyEvent.VK_S);
		specifyMasterSeq.setEnabled(false);
		comparison.add(specifyMasterSeq);
		
		comparison.addSeparator();
		
		/* "Minimum Distance Alignment" Menu Item*/
		
		minDistAlign = new JMenuItem("Minimum Distance Alignment");
		minDistAlign.setMnemonic(KeyEvent.VK_M);
		minDistAlign.setAccelerator(KeyStroke.getKeyStroke("control A"));
		minDistAlign.addActionListener(this);
		minDistAlign.setActionCommand("Minimum Distance Align");
		minDistAlign.setEnabled(false);
		comparison.add(minDistAlign);
		
		/* "Base Position Alignment" Menu Item*/
		
		basePosAlign = new JMenuItem("Base Position Alignment");
		basePosAlign.setMnemonic(KeyEvent.VK_B);
		basePosAlign.setAccelerator(KeyStroke.getKeyStroke("control B"));
		basePosAlign.addActionListener(this);
		basePosAlign.setActionCommand("Base Position Align");
		basePosAlign.setEnabled(false);
		comparison.add(basePosAlign);
		
		changeAngleRes = new JMenuItem("Change Angle Resolution");
		changeAngleRes.setMnemonic(KeyEvent.VK_C);
		changeAngleRes.setAccelerator(KeyStroke.getKeyStroke("control C"));
		changeAngleRes.addActionListener(this);
		changeAngleRes.setActionCommand("Change Angle Res");
		changeAngleRes.setEnabled(false);
		comparison.add(changeAngleRes);
		
		comparison.addSeparator();
		
		/* "Linking Line" Menu */
		
		ButtonGroup linkRadios = new ButtonGroup();
		// "Out or Up" sets linking-out on and linking-in off; "In or Down" does the reverse;
		// "Both" sets both on.
		linkOut = new JRadioButtonMenuItem("Link Out or Up");
		linkOut.setActionCommand("Link Out/Up");
		linkOut.setMnemonic(KeyEvent.VK_O);
		linkOut.addActionListener(this);
		linkOut.setSelected(true);
		linkOut.setEnabled(false);
		linkRadios.add(linkOut);
		comparison.add(linkOut);
		
		linkIn = new JRadioButtonMenuItem("Link In or Down");
		linkIn.setActionCommand("Link In/Down");
		linkIn.setMnemonic(KeyEvent.VK_I);
		linkIn.addActionListener(this);
		linkIn.setEnabled(false);
		linkRadios.add(linkIn);
		comparison.add(linkIn);
		
		linkBoth = new JRadioButtonMenuItem("Link Both Ways");
		linkBoth.setActionCommand("Link Both Ways");
		linkBoth.setMnemonic(KeyEvent.VK_T);
		linkBoth.addActionListener(this);
		linkBoth.setEnabled(false);
		linkRadios.add(linkBoth);
		comparison.add(linkBoth);
		
		comparison.addSeparator();
		
		/* "Link Filter" items */
		
		ButtonGroup linkFilters = new ButtonGroup();
		// The three filters are mutually exclusive flags on the linking-line painter.
		linkAll = new JRadioButtonMenuItem("Show All Links");
		linkAll.setActionCommand("Link All");
		linkAll.addActionListener(this);
		linkAll.setSelected(true);
		linkAll.setEnabled(false);
		linkFilters.add(linkAll);
		comparison.add(linkAll);
		
		linkSame = new JRadioButtonMenuItem("Show Links to Same Positions Only");
		linkSame.setActionCommand("Link Same");
		linkSame.addActionListener(this);
		linkSame.setEnabled(false);
		linkFilters.add(linkSame);
		comparison.add(linkSame);
		
		linkClose = new JRadioButtonMenuItem("Show Links to Close Positions Only");
		linkClose.setActionCommand("Link Close");
		linkClose.addActionListener(this);
		linkClose.setEnabled(false);
		linkFilters.add(linkClose);
		comparison.add(linkClose);
		
		changeMaxLinkDist = new JMenuItem("Change Maximum Link Distance");
		changeMaxLinkDist.addActionListener(this);
		changeMaxLinkDist.setActionCommand("Change Max Link Dist");
		changeMaxLinkDist.setEnabled(false);
		comparison.add(changeMaxLinkDist);

    	return comparison;
    }
    
    /**
     * Dispatches on the action command string. Any command that changes the view ends with
     * dlist.repaint(true). Only MalformedURLException is caught, and its stack trace is printed.
     */
    public void actionPerformed(ActionEvent event) {
    	try {
    		// xmlFileChooser must have been set through setXmlFileChooser.
    		if(event.getActionCommand().equals("Add_From_File")){
    			if(xmlFileChooser.showOpenDialog(null)==JFileChooser.APPROVE_OPTION) {
    				
    				isComparison = true;
    				// Order matters: slaveURL first, because addToComparisonPool reads it; then
    				// the pool entry, because paintTargetGenome allocates the lane from the pool
    				// size. After the first slave is added, the pool size is 2 and the new genome
    				// gets lane 1.
    				slaveURL = xmlFileChooser.getSelectedFile().toURL();
    				Genome newSeqInPool = addToComparisonPool();
    				dlist.getURLLoader().appendComparisonGenome(slaveURL);
    				paintTargetGenome(slaveURL, newSeqInPool);
    			}

    		}
    		else if(event.getActionCommand().equals("Add_From_Bookmarks")){
    			
    			// Both bookmark items and the addFromBM menu send this command; the source's
    			// "href" client property, set in createMenuItems, gives the URL.
    			isComparison = true;
    			String menuItemLabel = ((JMenuItem)event.getSource()).getText();
    			// The item keeps its own href, so bookmarks with the same title stay apart.
    			slaveURL = new URL((String) ((JMenuItem)event.getSource()).getClientProperty("href"));
    			Genome newSeqInPool = addToComparisonPool();
    			dlist.getURLLoader().appendComparisonGenome(slaveURL);
    			paintTargetGenome(slaveURL, newSeqInPool);
    		}
		
    		else if(event.getActionCommand().equals("Unload_all")){
    			

    			// Runs poolSize-1 times and always takes the last element, so the genome being
    			// removed is the last genome number and removeGenome does not renumber anything.
    			int poolSize = comparisonPool.getPoolSize();
    			Vector seqInPool = comparisonPool.getSeqsFromPool();
				for(int i=1; i<poolSize; i++){
    				removeGenome((Genome)seqInPool.lastElement());
    			}

    			// A pool larger than 1 after the loop means a slave remained; it is reported on
    			// stderr.
    			if(comparisonPool.getPoolSize()>1)
    				System.err.printf(">ComparisonMenuManager.actionPerformed(): Unload All performed, but not all slaves were unloaded.\n");

    			// Either reloads the master page or simply repaints; see repaintAfterUnload.
    			repaintAfterUnload();
    		}
    		
    		else if(event.getActionCommand().equals("Minimum Distance Align")){
    			
    			// Minimum Distance Alignment
				int poolSize = comparisonPool.getPoolSize();
				// The names of every genome, in pool order, form the key compared against
				// minDistAlignedCmpPoolName.
				Vector seqsInPool = comparisonPool.getSeqsFromPool();
				String poolNames = "";

				for (int i = 0; i < poolSize; i++) {
					poolNames += ((Genome) seqsInPool.elementAt(i)).getGenomeName();
				}
				//check if the comparison pool has changed since the last time this function was called.
				if (!poolNames.equals(minDistAlignedCmpPoolName)) {
					// The angles are recomputed only when the pool's names or order differ from
					// the last computation; otherwise the cached angles are reused.
					minDistStartAngles = ((BluejayAbstractLinearGraphics) alg).getLLPainter().findMinDistAngles();
					minDistAlignedCmpPoolName = "";
					for (int i = 0; i < poolSize; i++) {
						minDistAlignedCmpPoolName += ((Genome) seqsInPool.elementAt(i)).getGenomeName();
					}
				}
				// minDistStartAngles is indexed by pool position, so it has to hold at least
				// poolSize entries.
				for (int i = 0; i < poolSize; i++) {
					((Genome) seqsInPool.elementAt(i)).setStartAngle(minDistStartAngles[i]);
				}
				// The synchronous repaint draws while the aligned angles are set. The reset below
				// then puts each genome back to its base angle for later paints.
				try {
					dlist.repaintSynchronous();
				} catch (Exception e) {
					System.err
							.println("ComparisonMenuManager.actionPerformed():repaintSynchronous interrupted");
				}
				for (int i = 0; i < poolSize; i++) {
					((Genome) seqsInPool.elementAt(i)).resetStartAngle();
				}

    			
    		}
    		
    		else if(event.getActionCommand().equals("Base Position Align")){
		
    			// Base Position Alignment
    			int poolSize = comparisonPool.getPoolSize();
				// Base position alignment just resets every genome's start angle and repaints.
				Vector seqsInPool = comparisonPool.getSeqsFromPool();
				for (int i = 0; i < poolSize; i++) {
					((Genome) seqsInPool.elementAt(i)).resetStartAngle();
				}

				dlist.repaint(true);
    		}
    		else if(event.getActionCommand().equals("Change Angle Res")){

				// Change angle resolution.
				changeAngleResolution();

			}
    		else if(event.getActionCommand().equals("Link Out/Up")){
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingOut(true);
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingIn(false);
				// Each direction choice sets both painter flags, so no earlier choice lingers.
				dlist.repaint(true);

			} else if (event.getActionCommand().equals("Link In/Down")) {
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingOut(false);
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingIn(true);
				dlist.repaint(true);

			} else if (event.getActionCommand().equals("Link Both Ways")) {
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingOut(true);
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingIn(true);
				dlist.repaint(true);

			} else if (event.getActionCommand().equals("Link All")) {
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingAll(true);
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingSame(false);
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingClose(false);
				// The maximum distance applies only to the Close filter, so its item is turned off
				// here and under Link Same.
				changeMaxLinkDist.setEnabled(false);
				dlist.repaint(true);

			} else if (event.getActionCommand().equals("Link Same")) {
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingAll(false);
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingSame(true);
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingClose(false);
				changeMaxLinkDist.setEnabled(false);
				dlist.repaint(true);

			} else if (event.getActionCommand().equals("Link Close")) {
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingAll(false);
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingSame(false);
				((BluejayAbstractLinearGraphics) alg).getLLPainter().setLinkingClose(true);
				// Choosing Close enables the distance item and asks for a distance at once. The
				// repaint happens whatever the dialog returns, because the filter itself has
				// changed.
				changeMaxLinkDist.setEnabled(true);
				if (!changeMaxLinkDistance()) {
				}
				dlist.repaint(true);

			} else if (event.getActionCommand().equals("Change Max Link Dist")) {
				// Repaints only when the dialog reports a changed distance.
				if (changeMaxLinkDistance()) {
					dlist.repaint(true);
				}
			}
    		
    		
    	} catch (MalformedURLException e) {
			e.printStackTrace();
		}

    }

	
	/**
	 *  Ask the user to input the maximum link distance.
	 * @return Whether or not the max link distance changed.
	 */
    private boolean changeMaxLinkDistance() {

		//Create panel and fields.
		LinkingLinePainter llpainter = ((BluejayAbstractLinearGraphics) alg).getLLPainter();
		// The current percentage pre-fills the field, so pressing Okay without editing returns
		// false.
		double currentMLD = llpainter.getMaxLinkDistPercent();
		JPanel changeMLDPanel = new JPanel();
		JLabel mldLab = new JLabel("Maximum Link Distance (%):");
		mldLab.setAlignmentX(Component.LEFT_ALIGNMENT);
		JTextField mldField = new JTextField(Double.toString(currentMLD), 3);
		mldField.setAlignmentX(Component.RIGHT_ALIGNMENT);
		changeMLDPanel.add(mldLab);
		changeMLDPanel.add(mldField);
		JLabel errorLab = new JLabel("");
		errorLab.setAlignmentX(Component.LEFT_ALIGNMENT);
		errorLab.setForeground(Color.RED);
		changeMLDPanel.add(errorLab);

		// The same panel is shown again after a bad entry, and the error label set on the last
		// pass stays visible in it. With custom options, showOptionDialog returns the index of the
		// chosen button: "Okay" is 0, which equals OK_OPTION; "Cancel" is 1; closing the dialog
		// gives -1.
		while (true) {
			int result = JOptionPane.showOptionDialog(dlist.getFrame(), changeMLDPanel, "Change Maximum Link Distance",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] { "Okay", "Cancel" },
					"Okay");
			if (result == JOptionPane.OK_OPTION) {
				double maxLinkDist;
				try {
					maxLinkDist = Double.parseDouble(mldField.getText());
				} catch (NumberFormatException e) {
					errorLab.setText("Maximum link distance must be a % value.");
					continue;
				}
				// Accepts 0 to 100 inclusive, with decimals; for example "12.5" is accepted and
				// "101" is rejected.
				if (maxLinkDist < 0 || maxLinkDist > 100) {
					errorLab.setText("Maximum link distance % must be between 0 and 100 inclusive.");
				} else {
					// The value is stored even when it is unchanged; only the return value tells
					// the caller whether to repaint.
					llpainter.setMaxLinkDistPercent(maxLinkDist);
					if (maxLinkDist != currentMLD){
						return true;
					}
					else{
						return false;
					}
				}
			} else {
				return false;
			}
		}
	}


    /**
	 *  Ask the user to input the minimum distance alignment angle resolution.
	 */
    private void changeAngleResolution() {

		//Create panel and fields.
		LinkingLinePainter llpainter = ((BluejayAbstractLinearGraphics) alg).getLLPainter();
		// Angle resolution is a whole number of degrees; the current value pre-fills the field.
		int currentAngleDiff = llpainter.getAngleResolution();
		JPanel changeAnglePanel = new JPanel();
		JLabel angleLab = new JLabel("Angle resolution (degrees):");
		angleLab.setAlignmentX(Component.LEFT_ALIGNMENT);
		JTextField angleField = new JTextField(Integer.toString(currentAngleDiff), 3);
		angleField.setAlignmentX(Component.RIGHT_ALIGNMENT);
		changeAnglePanel.add(angleLab);
		changeAnglePanel.add(angleField);
		JLabel errorLab = new JLabel("");
		errorLab.setAlignmentX(Component.LEFT_ALIGNMENT);
		errorLab.setForeground(Color.RED);
		changeAnglePanel.add(errorLab);

		while (true) {
			int result = JOptionPane.showOptionDialog(dlist.getFrame(), changeAnglePanel, "Change Angle Resolution",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] { "Okay", "Cancel" },
					"Okay");
			if (result == JOptionPane.OK_OPTION) {
				int newAngleDiff;
				try {
					newAngleDiff = Integer.parseInt(angleField.getText());
				} catch (NumberFormatException e) {
					errorLab.setText("Angle resoultion must be an integer.");
					continue;
				}
				// Accepts 1 to 180 inclusive; the panel is shown again with the error message
				// otherwise.
				if (newAngleDiff < 1 || newAngleDiff > 180) {
					errorLab.setText("Angle resolution must be between 1 and 180.");
				} else {
					llpainter.setAngleResolution(newAngleDiff);
					// A changed resolution triggers one aligned paint, the same way the Minimum
					// Distance Align command does.
					if (newAngleDiff != currentAngleDiff) {
						// If new angle resolution set redo an alignment.
						int poolSize = comparisonPool.getPoolSize();
						Vector seqsInPool = comparisonPool.getSeqsFromPool();
						String poolNames = "";

						for (int i = 0; i < poolSize; i++) {
							poolNames += ((Genome) seqsInPool.elementAt(i)).getGenomeName();
						}
						// Unlike the menu command, this always recomputes the angles, since the
						// cached ones were found at the old resolution. The key is refreshed only
						// when the pool differs, because it is already current otherwise.
						minDistStartAngles = ((BluejayAbstractLinearGraphics) alg).getLLPainter().findMinDistAngles();
						if (!poolNames.equals(minDistAlignedCmpPoolName)) {
							minDistAlignedCmpPoolName = "";
							for (int i = 0; i < poolSize; i++) {
								minDistAlignedCmpPoolName += ((Genome) seqsInPool.elementAt(i)).getGenomeName();
							}
						}
						for (int i = 0; i < poolSize; i++) {
							((Genome) seqsInPool.elementAt(i)).setStartAngle(minDistStartAngles[i]);
						}
						try {
							dlist.repaintSynchronous();
						} catch (Exception e) {
							System.err
									.println("ComparisonMenuManager.actionPerformed():repaintSynchronous interrupted");
						}
						for (int i = 0; i < poolSize; i++) {
							((Genome) seqsInPool.elementAt(i)).resetStartAngle();
						}
					}
					break;
				}
			} else {
				break;
			}
		}
	}

    
    /**
     * Reuses the given menu by clearing it, or makes a new one when it is null. Items are read
     * from docs/bookmarks.xml on the class path. SAX and IO errors are printed, and the menu is
     * returned with whatever was added before the error.
     */
    public JMenu createMagpieMenu(String title, JMenu jMenu){
    	
    	if (Debug.DEBUG) System.err.println("BookmarksMenuManager.createMagpieMenu(string, jmenu)");
   
    	if (jMenu != null) {
    		jMenu.removeAll();
    	} else {
    		jMenu = new JMenu(title);
    	}
    	jMenu.setText(title);
    	try {
    		urlBM = this.getClass().getClassLoader().getResource("docs/bookmarks.xml");
    		readFile(urlBM, jMenu);
    	} catch (org.xml.sax.SAXException e) {
    		System.out.println(e.getMessage());
    	} catch (java.io.IOException e) {
    		System.out.println(e.getMessage());
    	}
    	return jMenu;
    }
    
    /** create a menu item showing the name of a loaded slave genome
     * removal of the genome is handled by the event listener
     * 
     * @param genomeToRemove is the Genome that will be removed
     */
    public void createUnloadSeqMenu(final Genome genomeToRemove){
    	
    	// The component name appends the genome number, e.g. "ecoli2", so items for two genomes
    	// with the same file name differ by name.
    	String str = genomeToRemove.getGenomeName();
		String nameStr = str + genomeToRemove.getGenomeNum();
		
		JMenuItem eachItem = new JMenuItem(str);//unloads the slave menu items
		eachItem.setName(nameStr);
		// The listener holds the Genome object itself rather than its number, so it removes that
		// genome even after renumbering.
		eachItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	
            	removeGenome(genomeToRemove);
            	repaintAfterUnload();
            }
		});
		unloadSeqs.add(eachItem);
    	
    }
    
    /**
     * A new master left alone is not the page shown, whose elements now count as a slave's: the
     * master is then loaded as the page, as if typed in the location box.
     */
    private void repaintAfterUnload() {
    	// This is an identity comparison between the master's root node and the first child of the
    	// shown document's root element. It differs after the master has been changed through the
    	// specify menu, because the new master's root came from its own parse.
    	if (comparisonPool.getPoolSize() == 1 && ((Genome) comparisonPool.getSeqsFromPool().firstElement()).getRootNode()
    			!= dlist.getDocument().getDocumentElement().getFirstChild())
    		dlist.getURLLoader().gotoURL(masterURL, true);
    	else
    		dlist.repaint(true);
    }

    /**
     * curGenomeNum is captured when the item is built. updateMenu rebuilds these items after each
     * pool change, so the number matches the genome's pool index when the item is clicked.
     */
    public void createSpecifyMenu(final Genome newMasterGenome){
    	
    	String str = newMasterGenome.getGenomeName();
		final int curGenomeNum = newMasterGenome.getGenomeNum();
		String nameStr = str + curGenomeNum;
		
		JMenuItem eachItem = new JMenuItem(str);
		eachItem.setName(nameStr);
		
		eachItem.addActionListener(new ActionListener() {
			
            public void actionPerformed(ActionEvent event) {
            	
            	//create a copy of the genomePool and change the order and Genome numbers 
    			ComparisonPool tempCmpPool = new ComparisonPool();
    			// The genomes are copied into a temporary pool first, because clearGenomePool
    			// empties the live one.
    			int poolSize = comparisonPool.getPoolSize();
    			Vector seqsInPool = comparisonPool.getSeqsFromPool();
    			for(int i=0; i<poolSize; i++){
    				tempCmpPool.addSeqToPool((Genome)seqsInPool.elementAt(i));
    			}
    			// isReshuffle stays true from the clearing through the repaint and is reset only
    			// at the end.
    			isReshuffle = true;
    			// Passing false keeps the menus and isComparison as they are, since the comparison
    			// continues with a new master.
    			clearGenomePool(false);
    			reshuffleGenomePool(tempCmpPool, curGenomeNum);
    			int[] newNums = new int[poolSize];
    			for(int i=0; i<poolSize; i++){
    				// newNums maps each old number to its new one. With four genomes and
    				// curGenomeNum 2, 0→1, 1→2, 2→0 and 3→3, the same order reshuffleGenomePool
    				// builds.
    				newNums[i] = (i == curGenomeNum) ? 0 : (i < curGenomeNum ? i+1 : i);
    			}
    			dlist.getWaypointsWidget().renumberGenomes(newNums);
    			// This must follow reshuffleGenomePool, because it looks up genomes by their new
    			// pool positions.
    			adjustDeiInMaskPainter(curGenomeNum);
    			comparisonPool.updateGenomeColor();
    			dlist.repaint(true);
    			isReshuffle = false;
    			
            }
        });
		specifyMasterSeq.add(eachItem);
    }
    
    /** Clean up the current comparisonPool at the time when a new GenomeTarget is loaded
     *	in the BluejayDObjectList
     */
    public void clearGenomePool(boolean setComparisonBool){
    	
    	// Clearing the cached mask painter and setting the target number to -1 makes
    	// getMaskPainter and getTargetNum look them up again from the current document.
    	comparisonPool.emptyPool();
    	setMaskPainter(null);
    	comparisonPool.setTargetNum(-1);
    	// Only a true argument disables the unload and specify menus and ends comparison mode.
    	if(setComparisonBool == true){
			disableUnloadAndSpecifyMenus();
			isComparison = false;
    	}
    	// leavingPage is called on the bookmark GUI's URL loader in both cases.
    	getXbelBMGUI().getURLLoader().leavingPage();
    	
    }
    
    /**
     * Builds fresh Genome objects rather than moving the old ones. The chosen genome becomes
     * number 0 with a length ratio of 1; earlier genomes shift up by one, and later ones keep
     * their number. Colors are not copied here; the specify handler calls updateGenomeColor
     * afterwards.
     */
    public void reshuffleGenomePool(ComparisonPool oriCmpPool, int specifyNewMaster){
    	
    	int oriPoolSize = oriCmpPool.getPoolSize();
    	Vector oriGenomes = oriCmpPool.getSeqsFromPool();
    	Genome newMasterGenome = null;
    	Genome oriMasterGenome = (Genome)oriGenomes.elementAt(specifyNewMaster);  // becomes genome number 0
    	// The new master keeps its URL, name, length, rotation, root node, links and completeness
    	// flag, and gets a reset start angle.
    	newMasterGenome = new Genome(oriMasterGenome.getUrlLocation(), 0);
    	newMasterGenome.setLenRatio(1);
    	newMasterGenome.setGenomeName(oriMasterGenome.getGenomeName());
    	newMasterGenome.setGenomeLen(oriMasterGenome.getGenomeLen());
    	newMasterGenome.setRotateAngle(oriMasterGenome.getRotateAngle());
    	newMasterGenome.resetStartAngle();
    	newMasterGenome.setRootNode(oriMasterGenome.getRootNode());
    	newMasterGenome.setOutXLinks(oriMasterGenome.getOutXLinks());
    	newMasterGenome.setCompleteSequence(oriMasterGenome.isCompleteSequence());
    	comparisonPool.addSeqToPool(newMasterGenome);
    	setMasterURL(newMasterGenome.getUrlLocation());
    	enableAddMenu();
    	// The comparison list for the current history entry is cleared and refilled in the new
    	// order: the master here, then each slave in the loop below.
    	urlLoader.getComparisons(urlLoader.getCurrentPositionInHistory()).clear();
    	urlLoader.appendComparisonGenome(newMasterGenome.getUrlLocation());
    	getXbelBMGUI().getURLLoader().addComboBoxItem(newMasterGenome.getUrlLocation());
    	
    	
    	Genome slaveGenome = null;
    	// Slave ratios are taken against the new master's length.
    	int masterGenomeLen = oriMasterGenome.getGenomeLen();
    	
		for(int i=0; i<oriPoolSize; i++) {
			if (i != specifyNewMaster) {

				Genome oriSlaveGenome = (Genome) oriGenomes.elementAt(i);

				// Earlier genomes move up one number to make room for the new master at 0; later
				// genomes keep their number.
				if (i < specifyNewMaster) {
					slaveGenome = new Genome(oriSlaveGenome.getUrlLocation(), i+1);
				} else if (i > specifyNewMaster) {
					slaveGenome = new Genome(oriSlaveGenome.getUrlLocation(), i);
				}

				int slaveGenomeLen = oriSlaveGenome.getGenomeLen();
				slaveGenome.setGenomeLen(slaveGenomeLen);

				// slaveLen / masterLen; for a 2,000,000 slave against a 4,000,000 master, the
				// ratio is 0.5.
				double tempLenRatio = (double) slaveGenomeLen / masterGenomeLen;
				slaveGenome.setLenRatio(tempLenRatio);

				slaveGenome.setGenomeName(oriSlaveGenome.getGenomeName());
				slaveGenome.setRotateAngle(oriSlaveGenome.getRotateAngle());
				slaveGenome.resetStartAngle();
				slaveGenome.setRootNode(oriSlaveGenome.getRootNode());
				slaveGenome.setOutXLinks(oriSlaveGenome.getOutXLinks());
				slaveGenome.setCompleteSequence(oriSlaveGenome.isCompleteSequence());
				comparisonPool.addSeqToPool(slaveGenome);
				urlLoader.appendComparisonGenome(slaveGenome.getUrlLocation());
			}
		}

		// Rebuilds the unload and specify items with the new numbers.
		updateMenu();
		unloadAll.setEnabled(true);

    }
    
    /**
     * Maps each element's old slave number to its genome in the reshuffled pool: numbers below
     * specifyNewMaster go to index +1, numbers above it stay, and the old master's number goes to
     * index 0. Each element is then renumbered and rescaled to that genome's ratio.
     */
    public void adjustDeiInMaskPainter(int specifyNewMaster){
    	
    	MaskPainter mp = getMaskPainter();
    	DTDElementInstance[] drawableEles = mp.getDrawableElements();
    	DTDElementInstance[] alwaysDrawnEles = mp.getAlwaysDrawnElements();
    	int[] numberElements = mp.getNumElements();
    	int numAlwaysDrawn = numberElements[0];
    	int numDrawable = numberElements[1];
    	int[] startIndex = mp.getStartIndex();
    	int[] endIndex = mp.getEndIndex();
    	Genome matchGenome = null;
    	Vector seqsInPool = comparisonPool.getSeqsFromPool();
    	
    	// Only drawable elements have start and end index entries; they are refreshed from the
    	// rescaled element.
    	for(int i=0; i<numDrawable; i++){
    	    if(drawableEles[i] != null){
    		    BluejayDTDElementInstance drawableDei = (BluejayDTDElementInstance)drawableEles[i];
    		    int curSlaveNum = drawableDei.getSlaveNum();
    		    
    		    if(curSlaveNum < specifyNewMaster){
    		    	matchGenome = (Genome)seqsInPool.elementAt(curSlaveNum+1);
    		    }else if(curSlaveNum > specifyNewMaster){
    		    	matchGenome = (Genome)seqsInPool.elementAt(curSlaveNum);
    		    }else{
    		    	matchGenome = (Genome)seqsInPool.firstElement();
    		    }
    		    updateDeiInfo(drawableDei, matchGenome);
    		    startIndex[i] = drawableDei.getStart();
    		    endIndex[i] = drawableDei.getEnd();
    		    
    	    }
    	}
    	
    	// Always-drawn elements get the same renumbering and rescaling, but they have no index
    	// arrays.
    	for(int i=0; i<numAlwaysDrawn; i++){
    		if(alwaysDrawnEles[i] != null){
    			BluejayDTDElementInstance alwaysDrawnDei = (BluejayDTDElementInstance)alwaysDrawnEles[i];    		
    		    int curSlaveNum = alwaysDrawnDei.getSlaveNum();
    		    
    		    if(curSlaveNum < specifyNewMaster){
    		    	matchGenome = (Genome)seqsInPool.elementAt(curSlaveNum+1);
    		    }else if(curSlaveNum > specifyNewMaster){
    		    	matchGenome = (Genome)seqsInPool.elementAt(curSlaveNum);
    		    }else{
    		    	matchGenome = (Genome)seqsInPool.firstElement();
    		    }
    		    updateDeiInfo(alwaysDrawnDei, matchGenome);
    		
    	    }   	    
    	}
    	
    	mp.setElements(drawableEles, alwaysDrawnEles);
    	mp.setIndex(startIndex, endIndex);
    	// The view scale is rebuilt from the new master's length.
    	Genome masterGenome = (Genome)seqsInPool.firstElement();
    	int masterGenLen = masterGenome.getGenomeLen();
    	//update the scale from the new Master Sequence
    	LinearTarget targetRoot = dlist.getVisibilityManager().getVisibleTargets()[getTargetNum()];
    	updateScale(masterGenLen, targetRoot);
    	
    }
    
    public void updateScale(int masterGenLen, LinearTarget target){
    	
    	AbstractTargetPainter atp = (AbstractTargetPainter)getMaskPainter().getRootNode().getPainter();

		//update the max position
		TargetAppearance tByID = (TargetAppearance)getGraphics().getTargetAppearances().elementAt(0);
		// The first target appearance and the comparison target both get the range 1 to
		// masterGenLen, so the axis shows the master's coordinates.
		tByID.setMaxPosition(masterGenLen);
		tByID.setMinPosition(1);
		getGraphics().getTarget(getTargetNum()).setMaxPosition(masterGenLen);

		// The visible range is cleared before the ideal scale is computed for the current view
		// size.
		getGraphics().getTarget(getTargetNum()).clearVisiblePositionRange();
		Dimension viewSize = getGraphics().getVisibleSize();
		double idealScale = target.calculateIdealScale(masterGenLen, viewSize, 
				atp.getLaneManager(), 10);
		
		
		// The new scale is applied, then the visible range is set to cover the whole master
		// length.
		dlist.getVisibilityManager().setScale(idealScale);
		dlist.getVisibilityManager().setVisibleRange(0, 1, masterGenLen);
    }
    
    
    public void updateDeiInfo( BluejayDTDElementInstance deiToUpdate, Genome matchGenome){
    	
    	// Sets the number, rescales the range, and stores the ratio. The lane, linking-line data,
    	// class and linked element are then cleared.
    	int curGenomeNum = matchGenome.getGenomeNum();
		deiToUpdate.setSlaveNum(curGenomeNum);
		
		double matGenLenRatio = matchGenome.getLenRatio();		
		//adjust start & end positions
		updateDeiRange(deiToUpdate, matGenLenRatio);
		deiToUpdate.setLenRatio(matGenLenRatio);
		deiToUpdate.setLinkingLineInfo(null);
		deiToUpdate.setLane(null);  
		deiToUpdate.setGoClass(null);
		deiToUpdate.setLinkDei(null);
    }
    
    /** scale down the positions of the contig
     * 
     * @param matGenLenRatio -the ratio that the positions of the contig are divided by
     */
    public void updateDeiRange(BluejayDTDElementInstance contigDeiToUpdate, double matGenLenRatio){
    	
    	// The master is read from pool index 0; that genome's length is the upper bound for every
    	// rescaled position.
    	Genome masterGenome = (Genome) (comparisonPool.getSeqsFromPool().elementAt(0));//the master genome
		int masterGenLen = masterGenome.getGenomeLen();//the len of the master genome 
		
		//set the 'length' information for contig element
		if(contigDeiToUpdate.getNodeName().equals("contig") && contigDeiToUpdate instanceof Element){
			
			// A contig element takes the master's length as its "length" attribute and slave
			// number 0, overriding the number updateDeiInfo just set.
			Element contigEle = (Element)contigDeiToUpdate;
			Integer mstGenomeLen = new Integer(masterGenLen);
			String mstGenomeLenstr = mstGenomeLen.toString();
			contigEle.setAttribute("length", mstGenomeLenstr);
			contigDeiToUpdate.setSlaveNum(0);
		}
		
		// The range comes from the element's original feature positions, so repeated rescaling
		// does not compound.
		int [] startandEndPos= contigDeiToUpdate.getPainter().getOrigFeatureRange(contigDeiToUpdate);
		  
		//if no start or end tags available, then the return is null, no need to update in this case
		if(startandEndPos == null)
    		return;
		
		boolean found;
		// A range whose start is greater than its end is swapped, so the stored start is never
		// greater than the end.
		if(startandEndPos[0]>startandEndPos[1]){
			found = true;
		} else{
			found = false;
		}
		  
		int oldStartNum;
		int oldEndNum;
		if(found){
			oldStartNum = startandEndPos[1];
			oldEndNum = startandEndPos[0];
		} else{
			oldStartNum = startandEndPos[0];
		    oldEndNum = startandEndPos[1];
		}
		
		int newStartNum;
		// Positions above 1 are divided by the ratio and clamped to 1..masterGenLen. With a ratio
		// of 0.5, position 1,000 becomes 2,000. Positions of 1 or less are kept as they are.
		if( oldStartNum > 1 ){
			newStartNum = (int)(oldStartNum/matGenLenRatio);
			newStartNum = newStartNum<1?1:newStartNum;
        	newStartNum = newStartNum>masterGenLen?masterGenLen:newStartNum;
		} else{
			newStartNum = oldStartNum;
		}
		
		int newEndNum;
		if( oldEndNum > 1 ){
			newEndNum = (int)(oldEndNum/matGenLenRatio);
    		newEndNum = newEndNum<1?1:newEndNum;
        	newEndNum = newEndNum>masterGenLen?masterGenLen:newEndNum;
		} else{
			newEndNum = oldEndNum;
		}
		
		contigDeiToUpdate.setStart(newStartNum);
		contigDeiToUpdate.setEnd(newEndNum);
    }
   
    public void removeGenome(Genome toRemoveGen){
    	
    	// matchNum is both the genome's number and its pool index.
    	int matchNum = toRemoveGen.getGenomeNum();
		MaskPainter mp = getMaskPainter();
		DTDElementInstance[] drawableEles = mp.getDrawableElements();
		DTDElementInstance[] alwaysDrawnEles = mp.getAlwaysDrawnElements();
		int [] numberElements = mp.getNumElements();
		int numAlwaysDrawn = numberElements[0];
		int numDrawable = numberElements[1];
		int alwaysDrawLen = numberElements[0];
		int drawableLen = numberElements[1];
	
		int[] startIndex = mp.getStartIndex();
		int[] endIndex = mp.getEndIndex();
		// Integer.MAX_VALUE marks that no element of this genome has been found yet.
		int dIndexLoc = Integer.MAX_VALUE;
		int lastDIndexLoc = 0;
		// Walks every drawable slot, clearing linking-line data on all elements. Each element of
		// the removed genome is nulled, its index entries are set to Integer.MAX_VALUE, and the
		// first and last such slots are tracked.
		for(int i=numDrawable-1; i>=0; i--){
			
			if(drawableEles[i] != null){
				DTDElementInstance curDei = drawableEles[i];
				BluejayDTDElementInstance drawaWordDei = (BluejayDTDElementInstance)curDei;
				drawaWordDei.setLinkingLineInfo(null);
				if(curDei.getSlaveNum() == matchNum){
					dIndexLoc = i < dIndexLoc? i:dIndexLoc ;
					lastDIndexLoc = i > lastDIndexLoc ? i:lastDIndexLoc ;
					Array.set(drawableEles, i, null);
					Array.set(startIndex, i, new Integer(Integer.MAX_VALUE));
					Array.set(endIndex, i, new Integer(Integer.MAX_VALUE));
					drawableLen -= 1;
				}				
			}
		}
		// The removed slots are treated as one block from dIndexLoc to lastDIndexLoc, so a
		// genome's elements are expected to be stored contiguously. Elements after the block move
		// down and the tail is nulled. With six slots and the genome at 2 and 3, slots 4 and 5
		// move to 2 and 3, then 5 and 4 are nulled.
		if(drawableEles[lastDIndexLoc+1]!=null && dIndexLoc!=Integer.MAX_VALUE){
			int tempVar=0;
			for(int i=lastDIndexLoc+1 ;i<numDrawable; i++ ){
				drawableEles[dIndexLoc+tempVar]=drawableEles[i];
				startIndex[dIndexLoc+tempVar] = startIndex[i];
				endIndex[dIndexLoc+tempVar] = endIndex[i];
				tempVar++;
			}
			for(int i=0; i<=lastDIndexLoc-dIndexLoc; i++ ){
				Array.set(drawableEles, numDrawable-1-i, null);
				Array.set(startIndex, numDrawable-1-i, new Integer(Integer.MAX_VALUE));
				Array.set(endIndex, numDrawable-1-i, new Integer(Integer.MAX_VALUE));				
			}
			
		}
		
		// Same removal and compaction for always-drawn elements, without index arrays.
		int aIndexLoc = Integer.MAX_VALUE;
		int lastAIndexLoc = 0;
		for(int i=numAlwaysDrawn-1; i>=0; i--){
			
			if(alwaysDrawnEles[i] != null){
				DTDElementInstance curAlwaysDei = alwaysDrawnEles[i];
				BluejayDTDElementInstance aDei = (BluejayDTDElementInstance)curAlwaysDei;
				aDei.setLinkingLineInfo(null);
				if(curAlwaysDei.getSlaveNum() == matchNum){
					aIndexLoc = i < aIndexLoc ? i:aIndexLoc ;
					lastAIndexLoc = i > lastAIndexLoc ? i:lastAIndexLoc ;
					Array.set(alwaysDrawnEles , i, null);
					alwaysDrawLen -= 1;	
				}				
			}
		}
		if(alwaysDrawnEles[lastAIndexLoc+1]!=null && aIndexLoc!=Integer.MAX_VALUE){
			int tempVar=0;
			for(int i=lastAIndexLoc+1 ;i<numAlwaysDrawn; i++ ){
				alwaysDrawnEles[aIndexLoc+tempVar]=alwaysDrawnEles[i];
				tempVar++;
			}
			for(int i=0; i<=lastAIndexLoc-aIndexLoc; i++ ){
				Array.set(alwaysDrawnEles, numAlwaysDrawn-1-i, null);
			}		
		}
				
		//the last genome number of the pool
		int lastGenNum = comparisonPool.getPoolSize() - 1;
		
		// When the removed genome is not the last, the last genome takes its number and pool slot,
		// and its elements are relabelled. The final pool slot is then dropped below. With genomes
		// 0 to 3 and genome 1 removed, genome 3 becomes 1.
		if(matchNum< lastGenNum){
			Vector seqsInPool = comparisonPool.getSeqsFromPool();
			
			((Genome) seqsInPool.lastElement()).setGenomeNum(matchNum);
			seqsInPool.set(matchNum, seqsInPool.lastElement());
			
			//slaveNum is the same as the original lastGenNum update to matchNum
			for(int i=0; i< drawableLen; i++ ){
				// drawableLen and alwaysDrawLen count the elements left after removal; after
				// compaction these are the leading slots.
				if( drawableEles[i].getSlaveNum() == lastGenNum)
					drawableEles[i].setSlaveNum(matchNum);            	
			}
			
			for(int i=0; i<alwaysDrawLen; i++){
				if(alwaysDrawnEles[i].getSlaveNum() == lastGenNum)
					alwaysDrawnEles[i].setSlaveNum(matchNum);
			}

		}

		// numberElements holds the always-drawn count first, then the drawable count.
		numberElements[0] = alwaysDrawLen ;
		numberElements[1] = drawableLen;
		mp.setNumElements(numberElements);
		mp.setElements(drawableEles, alwaysDrawnEles);
		mp.setIndex(startIndex, endIndex);
		// The last index is removed in every case, because the removed genome either was last or
		// has been overwritten by the last one.
		comparisonPool.removeSeqFromPool(lastGenNum);
		// Maps old numbers to new ones, with -1 for the removed genome. Removing 1 from four
		// genomes gives [0,-1,2,1]; removing 3 gives [0,1,2,-1].
		int[] newNums = new int[lastGenNum+1];
		for(int i=0; i<=lastGenNum; i++)
			newNums[i] = i;
		newNums[matchNum] = -1;
		newNums[lastGenNum] = (matchNum < lastGenNum) ? matchNum : -1;
		dlist.getWaypointsWidget().renumberGenomes(newNums);
		dlist.getURLLoader().removeComparisonGenome(matchNum);
		updateMenu();
		comparisonPool.updateGenomeColor();
    }

    /**
     * Uses the file name between the last '/' and the first '.', for example ".../ecoli.k12.xml"
     * gives "ecoli". A file name without '.' is used whole.
     */
    public String createGenomeName(Genome addedGenome) {
		
		String urlLocation = addedGenome.getUrlLocation().toString();
		// Without a '/', lastIndexOf gives -1 and the whole string is used.
		int begInd = urlLocation.lastIndexOf("/");
		String tempFileName = urlLocation.substring(begInd+1);
		int index = tempFileName.indexOf(".");
		return (index < 0) ? tempFileName : tempFileName.substring(0, index);
	}
    
    /**
     * read the Xbel  xml file and generates a tree structured menu
     */
	public JMenu readFile(Object pathToFile, JMenu filesMenu) throws SAXException, IOException {  
    	// A null document leaves the menu unchanged. Only element children of the root are passed
    	// on, so text and comment nodes are skipped.
    	Document document = xbelBM.getDocument(pathToFile);
		Node root = null;
		
		if(document != null){
			root = document.getDocumentElement();
			
			for(Node currentNode = root.getFirstChild(); currentNode != null; currentNode = currentNode.getNextSibling()){
				if (currentNode instanceof Element){
					Element docElem = (Element)currentNode;
					 
					filesMenu = createMenuItems(docElem, filesMenu);
				}
			}
		}
		return filesMenu;	
    }
	
	/**
	 * Recursive: a folder becomes a submenu, added to its parent before its children; a bookmark
	 * becomes an item; other tags add nothing. The given menu is returned in every case.
	 */
	private JMenu createMenuItems(Element node, JMenu menu) {
		
		if (node.getTagName().equals("folder")) {
			
			String start = new String();
			JMenu holder = new JMenu();
			menu.add(holder);
			
			// The submenu text comes from the first title child that begins with a text node.
			for (Node currentNode = node.getFirstChild(); currentNode != null; currentNode = currentNode.getNextSibling()){
				if(currentNode.getNodeName().equals("title") && currentNode.getFirstChild() instanceof Text){
				
					Node text = currentNode.getFirstChild();
					holder.setText(((Text) text).getData());
					break;
				}
			}
			
			// Every element child is recursed into, including the title itself, which matches
			// neither tag and so adds nothing.
			for (Node currentNode = node.getFirstChild(); currentNode != null; currentNode = currentNode.getNextSibling()) {
				if (currentNode instanceof Element) {
					Element elem = (Element) currentNode;
					holder = createMenuItems(elem, holder);
				}	
				
			}
			
			return menu;
		}
		else if(node.getTagName().equals("bookmark")){
		
			String text = new String();
			String title = new String();
			// DOM getAttribute returns an empty string for a missing href. The URL built from it
			// in actionPerformed then throws MalformedURLException, which is printed.
			String refUrl = node.getAttribute("href");
			
			// The title child gives the item label.
			for (Node currentNode = node.getFirstChild(); currentNode != null; currentNode = currentNode.getNextSibling()){
				// The loop does not stop at the first match, so the last matching title sets the
				// label.
				if(currentNode.getNodeName().equals("title") && currentNode.getFirstChild() instanceof Text){
					Node eText = currentNode.getFirstChild();
					text = ((Text)eText).getData();
				}
			}
			JMenuItem urlElement = new JMenuItem(text);
			// The URL is stored on the item and read back by actionPerformed.
			urlElement.putClientProperty("href", refUrl);
			urlElement.setActionCommand("Add_From_Bookmarks");
			urlElement.addActionListener(this);
			menu.add(urlElement);
		}
	
		return menu;
	}
	
	/**
	 * The parser's link set is shared, so each genome keeps its own copy.
	 */
	private LinkSet copyLinks(LinkSet links) {
		if (links == null)
			return null;
		LinkSet copy = new LinkSet();
		copy.addLinkSet(links);
		return copy;
	}

	/**
	 * paint the added Genome of the comparisonPool
	 */
	public void paintTargetGenome(URL xmlURL, Genome addedGenome){
		
		// The new slave was just appended, so poolSize-1 is its genome number and lane.
		int poolSize = comparisonPool.getPoolSize();	
		LinkSet lnSet = null;
				
		//allocate a lane for the new slave genome
		AGAVEPainter.allocateSlaveLane(poolSize-1);
			
		Node genomeRootNode = null;
	
		try{
			// "#/1" points the parser at the document element only.
			URL genomeURL = new URL(xmlURL.toString()+"#/1");
			BluejayParser genomeParser = dlist.getBluejayParser();
				
			// The shared link set is emptied before parsing, so the copy holds only this genome's
			// links.
			genomeParser.getLinkSet().removeAllLinks();
			genomeParser.parse(genomeURL, true, false, false);
			lnSet = copyLinks(genomeParser.getLinkSet());
			genomeRootNode = genomeParser.getExtractedNode();
			addedGenome.setOutXLinks(lnSet);
			addedGenome.setRootNode(genomeRootNode);

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		// The extracted root is handed to the root painter's preProcess along with the mask
		// painter and the target number, which adds the genome's elements to the comparison
		// display.
		DTDElementInstance slaveTopLevelDei = (DTDElementInstance)genomeRootNode;
		// The extracted node is the document element (XPointer /1), so its first child is the contig.
		DTDElementInstance slaveContigDeiToPaint = (DTDElementInstance)genomeRootNode.getFirstChild();

		slaveTopLevelDei.setTarget(getTargetNum());
		slaveTopLevelDei.getPainter().preProcess(getGraphics(), getMaskPainter(), slaveContigDeiToPaint);
		dlist.repaint(true);
	}
	public Genome addToComparisonPool(){
		
		// The first addition also creates the master as genome 0 from masterURL: red, length from
		// the first visible target's maximum position, and ratio 1.
		if(comparisonPool.isPoolEmpty()){
			
			Genome master = new Genome(masterURL, 0);
			master.setGenomeName(createGenomeName(master));
			master.setGenomeColor(Color.red);
			comparisonPool.addSeqToPool(master);
			
			master.setGenomeLen(dlist.getVisibilityManager().getVisibleTargets()[0].getMaxPosition());
			master.setLenRatio(1);
			Document rootDoc = dlist.getDocument();

			if(rootDoc != null){		
				// The master's root node is the first child of the shown document's root element,
				// the same node repaintAfterUnload compares against.
				Node rootNode = rootDoc.getDocumentElement().getFirstChild();
				master.setRootNode(rootNode);
			} else {
				System.err.printf(">ComparisonMenuManager.addToComparisonPool(): Couldn't set DOM in Genome\n");
			}
			
			//Links
			LinkSet lnSet = copyLinks(dlist.getAbstractLinearGraphics().getLinkSet());
			// The master's links are copied from the graphics' link set.
			if (lnSet != null)
				master.setOutXLinks(lnSet);
			else
				System.err.printf(">ComparisonMenuManager.addToComparisonPool(): Couldn't set XLinks in Genome\n");
			
		}
		
		int poolSize = comparisonPool.getPoolSize();
		Color [] uniColorPool = comparisonPool.getColorPool();
		// The slave's number is the pool size before it is added, which equals its index in the
		// pool.
		Genome slave = new Genome(slaveURL, poolSize);
		comparisonPool.addSeqToPool(slave);
		slave.setGenomeName(createGenomeName(slave));
		// Colors cycle through the color pool starting with its first entry. With 3 genomes
		// already pooled and 5 colors, the new slave gets index 2.
		slave.setGenomeColor(uniColorPool[(poolSize-1)%uniColorPool.length]);
		
		createUnloadSeqMenu(slave);
		createSpecifyMenu(slave);
		
		if(!comparisonPool.isPoolEmpty()){
			
			unloadAll.setEnabled(true);
			unloadSeqs.setEnabled(true);
			specifyMasterSeq.setEnabled(true);
			// The alignment items are enabled only when target 0 is circular.
			if(alg.getTarget(0).getShape()==LinearTarget.CIRCULAR){
				minDistAlign.setEnabled(true);//enable comp menu
				basePosAlign.setEnabled(true);
				changeAngleRes.setEnabled(true);
			}
			linkOut.setEnabled(true);
			linkIn.setEnabled(true);
			linkBoth.setEnabled(true);
			linkAll.setEnabled(true);
			linkSame.setEnabled(true);
			linkClose.setEnabled(true);
		}
		return slave;
	}
	
	public void setXmlFileChooser(JFileChooser filechooser) {
		xmlFileChooser = filechooser;
	}
	
	public void setComparison(boolean askComparison){
		// Writes the static flag, so the change is seen by every instance.
		ComparisonMenuManager.isComparison = askComparison;
	}
	
	public boolean getComparison(){
		return(isComparison);
	}
	
	public JMenuItem getMinDistAlign(){
		return(minDistAlign);
	}
	
	public JMenuItem getBasePosAlign(){
		return(basePosAlign);
	}
	
	public JMenuItem getChangeAngleRes(){
		return(changeAngleRes);
	}
	
	public void setURLLoader(BluejayURLLoader bjURLLoader){
		this.urlLoader = bjURLLoader;
	}
	public void setXbelBMGUI(XbelBookmarksGUI bmGUI){
		this.xbelBM = bmGUI;
	}
	
	
	public XbelBookmarksGUI getXbelBMGUI(){
		return(xbelBM);
	}
	
	public void setDList(BluejayDObjectList newDList){
		// Registers this manager back on the list, so each refers to the other.
		this.dlist = newDList;
		newDList.setCompMenuMan(this);
	}
	
	public BluejayDObjectList getDList(){
		return(dlist);
	}
	
	public void setParser(BluejayParser bjParser){
		this.bjParser = bjParser;
	}
	
	public BluejayParser getParser(){
		return(bjParser); 
	}
	
	public void setGraphics(AbstractLinearGraphics newAlg){
		this.alg = newAlg;
	}
	
	public AbstractLinearGraphics getGraphics(){
		return(alg);
	}
	
	public void setMasterURL(URL newURL){
		this.masterURL = newURL;
	}
	
	public URL getMasterURL(){
		return(masterURL);
	}
	
	public void setComparisonPool(ComparisonPool comparisonPool){
	  this.comparisonPool = comparisonPool;
	}
	
	public ComparisonPool getComparisonPool(){
	  return(comparisonPool);	
	}
	
	public void setMaskPainter(MaskPainter mp){
		this.maskPainter = mp;
	}
	
	public MaskPainter getMaskPainter(){
		if (maskPainter == null) {
			// Fetched on first use from the painter of the element at "/1/1", cast to
			// AGAVEContigPainter, and kept until clearGenomePool drops it.
			setMaskPainter(((AGAVEContigPainter) dlist.getDTDElementInstance("/1/1").getPainter()).getMaskPainter());
		}
		return maskPainter;
	}
	public int getTargetNum(){
		// -1 in the pool means not yet known; the mask painter's root node supplies the target on
		// the next call.
		if(comparisonPool.getTargetNum() == -1)
			comparisonPool.setTargetNum(getMaskPainter().getRootNode().getTarget());
		return(comparisonPool.getTargetNum());
	}

	public void updateMenu(){

		// Both submenus are rebuilt from scratch, with "All" put back first.
		unloadSeqs.removeAll();
		unloadSeqs.add(unloadAll);
		specifyMasterSeq.removeAll();
		int poolSize = comparisonPool.getPoolSize();
		
		// With only the master or an empty pool, every comparison item is disabled.
		if(poolSize <= 1){
			unloadSeqs.setEnabled(false);
			specifyMasterSeq.setEnabled(false);
			minDistAlign.setEnabled(false);
			basePosAlign.setEnabled(false);
			changeAngleRes.setEnabled(false);
			linkOut.setEnabled(false);
			linkIn.setEnabled(false);
			linkBoth.setEnabled(false);
			linkAll.setEnabled(false);
			linkSame.setEnabled(false);
			linkClose.setEnabled(false);
			changeMaxLinkDist.setEnabled(false);
		}

		else{
			Vector seqsInPool = comparisonPool.getSeqsFromPool();
			// Starts at 1, since the master at index 0 is never listed for unloading or as a new
			// master.
			for(int i=1; i<poolSize; i++){
				Genome tempGenome = (Genome)seqsInPool.elementAt(i);
				createUnloadSeqMenu(tempGenome);
				createSpecifyMenu(tempGenome);
			}
		}
	}
	
	public void enableAddMenu(){
		
		// Turns on both add routes together with their parent menu.
		addSeq.setEnabled(true);
		addFromFile.setEnabled(true);
		addFromBM.setEnabled(true);	
	}
	
	public void disableUnloadAndSpecifyMenus(){

		unloadSeqs.removeAll();
		unloadSeqs.add(unloadAll);
		specifyMasterSeq.removeAll();
		unloadSeqs.setEnabled(false);
		specifyMasterSeq.setEnabled(false);
		// The alignment items are disabled only for a circular target 0, matching where
		// addToComparisonPool enables them.
		if(alg.getTarget(0).getShape()==LinearTarget.CIRCULAR){
			minDistAlign.setEnabled(false);
			basePosAlign.setEnabled(false);
			changeAngleRes.setEnabled(false);
		}
		linkOut.setEnabled(false);
		linkIn.setEnabled(false);
		linkBoth.setEnabled(false);
		linkAll.setEnabled(false);
		linkSame.setEnabled(false);
		linkClose.setEnabled(false);
		changeMaxLinkDist.setEnabled(false);
	}
	
	public void setSlaveURL(URL newURL){
		this.slaveURL = newURL;
	}
	

}
