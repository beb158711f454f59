/*
 * Stacks one base component and any number of effect components in two layers of a JLayeredPane
 * laid out by EffectLayout, with effects drawn above the base. While the container is displayable,
 * a toolkit-wide mouse listener picks up mouse events anywhere in the same window, converts them
 * into container coordinates and hands those that land on its descendants to listeners kept in a
 * private list, so listeners also see events that hit children. The base component, tracked in a
 * field, answers the Scrollable queries when it is itself Scrollable. Painting re-runs the layout
 * whenever the visible rectangle has changed.
 */
package com.belsatro.util.swing.effect;

import com.belsatro.util.swing.TGASwingUtil;
import com.belsatro.util.swing.edt.CallOnEDT;
import com.belsatro.util.swing.edt.CallableOffEDT;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * An effect container acts as a layered pane holding a base component and multiple
 * auxiliary components, for example rollouts and GUI effects.
 */
@SuppressWarnings("serial")
public class EffectContainer extends JLayeredPane implements Scrollable
{
    /**
     * Finds and returns the EffectContainer that directly or indirectly contains
     * the given <code>component</code>. Returns <code>null</code> if the component
     * has no EffectContainer among its ancestors.
     */
    @CallOnEDT
    public static EffectContainer get(final JComponent component)
    {
        // The thread check runs before the walk; a null component skips the loop and yields null.
        TGASwingUtil.ensureEventDispatchThread();

        // The walk starts at the component itself, so an EffectContainer passed in is returned
        // unchanged.
        Container p = component;
        while (null != p)
        {
            if (p instanceof EffectContainer)
                return (EffectContainer) p;

            p = p.getParent();
        }

        return null;
    }

    private static final long serialVersionUID = 1L;

    /** the base component layer index */
    private static final int BASE_LAYER_INDEX = 0;
    /** the drawers and buttons layer are placed here */
    private static final int EFFECTS_LAYER_INDEX = 1;

    /**
     * Set by addImpl when the base constraint is used and reset by the remove methods, so at most
     * one base exists at a time; the Scrollable methods delegate to it.
     */
    private Component baseComponent;
    
    /**
     * Visible rectangle seen by the last paint that ran the layout; it starts empty, so the first
     * paint with a non-empty visible area always lays out once.
     */
    private final Rectangle previousVisibleRect = new Rectangle();

    /**
     * The listeners of this container. They receive the mouse events forwarded by the
     * {@link EventForwarder}, which also covers events dispatched to children of this
     * container.
     */
    private final EventListenerList listeners = new EventListenerList();

