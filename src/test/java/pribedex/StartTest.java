/*
 * Starts the MIDlet through Phone and checks that it opens on the BattleCanvas splash with its
 * thread running, and that any key moves gameState from -2 to -1.
 */
package pribedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
    @Test
    public void theRuntimeStartsAtTheSplashAndAKeyLeadsToTheChoice() throws Exception {
        PribedexMidlet midlet = Phone.start();
        BattleCanvas canvas = (BattleCanvas) midlet.display.getCurrent();
        assertSame(midlet.display, PribedexMidlet.appDisplay);
        assertTrue(canvas.thread.isAlive());
        assertEquals(-2, Phone.num(canvas, "gameState"));
        Phone.press(canvas, Canvas.KEY_NUM5);
        assertEquals(-1, Phone.num(canvas, "gameState"));
        canvas.thread = null;
    }
}
