/*
 * Plays the game through Phone one painted tick at a time. It checks the vehicle choice, movement,
 * shots, items, lives, bosses, stage changes and sound by reading and writing BattleCanvas fields
 * by name. To make a hit land on a known tick, most tests place a Sprite by hand with spawn and
 * set its kind, while the Random from newGame keeps the random waves away.
 */
package pribedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
    @Test
    public void theChoiceGivesTheVehicleAndItsTitleCardStartsPlay() throws Exception {
        BattleCanvas canvas = Phone.newGame();
        // KEY_NUM0 leaves the opening screen, RIGHT picks the plane, and -7 confirms. This brings
        // up the title card, gameState 0, with 3 lives.
        Phone.press(canvas, Canvas.KEY_NUM0);
        Phone.press(canvas, canvas.getKeyCode(Canvas.RIGHT));
        Phone.press(canvas, -7);
        assertEquals(0, Phone.num(canvas, "gameState"));
        assertEquals(0, Phone.num(canvas, "playerType"));
        assertEquals(3, Phone.num(canvas, "lives"));
        // KEY_NUM0 on the title card starts play, gameState 1.
        Phone.press(canvas, Canvas.KEY_NUM0);
        assertEquals(1, Phone.num(canvas, "gameState"));

        canvas = Phone.newGame();
        Phone.press(canvas, Canvas.KEY_NUM0);
        // With no arrow pressed, confirming gives the jeep, playerType 1.
        Phone.press(canvas, Phone.fire(canvas));
        assertEquals(1, Phone.num(canvas, "playerType"));
        assertEquals(0, Phone.num(canvas, "gameState"));
    }

    @Test
    public void thePlaneMovesAndItsOwnShotsKillAnEnemyForItsPoints() throws Exception {
        BattleCanvas canvas = Phone.play(0);
        Sprite plane = (Sprite) Phone.get(canvas, "player");
        int y = plane.y;
        Phone.press(canvas, canvas.getKeyCode(Canvas.DOWN));
        Phone.tick(canvas, 1);
        // press never releases a key, so the test calls keyReleased directly to stop the plane
        // before the check.
        canvas.keyReleased(0);
        Phone.tick(canvas, 1);
        assertEquals(y + 8, plane.y);

        Sprite enemy = ((Sprite[]) Phone.get(canvas, "enemies"))[0];
        // An enemy 60 px ahead on the plane's row, with 10 hit points, 10 damage and 100 points.
        // The loop waits up to 20 ticks for the plane's shots to kill it.
        enemy.spawn(plane.x + 60, plane.y, 10, 10, 100);
        enemy.kind = 1;
        for (int i = 0; i < 20 && enemy.active; ++i) {
            Phone.tick(canvas, 1);
        }
        assertTrue(enemy.exploding);
        assertEquals(100, Phone.num(canvas, "score"));

        // FIRE must leave at least one active flipped shot, which Sprite sends downwards.
        Phone.press(canvas, Phone.fire(canvas));
        Phone.tick(canvas, 2);
        Sprite[] shots = (Sprite[]) Phone.get(canvas, "playerShots");
        boolean flipped = false;
        for (int i = 0; i < shots.length; ++i) {
            flipped |= shots[i].active && shots[i].flipped;
        }
        assertTrue(flipped);
    }

    @Test
    public void theJeepAimsItsShotsAndJumps() throws Exception {
        BattleCanvas canvas = Phone.play(1);
        Sprite jeep = (Sprite) Phone.get(canvas, "vehicle");
        Phone.tick(canvas, 30);
        Phone.press(canvas, canvas.getKeyCode(Canvas.UP));
        Phone.tick(canvas, 1);
        canvas.keyReleased(0);
        // UP turns the jeep's aim one step, to vehicleTilt 1.
        assertEquals(1, Phone.num(canvas, "vehicleTilt"));
        Sprite[] shots = (Sprite[]) Phone.get(canvas, "playerShots");
        Sprite aimed = null;
        for (int i = 0; i < 20 && aimed == null; ++i) {
            Phone.tick(canvas, 1);
            for (int k = 0; k < shots.length; ++k) {
                // A direction 1 shot that is still at the jeep's x is one just fired with the new
                // aim.
                if (shots[k].active && shots[k].direction == 1 && shots[k].x == jeep.x) {
                    aimed = shots[k];
                }
            }
        }
        int x = aimed.x;
        int y = aimed.y;
        Phone.tick(canvas, 1);
        // A direction 1 shot moves 10 px right and 10 px up each tick.
        assertEquals(x + 10, aimed.x);
        assertEquals(y - 10, aimed.y);

        int ground = jeep.y;
        Phone.press(canvas, Phone.fire(canvas));
        Phone.tick(canvas, 1);
        // FIRE makes the jeep jump: it is 10 px up after one tick and back on the ground 4 ticks
        // later.
        assertEquals(ground - 10, jeep.y);
        Phone.tick(canvas, 4);
        assertEquals(ground, jeep.y);
    }

    @Test
    public void aCarrierDropsAnItemThatRaisesTheShotTypeAndThenGivesPoints() throws Exception {
        BattleCanvas canvas = Phone.play(0);
        // 130 makes every free enemy slot try type 9 and no enemy fire.
        Phone.set(canvas, "random", new Random() {
            public int nextInt() {
                return 130;
            }
        });
        // From 390, no carrier appears within 5 ticks, but one does within the next 10.
        Phone.set(canvas, "elapsedTicks", Integer.valueOf(390));
        Phone.tick(canvas, 5);
        assertEquals(null, this.carrier(canvas));
        Phone.tick(canvas, 10);
        this.shootCarrierAndTakeItem(canvas, 1);
        // That carrier's item had dropType 1, a shot upgrade, which raises playerShotType to 2.
        assertEquals(2, Phone.num(canvas, "playerShotType"));
        assertEquals(null, this.carrier(canvas));

        Phone.set(canvas, "elapsedTicks", Integer.valueOf(700));
        Phone.tick(canvas, 1);
        int score = Phone.num(canvas, "score");
        this.shootCarrierAndTakeItem(canvas, 0);
        // 1000 is the item's points for dropType 0, and the other 800 come from shooting the
        // carrier; the shot type stays 2.
        assertEquals(score + 800 + 1000, Phone.num(canvas, "score"));
        assertEquals(2, Phone.num(canvas, "playerShotType"));
    }

    @Test
    public void anItemTheJeepLetsPassLeavesTheScreen() throws Exception {
        BattleCanvas canvas = Phone.play(1);
        ((Sprite) Phone.get(canvas, "vehicle")).x = 100;
        Sprite item = (Sprite) Phone.get(canvas, "item");
        // The jeep waits at x 100, away from this item falling from x 10, so it does not take it.
        item.spawn(10, 0);
        item.kind = 32;
        Phone.tick(canvas, 80);
        // Within 80 ticks the untaken item has left the screen and is inactive.
        assertFalse(item.active);
    }

    private Sprite carrier(BattleCanvas canvas) throws Exception {
        Sprite[] enemies = (Sprite[]) Phone.get(canvas, "enemies");
        Sprite found = null;
        for (int i = 0; i < enemies.length; ++i) {
            if (enemies[i].active && enemies[i].kind == 9) {
                // At most one carrier may be up at a time.
                assertNull(found);
                found = enemies[i];
            }
        }
        return found;
    }

    private void shootCarrierAndTakeItem(BattleCanvas canvas, int dropType) throws Exception {
        Sprite carrier = this.carrier(canvas);
        assertEquals(dropType, carrier.dropType);
        // Waits up to 60 ticks for the plane's shots to kill the carrier, which must leave the
        // item active. Putting the plane on the item then takes it in one tick.
        for (int i = 0; i < 60 && carrier.active; ++i) {
            Phone.tick(canvas, 1);
        }
        Sprite item = (Sprite) Phone.get(canvas, "item");
        assertTrue(item.active);
        Sprite plane = (Sprite) Phone.get(canvas, "player");
        plane.x = item.x;
        plane.y = item.y;
        Phone.tick(canvas, 1);
        assertFalse(item.active);
    }

    @Test
    public void hitsCostLivesWithGraceAfterEachAndTheLastOneEndsTheGame() throws Exception {
        BattleCanvas canvas = Phone.play(0);
        Sprite plane = (Sprite) Phone.get(canvas, "player");
        Sprite shot = ((Sprite[]) Phone.get(canvas, "enemyShots"))[0];
        Phone.tick(canvas, 30);
        // A kind 100 enemy shot placed on the plane costs one of the 3 lives.
        shot.spawn(plane.x + 5, plane.y);
        shot.kind = 100;
        Phone.tick(canvas, 1);
        assertEquals(2, Phone.num(canvas, "lives"));

        Phone.tick(canvas, 28);
        // 28 ticks later the same hit costs nothing, because the grace after the last hit still
        // holds.
        shot.spawn(plane.x + 5, plane.y);
        Phone.tick(canvas, 1);
        assertEquals(2, Phone.num(canvas, "lives"));

        // Reaching 10000 gives one life back.
        Phone.set(canvas, "score", Integer.valueOf(10000));
        Phone.tick(canvas, 1);
        assertEquals(3, Phone.num(canvas, "lives"));
        Phone.set(canvas, "lives", Integer.valueOf(9));
        // At 9 lives, 20000 points give no further life.
        Phone.set(canvas, "score", Integer.valueOf(20000));
        Phone.tick(canvas, 1);
        assertEquals(9, Phone.num(canvas, "lives"));

        Phone.set(canvas, "lives", Integer.valueOf(1));
        Sprite enemy = ((Sprite[]) Phone.get(canvas, "enemies"))[0];
        // With one life left, colliding with a kind 7 enemy ends the game: gameState becomes 2 and
        // the loop's thread is cleared.
        enemy.spawn(plane.x + 5, plane.y, 1000, 10, 100);
        enemy.kind = 7;
        Phone.tick(canvas, 1);
        assertEquals(2, Phone.num(canvas, "gameState"));
        assertNull(canvas.thread);
    }

    @Test
    public void killingTheFirstBossLeadsToPlayInStageTwo() throws Exception {
        BattleCanvas canvas = Phone.play(0);
        // One tick from 1759 brings no boss; the next tick brings one with 200 hit points.
        Phone.set(canvas, "elapsedTicks", Integer.valueOf(1759));
        Phone.tick(canvas, 1);
        assertFalse(((Boolean) Phone.get(canvas, "bossActive")).booleanValue());
        Phone.tick(canvas, 1);
        assertTrue(((Boolean) Phone.get(canvas, "bossActive")).booleanValue());
        Sprite boss = (Sprite) Phone.get(canvas, "boss");
        assertEquals(200, boss.hitPoints);
        int state = 1;
        // Waits up to 50 ticks for gameState 3 after the boss dies, then up to 50 more for play to
        // return.
        for (int i = 0; i < 50 && state != 3; ++i) {
            Phone.tick(canvas, 1);
            state = Phone.num(canvas, "gameState");
        }
        assertEquals(3, state);
        for (int i = 0; i < 50 && state != 1; ++i) {
            Phone.tick(canvas, 1);
            state = Phone.num(canvas, "gameState");
        }
        Phone.press(canvas, canvas.getKeyCode(Canvas.DOWN));
        Phone.tick(canvas, 5);
        canvas.keyReleased(0);
        // Waits up to 3000 ticks for the stage 2 title card, gameState 0; KEY_NUM0 then starts
        // play in stage 2.
        for (int i = 0; i < 3000 && Phone.num(canvas, "gameState") != 0; ++i) {
            Phone.tick(canvas, 1);
        }
        assertEquals(0, Phone.num(canvas, "gameState"));
        assertEquals(2, Phone.num(canvas, "stage"));
        Phone.press(canvas, Canvas.KEY_NUM0);
        Phone.tick(canvas, 1);
        assertEquals(1, Phone.num(canvas, "gameState"));
        assertEquals(2, Phone.num(canvas, "stage"));
    }

    @Test
    public void theThirdBossIsHurtOnlyWithItsShieldUpAndItsDeathShowsTheEndCard() throws Exception {
        BattleCanvas canvas = Phone.play(0);
        Phone.set(canvas, "stage", Integer.valueOf(3));
        Phone.set(canvas, "elapsedTicks", Integer.valueOf(1760));
        Phone.tick(canvas, 45);
        Sprite boss = (Sprite) Phone.get(canvas, "boss");
        Sprite shot = ((Sprite[]) Phone.get(canvas, "playerShots"))[0];
        // Each tick a shot is placed beside the boss. With the shield down, no hit may take hit
        // points. Once a hit lands with the shield up, the rest are cut to 10, so the fight ends
        // within the loop.
        for (int i = 0; i < 200 && boss.active; ++i) {
            int hitPoints = boss.hitPoints;
            // The shot moves 10 px and the boss at most 4 before the hit test.
            shot.fire(boss.x - 16, boss.y + 30, false);
            Phone.tick(canvas, 1);
            if (!((Boolean) Phone.get(canvas, "shieldOn")).booleanValue()) {
                assertEquals(hitPoints, boss.hitPoints);
            } else if (boss.hitPoints < hitPoints) {
                boss.hitPoints = Math.min(boss.hitPoints, 10);
            }
        }
        assertFalse(boss.active);
        // The third boss's death moves the stage to 4, and the end card, gameState 0, follows
        // within 60 ticks.
        assertEquals(4, Phone.num(canvas, "stage"));
        for (int i = 0; i < 60 && Phone.num(canvas, "gameState") != 0; ++i) {
            Phone.tick(canvas, 1);
        }
        assertEquals(0, Phone.num(canvas, "gameState"));
    }

    @Test
    public void explosionsPlayTheBoomWhileTheSoundIsOn() throws Exception {
        BattleCanvas canvas = Phone.play(0);
        assertNotNull(canvas.boomSound);
        final int[] plays = new int[1];
        // A Sound that only counts play calls replaces the real one.
        canvas.boomSound = new Sound(new byte[0], Sound.FORMAT_WAV) {
            public void play(int loop) {
                ++plays[0];
            }
        };
        Sprite plane = (Sprite) Phone.get(canvas, "player");
        Sprite enemy = ((Sprite[]) Phone.get(canvas, "enemies"))[0];
        enemy.spawn(plane.x + 60, plane.y, 10, 10, 100);
        enemy.kind = 1;
        Phone.tick(canvas, 20);
        // Killing the enemy played the boom at least once.
        assertTrue(plays[0] > 0);

        plays[0] = 0;
        canvas.soundOn = false;
        enemy.spawn(plane.x + 60, plane.y, 10, 10, 100);
        Phone.tick(canvas, 20);
        // A score of 200 shows the second kill happened, yet with soundOn false nothing played.
        assertEquals(200, Phone.num(canvas, "score"));
        assertEquals(0, plays[0]);
    }
}
