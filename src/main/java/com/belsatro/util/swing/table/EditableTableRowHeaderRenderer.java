/*
 * Draws a table's row header as a button that copies the table header's border, colors and font,
 * with one marker icon per row. getTableCellRendererComponent records the row and table being
 * painted and sets the fake button model, so a fully selected row looks pressed. RowHeaderIcon
 * then reads that recorded state back through the renderer's query methods while it paints. Lock
 * and entry-row state come from the table model only when it is an EditableRowHeaderTableModel;
 * for any other model both are false. One instance serves every row, so the query methods describe
 * only the row rendered last.
 */
package com.belsatro.util.swing.table;

import com.belsatro.util.swing.IconManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * 
 * A row header renderer that marks the current, the entry
 * and locked rows of a table with an icon.
 *
 */
public class EditableTableRowHeaderRenderer extends JButton implements TableCellRenderer
{
  private static final long serialVersionUID = 1L;

  Icon fooIcon;

  /**
   * Reports both pressed and armed from one flag, so the button's look follows the renderer's
   * selection decision and not mouse input.
   */
  class FakeButtonModel extends DefaultButtonModel
  {
    private static final long serialVersionUID = 1L;
    
    private boolean activated = false;
    
    public boolean isPressed()
    {
      return activated;
    }

    public boolean isArmed()
    {
      return activated;
    }

    public void setActivated(boolean enabled) {
      activated = enabled;
    }
  }  

  /**
   * Picks one of three marker images each time it paints. It reports the current-row marker's size
   * for all three.
   */
  private static class RowHeaderIcon implements Icon, UIResource, Serializable
  {
    private static final long serialVersionUID = 1L;
    
    private Icon currentRowMarkerIcon;
    private Icon entryRowMarkerIcon;
    private Icon lockedRowMarkerIcon;
    
    RowHeaderIcon(Color foreground)
    {
      currentRowMarkerIcon = IconManager.getInstance( getClass(), "icons").getIcon("currentRowMarker"); //$NON-NLS-1$
      entryRowMarkerIcon = IconManager.getInstance( getClass(), "icons").getIcon("entryRowMarker"); //$NON-NLS-1$
      lockedRowMarkerIcon = IconManager.getInstance( getClass(), "icons").getIcon("lockedRowMarker"); //$NON-NLS-1$
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      // The cast holds because this icon is only installed by the renderer's own constructor.
      EditableTableRowHeaderRenderer r = (EditableTableRowHeaderRenderer) c;

      // Locked wins over everything else; the current marker needs a selected row that is neither
      // fully selected nor the entry row; the entry marker comes next; otherwise nothing is drawn.
      // Example: a selected, unlocked entry row gets the entry marker.
      if(r.isRowLocked()) {
        lockedRowMarkerIcon.paintIcon(c, g, x, y);
      }
      else if (r.isRowSelected() && ! r.isFullRowSelected() && ! r.isEntryRow())
      {
        currentRowMarkerIcon.paintIcon(c, g, x, y);
      }
      else if (r.isEntryRow())
      {
        entryRowMarkerIcon.paintIcon(c, g, x, y);
      }
    }

    public int getIconWidth()
    {
      return currentRowMarkerIcon.getIconWidth();
    }

    public int getIconHeight()
    {
      return currentRowMarkerIcon.getIconHeight();
    }
  }

  private FakeButtonModel fbm = new FakeButtonModel();
  
  /**
   * Set only by getTableCellRendererComponent; the query methods dereference currentTable, so they
   * must not run before the first render.
   */
  private int currentRow = -1;
  private JTable currentTable = null;
  
  public EditableTableRowHeaderRenderer(JTable table, boolean dummy) {
    this(table);
  }
  
  public EditableTableRowHeaderRenderer(JTable table)
  {
    JTableHeader header = table.getTableHeader();
    setOpaque(true);
    setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    setHorizontalAlignment(CENTER);
    setForeground(header.getForeground());
    setBackground(header.getBackground());
    setFont(header.getFont());
    // Swapping in the fake model lets the renderer, not the mouse, decide when the button looks
    // pressed.
    setModel(fbm);
    setText(""); //$NON-NLS-1$
    setIcon(new RowHeaderIcon(getForeground()));
  }
  
  public Component getTableCellRendererComponent( JTable table, Object value, 
      boolean isSelected, boolean isFocused, int row, int column )
  {
    currentRow = row;
    currentTable = table;
    // Computed after currentRow and currentTable are updated, because isFullRowSelected reads
    // them.
    fbm.setActivated(isFullRowSelected());
    return this;
  }

  protected boolean isRowSelected()
  {
    boolean isSelected = false;
    // Scans the selected rows and stops at the first match; an empty selection gives false.
    int[] selected = currentTable.getSelectedRows();
    for(int i = 0; i < selected.length && !isSelected; i++) {
      isSelected = (selected[i] == currentRow);
    }
    return isSelected; 
  }
    
  protected boolean isFullRowSelected()
  {
    // The row counts as fully selected when every column is selected or more than one row is.
    // Example: with 5 columns, selecting rows 2 and 3 in one column marks both as full; selecting
    // 3 of 5 columns in a single row does not, so that row shows the current marker.
    return isRowSelected() && 
           (currentTable.getSelectedColumnCount() == currentTable.getColumnCount()
            || currentTable.getSelectedRowCount() > 1);
  }
  
  protected boolean isEntryRow()
  {
    if (currentTable.getModel() instanceof EditableRowHeaderTableModel) {
      EditableRowHeaderTableModel m = (EditableRowHeaderTableModel)(currentTable.getModel());
      return m.isEntryRow(currentRow);
    }
    return false;
  }
  
  protected boolean isRowLocked()
  {
    if (currentTable.getModel() instanceof EditableRowHeaderTableModel) {
      EditableRowHeaderTableModel m = (EditableRowHeaderTableModel)(currentTable.getModel());
      return m.isRowLocked(currentRow);
    }
    return false;
  }

}
