/*
 * Supplies tip rows of cell strings; null or empty hides it.
 */
package com.belsatro.util.swing.tooltip;

import java.util.List;

public interface DataTipSource {
	public List<List<String>> getDataTipText();
}
