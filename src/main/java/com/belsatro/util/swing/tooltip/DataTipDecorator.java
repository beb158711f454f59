/*
 * Shows a tooltip popup just below a component placed inside a JTable, filled with an HTML table
 * built from rows supplied by a DataTipSource. The constructor's listeners re-show the popup when
 * an ancestor moves or the component becomes displayable, and hide it when it stops being
 * displayable. Only one popup is held in tipWindow at a time, and uninstall removes both listeners
 * and hides it.
 */
package com.belsatro.util.swing.tooltip;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class DataTipDecorator {

	private final Component editorComponent;
	private final DataTipSource source;
	private Popup tipWindow;
	private HierarchyBoundsListener boundsListener;
	private HierarchyListener hierarchyListener;

	public DataTipDecorator(DataTipSource source, Component editorComponent) {
		this.source = source;
		this.editorComponent = editorComponent;

		editorComponent.addHierarchyBoundsListener(boundsListener = new HierarchyBoundsAdapter() {
			@Override
			public void ancestorMoved(HierarchyEvent e) {
				maybeShowTipWindow();
			}
		});
		editorComponent.addHierarchyListener(hierarchyListener = new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if (e.getID() == HierarchyEvent.HIERARCHY_CHANGED) {
					// Only displayability changes matter here; other hierarchy changes are
					// ignored.
					if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) == HierarchyEvent.DISPLAYABILITY_CHANGED) {
						if (((Component)e.getSource()).isDisplayable()) {
							maybeShowTipWindow();
						} else {
							hideTipWindow();
						}
					}
				}
			}
		});
	}

	public void uninstall() {
		editorComponent.removeHierarchyBoundsListener(boundsListener);
		editorComponent.removeHierarchyListener(hierarchyListener);
		hideTipWindow();
	}

	private void maybeShowTipWindow() {
		Container container = editorComponent.getParent();
		// Adds the x/y of the component and each ancestor, up to and including the outermost
		// window, to get the position passed to PopupFactory.
		int ttipX = editorComponent.getX();
		int ttipY = editorComponent.getY();
		JTable table = null;
		while (container != null) {
			// Keeps overwriting, so the outermost JTable among the ancestors is used.
			if (container instanceof JTable) {
				table = (JTable)container;
			}
			ttipX += container.getX();
			ttipY += container.getY();
			container = container.getParent();
		}
		if (table == null) {
			throw new IllegalStateException("No table in parent hierarchy");
		}
		// The component's own x/y are read as a point in table coordinates, which matches when the
		// table is its direct parent.
		int rowIdx = table.rowAtPoint(new Point(editorComponent.getX(), editorComponent.getY()));
		int rowHeight = table.getRowHeight(rowIdx);
		// Moves the popup down one row height, e.g. a 16-pixel row puts it 16 pixels below the
		// component's top.
		ttipY += rowHeight;

		String tipText = getDataTipHTMLText();
		if (tipText == null) {
			hideTipWindow();
		} else {
			showTipWindow(tipText, editorComponent, ttipX, ttipY);
		}
	}

	private void hideTipWindow() {
		if (tipWindow != null) {
			tipWindow.hide();
			tipWindow = null;
		}
	}

	private void showTipWindow(String text, Component c, int x, int y) {
		// Closes any earlier popup first, so repeated refreshes never stack windows.
		hideTipWindow();
		JToolTip tip = new JToolTip();
		tip.setTipText(text);
		tipWindow = PopupFactory.getSharedInstance().getPopup(c, tip, x, y);
		tipWindow.show();
	}

	private String getDataTipHTMLText() {
		List<List<String>> rows = source.getDataTipText();

		if (rows == null || rows.size() == 0) {
			return null;
		}

		// Each inner list becomes one row and each string one cell, added as is.
		String html = "<html><table>";
		for (List<String> row : rows) {
			html += "<tr>";
			for (String column : row) {
				html += "<td>";
				html += column;
				html += "</td>";
			}
			html += "</tr>";
		}
		html += "</table></html>";
		return html;
	}

	public void refresh() {
		maybeShowTipWindow();
	}

}
