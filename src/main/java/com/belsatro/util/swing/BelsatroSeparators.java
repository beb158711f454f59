/*
 * Provides thin Swing components that paint separator lines, built through static factory methods
 * that can apply an inset and an orientation. A shared base class fixes the minimum and preferred
 * size and lets the maximum size stretch along the line's direction. On each paint and
 * maximum-size query it also derives the orientation from an enclosing toolbar. Each subclass
 * calls the base paint first, which settles the orientation, then draws dark and bright lines or
 * fills in its own coordinates.
 */
package com.belsatro.util.swing;

import com.belsatro.util.swing.edt.CallOnEDT;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * A helper class that provides standard separator components.
 */
@Deprecated
public class BelsatroSeparators {

    /**
     * Orientation names the direction the drawn line runs: VERTICAL is a line from top to bottom,
     * HORIZONTAL one from left to right, and the base class uses -1 for not yet decided.
     */
    public static int VERTICAL = 0x1;
    public static int HORIZONTAL = 0x0;

    @CallOnEDT
    public BelsatroSeparators() { }

    /////////////////////////////////////////////////////////
    // Abstract Separator
    /////////////////////////////////////////////////////////

    public static abstract class AbstractLineSeparator extends JComponent implements Accessible {

        /**
         * @see java.io.Serializable
         */
        private static final long serialVersionUID = 1L;

        /**
         * Reports the separator role and uses that role's display string as the accessible name,
         * so assistive tools announce the component as a separator.
         */
        protected class AccessibleSeparator extends JComponent.AccessibleJComponent {

            /**
             * @see java.io.Serializable
             */
            private static final long serialVersionUID = 1L;
            
            public AccessibleSeparator() {
                super();
                setAccessibleName(AccessibleRole.SEPARATOR.toDisplayString());
            }

            @Override
            public AccessibleRole getAccessibleRole() {
                return AccessibleRole.SEPARATOR;
            }
        }

        /**
         * Returned as both minimum and preferred size; 5 by 5 fits the double separator's lines at
         * offsets 0, 1, 3 and 4, and subclasses with narrower drawings replace it in their
         * constructors.
         */
        protected Dimension minimumSize = new Dimension(5,5);

        /**
         * Starts at -1 and is resolved lazily by updateOrientationAccordingToParent, so a
         * separator placed in a toolbar takes its direction from that toolbar.
         */
        protected int orientation = -1;

        /**
         * Pixels left blank at both ends of the line; with a height of 20 and an inset of 3, a
         * vertical line runs from y 3 to y 17.
         */
        protected int inset = 0;

        public AbstractLineSeparator() {
            // Keeps separators out of keyboard focus traversal.
            setFocusable(false);
        }

        @Override
        public AccessibleContext getAccessibleContext() {
            // Created on the first request and reused afterwards.
            if (accessibleContext == null) {
                accessibleContext = new AccessibleSeparator();
            }
            return accessibleContext;
        }

        @Override
        public void paint(Graphics graphics) {
            // The orientation is settled after the normal paint; subclasses call this before
            // drawing, so their drawing uses the updated value.
            super.paint(graphics);

            updateOrientationAccordingToParent();
        }

        /**
         * Inside a toolbar the line runs across it: a vertical toolbar gives HORIZONTAL and any
         * other toolbar gives VERTICAL, replacing any value set through setOrientation. Outside a
         * toolbar an explicit value is kept, and only the undecided -1 becomes VERTICAL.
         */
        protected void updateOrientationAccordingToParent() {

            if(getParent() != null && getParent() instanceof JToolBar) {
                int ori = orientation;
                if(((JToolBar)getParent()).getOrientation() == JToolBar.VERTICAL) {
                    orientation = HORIZONTAL;
                } else {
                    orientation = VERTICAL;
                }
                // Invalidates only on an actual change, so layout asks for the maximum size again
                // without the container being marked invalid on every paint.
                if(orientation != ori) invalidate();
            } else {
                if(orientation == -1) orientation = VERTICAL;
            }
        }

