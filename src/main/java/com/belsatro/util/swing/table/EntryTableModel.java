package com.belsatro.util.swing.table;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * 
 * A TableModel that allows to edit an entry row and
 * that is able to append new rows to a master TableModel
 * that supports adding new rows.
 *
 */
public class EntryTableModel extends AbstractTableModel implements EditableRowHeaderTableModel
{
  private static final long serialVersionUID = 1L;

  private AppendableTableModel master = null;
  private Vector fields = new Vector();
  
  private boolean isEdited = false;
  
  public EntryTableModel(AppendableTableModel master)
  {
    super();
    this.master = master;
  }
    
  public String getColumnName(int column)
  {
    return master.getColumnName(column);
  }

  public int getColumnCount()
  {
    return master.getColumnCount();
  }

  /**
   * Always exactly one row, the entry row. Column count and names come from the master.
   */
  public int getRowCount()
  {
    return 1;
  }
  
  public Object getValueAt(int row, int column)
  {
    ensureCapacity(column);
    return fields.get(column);
  }

  /**
   * Pads with nulls up to the index, then puts a no-arg instance of the master's column class into
   * that slot only. For size 1 and column 3, three nulls are added and index 3 is filled, while 1
   * and 2 stay null. Any failure is swallowed and leaves the slot null.
   */
  private void ensureCapacity(int column)
  {
    if(column >= fields.size() || null == fields.get(column)){
      try{
        while (column >= fields.size())
        {
          fields.addElement(null);
        }
        fields.setElementAt(master.getColumnClass(column).newInstance(), column);
      }catch(Exception ex){}
    }
  }
    
  public void setValueAt(Object aValue, int row, int column)
  {
    ensureCapacity(column);
    fields.setElementAt(aValue, column);
    isEdited = true;
    fireTableCellUpdated(row, column);
  }

  public boolean isCellEditable(int row, int column)
  {
    return true;
  }
  
  public void clear()
  {
    // After clearing, the next read creates fresh default values.
    fields.removeAllElements();
    isEdited = false;
    fireTableRowsUpdated(0, 0);
  }
  
  /**
   * Returns false when nothing was set since construction or the last clear. The array holds every
   * column, those not set with their default value.
   */
  public boolean appendRow()
  {
    if(!isEdited)
      return false;
    
    for (int column = 0; column < getColumnCount(); column++)
      ensureCapacity(column);
    return master.appendRow(fields.toArray());  
  }

  public boolean isEdited()
  {
    return isEdited;
  }

  public boolean isRowLocked(int row)
  {
    return false;
  }

  public boolean isEntryRow(int row)
  {
    return true;
  }
    
}
