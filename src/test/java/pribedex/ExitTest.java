/*
 * Drives the game from its first screen to the option menu's last entry and checks that the canvas
 * loop stops and the MIDlet is no longer current in the emulator.
 */
package pribedex;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void theLastMenuEntryEndsTheMidlet() throws Exception {
        PribedexMidlet midlet = Phone.start();
        BattleCanvas canvas = (BattleCanvas) midlet.display.getCurrent();
        Phone.press(canvas, Canvas.KEY_NUM0);
        Phone.press(canvas, -6);
        Canvas menu = (Canvas) midlet.display.getCurrent();
        // UP from the first entry wraps to the last one.
        Phone.press(menu, menu.getKeyCode(Canvas.UP));
        Phone.key(menu, -6);
        assertNull(canvas.thread);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
