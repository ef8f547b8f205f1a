package ca.cyrovio.bluejay.gui;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * A window showing text written to it, used for the SVG of the current image
 * when it may not be saved to a file.
 */
public class BluejayUObjectWindow extends JFrame {

    private JTextArea text = new JTextArea();
    private StringBuffer pending = new StringBuffer();
    private static Logger logger = Logger.getLogger(BluejayUObjectWindow.class);

    public BluejayUObjectWindow(String title) {
        super(title);
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text));
        setSize(new Dimension(600, 400));
    }

    public void write(String s) {
        pending.append(s);
    }

    /** Shows what was written so far. */
    public void flush() {
        if (pending.length() > 0) {
            text.append(pending.toString());
            pending.setLength(0);
        }
        if (!isVisible()) setVisible(true);
    }

    public String getText() {
        return text.getText() + pending.toString();
    }
}
