/*
 * Renders each FlexTreeNode row as a styled HTML document with one combined icon, rebuilding both
 * only when the node changes or its selection state flips. The rendering is cached on the node as
 * a CachedRendering: label providers write into its LabelDocument, icon providers add to its
 * CompositeIcon, and selected rows get their element foregrounds recoloured for contrast. The
 * document is styled from the label's font and foreground, then turned into a view tree that
 * Renderer wraps. That view is put on the label as its "html" client property, so the label UI
 * paints it instead of plain text.
 */
package com.belsatro.util.swing.flextree.internal;

import com.belsatro.util.base.Colors;
import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.swing.flextree.TreeAccessibleNameProvider;
import com.belsatro.util.swing.flextree.TreeIconProvider;
import com.belsatro.util.swing.flextree.TreeLabelProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A Tree Cell Renderer for {@link FlexTreeNode}s which renders the node labels
 * as styled HTML documents and combines the icons of all icon providers.
 *
 */
public class FlexTreeCellRenderer extends DefaultTreeCellRenderer
{
  /**
   * Used to log BadLocationExceptions thrown while label text is written into a node's document.
   */
  private static final Logger logger = LoggerFactory.getLogger(FlexTreeCellRenderer.class);

  // ////////////////////////////////////////////////////////////////////////////////////////////
  // Private Inner Classes
  // //
  // ////////////////////////////////////////////////////////////////////////////////////////////
  //
  /**
   * A composite icon. Holds an array of {@link Icon}s and paints them all. The
   * width and height are determined by the biggest icon.
   *
   */
  private static class CompositeIcon implements Icon
  {
    /**
     * Kept in the order they were added, which is also the paint order, so later icons cover
     * earlier ones.
     */
    private final List<Icon> icons = new ArrayList<Icon>();

    /**
     * Every icon is painted at the same origin with no offset, so the icons overlap rather than
     * sit side by side.
     */
    public void paintIcon(final Component c, final Graphics g, final int x,
        final int y)
    {
      for (final Icon icon : this.icons)
      {
        icon.paintIcon(c, g, x, y);
      }
    }

    /**
     * The largest width over all icons, or 0 when there are none; for example, icons 16 and 12
     * wide give 16.
     */
    public int getIconWidth()
    {
      int width = 0;

      for (final Icon icon : this.icons)
      {
        if (icon.getIconWidth() > width)
        {
          width = icon.getIconWidth();
        }
      }

      return width;
    }

    public int getIconHeight()
    {
      int height = 0;

      for (final Icon icon : this.icons)
      {
        if (icon.getIconHeight() > height)
        {
          height = icon.getIconHeight();
        }
      }

      return height;
    }

    /**
     * Lets the renderer decide whether the label gets this icon or none at all.
     */
    public int size()
    {
      return this.icons.size();
    }

    public boolean add(final Icon icon)
    {
      return this.icons.add(icon);
    }
  }

  /**
   * Holds cached data.
   *
   */
  private static class CachedRendering
  {
    /**
     * A {@link CompositeIcon}.
     */
    CompositeIcon icon;

    /**
     * The document used for caching the tree element's label.
     */
    LabelDocument document;

    /**
     * A View for rendering our styled content
     */
    View styledView;

    /**
     * The font which was used for styling.
     */
    Font font;

    /**
     * The foreground which was used for styling.
     */
    Color foreground;

    /**
     * The mod count of the node.
     */
    int nodeModCount;

    /**
     * Are we selected?
     */
    boolean selected;

    /**
     * Records the node's mod count so a later call can tell whether the node changed since this
     * rendering was built, and starts with an empty icon and a fresh document.
     */
    public CachedRendering(final int modCount)
    {
      this.nodeModCount = modCount;
      this.icon = new CompositeIcon();
      this.document = createDocument();
    }

    /**
     * Restyles the document when the font or foreground differs from the last call, and drops the
     * cached view so it is rebuilt against the new rule; the null fields force styling on the
     * first call. A second call with an equal font and colour returns the same view object.
     */
    public Object getView(final JLabel host, final Font font,
        final Color foreground)
    {
      if (null == this.foreground || null == this.font
          || !this.foreground.equals(foreground) || !this.font.equals(font))
      {
        this.font = font;
        this.foreground = foreground;
        this.document.setFontAndColor(font, foreground);
        this.styledView = null;
      }

      if (null == this.styledView)
      {
        this.styledView = createView(host, this.document);
      }

      return this.styledView;
    }
  }

