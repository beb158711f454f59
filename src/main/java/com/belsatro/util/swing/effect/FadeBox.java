package com.belsatro.util.swing.effect;

import com.belsatro.util.swing.FadeablePane;
import com.belsatro.util.swing.TGASwingUtil;
import com.belsatro.util.swing.edt.CallOnEDT;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class FadeBox extends FadeablePane implements PropertyChangeListener
{
    private static final long serialVersionUID = 1L;

    /**
     * when enabled (after adding the content component or changing the content components enable
     * state) the alpha value is set to this value.
     */
    private float enabledAlpha = 1.0f;

    /**
     * when disabled (after adding the content component or changing the content components enable
     * state) the alpha value is set to this value.
     */
    private float disabledAlpha = 0;

    @CallOnEDT
    public FadeBox(JComponent child)
    {
        // The superclass constructor runs before the EDT check, so it too executes off the EDT
        // unchecked.
        super(child);
        TGASwingUtil.ensureEventDispatchThread();
        syncAlpha();
    }

    @CallOnEDT
    public FadeBox(JComponent child, float enabledAlpha, float disabledAlpha)
    {
        super(child);
        TGASwingUtil.ensureEventDispatchThread();
        this.enabledAlpha = enabledAlpha;
        this.disabledAlpha = disabledAlpha;
        syncAlpha();
    }

    /**
     * Alpha follows the content panel's enabled state, not this box's own flag.
     */
    private void syncAlpha()
    {
        // With the default disabled alpha of 0, disabling the content hides it completely.
        setAlpha(getContentPanel().isEnabled() ? enabledAlpha : disabledAlpha);
    }

    /**
     * Delegates the call to the contained component.
     */
    @Override
    @CallOnEDT
    public void setEnabled(boolean enabled)
    {
        TGASwingUtil.ensureEventDispatchThread();
        // The enabled state lives solely on the content panel; the resulting property change then
        // updates the alpha.
        getContentPanel().setEnabled(enabled);
    }

    /**
     * Delegates the call to the contained component.
     */
    @Override
    @CallOnEDT
    public boolean isEnabled()
    {
        TGASwingUtil.ensureEventDispatchThread();
        return getContentPanel().isEnabled();
    }

    @Override
    @CallOnEDT
    public void addNotify()
    {
        TGASwingUtil.ensureEventDispatchThread();
        super.addNotify();
        // listen to enabled state changes
        getContentPanel().addPropertyChangeListener(this);
        // Resyncs because the enabled state may have changed while the listener was detached.
        syncAlpha();
    }

    @Override
    @CallOnEDT
    public void removeNotify()
    {
        TGASwingUtil.ensureEventDispatchThread();
        getContentPanel().removePropertyChangeListener(this);
        super.removeNotify();
    }

    @Override
    @CallOnEDT
    public void propertyChange(PropertyChangeEvent event)
    {
        // The listener receives every property change, so only "enabled" is acted on.
        if (event.getPropertyName().equals("enabled"))
        {
            syncAlpha();
        }
    }

}
