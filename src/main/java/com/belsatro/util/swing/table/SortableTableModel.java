package com.belsatro.util.swing.table;

import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * This interface describes a TableModel that provides direct access to the
 * Comparable in order to perfom sorting.
 */
public interface SortableTableModel extends TableModel {

    /**
     * Return an object to be used as the key for sorting the given value. For
     * example, to sort columns containing dates or java.util.Dates,
     * getComparableAt() should return the long values representing the objects
     * (which Long implements the Comparable interface).
     *
     * @param row index of the row to fetch the Comparable for
     * @param modelColumn index of the column to fetch the Comparable for
     *
     * @return Comparable
     */
    Comparable getComparableAt(int row, int modelColumn);

    /**
     * Exchange two rows in a TableModel. This must fire a TableChangeEvent when
     * successful otherwise the table view will not be repainted updated.
     *
     * @param row1 the first row
     * @param row2 the second row
     */
    void swapRows(int row1, int row2);

    /**
     * Add a sort criterium to this model. 
     * @param modelColumn the column to sort by
     * @param sortAscending the initial sort direction
     * @param clearOldCriteria whether existing criteria are discarded first
     */
    void addCriterium(int modelColumn, boolean sortAscending, boolean clearOldCriteria);

    /**
     * calculate the sort priority of the given column. Less value means a
     * higher sort priority. A Key with index 0 is the most important!. The
     * priority may be higher than the number of columns, though not negative!
     *
     * @param modelColumn column to ask for its sort priority
     *
     * @return priority
     */
    int getSortPriority(int modelColumn);

    /**
     * Ask for the sort Direction of a given column.
     * 
     * @param modelColumn index of the column to ask for its sort direction
     * @return sort direction
     */
    int getSortDirection(int modelColumn);
    
    /**
     * Takes the view's TableColumn, not a model index. SortableJTable asks this in addColumn and
     * on each header click.
     */
    boolean isColumnSortable(TableColumn modelColumn);

	/**
	 * SortableJTable calls this after each change of criteria. It treats a positive
	 * getSortDirection as ascending, a negative one as descending and zero as unsorted, and
	 * priority 0 as the first criterion.
	 */
	void resort();
}
