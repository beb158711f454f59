/*
 * Declares per-row queries: whether a row is locked or is an entry row.
 */
package com.belsatro.util.swing.table;

public interface EditableRowHeaderTableModel {

    boolean isRowLocked(int row);

    boolean isEntryRow(int row);

}
