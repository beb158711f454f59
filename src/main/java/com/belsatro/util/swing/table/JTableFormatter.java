/*
 * Sizes table columns to fit their header and cell contents by asking each header or cell renderer
 * for its component's preferred width. initColumnSizes sets each column's minimum width from the
 * header and raises its preferred width to the widest cell. setColumnSizeToMaxCellWidth raises the
 * minimum width instead. Both add EXTRA_SPACE pixels to the measured width.
 */
package com.belsatro.util.swing.table;

import javax.swing.JTable;

/**
 * Utility class for automatically formatting JTables.
 */
public class JTableFormatter
{
  private static final int EXTRA_SPACE = 7;
  /**
   * Added to the header width whenever the table's model is a SortableTableModel.
   */
  private static final int SORTHEADER_EXTRA_SPACE = 28;

  public static void initColumnSizes( JTable fTable )
  {
    for( int col = 0; col < fTable.getColumnModel().getColumnCount(); col++ )
    {
      int maxWidth = calculateHeadingWidth( fTable, col );
      // Example: header 60 wide, cells 40 and 90 wide gives minimum 67 and preferred 97.
      fTable.getColumnModel().getColumn( col ).setPreferredWidth( maxWidth + EXTRA_SPACE );
      fTable.getColumnModel().getColumn( col ).setMinWidth( maxWidth + EXTRA_SPACE );

      for( int row = 0; row < fTable.getRowCount(); row++ )
      {
        int cellWidth = calculateCellWidth( fTable, col, row );

        if( cellWidth > maxWidth )
        {
          fTable.getColumnModel().getColumn( col ).setPreferredWidth( cellWidth + EXTRA_SPACE );
          maxWidth = cellWidth;
        }
      }
    }
  }

  private static int calculateHeadingWidth( JTable fTable, int col )
  {
    // Renders the header with a null table, so the default header renderer must accept a null
    // table.
    int maxWidth = fTable.getTableHeader().getDefaultRenderer().getTableCellRendererComponent( null,
      fTable.getTableHeader().getColumnModel().getColumn( col ).getHeaderValue(), false, false, 0, col ).getPreferredSize().width;

    if( fTable.getModel() instanceof SortableTableModel )
    {
      maxWidth += SORTHEADER_EXTRA_SPACE;
    }

    return maxWidth;
  }

  private static int calculateCellWidth( JTable fTable, int col, int row )
  {
    // Measures with the renderer the table picks for that cell, unselected and unfocused.
    return fTable.getCellRenderer( row, col ).getTableCellRendererComponent( fTable,
      fTable.getValueAt( row, col ), false, false, row, col ).getPreferredSize().width;
  }

  public static void setColumnSizeToMaxCellWidth( JTable fTable, int col )
	{
		int maxWidth = calculateHeadingWidth( fTable, col );

		fTable.getColumnModel().getColumn( col ).setMinWidth( maxWidth + EXTRA_SPACE );
		
		for( int row = 0; row < fTable.getRowCount(); row++ )
		{
			int cellWidth = calculateCellWidth( fTable, col, row );

			if( cellWidth > maxWidth )
			{
				// Unlike initColumnSizes, the widest cell raises the minimum width, so the column
				// cannot be shrunk below its content. Example: header 50, widest cell 120 gives
				// minimum 127.
				fTable.getColumnModel().getColumn( col ).setMinWidth( cellWidth + EXTRA_SPACE );
				maxWidth = cellWidth;
			}
		}
	}
}
