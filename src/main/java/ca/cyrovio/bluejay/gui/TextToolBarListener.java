/*
 * Responds to the text tool bar. Item changes set how many translation frames the graphics draw
 * and whether amino acids use one- or three-letter codes, then repaint the document list. The
 * select_genetic_code action lets the user pick the genetic code held here.
 */
package ca.cyrovio.bluejay.gui;

import ca.cyrovio.bluejay.gui.cpane.TextToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Handles the text tool bar: the translation frames and amino-acid code shown
 * with the sequence text, and the genetic code.
 */
public class TextToolBarListener implements ActionListener, ItemListener {

    /**
     * The choices offered by the genetic code dialog; the first is the default.
     */
    public static final String[] GENETIC_CODES = {"Standard"};

    private BluejayDObjectList dlist;
    private AbstractLinearGraphics alg;
    private JFrame frame;
    private String geneticCode = GENETIC_CODES[0];

    private static Logger logger = Logger.getLogger(TextToolBarListener.class);

    public TextToolBarListener(BluejayDObjectList dlist, AbstractLinearGraphics alg, JFrame frame) {
        this.dlist = dlist;
        this.alg = alg;
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("select_genetic_code".equals(command)) {
            Object choice = JOptionPane.showInputDialog(frame, "Genetic code for the translations:",
                "Genetic Code", JOptionPane.QUESTION_MESSAGE, null, GENETIC_CODES, geneticCode);
            // Cancelling the dialog returns null, which keeps the previous choice.
            if (choice != null) geneticCode = (String) choice;
        } else {
            logger.debug("Text tool bar command not handled: " + command);
        }
    }

    public String getGeneticCode() {
        return geneticCode;
    }

    public void itemStateChanged(ItemEvent e) {
        // A combo box change fires a DESELECTED event for the old item and a SELECTED one for the
        // new; only the second is acted on, so each change repaints once.
        if (e.getStateChange() != ItemEvent.SELECTED) return;
        Object item = e.getItem();
        if (TextToolBar.NO_SELECTION.equals(item)) {
            alg.setFrameMode(1);
        } else if (TextToolBar.TWO_FRAME_SELECTION.equals(item)) {
            alg.setFrameMode(2);
        } else if (TextToolBar.SIX_FRAME_SELECTION.equals(item)) {
            alg.setFrameMode(6);
        } else if (TextToolBar.THREE_LETTER_AA_CODES.equals(item)) {
            alg.setOneLetterAACodes(false);
        } else if (TextToolBar.ONE_LETTER_AA_CODES.equals(item)) {
            alg.setOneLetterAACodes(true);
        } else {
            // Unrecognised items return here, before the repaint.
            return;
        }
        dlist.repaint(true);
    }
}
