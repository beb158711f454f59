/*
 * Model keeps its sort state in a TableSorter that works on the model's own rows through
 * getComparableAt and swapRows. The test sorts the table with synthetic clicks on the header, with
 * or without shift. It checks the order by the first letter of each name, and reads direction and
 * priority back from the model. JTableFormatter column sizing and hiding the header are checked
 * separately.
 */
package com.belsatro.util.swing.table;

import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.junit.Test;

public class SortableJTableTest {

  /** A sortable model as a caller writes it, sorting through a TableSorter. */
  static class Model extends DefaultTableModel implements SortableTableModel {
    private static final long serialVersionUID = 1L;
    /**
     * Field initializers run after the super constructor, so the sorter is created once the three
     * rows are in place.
     */
    private final TableSorter sorter = new TableSorter(this);

    Model() {
      super(new Object[][] { { "b", 2 }, { "a", 2 }, { "a long name in the cells", 1 } }, new Object[] { "Name", "N" });
    }

    public Comparable getComparableAt(int row, int modelColumn) {
      return (Comparable) getValueAt(row, modelColumn);
    }

    /**
     * Swaps the raw row vectors and fires a data change so that the table shows the new order.
     */
    public void swapRows(int row1, int row2) {
      Collections.swap(dataVector, row1, row2);
      fireTableDataChanged();
    }

    public void addCriterium(int modelColumn, boolean sortAscending, boolean clearOldCriteria) {
      sorter.addCriterium(modelColumn, sortAscending, clearOldCriteria);
    }

    public int getSortPriority(int modelColumn) {
      return sorter.getSortPriority(modelColumn);
    }

    public int getSortDirection(int modelColumn) {
      return sorter.getSortDirection(modelColumn);
    }

    public boolean isColumnSortable(TableColumn column) {
      return true;
    }

    public void resort() {
      sorter.resort();
    }
  }

  private static void clickHeader(SortableJTable table, int column, boolean shift) {
    JTableHeader header = table.getTableHeader();
    // The point lies 5 pixels inside the header cell of the column, and shift adds a criterion
    // instead of replacing the existing ones.
    int x = header.getHeaderRect(column).x + 5;
    int modifiers = InputEvent.BUTTON1_DOWN_MASK | (shift ? InputEvent.SHIFT_DOWN_MASK : 0);
    header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, modifiers, x, 5, 1, false, MouseEvent.BUTTON1));
  }

  private static String names(SortableJTable table) {
    String result = "";
    for (int row = 0; row < table.getRowCount(); row++) {
      result += ((String) table.getValueAt(row, 0)).charAt(0);
    }
    return result;
  }

  @Test
  public void sortsOnHeaderClicksAndFormatsColumns() throws Exception {
    onEdt(() -> {
      Model model = new Model();
      SortableJTable table = new SortableJTable(model);
      // Ascending by name gives "a", "a long…", "b", which reads "aab"; a second click reverses it
      // to "baa" with direction -1. After a click on N and a shift-click on Name, N ranks first.
      // Its value 1 puts the long name on top, and the tie at 2 is broken by name: "aab".
      clickHeader(table, 0, false);
      assertEquals("aab", names(table));
      clickHeader(table, 0, false);
      assertEquals("baa", names(table));
      assertEquals(-1, model.getSortDirection(0));
      clickHeader(table, 1, false);
      clickHeader(table, 0, true);
      assertEquals(0, model.getSortPriority(1));
      assertEquals(1, model.getSortPriority(0));
      assertEquals("aab", names(table));
      assertEquals("a long name in the cells", table.getValueAt(0, 0));

      // The long text makes the Name column wider than its minimum, while the short numbers leave
      // N at its minimum width.
      JTableFormatter.initColumnSizes(table);
      TableColumn name = table.getColumnModel().getColumn(0);
      TableColumn n = table.getColumnModel().getColumn(1);
      assertTrue(name.getPreferredWidth() > name.getMinWidth());
      assertEquals(n.getMinWidth(), n.getPreferredWidth());
    });
  }

  /** Fault: hiding the header with a null header, as JTable permits, threw a NullPointerException. */
  @Test
  public void headerCanBeHidden() throws Exception {
    onEdt(() -> {
      SortableJTable table = new SortableJTable(new Model());
      table.setTableHeader(null);
      assertNull(table.getTableHeader());
    });
  }
}
