/*
 * Renders a sortable column's header as a button that shows the title, an arrow for the sort
 * direction and a number for the sort priority. For each header cell it reads direction and
 * priority for the model column from the table's SortableTableModel. A positive direction shows
 * the down arrow, a negative one the up arrow, and zero shows none. Number columns are
 * right-aligned, and the column last given to setPressedColumn looks pressed. One instance and its
 * two icons serve every column, so the icon's priority is overwritten before each header cell is
 * painted.
 */
package com.belsatro.util.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class SortButtonRenderer extends JButton implements TableCellRenderer
{
  private static final long serialVersionUID = 1L;

  private int      pressedColumn = -1;
  private BevelArrowIcon downIcon;
  private BevelArrowIcon upIcon;

  public SortButtonRenderer()
  {
    setMargin( new Insets( 0, 0, 0, 0 ) );
    setHorizontalTextPosition( LEFT );

    Font f = getFont();

    setFont( new Font( f.getName(), Font.PLAIN, f.getSize() ) );

    downIcon = new BevelArrowIcon( BevelArrowIcon.DOWN );
    upIcon = new BevelArrowIcon( BevelArrowIcon.UP );
  }

  public Component getTableCellRendererComponent( JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean hasFocus,
                                                  int row, 
                                                  int column)
  {
    // The table's model must be a SortableTableModel, otherwise this cast throws
    // ClassCastException.
    SortableTableModel model = (SortableTableModel)table.getModel();
    int modelColumn = table.convertColumnIndexToModel( column );
    int sortDir = model.getSortDirection( modelColumn );

    if ( sortDir > 0 )
    {
      setIcon( downIcon );
      // The displayed number is one more than the model's priority: priority 0 shows 1, and -1
      // gives 0, which paintIcon leaves undrawn.
      downIcon.setSortPriority( 1 + model.getSortPriority( modelColumn ) );
    }
    else if ( sortDir < 0 )
    {
      setIcon( upIcon );
      upIcon.setSortPriority( 1 + model.getSortPriority( modelColumn ) );
    }
    else
    {
      setIcon( null );
    }

    // Subclasses of Number, such as Integer or Double, are right-aligned, and all other column
    // classes are left-aligned.
    setHorizontalAlignment( Number.class.isAssignableFrom(
            table.getModel().getColumnClass( modelColumn ) ) ? SwingConstants.RIGHT : SwingConstants.LEFT );

    setText( (value == null) ? "" : value.toString() ); //$NON-NLS-1$

    // pressedColumn holds a view index, so it is compared with the view column, not the model
    // column.
    boolean isPressed = (column == pressedColumn);
    getModel().setPressed( isPressed );
    getModel().setArmed( isPressed );

    return this;
  }

  public void setPressedColumn( int col )
  {
    pressedColumn = col;
  }

  /**
   * Draws a filled triangle followed by a priority digit. Its size comes from the bounds of a
   * single digit in the renderer's font: width twice the digit width plus one, height the larger
   * of the digit's width and height.
   */
  private class BevelArrowIcon implements Icon
  {
    public static final int UP = 0;
    public static final int DOWN = 1;
    /**
     * Read once when the icon is built.
     */
    private Color controlDkShadow = UIManager.getColor( "controlDkShadow" );
    private Dimension size;
    private int direction;
    private int sortPriority;
    private Rectangle2D stringBounds;
    private LineMetrics lineMetrics;
    private Polygon downArrow;
    private Polygon upArrow;

    public BevelArrowIcon( int direction )
    {
      this.direction = direction;
      stringBounds = SortButtonRenderer.this.getFont().getStringBounds( "2",
                                                                        new FontRenderContext( null, false, false ) );
      lineMetrics = SortButtonRenderer.this.getFont().getLineMetrics( "2", new FontRenderContext( null, false, false ) );
      size = new Dimension( 2 * (int)( stringBounds.getWidth() ) + 1, Math.max( (int)( stringBounds.getWidth() ), (int)stringBounds
              .getHeight() ) );

      // Odd width puts the apex on a whole pixel. Example: digit width 8 becomes 7, so halfWidth
      // and mid are 3 and right is 6. With size.height 12 the triangle of height 3 starts at y =
      // (12 - 3) / 2 - 1 = 4.
      int width = (int)stringBounds.getWidth();
      if ( width % 2 == 0 )
      {
        width -= 1;
      }
      int halfWidth = width / 2;
      int height = halfWidth;
      int mid = (width / 2);
      int left = 0;
      int right = width - 1;
      int y = ( size.height - height ) / 2 - 1;
      downArrow = new Polygon();
      downArrow.addPoint( left, y );
      downArrow.addPoint( right, y );
      downArrow.addPoint( mid, y + halfWidth );
      upArrow = new Polygon();
      upArrow.addPoint( left, y + halfWidth );
      upArrow.addPoint( right, y + halfWidth );
      upArrow.addPoint( mid, y );

    }

    public void paintIcon( Component c, Graphics g, int x, int y )
    {
      g.setColor( controlDkShadow );
      // The polygons are in icon coordinates, so the origin is moved to the icon and moved back at
      // the end to leave the caller's Graphics as it was.
      g.translate( x, y );
      g.drawPolygon( direction == DOWN ? downArrow : upArrow );
      g.fillPolygon( direction == DOWN ? downArrow : upArrow );
      // The digit is drawn just right of the arrow, at x = digit width + 1, with its baseline at
      // the font ascent.
      if( this.getSortPriority() > 0 )
        g.drawString( Integer.toString( this.getSortPriority() ), ( (int)stringBounds.getWidth() ) + 1, (int)lineMetrics.getAscent() );
      g.translate( -x, -y );
    }

    public int getIconWidth()
    {
      return size.width;
    }

    public int getIconHeight()
    {
      return size.height;
    }

    public void setSortPriority( int priority )
    {
      sortPriority = priority;
    }

    public int getSortPriority()
    {
      return sortPriority;
    }
  }
}
