package com.belsatro.util.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.SystemColor;

import javax.swing.JMenuBar;

/**
 * A menu bar with a picture on the right side.
 */
public class ImageMenuBar extends JMenuBar {

    /** The menu bar image */
    private Image mBarImage = null;

    /** The height of the image */
    private int imgHeight = -1;

    /** the width of the image */
    private int imgWidth = -1;

    /** Whether to draw a line at the bottom */
    private boolean drawBottomLine = false;

    /**
     * Create a new menu bar.
     */
    public ImageMenuBar() {
        super();
    }

    /**
     * Construct a new menu bar with flags
     * 
     * @param bottomLinedMenuBar
     *            draw a bottom line
     */
    public ImageMenuBar(boolean bottomLinedMenuBar) {
        this();

        this.drawBottomLine = bottomLinedMenuBar;
    }

    /**
     * Create a new menu bar with the given image
     * 
     * @param menuBarImage
     *            an image that is displayed on the right side
     */
    public ImageMenuBar(Image menuBarImage) {
        this();

        setImage(menuBarImage);
    }

    /**
     * Create a new menu bar with an image and a flag
     * 
     * @param menuBarImage
     *            an image that is displayed on the right side
     * @param bottomLinedMenuBar
     *            draw a bottom line
     */
    public ImageMenuBar(Image menuBarImage, boolean bottomLinedMenuBar) {
        this(menuBarImage);

        this.drawBottomLine = bottomLinedMenuBar;
    }

    /**
     * @return a minimum size
     */
    public Dimension getMinimumSize() {
        Dimension d = super.getMinimumSize();

        if (mBarImage != null) {
            // Both dimensions include a 2-pixel margin that is added in setImage.
            d.width = Math.max(d.width, imgWidth);
            d.height = Math.max(d.height, imgHeight);
        }
        return d;
    }

    /**
     * @return the preferred size of this menu bar
     */
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();

        // imgHeight is -1 without an image, so Math.max leaves the height unchanged.
        d.height = Math.max(d.height, imgHeight);
        return d;
    }

    /**
     * Paint the image
     * 
     * @param g
     *            the Graphics Instance
     */
    public void paint(Graphics g) {
        super.paint(g);

        Dimension mySize = this.getSize();

        if (mBarImage != null) {
            /* Draw image right justified */
            g.drawImage(mBarImage, mySize.width - this.imgWidth - 2, Math.max(
                    2,
                    (mySize.height - this.imgHeight) / 2),
                    this);
        }

        /* Add lines at the bottom of the menu bar */
        if (this.drawBottomLine) {
            g.setColor(Color.black);
            // Two lines form a bottom edge: black on the second-to-last row, shadow colour on the
            // last.
            g.drawLine(0, mySize.height - 2, mySize.width - 1, mySize.height - 2);

            g.setColor(SystemColor.controlShadow);
            g.drawLine(0, mySize.height - 1, mySize.width - 1, mySize.height - 1);
        }
    }

    /**
     * Loads & sets the image for this menu bar.
     * 
     * @param image
     *            the image to display
     */
    public void setImage(Image image) {
        if (mBarImage != null) {
            // The old image's cached resources are released before it is replaced.
            mBarImage.flush();
        }

        mBarImage = image;

        imgHeight = -1;
        imgWidth = -1;

        if (mBarImage != null) {
            /* Wait until the image is loaded */
            MediaTracker mt = new MediaTracker(this);
            mt.addImage(mBarImage, 0);

            try {
                mt.waitForAll();
            } catch (Exception ex) {
            }

            mt.removeImage(mBarImage);

            mt = null;

            // Adds a 2-pixel margin; if loading failed, getHeight returns -1 and the result here
            // is 1.
            imgHeight = mBarImage.getHeight(this) + 2;
            imgWidth = mBarImage.getWidth(this) + 2;

            // The preferred size depends on the image, so the layout is redone.
            this.invalidate();
            this.validate();
            this.repaint();
        }
    }
}
