package com.belsatro.util.messaging.dialog;

import com.belsatro.util.swing.messaging.MessageManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * <code>MessageSuppressionPanel</code> shows the user all Suppressable 
 * Messages that are or can be supressed during runtime. It is backed by the 
 * <code>MessageManager</code> of <code>com.belsatro.util.swing.messaging</code>
 *
 * <p><strong>ATTENTION:</strong> The checkboxes are only set to the current
 * suppression state when the panel is built. Thus it is usefull to call <code>
 * MessageSuppressionPanel.refresh()</code> when the panel's Dialog is to be 
 * displayed.</p>
 *
 * @see com.belsatro.util.swing.messaging.MessageManager
 */
public class MessageSuppressionPanel extends JPanel {

  /**
   * Shown as the tooltip of every checkbox. It tells the user that a checked box means the message
   * is shown and an unchecked box means it is suppressed, which is the mapping initGui and the
   * item listener use.
   */
  private static final String TOOLTIP_TEXT = "<html><body>" + 
    "<font face=\"Arial, Helvetica, sans-serif\">Um Meldungen " + 
    "anzuzeigen bzw. zu unterdrücken,<br>gehen Sie folgendermassen vor:<br>" +
    "- Checkbox aktiviert: Meldung wird angezeigt.<br>" + 
    "- Checkbox deaktiviert: Meldung ist unterdrückt." + 
    "</font></body></html>";
    
  /**
   * a Mapping of every Checkbox's messageKey
   */
  private Hashtable checkBoxMessageKeyTable;
  /**
   * A sorted Set of all the existing Checkboxes. The Comparison of the 
   * Checkboxes is done in the MessageSuppressionCheckbox class.
   */
  private SortedSet checkBoxSortedSet;
 
  /**
   * Creates a MessageSuppressionPanel
   */
  public MessageSuppressionPanel() {
    // initGui adds every checkbox with one shared GridBagConstraints, so this layout is what
    // stacks them into a column.
    super(new GridBagLayout());
    this.initGui();
  }


   //----------------------------------------------------------
   // G U I   D E F I N I T I O N
   //----------------------------------------------------------

  /**
   * initialize the panel's contents. This includes creating the Checkboxes,
   * setting their message keys and sorting them.
   */
  private void initGui() {
    String messageKey;
    MessageSuppressionCheckBox checkBox;
    
    Iterator keyIterator = 
      MessageManager.getSuppressableMessages().iterator(); // get all keys which can be suppressed
      
    this.checkBoxMessageKeyTable = new Hashtable();
    // The TreeSet orders checkboxes by their label via compareTo. A checkbox whose label equals
    // one already in the set is not added, so it never appears on the panel, though it stays in
    // the key table.
    this.checkBoxSortedSet = new TreeSet(); // will be used to sort the checkboxes
    
    GridBagConstraints c = new GridBagConstraints();
    // gridx stays 1 and gridy is left RELATIVE, so each added checkbox lands in the row below the
    // previous one, giving one column in insertion order.
    c.gridx = 1;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
        
    // run through all Keys & create the Checkboxes
    while (keyIterator.hasNext()) {
      String s = (String) keyIterator.next();
      messageKey = s.substring(0, s.length() - 
        ".isSuppressedMessage".length() - 2); // get the key and delete the trailing ".isSuppressedMessage"
        
      // The label is the message description, or the key itself when the description is empty. A
      // checkbox starts checked when the message is not suppressed.
      checkBox = new MessageSuppressionCheckBox(
        MessageManager.getMessage(messageKey, null, null).getDescription().equals("") ? 
          messageKey : MessageManager.getMessage(messageKey, null, null).getDescription(),
        !MessageManager.isMessageSuppressed(messageKey));
        
      checkBox.addItemListener(new MessageSuppressionItemListener());
      // The table is keyed by the checkbox instance itself. The item listener and refresh() look
      // the message key up through that same instance.
      this.checkBoxMessageKeyTable.put(checkBox, messageKey); // save a Mapping of the checkbox's message key
      this.checkBoxSortedSet.add(checkBox); // add checkbox to the sorted set
    }
    
    // add all checkboxes to the panel
    while(!this.checkBoxSortedSet.isEmpty()) {
      checkBox = (MessageSuppressionCheckBox)this.checkBoxSortedSet.first();
      this.add(checkBox, c);
      this.checkBoxSortedSet.remove(checkBox);
    }
  }
  
