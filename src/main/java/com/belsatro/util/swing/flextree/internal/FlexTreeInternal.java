package com.belsatro.util.swing.flextree.internal;

import com.belsatro.util.swing.flextree.FlexibleTree;

import javax.swing.JTree;

/**
 * Retrieves the per tree internal required to hook {@link TreeModule}s into the
 * {@link FlexTreeModel}. 
 *
 */
public class FlexTreeInternal
{
  /**
   * The model.
   */
  public final FlexTreeModel model;

  /**
   * The backing Tree.
   */
  public final JTree backingTree;

  /**
   * Retrieves the per tree access.
   * 
   * @param tree
   * @return The access, may be null.
   */
  public static FlexTreeInternal get(final FlexibleTree tree)
  {
    // Returns null when register was never called for this tree.
    return (FlexTreeInternal) tree
        .getClientProperty(FlexTreeInternal.class);
  }

  /**
   * Registers the given model as the tree's per tree access.
   * 
   * @param tree
   * @param model
   *          The model.
   */
  public static void register(final FlexibleTree tree,
      final FlexTreeModel model, final JTree backingTree)
  {
    // The entry is keyed by this class, so registering again replaces the previous one.
    tree.putClientProperty(FlexTreeInternal.class,
        new FlexTreeInternal(model, backingTree));
  }

  private FlexTreeInternal(FlexTreeModel model, JTree backingTree)
  {
    this.model = model;
    this.backingTree = backingTree;
  }
}