    /**
     * Listens to mouse events, converts them into this container's coordinates and forwards
     * them to the real mouse listeners for this effect container.
     */
    private class EventForwarder implements AWTEventListener
    {
        /*
         * @see
         * java.awt.event.AWTEventListener#eventDispatched(java.awt.AWTEvent)
         */
        @Override
        public void eventDispatched(AWTEvent event)
        {
            // While registered this runs for every mouse, motion and wheel event in the
            // application, so most of its work is filtering out events that do not concern this
            // container.
            if (event instanceof MouseEvent)
            {
                if (!(event.getSource() instanceof Component))
                    return;

                Component source = ((Component) event.getSource());

                // skip event dispatching completely if for another window
                if (SwingUtilities.getRoot(source) != SwingUtilities.getRoot(EffectContainer.this))
                    return;
                    
                // Listeners receive this converted copy, with its point relative to this
                // container: a click at (10,10) in a child placed at (40,20) arrives as (50,30).
                MouseEvent mouseEvent =
                        SwingUtilities
                                .convertMouseEvent(source, (MouseEvent) event, EffectContainer.this);

                // no need to do anything for events outside our bounds, except exit events
                if (event.getID() != MouseEvent.MOUSE_EXITED && !contains(mouseEvent.getPoint()))
                    return;

                // Converting into root pane coordinates lets the deepest-component search see
                // whatever is really on top at that point in the window, not only this container's
                // children.
                JRootPane rootPane = getRootPane();
                switch (event.getID())
                {
                // exit events are only dispatched if the source is our descendant and the point
                // lies outside our bounds
                case MouseEvent.MOUSE_EXITED:
                    // Exit events pass only when the pointer has left this container's bounds and
                    // the source is a descendant; isAncestorOf is false for the container itself,
                    // so its own exit events are dropped.
                    if (contains(mouseEvent.getPoint()) || !isAncestorOf(source))
                        return;
                    break;

                // all other events are only dispatched if both the source and the
                // deepest component below the mouse are our descendants
                default:
                    Point p = SwingUtilities.convertPoint(EffectContainer.this, mouseEvent.getPoint(), rootPane);
                    Component deepest = SwingUtilities.getDeepestComponentAt(rootPane, p.x, p.y);
                    // Both checks must hold: a null deepest component, or the container itself,
                    // fails isAncestorOf, so events on the container's own empty area are not
                    // forwarded, nor are events on a component of another part of the window lying
                    // over it.
                    if (!isAncestorOf(source) || !isAncestorOf(deepest))
                        return;
                    break;
                }

                // getListeners returns a fresh array, so a listener added or removed during
                // dispatch takes effect from the next event on.
                switch (event.getID())
                {
                case MouseEvent.MOUSE_MOVED:
                    MouseMotionListener[] motionListeners =
                            listeners.getListeners(MouseMotionListener.class);
                    for (MouseMotionListener listener : motionListeners)
                        listener.mouseMoved(mouseEvent);
                    break;

                case MouseEvent.MOUSE_DRAGGED:
                    motionListeners = listeners.getListeners(MouseMotionListener.class);
                    for (MouseMotionListener listener : motionListeners)
                        listener.mouseDragged(mouseEvent);
                    break;

                // convertMouseEvent keeps the wheel event subclass, which is what makes the cast
                // below hold.
                case MouseEvent.MOUSE_WHEEL:
                    MouseWheelListener[] wheelListeners =
                            listeners.getListeners(MouseWheelListener.class);
                    for (MouseWheelListener listener : wheelListeners)
                        listener.mouseWheelMoved((MouseWheelEvent) mouseEvent);
                    break;

                case MouseEvent.MOUSE_PRESSED:
                    MouseListener[] mouseListeners = listeners.getListeners(MouseListener.class);
                    for (MouseListener listener : mouseListeners)
                        listener.mousePressed(mouseEvent);
                    break;
                case MouseEvent.MOUSE_CLICKED:
                    mouseListeners = listeners.getListeners(MouseListener.class);
                    for (MouseListener listener : mouseListeners)
                        listener.mouseClicked(mouseEvent);
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    mouseListeners = listeners.getListeners(MouseListener.class);
                    for (MouseListener listener : mouseListeners)
                        listener.mouseReleased(mouseEvent);
                    break;
                case MouseEvent.MOUSE_EXITED:
                    mouseListeners = listeners.getListeners(MouseListener.class);
                    for (MouseListener listener : mouseListeners)
                        listener.mouseExited(mouseEvent);
                    break;
                case MouseEvent.MOUSE_ENTERED:
                    mouseListeners = listeners.getListeners(MouseListener.class);
                    for (MouseListener listener : mouseListeners)
                        listener.mouseEntered(mouseEvent);
                    break;

                }
            }
        }
    }

    /**
     * Registering and removing must use this same instance for removeAWTEventListener to find it.
     */
    private final EventForwarder eventForwarder = new EventForwarder();

    /**
     * Makes a new EffectContainer.
     */
    @CallOnEDT
    public EffectContainer()
    {
        TGASwingUtil.ensureEventDispatchThread();
        // super.setLayout bypasses the override's type check; the true flag makes EffectLayout
        // clamp children to the visible rectangle.
        super.setLayout(new EffectLayout(true));
    }

    /**
     * Builds the container with child as its base component, which addImpl puts on the base layer.
     */
    @CallOnEDT
    public EffectContainer(final JComponent child)
    {
        this();
        add(child, EffectLayout.BASE_CONSTRAINT);
    }
    
