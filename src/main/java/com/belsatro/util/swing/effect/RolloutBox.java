package com.belsatro.util.swing.effect;

import com.belsatro.util.swing.CollapsiblePane;
import com.belsatro.util.swing.TGASwingUtil;
import com.belsatro.util.swing.edt.CallOnEDT;

import java.awt.AWTEvent;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A rollout box is a {@link CollapsiblePane} whose <code>collapsed</code> state follows the <code>enabled</code>
 * property of the contained component: a disabled component is collapsed, an enabled one is expanded. In contrast to
 * its base class, a {@code RolloutBox} provides the possibility to actually set the enablement of the encapsulated
 * component.
 * 
 */
public class RolloutBox extends CollapsiblePane implements PropertyChangeListener
{
    private static final long serialVersionUID = 1L;

    @CallOnEDT
    public RolloutBox(final JComponent contentPane, final EffectLayout.Edge orientation)
    {
        super(contentPane);
        // Java requires the super call first, so the base constructor has already run on the
        // calling thread before this check.
        TGASwingUtil.ensureEventDispatchThread();

        // A null orientation throws a NullPointerException in the switch; an edge without a case
        // leaves the base class's style unchanged.
        switch (orientation)
        {
        case TOP:
            this.setStyle(Style.UP);
            break;
        case BOTTOM:
            this.setStyle(Style.DOWN);
            break;
        case LEFT:
            this.setStyle(Style.LEFT);
            break;
        case RIGHT:
            this.setStyle(Style.RIGHT);
            break;
        }

        // Initial sync only; the enabled listener is attached in addNotify, so nothing follows the
        // content until the box is displayed.
        this.setCollapsed(!this.getContentPanel().isEnabled());
        this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        this.setAnimationSteps(5);
        this.setOpaque(false);
    }

    /**
     * Convenience constructor for a RolloutBox that contains an empty JPanel.
     */
    @CallOnEDT
    public RolloutBox(final EffectLayout.Edge orientation)
    {
        this(new JPanel(), orientation);
    }

    /**
     * Sets the enabled state of the contained component.
     * 
     * @param enabled
     *            {@code true} for enabled, {@code false} for disabled state
     */
    @CallOnEDT
    public void setEnabled(final boolean enabled)
    {
        TGASwingUtil.ensureEventDispatchThread();

        // Only the content's flag changes, never this box's own. The collapse follows through
        // propertyChange, and only while the box is displayed.
        this.getContentPanel().setEnabled(enabled);
    }

    /**
     * Retrieves the enabled state of the contained component.
     * 
     * @return {@code true} in case of enabled component, {@code false} otherwise
     */
    @CallOnEDT
    public boolean isEnabled()
    {
        TGASwingUtil.ensureEventDispatchThread();

        return this.getContentPanel().isEnabled();
    }

    @Override
    @CallOnEDT
    public void setContentPane(final Container contentPane)
    {
        TGASwingUtil.ensureEventDispatchThread();

        final Container oldContentPane = this.getContentPanel();
        if (null != oldContentPane)
        {
            oldContentPane.removePropertyChangeListener(this);
        }

        super.setContentPane(contentPane);
        contentPane.addPropertyChangeListener(this);
    }

    /**
     * On add, we sync our collapsed state with the state of the contained component, and bind the collapsed property
     * of the {@link CollapsiblePane} to the enabled property of the contained component.
     */
    @Override
    @CallOnEDT
    public void addNotify()
    {
        TGASwingUtil.ensureEventDispatchThread();

        super.addNotify();

        // Sync again because the content's enabled state may have changed while no listener was
        // attached.
        this.setCollapsed(!this.getContentPanel().isEnabled());
        // Attached here and detached in removeNotify, so a box that is not displayed stays
        // unregistered from its content.
        this.getContentPanel().addPropertyChangeListener(this);
    }

    /**
     * On removal, we unbind our listeners from the contained component.
     */
    @Override
    @CallOnEDT
    public void removeNotify()
    {
        TGASwingUtil.ensureEventDispatchThread();

        this.getContentPanel().removePropertyChangeListener(this);
        super.removeNotify();
    }

    @Override
    @CallOnEDT
    public void propertyChange(final PropertyChangeEvent evt)
    {
        // Only "enabled" events drive collapsing; all other property changes of the content are
        // ignored.
        if (evt.getPropertyName().equals("enabled"))
        {
            this.setCollapsed(!this.getContentPanel().isEnabled());
        }

    }
}
