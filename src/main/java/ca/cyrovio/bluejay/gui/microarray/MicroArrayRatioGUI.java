/*
 * Shows a page written by an HTMLWriter in a read-only HTML pane, with a progress bar and Save and
 * Close buttons. The constructor hands the writer the dlist, so the writer is ready to write once
 * this frame exists. displayPage remembers the URI and loads it, and the pane's page property
 * change marks the bar done. Save asks the writer to copy that remembered page to a chosen file.
 * Activated links open in the external browser. The list pane is protected so subclasses can move
 * it.
 */
package ca.cyrovio.bluejay.gui.microarray;

import ca.cyrovio.bluejay.gui.BluejayDObjectList;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.log4j.Logger;

/**
 * Shows an HTML list written by an HTMLWriter. Its links open in the external browser, and Save
 * copies the page to a file of the user's choice.
 */
public class MicroArrayRatioGUI extends JFrame implements ActionListener, HyperlinkListener {

    private static Logger logger = Logger.getLogger(MicroArrayRatioGUI.class);

    protected HTMLWriter hw;
    protected BluejayDObjectList dlist;
    protected JEditorPane editorPane;
    /** The scrolled list; subclasses may place it differently. */
    protected JScrollPane listPane;
    private JProgressBar progress;
    private URI page;

    public MicroArrayRatioGUI(HTMLWriter hw, BluejayDObjectList dlist) {
        super("Microarray Expression List");
        this.hw = hw;
        this.dlist = dlist;
        // Done here because the writer reads dlist when it writes, which callers do only after
        // building this frame.
        hw.setDList(dlist);

        editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setContentType("text/html");
        editorPane.addHyperlinkListener(this);
        // Runs when the pane's page property changes after setPage. progress is assigned a few
        // lines below, which holds because this only fires once displayPage has been called.
        editorPane.addPropertyChangeListener("page", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                progress.setIndeterminate(false);
                progress.setValue(100);
                progress.setString("Done");
            }
        });
        listPane = new JScrollPane(editorPane);

        progress = new JProgressBar(0, 100);
        progress.setStringPainted(true);
        progress.setString("");

        JButton save = new JButton("Save");
        save.setActionCommand("Save");
        save.addActionListener(this);
        JButton close = new JButton("Close");
        close.setActionCommand("Close");
        close.addActionListener(this);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(progress, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(save);
        buttons.add(close);
        bottom.add(buttons, BorderLayout.EAST);

        getContentPane().add(listPane, BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        setSize(850, 600);
    }

    /** Loads the page; the progress bar runs until it is shown. */
    public void displayPage(URI uri) {
        // Stored before loading, so Save still has the URI even if showing it fails.
        page = uri;
        progress.setIndeterminate(true);
        progress.setString("Loading list...");
        try {
            editorPane.setPage(uri.toURL());
        } catch (Exception e) {
            logger.error("Could not show " + uri + ": " + e);
            progress.setIndeterminate(false);
            progress.setString("Error");
        }
    }

    public void actionPerformed(ActionEvent e) {
        if ("Save".equals(e.getActionCommand())) {
            // Save before any page was given does nothing.
            if (page == null) {
                return;
            }
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Save list as HTML");
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                try {
                    // The chosen file's absolute path is the copy target; any failure is logged
                    // and shown to the user.
                    hw.moveTemporaryFile(chooser.getSelectedFile().getAbsolutePath(), page.toURL());
                } catch (Exception ex) {
                    logger.error("Could not save the list: " + ex);
                    JOptionPane.showMessageDialog(this, "Could not save the list: " + ex.getMessage(),
                            "Save failed", JOptionPane.ERROR_MESSAGE);
                }
            }
        } else if ("Close".equals(e.getActionCommand())) {
            // Disposing the frame leaves the temporary page on disk until the JVM exits.
            dispose();
        }
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks act; entering or leaving a link is ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                // The event's URL is null when the link text could not be made into a URL, so the
                // raw description is passed to the browser instead.
                BrowserLauncher.openURL(e.getURL() != null ? e.getURL().toString() : e.getDescription());
            } catch (Exception ex) {
                logger.error("Couldn't launch external browser for " + e.getDescription() + ": " + ex);
            }
        }
    }
}