    /**
     * refreshes the Panel's contents. i.e. sets all the checkboxes to their 
     * <code>MessageManager</code> Suppression Values.
     */
  public void refresh() {
    JCheckBox checkBox;
   
   // run through all key-checkBox pairs
    for (Enumeration e = this.checkBoxMessageKeyTable.keys(); e.hasMoreElements();) {
      // setSelected fires MessageSuppressionItemListener, which writes the same state back to
      // MessageManager. The mismatch test limits that round trip to boxes whose state actually
      // differs.
      checkBox = (JCheckBox)e.nextElement();
      // if the checkbox state doesn't match the MessageManager's suppression state
      if(MessageManager.isMessageSuppressed((String)this.checkBoxMessageKeyTable.get(checkBox)) != !(checkBox.isSelected())) {
        // then set the checkbox to this MessageMangers message suppression
        checkBox.setSelected(!MessageManager.isMessageSuppressed((String)this.checkBoxMessageKeyTable.get(checkBox)));
      }
    }
    this.repaint();
  }
  
  //----------------------------------------------------------
  // E V E N T   H A N D L I N G
  //----------------------------------------------------------

      // Inner Classes ---------------------------------------
      
  /**
   * When a Checkbox in the <code>MessageSuppressionPanel</code> is clicked, 
   * this <code>ItemListener</code> tells the <code>MessageManager</code> to set
   * the message suppression accordingly
   *
   * @see com.belsatro.util.swing.messaging.MessageManager
   */
  private class MessageSuppressionItemListener implements ItemListener {
    /**
     * This runs for user clicks and for setSelected calls from refresh() alike. DESELECTED
     * suppresses the message and SELECTED unsuppresses it.
     */
    public void itemStateChanged(ItemEvent e) {
      //get the saved key for the activated checkbox
      String selectedMessageKey = (String) checkBoxMessageKeyTable.get(e.getItemSelectable());
      // suppress the message if user has unchecked the checkbox
      if (e.getStateChange() == ItemEvent.DESELECTED) {
        MessageManager.suppressMessage(selectedMessageKey);
      } 
      // unsuppress the message Else
      else if (e.getStateChange() == ItemEvent.SELECTED) {
        MessageManager.unsuppressMessage(selectedMessageKey);
      }
    }
  }

  /**
   * A specialized Checkbox for the <code>MessageSuppressionPanel</code> that is
   * comparable. the comparison is done by checking the description itself. It also
   * sets the tooltip text of the <code>JCheckbox</code> to <code>
   * MessageSuppressionPanel.TOOLTIP_TEXT</code>
   */
  private class MessageSuppressionCheckBox extends JCheckBox implements Comparable {
              
    /**
     * This is the sort key. It is set once and matches the label passed to JCheckBox.
     */
    private String description;
      
  /**
   * Creates a <code>MessageSuppressionCheckBox</code> with the given description
   * and state of selection
   *
   * @param description the description String to appear in the checkbox
   * @param selected is the checkbox checked by default?
   */
    public MessageSuppressionCheckBox(String description, boolean selected) {
      super(description, selected);
      this.description = description;
      this.setToolTipText(MessageSuppressionPanel.TOOLTIP_TEXT);
    }
      
    /**
     * compares two checkboxes by checking the description itself.
     */
    public int compareTo(Object o) {
      // Sorting is by String.compareTo, which is case-sensitive, so uppercase labels sort before
      // lowercase ones. Equal labels compare as 0, and a non-checkbox argument throws
      // ClassCastException.
      return this.description.compareTo(((MessageSuppressionCheckBox)o).description);
    }
  }
}
