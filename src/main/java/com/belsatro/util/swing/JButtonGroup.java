package com.belsatro.util.swing;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A class that behaves like <em>ButtonGroup</em> but allows
 * setting the selected button.
 * <p>
 * Note: when the external selection of the buttons in this group changes,
 *       this group will <em>not be notified</em>.
 *       </p>
 */
public class JButtonGroup extends ButtonGroup {

    /**
     * Selecting the hidden dummy deselects every visible button, so the group stays exclusive
     * while showing no selection.
     */
    private static final long serialVersionUID = 1L;

    /*
     * Hidden member of this group, one per group. Selecting it deselects all visible buttons,
     * which is how clearSelection() is implemented.
     */
    private final AbstractButton dummyButton = new JButton();

    /**
     * Holds the selected button as tracked by this class. After clearSelection() it holds
     * dummyButton, which the getters report as null.
     */
    private AbstractButton selectedButton;

    /**
     * Created lazily when the first listener is registered.
     */
    private EventListenerList listenerList = null;

    /**
     * Creates a new button group.
     */
    public JButtonGroup() {
        super();

        // The dummy is added first and counts as a member, so getButtonCount, getButtons, contains
        // and isSelected all hide it.
        add(dummyButton);
    }

    /**
     * Creates a new group and adds all given buttons.
     * @param buttons The buttons to add to the group.
     */
    public JButtonGroup(AbstractButton[] buttons) {
        this();

        add(buttons);
    }

    /**
     * Add a listener to react on selection changes.
     * @param l the listener to be informed.
     */
    public void addChangeListener(ChangeListener l) {

        if(l == null)
            return;

        if(listenerList == null)
            listenerList = new EventListenerList();

        listenerList.add(ChangeListener.class, l);
    }

