package com.belsatro.util.swing.internal.image.compositing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import org.junit.Test;

import com.belsatro.util.swing.internal.image.compositing.pdf.BackdropRemovalComposite;
import com.belsatro.util.swing.internal.image.compositing.pdf.PdfBlendMode;
import com.belsatro.util.swing.internal.image.compositing.pdf.PdfBlendModeComposite;
import com.belsatro.util.swing.internal.image.compositing.pdf.TransparencyGroupCompositingState;
import com.belsatro.util.swing.internal.image.compositing.simple.SimpleBlendMode;

public class CompositesTest {

  /** Draws the source pixels with the composite onto the destination pixels and returns the result. */
  static int[] draw(Composite c, int[] src, int... dst) {
    // Both images are one row high; the destination's length sets how many pixels are read back.
    BufferedImage s = image(src), d = image(dst);
    Graphics2D g = d.createGraphics();
    g.setComposite(c);
    g.drawImage(s, 0, 0, null);
    g.dispose();
    return d.getRGB(0, 0, dst.length, 1, null, 0, dst.length);
  }

  static BufferedImage image(int... px) {
    BufferedImage i = new BufferedImage(px.length, 1, BufferedImage.TYPE_INT_ARGB);
    i.setRGB(0, 0, px.length, 1, px, 0, px.length);
    return i;
  }

  static int[] px(int... p) {
    return p;
  }

  @Test
  public void composites() {
    // Source alpha 0.6, color (0.4, 0, 0.2) over backdrop alpha 0.8, color (0.2, 0.6, 0.8), by
    // ISO 32000-1 11.3: alpha = 0.6 + 0.8 - 0.48 = 0.92, color = (0.08 Cb + 0.12 Cs + 0.48 B) / 0.92
    int[] expected = {0xEB543568, 0xEB543568, 0xEB2A3563, 0xEB6485BD, 0xEB3450A8, 0xEB3A3568, 0xEB5485B8,
        0xEB4B85D3, 0xEB1F354E, 0xEB343578, 0xEB3565AB, 0xEB3A859D, 0xEB5A85A8, 0xEB955C9C, 0xEB4781AB,
        0xEB846598, 0xEB1F4E73};
    // expected follows the declaration order of PdfBlendMode, so reordering or adding modes needs
    // the array changed too. Alpha 0xEB is 0.92 * 255 rounded.
    PdfBlendMode[] modes = PdfBlendMode.values();
    // The mode's name as message and hex strings as values show which mode and which channel
    // differ.
    for (int i = 0; i < modes.length; i++)
      assertEquals(modes[i].name(), Integer.toHexString(expected[i]),
          Integer.toHexString(draw(PdfBlendModeComposite.getInstance(modes[i], null, false), px(0x99660033), 0xCC3399CC)[0]));

    // an isolated knockout group drops what lies beneath within the source's shape
    TransparencyGroupCompositingState knockout = new TransparencyGroupCompositingState();
    knockout.setIsolatedKnockout();
    // The result is the source pixel unchanged: the backdrop 0xCC3399CC adds nothing.
    assertArrayEquals(px(0x99660033),
        draw(PdfBlendModeComposite.getInstance(PdfBlendMode.MULTIPLY, knockout, false), px(0x99660033), 0xCC3399CC));

    // C + (C - C0) * (a0 / a - a0) with a0 = 0.4, a = 0.2: 0.4 + 0.2 * 1.6, 0.8 + 0.4 * 1.6 > 1, 0.6 - 0.2 * 1.6
    WritableRaster parentAlpha = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY).getRaster();
    // 102 / 255 = 0.4, the a0 of the formula above.
    parentAlpha.setSample(0, 0, 0, 102);
    // Alpha 0x33 is 0.2; red 0.72 is 0xB8, green clamps to 0xFF, blue 0.28 is 0x47.
    assertArrayEquals(px(0x33B8FF47), draw(new BackdropRemovalComposite(parentAlpha), px(0xFF3366CC), 0x3366CC99));

    // half red over blue; red a little over transparent blue, red over a little blue; multiply
    assertArrayEquals(px(0xFF80007F), draw(SimpleBlendMode.SrcOver.getComposite(), px(0x80FF0000), 0xFF0000FF));
    // XOR alpha is as + ad - 2 as ad: 0.2 + 1 - 0.4 = 0.8 (0xCC) and 1 + 0.4 - 0.8 = 0.6 (0x99).
    assertArrayEquals(px(0xCC0000FF, 0x99FF0000),
        draw(SimpleBlendMode.XOR.getComposite(), px(0x33FF0000, 0xFFFF0000), 0xFF0000FF, 0x660000FF));
    // Per channel source * backdrop / 255: 0x66 * 0x33 / 255 = 20 (0x14), 0x40 * 0x80 / 255 = 32
    // (0x20), 0x20 * 0x40 / 255 = 8.
    assertArrayEquals(px(0xFF142008), draw(SimpleBlendMode.SimpleMultiply.getComposite(), px(0xFF664020), 0xFF338040));
  }
}
