package com.belsatro.util.swing.table;

import java.util.Iterator;
import java.util.Vector;

/**
 * A default sorter for {@link com.belsatro.util.swing.table.SortableTableModel}s.
 * This sorter can sort a table by various criteria. A criterium is defined by an integer specifying the column
 * and a boolean value specifying the direction e.g. ascending. To sort a table by several criteria
 * just add each criterium with {@link #addCriterium(int, boolean, boolean)}, passing true as the last
 * argument for the first one only.
 * The sort mechanism uses a quick sort algorithm to sort the data. To reverse the sort order of
 * a specific column you can just add that column to the sort criteria with reversed sort order.
 * Sorting is only done if {@link #resort()} is called, after running {@link #resort()}, the
 * sort criteria are unchanged.
 */
public class TableSorter 
{
	private SortableTableModel model;
	private Vector sortCriteria = new Vector();
	
	/**
	 * A default sorter for {@link com.belsatro.util.swing.table.SortableTableModel}s.
	 * This sorter can sort a table by various criteria. A criterium is defined by an integer specifying the column
	 * and a boolean value specifying the direction e.g. ascending. To sort a table by several criteria 
	 * just add each criterium with {@link #addCriterium(int column, boolean ascent, boolean clearSortList)}, 
	 * passing true as the last argument for the first one only.
	 * The sort mechanism uses a quick sort algorithm to sort the data. To reverse the sort order of
	 * a specific column you can just add that column to the sort criteria with reversed sort order.
	 * Sorting is only done if {@link #resort()} is called, after running {@link #resort()}, the
	 * sort criteria are unchanged.
	 */
	public TableSorter(SortableTableModel model)
	{
		this.model  = model;
	}
	
	/**
	 * Adds a sort criterium to this sorter. If <code>clearSortList</code> is true any previous sort
	 * specifications are discarded. Any previous sort order on <code>column</code> is removed.
	 * @param column The column which is used for sorting
	 * @param ascent If true column will be sorted ascending
	 * @param clearSortList If true all previous criteria are discarded
	 */
	public void addCriterium(int column, boolean ascent, boolean clearSortList)
	{
		if (clearSortList)
		{
			sortCriteria.clear();
		}
		
		// Remove any previous criterium for that column
		for (int i = 0; i < sortCriteria.size(); i++) 
		{
			// Removing at i shifts the next element into i, and the loop skips it. Only one entry
			// per column normally exists, since each add removes the old one first.
			if (((SortCriterium) sortCriteria.get(i)).getColumnIndex() == column)
				sortCriteria.remove(i);
		}
		
		// New criteria go last, so they only break ties left by the earlier ones.
		sortCriteria.add(new SortCriterium(column, ascent));
	}
		
	/**
	 * Returns the column's sort priority or -1 if the column is not sorted.
	 * The column sorted first has priority 0, the second priority 1 and so on.
	 * @param column the column index
	 * @return The column's sort priority
	 */
	public int getSortPriority(int column)
	{
		// The priority is the position in sortCriteria. For example, after adding column 3 and
		// then column 1, column 1 has priority 1.
		int priority = 0;
		for (Iterator iter = sortCriteria.iterator(); iter.hasNext();)
		{
			SortCriterium c = (SortCriterium) iter.next();
			if (c.columnIndex == column)
				return priority;
			priority++;
		}
		return -1;		
	}
	
	/** 
	 * Returns 1 if the column is sorted ascending, -1 if sorted descending and 0 if not sorted.
	 * @param column the column index
	 * @return the column's sort direction
	 */
	public int getSortDirection(int column)
	{
		for (Iterator iter = sortCriteria.iterator(); iter.hasNext();) 
		{
			SortCriterium c = (SortCriterium) iter.next();
			if (c.columnIndex == column)
			{
				return c.isAscent ? 1 : -1;		
			}
		}
		return 0; // Not sorted
	}
		
	/**
	 * Quick sort of the rows between <code>lo</code> and <code>rr</code> inclusive.
	 */
	private void sortQuick(int lo, int rr)
	{
		// Ranges of zero or one row are already sorted. rr = -1 from an empty model also stops
		// here.
		if (rr - lo <= 0)
		{
			return;
		}
		
		// Choose the pivot element
		int pivot = rr;
		int l = lo - 1;
		int r = rr;
		
		// Partition around the pivot
		while (true)
		{
			// Cannot run past the end: the pivot row itself compares equal and stops the scan at
			// rr at the latest.
			while (compareRows(++l, pivot) < 0)
				;
			// The scan is bounded by 0 and not by lo, so in a sub-range it may move below lo. l <
			// r then fails and the loop ends.
			while (r > 0)
			{
				if (compareRows(--r, pivot) <= 0)
					break;
			}
			
			if (l < r)
			{
				model.swapRows(l, r);
			}
			else
			{
				break;
			}
		}
		
		// Moves the pivot row to its final position l. Every row before l compares at most equal
		// to it.
		model.swapRows(l, rr);
		
		sortQuick(lo, l - 1);
		sortQuick(l + 1, rr);
	}
	
