/*
 * Checks FrameSet by reading pixels back with getRGB, both on the vehicle choice screen and on a
 * hand-made strip of six coloured cells.
 */
package pribedex;

import static org.junit.Assert.assertEquals;

import a.FrameSet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FrameSetTest {
    private static final int KUANG = 0xff0000;
    private static final int ROLE = 0x0000c8;

    @Test
    public void theChoiceFramesTheLeftFigureAndAfterRightTheRightOne() throws Exception {
        BattleCanvas canvas = Phone.newGame();
        Phone.press(canvas, Canvas.KEY_NUM0);
        Image screen = Image.createImage(176, 208);
        canvas.paint(screen.getGraphics());
        // After KEY_NUM0 the left sample point shows KUANG and the right one ROLE; RIGHT swaps the
        // two colours.
        assertEquals(KUANG, this.pixel(screen, 25, 70));
        assertEquals(ROLE, this.pixel(screen, 95, 70));

        Phone.press(canvas, canvas.getKeyCode(Canvas.RIGHT));
        canvas.paint(screen.getGraphics());
        assertEquals(ROLE, this.pixel(screen, 25, 70));
        assertEquals(KUANG, this.pixel(screen, 95, 70));
    }

    @Test
    public void aFrameIndexDrawsOnlyThatFramesPartWhateverTheClip() throws Exception {
        Phone.start();
        Image strip = Image.createImage(40, 20);
        Graphics g = strip.getGraphics();
        int[] colours = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0xff00ff, 0x00ffff};
        for (int i = 0; i < 6; ++i) {
            g.setColor(colours[i]);
            // The cells fill x 10 to 39 in two rows of three and leave x 0 to 9 blank, so the
            // FrameSet needs an origin of 10 to hit them.
            g.fillRect(i % 3 * 10 + 10, i / 3 * 10, 10, 10);
        }
        // Three columns of 10 x 10 starting at x 10: frame 4 is column 1, row 1, the 0xff00ff cell
        // at x 20 to 29, y 10 to 19.
        FrameSet frames = FrameSet.create(strip, 10, 0, 30, 20, 10, 10);

        Image screen = Image.createImage(100, 100);
        g = screen.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 100, 100);
        // draw replaces this 8 x 8 clip, so pixel 59, 59, which lies outside it, still gets
        // painted.
        g.setClip(0, 0, 8, 8);
        frames.draw(g, 4, 50, 50, Graphics.TOP | Graphics.LEFT);
        assertEquals(0xff00ff, this.pixel(screen, 50, 50));
        assertEquals(0xff00ff, this.pixel(screen, 59, 59));
        // The pixels just outside the 10 x 10 box stay white, so the neighbouring cells are
        // clipped away.
        assertEquals(0xffffff, this.pixel(screen, 49, 50));
        assertEquals(0xffffff, this.pixel(screen, 60, 50));
        assertEquals(0xffffff, this.pixel(screen, 50, 60));
    }

    private int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
