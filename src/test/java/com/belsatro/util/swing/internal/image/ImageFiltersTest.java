/*
 * Feeds small one-row pixel arrays through the package's image filters and compares the ARGB
 * results with hand-worked values. Most filters are tried both as an ImageFilter in the producer
 * and consumer pipeline and as a BufferedImageOp. Two helpers lay the flat array out as rows of w
 * pixels, with height px.length / w, run the filter, and read the pixels back in the same
 * row-major layout. This lets one expected array serve either form.
 */
package com.belsatro.util.swing.internal.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import org.junit.Test;

public class ImageFiltersTest {

  /** The pixels of a w-wide image made of px after passing through the filter. */
  static int[] filtered(ImageFilter f, int w, int... px) throws InterruptedException {
    // Width and height of -1 take the whole image, and forceRGB true yields default-RGB ints in
    // the same format as the input.
    PixelGrabber g = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(
        new FilteredImageSource(new MemoryImageSource(w, px.length / w, px, 0, w), f)), 0, 0, -1, -1, true);
    // Waits until the producer chain has delivered every pixel; getPixels is only complete after
    // this.
    g.grabPixels();
    return (int[]) g.getPixels();
  }

  /**
   * BufferedImageOp form: the destination comes from the op's own createCompatibleDestImage with a
   * null colour model, and the result is read back with scan size w.
   */
  static int[] filtered(BufferedImageOp op, int w, int... px) {
    int h = px.length / w;
    BufferedImage src = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    src.setRGB(0, 0, w, h, px, 0, w);
    return op.filter(src, op.createCompatibleDestImage(src, null)).getRGB(0, 0, w, h, null, 0, w);
  }

  static int[] px(int... p) {
    return p;
  }

  @Test
  public void imageFilters() throws Exception {
    // gray = 0.3 * 200 + 0.59 * 100 + 0.11 * 50 = 124.5, white stays white; at 50% each channel keeps half its value
    assertArrayEquals(px(0xFF7C7C7C, 0xFFFFFFFF), filtered(new GrayFilter(100), 2, 0xFFC86432, 0xFFFFFFFF));
    // At 50 percent each channel goes halfway to the gray of about 124: red 200 gives 162 (0xA2),
    // green 100 gives 112, blue 50 gives 87. Alpha 0x80 passes through.
    assertArrayEquals(px(0x80A27057), filtered(new GrayFilterOp(50), 1, 0x80C86432));
    // bias 0.25 squares the value: 128 -> 64; gain 0.5 keeps it
    assertArrayEquals(px(0x80FF4000), filtered(new ContrastFilter(0.5f, 0.25f), 1, 0x80FF8000));
    // The op form must give the same pixel as the filter form: red 0xFF and blue 0 stay, green
    // 0x80 becomes 0x40.
    assertArrayEquals(px(0x80FF4000), filtered(new ContrastFilterOp(0.5f, 0.25f), 1, 0x80FF8000));
    // 100 at 20%: brighter 255 - 155 * 0.8 = 131, darker 80
    assertArrayEquals(px(0x80838383), filtered(new BrightnessFilter(true, 20), 1, 0x80646464));
    // Darker scales each channel to 80 percent: 100 becomes 80 (0x50), and alpha is untouched.
    assertArrayEquals(px(0x80505050), filtered(new BrightnessFilterOp(false, 20), 1, 0x80646464));
    // alpha 200 at 50%: more transparent 100, less transparent 228
    assertArrayEquals(px(0x64102030), filtered(new AlphaFilter(true, 50), 1, 0xC8102030));
    // Less transparent moves alpha halfway to 255: 200 + 55 * 0.5 = 227.5, giving 228 (0xE4). The
    // colour bytes stay as they are.
    assertArrayEquals(px(0xE4102030), filtered(new AlphaFilterOp(false, 50), 1, 0xC8102030));
    // radius 1, edges repeated: (0+0+30)/3, (0+30+90)/3, (30+90+90)/3
    BoxBlurFilter blur = new BoxBlurFilter();
    // Radius 1 makes a three-pixel window centred on each pixel.
    blur.setRadius(1);
    // The blue values are 0, 30 and 90 in, and 10, 40 and 70 (0x0A, 0x28, 0x46) out.
    assertArrayEquals(px(0xFF00000A, 0xFF000028, 0xFF000046), filtered(blur, 3, 0xFF000000, 0xFF00001E, 0xFF00005A));
    // The rectangle runs past the right edge of the 3-wide image, so only columns 1 and 2 remain.
    assertArrayEquals(px(0xFF000002, 0xFF000003),
        filtered(new ExtractFilter(new Rectangle(1, 0, 5, 1)), 3, 0xFF000001, 0xFF000002, 0xFF000003));
    // without a destination, a point filter makes one like the source
    BufferedImage src = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    src.setRGB(0, 0, 0xC8102030);
    // Alpha 200 at 50 percent more transparent becomes 100 (0x64) in the destination the op makes
    // itself.
    assertEquals(0x64102030, new AlphaFilterOp(true, 50).filter(src, null).getRGB(0, 0));
  }
}
