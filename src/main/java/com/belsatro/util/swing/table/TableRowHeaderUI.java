/*
 * Draws a row header beside a JTable and turns mouse input on it into row selection, row-height
 * resizing and automatic scrolling. installUI binds the UI to a header component, adds a
 * CellRendererPane and registers one MouseInputHandler; uninstallUI undoes this, and every other
 * method reads the shared header field, so they only work while the UI is installed. paint asks
 * the header's default renderer for one component per visible row and stamps it into the clip
 * through the renderer pane. The handler either resizes all rows, when pressed within two pixels
 * of a row boundary, or selects whole rows. A selection drag past the visible area starts a daemon
 * AutoScroller that keeps scrolling and extending the selection until the pointer returns or the
 * button is released.
 */
package com.belsatro.util.swing.table;

import com.belsatro.util.swing.TGASwingUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.TableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class TableRowHeaderUI extends TableHeaderUI
{
	/**
	 * The scroller moves the table's visible rectangle 5 pixels per step and sleeps 10 ms between
	 * steps, on top of the time the step itself takes on the event thread.
	 */
	private static final int AUTOSCROLL_INCREMENT = 5;
	private static final int AUTOSCROLL_DELAY     = 10; // in ms
	
    /**
     * Set by installUI and cleared by uninstallUI; the listener, paint and size methods all
     * dereference it.
     */
    protected JTableRowHeader header;
    protected CellRendererPane rendererPane;
    protected MouseInputListener mouseInputListener;
    
    public class MouseInputHandler implements MouseInputListener
    {
    	/**
    	 * Set only in mousePressed, so every drag offset is measured from the press point, not
    	 * from the previous drag event.
    	 */
    	private int     lastEffectiveMouseY;      // The y coordinate where the drag has begun
    	private int     resizeStartHeight = -1;   // The start height of the resizing operation, -1 if no resize
    	private int     rowSelectStart    = -1;   // The index of the the row where the select drag has begun
		private AutoScroller autoScroller = null;

        /**
         * Each loop pass runs scrollTableVertical on the event thread through invokeAndWait, then
         * sleeps; any exception from that call is swallowed and the loop goes on until goAway is
         * set.
         */
        private class AutoScroller extends Thread
        {
        	private boolean directionDown = true;
        	private boolean goAway = false;
        	
        	/**
        	 * Starts itself as a daemon thread, so a scroller still running cannot keep the JVM
        	 * alive.
        	 */
        	public AutoScroller()
        	{
        		new Thread(this);
        		setDaemon(true);
        		start();
        	}

            public void run() 
            {
            	while (!goAway)
            	{
            		try
            		{
            			TGASwingUtil.invokeAndWait(new Runnable()
            			{
            				public void run()
            				{
            					scrollTableVertical(directionDown);
            				}
            			});
            		}
            		catch (Exception e) {}
            		try
            		{
            			Thread.sleep(AUTOSCROLL_DELAY);
            		}
            		catch (InterruptedException e) {}
            	}
            }		
            
            public void goAway()
            {
            	goAway = true;
            }
            
            public void setDirectionDown(boolean dir)
            {
            	directionDown = dir;
            }
        }		
        
    	/// From MouseListener
    	public void mouseClicked(MouseEvent e)
    	{
            // rowAtPoint gives the row count or more below the last row, so a click below the rows
            // selects nothing.
            int idx = getRowIndexAtY(e.getPoint().y);

    		// Row -1 and rows at or past the row count are ignored here, so such clicks leave the
    		// selection unchanged.
    		if (idx >= 0 && header.getTable().getRowCount() > idx)
    		{
    			header.getTable().setRowSelectionInterval(idx, idx);
    			// Selecting every column makes the whole row appear selected, not just one cell.
    			header.getTable().setColumnSelectionInterval(0, header.getTableModel().getColumnCount() - 1);
    		}
    	}
    	
    	public void mousePressed(MouseEvent e)
    	{
    		Point mousep = e.getPoint();
    		lastEffectiveMouseY = mousep.y;

    		// A press near a row boundary begins a resize; rowSelectStart is reset so the drag
    		// does not also select.
    		if (isResize(lastEffectiveMouseY))
    		{
    			resizeStartHeight = header.getTable().getRowHeight();
    			rowSelectStart = -1;
    		}
    		else
    		{
    			resizeStartHeight = -1;
    			// Anchor for drag selection; it may be -1 or past the last row, and later code
    			// checks both cases.
    			rowSelectStart = getRowIndexAtY(mousep.y);
    			
    			// Also do other select things
    			int idx = getRowIndexAtY(e.getPoint().y);

    			if (idx >= 0 && header.getTable().getRowCount() > idx)
    			{
    				header.getTable().setRowSelectionInterval(idx, idx);
    				header.getTable().setColumnSelectionInterval(0, header.getTableModel().getColumnCount() - 1);
    			}
    		}
    	}
    	
        // Sets the cursor only if it differs from the current one
    	private void setCursor(Cursor c)
    	{
    		if (header.getCursor() != c)
    		{
	    		header.setCursor(c);
    		}
    	}    	
    	
    	private boolean isResize(int y)
    	{
    		// Example with a cell height of 20: y=41 gives ry=1 and y=59 gives ry=19, both resize;
    		// y=50 gives ry=10, no resize. The band is four pixels around each boundary, plus the
    		// top two pixels of the first row.
    		int rowh  = header.getCellHeight();
    		int ry = y % rowh;
    		
    		return ry < 2 || ry >= rowh - 2;
    	}
    	
    	public void mouseMoved(MouseEvent e)
    	{
    		if (header.getResizingAllowed() && isResize(e.getPoint().y))
    		{
    			setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
    		}
    		else
    		{
    			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    		}
    	}    
    	
    	public void mouseDragged(MouseEvent e)
    	{
    		int ey = e.getY();
    		// Total offset from the press point; a drag back to the press y yields 0 and does
    		// nothing.
    		int dy = ey - lastEffectiveMouseY;    		
    		
    		if (0 == dy)
    			return;

    		// Consider only resizeStartHeight if not -1 
    		if (resizeStartHeight >= 0)
    		{
    			// Example: start height 16 dragged up 10 gives 6; dragged up 20 gives -4, which is
    			// clamped to 2.
    			int newHeight = resizeStartHeight + dy;
    			
    			if (newHeight < 2)
    				newHeight = 2;
    			
	    		header.getTable().setRowHeight(newHeight);
    			// The header's size is derived from the cell height, so it must be recomputed
    			// along with the table.
    			header.resizeAndRepaint();
    		}
    		// else, we do a row selection drag
    		
    		Rectangle vr = header.getVisibleRect();    		

    		// Only true for a selection drag; a resize drag leaves rowSelectStart at -1 and skips
    		// this block.
    		if (rowSelectStart >= 0)
    		{
	            int ri = getRowIndexAtY(e.getPoint().y);
	            
	    		// Clamps to the last row when the pointer is below the rows, and to the first above
	    		// them.
	    		if (ri >= header.getTable().getRowCount())
	    			ri = header.getTable().getRowCount() - 1;
	    		if (ri < 0)
	    			ri = 0;

	    		// Also do other select things
	    		if (header.getTable().getRowCount() > rowSelectStart)
	    		{
	    			// The anchor may lie after ri, which selects upward; either order is accepted.
	    			header.getTable().setRowSelectionInterval(rowSelectStart, ri);
	    			header.getTable().setColumnSelectionInterval(0, header.getTableModel().getColumnCount() - 1);
	    		}
	
	    		// Now check for autoscrolling
	    		if (ey > vr.y + vr.height)
	    		{
	    			// A single scroller is reused per drag; only its direction changes when the
	    			// pointer crosses to the other side.
	    			if (null == autoScroller)
	    				autoScroller = new AutoScroller();
	    			autoScroller.setDirectionDown(true);
	    		}
	    		if (ey < vr.y)
	    		{
	    			if (null == autoScroller)
	    				autoScroller = new AutoScroller();
	    			autoScroller.setDirectionDown(false);
	    		}
    		}
    		
    		// check for autoscroll stop
    		if (null != autoScroller)
    		{
    			// The pointer is back within the visible vertical range, so scrolling stops; this
    			// check also runs during resize drags.
    			if (ey <= vr.height + vr.y && ey >= vr.y)
    			{
    				autoScroller.goAway();
    				autoScroller = null;
    			}
    		}
    	}
    	
    	/**
    	 * Runs on the event thread, called from AutoScroller. It shifts the table's visible
    	 * rectangle by one increment, then extends the selection from the anchor to the row at the
    	 * header's visible edge. Example: a header view with y=100 and height 200, scrolling down,
    	 * selects up to the row at y=300.
    	 */
    	private void scrollTableVertical(boolean down)
    	{
    		Rectangle tableVis = header.getTable().getVisibleRect();
    		
    		// Scroll the area
    		tableVis.translate(0, down ? AUTOSCROLL_INCREMENT : -AUTOSCROLL_INCREMENT);
    		// The table's enclosing scroll pane moves the header too, so the header's visible
    		// rectangle read next reflects the new position.
    		header.getTable().scrollRectToVisible(tableVis);
    		
    		// Also, redo autoselection; a press below the rows selects nothing
    		if (rowSelectStart >= 0 && header.getTable().getRowCount() > rowSelectStart)
    		{
    			// ri is the row at the visible edge in scroll direction
				int ri = getRowIndexAtY(down 
						? header.getVisibleRect().y + header.getVisibleRect().height 
						: header.getVisibleRect().y);
    			
	    		if (ri >= header.getTable().getRowCount())
	    			ri = header.getTable().getRowCount() - 1;
	    		if (ri < 0)
	    			ri = 0;
	    		
	    		header.getTable().setRowSelectionInterval(rowSelectStart, ri);
    			header.getTable().setColumnSelectionInterval(0, header.getTableModel().getColumnCount() - 1);
	    	}
    	}
    	
    	/**
    	 * Only the scroller is stopped; the resize and selection state stay as they are until the
    	 * next press sets them again.
    	 */
    	public void mouseReleased(MouseEvent e)
    	{
    		// goaway
    		if (null != autoScroller)
    		{
				autoScroller.goAway();
				autoScroller = null;
    		}    		
    	}    	

    	public void mouseEntered(MouseEvent e)
    	{
    		// Don't use this event
    	}
    	
    	public void mouseExited(MouseEvent e)
    	{
    		// Don't use this event
    	}
    }    
    
    protected MouseInputListener createMouseInputListener()
    {
        return new MouseInputHandler();
    }    
    
    /**
     * A new instance per component, because each instance holds its own header, pane and listener.
     */
    public static ComponentUI createUI(JComponent p)
    {
        return new TableRowHeaderUI();
    }
    
    public void installUI(JComponent c)
    {
        // The component must be a JTableRowHeader, or this cast throws ClassCastException.
        header = (JTableRowHeader)c;
        
        rendererPane = new CellRendererPane();
        header.add(rendererPane);
        installDefaults();
        installListeners();
        installKeyboardActions();
    }
    
    protected void installDefaults()
    {
        LookAndFeel.installColorsAndFont(header, "TableHeader.background", "TableHeader.foreground", 
                "TableHeader.font");
    }
    
    protected void installListeners()
    {
        mouseInputListener = createMouseInputListener();
        header.addMouseListener(mouseInputListener);
        header.addMouseMotionListener(mouseInputListener);
    }
    
    protected void installKeyboardActions()
    {
    }
    
    public void uninstallUI(JComponent c)
    {
        uninstallDefaults();
        uninstallListeners();
        uninstallKeyboardActions();
        
        // Listeners are removed before header is cleared because uninstallListeners reads it.
        header.remove(rendererPane);
        rendererPane = null;
        header = null;
    }
    
    protected void uninstallDefaults()
    {
    }
    
    protected void uninstallListeners()
    {
        header.removeMouseListener(mouseInputListener);
        header.removeMouseMotionListener(mouseInputListener);
        mouseInputListener = null;
    }
    
    protected void uninstallKeyboardActions()
    {
    }    

    public void paint(Graphics g, JComponent c)
    {
        // With no rows there is nothing to paint, and the row lookups below are never reached.
        if(header.getTableModel().getRowCount() <= 0)
            return;
        Rectangle clip = g.getClipBounds();
        Rectangle cell = null;
        TableModel tableModel = header.getTableModel();
        int first = getRowIndexAtY(clip.y);
        int last = getRowIndexAtY((clip.y + clip.height) - 1);
        // A clip reaching past the last row gives an index past it. That is clamped to the last
        // row so the loop stays in range.
        if(first == -1)
            first = 0;
        if(last == -1 || last >= tableModel.getRowCount())
            last = tableModel.getRowCount() - 1;
        // Painting starts at the first row's rectangle and then steps down by the cell height.
        // Example: first=3 and height 20 draw at that rectangle's y, then y+20, y+40, up to last.
        cell = header.getHeaderRect(first);
        int cellHeight = header.getCellHeight();
        cell.height = cellHeight;
        int i = first;
        // Same as looping i from first through last inclusive.
        do
        {
            if(i > last)
                break;
            paintCell(g, cell, i, header.getTable(), header.getDefaultRenderer());
            cell.y += cellHeight;
            i++;
        } while(true);
        // Detaches the renderer components once stamped so the pane keeps no children between
        // paints.
        rendererPane.removeAll();
    }

    private int getRowIndexAtY(int y)
    {
        return header.rowAtPoint(new Point(0, y));
    }
 

	private void paintCell(Graphics g, Rectangle cellRect, int row, JTable table, TableCellRenderer renderer) 
	{
		// The renderer gets a null value and column -1, only the row index, and must build its
		// content from the row number alone.
		Component component = renderer.getTableCellRendererComponent(table, null, false, false, row, -1);
    	rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
	}

	private int getHeaderWidth() 
	{
		TableModel tm = header.getTableModel();
    	TableCellRenderer renderer = header.getDefaultRenderer();
		// The row count is passed as the row, one past the last row. The width is the preferred
		// width of this component.
		Component component = renderer.getTableCellRendererComponent(header.getTable(), null, false, false, tm.getRowCount(), -1);
		return component.getPreferredSize().width;
	}    
	
	/**
	 * Example: a long height of 3,000,000,000 is capped at Integer.MAX_VALUE before the cast to
	 * int.
	 */
	private Dimension createHeaderSize(long height) {
        if(height > Integer.MAX_VALUE)
            height = Integer.MAX_VALUE;
        return new Dimension(getHeaderWidth(), (int)height);
    }    

    /**
     * Minimum, preferred and maximum sizes are the same, so layouts give the header a fixed size:
     * renderer width by cell height times row count, e.g. 20 times 50 rows = 1000.
     */
    public Dimension getMinimumSize(JComponent c)
    {
        long height = header.getCellHeight() * header.getTableModel().getRowCount();
        return createHeaderSize(height);
    }

    public Dimension getPreferredSize(JComponent c)
    {
        return getMinimumSize(c);
    }

    public Dimension getMaximumSize(JComponent c)
    {
        return getMinimumSize(c);
    }
}
