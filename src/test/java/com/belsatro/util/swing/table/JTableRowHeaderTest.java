/*
 * Checks JTableRowHeader in two ways, with no window involved. Painting the header into an image
 * and sampling the centre pixel of each row gives that row's marker. Synthetic mouse events on the
 * header check how it selects whole table rows. An EntryTableModel placed over the same Master
 * model checks the entry row and how it appends to the master. The master's appended field records
 * what that append passed on.
 */
package com.belsatro.util.swing.table;

import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.junit.Test;

/**
 * The marker icons of the library are blank; the test resources put coloured ones in their place
 * (current red, entry green, locked blue).
 */
public class JTableRowHeaderTest {

  /** A master model as a caller supplies it: row 1 is locked, appended rows are recorded. */
  static class Master extends DefaultTableModel implements AppendableTableModel, EditableRowHeaderTableModel {
    private static final long serialVersionUID = 1L;
    /**
     * Values from the last appendRow call, or null if none was made, so a test can see exactly
     * what the entry model handed over.
     */
    Object[] appended;

    Master() {
      super(new Object[][] { { "a", "1", "x" }, { "b", "2", "y" }, { "c", "3", "z" }, { "d", "4", "w" } },
          new Object[] { "A", "B", "C" });
    }

    public Class<?> getColumnClass(int column) {
      return String.class;
    }

    public boolean appendRow(Object[] values) {
      appended = values;
      addRow(values);
      return true;
    }

    /**
     * Only row 1 is locked, which gives the "locked" marker in the second position.
     */
    public boolean isRowLocked(int row) {
      return row == 1;
    }

    /**
     * The master itself has no entry rows, so an entry marker can only come from the
     * EntryTableModel header.
     */
    public boolean isEntryRow(int row) {
      return false;
    }
  }

  /** The marker each row of the header shows: current, entry, locked or - for none. */
  private static String markers(JTableRowHeader header) {
    // The header has no parent to lay it out, so it is sized to its preferred size before
    // painting. Only pure red, green or blue count as markers; any other pixel reads as "-". For
    // example, with a cell height of 16, row 2 is sampled at y 40.
    header.setSize(header.getPreferredSize());
    BufferedImage image = new BufferedImage(header.getWidth(), header.getHeight(), BufferedImage.TYPE_INT_RGB);
    header.paint(image.createGraphics());
    String result = "";
    for (int row = 0; row < header.getTableModel().getRowCount(); row++) {
      int rgb = image.getRGB(header.getWidth() / 2, row * header.getCellHeight() + header.getCellHeight() / 2);
      String marker = rgb == 0xffff0000 ? "current" : rgb == 0xff00ff00 ? "entry" : rgb == 0xff0000ff ? "locked" : "-";
      result += (row == 0 ? "" : " ") + marker;
    }
    return result;
  }

  /**
   * The button-down mask is set for press, drag and click but cleared for release, as it is for a
   * real button that has just been let go. An x of 5 keeps the point inside the header.
   */
  private static void mouse(JTableRowHeader header, int id, int y) {
    header.dispatchEvent(new MouseEvent(header, id, 0, id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
        5, y, 1, false, MouseEvent.BUTTON1));
  }

  private static void click(JTableRowHeader header, int y) {
    mouse(header, MouseEvent.MOUSE_PRESSED, y);
    mouse(header, MouseEvent.MOUSE_RELEASED, y);
    mouse(header, MouseEvent.MOUSE_CLICKED, y);
  }

  @Test
  public void rowHeaderMarksAndSelectsRowsAndEntryRowIsAppended() throws Exception {
    onEdt(() -> {
      Master master = new Master();
      JTable table = new JTable(master);
      JTableRowHeader header = new JTableRowHeader(table);
      // Row 2 becomes the current row; with row 1 locked this gives "- locked current -".
      table.changeSelection(2, 0, false, false);
      assertEquals("- locked current -", markers(header));

      int h = header.getCellHeight();
      // Dragging from the middle of row 0 to the middle of row 2 selects rows 0 to 2 across all
      // three columns.
      mouse(header, MouseEvent.MOUSE_PRESSED, h / 2);
      mouse(header, MouseEvent.MOUSE_DRAGGED, 2 * h + h / 2);
      mouse(header, MouseEvent.MOUSE_RELEASED, 2 * h + h / 2);
      assertArrayEquals(new int[] { 0, 1, 2 }, table.getSelectedRows());
      assertEquals(3, table.getSelectedColumnCount());
      click(header, 3 * h + h / 2);
      assertArrayEquals(new int[] { 3 }, table.getSelectedRows());

      // The entry model shows a single row marked as entry. Once its three cells are filled,
      // appendRow adds a fifth row to the master, and the first header then shows no current row.
      EntryTableModel entry = new EntryTableModel(master);
      JTableRowHeader entryHeader = new JTableRowHeader(new JTable(entry));
      assertEquals("entry", markers(entryHeader));
      entry.setValueAt("e", 0, 0);
      entry.setValueAt("5", 0, 1);
      entry.setValueAt("v", 0, 2);
      assertTrue(entry.appendRow());
      assertEquals(5, master.getRowCount());
      assertEquals("- locked - - -", markers(header));
      assertArrayEquals(new Object[] { "e", "5", "v" }, master.appended);
    });
  }

  /** Fault: the header took the height of its renderer's label for its width, and cut the labels. */
  @Test
  public void headerIsAsWideAsItsRowLabels() throws Exception {
    onEdt(() -> {
      JTable table = new JTable(new Master());
      DefaultTableCellRenderer numbers = new DefaultTableCellRenderer() {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focused,
            int row, int column) {
          return super.getTableCellRendererComponent(t, "Row " + (row + 1), selected, focused, row, column);
        }
      };
      // The header is given a renderer whose labels ("Row n") are wider than a row is high. Its
      // preferred width must then cover the label of row 3, which reads "Row 4".
      JTableRowHeader header = new JTableRowHeader(table) {
        private static final long serialVersionUID = 1L;

        public TableCellRenderer getDefaultRenderer() {
          return numbers;
        }
      };
      int labelWidth = numbers.getTableCellRendererComponent(table, null, false, false, 3, -1).getPreferredSize().width;
      assertTrue(header.getPreferredSize().width >= labelWidth);
    });
  }

  @Test
  public void clickAndDragBelowTheRowsAndAppendOfAPartlyEditedRow() throws Exception {
    onEdt(() -> {
      Master master = new Master();
      JTable table = new JTable(master);
      JTableRowHeader header = new JTableRowHeader(table);
      table.changeSelection(1, 1, false, false);
      int h = header.getCellHeight();
      // The rows end at four cell heights, so this click lands below them and must leave the
      // selection on row 1.
      click(header, 4 * h + 3);
      assertArrayEquals(new int[] { 1 }, table.getSelectedRows());
      // a drag from row 1 to below the rows selects up to the last row
      mouse(header, MouseEvent.MOUSE_PRESSED, h + h / 2);
      // The drag ends below the last row, so the selection runs from row 1 up to row 3.
      mouse(header, MouseEvent.MOUSE_DRAGGED, 6 * h);
      mouse(header, MouseEvent.MOUSE_RELEASED, 6 * h);
      assertArrayEquals(new int[] { 1, 2, 3 }, table.getSelectedRows());

      EntryTableModel entry = new EntryTableModel(master);
      entry.setValueAt("e", 0, 0);
      // Only the first cell was edited, and the appended row carries empty strings for the other
      // two.
      entry.appendRow();
      assertArrayEquals(new Object[] { "e", "", "" }, master.appended);
    });
  }
}