        public void setInset(int inset) {
            this.inset = inset;
        }

        /**
         * Inside a toolbar this value is replaced on the next paint or maximum-size query.
         */
        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        /**
         * Preferred and minimum size are the same object; any growth beyond it comes only from
         * getMaximumSize.
         */
        @Override
        public Dimension getPreferredSize() {
            return minimumSize;
        }

        @Override
        public Dimension getMaximumSize() {

            // Orientation is resolved first so the answer matches the current parent. VERTICAL
            // keeps the minimum width but allows any height, and HORIZONTAL keeps the minimum
            // height but allows any width; with the 5 by 5 default a VERTICAL separator gives 5 by
            // Integer.MAX_VALUE.
            updateOrientationAccordingToParent();

            return new Dimension(orientation != HORIZONTAL ? minimumSize.width : Integer.MAX_VALUE,
                                 orientation != VERTICAL   ? minimumSize.height : Integer.MAX_VALUE);

        }

        @Override
        public Dimension getMinimumSize() {
            return minimumSize;
        }
    }

    /////////////////////////////////////////////////////////
    // A separator with 2 lines
    /////////////////////////////////////////////////////////

    public static class DoubleLineSeparator extends AbstractLineSeparator {

        /**
         * @see java.io.Serializable
         */
        private static final long serialVersionUID = 1L;

        @Override
        public void paint(Graphics graphics) {
            super.paint(graphics);

            Dimension dim = getSize();

            graphics.setColor(getBackground().darker());

            // Both directions draw dark lines at offsets 0 and 3 and brighter lines at 1 and 4,
            // giving two grooves, each with a highlight beside it.
            if(orientation == VERTICAL) {
                // first line
                graphics.drawLine(0                     , inset                    , 0                    , dim.height - inset);
                // second line
                graphics.drawLine(3                     , inset                    , 3                    , dim.height - inset);

                graphics.setColor(getBackground().brighter());

                graphics.drawLine(1                     , inset                    , 1                    , dim.height - inset);
                graphics.drawLine(4                     , inset                    , 4                    , dim.height - inset);
            } else { // HORIZONTAL
                graphics.drawLine(    inset             , 0                        , dim.width - inset    , 0);
                graphics.drawLine(    inset             , 3                        , dim.width - inset    , 3);

                graphics.setColor(getBackground().brighter());

                graphics.drawLine(    inset             , 1                        , dim.width - inset    , 1);
                graphics.drawLine(    inset             , 4                        , dim.width - inset    , 4);
            }
        }
    }

    /////////////////////////////////////////////////////////
    // A separator with one line
    /////////////////////////////////////////////////////////

    public static class SingleLineSeparator extends AbstractLineSeparator {

        /**
         * @see java.io.Serializable
         */
        private static final long serialVersionUID = 1L;

        public SingleLineSeparator() {
            super();
            // Two pixels fit its one dark line and one bright line at offsets 0 and 1.
            minimumSize = new Dimension(2,2);
        }

        @Override
        public void paint(Graphics graphics) {
            super.paint(graphics);

            Dimension dim = getSize();

            graphics.setColor(getBackground().darker());

            if(orientation == VERTICAL) {
                graphics.drawLine(0                     , inset                    , 0                    , dim.height - inset);

                graphics.setColor(getBackground().brighter());

                graphics.drawLine(1                     , inset                    , 1                    , dim.height - inset);
            } else {
                graphics.drawLine(inset                 , 0                        , dim.width - inset    , 0);

                graphics.setColor(getBackground().brighter());

                graphics.drawLine(inset                 , 1                        , dim.width - inset    , 1);
            }
        }
    }

    /////////////////////////////////////////////////////////
    // A separator with one line and a white background
    /////////////////////////////////////////////////////////

    public static class BlueLineSeparator extends AbstractLineSeparator {


        /**
         * @see java.io.Serializable
         */
        private static final long serialVersionUID = 1L;

