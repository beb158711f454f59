package com.belsatro.util.swing.text;

import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * This is a {@link javax.swing.text.Document} which limits its length to a number of columns and to a {@link Vector} of
 * {@link String}s which must contain the contents as long as this is changed by inserts.
 */
public class NColumsRangeSetDocument extends NColumnsTextDocument {
	private static final long serialVersionUID = 1L;
	/**
	 * Null accepts all input. Otherwise the full text after each insert must equal an element of
	 * this vector; removals are never checked.
	 */
	Vector rangeSet = null;

	/**
	 * Constructor.
	 * 
	 * @param columns
	 *            the number of columns
	 * @param rangeSet
	 *            the {@link java.util.Vector} of {@link java.lang.String}s which must contain the contents as long as
	 *            this is changed by inserts
	 */
	public NColumsRangeSetDocument(int columns, Vector rangeSet) {
		super(columns);
		this.rangeSet = rangeSet;
	}

	/** {@inheritDoc} */
	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		if (rangeSet != null) {
			String temp = getText(0, getLength());
			String leftText = temp.substring(0, offset);
			String rightText = temp.substring(offset, temp.length());
			String newString = leftText + str + rightText;
			// The whole resulting text must match an element, not a prefix of one. Typing "abc"
			// key by key therefore needs "a", "ab" and "abc" all in the set. A rejected insert is
			// dropped without error, and an accepted one still passes the column limit.
			if (rangeSet.contains(newString)) {
				super.insertString(offset, str, a);
			}
		} else { // no range restriction, all input is accepted
			super.insertString(offset, str, a);
		}
	}

	/**
	 * @return the {@link java.util.Vector} of {@link java.lang.String}s which must successively contain the contents
	 *         after being changed by inserts
	 */
	public Vector getRangeSet() {
		return rangeSet;
	}

	/**
	 * Set the the {@link java.util.Vector} of {@link java.lang.String}s which must successively contain the contents
	 * after being changed by inserts.
	 * 
	 * @param rangeSet
	 *            If null, all input will be accepted.
	 */
	public void setRangeSet(Vector rangeSet) {
		this.rangeSet = rangeSet;
	}

}