  /**
   * A {@link HTMLDocument} with a stylesheet for dynamic label fonts and
   * default color. Allows to refresh its styling dynamically.
   * 
   */
  private static class LabelDocument extends HTMLDocument
  {
    private static final long serialVersionUID = 1L;

    /**
     * Tags the HTML parser does not know are dropped instead of being kept as elements in the
     * document.
     */
    LabelDocument(final StyleSheet rules)
    {
      super(rules);
      setPreservesUnknownTags(false);
    }

    /**
     * Set a new stylesheet rule for the body element using the given font and
     * default color.
     * 
     * @param font
     *          the new font.
     * @param color
     *          the new color.
     */
    void setFontAndColor(final Font font, final Color color)
    {
      // Each call adds another body rule to the document's stylesheet rather than replacing an
      // earlier one.
      getStyleSheet().addRule(displayPropertiesToRule(font, color));
    }

    /**
     * Builds a CSS body rule; a null font or colour leaves its part out, so both null give "body {
     * }". For Dialog 12pt bold in black the result is "body { font-family: Dialog ;  font-size:
     * 12pt ; font-weight: 700 ;  color: #000000 ;  }".
     */
    public static String displayPropertiesToRule(final Font font,
        final Color color)
    {
      final StringBuffer rule = new StringBuffer("body {");
      if (font != null)
      {
        rule.append(" font-family: ");
        rule.append(font.getFamily());
        rule.append(" ; ");
        rule.append(" font-size: ");
        rule.append(font.getSize());
        rule.append("pt ;");
        if (font.isBold())
        {
          rule.append(" font-weight: 700 ; ");
        }
        if (font.isItalic())
        {
          rule.append(" font-style: italic ; ");
        }
      }

      if (color != null)
      {
        rule.append(" color: ");
        rule.append(encodeColor(color));
        rule.append(" ; ");
      }

      // End the display property rule set.
      rule.append(" }");

      return rule.toString();
    }

    /**
     * Pads each channel to two hex digits and ignores alpha; for example, red 10, green 200, blue
     * 255 gives "#0ac8ff".
     */
    private static String encodeColor(final Color color)
    {
      final StringBuilder buf = new StringBuilder("#");
      if (color.getRed() < 16)
      {
        buf.append('0');
      }
      buf.append(Integer.toHexString(color.getRed()));
      if (color.getGreen() < 16)
      {
        buf.append('0');
      }
      buf.append(Integer.toHexString(color.getGreen()));
      if (color.getBlue() < 16)
      {
        buf.append('0');
      }
      buf.append(Integer.toHexString(color.getBlue()));
      return buf.toString();
    }
  }

  /**
   * My own editor kit which allows control over the StyleSheet.
   * 
   * 
   */
  private static class MyEditorKit extends StyledEditorKit
  {
    private static final long serialVersionUID = 1L;

    /**
     * The standard HTML view factory, except that image views load synchronously, so an image is
     * already loaded when the row is painted.
     */
    private static final ViewFactory VIEW_FACTORY = new HTMLEditorKit.HTMLFactory()
    {
      @Override
      public View create(final Element elem)
      {
        final View v = super.create(elem);
        if (v instanceof ImageView)
        {
          ((ImageView) v).setLoadsSynchronously(true);
        }

        return v;
      }
    };

    /**
     * Created once on first use and handed to every LabelDocument the kit creates.
     */
    private static StyleSheet styles;

    @Override
    public LabelDocument createDefaultDocument()
    {
      return new LabelDocument(getStyleSheet());
    }

    /**
     * Builds the stylesheet from STYLE_OVERRIDES; a failure while loading the rules is swallowed
     * and the stylesheet is kept as it stands.
     */
    private StyleSheet getStyleSheet()
    {
      if (styles == null)
      {
        styles = new StyleSheet();

        final StringReader r = new StringReader(STYLE_OVERRIDES);
        try
        {
          styles.loadRules(r, null);
        }
        catch (Throwable e)
        {
          // ignore.
        }
        r.close();
      }

      return styles;
    }

    @Override
    public ViewFactory getViewFactory()
    {
      return VIEW_FACTORY;
    }
  }

  /**
   * A root view which wraps a given ViewFactory and view.
   * 
   * 
   */
  private static class Renderer extends View
  {
    private final View rootView;
    private final ViewFactory factory;
    private final JComponent container;

    /**
     * Width from the last setSize, truncated to int; it is reported as the preferred X span
     * instead of asking the wrapped view.
     */
    private int width;

