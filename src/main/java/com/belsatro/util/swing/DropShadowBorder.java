/*
 * Paints a soft drop shadow as a component border, offset down and to the right by dx and dy. On
 * the first paint, a black square is drawn into an ARGB image, box-blurred, and the result is
 * cached. That image is cut into four corner quadrants and four one-pixel strips; the corners are
 * scaled and the strips stretched along the edges around the component's interior, and the centre
 * is left unpainted. The insets reserve room on each side for the blur's spread, minus the offset
 * on the top and left and plus it on the bottom and right. A nested slider panel, opened by main,
 * previews both the raw blurred image and the border on a resizable yellow panel.
 */
package com.belsatro.util.swing;

import com.belsatro.util.swing.internal.image.BoxBlurFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DropShadowBorder implements Border
{
    /**
     * Each slider change rebuilds both the preview image and a brand-new border, so the border's
     * cached image always matches the current fuzz value.
     */
    private static class Tester extends JPanel
    {
        private static final long serialVersionUID = 1L;

        private final JSlider radius;
        
        private final JSlider alpha;
        
        private final JSlider dx;
        
        private final JSlider dy;
        
        private final JSlider fuzz;
        
        private final JLabel image;
        
        private final JSlider times;
        
        private final JPanel test;
        
        private final JSlider w;
        
        private final JSlider h;
        
        public Tester()
        {
            setLayout(new BorderLayout());
            image = new JLabel();
            test = new JPanel(new BorderLayout());
            test.setPreferredSize(new Dimension(100, 100));
            final JPanel test2 = new JPanel();
            test2.setOpaque(true);
            test2.setBackground(Color.YELLOW);
            test.add(test2, BorderLayout.CENTER);
                       
            final JPanel imagePanel = new JPanel(new FlowLayout());
            imagePanel.add(image);
            imagePanel.add(test);
            add(imagePanel, BorderLayout.NORTH);

            final Box sliders = new Box(BoxLayout.PAGE_AXIS);
            final ChangeListener change = new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    recreate();
                }
            };
            radius = new JSlider(1, 10);
            radius.setMajorTickSpacing(1);
            radius.setPaintLabels(true);
            radius.setPaintTicks(true);
            radius.addChangeListener(change);
            sliders.add(radius);

            times = new JSlider(1, 5);
            times.setMajorTickSpacing(1);
            times.setPaintLabels(true);
            times.setPaintTicks(true);
            times.addChangeListener(change);
            sliders.add(times);

            alpha = new JSlider(0, 255);
            alpha.setMajorTickSpacing(50);
            alpha.setPaintLabels(true);
            alpha.setPaintTicks(true);
            alpha.addChangeListener(change);
            sliders.add(alpha);

            fuzz = new JSlider(1, 15);
            fuzz.setMajorTickSpacing(1);
            fuzz.setPaintLabels(true);
            fuzz.setPaintTicks(true);
            fuzz.addChangeListener(change);
            sliders.add(fuzz);
            
            dx = new JSlider(1, 15);
            dx.setMajorTickSpacing(1);
            dx.setPaintLabels(true);
            dx.setPaintTicks(true);
            dx.addChangeListener(change);
            sliders.add(dx);

            dy = new JSlider(1, 15);
            dy.setMajorTickSpacing(1);
            dy.setPaintLabels(true);
            dy.setPaintTicks(true);
            dy.addChangeListener(change);
            sliders.add(dy);

            w = new JSlider(1, 200);
            w.setMajorTickSpacing(100);
            w.setPaintLabels(true);
            w.setPaintTicks(true);
            w.addChangeListener(change);
            sliders.add(w);

            h = new JSlider(1, 200);
            h.setMajorTickSpacing(100);
            h.setPaintLabels(true);
            h.setPaintTicks(true);
            h.addChangeListener(change);
            sliders.add(h);
           
            add(sliders, BorderLayout.SOUTH);
            
            recreate();
        }

        protected void recreate()
        {
            // The preview takes its blur iteration count from the times slider, while the border
            // itself always blurs three times.
            final BufferedImage dropShadow = DropShadowBorder.generateDropShadow(radius.getValue(), times.getValue(),
                    alpha.getValue(), fuzz.getValue());
            image.setIcon(new ImageIcon(dropShadow));
            
            final DropShadowBorder dsb = new DropShadowBorder(alpha.getValue(), radius.getValue(), dx.getValue(), dy.getValue());
            // This is set before the border first paints, so the lazily built image uses this
            // multiplier.
            dsb.fudge = fuzz.getValue();
            test.setBorder(dsb);
            test.setPreferredSize(new Dimension(w.getValue(), h.getValue()));
            test.invalidate();
            
            revalidate();
            repaint();
        }
    }

    /**
     * Opens the tester in a scrollable frame that exits the program when closed.
     */
    public static void main(String[] args)
    {
        JFrame j = new JFrame();
        j.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        j.setContentPane(new JScrollPane(new Tester()));
        j.pack();
        j.setVisible(true);
    }

    /**
     * Multiplies the radius to give the padding of the shadow image. It is read at every paint,
     * but the image built at the first paint keeps the value it had then.
     */
    private int fudge = 3;
    
    public DropShadowBorder(int alpha, int radius)
    {
        // The default offset is twice the radius: with radius 3, 3*3*2/3 gives 6 for both dx and
        // dy.
        this(alpha, radius, radius * 3 * 2 / 3, radius * 3 * 2 / 3);
    }

    public DropShadowBorder(int alpha, int radius, int dx, int dy)
    {
        // Alpha is clamped to 0..255, and radius, dx and dy to 0..100.
        this.alpha = Math.min(Math.max(0, alpha), 255);
        this.radius = Math.min(Math.max(0, radius), 100);
        this.dx = Math.min(Math.max(0, dx), 100);
        this.dy = Math.min(Math.max(0, dy), 100);
        
        // Example: radius 3 with dx = dy = 6 gives top and left insets of 2*3-6 = 0 and bottom and
        // right insets of 2*3+6 = 12, so all the room goes below and to the right.
        this.insets = new Insets(Math.max(0, 2 * radius - dy), Math.max(0, 2 * radius - dx), Math.max(0, 2 * radius + dy), Math.max(0, 2 * radius + dx));
    }

    private static BufferedImage generateDropShadow(int r, int times, int a, int fudge)
    {     
        // With r = 3 and fudge 3, pad is 9: the image is 36 pixels square and the opaque square
        // covers 9..27 on each axis, leaving a pad-wide clear margin for the blur to spread into.
        final int pad = r * fudge;
        
        final BufferedImage image = new BufferedImage(4 * pad, 4 * pad, BufferedImage.TYPE_INT_ARGB);

        final Graphics2D g2d = image.createGraphics();
        g2d.setColor(new Color(0, 0, 0, a));
        g2d.fillRect(pad, pad, 2 * pad, 2 * pad);
        g2d.dispose();

        final BoxBlurFilter blurFilter = new BoxBlurFilter();
        blurFilter.setRadius(r);
        blurFilter.setIterations(times);
        // The blur spreads the square's edge into that margin, so each quadrant of the image
        // becomes one corner of the shadow.
        blurFilter.filter(image, image);
        
        return image;
    }

    private final int radius;
    private final int alpha;

    private final int dx;
    private final int dy;

    private final Insets insets;

    /**
     * Null until the first paint builds it; it is reused after that.
     */
    private BufferedImage image;

    public Insets getBorderInsets(Component c)
    {
        return insets;
    }

    public boolean isBorderOpaque()
    {
        // The shadow is translucent and the centre is left unpainted, so whatever lies behind must
        // show through.
        return false;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        final Graphics2D g2d = (Graphics2D)g;
        
        // imageHalfSize is the side of one image quadrant, and imageFullDimen is the side of the
        // whole image. imagePlus marks the one-pixel column or row at the image's centre that is
        // stretched to draw the edges.
        final int pad = radius * fudge;
        final int imageHalfSize = 2 * pad;
        final int imageFullDimen = imageHalfSize + imageHalfSize;
        final int imagePlus = imageHalfSize + 1;
                
        int w = width - insets.left - insets.right;
        int h = height - insets.top - insets.bottom;

        // When the interior is smaller than a quadrant, the shadow shifts by the shortfall and the
        // corners shrink to the interior size (arcw, arch), so the edge strips between them become
        // empty.
        int ow = Math.max(imageHalfSize - w, 0);
        int oh = Math.max(imageHalfSize - h, 0);

        // Example: radius 3, fudge 3 and dx = dy = 6 on a 100x100 component at 0,0 give insets
        // 0/0/12/12 and w = h = 88. With pad 9, top = left = 6-9 = -3, bottom = right = 85, and
        // each corner is 18 pixels.
        int top = insets.top + y + dy - pad + oh;
        int bottom = top + h;
        int left = insets.left + x + dx - pad + ow;
        int right = left + w;

        int arcw = Math.min(imageHalfSize, w);
        int arch = Math.min(imageHalfSize, h);

        int top_plus_arcHeight = top + arch;
        int bottom_plus_arcHeight = bottom + arch;
        int left_plus_arcWidth = left + arcw;
        int right_plus_arcWidth = right + arcw;
        

        if (null == image)
        {
            image = generateDropShadow(this.radius, 3, this.alpha, fudge);
        }
        
        // Pieces are drawn counterclockwise starting from the top-right corner. Each corner scales
        // one whole quadrant to arcw by arch, and each edge stretches the centre strip across the
        // gap between its two corners.
        g2d.drawImage(image, right, top, right_plus_arcWidth, top_plus_arcHeight, imageHalfSize, 0, imageFullDimen,
                imageHalfSize, null);

        g2d.drawImage(image, left_plus_arcWidth, top, right, top_plus_arcHeight, imageHalfSize, 0, imagePlus,
                imageHalfSize, null);

        g2d.drawImage(image, left, top, left_plus_arcWidth, top_plus_arcHeight, 0, 0, imageHalfSize, imageHalfSize,
                null);

        /* Left, filled */
        g2d.drawImage(image, left, top_plus_arcHeight, left_plus_arcWidth, bottom, 0, imageHalfSize, imageHalfSize,
                imagePlus, null);

        g2d.drawImage(image, left, bottom, left_plus_arcWidth, bottom_plus_arcHeight, 0, imageHalfSize, imageHalfSize,
                imageFullDimen, null);

        g2d.drawImage(image, left_plus_arcWidth, bottom, right, bottom_plus_arcHeight, imageHalfSize, imageHalfSize,
                imagePlus, imageFullDimen, null);
 
        g2d.drawImage(image, right, bottom, right_plus_arcWidth, bottom_plus_arcHeight, imageHalfSize, imageHalfSize,
                imageFullDimen, imageFullDimen, null);

        // The right edge fills from top_plus_arcHeight down to bottom, between the two right
        // corners; nothing is drawn over the interior.
        g2d.drawImage(image, right, top_plus_arcHeight, right_plus_arcWidth, bottom, imageHalfSize, imageHalfSize,
                imageFullDimen, imagePlus, null);

    }

}
