/*
 * Attaches a DataTipDecorator to the cell editor's text field, with a supplier of rows for the
 * tip. It then starts editing in a shown table and looks for tool tips that are showing in any
 * window. Editing must show exactly one tip, holding the row as an HTML cell and placed one row
 * height below the editor. refresh must pick up changed rows, and after uninstall no tip may
 * appear, even for a new edit.
 */
package com.belsatro.util.swing.tooltip;

import static com.belsatro.util.swing.messaging.SwingTestSupport.disposeAllWindows;
import static com.belsatro.util.swing.messaging.SwingTestSupport.findAll;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;

import org.junit.After;
import org.junit.Test;

public class DataTipDecoratorTest {

  /**
   * Searches every window because the tip may be shown outside the table's frame. Only tips that
   * are showing count, so hidden ones are ignored.
   */
  private static List<JToolTip> showingTips() {
    List<JToolTip> tips = new ArrayList<JToolTip>();
    for (Window w : Window.getWindows()) {
      for (JToolTip tip : findAll(w, JToolTip.class)) {
        if (tip.isShowing()) {
          tips.add(tip);
        }
      }
    }
    return tips;
  }

  @After
  public void tearDown() throws Exception {
    disposeAllWindows();
  }

  @Test
  public void showsTheTipBelowTheEditedRowRefreshesAndUninstalls() throws Exception {
    List<List<String>> rows = new ArrayList<List<String>>();
    rows.add(Arrays.asList("Code", "4711"));
    JTextField editor = new JTextField();
    // The supplier returns the same mutable list, so changing it later is what refresh has to pick
    // up.
    DataTipDecorator decorator = new DataTipDecorator(() -> rows, editor);
    JTable table = onEdt(() -> {
      JTable t = new JTable(4, 2);
      t.setDefaultEditor(Object.class, new DefaultCellEditor(editor));
      JFrame frame = new JFrame();
      frame.add(new JScrollPane(t));
      frame.setBounds(40, 40, 300, 200);
      frame.setVisible(true);
      return t;
    });
    onEdt(() -> {
      table.editCellAt(1, 0);
      List<JToolTip> tips = showingTips();
      assertEquals(1, tips.size());
      assertTrue(tips.get(0).getTipText().contains("<td>4711</td>"));
      // The tip's top edge equals the editor's top edge plus one row height, so it sits right
      // below the edited row.
      assertEquals(editor.getLocationOnScreen().y + table.getRowHeight(), tips.get(0).getLocationOnScreen().y);

      rows.set(0, Arrays.asList("Code", "0815"));
      decorator.refresh();
      tips = showingTips();
      assertEquals(1, tips.size());
      assertTrue(tips.get(0).getTipText().contains("<td>0815</td>"));

      decorator.uninstall();
      assertEquals(0, showingTips().size());
      // Editing is stopped first so that a new edit starts on row 2; that edit must not bring the
      // tip back.
      table.getCellEditor().stopCellEditing();
      table.editCellAt(2, 0);
      assertEquals(0, showingTips().size());
    });
  }
}