    /**
     * rootView must be assigned before setSize runs, because the overridden setSize forwards to
     * it. Making this view its parent lets the wrapped view reach the container and factory
     * through it.
     */
    Renderer(final JComponent c, final ViewFactory f, final View v)
    {
      super(null);
      container = c;
      factory = f;
      rootView = v;
      rootView.setParent(this);
      setSize(rootView.getPreferredSpan(View.X_AXIS), rootView
          .getPreferredSpan(View.Y_AXIS));
    }

    // -- View methods ---------------------------------------------------

    @Override
    public AttributeSet getAttributes()
    {
      return null;
    }

    @Override
    public float getPreferredSpan(final int axis)
    {
      if (axis == View.X_AXIS)
      {
        return width;
      }
      return rootView.getPreferredSpan(axis);
    }

    @Override
    public float getMinimumSpan(final int axis)
    {
      return rootView.getMinimumSpan(axis);
    }

    /**
     * Unbounded on both axes, so a layout may stretch this view as far as it likes.
     */
    @Override
    public float getMaximumSpan(final int axis)
    {
      return Integer.MAX_VALUE;
    }

    /**
     * There is no parent to notify, so a size change in the wrapped view revalidates and repaints
     * the host component instead.
     */
    @Override
    public void preferenceChanged(final View child,
        final boolean width, final boolean height)
    {
      container.revalidate();
      container.repaint();
    }

    @Override
    public float getAlignment(final int axis)
    {
      return rootView.getAlignment(axis);
    }

    @Override
    public void paint(final Graphics g, final Shape allocation)
    {
      final Rectangle alloc = allocation.getBounds();
      // Lays the wrapped view out to the exact bounds it is painted into, which may differ from
      // its preferred size.
      rootView.setSize(alloc.width, alloc.height);

      // The text antialiasing hint is switched to the desktop setting only for this paint and
      // restored afterwards, also when painting throws, because the Graphics is shared with the rest
      // of the tree painting.
      final Object oldHint = ((Graphics2D) g)
          .getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);

      // The "awt.font.desktophints" desktop property is a map of rendering hints; when it is
      // absent the current hint is set again, which changes nothing.
      @SuppressWarnings("unchecked")
      final Map<Object, Object> map = (Map<Object, Object>) Toolkit
          .getDefaultToolkit().getDesktopProperty(
              "awt.font.desktophints");

      ((Graphics2D) g).setRenderingHint(
          RenderingHints.KEY_TEXT_ANTIALIASING, null != map ? map
              .get(RenderingHints.KEY_TEXT_ANTIALIASING) : oldHint);

      try
      {
        rootView.paint(g, allocation);
      }
      finally
      {
        ((Graphics2D) g).setRenderingHint(
            RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
      }
    }

    @Override
    public void setParent(final View parent)
    {
      // Any attempt to put this view under another view fails with an Error.
      throw new Error("Can't set parent on root view");
    }

    @Override
    public int getViewCount()
    {
      return 1;
    }

    /**
     * There is exactly one child, so the index is ignored.
     */
    @Override
    public View getView(final int n)
    {
      return rootView;
    }

    @Override
    public Shape modelToView(final int pos, final Shape a, final Position.Bias b)
        throws BadLocationException
    {
      return rootView.modelToView(pos, a, b);
    }

    @Override
    public Shape modelToView(final int p0, final Position.Bias b0, final int p1,
        final Position.Bias b1, final Shape a) throws BadLocationException
    {
      return rootView.modelToView(p0, b0, p1, b1, a);
    }

    @Override
    public int viewToModel(final float x, final float y,
        final Shape a, final Position.Bias[] bias)
    {
      return rootView.viewToModel(x, y, a, bias);
    }

    @Override
    public Document getDocument()
    {
      return rootView.getDocument();
    }

    @Override
    public int getStartOffset()
    {
      return rootView.getStartOffset();
    }

    @Override
    public int getEndOffset()
    {
      return rootView.getEndOffset();
    }

    @Override
    public Element getElement()
    {
      return rootView.getElement();
    }

    @Override
    public void setSize(final float width, final float height)
    {
      // For example, a width of 120.7 is stored as 120 for the X span, while the wrapped view gets
      // the full float.
      this.width = (int) width;
      rootView.setSize(width, height);
    }

    @Override
    public Container getContainer()
    {
      // Together with getViewFactory, gives the wrapped view and its children the host component
      // and the factory they need.
      return container;
    }

    @Override
    public ViewFactory getViewFactory()
    {
      return factory;
    }
  }

