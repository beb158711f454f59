/*
 * Tree module contract for in-place editing: which paths are editable, the editor's text, and
 * applying new values.
 */
package com.belsatro.util.swing.flextree.internal;

import com.belsatro.util.swing.flextree.TreeModule;

import javax.swing.tree.TreePath;

public interface TreeElementEditor extends TreeModule
{
  boolean isEditable(TreePath path);

  void valueForPathChanged(TreePath path, Object newValue);

  String getValueForEditor(TreePath path);
}
