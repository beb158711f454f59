/*
 * Declares a table model that accepts a new row of values.
 */
package com.belsatro.util.swing.table;

import javax.swing.table.TableModel;

public interface AppendableTableModel extends TableModel {

    boolean appendRow(Object[] values);

}
