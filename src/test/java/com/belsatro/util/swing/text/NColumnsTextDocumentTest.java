package com.belsatro.util.swing.text;

import static org.junit.Assert.assertEquals;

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
}
