package com.belsatro.util.swing.effect;

import com.belsatro.util.base.Numbers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Lays out a base component plus effect children that are placed relative to the container's
 * edges, insets and optionally its visible rect.
 */
public class EffectLayout implements LayoutManager2
{

    public enum Edge
    {
        TOP, LEFT, BOTTOM, RIGHT;
    }

    /**
     * Identity matters: the base component is recognised by reference, not by mode.
     */
    static final Constraints BASE_CONSTRAINT = Constraints.base();
    /**
     * A separate instance, so it is never identical to BASE_CONSTRAINT even though both use base
     * mode.
     */
    static final Constraints GLASS_PANE_CONSTRAINT = Constraints.base();

    public static class Constraints
    {
        public enum Mode
        {
            /**
             * the base component will be placed inside the container's insets
             */
            BASE,
            /**
             * the component keeps its current bounds
             */
            ABSOLUTE,
            /**
             * the component is placed at its preferred size with respect to the alignment and
             * location relative to its parent's container
             */
            RELATIVE,
            /**
             * the component is placed at its preferred size across the edge and fills the
             * remaining space along the edge.
             */
            FILL,
            /**
             * the component is placed at its current location and then set to the preferred size.
             * If this size would exceed the parent's bounds, then the size is set to the
             * EffectContainer's size minus the current location.
             */
            ABSOLUTE_POSITION,
            /**
             * the component is placed at the center of the remaining space
             */
            CENTER;
        }

        public static Constraints relative(Edge edge, float alignment, boolean overlapBorder,
                boolean alignOnInsets)
        {
            // A zero displacement is used.
            return relative(edge, alignment, 0, overlapBorder, alignOnInsets);
        }

        public static Constraints relative(Edge edge, float alignment, int displacement,
                boolean overlapBorder,
                boolean alignOnInsets)
        {
            return new Constraints(edge, alignment, Mode.RELATIVE, overlapBorder, alignOnInsets,
                displacement);
        }

        public static Constraints absolute()
        {
            return new Constraints(null, 0, Mode.ABSOLUTE, false, false, 0);
        }

        public static Constraints absolutePosition()
        {
            return new Constraints(null, 0, Mode.ABSOLUTE_POSITION, false, false, 0);
        }

        public static Constraints fill(Edge edge, boolean overlapBorder, boolean alignOnInsets)
        {
            return new Constraints(edge, 0, Mode.FILL, overlapBorder, alignOnInsets, 0);
        }

        public static Constraints base()
        {
            return new Constraints(null, 0, Mode.BASE, false, false, 0);
        }

        public static Constraints center()
        {
            return new Constraints(null, 0, Mode.CENTER, false, false, 0);
        }

        /**
         * Where to place the component relative to its parent.
         */
        public final Edge edge;

        /**
         * the relative position in addition to the edge in relative mode. The
         * effective position is 90 degrees from the edge. -1: to the leftmost top of the edge, 1:
         * to the rightmost bottom of the edge. So when the edge is top, the alignment lets the
         * component float to the top left, top center or top right. If the edge is right, then at
         * -1 the component is placed to the right top, at 0 to the right center and at 1 to the
         * right bottom.
         */
        public final float alignment;

        /**
         * If true, the component overlaps the container's empty space (insets)
         */
        public final boolean overlapBorder;

        /**
         * If true, the component will be moved along it's edge to the outside border if it's
         * outmost corner is placed at the insets.
         */
        public final boolean alignOnInsets;

        /**
         * the mode of the constraint, see {@link Mode#FILL}, {@link Mode#RELATIVE} and
         * {@link Mode#ABSOLUTE}
         */
        public final Mode mode;

        /** a displacement for relative mode. */
        public final int displacement;

        /**
         * @param edge
         *            where to put the component
         * @param alignment
         *            the location on the edge, in the range [-1,1] for relative mode
         * @param mode
         *            how the component is placed
         * @param overlapBorder
         *            whether the component overlaps the container's insets
         * @param alignOnInsets
         *            whether the component is moved outwards by its own insets
         * @param displacement
         *            a displacement along the edge for relative mode
         */
        private Constraints(Edge edge, float alignment, Mode mode, boolean overlapBorder,
                boolean alignOnInsets, int displacement)
        {
            this.mode = mode;
            this.alignOnInsets = alignOnInsets;
            this.displacement = displacement;
            // The check accepts [-1,1] although the message names [0,1].
            if (mode == Mode.RELATIVE && (alignment < -1 || alignment > 1))
                throw new IllegalArgumentException(
                        "The alignment value must be in the range [0,1].");
            this.edge = edge;
            this.alignment = alignment;
            this.overlapBorder = overlapBorder;
        }

    }

    private final boolean useVisibleBounds;

    /**
     * Keyed by component identity and equality; iteration order is unspecified, so layout order
     * among effects is not fixed.
     */
    private final Map<Component, Constraints> components = new HashMap<Component, Constraints>();
    private Component base;