  // ////////////////////////////////////////////////////////////////////////////////////////////
  // Members
  // //
  // ////////////////////////////////////////////////////////////////////////////////////////////
  //
  private static final long serialVersionUID = 1L;

  // ////////////////////////////////////////////////////////////////////////////////////////////
  // Constants
  // //
  // ////////////////////////////////////////////////////////////////////////////////////////////
  //
  private static MyEditorKit HTML_FACTORY = new MyEditorKit();

  /**
   * Removes all margins on paragraphs and the body so the text starts right at the row's edge.
   */
  private static final String STYLE_OVERRIDES = "p { margin-top: 0; margin-bottom: 0; margin-left: 0; margin-right: 0 }"
      + "body { margin-top: 0; margin-bottom: 0; margin-left: 0; margin-right: 0 }";

  /**
   * The TreeModel used by our Tree.
   */
  private final FlexTreeModel model;

  /**
   * The view of the last row this renderer was asked for.
   */
  private Object view;

  /**
   * Creates a new FlexTreeCellRenderer for the given FlexTreeModel
   * 
   * @param model
   *          underlying TreeModel.
   */
  public FlexTreeCellRenderer(final FlexTreeModel model)
  {
    super();
    this.model = model;
  }

  @Override
  public Component getTreeCellRendererComponent(
      final JTree tree, final Object value,
      final boolean sel, final boolean expanded,
      final boolean leaf, final int row, final boolean hasFocus)
  {
    // The superclass sets the label's colours, font and plain text for the selection and focus
    // state; its font and foreground are read later to style the document.
    final JLabel host = (JLabel) super.getTreeCellRendererComponent(tree,
        value, sel, expanded, leaf, row, hasFocus);

    final FlexTreeNode node = (FlexTreeNode) value;
    // The cache lives on the node itself, so each node keeps its own document and icon between
    // paints.
    CachedRendering renderCache = (CachedRendering) node.renderCache;

    // A rebuild happens only when there is no cache, the node's mod count moved, or the selection
    // state differs, because selection recolours the document; a change in expansion or focus
    // alone reuses the cache.
    if (null == renderCache
        || renderCache.nodeModCount != node.getModCount()
        || renderCache.selected != sel)
    {
      renderCache = new CachedRendering(node.getModCount());
      renderCache.selected = sel;

      final TreePath path = node.getExternalPath();

      // All label providers write into the same document in turn; if one fails, the error is
      // logged and the next provider still runs.
      for (final TreeLabelProvider labelUpdater : this.model
          .getTreeModules(TreeLabelProvider.class))
      {
        try
        {
          labelUpdater.updateLabel(path, renderCache.document);
        }
        catch (BadLocationException e)
        {
          logger.error("Got an error while updating tree label.", e);
        }
      }

      for (final TreeIconProvider iconUpdater : this.model
          .getTreeModules(TreeIconProvider.class))
      {
        // Null icons are skipped, so the composite holds only the icons the providers actually
        // returned.
        final Icon icon = iconUpdater.getIcon(path);

        if (null != icon)
        {
          renderCache.icon.add(icon);
        }
      }

      // Configure icons
      this.setOpenIcon(renderCache.icon);
      // The open, closed and leaf icons all point at the same composite.
      this.setClosedIcon(renderCache.icon);
      this.setLeafIcon(renderCache.icon);

      // The document's length at this point is the text the label providers wrote, so the fallback
      // runs only when they wrote none.
      if (renderCache.document.getLength() == 0) // Only if no one else
                                                  // set a
      // text
      {
        // Copies the attributes at the end of the document and adds italics, which marks the text
        // as a fallback.
        final SimpleAttributeSet errorOverideAS = new SimpleAttributeSet(
            renderCache.document.getCharacterElement(
                renderCache.document.getLength()).getAttributes());

        StyleConstants.setItalic(errorOverideAS, true);

        final Object rawValue = path.getLastPathComponent();
        final String label = String.valueOf(rawValue);

        try
        {
          // A String shows as is, and text in the default Object.toString form, such as
          // "com.x.Foo@1a2b", is wrapped as "[com.x.Foo@1a2b]"; any other text is shown with more
          // detail in parentheses after it.
          if (rawValue instanceof String)
          {
            renderCache.document.insertString(0, label,
                errorOverideAS);
          }
          else if (label.startsWith(rawValue.getClass().getName() + "@"))
          {
            renderCache.document.insertString(0, "["
                + label + "]", errorOverideAS);
          }
          else
          {
            renderCache.document.insertString(0, rawValue
                + " (" + rawValue + getClass() + ")",
                errorOverideAS);
          }
        }
        catch (BadLocationException e)
        {
          logger.error("Got an error while updating tree label.", e);
        }
      }

      // Only selected rows are recoloured; when a row is deselected the cache key changes, so a
      // fresh, unrecoloured document is built.
      if (sel)
      {
        updateElementsForSelectionBackground(
            renderCache.document.getDefaultRootElement(),
            this.backgroundSelectionColor);
      }

      // write back the render cache to the node.
      node.renderCache = renderCache;
    }

    // Try to get an accessible name from a provider.
    String accessibleName = null;

    // Asked on every call, even when the cache was reused; the first non-null name wins, and later
    // providers are not asked.
    for (final TreeAccessibleNameProvider accessProvider : this.model
        .getTreeModules(TreeAccessibleNameProvider.class))
    {
      accessibleName = accessProvider
          .getAccessibleName(node.getExternalPath());
      if (accessibleName != null)
      {
        break;
      }
    }

    // Use the label as fallback.
    if (null == accessibleName)
    {
      try
      {
        // The plain text of the document, with all markup stripped, becomes the name.
        accessibleName = renderCache.document.getText(0,
            renderCache.document.getLength());
      }
      catch (BadLocationException e)
      {
        throw new RuntimeException("Won't happen");
      }
    }

    // Actually set the accessible name.
    host.getAccessibleContext().setAccessibleName(
        "AN: " + accessibleName);

    // An empty composite is replaced by no icon, so the label lays out no icon for the row.
    if (renderCache.icon.size() > 0)
    {
      host.setIcon(renderCache.icon);
    }
    else
    {
      host.setIcon(null);
    }

    // Kept in a field as well, because paint has to set the property again; the label UI then
    // paints this view in place of the plain text.
    view = renderCache.getView(host, getFont(), getForeground());
    host.putClientProperty("html", view);

    return host;
  }

