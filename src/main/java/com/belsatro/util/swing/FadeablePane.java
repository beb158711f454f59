package com.belsatro.util.swing;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel around a component that paints the component with an adjustable opacity.
 */
public class FadeablePane extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The wrapped component. */
	private final JComponent contentPanel;

	/** The opacity, from 0 (invisible) to 1 (fully opaque). */
	private float alpha = 1f;

	public FadeablePane(JComponent content) {
		super(new BorderLayout());
		this.contentPanel = content;
		// Not opaque, so Swing paints what lies behind and it shows through at alpha below 1.
		setOpaque(false);
		add(content, BorderLayout.CENTER);
	}

	/**
	 * @return the wrapped component
	 */
	public JComponent getContentPanel() {
		return contentPanel;
	}

	/**
	 * @param alpha the opacity to paint the content with, from 0 to 1
	 */
	public void setAlpha(float alpha) {
		// Not checked here; a value outside 0 to 1 makes derive throw when painting.
		this.alpha = alpha;
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		// Overrides paint rather than paintComponent so children and border fade too. A copy is
		// used so the composite does not stay on the caller's Graphics.
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.SrcOver.derive(alpha));
		super.paint(g2);
		g2.dispose();
	}
}