    public EffectLayout()
    {
        this(false);
    }

    /**
     * @param useVisibleBounds
     *            True, if the layout should query the component for its visible bounds.
     */
    public EffectLayout(boolean useVisibleBounds)
    {
        this.useVisibleBounds = useVisibleBounds;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints)
    {
        // Null constraints default to relative top-left, overlapping the border.
        if (null == constraints)
            constraints = Constraints.relative(Edge.TOP, 0, true, false);

        // The base is recorded here and also stored in the map, so it is laid out like any other
        // entry.
        if (constraints == BASE_CONSTRAINT)
        {
            if (null != base)
                throw new IllegalArgumentException("Already have a base component");

            base = comp;
        }

        if (constraints instanceof Constraints)
            components.put(comp, (Constraints) constraints);
        else
            addLayoutComponent(comp, parseConstraints(constraints.toString()));
    }

    private Constraints parseConstraints(String in)
    {
        throw new UnsupportedOperationException("string-encoded constraints not yet supported");
    }

    @Override
    public void addLayoutComponent(String name, Component comp)
    {
        addLayoutComponent(comp, parseConstraints(name));
    }

    @Override
    public float getLayoutAlignmentX(Container target)
    {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target)
    {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target)
    {
        ((JComponent) target).setOpaque(false);
    }

