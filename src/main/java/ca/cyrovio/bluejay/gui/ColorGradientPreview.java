/*
 * Paints two images side by side, each stretched to fill half of the panel's width and all of its
 * height. createGradientImage builds a 100×20 horizontal gradient image of the kind shown here.
 * The images are fixed when the panel is constructed; the no-argument constructor leaves both
 * null, so only the background is painted.
 */
package ca.cyrovio.bluejay.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Shows two colour gradients side by side: the first image on the left half,
 * the second on the right half.
 */
public class ColorGradientPreview extends JPanel {

    public static final int GRADIENT_WIDTH = 100;
    public static final int GRADIENT_HEIGHT = 20;

    private BufferedImage left, right;
    private static Logger logger = Logger.getLogger(ColorGradientPreview.class);

    public ColorGradientPreview() {
        this(null, null);
    }

    public ColorGradientPreview(BufferedImage left, BufferedImage right) {
        this.left = left;
        this.right = right;
        // A preferred width of 200 by 20 lets each half show one gradient image at its natural
        // 100×20 size, without stretching.
        setPreferredSize(new Dimension(2 * GRADIENT_WIDTH, GRADIENT_HEIGHT));
    }

    /** A horizontal gradient from the first colour to the second. */
    public BufferedImage createGradientImage(Color from, Color to) {
        BufferedImage image = new BufferedImage(GRADIENT_WIDTH, GRADIENT_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The gradient ends at x = 99, the last pixel column, so the rightmost column gets exactly
        // the second colour.
        g.setPaint(new GradientPaint(0, 0, from, GRADIENT_WIDTH - 1, 0, to));
        g.fillRect(0, 0, GRADIENT_WIDTH, GRADIENT_HEIGHT);
        g.dispose();
        return image;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int half = getWidth() / 2;
        if (left != null) g.drawImage(left, 0, 0, half, getHeight(), this);
        // The right image takes the remaining width, so an odd width leaves no gap: at width 201,
        // half is 100, the left image covers 0..99 and the right image covers 101 pixels from 100.
        if (right != null) g.drawImage(right, half, 0, getWidth() - half, getHeight(), this);
    }
}
