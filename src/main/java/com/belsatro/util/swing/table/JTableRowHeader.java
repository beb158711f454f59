package com.belsatro.util.swing.table;

import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * 
 * A vertical header for the rows of a table, to be used as the row header view of the table's
 * scroll pane. It is painted by a {@link TableRowHeaderUI} with an
 * {@link EditableTableRowHeaderRenderer} and follows the table's rows, model and selection.
 *
 */
public class JTableRowHeader extends JComponent
{
  private static final long serialVersionUID = 1L;

  private JTable table;
  private TableCellRenderer defaultRenderer;
  private boolean resizingAllowed = true;

  /**
   * Rows added or removed change the size, a changed cell may change a marker.
   */
  private TableModelListener modelListener = new TableModelListener()
  {
    public void tableChanged(TableModelEvent e)
    {
      resizeAndRepaint();
    }
  };

  private ListSelectionListener selectionListener = new ListSelectionListener()
  {
    public void valueChanged(ListSelectionEvent e)
    {
      repaint();
    }
  };

  /**
   * Moves the listeners to a new model or selection model of the table and follows its row height.
   */
  private PropertyChangeListener tableListener = new PropertyChangeListener()
  {
    public void propertyChange(PropertyChangeEvent e)
    {
      // Listeners move from the old model to the new one; without this a replaced model would no
      // longer resize or repaint the header.
      if ("model".equals(e.getPropertyName()))
      {
        ((TableModel)e.getOldValue()).removeTableModelListener(modelListener);
        ((TableModel)e.getNewValue()).addTableModelListener(modelListener);
      }
      else if ("selectionModel".equals(e.getPropertyName()))
      {
        ((ListSelectionModel)e.getOldValue()).removeListSelectionListener(selectionListener);
        ((ListSelectionModel)e.getNewValue()).addListSelectionListener(selectionListener);
      }
      // Any other table property, row height among them, also resizes and repaints.
      resizeAndRepaint();
    }
  };

  public JTableRowHeader(JTable table)
  {
    this.table = table;
    defaultRenderer = new EditableTableRowHeaderRenderer(table);
    // This listener must be added first, so a later setModel or setSelectionModel moves the
    // listeners added below.
    table.addPropertyChangeListener(tableListener);
    table.getModel().addTableModelListener(modelListener);
    table.getSelectionModel().addListSelectionListener(selectionListener);
    // A row shows as fully selected depending on the selected columns too.
    table.getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);
    setUI(TableRowHeaderUI.createUI(this));
  }

  public JTable getTable()
  {
    return table;
  }

  public TableModel getTableModel()
  {
    return table.getModel();
  }

  /**
   * All rows have the height of the table's rows.
   */
  public int getCellHeight()
  {
    return table.getRowHeight();
  }

  public boolean getResizingAllowed()
  {
    return resizingAllowed;
  }

  public TableCellRenderer getDefaultRenderer()
  {
    return defaultRenderer;
  }

  /**
   * @return the row whose header rect holds the point's height: the row count or more below the
   *         rows, negative above them
   */
  public int rowAtPoint(Point point)
  {
    // floorDiv rounds down: with height 16, y = 40 gives row 2 and y = -1 gives row -1, where
    // plain division would give row 0.
    return Math.floorDiv(point.y, getCellHeight());
  }

  public Rectangle getHeaderRect(int row)
  {
    // Row 3 with height 16 starts at y = 48 and spans the whole header width.
    return new Rectangle(0, row * getCellHeight(), getWidth(), getCellHeight());
  }

  public void resizeAndRepaint()
  {
    revalidate();
    repaint();
  }
}
