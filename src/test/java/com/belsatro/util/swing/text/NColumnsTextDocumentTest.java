/*
 * Checks that NColumnsTextDocument cuts inserted text at its column limit. Three characters plus
 * "defg" with a limit of 5 keep only "abcde". It also checks that NColumsRangeSetDocument keeps
 * text only when it is one of its values. "nx" and "maybe" are rejected. Because setText removes
 * the old text first, a rejected setText leaves the field empty.
 */
package com.belsatro.util.swing.text;

import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTextField;

import org.junit.Test;

public class NColumnsTextDocumentTest {

  @Test
  public void typedTextIsCutAtTheColumnLimit() {
    JTextField field = new JTextField(new NColumnsTextDocument(5), "", 5);
    field.setText("abc");
    field.setCaretPosition(3);
    field.replaceSelection("defg");
    assertEquals("abcde", field.getText());
  }

  @Test
  public void rangeSetDocumentAcceptsOnlyValuesOfItsSet() throws Exception {
    onEdt(() -> {
      JTextField field = new JTextField(new NColumsRangeSetDocument(5, new Vector<String>(Arrays.asList("n", "no", "yes"))), "", 5);
      field.replaceSelection("n");
      field.replaceSelection("x");
      assertEquals("n", field.getText());
      field.replaceSelection("o");
      assertEquals("no", field.getText());
      field.setText("yes");
      assertEquals("yes", field.getText());
      field.setText("maybe");
      assertEquals("", field.getText());
    });
  }
}
