/*
 * Builds a modal dialog for one message event: an icon column, a bold title, the body text
 * (scrolling when long), an optional text or password field, a button row and an optional "don't
 * show again" checkbox, with a details area toggled into the content pane's center. Buttons, typed
 * letter keys and Escape all run FillResultAndDispose actions, which write the decision, and for
 * input types the entered text, into the event's message result and then dispose the dialog;
 * closing the window records a cancel. The constructor builds the GUI, hooks the owner's
 * activation and a focus-manager listener that keeps the dialog in front, then packs and positions
 * it; dispose removes both hooks.
 */
package com.belsatro.util.swing.messaging.dialog;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.swing.IconManager;
import com.belsatro.util.swing.messaging.Message;
import com.belsatro.util.swing.messaging.MessageEvent;
import com.belsatro.util.swing.messaging.MessageManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class DefaultMessageDialog extends JDialog
{
    private static final Logger logger = LoggerFactory.getLogger(DefaultMessageDialog.class);
    private static final long serialVersionUID = 1L;
    /**
     * Read when the icon pane is built, so a change affects only dialogs created afterwards. When
     * false, every dialog shows WARN_SIGN.
     */
    public static boolean USE_UI_ICONS = true;
    /**
     * True while scrollPane sits in the content pane; DetailsExpander toggles on it.
     */
    private boolean detailsShown = false;
    /**
     * Replaced on every showDetails call and removed again by removeDetails.
     */
    private JScrollPane scrollPane;
    private boolean centerOnParent = false;
    /**
     * Loaded once with the class and used only when USE_UI_ICONS is false.
     */
    private static final Icon WARN_SIGN = IconManager.getInstance(DefaultTextResources.class, "common-icons").getIcon("warnsign",
                                                                                                                     1);
    /**
     * With a null event the constructor builds no content and installs no closing handler.
     */
    private MessageEvent event = null;

    /**
     * The same instance serves the details button and the 'd' key binding.
     */
    private final Action detailsExpander;
    /**
     * Set by createDetailsButton and relabeled by DetailsExpander; stays null when the message has
     * no usable details text.
     */
    private JButton detailsButton = null;
    /**
     * Only set when the dialog has an owner, so dispose can remove exactly this listener.
     */
    private WindowListener windowListener = null;

    /**
     * Action bound to one decision string; each button and key binding gets its own instance.
     */
    private class FillResultAndDispose extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private String result = "YES_AFFIRMED";

        public FillResultAndDispose(String result)
        {
            this.result = result;
        }

        public void actionPerformed(ActionEvent e)
        {
            // With no event nothing is recorded and the dialog is only disposed.
            if (event != null) {
                event.getMessageResult().addResult("YES_NO_CANCEL_DECISION", result);
                // Entered text is stored only for the two input types and only if the field was
                // built; a password field's characters are turned into a String first.
                if ((event.getMessage().getType().equals("INPUT") || event.getMessage().getType().equals("HIDDEN_INPUT"))
                        && inputTextField != null) {
                    final String inputResult;
                    if (inputTextField instanceof JPasswordField) {
                        final JPasswordField input = (JPasswordField) inputTextField;
                        char[] password = input.getPassword();
                        inputResult = new String (password);
                    }
                    else {
                        inputResult = inputTextField.getText();
                    }
                    event.getMessageResult().addResult("STANDARD_INPUT_STRING", inputResult);
                }
                // YES maps to TRUE and NO or CANCEL to FALSE; any other decision string leaves
                // BOOLEAN_DECISION unset.
                if ("YES_AFFIRMED".equals(result)) {
                    event.getMessageResult().addResult("BOOLEAN_DECISION", Boolean.TRUE);
                }
                else if ("NO_AFFIRMED".equals(result) || "CANCEL_AFFIRMED".equals(result)) {
                    event.getMessageResult().addResult("BOOLEAN_DECISION", Boolean.FALSE);
                }
            }
            // Disposing the dialog ends the blocking setVisible call in the caller.
            dispose();
        }
    }

    private class DetailsExpander extends AbstractAction
    {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e)
        {
            // The labels set here use the fixed word "Details", while the first label comes from
            // the text resources.
            if (!detailsShown) {
                showDetails();
                detailsButton.setText("<< Details");
            }
            else {
                removeDetails();
                detailsButton.setText(">> Details");
            }
        }

    }

    /**
     * Neither centered nor resizable.
     */
    public DefaultMessageDialog(Frame owner, String title, MessageEvent e)
    {
        this(owner, title, e, false, false);
    }

    /**
     * Not resizable.
     */
    public DefaultMessageDialog(Frame owner, String title, MessageEvent e, boolean centerOnParent)
    {
        this(owner, title, e, centerOnParent, false);
    }

    public DefaultMessageDialog(Frame owner, String title, MessageEvent e, boolean centerOnParent,
            boolean resizable)
    {
        // Always modal.
        super(owner, title, true);
        // Created before initGUI, because the details button and the key bindings built there use
        // it.
        detailsExpander = new DetailsExpander();
        this.event = e;
        // Without an event the dialog stays empty but is still packed and located below.
        if (event != null) {
            this.centerOnParent = centerOnParent;
            initGUI();
            // Closing through the window frame records the same cancel and FALSE as the Escape
            // key.
            addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e)
                {
                    event.getMessageResult().addResult("YES_NO_CANCEL_DECISION", "CANCEL_AFFIRMED");
                    event.getMessageResult().addResult("BOOLEAN_DECISION", Boolean.FALSE);
                    dispose();
                }
            });
        }
        // When the owner is activated while this dialog is modal, focus is asked for the dialog
        // and passed on to its next focusable component.
        if (owner != null) {
            windowListener = new WindowAdapter() {

                @Override
                public void windowActivated(WindowEvent e)
                {
                    if (isModal()) {
                        requestFocus();
                        transferFocus();
                    }
                }
            };
            owner.addWindowListener(windowListener);
        }
        // This listener is global to the focus manager, so dispose must remove it.
        installFocusListener();
        // Packing before locateDialog is required, since the position is computed from the packed
        // size.
        pack();
        setResizable(resizable);
        locateDialog();
    }

    /**
     * Picks the typed letter for a button. An A–Z mnemonic is lowered, e.g. VK_Y (89) + 32 gives
     * 121, 'y'. With no mnemonic, a positive label starting with y, j or o and a negative one
     * starting with c, n or a supply the letter, e.g. "Nein" gives 'n'. When deny and cancel end
     * up with the same letter, the cancel binding, put later, replaces the deny one.
     */
    private void installKeyBoardActionsForButton(JButton b, boolean positive, String actionIdentifier, InputMap inputMap)
    {
        if (b != null) {
            int mnemonic = b.getMnemonic();
            // Mnemonics outside A–Z, such as digits, are kept as they are.
            if (mnemonic >= KeyEvent.VK_A && mnemonic <= KeyEvent.VK_Z) mnemonic = mnemonic + ('a' - 'A');
            if (mnemonic == 0) {
                if (positive) {
                    if (b.getText().toLowerCase().startsWith("y")) {
                        mnemonic = 'y';
                    }
                    else if (b.getText().toLowerCase().startsWith("j")) {
                        mnemonic = 'j';
                    }
                    else if (b.getText().toLowerCase().startsWith("o")) {
                        mnemonic = 'o';
                    }
                }
                else {
                    if (b.getText().toLowerCase().startsWith("c")) {
                        mnemonic = 'c';
                    }
                    else if (b.getText().toLowerCase().startsWith("n")) {
                        mnemonic = 'n';
                    }
                    else if (b.getText().toLowerCase().startsWith("a")) {
                        mnemonic = 'a';
                    }
                }
            }
            // A mnemonic still 0, because no letter matched, gets no binding at all.
            if (mnemonic > 0) {
                // The char overload turns 'a'..'z' back into the key codes VK_A..VK_Z.
                b.setMnemonic((char) mnemonic);
                inputMap.put(KeyStroke.getKeyStroke((char) mnemonic), actionIdentifier);
            }
        }
    }

    /**
     * Null buttons are skipped; only existing buttons get letter bindings.
     */
    private void installKeyBoardActions(JButton okButton, JButton denyButton, JButton cancelButton, JButton detailsButton)
    {
        // WHEN_IN_FOCUSED_WINDOW makes the keys work whichever component holds focus. The cast
        // holds for JDialog's default content pane, which is a JPanel.
        InputMap im = ((JComponent) getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap am = ((JComponent) getContentPane()).getActionMap();
        installKeyBoardActionsForButton(okButton, true, "YesAndClose", im);
        installKeyBoardActionsForButton(denyButton, false, "NoAndClose", im);
        installKeyBoardActionsForButton(cancelButton, false, "CancelAndClose", im);

        if (detailsButton != null) {
            detailsButton.setMnemonic(KeyEvent.VK_D);
            // A typed 'd' opens or closes the details, like the buttons' typed keys; it is bound
            // even when no other key is set, and an input field that takes the letter keeps it.
            im.put(KeyStroke.getKeyStroke('d'), "Details");
        }

        // ESC schließt den Dialog
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CancelAndClose");
        // The action keys match the input-map entries above. Escape is always bound, so on a
        // DISPLAY message without a cancel button it still records CANCEL_AFFIRMED and FALSE.
        am.put("YesAndClose", new FillResultAndDispose("YES_AFFIRMED"));
        am.put("NoAndClose", new FillResultAndDispose("NO_AFFIRMED"));
        am.put("CancelAndClose", new FillResultAndDispose("CANCEL_AFFIRMED"));
        am.put("Details", detailsExpander);
    }

    /**
     * Returns the title followed by a newline, e.g. "Saved" gives "Saved\n", or "" when the title
     * is null or empty.
     */
    private String getMessageTitle()
    {
        Message m = event.getMessage();
        String titleText = "";
        if (m.getTitleText() != null && !m.getTitleText().equals("")) {
            titleText += m.getTitleText() + "\n";
        }
        return titleText;
    }

    /**
     * Same rule as the title: body plus newline, or "" when null or empty.
     */
    private String getMessageBodyText()
    {
        Message m = event.getMessage();
        String messageText = "";
        if (m.getBodyText() != null && !m.getBodyText().equals("")) {
            messageText += m.getBodyText() + "\n";
        }
        return messageText;
    }

    /**
     * The message panel goes NORTH so that CENTER stays free for the details scroll pane.
     */
    private void initGUI()
    {
        // Without a message the content pane stays empty.
        if (event == null || event.getMessage() == null) return;
        getContentPane().setLayout(new BorderLayout());
        JPanel messagePanel = new JPanel(new BorderLayout());

        messagePanel.add(createMessageIconPane(), BorderLayout.WEST);
        messagePanel.add(createMessagePane(), BorderLayout.CENTER);
        getContentPane().add(messagePanel, BorderLayout.NORTH);
    }

    private JButton createCancelButton()
    {
        Message m = event.getMessage();
        // DISPLAY and CONFIRM, compared by content, get no cancel button. Label index 2 must exist
        // in the labels array for other types.
        String label = !"DISPLAY".equals(m.getType()) && !"CONFIRM".equals(m.getType()) ? m.getControlLabels()[2]
                : null;
        JButton button = null;
        // A null label at index 2 means no cancel button.
        if (label != null) {
            button = new JButton(label);
            button.addActionListener(new FillResultAndDispose("CANCEL_AFFIRMED"));
            // The first character of the mnemonic string is used; a null or empty entry sets 0,
            // meaning none, and installKeyBoardActionsForButton then guesses from the label.
            if (m.getControlMnemonics() != null && m.getControlMnemonics().length > 2) {
                button.setMnemonic(m.getControlMnemonics()[2] != null && m.getControlMnemonics()[2].length() > 0 ? m
                        .getControlMnemonics()[2].charAt(0) : (char) 0);
            }
        }
        return button;
    }

    private JButton createDenyButton()
    {
        Message m = event.getMessage();
        // Same type comparison as the cancel button; uses label index 1.
        String label = !"DISPLAY".equals(m.getType()) && !"CONFIRM".equals(m.getType()) ? m.getControlLabels()[1]
                : null;
        JButton button = null;
        // A null label at index 1 means no deny button.
        if (label != null) {
            button = new JButton(label);
            button.addActionListener(new FillResultAndDispose("NO_AFFIRMED"));
            if (m.getControlMnemonics() != null && m.getControlMnemonics().length > 1) {
                button.setMnemonic(m.getControlMnemonics()[1] != null && m.getControlMnemonics()[1].length() > 0 ? m
                        .getControlMnemonics()[1].charAt(0) : (char) 0);
            }
        }
        return button;
    }

    private JButton createOKButton()
    {
        Message m = event.getMessage();
        final JButton okButton;
        // The OK button is built for every message type from label index 0.
        okButton = new JButton(m.getControlLabels()[0]);
        // As default button it is pressed by Enter, which records YES.
        getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(new FillResultAndDispose("YES_AFFIRMED"));
        if (m.getControlMnemonics() != null && m.getControlMnemonics().length > 0) {
            okButton.setMnemonic(m.getControlMnemonics()[0] != null && m.getControlMnemonics()[0].length() > 0 ? m
                    .getControlMnemonics()[0].charAt(0) : (char) 0);
        }
        return okButton;
    }

    private JCheckBox createSuppressingCheckbox()
    {
        final JCheckBox dontShowAgainCheckBox;
        // Only suppressable messages get the checkbox. Toggling it calls MessageManager at once
        // with the message identifier, whichever button later closes the dialog.
        if (event.getMessage().isSuppressable()) {
            dontShowAgainCheckBox = new JCheckBox(DefaultTextResources.getString("message.dontshowagain"));
            dontShowAgainCheckBox.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e)
                {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        MessageManager.suppressMessage(event.getMessage().getIdentifier());
                    }
                    else if (e.getStateChange() == ItemEvent.DESELECTED) {
                        MessageManager.unsuppressMessage(event.getMessage().getIdentifier());
                    }
                }
            });
            // Colored and set in the same font as the message text areas.
            LookAndFeel.installColorsAndFont(dontShowAgainCheckBox, "Label.background", "Label.foreground",
                                             "TextField.font");
        } else
            dontShowAgainCheckBox = null;
        return dontShowAgainCheckBox;
    }

    private JButton createDetailsButton()
    {
        Message m = event.getMessage();
        // The button appears only when the trimmed details text is non-empty and not the literal
        // "null", so "  null " gives no button.
        if (m.getDetailsText() != null && !m.getDetailsText().trim().equals("") && !m.getDetailsText().trim().equals("\n")
                && !m.getDetailsText().trim().equals("null")) {
            detailsButton = new JButton(">> " + DefaultTextResources.getString("message.details"));
            detailsButton.addActionListener(detailsExpander);
        }
        return detailsButton;
    }

    /**
     * Stacks title, body, an optional input field and the button pane vertically.
     */
    private JPanel createMessagePane()
    {
        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
        messagePanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 10));
        // Titel
        JTextArea title = createMessageTextArea(getMessageTitle());
        title.setFont(new FontUIResource("sansserif", Font.BOLD, 12));
        messagePanel.add(title);
        JTextArea messageTextArea = createMessageTextArea(getMessageBodyText());
        // Text (falls lang: in ScrollPane packen)
        if (messageTextArea.getLineCount() > 8) {
            messageTextArea.setRows(7);
            JScrollPane scroller = new JScrollPane(messageTextArea);
            messagePanel.add(scroller);
        }
        else {
            messagePanel.add(messageTextArea);
        }

        // The prefilled text is selected in full, so the first keystroke replaces it.
        if (event.getMessage().getType().equals("INPUT")) {
            inputTextField = new JTextField(DefaultTextResources.getString("message.input.initialText"));
            inputTextField.select(0, inputTextField.getText().length());
            messagePanel.add(inputTextField);
            messagePanel.add(Box.createVerticalStrut(20));

        }
        // The password field starts empty, so the select call covers nothing.
        if (event.getMessage().getType().equals("HIDDEN_INPUT")) {
            inputTextField = new JPasswordField("");
            inputTextField.select(0, inputTextField.getText().length());
            messagePanel.add(inputTextField);
            messagePanel.add(Box.createVerticalStrut(20));
        }

        // Die Buttons
        messagePanel.add(createButtonPane());
        return messagePanel;
    }

    /**
     * Stays null for non-input types; FillResultAndDispose reads it when a button closes the
     * dialog.
     */
    private JTextField inputTextField = null;

    private JPanel createMessageIconPane()
    {
        JPanel iconPanel = new JPanel();
        iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.Y_AXIS));
        iconPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Glue above and below the icon centers it vertically.
        iconPanel.add(Box.createVerticalGlue());
        // Warnsymbol
        Icon theWarnSign = DefaultMessageDialog.WARN_SIGN;
        // DISPLAY and NOTICE messages get the look-and-feel warning, error or information icon by
        // severity; every other type gets the question icon.
        if (DefaultMessageDialog.USE_UI_ICONS) {
            if (event.getMessage().getType().equals("DISPLAY") || event.getMessage().getType().equals("NOTICE")) {
                if (event.getMessage().getSeverity().equals("WARNING")) theWarnSign = UIManager.getIcon("OptionPane.warningIcon");
                else if (event.getMessage().getSeverity().equals("ERROR")) theWarnSign = UIManager.getIcon("OptionPane.errorIcon");
                else theWarnSign = UIManager.getIcon("OptionPane.informationIcon");
            } else theWarnSign = UIManager.getIcon("OptionPane.questionIcon");
        }
        iconPanel.add(new JLabel(theWarnSign));
        iconPanel.add(new JLabel(""));
        iconPanel.add(Box.createVerticalGlue());
        return iconPanel;
    }

    /**
     * Buttons are laid out left to right as OK, deny, cancel, details; the checkbox sits in the
     * next grid row spanning three columns.
     */
    private JPanel createButtonPane()
    {
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets.right = 10;
        gridBagConstraints.insets.left = 10;
        gridBagConstraints.insets.bottom = 5;
        gridBagConstraints.insets.top = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.ipady = 0;
        gridBagConstraints.ipadx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        final JButton okButton;
        okButton = createOKButton();
        buttonPanel.add(okButton, gridBagConstraints);
        final JButton denyButton = createDenyButton();
        if (denyButton != null) buttonPanel.add(denyButton, gridBagConstraints);
        final JButton cancelButton = createCancelButton();
        if (cancelButton != null) buttonPanel.add(cancelButton, gridBagConstraints);
        // Stored in the field so DetailsExpander can relabel the button later.
        detailsButton = createDetailsButton();
        if (null != detailsButton) buttonPanel.add(detailsButton, gridBagConstraints);
        // unterste Zeile: Checkbox
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        final JCheckBox dontShowAgainCheckBox = createSuppressingCheckbox();
        if (null != dontShowAgainCheckBox) buttonPanel.add(dontShowAgainCheckBox, gridBagConstraints);

        // Runs after all buttons exist, because the key bindings are derived from their mnemonics
        // and labels.
        installKeyBoardActions(okButton, denyButton, cancelButton, detailsButton);
        return buttonPanel;
    }

    /**
     * Read-only text area made to behave like a label: not focus traversable, no highlighter so no
     * selection shows, and the caret at 0 so a scroll pane starts at the top.
     */
    private JTextArea createMessageTextArea(String text)
    {
        JTextArea title = new JTextArea()
        {

            private static final long serialVersionUID = 1L;

            @Deprecated
            @Override
            public boolean isFocusTraversable()
            {
                return false;
            }

        };
        LookAndFeel.installColorsAndFont(title, "Label.background", "Label.foreground", "TextField.font");
        LookAndFeel.installBorder(title, "Label.border");
        title.setRequestFocusEnabled(false);
        title.setEditable(false);
        title.setHighlighter(null);
        title.setMargin(new Insets(0, 0, 0, 0));
        title.setText(text);
        title.setCaretPosition(0);
        return title;
    }

    private void locateDialog()
    {
        // Example: parent at x 100 with width 800 and a dialog of width 300 gives x = 100 + 250 =
        // 350; a parent narrower than the dialog gives its x + 20.
        if (centerOnParent) {
            // ersteinmal auf dem Parent zentrieren
            int x = 0;
            int y = 0;
            final Container parent = getParent();
            if (parent.getWidth() >= getWidth()) x = parent.getX() + (parent.getWidth() - getWidth()) / 2;
            else
                x = parent.getX() + 20;
            if (parent.getHeight() >= getHeight()) y = parent.getY() + (parent.getHeight() - getHeight()) / 2;
            else
                y = parent.getY() + 20;
            // check if dialog is fully visible 
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            // Shifts the dialog left or up so its right and bottom edges stay on the screen.
            if (x + getWidth() > dim.width) x = dim.width - getWidth();
            if (y + getHeight() > dim.height) y = dim.height - getHeight();
            setLocation(x, y);
        }
        else {
            // Without centerOnParent the dialog is centered on the whole screen.
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation((dim.width - getSize().width) / 2, (dim.height - getSize().height) / 2);
        }
    }

    private void showDetails()
    {
        // A new text area is created on each call, so its content always comes from the current
        // details text.
        JTextArea textArea = new JTextArea(event.getMessage().getDetailsText());
        textArea.setEditable(false);
        textArea.setBackground(SystemColor.menu);
        scrollPane = new JScrollPane(textArea);
        // The fixed preferred size lets pack grow the dialog by roughly 300 by 150 pixels in the
        // CENTER area.
        scrollPane.setPreferredSize(new Dimension(300, 150));
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        pack();
        detailsShown = true;
        invalidate();
        repaint();
    }

    private void removeDetails()
    {
        // Removing the pane and packing shrinks the dialog back to its message panel.
        getContentPane().remove(scrollPane);
        pack();
        detailsShown = false;
    }

    @Override
    public void dispose()
    {
        // Both hooks are removed after the dialog is disposed, so neither the owner nor the focus
        // manager keeps referring to this dialog.
        super.dispose();
        if (getOwner() != null) getOwner().removeWindowListener(windowListener);
        if (installedVetoableChangeListener != null) KeyboardFocusManager.getCurrentKeyboardFocusManager().removeVetoableChangeListener(installedVetoableChangeListener);
    }

    private VetoableChangeListener installedVetoableChangeListener;

    private void installFocusListener()
    {
        // holt den sichtbaren Dialog nach vorn, sobald ein anderes Fenster aktiv wird
        installedVetoableChangeListener = new VetoableChangeListener() {

            public void vetoableChange(final PropertyChangeEvent e) throws PropertyVetoException
            {
                // Only changes of the active window matter, and only while this dialog is visible.
                // Switching to or from another message dialog is left alone; the listener never
                // vetoes a change and only pulls this dialog to the front.
                if ("activeWindow".equals(e.getPropertyName()) && isVisible()) {
                    if (e.getOldValue() instanceof DefaultMessageDialog || e.getNewValue() instanceof DefaultMessageDialog) return;
                    toFront();
                }
            }
        };

        KeyboardFocusManager.getCurrentKeyboardFocusManager().addVetoableChangeListener(installedVetoableChangeListener);
    }

}