	/**
	 * Compares the two rows specified by <code>row1</code> and <code>row2</code> comparing the values
	 * of each column in the sort order.
	 * @param row1 the first row to compare
	 * @param row2 the second row to compare
	 * @return 0 if row1 is equal to row2, a value less than 0 if row1 is less than row2 
	 * and greate than 0 if row1 is greater than row2.
	 */
	private int compareRows(int row1, int row2)
	{
		int result   = 0;  // By default they are equal
		
		for (int i = 0; i < sortCriteria.size() && 0 == result; i++) 
		{
			SortCriterium crit = (SortCriterium) sortCriteria.get(i);
			boolean ascent = crit.isAscent();
			int column     = crit.getColumnIndex();
			
			Comparable a   = model.getComparableAt(row1, column);
			Comparable b   = model.getComparableAt(row2, column);
			
			// A null value sorts before any non-null value. Descending order flips this as well.
			if (null == a && null == b)
			{
				result = 0;
			}
			else if (null == a)
			{
				result = -1;
			}
			else if (null == b)
			{
				result = 1;
			}
			else
			try 
			{
				result = a.compareTo(b);
			}
			catch (ClassCastException e)
			{
				// Values of incompatible types fall back to comparing their string forms.
				result = a.toString().compareTo(b.toString());
			}
			
			// Descending cases
			if (!ascent)
				result = -result;
		}
		
		return result;
	}
	
	/**
	 * Resorts the table based on the criteria specified by the add-methods.
	 */
	public void resort()
	{
		// Sorts the whole model in place through swapRows. The criteria stay as they are, so
		// calling it again after data changes re-sorts the same way.
		sortQuick(0, model.getRowCount() - 1);
	}

	private class SortCriterium 
	{
		private boolean isAscent    = false;
		private int     columnIndex = -1;
		
		SortCriterium(int column, boolean ascent)
		{
			isAscent    = ascent;
			columnIndex = column;
		}
		
		protected boolean isAscent()
		{
			return isAscent;
		}
		
		protected int getColumnIndex() 
		{
			return columnIndex;
		}
	}


	/**
	 * Returns the index of the first row greater than <code>obj</code>
	 * @param row the object to compare to the rows in the table 
	 * by using the column sort criteria
	 * @return the index of the first row in $this->model that is
	 * more than $obj in column sort order
	 * @see #getInsertionIndex(Comparable[]) 
	 */
	public int getInsertionIndex(Comparable[] row)
	{  
	   	// Linear scan. With no criteria every comparison is 0, so the result is the row count.
	   	int index = 0;
	   	
	   	for (index = 0; index < model.getRowCount(); index++)
	   	{
	   		if (compareRowToComparables(row, index, 0) > 0)
	   			break; 
	   	}
	   	
	    return index;
	}
	
	/**
	 * Returns the comparision value of a comparable array <code>obj</code> with
	 * a row in the model specified by the index <code>row</code>. 
	 * This does basically the same as {@link #compareRows(int, int)}, but 
	 * compares the array <code>obj</code> with the row of the model.
	 * @param obj the array containing the objects to comapare against in column sort order
	 * @param row the index of the row to compare to $obj in column sort order
	 * @param result the initial comparison value; criteria are only evaluated while it is 0
	 * @return the comparison between the row specified by <code>row</code> and <code>obj</code>. 
	 * According to the compareTo-contract the return value is < 0 if the row
	 * is less than <code>obj</code>, 0 if both are equal or > 0 if the row is greater than 
	 * <code>obj</code>.
	 */ 
	private int compareRowToComparables(Comparable[] obj, int row, int result)
	{
		for (int i = 0; i < sortCriteria.size() && 0 == result; i++)
		{
			SortCriterium crit = (SortCriterium) sortCriteria.get(i);
			boolean ascent = crit.isAscent();
			int column = crit.getColumnIndex();

			Comparable a = model.getComparableAt(row, column);
			// obj is indexed by model column, so it must be at least as long as the highest sorted
			// column index.
			Comparable b = obj[column];
			
			if (a == null && b == null)
			{
				result = 0;
			}
			else if (a == null)
			{
				result = -1;
			}
			else if (b == null)
			{
				result = 1;
			}
			else
			{
				// Unlike compareRows, there is no ClassCastException fallback here, so mixed types
				// throw.
				result = a.compareTo(b);
			}

			if (!ascent)
				result = -result;
		}

		return result;
	}
}
