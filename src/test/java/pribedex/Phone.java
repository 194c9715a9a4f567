/*
 * Boots MicroEmulator headless once per JVM with an in-memory record store, so every test shares
 * one MIDlet, Display and store. Tests make their own BattleCanvas with newGame, whose loop is not
 * running, and step it by calling paint through tick; play gets past the opening screens. Keys go
 * straight to the protected keyPressed by reflection, and settle follows each key so queued
 * display events have run. get, num and set reach private fields by name.
 */
package pribedex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator once per test JVM, and steps and reads a canvas for the tests.
 */
final class Phone {
    static Graphics screen;
    private static PribedexMidlet midlet;

    private Phone() {
    }

    /**
     * synchronized, so only the first caller boots the emulator.
     */
    static synchronized PribedexMidlet start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "pribedex.PribedexMidlet"});
            midlet = (PribedexMidlet) MIDletBridge.getCurrentMIDlet();
            // An off-screen 176 x 208 target that tick paints into.
            screen = Image.createImage(176, 208).getGraphics();
            settle();
        }
        return midlet;
    }

    /**
     * A new game on a canvas made and shown as startApp does, with its loop not started, so the
     * test steps it. Its random numbers never make an enemy appear or fire.
     */
    static BattleCanvas newGame() throws Exception {
        BattleCanvas canvas = new BattleCanvas(start());
        set(canvas, "random", new Random() {
            public int nextInt() {
                return 1;
            }
        });
        midlet.display.setCurrent(canvas);
        settle();
        return canvas;
    }

    /**
     * A new game past the choice of playerType (1 the jeep) and the stage 1 title card.
     */
    static BattleCanvas play(int playerType) throws Exception {
        BattleCanvas canvas = newGame();
        // The first key leaves the opening screen, the arrow picks the vehicle, and the next key
        // confirms and brings up the title card. After one tick, the last key starts play.
        press(canvas, fire(canvas));
        press(canvas, canvas.getKeyCode(playerType == 1 ? Canvas.LEFT : Canvas.RIGHT));
        press(canvas, fire(canvas));
        tick(canvas, 1);
        press(canvas, fire(canvas));
        return canvas;
    }

    static int fire(Canvas canvas) {
        return canvas.getKeyCode(Canvas.FIRE);
    }

    /**
     * Waits until the emulator has handled every event sent to it so far.
     */
    static void settle() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opens once they are
        // handled; after 10 s the wait gives up without failing.
        midlet.display.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
    }

    /**
     * Presses a key on the canvas or the option menu; a BattleCanvas keeps moving until
     * keyReleased.
     */
    static void press(Canvas canvas, int keyCode) throws Exception {
        key(canvas, keyCode);
        settle();
    }

    static void key(Canvas canvas, int keyCode) throws Exception {
        // The method is looked up on Canvas, where it is protected; invoking it still runs the
        // subclass's override.
        Method keyPressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        keyPressed.setAccessible(true);
        keyPressed.invoke(canvas, keyCode);
    }

    static void tick(BattleCanvas canvas, int ticks) throws Exception {
        for (int i = 0; i < ticks; ++i) {
            settle();
            // Each paint is one game step while the loop is not running.
            canvas.paint(screen);
        }
    }

    static Object get(Object target, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static int num(Object target, String name) throws Exception {
        return ((Integer) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
