/*
 * Draws one cell of a grid laid over part of an image: create fixes the grid's origin and cell
 * size, the constructor works out how many cells fit in a row, and draw turns a frame index into a
 * cell and lets the clip hide the rest of the image.
 */
package a;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Equal frames cut from one part of an image, counted left to right and then top to bottom.
 */
public class FrameSet {
    private final Image image;
    private final int x;
    private final int y;
    private final int columns;
    private final int frameWidth;
    private final int frameHeight;

    private FrameSet(Image image, int x, int y, int width, int frameWidth, int frameHeight) {
        this.image = image;
        this.x = x;
        this.y = y;
        // Integer division drops a partial column: a part 30 wide with frames 10 wide gives 3
        // columns.
        this.columns = width / frameWidth;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /**
     * Cuts the width x height part of the image at x, y into frames of frameWidth x frameHeight.
     */
    public static FrameSet create(Image image, int x, int y, int width, int height, int frameWidth, int frameHeight) {
        return new FrameSet(image, x, y, width, frameWidth, frameHeight);
    }

    /**
     * Draws one frame at x, y. The clip is set to the frame's box, replacing the caller's, and
     * the image is shifted so that only that frame shows through it.
     */
    public void draw(Graphics g, int frame, int x, int y, int anchor) {
        // With 3 columns of 10 x 10 frames, frame 4 is column 1, row 1, so the cell starts at
        // this.x + 10, this.y + 10.
        int left = this.x + frame % this.columns * this.frameWidth;
        int top = this.y + frame / this.columns * this.frameHeight;
        g.setClip(x, y, this.frameWidth, this.frameHeight);
        g.drawImage(this.image, x - left, y - top, anchor);
    }
}