        @Override
        public void paint(Graphics graphics) {
            // Orientation and inset are ignored here. The whole area is filled white, then
            // full-width rows are drawn: the label foreground color at y 2, a twice-brightened
            // version of it at y 1, and the darkened background at y 3, all within the inherited
            // 5-pixel minimum height.
            super.paint(graphics);

            Dimension dim = getSize();

            // Paint a white background
            graphics.setColor(Color.white);
            graphics.fillRect(0,0,dim.width,dim.height);

            graphics.setColor(UIManager.getColor("Label.foreground"));
            graphics.drawLine(1                     , 2                          , dim.width            , 2);

            graphics.setColor(graphics.getColor().brighter().brighter());
            graphics.drawLine(1                     , 1                          , dim.width            , 1);

            graphics.setColor(getBackground().darker());
            graphics.drawLine(0                     , 3                          , dim.width            , 3);
        }
    }

    /////////////////////////////////////////////////////////
    // A plain separator
    /////////////////////////////////////////////////////////

    public static class PlainSeparator extends AbstractLineSeparator {

        /**
         * @see java.io.Serializable
         */
        private static final long serialVersionUID = 1L;

        private Color color;

        /**
         * The fill color is fixed at construction, since the class offers no setter for it.
         */
        public PlainSeparator(Color color) {
            super();
            this.color = color;
            minimumSize = new Dimension(2,2);
        }

        @Override
        public void paint(Graphics graphics) {
            super.paint(graphics);

            Dimension dim = getSize();

            graphics.setColor(color);

            if(orientation == VERTICAL) {
                // For a 10 by 10 component with inset 2, the rectangle starts at (2,2) and is 8 by
                // 8, so it reaches the right and bottom edges.
                graphics.fillRect(inset, inset, dim.width - inset, dim.height - inset); // both orientations are filled the same way
            } else {
                graphics.fillRect(inset, inset, dim.width - inset, dim.height - inset);
            }
        }

    }

    /*****************************************************************************
     * Static methods that create the actual Separator objects
     ****************************************************************************/

    @CallOnEDT
    public static JComponent createBlueLineSeparator() {
    	TGASwingUtil.ensureEventDispatchThread();

        return new BlueLineSeparator();
    }

    @CallOnEDT
    public static JComponent createDoubleLineSeparator() {
    	TGASwingUtil.ensureEventDispatchThread();

        // Without an orientation the separator stays undecided until its first paint or
        // maximum-size query. It then becomes VERTICAL unless it sits in a vertical toolbar.
        return new DoubleLineSeparator();
    }

    @CallOnEDT
    public static JComponent createDoubleLineSeparator(int inset) {
    	TGASwingUtil.ensureEventDispatchThread();

        DoubleLineSeparator separator = new DoubleLineSeparator();

        separator.setInset(inset);

        return separator;
    }

    @CallOnEDT
    public static JComponent createDoubleLineSeparator(int inset, int orientation) {
    	TGASwingUtil.ensureEventDispatchThread();

        DoubleLineSeparator  separator = new DoubleLineSeparator();

        // The orientation given here only holds outside a toolbar; inside one, the toolbar's
        // orientation replaces it at paint time.
        separator.setOrientation(orientation);
        separator.setInset(inset);

        return separator;
    }

    @CallOnEDT
    public static JComponent createSingleLineSeparator() {
    	TGASwingUtil.ensureEventDispatchThread();

        return new SingleLineSeparator();
    }

    @CallOnEDT
    public static JComponent createSingleLineSeparator(int inset) {
    	TGASwingUtil.ensureEventDispatchThread();

        SingleLineSeparator separator = new SingleLineSeparator();

        separator.setInset(inset);

        return separator;
    }

    @CallOnEDT
    public static JComponent createSingleLineSeparator(int inset, int orientation) {
    	TGASwingUtil.ensureEventDispatchThread();

        SingleLineSeparator separator = new SingleLineSeparator();

        separator.setOrientation(orientation);
        separator.setInset(inset);

        return separator;
    }
}