    /**
     * Remove a listener for selection changes.
     * @param l the listener to remove.
     */
    public void removeChangeListener(ChangeListener l) {
        if(listenerList == null || l == null)
            return;

        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Inform all listeners, that the selection has changed.
     */
    protected void fireStateChanged() {

        if(listenerList == null || listenerList.getListenerCount() == 0)
            return;

        Object[] listeners = listenerList.getListenerList();

        // EventListenerList stores pairs of (class, listener), so the walk steps by two from the
        // end. The listener added last is notified first.
        for(int i = listeners.length - 2; i >= 0; i -= 2) {
            if(listeners[i] == ChangeListener.class) {
                ChangeEvent changeEvent = new ChangeEvent(this);
                ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
            }
        }
    }

    /**
     * Adds this button to the group if new. Use this
     * to maintain the current selected button.
     * @param button The button to add
     */
    @Override
    public void add(AbstractButton button) {

        // Null and buttons that are already members are ignored, so a button is never held twice.
        if(button == null || buttons.contains(button))
            return;

        super.add(button);

        // ButtonGroup.add keeps a selected button's state only if the group had no selection yet,
        // and deselects it otherwise. This picks up the first case.
        if(getSelection() == button.getModel()) {
            selectedButton = button;
        }
    }

    /**
     * Add multiple buttons at once.
     * @param buttons The buttons to add.
     */
    public void add(AbstractButton[] buttons) {
        if(buttons == null || buttons.length == 0)
            return;

        for(AbstractButton b : buttons)
            add(b);
    }

    /**
     * Remove a button from this group. Use
     * this instead of the super class method to ensure
     * correct behaviour of this class.
     * @param button The button to remove.
     */
    @Override
    public void remove(AbstractButton button) {
        if(button == null)
            return;

        // Clears the tracked selection so getSelected() does not return a button that has left the
        // group.
        if(selectedButton == button)
            selectedButton = null;

        super.remove(button);
    }

    /**
     * Remove multiple buttons at once.
     * @param buttons The buttons to remove.
     * @see #add(AbstractButton[])
     */
    public void remove(AbstractButton[] buttons) {
        if(buttons == null || buttons.length == 0)
            return;

        for(AbstractButton b : buttons)
            remove(b);
    }

    /**
     * Sets the selection state of the given button.
     *
     * @param button The button to set
     * @param state <em>true</em> to select the button (deselect others), <em>false</em> to deselect.
     */
    public void setSelected(AbstractButton button, boolean state) {

        // Buttons outside the group are ignored rather than selected.
        if (button == null || !buttons.contains(button))
            return;

        // ButtonGroup ignores false, so deselecting the selected button clears the selection, and
        // deselecting any other button changes nothing.
        if (!state) {
            if (button == getSelected())
                clearSelection();
            return;
        }

        setSelected(button.getModel(), state);
    }

    /**
     * Sets the selection state of the button with the given model.
     *
     * @param model The button's model to set
     * @param state <em>true</em> to select the button (deselect others), <em>false</em> to deselect.
     */
    @Override
    public void setSelected(ButtonModel model, boolean state) {

        if (model == null) {
            return;
        }

        /*
         * Be sure about the identity of the model to change. This works
         * only due to the fact, that we have models as interface and all
         * buttons implement their own models.
         */
        AbstractButton button = getButton(model);
        if (button == null || !buttons.contains(button)) {
            return;
        }

        // Already selected, nothing to do.
        if (state && selectedButton == button) {
            return;
        }

        // Recorded before ButtonGroup deselects the old button, whose model reports back here, so
        // every listener already sees the new selection; for clearSelection() that is the dummy.
        if (state)
            selectedButton = button;

        super.setSelected(model, state);

        // Fires for every call that passes the checks above, whether or not the selection changed.
        fireStateChanged();
    }

    /**
     * Returns the button with the given model.
     * @param model The model of the button to return
     *
     * @return The button with the given model or <em>null</em> if none.
     */
    public AbstractButton getButton(ButtonModel model) {
        // The scan includes the dummy. It matches by model identity and returns the first hit.
        for (AbstractButton button : buttons) {

            if (button.getModel() == model)
                return button;
        }

        return null;
    }

    /**
     * @return The currently selected button or <tt>null</tt> if none.
     */
    public AbstractButton getSelected() {
        return selectedButton == dummyButton ? null : selectedButton;
    }

    /**
     * Additional protection around super class method.
     * @return The model of the currently selected button or <tt>null</tt> if none.
     */
    @Override
    public ButtonModel getSelection() {

        // After clearSelection() the dummy's model is the real selection inside ButtonGroup, and
        // this reports it as null.
        return selectedButton == dummyButton ? null : super.getSelection();
    }
    
    /**
     * @param button the button to check
     * 
     * @return <tt>true</tt> if the button is selected in this group, <tt>false</tt> otherwise.
     */
    public boolean isSelected(AbstractButton button) {
        return button == dummyButton ? false : button == selectedButton;
    }

    /**
     * @return A list with all buttons in this group. The list is read-only.
     */
    public List<AbstractButton> getButtons() {

        // Works on a copy, so removing the dummy leaves the group's own vector intact. The result
        // does not follow later changes.
        List<AbstractButton> l = new LinkedList<AbstractButton>(buttons);
        l.remove(dummyButton);

        return Collections.unmodifiableList(l);
    }

    /**
     * @param button the button to check containment for
     *
     * @return <tt>true</tt> if the button is in this group.
     */
    public boolean contains(AbstractButton button) {

        return button == dummyButton ? false : buttons.contains(button);
    }

    @Override
    public void clearSelection() {

        // setSelected records the dummy before the listeners hear of it; the next line only
        // restates it.
        setSelected(dummyButton, true);

        selectedButton = dummyButton;
    }

    @Override
    public int getButtonCount() {

        // Subtracts the hidden dummy and never goes below zero. Example: three visible buttons
        // give a super count of 4, so the result is 3.
        return Math.max(super.getButtonCount() - 1, 0);
    }
}
