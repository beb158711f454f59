/*
 * A JTable that sorts rows when the header of a sortable column is clicked. setTableHeader
 * attaches a HeaderListener to each header, and addColumn gives sortable columns a shared
 * SortButtonRenderer. Pressing and releasing the left button sets and clears that renderer's
 * pressed column for the pressed look. A click stops any cell editing and then either replaces the
 * sort with the clicked column or, with Shift held, rebuilds the multi-column sort. Either way the
 * model then resorts. The model must be a SortableTableModel, since the listener and addColumn
 * cast to it.
 */
package com.belsatro.util.swing.table;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** Adds the possibility to sort columns. Sortable columns get a {@link SortButtonRenderer} as header renderer.
 * 
 * Usage: Use instance of this class instead of JTable and a {@link SortableTableModel} for this table.
 * 
 */
public class SortableJTable extends JTable
{
  
  private static final long serialVersionUID = 1L;

  private SortButtonRenderer     renderer;

  /**
   * Listens on the header for left-button presses, releases and clicks and turns them into pressed
   * looks and sort criteria.
   */
  private class HeaderListener extends MouseAdapter
  {
    private JTableHeader  header;

    public HeaderListener( JTableHeader header )
    {
      this.header = header;
    }

    public void mousePressed( MouseEvent e )
    {
      // Only events that carry the left-button modifier are handled.
      if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) == 0 )
      {
        return;
      }

      int col = header.columnAtPoint( e.getPoint() );

      // columnAtPoint gives -1 outside any column.
      if ( col < 0 || col >= getColumnCount() )
        return;
 
      TableColumn tc = getColumnModel().getColumn( col );
      // Columns whose header renderer is not a SortButtonRenderer are ignored here.
      if( null != tc && tc.getHeaderRenderer() instanceof SortButtonRenderer )
        ( (SortButtonRenderer)tc.getHeaderRenderer() ).setPressedColumn( col );
      header.repaint();
    }
    
    public void mouseReleased( MouseEvent e )
    {
      if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) == 0 )
      {
        return;
      }

      int col = header.columnAtPoint( e.getPoint() );

      if ( col < 0 || col >= getColumnCount() )
        return;
      
      TableColumn tc = getColumnModel().getColumn( col );
      if( null != tc && tc.getHeaderRenderer() instanceof SortButtonRenderer )
        ( (SortButtonRenderer)tc.getHeaderRenderer() ).setPressedColumn( -1 );
      header.repaint();
    }
    
    public void mouseClicked( MouseEvent e )
    {
      if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) == 0 )
      {
        return;
      }

      int col = SortableJTable.this.columnAtPoint( e.getPoint() );

      if ( col < 0 || col >= getColumnCount() )
        return;

      int modelCol = SortableJTable.this.convertColumnIndexToModel( col );

      SortableTableModel model = (SortableTableModel)header.getTable().getModel();

      // Columns the model reports as unsortable ignore clicks.
      if ( ! model.isColumnSortable( SortableJTable.this.getColumnModel().getColumn( col ) ) )
        return;
      // Stopping the editor first commits the pending edit before rows are reordered.
      if ( header.getTable().isEditing() )
      {
        header.getTable().getCellEditor().stopCellEditing();
      }

      TableColumn tc = getColumnModel().getColumn( col );
      if( null != tc && tc.getHeaderRenderer() instanceof SortButtonRenderer )
        ( (SortButtonRenderer)tc.getHeaderRenderer() ).setPressedColumn( -1 );

      // Rebuilds the criteria in priority order, criteria[t] = {direction, model column}; columns
      // with a priority outside 0..cols-1 are skipped.
      if ( e.isShiftDown() )
      {
        int cols = model.getColumnCount();
        int criteria[][] = new int[cols][2];

        for ( int j = 0; j < cols; j++ )
        {
          int t = model.getSortPriority( j );
          if ( t < 0 || t >= cols )
          {
            continue;
          }
          criteria[t][0] = model.getSortDirection( j );
          criteria[t][1] = j;

          // Reverses the clicked column's direction only if it is already part of the sort.
          if ( j == modelCol && criteria[t][0] != 0 )
          {
            criteria[t][0] *= -1;
          }
        }

        // Re-adds at most 5 criteria in priority order, stopping at the first slot whose direction
        // is 0. The first call passes true as its third argument and later calls pass false.
        int numCriteria = 5;
        for ( int i = 0; i < cols && i < numCriteria; i++ )
        {
          if ( criteria[i][0] == 0 )
            break;
          model.addCriterium( criteria[i][1], criteria[i][0] > 0, 0 == i );
        }

        // An unsorted clicked column is appended with positive direction; the third argument is
        // true only when no criteria were re-added. Example: column 0 (priority 0, positive) and
        // column 2 (priority 1, negative); Shift-clicking column 2 re-adds 0 then 2, both
        // positive, and Shift-clicking column 3 re-adds those two and then appends 3.
        if ( model.getSortDirection( modelCol ) == 0 )
        {
          model.addCriterium( modelCol, true, criteria[0][0] == 0 );
        }
      }
      else
      {
        // A plain click makes this the only criterion: positive when the column was unsorted or
        // negative, negative when it was positive, so repeated clicks alternate.
        model.addCriterium( modelCol, model.getSortDirection( modelCol ) <= 0, true );
      }
      
      model.resort();
      header.repaint();
    }
  }

  public SortableJTable()
  {
    super();
  }

  public SortableJTable( SortableTableModel model, TableColumnModel cm, ListSelectionModel sm )
  {
    super( model, cm, sm );
  }

  public SortableJTable( SortableTableModel model, TableColumnModel cm )
  {
    super( model, cm );
  }

  public SortableJTable( SortableTableModel model )
  {
    super( model );
  }

  /**
   * JTable's constructors set their default header through here, so every header gets the
   * listener. A null header hides the header, as in JTable.
   */
  public void setTableHeader( JTableHeader th )
  {
    super.setTableHeader( th );
    if( null != th )
      th.addMouseListener( new HeaderListener( th ) );
  }
  
  public void addColumn( TableColumn col )
  {
    super.addColumn( col );
    // Casts the model, so a SortableTableModel must be set before columns are added.
    if( ((SortableTableModel)getModel()).isColumnSortable( col ) )
      col.setHeaderRenderer( getHeaderRenderer( col ) );
  }
  
  public void setModel( SortableTableModel dataModel )
  {
    super.setModel( dataModel );
  }
  
  /**
   * Lazily creates one renderer shared by every sortable column; subclasses may return a different
   * renderer per column.
   */
  protected TableCellRenderer getHeaderRenderer( TableColumn col )
  {
    if( null == renderer )
      renderer = new SortButtonRenderer();
    return renderer;
  }
  
  /**
   * The stored pressed column is a view index, so it is cleared on every SortButtonRenderer before
   * a move, which could otherwise leave a different column looking pressed.
   */
  public void columnMoved(TableColumnModelEvent e)
  {
    int cols = getColumnCount();
    for (int i = 0; i < cols; i++)
    {
        TableCellRenderer renderer = getColumnModel().getColumn(i).getHeaderRenderer();
        if(renderer instanceof SortButtonRenderer)
            ((SortButtonRenderer)renderer).setPressedColumn( -1 );
    }
    
    super.columnMoved( e );
  }
}