    /*
     * @see
     * javax.swing.JComponent#setLayout(java.awt.LayoutManager)
     */
    @Override
    @CallOnEDT
    public void setLayout(LayoutManager mgr)
    {
        TGASwingUtil.ensureEventDispatchThread();
        // Null is also accepted, which lets the JLayeredPane constructor's own setLayout(null)
        // call through; other managers are refused because addImpl only accepts EffectLayout
        // constraints.
        if(null == mgr || mgr instanceof EffectLayout)
        {
            super.setLayout(mgr);
        }
        else
        {
            throw new IllegalArgumentException("The effect container takes EffectLayouts only");
        }
    }
    
    /*
     * @see
     * javax.swing.JComponent#addNotify()
     */
    @Override
    @CallOnEDT
    public void addNotify()
    {
        super.addNotify();
        // The global listener exists only while the container is displayable; removeNotify takes
        // it off again, so an undisplayed container forwards nothing and is no longer held by the
        // toolkit.
        Toolkit.getDefaultToolkit().addAWTEventListener(eventForwarder,
            AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
                    | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }

    @Override
    @CallOnEDT
    public void removeNotify()
    {
        Toolkit.getDefaultToolkit().removeAWTEventListener(eventForwarder);
        super.removeNotify();
    }
    
    /*
     * @see java.awt.Container#addImpl(java.awt.Component, java.lang.Object,
     * int)
     */
    @Override
    protected void addImpl(Component comp, Object constraints, int index)
    {
        // Null and any object that is not an EffectLayout.Constraints are refused before anything
        // is added.
        if (null == constraints || !(constraints instanceof EffectLayout.Constraints) && constraints != EffectLayout.BASE_CONSTRAINT)
            throw new IllegalArgumentException(
                "Must use RolloutConstraints with the EffectContainer");
        else
        {
            // The superclass inserts the component and hands the constraints to the EffectLayout;
            // setting the layer afterwards moves it to its final place in the stacking order.
            super.addImpl(comp, constraints, index);
            if (constraints == EffectLayout.BASE_CONSTRAINT)
            {
                // A second base component is refused; the layout's own base check raises the same
                // exception type during the insert above.
                if (null != baseComponent)
                    throw new IllegalArgumentException(
                        "There is already a component with constraints BASE_COMPONENT");

                baseComponent = comp;
                // Layer 0 keeps the base beneath every effect on layer 1.
                setLayer(comp, BASE_LAYER_INDEX);
            }
            else
            {
                // new effects are placed at the front of the effects layer
                setLayer(comp, EFFECTS_LAYER_INDEX, 0);
            }
            
            repaint();
        }
    }

    /*
     * @see java.awt.Container#remove(java.awt.Component)
     */
    @Override
    @CallOnEDT
    public void remove(Component component)
    {
        TGASwingUtil.ensureEventDispatchThread();
        
        super.remove(component);

        // Clearing the field allows a new base to be added later and stops the Scrollable methods
        // delegating to a detached component.
        if (component == baseComponent)
            baseComponent = null;
        
        repaint();
    }

    /*
     * @see java.awt.Container#remove(int)
     */
    @Override
    @CallOnEDT
    public void remove(int index)
    {
        TGASwingUtil.ensureEventDispatchThread();

        // Fetched before removal, because the index no longer refers to this component afterwards.
        final Component component = getComponent(index);
        super.remove(index);

        if (component == baseComponent)
            baseComponent = null;

        repaint();
    }

    /*
     * @see java.awt.Container#removeAll()
     */
    @Override
    @CallOnEDT
    public void removeAll()
    {
        TGASwingUtil.ensureEventDispatchThread();

        super.removeAll();

        // The base component went with the others, so a new one can be added.
        baseComponent = null;

        repaint();
    }

    /**
     * Listeners go into the private list rather than the component's own lists, so they are
     * reached only through the forwarder; these methods synchronize on this container.
     */
    @Override
    @CallableOffEDT
    public synchronized void addMouseListener(MouseListener l)
    {
        listeners.add(MouseListener.class, l);
    }

    @Override
    @CallableOffEDT
    public synchronized void removeMouseListener(MouseListener l)
    {
        listeners.remove(MouseListener.class, l);
    }

    @Override
    @CallableOffEDT
    public synchronized void addMouseMotionListener(MouseMotionListener l)
    {
        listeners.add(MouseMotionListener.class, l);
    }

    @Override
    @CallableOffEDT
    public synchronized void removeMouseMotionListener(MouseMotionListener l)
    {
        listeners.remove(MouseMotionListener.class, l);
    }

    @Override
    @CallableOffEDT
    public synchronized void addMouseWheelListener(MouseWheelListener l)
    {
        listeners.add(MouseWheelListener.class, l);
    }

    @Override
    @CallableOffEDT
    public synchronized void removeMouseWheelListener(MouseWheelListener l)
    {
        listeners.remove(MouseWheelListener.class, l);
    }



    /*
      * delegate most normal scrollable operations to the base component
     */

    /*
     * @see
     * javax.swing.Scrollable#getPreferredScrollableViewportSize()
     */
    @Override
    @CallOnEDT
    public Dimension getPreferredScrollableViewportSize()
    {
        // Without a Scrollable base, the container's own preferred size is offered as the viewport
        // size.
        if (null != baseComponent && baseComponent instanceof Scrollable)
            return ((Scrollable) baseComponent).getPreferredScrollableViewportSize();
        else
            return getPreferredSize();
    }

    /*
     * @see
     * javax.swing.Scrollable#getScrollableBlockIncrement(java.awt
     * .Rectangle, int, int)
     */
    @Override
    @CallOnEDT
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // The fallback scrolls one whole visible page: with a 400-pixel-high visible area a
        // vertical block step is 400.
        if (null != baseComponent && baseComponent instanceof Scrollable)
            return ((Scrollable) baseComponent).getScrollableBlockIncrement(visibleRect,
                orientation, direction);
        else
            return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    /*
     * @see javax.swing.Scrollable#getScrollableTracksViewportHeight()
     */
    @Override
    @CallOnEDT
    public boolean getScrollableTracksViewportHeight()
    {
        // Inside a viewport the container stretches to its height only when the viewport is taller
        // than the preferred height: 500 against 300 gives true, while 200 against 300 gives false
        // and leaves vertical scrolling on.
        if (null != baseComponent && baseComponent instanceof Scrollable)
            return ((Scrollable) baseComponent).getScrollableTracksViewportHeight();
        else if (getParent() instanceof JViewport)
            return getParent().getHeight() > getPreferredSize().height;
        else
            return false;
    }

    /*
     * @see javax.swing.Scrollable#getScrollableTracksViewportWidth()
     */
    @Override
    @CallOnEDT
    public boolean getScrollableTracksViewportWidth()
    {
        // Same rule as for the height, applied to the width.
        if (null != baseComponent && baseComponent instanceof Scrollable)
            return ((Scrollable) baseComponent).getScrollableTracksViewportWidth();
        else if (getParent() instanceof JViewport)
            return getParent().getWidth() > getPreferredSize().width;
        else
            return false;
    }

    /*
     * @see
     * javax.swing.Scrollable#getScrollableUnitIncrement(java.awt.
     * Rectangle, int, int)
     */
    @Override
    @CallOnEDT
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // The fallback unit step is one pixel.
        if (null != baseComponent && baseComponent instanceof Scrollable)
            return ((Scrollable) baseComponent).getScrollableUnitIncrement(visibleRect,
                orientation, direction);
        else
            return 1;
    }


    /*
     * @see
     * java.awt.Container#paint(java.awt.Graphics)
     */
    @Override
    @CallOnEDT
    public void paint(Graphics g)
    {
        // A changed visible rectangle, as when scrolling inside a viewport, triggers a layout
        // before painting so EffectLayout can re-clamp the effects to the newly visible area.
        Rectangle currentVisibleRect = getVisibleRect();
        if(!currentVisibleRect.equals(previousVisibleRect))
        {
            // invalidate marks the layout stale and doLayout runs EffectLayout at once, within
            // this paint, rather than at a later validation.
            invalidate();
            doLayout();
            // setBounds copies the values, so the stored rectangle is not shared with the one
            // getVisibleRect returned.
            previousVisibleRect.setBounds(currentVisibleRect);
        }
        super.paint(g);
    }

}
