package com.belsatro.util.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This subclass limits a Documents length to a Number of columns.
 */
public class NColumnsTextDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;
	/**
	 * A negative value means no length limit; this is the default.
	 */
	private int numberOfColumns = -1;

	/**
	 * Constructor.
	 */
	public NColumnsTextDocument() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param columns
	 *            the number of Columns
	 */
	public NColumnsTextDocument(int columns) {
		super();
		numberOfColumns = columns;
	}

	/** {@inheritDoc} */
	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		if (numberOfColumns >= 0) {
			String temp = getText(0, getLength());
			String leftText = temp.substring(0, offset);
			String rightText = temp.substring(offset, temp.length());
			String newString = leftText + str + rightText;
			// While a limit is set, a null string inserts nothing.
			if (str != null) {
				if (newString.length() <= numberOfColumns) {
					super.insertString(offset, str, a);
				} else {
					// The result is too long, so the combined text is cut to the limit and
					// replaces the whole content, which can drop text to the right of the offset.
					// With limit 5, inserting "defg" at 3 into "abc" gives "abcde".
					newString = newString.substring(0, numberOfColumns);
					super.remove(0, getLength());
					super.insertString(0, newString, a);
				}
			}
		} else {
			super.insertString(offset, str, a);
		}
	}

	/**
	 * @return the number of columns.
	 */
	public int getNumberOfColumns() {
		return numberOfColumns;
	}

	/**
	 * Set the number of columns (correctly: maximal length of the character string contained).
	 * 
	 * @param numberOfColumns
	 *            the number of Columns
	 */
	public void setNumberOfColumns(int numberOfColumns) {
		this.numberOfColumns = numberOfColumns;
	}
}
