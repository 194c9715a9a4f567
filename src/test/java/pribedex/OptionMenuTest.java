/*
 * Opens the real option menu from play with the -6 key and checks pausing and resuming the loop,
 * restarting, the sound entry and the text pages. As these tests use the menu, entry 1 restarts, 2
 * toggles sound, 3 shows the ranking, 4 the help and 5 the service page. In the list, -6 chooses
 * the marked entry, and -7 closes a page.
 */
package pribedex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import a.OptionMenu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

public class OptionMenuTest {
    /**
     * Opens the menu with -6 from play and chooses the entry at index.
     */
    private OptionMenu choose(BattleCanvas canvas, int index) throws Exception {
        Phone.press(canvas, -6);
        // start returns the one shared MIDlet, so this reads whichever screen is current.
        OptionMenu menu = (OptionMenu) Phone.start().display.getCurrent();
        assertTrue(canvas.paused);
        for (int i = 0; i < index; ++i) {
            Phone.press(menu, menu.getKeyCode(Canvas.DOWN));
        }
        Phone.press(menu, Phone.fire(menu));
        return menu;
    }

    @Test
    public void resumingAfterTheMenuRepaintsTheGameAgain() throws Exception {
        BattleCanvas canvas = Phone.play(0);
        canvas.startThread();
        Phone.press(canvas, -6);
        Thread.sleep(1000);
        // This reads the count after a second with the menu open; it must then stay the same for
        // 300 ms.
        int ticks = Phone.num(canvas, "elapsedTicks");
        Thread.sleep(300);
        assertEquals(ticks, Phone.num(canvas, "elapsedTicks"));

        OptionMenu menu = (OptionMenu) Phone.start().display.getCurrent();
        Phone.press(menu, -6);
        assertSame(canvas, Phone.start().display.getCurrent());
        assertFalse(canvas.paused);
        Thread.sleep(1000);
        // Clearing thread stops the loop, as destroyApp does.
        canvas.thread = null;
        // More than 3 new ticks in a second show that the loop ran again after the menu closed.
        assertTrue(Phone.num(canvas, "elapsedTicks") > ticks + 3);
    }

    @Test
    public void restartingGoesBackToTheChoice() throws Exception {
        BattleCanvas canvas = Phone.play(0);
        // One tick at 10000 uses up this game's extra life before the restart.
        Phone.set(canvas, "score", Integer.valueOf(10000));
        Phone.tick(canvas, 1);
        this.choose(canvas, 1);
        canvas.thread = null;
        assertSame(canvas, Phone.start().display.getCurrent());
        // -1 is the vehicle choice screen, and the score is back to 0.
        assertEquals(-1, Phone.num(canvas, "gameState"));
        assertEquals(0, Phone.num(canvas, "score"));
        assertFalse(canvas.paused);

        // The next game's first 10000 points give an extra life again.
        Phone.press(canvas, Phone.fire(canvas));
        Phone.set(canvas, "score", Integer.valueOf(10000));
        Phone.tick(canvas, 1);
        // A new game starts with 3 lives, so 4 shows the bonus was given again.
        assertEquals(4, Phone.num(canvas, "lives"));
    }

    @Test
    public void theSoundEntryTogglesTheSoundAndItsLabel() throws Exception {
        BattleCanvas canvas = Phone.play(0);
        OptionMenu menu = this.choose(canvas, 2);
        String[] items = (String[]) Phone.get(menu, "items");
        assertFalse(canvas.soundOn);
        assertEquals("音效：关", items[2]);
        // -6 chooses the still-marked sound entry again, which turns the sound back on.
        Phone.press(menu, -6);
        assertTrue(canvas.soundOn);
        assertEquals("音效：开", items[2]);
    }

    @Test
    public void theRankingHelpAndServicePagesShowAndASoftKeyGoesBack() throws Exception {
        BattleCanvas canvas = Phone.play(0);
        OptionMenu menu = this.choose(canvas, 5);
        // The empty entry is a blank line, which showText makes only from two "_" in a row.
        assertArrayEquals(new String[]{"客服电话:", "(000)00000000", "", "Email:", "service@vendor.example"},
                (String[]) Phone.get(menu, "lines"));
        Phone.press(menu, -7);
        assertNull(Phone.get(menu, "lines"));
        assertSame(menu, Phone.start().display.getCurrent());

        Phone.press(menu, menu.getKeyCode(Canvas.UP));
        Phone.press(menu, -6);
        assertEquals("游戏帮助", Phone.get(menu, "title"));
        String[] lines = (String[]) Phone.get(menu, "lines");
        String text = "";
        for (int i = 0; i < lines.length; ++i) {
            // Every wrapped line fits in width - 8, the limit showText wraps at.
            assertTrue(Font.getDefaultFont().stringWidth(lines[i]) <= menu.getWidth() - 8);
            text += lines[i];
        }
        assertTrue(lines.length > 5);
        // The joined lines keep both ends of the text, so wrapping dropped nothing there.
        assertTrue(text.startsWith("美伊战争的时候，") && text.endsWith("方向键下顺时针调准子弹方向。"));
        Phone.press(menu, -6);

        Phone.press(menu, menu.getKeyCode(Canvas.UP));
        Phone.press(menu, Phone.fire(menu));
        assertEquals("排行榜", Phone.get(menu, "title"));
        // The in-memory record store starts empty, so all five entries show score 0.
        assertArrayEquals(new String[]{"1：   0", "2：   0", "3：   0", "4：   0", "5：   0"},
                (String[]) Phone.get(menu, "lines"));
    }
}
