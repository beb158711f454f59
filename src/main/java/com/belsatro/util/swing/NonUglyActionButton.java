package com.belsatro.util.swing;

import com.belsatro.util.swing.edt.CallOnEDT;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * <code>NonUglyActionButton</code> is a button without any annoying
 * border and aware of rollover effects.<BR>
 * It's intended to be used as a background image or a tool bar icon
 * where rollover effects are neccessary.<BR>
 *
 * All in all this is a "pretty..." default button...
 *
 */
public class NonUglyActionButton extends JButton {

    /**
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = 1L;

    /**
     * Border modes for initialize. Any value above 0 paints the border. Modes 3 and 4 pick their
     * own border, and other values use the shared defaultButtonBorder.
     */
    public static final int WITHOUT_BORDER = 0;
    public static final int WITH_BORDER = 1;


    public static final int TOOLBAR_MAINOFFICE= 3;
    public static final int TOOLBAR_APPLICATION = 4;

    /**
     * A nice font :-)
     */
    private static Font timesFont = new Font("Times-Roman", Font.PLAIN, 10);
    /**
     * One instance shared by all buttons in the default border mode.
     */
    private static Border defaultButtonBorder = new SlickBevelBorder(SlickBevelBorder.AUTO_SELECT);
    
    /*******************************************************************
     *  Rollover effect when mouse hovers over button
     * ****************************************************************/

    private static class RolloverListener extends MouseAdapter {
        @Override
        public void mouseEntered(MouseEvent me) {
            AbstractButton source = (AbstractButton) me.getSource();
            ButtonModel model = source.getModel();
            if (source.isRolloverEnabled())
                model.setRollover(true);

            // Re-arms a button that is still held down when the pointer comes back, so releasing
            // it inside fires the action.
            if (model.isPressed())
                model.setArmed(true);
        }

        @Override
        public void mouseExited(MouseEvent me) {
            AbstractButton source = (AbstractButton) me.getSource();
            ButtonModel model = source.getModel();
            if (source.isRolloverEnabled()) {
                model.setRollover(false);
            }


            // Disarmed on every exit, so releasing outside does not fire the action.
            model.setArmed(false);
        }
    }

    /**
     * Stateless and shared by all buttons. It requires the event source to be an AbstractButton.
     */
    public final static RolloverListener ROLLOVER_LISTENER = new RolloverListener();

    /**
     * Creates a new button that fits the need around an action.
     */
    @CallOnEDT
    public NonUglyActionButton() {
        this(null, null, TOOLBAR_APPLICATION);
    }

    /**
     * Creates a new button that fits the need around an action.
     */
    @CallOnEDT
    public NonUglyActionButton(Action a) {
        this(a,TOOLBAR_APPLICATION);
    }
    /**
     * Creates a new button that fits the need around an action.
     */
    @CallOnEDT
    public NonUglyActionButton(Action a, int border) {
        super(a);
        setAction(a);
        initialize(border);
        // Text is cleared after the action has been applied, so only the icon shows.
        setText("");
    }

    /**
     * Creates a button that looks like a button in a Toolbar.<br>
     * default border is WITHOUT_BORDER
     *
     * @param icon  Icon of the button
     */
    @CallOnEDT
    public NonUglyActionButton(Icon icon) {
        this(null, icon, WITHOUT_BORDER);
    }

    /**
     * Creates a button that looks like a button in a Toolbar
     *
     * @param icon Icon of the button
     * @param border can be WITH_BORDER or WITHOUT_BORDER
     */
    @CallOnEDT
    public NonUglyActionButton(Icon icon, int border) {
        this(null, icon, border);
    }

    /**
     * Creates a button that looks like a button in a Toolbar
     *
     * @param text the text label of the button
     * @param icon  Icon of the button
     */
    @CallOnEDT
    public NonUglyActionButton(String text, Icon icon) {
        this(text, icon, WITHOUT_BORDER);
    }

    /**
     * Creates a button that looks like a button in a Toolbar
     *
     * @param text the text label of the button
     * @param icon  Icon of the button
     * @param border can be WITH_BORDER, WITHOUT_BORDER
     */
    @CallOnEDT
    public NonUglyActionButton(String text, Icon icon, int border) {
        super(text, icon);
        initialize(border);
    }


    @CallOnEDT
    public void initialize(int border) {
    	TGASwingUtil.ensureEventDispatchThread();

        setFont(timesFont);
        setFocusPainted(false);
        // WITH_BORDER and both toolbar modes paint the border, while WITHOUT_BORDER does not.
        if (border > 0) setBorderPainted(true); else setBorderPainted(false);
        setMargin(new Insets(-1, -1, -1, -1));
        setRolloverEnabled(true);
        Border myDefaultButtonBorder = defaultButtonBorder;

        if (border == TOOLBAR_APPLICATION)
            myDefaultButtonBorder = new SlickBevelBorder(SlickBevelBorder.AUTO_ROLLOVER | SlickBevelBorder.AUTO_SELECT);

        if (border == TOOLBAR_MAINOFFICE)
            myDefaultButtonBorder = new EtchedBorder();

        // Must call super, because this class's setBorder ignores every call.
        super.setBorder(myDefaultButtonBorder);
        setContentAreaFilled(false);

        addMouseListener(ROLLOVER_LISTENER);
    }

    /**
     * Ignores borders from callers and from look-and-feel installation, so the border chosen in
     * initialize stays.
     */
    @Override
    @CallOnEDT
    public void setBorder(Border b) {}
    @Override
    @CallOnEDT
    public void setRolloverEnabled(boolean b) {
        TGASwingUtil.ensureEventDispatchThread();
        // The argument is ignored and rollover stays enabled, which RolloverListener depends on.
        super.setRolloverEnabled(true);
    }

}