    @Override
    public Dimension maximumLayoutSize(Container target)
    {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void layoutContainer(Container parent)
    {
        Insets insets = parent.getInsets();
        int insetTop = insets.top;
        int insetLeft = insets.left;
        int insetBottom = insets.bottom;
        int insetRight = insets.right;

        int totalWidth = parent.getWidth();
        int totalHeight = parent.getHeight();

        // clamp the insets to the visible rect
        int hiddenTop = 0;
        int hiddenBottom = 0;
        int hiddenLeft = 0;
        int hiddenRight = 0;
        if (parent instanceof JComponent && useVisibleBounds)
        {
            Rectangle visibleRect = ((JComponent) parent).getVisibleRect();
            hiddenTop = visibleRect.y;
            hiddenLeft = visibleRect.x;
            // Example: height 500 with visible y 100 and height 300 gives 100 hidden at the
            // bottom.
            hiddenBottom = totalHeight - (visibleRect.y + visibleRect.height);
            hiddenRight = totalWidth - (visibleRect.x + visibleRect.width);
        }

        // Invisible children keep their old bounds.
        for (Map.Entry<Component, Constraints> rolloutPairs : components.entrySet())
        {
            Component rollout = rolloutPairs.getKey();

            if (!rollout.isVisible())
                continue;

            Constraints constraints = rolloutPairs.getValue();

            Dimension rolloutSize = rollout.getPreferredSize();

            final int freeWidth;
            final int freeHeight;
            final int freeX;
            final int freeY;

            // Children either overlap the container's insets or are clamped to the
            // insets and the visible bounds. The resulting free area is given by
            // freeX and freeY (left/top) and freeWidth and freeHeight (right/bottom).

            freeX = constraints.overlapBorder ? Math.max(hiddenLeft - insetLeft, 0) : Math.max(
                    insetLeft, hiddenLeft);
            freeY = constraints.overlapBorder ? Math.max(hiddenTop - insetTop, 0) : Math.max(insetTop,
                    hiddenTop);
            freeWidth = totalWidth
                    - (constraints.overlapBorder ? Math.max(hiddenRight - insetRight, 0) : Math.max(
                            insetRight, hiddenRight));
            freeHeight = totalHeight
                    - (constraints.overlapBorder ? Math.max(hiddenBottom - insetBottom, 0)
                            : Math.max(insetBottom, hiddenBottom));

            int x = 0, y = 0, w = 0, h = 0;

            switch (constraints.mode)
            {
            case ABSOLUTE:
                continue;
                
            case ABSOLUTE_POSITION:
                // Keeps the current location and shrinks only if the preferred size would cross
                // the right or bottom inset.
                rollout.setSize(Math.min(rolloutSize.width, totalWidth - insetRight
                        - rollout.getX()), Math.min(rolloutSize.height, totalHeight - insetBottom
                        - rollout.getY()));
                continue;

            case BASE:
                x = insetLeft;
                y = insetTop;
                w = totalWidth - insetRight - insetLeft;
                h = totalHeight - insetBottom - insetTop;
                break;

            case CENTER:
                w = Math.min(rolloutSize.width, totalWidth - insetRight - rollout.getX());
                h = Math.min(rolloutSize.height, totalHeight - insetBottom - rollout.getY());
                // Example: freeX 0, freeWidth 400, w 100 gives x 150.
                rollout.setBounds(freeX + (freeWidth - freeX - w) / 2, freeY + (freeHeight - freeY - h) / 2, w, h);
                
                continue;
                
            case RELATIVE:
                switch (constraints.edge)
                {
                case TOP:
                case BOTTOM:

                    // where the component is on the edge,
                    // depending on the alignment
                    int horizontalSpace = Math.max(0, freeWidth - freeX - rolloutSize.width);
                    // Alignment maps [-1,1] to [0,1] of the spare space: with 200 spare, -1 gives
                    // 0, 0 gives 100, 1 gives 200; displacement is added after clamping.
                    x = freeX
                            + Numbers.clamp(Math.round(((constraints.alignment + 1) / 2)
                                    * horizontalSpace), 0, horizontalSpace) + constraints.displacement;

                    // Width is capped to the free span; height only to the insets, not to the
                    // visible rect.
                    w = Math.min(rolloutSize.width, freeWidth - freeX);
                    h = Math.min(rolloutSize.height, totalHeight - insetBottom - insetTop);

                    // placed at the top of the free area or at its bottom minus
                    // its own height
                    y = constraints.edge == Edge.TOP ? freeY : freeHeight - h;

                    break;
                case LEFT:
                case RIGHT:

                    // where the component is on the edge,
                    // depending on the alignment

                    int verticalSpace = Math.max(0, freeHeight - freeY - rolloutSize.height);
                    y = freeY
                            + Numbers.clamp(Math.round(((constraints.alignment + 1) / 2)
                                    * verticalSpace), 0, verticalSpace) + constraints.displacement;
                    w = Math.min(rolloutSize.width, totalWidth - insetRight - insetLeft);
                    h = Math.min(rolloutSize.height, freeHeight - freeY);

                    // set to be at the horizontal position of the edge
                    x = constraints.edge == Edge.LEFT ? freeX : freeWidth - w;
                    break;
                }
                break;
            case FILL:

                switch (constraints.edge)
                {
                case TOP:
                case BOTTOM:
                    x = freeX;
                    w = freeWidth - freeX;
                    h = Math.min(rolloutSize.height, totalHeight - insetBottom - insetTop);
                    y = constraints.edge == Edge.TOP ? freeY : freeHeight - h;
                    break;
                case LEFT:
                case RIGHT:
                    y = freeY;
                    w = Math.min(rolloutSize.width, totalWidth - insetRight - insetLeft);
                    h = freeHeight - freeY;
                    x = constraints.edge == Edge.LEFT ? freeX : freeWidth - w;
                    break;
                }
                break;

            }
            // Alignment is not validated outside relative mode, so fill mode at 0 never takes the
            // corner shifts below.
            if (constraints.alignOnInsets)
            {

                // move outwards by the component's insets on its edge
                switch (constraints.edge)
                {
                case TOP:
                    // The casts require JComponent effects whenever alignOnInsets is set.
                    y -= ((JComponent) rollout).getInsets().top;
                    break;
                case BOTTOM:
                    y += ((JComponent) rollout).getInsets().bottom;
                    break;
                case LEFT:
                    x -= ((JComponent) rollout).getInsets().left;
                    break;
                case RIGHT:
                    x += ((JComponent) rollout).getInsets().right;
                    break;
                }

                switch (constraints.edge)
                {
                case TOP:
                case BOTTOM:
                    // top-left bound at the left
                    if (constraints.alignment <= -1)
                        x -= ((JComponent) rollout).getInsets().left;
                    // top-right bound at the right
                    if (constraints.alignment >= 1)
                        x += ((JComponent) rollout).getInsets().right;

                    break;
                case LEFT:
                case RIGHT:
                    // bound at the top
                    if (constraints.alignment <= -1)
                        y -= ((JComponent) rollout).getInsets().top;
                    // bound at the bottom
                    if (constraints.alignment >= 1)
                        y += ((JComponent) rollout).getInsets().bottom;
                    break;
                }
            }

            // Absolute, absolute-position and center modes left the loop earlier and never get
            // here.
            rollout.setBounds(x, y, w, h);
        }

    }

    @Override
    public Dimension minimumLayoutSize(Container parent)
    {
        Dimension baseDimension;
        if (base != null)
            baseDimension = base.getMinimumSize();
        else
            // dummy value
            baseDimension = new Dimension(0, 0);

        Insets insets = parent.getInsets();
        baseDimension.width += insets.left + insets.right;
        baseDimension.height += insets.top + insets.bottom;
        return baseDimension;
    }

    @Override
    public Dimension preferredLayoutSize(Container parent)
    {

        Dimension baseDimension;

        if (base != null)
            baseDimension = base.getPreferredSize();
        else
            // dummy value
            baseDimension = new Dimension(0, 0);

        Insets insets = parent.getInsets();
        baseDimension.width += insets.left + insets.right;
        baseDimension.height += insets.top + insets.bottom;
        return baseDimension;
    }

    @Override
    public void removeLayoutComponent(Component comp)
    {
        // The base is cleared and its map entry dropped, so it is no longer laid out.
        if (comp == base)
        {
            base = null;
            components.remove(comp);
        }
        else
        {
            for (Iterator<Component> i = components.keySet().iterator(); i.hasNext();)
            {
                if (i.next() == comp)
                    i.remove();
            }
        }
    }

}
