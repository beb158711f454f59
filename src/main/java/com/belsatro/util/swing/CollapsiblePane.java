package com.belsatro.util.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A panel that collapses its content panel with an animation. The content slides out of view in
 * the direction given by the {@link Style}, while the pane shrinks to nothing along that axis.
 */
public class CollapsiblePane extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The direction the pane collapses to.
	 */
	public enum Style {
		UP, DOWN, LEFT, RIGHT
	}

	/** The content that is collapsed and expanded. */
	private Container contentPane;

	private Style style = Style.UP;

	/** The number of timer ticks a full collapse or expansion takes. */
	private int animationSteps = 10;

	private boolean collapsed = false;

	/** The shown share of the content along the collapsing axis: 0 collapsed, 1 expanded. */
	private float fraction = 1f;

	/**
	 * The timer ticks on the event dispatch thread every 20 ms, so 10 steps take about 200 ms.
	 */
	private final Timer animator = new Timer(20, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// If the steps are set to zero or less mid-animation, each tick moves through the
			// whole range instead of dividing by zero.
			final float step = 1f / Math.max(animationSteps, 1);
			// The clamp makes the end values exact. Ten steps of 0.1 do not sum to exactly 1 in
			// float, so without it the stop test below would never match.
			fraction = collapsed ? Math.max(0f, fraction - step) : Math.min(1f, fraction + step);
			if (fraction == (collapsed ? 0f : 1f)) {
				animator.stop();
			}
			// The preferred size depends on the fraction, so the parent has to lay out again.
			revalidate();
			repaint();
		}
	});

	public CollapsiblePane() {
		this(new JPanel());
	}

	public CollapsiblePane(JComponent content) {
		// The layout is set before the content is added, so the content is placed by
		// CollapsingLayout.
		setLayout(new CollapsingLayout());
		// The content is installed directly: the overridable setContentPane is not called while
		// subclasses are not constructed yet.
		this.contentPane = content;
		add(content);
	}

	/**
	 * @return the content panel
	 */
	public Container getContentPanel() {
		return contentPane;
	}

	/**
	 * Replaces the content panel.
	 */
	public void setContentPane(Container contentPane) {
		if (null != this.contentPane) {
			remove(this.contentPane);
		}
		this.contentPane = contentPane;
		add(contentPane);
		revalidate();
		repaint();
	}

	/**
	 * Collapses or expands the content; animated while the pane is showing, at once otherwise.
	 */
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		// When the pane is hidden or the steps are zero or less, it jumps to the end state.
		// Stopping the timer keeps a running animation from undoing that.
		if (isShowing() && animationSteps > 0) {
			animator.start();
		} else {
			animator.stop();
			fraction = collapsed ? 0f : 1f;
			revalidate();
			repaint();
		}
	}

	public void setAnimationSteps(int animationSteps) {
		// Read on each tick, so a change applies to a running animation.
		this.animationSteps = animationSteps;
	}

	public void setStyle(Style style) {
		this.style = style;
		revalidate();
		repaint();
	}

	/**
	 * Removes the components of the content panel; the content panel itself stays.
	 */
	@Override
	public void removeAll() {
		// The layout reads contentPane, so the content panel itself has to stay a child.
		contentPane.removeAll();
	}

	/**
	 * Sizes the pane to the shown share of the content and slides the content along the axis.
	 */
	private class CollapsingLayout implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			final Dimension size = contentPane.getPreferredSize();
			if (style == Style.UP || style == Style.DOWN) {
				// Only the collapsing axis shrinks. For example, a preferred height of 200 at
				// fraction 0.25 gives 50.
				size.height = Math.round(size.height * fraction);
			} else {
				size.width = Math.round(size.width * fraction);
			}
			final Insets insets = parent.getInsets();
			size.width += insets.left + insets.right;
			size.height += insets.top + insets.bottom;
			return size;
		}

		public Dimension minimumLayoutSize(Container parent) {
			// The minimum equals the shown share, so a layout cannot squeeze the pane below it.
			return preferredLayoutSize(parent);
		}

		public void layoutContainer(Container parent) {
			final Insets insets = parent.getInsets();
			final int width = parent.getWidth() - insets.left - insets.right;
			final int height = parent.getHeight() - insets.top - insets.bottom;
			final Dimension size = contentPane.getPreferredSize();
			// The content keeps at least its preferred extent along the axis, so a shrinking pane
			// shows only the part next to the edge that stays.
			final int h = Math.max(size.height, height);
			final int w = Math.max(size.width, width);
			switch (style) {
			case UP:
				// UP keeps the content's bottom on the pane's bottom. With a height of 50 and h of
				// 200, the content starts 150 pixels above the top inset and is clipped.
				contentPane.setBounds(insets.left, insets.top + height - h, width, h);
				break;
			case DOWN:
				// DOWN keeps the content's top edge in view.
				contentPane.setBounds(insets.left, insets.top, width, h);
				break;
			case LEFT:
				// LEFT keeps the right edge in view; the content extends past the left side.
				contentPane.setBounds(insets.left + width - w, insets.top, w, height);
				break;
			case RIGHT:
				// RIGHT keeps the left edge in view.
				contentPane.setBounds(insets.left, insets.top, w, height);
				break;
			}
		}
	}
}
