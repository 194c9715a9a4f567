/*
 * A full-screen canvas that takes over from the game screen. show makes it current, and keyPressed
 * either moves the mark, reports the marked entry to the MenuListener, or returns to the previous
 * Displayable and reports -1. The lines field switches between the list and a text page: showText
 * fills it and repaints, and the select or back key clears it so paint draws the list again.
 * setItem writes into the array that was passed to the constructor.
 */
package a;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The option menu: a full-screen list of labels with the chosen one marked. UP and DOWN move the
 * mark, the select key or FIRE tells the listener, and the back key closes the menu. showText
 * shows a page instead of the list until either key goes back to it.
 */
public class OptionMenu extends FullCanvas {
    private final Display display;
    private final Displayable previous;
    private final MenuListener listener;
    private final String[] items;
    private final int selectKey;
    private final int backKey;
    /**
     * The wrap in keyPressed keeps this between 0 and items.length - 1; show does not reset it, so
     * the menu reopens on the entry last marked.
     */
    private int selected = 0;
    private String title;
    /**
     * The lines of the page shown, or null while the list is shown.
     */
    private String[] lines;

    public OptionMenu(Display display, Displayable previous, MenuListener listener, String[] items, int selectKey, int backKey) {
        this.display = display;
        this.previous = previous;
        this.listener = listener;
        this.items = items;
        this.selectKey = selectKey;
        this.backKey = backKey;
    }

    public void show() {
        // Reopening always starts on the list, even if a page was open when the menu was left.
        this.lines = null;
        this.display.setCurrent(this);
    }

    /**
     * Shows the screen the menu was given again and tells the listener with index -1.
     */
    public void close() {
        this.display.setCurrent(this.previous);
        // The previous screen is current again before the listener hears -1, which comes with a
        // null label.
        this.listener.menuSelected(-1, null);
    }

    public void setItem(int index, String label) {
        this.items[index] = label;
    }

    /**
     * Shows a page: "_" breaks a line, and longer lines wrap at the screen's width.
     */
    public void showText(String title, String text) {
        Font font = Font.getDefaultFont();
        Vector found = new Vector();
        int start = 0;
        // Running on to i == text.length() adds the last segment; "ab_cd" gives "ab" and "cd", and
        // two "_" in a row give an empty line between.
        for (int i = 0; i <= text.length(); ++i) {
            if (i == text.length() || text.charAt(i) == '_') {
                found.addElement(text.substring(start, i));
                start = i + 1;
            } else if (i > start && font.substringWidth(text, start, i - start + 1) > this.getWidth() - 8) {
                found.addElement(text.substring(start, i));
                // Unlike a "_" break, which skips the underscore, char i begins the next line.
                start = i;
            }
        }

        this.title = title;
        this.lines = new String[found.size()];
        found.copyInto(this.lines);
        this.repaint();
    }

    protected void paint(Graphics g) {
        Font font = Font.getDefaultFont();
        int lineHeight = font.getHeight() + 2;
        g.setFont(font);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.lines != null) {
            g.setColor(255, 255, 0);
            g.drawString(this.title, this.getWidth() / 2, 4, Graphics.TOP | Graphics.HCENTER);
            g.setColor(255, 255, 255);
            for (int i = 0; i < this.lines.length; ++i) {
                g.drawString(this.lines[i], 4, 8 + (i + 1) * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }

        for (int i = 0; i < this.items.length; ++i) {
            int y = 10 + i * (lineHeight + 4);
            if (i == this.selected) {
                g.setColor(255, 255, 0);
                g.fillRect(10, y - 2, this.getWidth() - 20, lineHeight + 2);
                g.setColor(0, 0, 0);
            } else {
                g.setColor(255, 255, 255);
            }

            g.drawString(this.items[i], this.getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        if (this.lines != null) {
            // While a page is open only these two keys count, and both return to the list instead
            // of closing the menu.
            if (keyCode == this.selectKey || keyCode == this.backKey) {
                this.lines = null;
                this.repaint();
            }
        } else if (keyCode == this.backKey) {
            this.close();
        } else if (keyCode == this.selectKey || gameAction == FIRE) {
            this.listener.menuSelected(this.selected, this.items[this.selected]);
        } else if (gameAction == UP) {
            // Adding length first keeps the remainder non-negative: from 0 with 6 entries, (0 + 6
            // - 1) % 6 = 5 wraps to the last entry.
            this.selected = (this.selected + this.items.length - 1) % this.items.length;
            this.repaint();
        } else if (gameAction == DOWN) {
            this.selected = (this.selected + 1) % this.items.length;
            this.repaint();
        }
    }
}