  /**
   * Puts the view back before painting: when the renderer pane adds this label again, the label UI
   * rebuilds the "html" property from the label's text and drops the view.
   */
  @Override
  public void paint(final Graphics g)
  {
    putClientProperty("html", view);
    super.paint(g);
  }

  /**
   * Walks the element tree depth first, children before their parent, and gives a foreground more
   * contrast against the selection colour.
   */
  private void updateElementsForSelectionBackground(Element e,
      Color backgroundSelectionColor)
  {
    // Decend first.
    for (int i = 0; i < e.getElementCount(); i++)
    {
      updateElementsForSelectionBackground(e.getElement(i),
          backgroundSelectionColor);
    }

    final Color background = StyleConstants.getBackground(e
        .getAttributes());

    // Look at the foreground only if the item has an explicit non
    // transparent background.
    if (null != background && background.getAlpha() > 128)
    {
      // isDefined looks only at attributes set on this element, so a colour inherited from a
      // parent is not adapted here.
      if (e.getAttributes().isDefined(StyleConstants.Foreground))
      {
        final Color standardForeground = StyleConstants
            .getForeground(e.getAttributes());

        // Optimize the foreground color only if needed.
        final Color adaptedForeground = Colors
            .optimizeContrastColorNoAlpha(standardForeground,
                backgroundSelectionColor, 70);

        // If there is a change, then apply it.
        if (!adaptedForeground.equals(standardForeground))
        {
          // With replace set to false, the new foreground is merged into the existing character
          // attributes over the element's whole range; an element from 5 to 12 gives a length of
          // 7.
          final SimpleAttributeSet ss = new SimpleAttributeSet();
          StyleConstants.setForeground(ss, adaptedForeground);

          ((DefaultStyledDocument) e.getDocument())
              .setCharacterAttributes(e.getStartOffset(), e
                  .getEndOffset()
                  - e.getStartOffset(), ss, false);
        }
      }
    }
  }

  /**
   * Each call gives a new, empty LabelDocument built on the kit's single stylesheet.
   */
  public static LabelDocument createDocument()
  {
    return HTML_FACTORY.createDefaultDocument();
  }

  /**
   * Builds the view tree for the document's root element with the kit's HTML factory and wraps it
   * in a Renderer bound to the host, which revalidates and repaints when its size changes.
   */
  public static View createView(final JComponent host,
      final LabelDocument labelDoc)
  {
    final ViewFactory factory = HTML_FACTORY.getViewFactory();

    return new Renderer(host, factory, factory.create(labelDoc
        .getDefaultRootElement()));
  }
}
