package ca.cyrovio.bluejay.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * A small overview of the whole rendered map. Keeps a scaled copy of the
 * canvas image, which can be released to save memory.
 */
public class ThumbnailPanel extends JPanel {

    private Image thumbnail = null;
    private static Logger logger = Logger.getLogger(ThumbnailPanel.class);

    public ThumbnailPanel() {
        setPreferredSize(new Dimension(150, 100));
    }

    /** Takes a scaled copy of the given rendered image. */
    public void update(BufferedImage image) {
        if (image == null) return;
        Dimension d = getPreferredSize();
        double f = Math.min(d.getWidth() / image.getWidth(), d.getHeight() / image.getHeight());
        int w = Math.max(1, (int) (image.getWidth() * f));
        int h = Math.max(1, (int) (image.getHeight() * f));
        thumbnail = image.getScaledInstance(w, h, Image.SCALE_FAST);
        repaint();
    }

    public void releaseThumbnailRenderingReferences() {
        thumbnail = null;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (thumbnail != null) g.drawImage(thumbnail, 0, 0, this);
    }
}
