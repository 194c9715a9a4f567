/*
 * Runs a side-scrolling shooter on a full-screen canvas. The player picks a plane or a jeep and
 * fights through three stages, each of which ends in a boss. A background thread asks for a
 * repaint about every 100 ms, and paint does both the drawing and all the game logic for one
 * frame: moving shots and enemies, spawning, hit tests, scoring, animation and automatic fire,
 * chosen by gameState. Key handlers only set flags such as moveDir, aimDown, the jump frame or
 * gameState, and the next paint acts on them. Every moving object is a Sprite held in fixed pools
 * that are reset and reused during play. A pop-up option menu, a score table and a name-entry form
 * handle pausing, restarting, sound, rankings and high-score entry, and the paused flag holds the
 * frame loop while the menu is up.
 */
package pribedex;

import a.FrameSet;
import a.ScoreTable;
import a.OptionMenu;
import a.MenuListener;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Acts as the Runnable for its own frame thread and as the listener for the option menu it builds,
 * so menu picks come back to menuSelected on this same object.
 */
public class BattleCanvas extends FullCanvas implements MenuListener, Runnable {
    /**
     * Owning MIDlet. Its display is used to show the name form after a high score, and it is
     * destroyed by the exit item.
     */
    PribedexMidlet midlet;
    /**
     * Doubles as the stop flag for run(). The loop continues only while the running thread is the
     * one stored here, so storing null, as game over does, ends the loop after its current sleep.
     */
    public Thread thread;
    private OptionMenu menu;
    /**
     * Static, but a new form is made in each constructor call, so it always belongs to the most
     * recently built canvas.
     */
    public static NameEntryForm nameForm;
    /**
     * Shared between the game-over key handler, the ranking text and the name form, which all call
     * load or addEntry on this one table.
     */
    ScoreTable scores = new ScoreTable("pribedex");
    protected int screenWidth;
    protected int screenHeight;
    protected int centerX;
    protected int centerY;
    protected final int floorY;
    /**
     * 0 means no movement. handleGameKey sets 2, 4, 6 or 8 for up, left, right or down,
     * keyReleased sets it back to 0, and each play frame moves 8 pixels while it is non-zero.
     */
    private int moveDir = 0; //上下左右制
    /**
     * Only one of player and vehicle is built by createSprites, picked by playerType, so code must
     * test playerType before touching either of them.
     */
    private Sprite player;
    private Sprite vehicle;
    /**
     * Starts at 1 on every spawn. An upgrade pickup raises it, and any value other than 1 makes
     * the draw code paint two bullets per plane shot.
     */
    private int playerShotType;
    /**
     * Same role as playerShotType for the jeep. Only the value 2 adds a second bullet image when
     * drawing.
     */
    private int vehicleShotType;
    /**
     * Pool of 13 enemy sprites, but only the first enemyCount are moved, drawn and hit-tested.
     * Slot 0 is also reused as the boss.
     */
    private Sprite[] enemies;
    /**
     * Primary plane shots, and also the jeep's shots. The 15 slots are reused by reset and fire,
     * never reallocated during a stage.
     */
    private Sprite[] playerShots;
    /**
     * Plane-only second bullet paired by index with playerShots: slot i of both arrays is fired
     * together and moved and hit-tested in the same loop.
     */
    private Sprite[] secondaryShots;
    /**
     * Twenty slots, of which only the first enemyShotCount are used. The kind field chooses the
     * flight path: 100 to 104 for straight or homing shots, 111 to 115 for the upward fan.
     */
    private Sprite[] enemyShots;
    /**
     * Scratch reference reused by almost every loop in paintGame. It carries no meaning between
     * loops, so never rely on its value after a loop ends.
     */
    private Sprite cursor;
    /**
     * Second scratch reference, used for the target of a hit test or for the free shot slot an
     * enemy fires into.
     */
    private Sprite otherSprite;
    private Sprite secondSprite;
    private Sprite item;
    /**
     * Alias of enemies[0], set in startBoss. Boss code reads it while bossActive is set.
     */
    private Sprite boss;
    private int playerShotCount;
    private int vehicleShotCount;
    /**
     * Runs from 1 to 3. Killing a boss increments it right away, so the value 4 appears only after
     * the last boss.
     */
    private int stage;
    private int spawnCount;
    /**
     * Number of enemyShots slots in use: 8, 9 or 10 by stage, and 3, 4 or 7 during a boss. It
     * bounds both enemy firing and the enemy-shot loops.
     */
    private int enemyShotCount;
    /**
     * Number of enemy slots that are spawned into and updated: 4 to 6 by stage, and 5 during a
     * boss fight.
     */
    private int enemyCount;
    private int baseHitPoints;
    private int baseDamage;
    private int enemyHealth;
    /**
     * Number of play frames, counted by elapsedTicks, after which the boss starts: 1760 from
     * setStage.
     */
    private int bossTrigger;
    private int basePoints;
    /**
     * When set, active enemies stop firing and empty slots spawn only kinds 11 and 12 with
     * dropType 2, so none of them drop an item.
     */
    private boolean doubleFire;
    private Random random;
    /**
     * Horizontal background offset in pixels, from 0 to 87. It wraps at 88, the width of one map
     * strip.
     */
    private int bgScroll;
    /**
     * Counts 0, 1, 2 and repeats. The background scrolls only when it is below 2, so two frames in
     * three.
     */
    private int frameTick;
    private int unusedCounter = 0;
    private int carrierCount = 0;
    private boolean aimDown = false;
    /**
     * Flips between 0 and 1 once per play frame. Enemy images add it to a base frame for a
     * two-step animation, and the boss flash uses it to pick black or white.
     */
    private int animFrame = 1;
    /**
     * blinkPhase and blinkCounter together time the red ring on the boss intro card. See the check
     * in that card for the cycle they produce.
     */
    private int blinkPhase = 1;
    private int blinkCounter = 0;
    private int score;
    private int lives = 3;
    private int scoreRemainder;
    /**
     * Scratch x step for the score digits. It grows by 10 for each digit drawn and is set back to
     * 0 after the five digits.
     */
    private int digitOffset = 0;
    /**
     * Play frames since the stage began. It drives the carrier spawn windows and the boss trigger,
     * and setStage sets it back to 0.
     */
    private int elapsedTicks = 0;
    /**
     * Set by startBoss and cleared only by setStage. While set, normal spawning stops and the boss
     * logic runs.
     */
    private boolean bossActive;
    /**
     * fadeDone and fadeTicks run the 10-frame black and white flash that opens a boss fight.
     * fadeDone then keeps the background black until the next setStage.
     */
    private boolean fadeDone = false;
    private int fadeTicks = 0;
    /**
     * Boss image index. Each boss has a resting frame (0, 3 or 6), and a hit moves it to a flash
     * frame that the draw code walks back to rest.
     */
    private int bossFrame;
    /**
     * Frames since the boss last fired a volley. It grows once per play frame, and a boss fires
     * when it reaches 20 or 30 (by stage), then sets it back to 0.
     */
    private int shotTimer = 0;
    private boolean unusedFlag = false;
    /**
     * Screen state: -2 splash, -1 role selection, 0 stage intro card, 1 play, 2 game over, 3 boss
     * intro card. paint and keyPressed both switch on it.
     */
    private int gameState = -2;
    private int titleShown = 0;
    /**
     * bossTimer, shieldOn and shieldTicks run the third boss's cycle. bossTimer counts frames
     * while shieldOn is clear, at 30 shieldOn is set for 20 frames, and hits land on that boss
     * only while shieldOn is set.
     */
    private int bossTimer = 0;
    private boolean shieldOn = false;
    private int shieldTicks = 0;
    /**
     * startGrace is set on every spawn and stage start. While it is set, all hit tests against the
     * player's craft are skipped. graceTicks clears it after 30 play frames.
     */
    private boolean startGrace = true;
    private int graceTicks = 0;
    /**
     * Score level at which the last extra life was given. It rises in steps of 10000, so a big
     * jump in score awards lives over several frames.
     */
    private int lastExtraLifeScore;
    /**
     * Jeep aim from 0 to 4. Up raises it and down lowers it, and it is passed to fire so new jeep
     * shots travel right, up-right, up, up-left or left.
     */
    private int vehicleTilt = 0;
    /**
     * True from the moment a jump starts until the jump frames finish. It stops the grace blink
     * from overwriting the jump frame.
     */
    private boolean jumpPending = false;
    private int playerType = 0; //0为飞机
    /**
     * Role highlighted on the selection screen: 0 left, 1 right. Confirming 0 picks the jeep and 1
     * the plane.
     */
    private int menuSelection = 0;
    /**
     * transitionDone is set once the boss card has been shown for its 31 frames. Boss movement and
     * firing wait for both it and fadeDone.
     */
    private boolean transitionDone = false;
    private int transitionTimer = 0;
    /**
     * Zero until a boss explodes. Once started it counts each frame, and past 30 the game moves to
     * the next stage's intro card.
     */
    private int stageEndTimer = 0;
    private Image planeImage;
    private Image bombImage;
    private Image bulletImage;
    private Image enemyImage;
    private Image cannonImage;
    private Image mapImage;
    private Image itemImage;
    private Image infoImage;
    private Image numberImage;
    private Image missileImage;
    private Image bossImage;
    private Image gameOverImage;
    private Image splashImage;
    private Image jeepImage;
    private Image selectImage;
    private Image roleImage;
    private Image frameImage;
    private FrameSet mapFrames;
    private FrameSet planeFrames;
    private FrameSet bombFrames;
    private FrameSet bulletFrames;
    private FrameSet enemyFrames;
    private FrameSet cannonFrames;
    private FrameSet itemFrames;
    private FrameSet infoFrames;
    private FrameSet numberFrames;
    private FrameSet bossFrames;
    private FrameSet missileFrames;
    private FrameSet jeepFrames;
    private FrameSet roleFrames;
    /**
     * Toggled by the sound menu item. The explosion sound plays only while it is true.
     */
    boolean soundOn = true;
    /**
     * Volatile because the UI thread sets it from key and menu handlers while the frame thread
     * spins on it in run(). Without volatile the spinning thread could keep a stale value.
     */
    volatile boolean paused = false;
    /**
     * Left null if loadSound fails. Every play call sits in a try block that drops any exception.
     */
    Sound boomSound;

    /**
     * Sizes the layout from the canvas and loads every image and frame set once. Sprite pools are
     * built later by resetStage, so no game frame may run before a role is chosen or restart is
     * called.
     */
    public BattleCanvas(PribedexMidlet midlet) {
        this.midlet = midlet;
        // The form keeps this canvas so that saving a name can read the score and reopen the menu.
        nameForm = new NameEntryForm(this);
        // The order of these labels is the index menuSelected receives: 0 resume, 1 restart, 2
        // sound, 3 rankings, 4 help, 5 contact, 6 exit. Index 2's text is swapped when sound is
        // toggled.
        String[] menuItems = new String[]{"返回游戏", "重新游戏", "音效：开", "排行榜", "游戏帮助", "客服信息", "退出游戏"};
        // The two key codes given to the menu are the same -6 and -7 that keyPressed treats as
        // opening the menu and confirming.
        this.menu = new OptionMenu(PribedexMidlet.appDisplay, this, this, menuItems, -6, -7);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.centerX = this.screenWidth / 2;
        this.centerY = this.screenHeight / 2;
        // floorY is fixed 15 pixels above the bottom edge of the screen.
        this.floorY = this.screenHeight - 15;
        this.bgScroll = 0;
        this.frameTick = 0;

        // All resources load inside one try block. If one image fails, every later image and frame
        // set stays null and only the exception text is printed.
        try {
            this.planeImage = Image.createImage("/res/plane.png");
            this.bombImage = Image.createImage("/res/bomb.png");
            this.bulletImage = Image.createImage("/res/bullet.png");
            this.enemyImage = Image.createImage("/res/enemy.png");
            this.cannonImage = Image.createImage("/res/enemyCannon.png");
            this.mapImage = Image.createImage("/res/map.png");
            this.missileImage = Image.createImage("/res/missile.png");
            this.itemImage = Image.createImage("/res/item.png");
            this.infoImage = Image.createImage("/res/info.png");
            this.numberImage = Image.createImage("/res/number.png");
            this.bossImage = Image.createImage("/res/boss.png");
            this.gameOverImage = Image.createImage("/res/gameover.png");
            this.splashImage = Image.createImage("/res/splash.png");
            this.jeepImage = Image.createImage("/res/jeep.png");
            this.selectImage = Image.createImage("/res/select.png");
            this.roleImage = Image.createImage("/res/role.png");
            this.frameImage = Image.createImage("/res/kuang.png");
            // In each call the last two numbers match the clip box used when those frames are
            // drawn (plane 34 by 22, boss 86 by 76, enemy 33 by 15, item 17 by 17).
            this.mapFrames = FrameSet.create(this.mapImage, 0, 0, 264, 208, 88, 208);
            this.planeFrames = FrameSet.create(this.planeImage, 0, 0, 170, 22, 34, 22);
            this.bombFrames = FrameSet.create(this.bombImage, 0, 0, 180, 30, 30, 30);
            this.bulletFrames = FrameSet.create(this.bulletImage, 0, 0, 136, 8, 8, 8);
            this.enemyFrames = FrameSet.create(this.enemyImage, 0, 0, 330, 15, 33, 15);
            this.cannonFrames = FrameSet.create(this.cannonImage, 0, 0, 96, 24, 24, 24);
            this.itemFrames = FrameSet.create(this.itemImage, 0, 0, 34, 17, 17, 17);
            this.infoFrames = FrameSet.create(this.infoImage, 0, 0, 42, 12, 14, 12);
            this.numberFrames = FrameSet.create(this.numberImage, 0, 0, 60, 7, 6, 7);
            this.bossFrames = FrameSet.create(this.bossImage, 0, 0, 774, 76, 86, 76);
            this.missileFrames = FrameSet.create(this.missileImage, 0, 0, 36, 6, 18, 6);
            this.jeepFrames = FrameSet.create(this.jeepImage, 0, 0, 203, 22, 29, 22);
            this.roleFrames = FrameSet.create(this.roleImage, 0, 0, 228, 46, 57, 46);
            // Loaded last, so any failure above leaves it null as well.
            this.boomSound = this.loadSound("/res/boom.wav");
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }

        this.random = new Random();
    }

    /**
     * Called from the menu's restart item. It returns to role selection with 3 lives and a zero
     * score, rebuilds the pools for the current playerType, and starts the frame thread only if
     * none is stored.
     */
    private void restart() {
        this.gameState = -1;
        this.lives = 3;
        this.score = 0;
        this.lastExtraLifeScore = 0;
        // resetStage must run before any frame is painted, because it rebuilds the Sprite arrays
        // that paintGame reads.
        this.resetStage();
        // Only a null thread field starts a new thread. A game over leaves the field null, so a
        // restart after it creates and starts a fresh loop.
        if (this.thread == null) {
            this.startThread();
        }

    }

    /**
     * Puts the plane back at the left edge at mid-height, reusing the same Sprite. The shot type
     * goes back to 1, so an upgrade pickup is lost, and a new 30-frame grace period starts.
     */
    private void respawnPlayer() {
        this.player.reset();
        this.player.spawn(0, this.centerY, 10, 10, 0);
        // playerShotCount set to 5 here lasts only until the end of the next paintGame, which sets
        // it back to all 15 slots.
        this.playerShotType = 1;
        this.playerShotCount = 5;
        this.graceTicks = 0;
        this.startGrace = true;
    }

    /**
     * Jeep version of respawnPlayer. The only difference is the spawn height, which depends on the
     * stage.
     */
    private void respawnVehicle() {
        this.vehicle.reset();
        // On stage 3 the jeep sits 46 pixels above the bottom instead of 32, which is 14 pixels
        // higher. This matches the height set when the third stage's intro card starts.
        if (this.stage == 3) {
            this.vehicle.spawn(0, this.screenHeight - 46, 10, 10, 0);
        } else {
            this.vehicle.spawn(0, this.screenHeight - 32, 10, 10, 0);
        }

        this.vehicleShotType = 1;
        this.vehicleShotCount = 5;
        this.graceTicks = 0;
        this.startGrace = true;
    }

    /**
     * Builds fresh pools, places whichever craft playerType chose at its start spot, and applies
     * stage 1 settings. Callers must set playerType first, since createSprites and the branch
     * below both read it.
     */
    private void resetStage() {
        this.createSprites();
        if (this.playerType == 0) {
            this.player.reset();
            this.player.spawn(0, this.centerY, 10, 10, 0);
            this.playerShotType = 1;
            this.playerShotCount = 5;
        } else {
            this.vehicle.reset();
            this.vehicle.spawn(0, this.screenHeight - 32, 10, 10, 0);
            this.vehicleShotType = 1;
            this.vehicleShotCount = 5;
            this.vehicleTilt = 0;
        }

        // setStage must come after createSprites, because it dereferences every element of the new
        // arrays.
        this.setStage(1);
    }

    /**
     * Loads the stage's difficulty values and resets every shot and enemy slot. Stages 1 to 3
     * differ only in enemyShotCount (8, 9, 10) and enemyCount (4, 5, 6). Any other number keeps
     * the previous values but still resets the pools and boss state.
     */
    private void setStage(int newStage) {
        this.stage = newStage;
        if (this.stage == 1) {
            this.enemyShotCount = 8;
            this.enemyCount = 4;
            this.baseHitPoints = 10;
            this.baseDamage = 10;
            this.enemyHealth = 100;
            this.bossTrigger = 1760;
            this.basePoints = 100;
        }

        if (this.stage == 2) {
            this.enemyShotCount = 9;
            this.enemyCount = 5;
            this.baseHitPoints = 10;
            this.baseDamage = 10;
            this.enemyHealth = 100;
            this.bossTrigger = 1760;
            this.basePoints = 100;
        }

        if (this.stage == 3) {
            this.enemyShotCount = 10;
            this.enemyCount = 6;
            this.baseHitPoints = 10;
            this.baseDamage = 10;
            this.enemyHealth = 100;
            this.bossTrigger = 1760;
            this.basePoints = 100;
        }

        // The loop bounds 15, 13 and 20 are the fixed sizes from createSprites, not the per-stage
        // counts, so slots beyond the current counts are cleared too.
        for (int i = 0; i < 15; ++i) {
            this.playerShots[i].reset();
            // Each shot's own damage field is what a hit subtracts from an enemy. It is set back
            // to 10 here, independent of player.damage.
            this.playerShots[i].damage = 10;
            this.secondaryShots[i].reset();
            this.secondaryShots[i].damage = 10;
        }

        for (int i = 0; i < 13; ++i) {
            this.enemies[i].reset();
            this.enemies[i].hitPoints = this.baseHitPoints;
            this.enemies[i].damage = this.baseDamage;
        }

        for (int i = 0; i < 20; ++i) {
            this.enemyShots[i].reset();
            this.enemyShots[i].damage = this.baseDamage;
        }

        // Clearing bossActive and the flash and card flags re-arms the boss trigger. The carrier
        // count and grace timer restart for the new stage.
        this.bossActive = false;
        this.fadeDone = false;
        this.transitionDone = false;
        this.transitionTimer = 0;
        this.fadeTicks = 0;
        this.elapsedTicks = 0;
        this.carrierCount = 0;
        this.startGrace = true;
        this.graceTicks = 0;
    }

    /**
     * Allocates the pools for a new game. Only the craft chosen by playerType is created, and the
     * other field keeps whatever object it held before.
     */
    private void createSprites() {
        if (this.playerType == 0) {
            this.player = new Sprite();
        } else {
            this.vehicle = new Sprite();
        }

        // Array sizes here fix the upper bounds for every count used in paintGame and setStage: 15
        // player shots, 13 enemies, 20 enemy shots.
        this.playerShots = new Sprite[15];

        for (int i = 0; i < 15; ++i) {
            this.playerShots[i] = new Sprite();
        }

        this.secondaryShots = new Sprite[15];

        for (int i = 0; i < 15; ++i) {
            this.secondaryShots[i] = new Sprite();
        }

        this.enemies = new Sprite[13];

        for (int i = 0; i < 13; ++i) {
            this.enemies[i] = new Sprite();
        }

        this.enemyShots = new Sprite[20];

        for (int i = 0; i < 20; ++i) {
            this.enemyShots[i] = new Sprite();
        }

        // One item sprite serves the whole stage, so only one dropped item can exist at a time.
        this.item = new Sprite();
    }

    /**
     * Clears to white, then draws the screen for the current state. States 0, 1 and 3 go through
     * paintGame, which also runs the game logic, so each repaint of those states advances the game
     * by one frame.
     */
    public void paint(Graphics graphics) {
        graphics.setGrayScale(255);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.gameState == -2) {
            this.paintSplash(graphics);
        }

        // The role selection screen has one layout per highlighted choice. Only the frame box and
        // the two role images change between them.
        if (this.gameState == -1) {
            if (this.menuSelection == 0) {
                this.paintMenuLeft(graphics);
            }

            if (this.menuSelection == 1) {
                this.paintMenuRight(graphics);
            }
        }

        if (this.gameState == 2) {
            this.paintGameOver(graphics);
        }

        // Intro card, play and boss card all share paintGame. The code that fires shots and grants
        // extra lives at its end therefore runs in all three states.
        if (this.gameState == 0 || this.gameState == 1 || this.gameState == 3) {
            this.paintGame(graphics);
        }

    }

    /**
     * Advances and draws one frame. In state 0 it draws the stage intro card, in state 3 the boss
     * intro card, and otherwise (state 1) it scrolls the map, moves shots and enemies, spawns,
     * runs hit tests, picks up items, moves the craft and draws it all. In every state it ends by
     * granting extra lives and firing the next shot.
     */
    protected void paintGame(Graphics graphics) {
        if (this.gameState == 0) {
            // titleShown is only read, never changed in this class, so the stage-one card is drawn
            // on every state-0 frame. For stages 2 and 3 the matching card is then painted over
            // it.
            if (this.titleShown == 0) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.drawString("第一关", 65, 50, Graphics.TOP | Graphics.LEFT);
                if (this.playerType == 0) {
                    this.planeFrames.draw(graphics, 0, 40, 90, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.jeepFrames.draw(graphics, 0, 40, 90, Graphics.TOP | Graphics.LEFT);
                }

                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                // The life count is drawn as text beside the craft icon on each card.
                graphics.drawString(Integer.toString(this.lives), 120, 95, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("任意键开始", this.screenWidth / 2, this.screenHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
            }

            if (this.stage == 2) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.drawString("第二关", 65, 50, Graphics.TOP | Graphics.LEFT);
                if (this.playerType == 0) {
                    this.planeFrames.draw(graphics, 0, 40, 90, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.jeepFrames.draw(graphics, 0, 40, 90, Graphics.TOP | Graphics.LEFT);
                }

                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.drawString(Integer.toString(this.lives), 120, 95, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("任意键开始", this.screenWidth / 2, this.screenHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
            }

            if (this.stage == 3) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.drawString("第三关", 65, 50, Graphics.TOP | Graphics.LEFT);
                if (this.playerType == 0) {
                    this.planeFrames.draw(graphics, 0, 40, 90, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.jeepFrames.draw(graphics, 0, 40, 90, Graphics.TOP | Graphics.LEFT);
                }

                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.drawString(Integer.toString(this.lives), 120, 95, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("任意键开始", this.screenWidth / 2, this.screenHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
            }

            // Stage 4 is reached only after the third boss dies, and it shows the splash image.
            // keyPressed state 0 has no branch for stage 4, so the screen stays here.
            if (this.stage == 4) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.drawImage(this.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.gameState != 3) {
            // The three cases differ only in the map frame (0, 1 or 2). Each case first plays the
            // boss flash, then shows a black background during the boss fight, or otherwise draws
            // the scrolling map.
            switch (this.stage) {
                case 1:
                    // The flash lasts 10 frames. animFrame flips every frame, so the screen
                    // alternates black and white, and fadeTicks counts the frames until fadeDone
                    // is set.
                    if (this.bossActive && !this.fadeDone && this.fadeTicks < 10) {
                        if (this.animFrame == 0) {
                            graphics.setColor(0, 0, 0);
                        } else {
                            graphics.setColor(255, 255, 255);
                        }

                        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        ++this.fadeTicks;
                        if (this.fadeTicks >= 10) {
                            this.fadeDone = true;
                        }
                    } else if (this.fadeDone) {
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    } else {
                        // Three copies of the 88-pixel strip at 176, 88 and 0, shifted left by
                        // bgScroll. When bgScroll wraps from 87 to 0 the picture is unchanged, so
                        // the scroll looks endless.
                        this.mapFrames.draw(graphics, 0, 176 - this.bgScroll, 0, Graphics.TOP | Graphics.LEFT);
                        this.mapFrames.draw(graphics, 0, 88 - this.bgScroll, 0, Graphics.TOP | Graphics.LEFT);
                        this.mapFrames.draw(graphics, 0, 0 - this.bgScroll, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    // Switches to the boss card from the next paint on. The rest of this frame
                    // still runs in play mode.
                    if (this.fadeDone && !this.transitionDone) {
                        this.gameState = 3;
                    }
                    break;
                case 2:
                    if (this.bossActive && !this.fadeDone && this.fadeTicks < 10) {
                        if (this.animFrame == 0) {
                            graphics.setColor(0, 0, 0);
                        } else {
                            graphics.setColor(255, 255, 255);
                        }

                        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        ++this.fadeTicks;
                        if (this.fadeTicks >= 10) {
                            this.fadeDone = true;
                        }
                    } else if (this.fadeDone) {
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    } else {
                        this.mapFrames.draw(graphics, 1, 176 - this.bgScroll, 0, Graphics.TOP | Graphics.LEFT);
                        this.mapFrames.draw(graphics, 1, 88 - this.bgScroll, 0, Graphics.TOP | Graphics.LEFT);
                        this.mapFrames.draw(graphics, 1, 0 - this.bgScroll, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.fadeDone && !this.transitionDone) {
                        this.gameState = 3;
                    }
                    break;
                case 3:
                    if (this.bossActive && !this.fadeDone && this.fadeTicks < 10) {
                        if (this.animFrame == 0) {
                            graphics.setColor(0, 0, 0);
                        } else {
                            graphics.setColor(255, 255, 255);
                        }

                        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        ++this.fadeTicks;
                        if (this.fadeTicks >= 10) {
                            this.fadeDone = true;
                        }
                    } else if (this.fadeDone) {
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    } else {
                        this.mapFrames.draw(graphics, 2, 176 - this.bgScroll, 0, Graphics.TOP | Graphics.LEFT);
                        this.mapFrames.draw(graphics, 2, 88 - this.bgScroll, 0, Graphics.TOP | Graphics.LEFT);
                        this.mapFrames.draw(graphics, 2, 0 - this.bgScroll, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.fadeDone && !this.transitionDone) {
                        this.gameState = 3;
                    }
                    break;
                default:
                    break;
            }

            // The scroll step is 1 pixel on two of every three frames, which is 2 pixels per 3
            // frames, about 59 pixels per full 88-pixel wrap cycle of frames... more exactly one
            // strip width every 132 frames.
            if (this.frameTick < 2) {
                ++this.bgScroll;
            }

            ++this.frameTick;
            this.frameTick %= 3;
            // Wrapping at 88 keeps the three strip copies covering the screen, since one strip is
            // 88 wide.
            if (this.bgScroll >= 88) {
                this.bgScroll = 0;
            }

            // Moves the plane's shots 10 pixels a frame. For shots without flipped set, the
            // primary goes straight right and its paired secondary goes right and down. For
            // flipped shots, the primary goes right and down and the secondary straight down. The
            // secondary is therefore always one direction lower than its primary.
            if (this.playerType == 0) {
                for (int i = 0; i < this.playerShotCount; ++i) {
                    this.cursor = this.playerShots[i];
                    if (this.cursor.active) {
                        if (!this.cursor.flipped) {
                            this.cursor.x += 10;
                        } else {
                            this.cursor.x += 10;
                            this.cursor.y += 10;
                        }

                        if (this.cursor.x >= this.screenWidth) {
                            this.cursor.reset();
                        }
                    }

                    this.secondSprite = this.secondaryShots[i];
                    if (this.secondSprite.active) {
                        if (!this.secondSprite.flipped) {
                            this.secondSprite.x += 10;
                            this.secondSprite.y += 10;
                        } else {
                            this.secondSprite.y += 10;
                        }

                        // Secondaries are removed 20 pixels before the right edge or at y 185,
                        // while primaries go all the way to the right edge.
                        if (this.secondSprite.x >= this.screenWidth - 20 || this.secondSprite.y >= 185) {
                            this.secondSprite.reset();
                        }
                    }
                }
            } else {
                // Jeep shots move 10 pixels a frame in the direction chosen by vehicleTilt at
                // firing: 0 right, 1 up-right, 2 up, 3 up-left, 4 left. The jeep cannot aim
                // downward.
                for (int i = 0; i < this.vehicleShotCount; ++i) {
                    this.cursor = this.playerShots[i];
                    if (this.cursor.active) {
                        if (this.cursor.direction == 0) {
                            this.cursor.x += 10;
                        }

                        if (this.cursor.direction == 1) {
                            this.cursor.x += 10;
                            this.cursor.y -= 10;
                        }

                        if (this.cursor.direction == 2) {
                            this.cursor.y -= 10;
                        }

                        if (this.cursor.direction == 3) {
                            this.cursor.x -= 10;
                            this.cursor.y -= 10;
                        }

                        if (this.cursor.direction == 4) {
                            this.cursor.x -= 10;
                        }

                        // A jeep shot is removed 20 pixels short of the right edge, once it is 20
                        // pixels past the left edge, or above the top.
                        if (this.cursor.x >= this.screenWidth - 20 || this.cursor.x < -20 || this.cursor.y < 0) {
                            this.cursor.reset();
                        }
                    }
                }
            }

            // During a boss fight, normal spawning and enemy movement stop. Only the boss moves
            // and fires, and the enemy-shot update handles kinds 100 to 104.
            if (this.bossActive) {
                // The boss waits until both the flash and the boss card are over, so it stays
                // still and holds its fire during them.
                if (this.fadeDone && this.transitionDone) {
                    if (this.stage == 1 && this.boss.active) {
                        if (this.boss.kind == 11) {
                            // First pass of the path: 30 ticks at 4 pixels left (120 left), 30 at
                            // 2 right (60), 15 at 2 left (30), 15 at 2 right (30), which nets 60
                            // pixels left of the spawn point.
                            if (this.boss.tick < 30) {
                                this.boss.x -= 4;
                            } else if (this.boss.tick >= 30 && this.boss.tick < 60) {
                                this.boss.x += 2;
                            } else if (this.boss.tick >= 60 && this.boss.tick < 75) {
                                this.boss.x -= 2;
                            } else if (this.boss.tick >= 75 && this.boss.tick < 90) {
                                this.boss.x += 2;
                            } else {
                                // Setting tick to 15 and then adding 1 below restarts the cycle at
                                // 16. Each later loop is 14 ticks left (56), then +60, -30, +30, a
                                // net drift of 4 pixels to the right per cycle.
                                this.boss.tick = 15;
                            }
                        }

                        ++this.boss.tick;
                        // A volley every 30 frames. Each free slot among the first enemyShotCount
                        // (3 for this boss) gets a homing shot. spread counts only the shots
                        // actually fired, so three free slots give start points (x, y), (x+10,
                        // y+5) and (x+20, y+10).
                        if (this.shotTimer >= 30) {
                            this.shotTimer = 0;
                            int spread = 0;

                            for (int i = 0; i < this.enemyShotCount; ++i) {
                                this.cursor = this.enemyShots[i];
                                if (!this.cursor.active) {
                                    this.cursor.spawn(this.boss.x + spread * 10, this.boss.y + spread * 5);
                                    this.cursor.kind = 103;
                                    ++spread;
                                }
                            }
                        }
                    }

                    // The second boss slides 60 pixels left over 30 ticks, then bobs 30 pixels
                    // down and up in 15-tick moves. Its reset to 30 plus the increment restarts
                    // the bob at tick 31.
                    if (this.stage == 2 && this.boss.active) {
                        if (this.boss.kind == 12) {
                            if (this.boss.tick < 30) {
                                this.boss.x -= 2;
                            } else if (this.boss.tick >= 30 && this.boss.tick < 45) {
                                this.boss.y += 2;
                            } else if (this.boss.tick >= 45 && this.boss.tick < 60) {
                                this.boss.y -= 2;
                            } else if (this.boss.tick >= 60 && this.boss.tick < 75) {
                                this.boss.y += 2;
                            } else if (this.boss.tick >= 75 && this.boss.tick < 90) {
                                this.boss.y -= 2;
                            } else {
                                this.boss.tick = 30;
                            }
                        }

                        ++this.boss.tick;
                        // This boss fires every 20 frames. Homing shots go in the first
                        // enemyShotCount - 1 slots (3 of its 4), starting 10 right and 40 below
                        // the boss position.
                        if (this.shotTimer >= 20) {
                            this.shotTimer = 0;
                            int spread = 0;

                            for (int i = 0; i < this.enemyShotCount - 1; ++i) {
                                this.cursor = this.enemyShots[i];
                                if (!this.cursor.active) {
                                    this.cursor.spawn(this.boss.x + 10 + spread * 10, this.boss.y + 40 + spread * 5);
                                    this.cursor.kind = 103;
                                    ++spread;
                                }
                            }

                            // Slot 3 is the last of this boss's 4 shot slots, so it never collides
                            // with the homing loop above. It gets kind 104, which flies straight
                            // left at 4 pixels a frame.
                            this.cursor = this.enemyShots[3];
                            if (!this.cursor.active) {
                                this.cursor.spawn(this.boss.x + 10, this.boss.y + 40);
                                this.cursor.kind = 104;
                            }
                        }
                    }

                    // The third boss uses the first boss's path and a 20-frame volley. Homing
                    // shots fill the first enemyShotCount - 3 slots, 4 of its 7.
                    if (this.stage == 3 && this.boss.active) {
                        if (this.boss.kind == 13) {
                            if (this.boss.tick < 30) {
                                this.boss.x -= 4;
                            } else if (this.boss.tick >= 30 && this.boss.tick < 60) {
                                this.boss.x += 2;
                            } else if (this.boss.tick >= 60 && this.boss.tick < 75) {
                                this.boss.x -= 2;
                            } else if (this.boss.tick >= 75 && this.boss.tick < 90) {
                                this.boss.x += 2;
                            } else {
                                this.boss.tick = 15;
                            }
                        }

                        ++this.boss.tick;
                        if (this.shotTimer >= 20) {
                            this.shotTimer = 0;
                            int spread = 0;

                            for (int i = 0; i < this.enemyShotCount - 3; ++i) {
                                this.cursor = this.enemyShots[i];
                                if (!this.cursor.active) {
                                    this.cursor.spawn(this.boss.x + spread * 10, this.boss.y + spread * 5);
                                    this.cursor.kind = 103;
                                    ++spread;
                                }
                            }

                            // the last three shots fly straight, up-left and down-left
                            int shot = this.enemyShotCount - 3;
                            // angle grows only when a slot actually fires. If slot 4 is busy, slot
                            // 5 gets kind 100 instead of 101, and slot 6 gets 101.
                            int angle = 0;

                            for (; shot < this.enemyShotCount; ++shot) {
                                this.cursor = this.enemyShots[shot];
                                if (!this.cursor.active) {
                                    this.cursor.spawn(this.boss.x, this.boss.y + 20);
                                    this.cursor.kind = 100 + angle;
                                    ++angle;
                                }
                            }
                        }

                        // bossTimer grows only while shieldOn is clear, so this check triggers
                        // after 30 frames without the shield. The test uses ==, which depends on
                        // the timer being set to 0 each time the cycle turns.
                        if (this.bossTimer == 30) {
                            this.shieldOn = true;
                            this.bossTimer = 0;
                        }

                        if (this.shieldOn) {
                            ++this.shieldTicks;
                        }

                        // After 20 frames the state returns to clear, so the cycle is 30 frames
                        // clear and 20 set. The hit tests accept damage on this boss only during
                        // the 20.
                        if (this.shieldTicks == 20) {
                            this.shieldOn = false;
                            this.shieldTicks = 0;
                        }
                    }
                }

                // Moves the boss-phase enemy shots. 100 goes left, 101 up-left and 102 down-left,
                // all at 5 pixels; 103 homes; 104 goes left at 4 pixels. Any shot that leaves the
                // screen is reset.
                for (int i = 0; i < this.enemyShotCount; ++i) {
                    this.cursor = this.enemyShots[i];
                    if (this.cursor.active) {
                        int kind = this.enemyShots[i].kind;
                        if (kind == 100) {
                            this.cursor.x -= 5;
                        } else if (kind == 101) {
                            this.cursor.x -= 5;
                            this.cursor.y -= 5;
                        } else if (kind == 102) {
                            this.cursor.x -= 5;
                            this.cursor.y += 5;
                        } else if (kind == 103) {
                            if (this.playerType == 0) {
                                // Homing closes one eighth of the remaining gap each frame, using
                                // integer division. Starting 80 pixels right of the plane, the
                                // shot moves 10, then 8, then 7 left. Once the gap is under 8
                                // pixels that axis stops moving.
                                int dx = this.cursor.x - this.player.x;
                                int dy = this.cursor.y - this.player.y;
                                if (dx > 0) {
                                    this.cursor.x -= dx / 8;
                                } else if (dx < 0) {
                                    this.cursor.x -= dx / 8;
                                }

                                if (dy > 0) {
                                    this.cursor.y -= dy / 8;
                                } else if (dy < 0) {
                                    this.cursor.y -= dy / 8;
                                }

                                // Chooses the missile image by which side of the target the shot
                                // is on: frame 0 while it is at or right of the target, 1 once it
                                // has passed to the left.
                                if (this.cursor.x >= this.player.x) {
                                    this.cursor.frame = 0;
                                } else {
                                    this.cursor.frame = 1;
                                }
                            } else {
                                int dx = this.cursor.x - this.vehicle.x;
                                int dy = this.cursor.y - this.vehicle.y;
                                if (dx > 0) {
                                    this.cursor.x -= dx / 8;
                                } else if (dx < 0) {
                                    this.cursor.x -= dx / 8;
                                }

                                if (dy > 0) {
                                    this.cursor.y -= dy / 8;
                                } else if (dy < 0) {
                                    this.cursor.y -= dy / 8;
                                }

                                if (this.cursor.x >= this.vehicle.x) {
                                    this.cursor.frame = 0;
                                } else {
                                    this.cursor.frame = 1;
                                }
                            }
                        } else if (kind == 104) {
                            this.cursor.x -= 4;
                        }

                        // Enemy shots are reset once they leave any edge of the screen.
                        if (this.cursor.y > this.screenHeight || this.cursor.y < 0 || this.cursor.x > this.screenWidth || this.cursor.x < 0) {
                            this.cursor.reset();
                        }
                    }
                }
            } else {
                // Normal play: each active enemy may fire or move, and each empty slot may spawn a
                // new enemy.
                for (int i = 0; i < this.enemyCount; ++i) {
                    this.cursor = this.enemies[i];
                    if (this.cursor.active) {
                        // Each active enemy has a 1 in 20 chance per frame to fire, and only while
                        // doubleFire is clear.
                        if (Math.abs(this.random.nextInt()) % 20 == 0 && !this.doubleFire) {
                            int fanShots = 0;
                            int upShots = 0;

                            // Fills free shot slots by enemy kind. Kind 0 never fires. Kind 10
                            // fires the five upward shots 111 to 115. Kind 7 fires a fan of 100,
                            // 101 and 102. Kinds 8 and 9 fire one homing shot. Every other kind
                            // fires one straight shot.
                            for (int k = 0; k < this.enemyShotCount; ++k) {
                                this.otherSprite = this.enemyShots[k];
                                if (!this.otherSprite.active && this.cursor.kind != 0) {
                                    // After kind 10's five upward shots, a sixth free slot falls
                                    // through to the straight-shot branch below. A kind-10 enemy
                                    // with six free slots therefore fires 111 to 115 and then one
                                    // 100.
                                    if (this.cursor.kind == 10 && upShots < 5) {
                                        this.otherSprite.spawn(this.cursor.x, this.cursor.y - 10);
                                        this.otherSprite.kind = 111 + upShots;
                                        ++upShots;
                                    } else {
                                        // Kind 7 enters this branch only after its three fan
                                        // shots. That fourth free slot gets one straight 100, and
                                        // the loop stops there.
                                        if (this.cursor.kind != 7 || fanShots >= 3) {
                                            if (this.cursor.kind == 8) {
                                                this.otherSprite.spawn(this.cursor.x, this.cursor.y);
                                                this.otherSprite.kind = 103;
                                                break;
                                            }

                                            if (this.cursor.kind == 9) {
                                                this.otherSprite.spawn(this.cursor.x, this.cursor.y);
                                                this.otherSprite.kind = 103;
                                                break;
                                            }

                                            this.otherSprite.spawn(this.cursor.x, this.cursor.y);
                                            this.otherSprite.kind = 100;
                                            break;
                                        }

                                        this.otherSprite.spawn(this.cursor.x, this.cursor.y);
                                        this.otherSprite.kind = 100 + fanShots;
                                        ++fanShots;
                                    }
                                }
                            }
                            // An enemy that fires this frame skips its movement and tick
                            // increment, so it pauses for one frame each time it shoots.
                            continue;
                        }

                        // Kind 0 dives down-left 5 pixels a frame for ticks 0 to 20, glides 2 left
                        // for ticks 21 to 29, then climbs up-left.
                        if (this.cursor.kind == 0) {
                            if (this.cursor.tick <= 20) {
                                this.cursor.x -= 5;
                                this.cursor.y += 5;
                            } else if (this.cursor.tick > 20 && this.cursor.tick < 30) {
                                this.cursor.x -= 2;
                            } else {
                                this.cursor.x -= 5;
                                this.cursor.y -= 5;
                            }
                        } else if (this.cursor.kind == 1) {
                            // In every tick range, kind 1 moves 5 left and 1 down each frame. Kind
                            // 2 differs only in moving 3 left for its first 30 ticks.
                            if (this.cursor.tick < 30) {
                                this.cursor.x -= 5;
                                ++this.cursor.y;
                            } else if (this.cursor.tick < 34) {
                                this.cursor.x -= 5;
                                ++this.cursor.y;
                            } else {
                                this.cursor.x -= 5;
                                ++this.cursor.y;
                            }
                        } else if (this.cursor.kind == 2) {
                            if (this.cursor.tick < 30) {
                                this.cursor.x -= 3;
                                ++this.cursor.y;
                            } else if (this.cursor.tick < 34) {
                                this.cursor.x -= 5;
                                ++this.cursor.y;
                            } else {
                                this.cursor.x -= 5;
                                ++this.cursor.y;
                            }
                        } else if (this.cursor.kind == 3) {
                            // Kind 3 moves 5 left and 1 up each frame in every tick range. Kind 5
                            // below does the same.
                            if (this.cursor.tick < 15) {
                                this.cursor.x -= 5;
                                --this.cursor.y;
                            } else if (this.cursor.tick < 40) {
                                this.cursor.x -= 5;
                                --this.cursor.y;
                            } else {
                                this.cursor.x -= 5;
                                --this.cursor.y;
                            }
                        } else if (this.cursor.kind == 4) {
                            // Kind 4 crosses quickly for 10 ticks, then slows to 2 pixels left a
                            // frame while still rising 1 pixel.
                            if (this.cursor.tick < 10) {
                                this.cursor.x -= 5;
                                --this.cursor.y;
                            } else {
                                this.cursor.x -= 2;
                                --this.cursor.y;
                            }
                        } else if (this.cursor.kind == 5) {
                            if (this.cursor.tick < 10) {
                                this.cursor.x -= 5;
                                --this.cursor.y;
                            } else {
                                this.cursor.x -= 5;
                                --this.cursor.y;
                            }
                        } else if (this.cursor.kind == 6) {
                            // Kind 6 stops completely for ticks 15 to 19, then goes on up-left.
                            if (this.cursor.tick < 15) {
                                this.cursor.x -= 5;
                                --this.cursor.y;
                            } else if (this.cursor.tick >= 20) {
                                this.cursor.x -= 5;
                                --this.cursor.y;
                            }
                        } else if (this.cursor.kind != 7 && this.cursor.kind != 8) {
                            // Kind 9, the item carrier, moves 3 left for 30 ticks, rises 1 pixel a
                            // frame for 30, moves 2 right for 30, then leaves to the left at 3 a
                            // frame.
                            if (this.cursor.kind == 9) {
                                if (this.cursor.tick < 30) {
                                    this.cursor.x -= 3;
                                } else if (this.cursor.tick >= 30 && this.cursor.tick < 60) {
                                    --this.cursor.y;
                                } else if (this.cursor.tick >= 60 && this.cursor.tick < 90) {
                                    this.cursor.x += 2;
                                }

                                if (this.cursor.tick >= 90) {
                                    this.cursor.x -= 3;
                                }
                            } else if (this.cursor.kind == 10) {
                                // Kind 10 enters from the left edge, moves right 1 pixel a frame
                                // for 30 ticks, then left 1 pixel a frame until it leaves the
                                // screen.
                                if (this.cursor.tick < 30) {
                                    ++this.cursor.x;
                                }

                                if (this.cursor.tick >= 30) {
                                    --this.cursor.x;
                                }
                            } else if (this.cursor.kind == 11) {
                                // Kinds 11 and 12 from the doubleFire spawner fall straight down
                                // at 5 and 2 pixels a frame.
                                this.cursor.y += 5;
                            } else if (this.cursor.kind == 12) {
                                this.cursor.y += 2;
                            }
                        } else {
                            // Kinds 7 and 8 land here and drift 1 pixel left each frame.
                            --this.cursor.x;
                        }

                        // tick counts each enemy's frames of movement since it spawned. Leaving
                        // the screen on any side resets the slot so it can spawn again.
                        ++this.cursor.tick;
                        if (this.cursor.y < 0 || this.cursor.y > this.screenHeight || this.cursor.x < 0 || this.cursor.x > this.screenWidth) {
                            this.cursor.reset();
                        }
                    } else if (Math.abs(this.random.nextInt()) % 10 == 0) {
                        // Each empty slot among the first enemyCount has a 1 in 10 chance per
                        // frame to spawn.
                        if (this.doubleFire) {
                            if (i % 3 == 0) {
                                // In doubleFire mode every third slot index gets the tougher kind
                                // 12, with double hit points, damage and points. The rest get kind
                                // 11.
                                this.cursor.spawn(Math.abs(this.random.nextInt()) % this.screenWidth, 0, 2 * this.baseHitPoints, this.baseDamage * 2, this.basePoints);
                                this.cursor.kind = 12;
                                this.cursor.size = 3;
                                this.cursor.dropType = 2;
                                this.cursor.points = 2 * this.basePoints;
                            } else {
                                this.cursor.spawn(Math.abs(this.random.nextInt()) % this.screenWidth, 0, this.baseHitPoints, this.baseDamage, this.basePoints);
                                this.cursor.kind = 11;
                                this.cursor.size = 2;
                                this.cursor.dropType = 2;
                                this.cursor.points = this.basePoints;
                            }
                        } else {
                            // Eleven spawn types, each with about equal chance. The type number
                            // also becomes the enemy's kind at the end of this block, which picks
                            // its path, its fire pattern and its image.
                            int type = Math.abs(this.random.nextInt()) % 11;
                            // Type 0 enters from the top at two thirds of the screen width, so its
                            // dive toward the lower left crosses the play area.
                            if (type == 0) {
                                // Type 0 gets 20 hit points instead of baseHitPoints (10) and
                                // twice the usual points.
                                this.cursor.spawn(this.screenWidth - this.screenWidth / 3, 0, 20, this.baseDamage, 2 * this.basePoints);
                            } else if (type == 1) {
                                // Types 1 to 6 all enter at the right edge. Types 1 and 2 start
                                // near the top, and types 3 to 6 start 50 to 80 pixels above the
                                // bottom.
                                this.cursor.spawn(this.screenWidth - 10, 10, this.baseHitPoints, this.baseDamage, this.basePoints);
                            } else if (type == 2) {
                                this.cursor.spawn(this.screenWidth - 10, 20, this.baseHitPoints, this.baseDamage, this.basePoints);
                            } else if (type == 3) {
                                this.cursor.spawn(this.screenWidth - 10, this.screenHeight - 50, this.baseHitPoints, this.baseDamage, this.basePoints);
                            } else if (type == 4) {
                                this.cursor.spawn(this.screenWidth - 10, this.screenHeight - 60, this.baseHitPoints, this.baseDamage, this.basePoints);
                            } else if (type == 5) {
                                this.cursor.spawn(this.screenWidth - 10, this.screenHeight - 70, this.baseHitPoints, this.baseDamage, this.basePoints);
                            } else if (type == 6) {
                                this.cursor.spawn(this.screenWidth - 10, this.screenHeight - 80, this.baseHitPoints, this.baseDamage, this.basePoints);
                            } else if (type == 7) {
                                // Type 7's start height depends on the stage, and it is worth four
                                // times basePoints.
                                if (this.stage == 1) {
                                    this.cursor.spawn(this.screenWidth - 10, this.screenHeight - 70, this.baseHitPoints, this.baseDamage, 4 * this.basePoints);
                                } else if (this.stage == 2) {
                                    this.cursor.spawn(this.screenWidth - 10, this.screenHeight - 45, this.baseHitPoints, this.baseDamage, 4 * this.basePoints);
                                } else {
                                    this.cursor.spawn(this.screenWidth - 10, this.screenHeight - 80, this.baseHitPoints, this.baseDamage, 4 * this.basePoints);
                                }
                            } else if (type == 8) {
                                // Type 8 is worth five times basePoints, and it starts higher on
                                // stage 3.
                                if (this.stage == 3) {
                                    this.cursor.spawn(this.screenWidth - 10, this.screenHeight - 50, this.baseHitPoints, this.baseDamage, 5 * this.basePoints);
                                } else {
                                    this.cursor.spawn(this.screenWidth - 10, this.screenHeight - 35, this.baseHitPoints, this.baseDamage, 5 * this.basePoints);
                                }
                            } else if (type == 9 && this.carrierCount < 2) {
                                // item carriers appear at most twice per stage, in two time windows
                                if (this.elapsedTicks > 400 && this.elapsedTicks < 600 && this.carrierCount == 0) {
                                    // A carrier gets 15 times baseHitPoints and 8 times basePoints.
                                    // Its dropType decides the drop: 1 (a shot upgrade) while the
                                    // shot type is still 1, otherwise 0 (1000 points).
                                    this.cursor.spawn(this.screenWidth - 10, this.screenHeight / 2, 15 * this.baseHitPoints, this.baseDamage, 8 * this.basePoints);
                                    // At most two carriers appear per stage: one between play
                                    // frames 401 and 599 and one between 700 and 899. A type-9
                                    // roll outside those windows, or after both have appeared,
                                    // leaves the slot empty this frame.
                                    ++this.carrierCount;
                                    // A carrier drops an upgrade only while the shot type is still
                                    // 1. After one upgrade the second carrier drops the points
                                    // item, so the shot type can go up only once per life from
                                    // carriers.
                                    if (this.playerType == 0) {
                                        if (this.playerShotType == 1) {
                                            this.cursor.dropType = 1;
                                        } else {
                                            this.cursor.dropType = 0;
                                        }
                                    } else if (this.vehicleShotType == 1) {
                                        this.cursor.dropType = 1;
                                    } else {
                                        this.cursor.dropType = 0;
                                    }
                                }

                                // The second window requires carrierCount to be 1, so if no
                                // carrier appeared in the first window, none appears in the second
                                // either.
                                if (this.elapsedTicks >= 700 && this.elapsedTicks < 900 && this.carrierCount == 1) {
                                    this.cursor.spawn(this.screenWidth - 10, this.screenHeight / 2, 15 * this.baseHitPoints, this.baseDamage, 8 * this.basePoints);
                                    ++this.carrierCount;
                                    if (this.playerType == 0) {
                                        if (this.playerShotType == 1) {
                                            this.cursor.dropType = 1;
                                        } else {
                                            this.cursor.dropType = 0;
                                        }
                                    } else if (this.vehicleShotType == 1) {
                                        this.cursor.dropType = 1;
                                    } else {
                                        this.cursor.dropType = 0;
                                    }
                                }
                            } else if (type == 10) {
                                // Type 10 enters at the left edge, low on the screen. On stage 3
                                // it starts higher and is worth five times basePoints.
                                if (this.stage == 3) {
                                    this.cursor.spawn(0, this.screenHeight - 50, this.baseHitPoints, this.baseDamage, 5 * this.basePoints);
                                } else {
                                    this.cursor.spawn(0, this.screenHeight - 35, this.baseHitPoints, this.baseDamage, this.basePoints);
                                }
                            }

                            // Set even when type 9 spawned nothing. The slot is inactive, so the
                            // value just waits to be replaced by the next spawn.
                            this.cursor.kind = type;
                        }
                    }
                }

                // The item moves differently for each craft. For the plane it drifts diagonally
                // and bounces off the edges; for the jeep it falls to ground level and slides
                // left.
                if (this.item.active) {
                    if (this.playerType == 0) {
                        // Kinds 30 to 33 are the four diagonal directions at 2 pixels a frame: 30
                        // down-right, 31 up-right, 32 up-left, 33 down-left. A dropped item starts
                        // as 32.
                        if (this.item.kind == 30) {
                            this.item.x += 2;
                            this.item.y += 2;
                        } else if (this.item.kind == 31) {
                            this.item.x += 2;
                            this.item.y -= 2;
                        } else if (this.item.kind == 32) {
                            this.item.x -= 2;
                            this.item.y -= 2;
                        } else if (this.item.kind == 33) {
                            this.item.x -= 2;
                            this.item.y += 2;
                        }

                        // the item bounces off the screen edges for a while, then leaves
                        if (this.item.tick < 100) {
                            // Each edge sends the item back inward: off the left edge it goes
                            // down-right, off the top it goes down-left, off the right it goes
                            // up-left, and off the bottom it goes up-right. From tick 100 on there
                            // is no bounce, and leaving any edge resets it.
                            if (this.item.x < 0) {
                                this.item.kind = 30;
                            } else if (this.item.y < 0) {
                                this.item.kind = 33;
                            } else if (this.item.x > this.screenWidth) {
                                this.item.kind = 32;
                            } else if (this.item.y > this.screenHeight) {
                                this.item.kind = 31;
                            }
                        } else if (this.item.x < 0 || this.item.x > this.screenWidth || this.item.y < 0 || this.item.y > this.screenHeight) {
                            this.item.reset();
                        }
                    } else if (this.item.y < this.screenHeight - 30) {
                        // The item falls 5 pixels a frame until it is within 30 pixels of the
                        // bottom, where the jeep can reach it.
                        this.item.y += 5;
                    } else if (--this.item.x < -17) {
                        // an untaken item leaves once wholly past the left edge (it is 17 wide)
                        this.item.reset();
                    }

                    // item.tick grows every frame the item is active, which times the 100-frame
                    // bounce period.
                    ++this.item.tick;
                }

                // Moves the normal-play enemy shots. Kinds 100 to 103 behave as in the boss phase,
                // and the upward fan runs from 111 (flat right) through 112, 113 and 114 to 115
                // (straight up). These are removed 10 pixels short of the right edge.
                for (int i = 0; i < this.enemyShotCount; ++i) {
                    this.cursor = this.enemyShots[i];
                    if (this.cursor.active) {
                        int kind = this.enemyShots[i].kind;
                        if (kind == 100) {
                            this.cursor.x -= 5;
                        } else if (kind == 101) {
                            this.cursor.x -= 5;
                            this.cursor.y -= 5;
                        } else if (kind == 102) {
                            this.cursor.x -= 5;
                            this.cursor.y += 5;
                        } else if (kind == 103) {
                            // Same homing rule as in the boss phase: one eighth of the gap to the
                            // craft's position each frame.
                            if (this.playerType == 0) {
                                int dx = this.cursor.x - this.player.x;
                                int dy = this.cursor.y - this.player.y;
                                if (dx > 0) {
                                    this.cursor.x -= dx / 8;
                                } else {
                                    this.cursor.x -= dx / 8;
                                }

                                if (dy > 0) {
                                    this.cursor.y -= dy / 8;
                                } else {
                                    this.cursor.y -= dy / 8;
                                }

                                if (this.cursor.x >= this.player.x) {
                                    this.cursor.frame = 0;
                                } else {
                                    this.cursor.frame = 1;
                                }
                            } else {
                                int dx = this.cursor.x - this.vehicle.x;
                                int dy = this.cursor.y - this.vehicle.y;
                                if (dx > 0) {
                                    this.cursor.x -= dx / 8;
                                } else {
                                    this.cursor.x -= dx / 8;
                                }

                                if (dy > 0) {
                                    this.cursor.y -= dy / 8;
                                } else {
                                    this.cursor.y -= dy / 8;
                                }

                                if (this.cursor.x >= this.vehicle.x) {
                                    this.cursor.frame = 0;
                                } else {
                                    this.cursor.frame = 1;
                                }
                            }
                        } else if (kind == 111) {
                            // The fan leans from horizontal toward vertical: 111 moves (4, 0), 112
                            // (4, -2), 113 (4, -4), 114 (2, -4), 115 (0, -4) pixels per frame.
                            this.cursor.x += 4;
                        } else if (kind == 112) {
                            this.cursor.x += 4;
                            this.cursor.y -= 2;
                        } else if (kind == 113) {
                            this.cursor.x += 4;
                            this.cursor.y -= 4;
                        } else if (kind == 114) {
                            this.cursor.x += 2;
                            this.cursor.y -= 4;
                        } else if (kind == 115) {
                            this.cursor.y -= 4;
                        }

                        // Note the right limit is 10 pixels short of the edge here, while the
                        // boss-phase shots use the full width.
                        if (this.cursor.x < 0 || this.cursor.x > this.screenWidth - 10 || this.cursor.y < 0 || this.cursor.y > this.screenHeight) {
                            this.cursor.reset();
                        }
                    }
                }
            }

            // Hit tests for the plane's shots against enemies and homing missiles. Box sizes
            // depend on the target's kind. A kill adds the enemy's points, a carrier kill may drop
            // the item, and a boss kill moves to the next stage number.
            if (this.playerType == 0) {
                for (int i = 0; i < this.playerShotCount; ++i) {
                    this.cursor = this.playerShots[i];
                    if (this.cursor.active) {
                        // Each enemy among the first enemyCount is tested. Tests read only
                        // otherSprite.active, so an inactive slot is skipped whatever its kind.
                        for (int k = 0; k < this.enemyCount; ++k) {
                            this.otherSprite = this.enemies[k];
                            if (this.otherSprite.kind == 9) {
                                // Carriers get a wider box, within 20 pixels across and 15 up or
                                // down.
                                if (this.otherSprite.active && Math.abs(this.cursor.x - this.otherSprite.x) < 20 && Math.abs(this.cursor.y - this.otherSprite.y) < 15) {
                                    this.otherSprite.hitPoints -= this.cursor.damage;
                                    this.cursor.deactivate();
                                    if (this.otherSprite.hitPoints <= 0) {
                                        this.otherSprite.deactivate();
                                        this.score += this.otherSprite.points;
                                        // Drop type 2 marks the doubleFire enemies, which never
                                        // drop an item. Only one item can be on screen at a time.
                                        if (this.otherSprite.dropType != 2 && !this.item.active) {
                                            // The item appears where the carrier died, takes the
                                            // carrier's dropType, and starts moving up-left as
                                            // kind 32.
                                            this.item.spawn(this.otherSprite.x, this.otherSprite.y);
                                            this.item.dropType = this.otherSprite.dropType;
                                            this.item.kind = 32;
                                        }
                                    }
                                }
                            } else if (this.otherSprite.kind == 11) {
                                // The first boss is only hit at one small spot, 40 pixels right
                                // and 14 down from its position: within 4 pixels across and 6 up
                                // or down.
                                if (this.otherSprite.active && Math.abs(this.cursor.x - this.otherSprite.x - 40) < 4
                                        && Math.abs(this.cursor.y - this.otherSprite.y - 14) < 6) {
                                    // Starts the hit flash. The draw code shows frames 1 and 2 and
                                    // then returns to resting frame 0.
                                    this.bossFrame = 1;
                                    this.otherSprite.hitPoints -= this.cursor.damage;
                                    this.cursor.deactivate();
                                    if (this.otherSprite.hitPoints <= 0) {
                                        this.otherSprite.deactivate();
                                        this.score += this.otherSprite.points;
                                        // Only the stage number changes here. The new stage's
                                        // settings are applied when the player leaves its intro
                                        // card in keyPressed, and the explosion starts
                                        // stageEndTimer.
                                        ++this.stage;
                                    }
                                }
                            } else if (this.otherSprite.kind == 12) {
                                // The second and third bosses are hit around a point 6 pixels left
                                // of and 30 pixels below their position, within 8 across and 6 up
                                // or down.
                                if (this.otherSprite.active && Math.abs(this.cursor.x - this.otherSprite.x + 6) < 8
                                        && Math.abs(this.cursor.y - this.otherSprite.y - 30) < 6) {
                                    this.bossFrame = 4;
                                    this.otherSprite.hitPoints -= this.cursor.damage;
                                    this.cursor.deactivate();
                                    if (this.otherSprite.hitPoints <= 0) {
                                        this.otherSprite.deactivate();
                                        this.score += this.otherSprite.points;
                                        ++this.stage;
                                    }
                                }
                            } else if (this.otherSprite.kind == 13) {
                                // The third boss takes damage only while shieldOn is set, which is
                                // 20 frames out of every 50. bossFrame 8 is shown at its next draw
                                // without shieldOn.
                                if (this.shieldOn && this.otherSprite.active && Math.abs(this.cursor.x - this.otherSprite.x + 6) < 8
                                        && Math.abs(this.cursor.y - this.otherSprite.y - 30) < 6) {
                                    this.bossFrame = 8;
                                    this.otherSprite.hitPoints -= this.cursor.damage;
                                    this.cursor.deactivate();
                                    if (this.otherSprite.hitPoints <= 0) {
                                        this.otherSprite.deactivate();
                                        this.score += this.otherSprite.points;
                                        ++this.stage;
                                    }
                                }
                            } else if (this.otherSprite.active && Math.abs(this.cursor.x - this.otherSprite.x) < 10 && Math.abs(this.cursor.y - this.otherSprite.y) < 10) {
                                // All other enemies use a box within 10 pixels in each direction.
                                this.otherSprite.hitPoints -= this.cursor.damage;
                                this.cursor.deactivate();
                                if (this.otherSprite.hitPoints <= 0) {
                                    this.otherSprite.deactivate();
                                    this.score += this.otherSprite.points;
                                }
                            }
                        }

                        // Shots can also destroy homing missiles (kind 103) but no other enemy
                        // shot. A missile hit subtracts the shot's damage from the missile's own
                        // hit points.
                        for (int k = 0; k < this.enemyShotCount; ++k) {
                            this.otherSprite = this.enemyShots[k];
                            if (this.otherSprite.active && this.otherSprite.kind == 103 && Math.abs(this.cursor.x - this.otherSprite.x) < 12
                                    && Math.abs(this.cursor.y - this.otherSprite.y) < 8) {
                                this.otherSprite.hitPoints -= this.cursor.damage;
                                this.cursor.deactivate();
                                if (this.otherSprite.hitPoints <= 0) {
                                    this.otherSprite.deactivate();
                                }
                            }
                        }
                    }

                    // The secondary at the same index goes through the same tests. Its boxes
                    // differ slightly: 15 for normal enemies, 8 vertically for the second boss,
                    // and 10 across for missiles.
                    this.secondSprite = this.secondaryShots[i];
                    if (this.secondSprite.active) {
                        for (int k = 0; k < this.enemyCount; ++k) {
                            this.otherSprite = this.enemies[k];
                            if (this.otherSprite.kind == 9) {
                                if (this.otherSprite.active && Math.abs(this.secondSprite.x - this.otherSprite.x) < 20 && Math.abs(this.secondSprite.y - this.otherSprite.y) < 15) {
                                    this.otherSprite.hitPoints -= this.secondSprite.damage;
                                    this.secondSprite.deactivate();
                                    if (this.otherSprite.hitPoints <= 0) {
                                        this.otherSprite.deactivate();
                                        this.score += this.otherSprite.points;
                                        if (this.otherSprite.dropType != 2 && !this.item.active) {
                                            this.item.spawn(this.otherSprite.x, this.otherSprite.y);
                                            this.item.dropType = this.otherSprite.dropType;
                                            this.item.kind = 32;
                                        }
                                    }
                                }
                            } else if (this.otherSprite.kind == 11) {
                                if (this.otherSprite.active && Math.abs(this.secondSprite.x - this.otherSprite.x - 40) < 4
                                        && Math.abs(this.secondSprite.y - this.otherSprite.y - 14) < 6) {
                                    this.bossFrame = 1;
                                    this.otherSprite.hitPoints -= this.secondSprite.damage;
                                    this.secondSprite.deactivate();
                                    if (this.otherSprite.hitPoints <= 0) {
                                        this.otherSprite.deactivate();
                                        this.score += this.otherSprite.points;
                                        ++this.stage;
                                    }
                                }
                            } else if (this.otherSprite.kind == 12) {
                                if (this.otherSprite.active && Math.abs(this.secondSprite.x - this.otherSprite.x + 6) < 8
                                        && Math.abs(this.secondSprite.y - this.otherSprite.y - 30) < 8) {
                                    this.bossFrame = 4;
                                    this.otherSprite.hitPoints -= this.secondSprite.damage;
                                    this.secondSprite.deactivate();
                                    if (this.otherSprite.hitPoints <= 0) {
                                        this.otherSprite.deactivate();
                                        this.score += this.otherSprite.points;
                                        ++this.stage;
                                    }
                                }
                            } else if (this.otherSprite.kind == 13) {
                                if (this.shieldOn && this.otherSprite.active && Math.abs(this.secondSprite.x - this.otherSprite.x + 6) < 8
                                        && Math.abs(this.secondSprite.y - this.otherSprite.y - 30) < 6) {
                                    this.bossFrame = 8;
                                    this.otherSprite.hitPoints -= this.secondSprite.damage;
                                    this.secondSprite.deactivate();
                                    if (this.otherSprite.hitPoints <= 0) {
                                        this.otherSprite.deactivate();
                                        this.score += this.otherSprite.points;
                                        ++this.stage;
                                    }
                                }
                            } else if (this.otherSprite.active && Math.abs(this.secondSprite.x - this.otherSprite.x) < 15 && Math.abs(this.secondSprite.y - this.otherSprite.y) < 15) {
                                this.otherSprite.hitPoints -= this.secondSprite.damage;
                                this.secondSprite.deactivate();
                                if (this.otherSprite.hitPoints <= 0) {
                                    this.otherSprite.deactivate();
                                    this.score += this.otherSprite.points;
                                }
                            }
                        }

                        for (int k = 0; k < this.enemyShotCount; ++k) {
                            this.otherSprite = this.enemyShots[k];
                            if (this.otherSprite.active && this.otherSprite.kind == 103 && Math.abs(this.secondSprite.x - this.otherSprite.x) < 10
                                    && Math.abs(this.secondSprite.y - this.otherSprite.y) < 8) {
                                this.otherSprite.hitPoints -= this.secondSprite.damage;
                                this.secondSprite.deactivate();
                                if (this.otherSprite.hitPoints <= 0) {
                                    this.otherSprite.deactivate();
                                }
                            }
                        }
                    }
                }
            } else {
                // The jeep's shots run the same tests, with a 14-pixel box for normal enemies.
                // There is no secondary shot to test.
                for (int i = 0; i < this.vehicleShotCount; ++i) {
                    this.cursor = this.playerShots[i];
                    if (this.cursor.active) {
                        for (int k = 0; k < this.enemyCount; ++k) {
                            this.otherSprite = this.enemies[k];
                            if (this.otherSprite.kind == 9) {
                                if (this.otherSprite.active && Math.abs(this.cursor.x - this.otherSprite.x) < 20 && Math.abs(this.cursor.y - this.otherSprite.y) < 15) {
                                    this.otherSprite.hitPoints -= this.cursor.damage;
                                    this.cursor.deactivate();
                                    if (this.otherSprite.hitPoints <= 0) {
                                        this.otherSprite.deactivate();
                                        this.score += this.otherSprite.points;
                                        if (this.otherSprite.dropType != 2 && !this.item.active) {
                                            this.item.spawn(this.otherSprite.x, this.otherSprite.y);
                                            this.item.dropType = this.otherSprite.dropType;
                                            this.item.kind = 32;
                                        }
                                    }
                                }
                            } else if (this.otherSprite.kind == 11) {
                                if (this.otherSprite.active && Math.abs(this.cursor.x - this.otherSprite.x - 40) < 4
                                        && Math.abs(this.cursor.y - this.otherSprite.y - 14) < 6) {
                                    this.bossFrame = 1;
                                    this.otherSprite.hitPoints -= this.cursor.damage;
                                    this.cursor.deactivate();
                                    if (this.otherSprite.hitPoints <= 0) {
                                        this.otherSprite.deactivate();
                                        this.score += this.otherSprite.points;
                                        ++this.stage;
                                    }
                                }
                            } else if (this.otherSprite.kind == 12) {
                                if (this.otherSprite.active && Math.abs(this.cursor.x - this.otherSprite.x + 6) < 8
                                        && Math.abs(this.cursor.y - this.otherSprite.y - 30) < 6) {
                                    this.bossFrame = 4;
                                    this.otherSprite.hitPoints -= this.cursor.damage;
                                    this.cursor.deactivate();
                                    if (this.otherSprite.hitPoints <= 0) {
                                        this.otherSprite.deactivate();
                                        this.score += this.otherSprite.points;
                                        ++this.stage;
                                    }
                                }
                            } else if (this.otherSprite.kind == 13) {
                                if (this.shieldOn && this.otherSprite.active && Math.abs(this.cursor.x - this.otherSprite.x + 6) < 8
                                        && Math.abs(this.cursor.y - this.otherSprite.y - 30) < 6) {
                                    this.bossFrame = 8;
                                    this.otherSprite.hitPoints -= this.cursor.damage;
                                    this.cursor.deactivate();
                                    if (this.otherSprite.hitPoints <= 0) {
                                        this.otherSprite.deactivate();
                                        this.score += this.otherSprite.points;
                                        ++this.stage;
                                    }
                                }
                            } else if (this.otherSprite.active && Math.abs(this.cursor.x - this.otherSprite.x) < 14 && Math.abs(this.cursor.y - this.otherSprite.y) < 14) {
                                this.otherSprite.hitPoints -= this.cursor.damage;
                                this.cursor.deactivate();
                                if (this.otherSprite.hitPoints <= 0) {
                                    this.otherSprite.deactivate();
                                    this.score += this.otherSprite.points;
                                }
                            }
                        }

                        for (int k = 0; k < this.enemyShotCount; ++k) {
                            this.otherSprite = this.enemyShots[k];
                            if (this.otherSprite.active && this.otherSprite.kind == 103 && Math.abs(this.cursor.x - this.otherSprite.x) < 12
                                    && Math.abs(this.cursor.y - this.otherSprite.y) < 8) {
                                this.otherSprite.hitPoints -= this.cursor.damage;
                                this.cursor.deactivate();
                                if (this.otherSprite.hitPoints <= 0) {
                                    this.otherSprite.deactivate();
                                }
                            }
                        }
                    }
                }
            }

            // Hit tests for enemy shots against the plane, all skipped during grace. The player
            // and shots both start with 10, so one hit costs a life; after the last life, state 2
            // is set and the thread stops.
            if (this.playerType == 0) {
                for (int i = 0; i < this.enemyShotCount; ++i) {
                    this.cursor = this.enemyShots[i];
                    // Homing missiles hit within 15 pixels in each direction.
                    if (!this.startGrace && this.cursor.kind == 103 && this.cursor.active && Math.abs(this.cursor.x - this.player.x) < 15
                            && Math.abs(this.cursor.y - this.player.y) < 15) {
                        this.player.hitPoints -= this.cursor.damage;
                        this.cursor.deactivate();
                        if (this.player.hitPoints <= 0) {
                            this.player.deactivate();
                            --this.lives;
                            if (this.lives <= 0) {
                                // Clearing the thread ends the frame loop, and break stops
                                // checking further shots. The rest of this paintGame still runs
                                // and then draws the game-over screen.
                                this.thread = null;
                                this.gameState = 2;
                                break;
                            }

                            // The plane returns at the left edge with a new grace period. Its shot
                            // type drops back to 1.
                            this.respawnPlayer();
                        }
                    }

                    // The upward shots 112 to 115 hit only when they are 1 to 33 pixels to the
                    // right of the plane's x and within 12 vertically, so they never hit from
                    // behind.
                    if (!this.startGrace && (this.cursor.kind == 115 || this.cursor.kind == 112 || this.cursor.kind == 113 || this.cursor.kind == 114) && this.cursor.active
                            && this.cursor.x - this.player.x > 0 && this.cursor.x - this.player.x < 34 && Math.abs(this.cursor.y - this.player.y) < 12) {
                        this.player.hitPoints -= this.cursor.damage;
                        this.cursor.deactivate();
                        if (this.player.hitPoints <= 0) {
                            this.player.deactivate();
                            --this.lives;
                            if (this.lives <= 0) {
                                this.thread = null;
                                this.gameState = 2;
                                break;
                            }

                            this.respawnPlayer();
                        }
                    }

                    // Every other kind, including 103 and 111, uses a box 14 across and 12 up or
                    // down. A 103 already removed by the first test fails the active check here.
                    if (!this.startGrace && this.cursor.active && this.cursor.kind != 115 && this.cursor.kind != 112 && this.cursor.kind != 113 && this.cursor.kind != 114
                            && Math.abs(this.cursor.x - this.player.x) < 14 && Math.abs(this.cursor.y - this.player.y) < 12) {
                        this.player.hitPoints -= this.cursor.damage;
                        this.cursor.deactivate();
                        if (this.player.hitPoints <= 0) {
                            this.player.deactivate();
                            --this.lives;
                            if (this.lives <= 0) {
                                this.thread = null;
                                this.gameState = 2;
                                break;
                            }

                            this.respawnPlayer();
                        }
                    }
                }
            } else {
                // The jeep has two tests. Homing missiles hit within 15 pixels, and any active
                // shot hits within a box centred 4 pixels right of the jeep's x, 20 across and 12
                // up or down.
                for (int i = 0; i < this.enemyShotCount; ++i) {
                    this.cursor = this.enemyShots[i];
                    if (!this.startGrace && this.cursor.kind == 103 && this.cursor.active && Math.abs(this.cursor.x - this.vehicle.x) < 15
                            && Math.abs(this.cursor.y - this.vehicle.y) < 15) {
                        this.vehicle.hitPoints -= this.cursor.damage;
                        this.cursor.deactivate();
                        if (this.vehicle.hitPoints <= 0) {
                            this.vehicle.deactivate();
                            --this.lives;
                            if (this.lives <= 0) {
                                this.thread = null;
                                this.gameState = 2;
                                break;
                            }

                            this.respawnVehicle();
                        }
                    }

                    if (!this.startGrace && this.cursor.active && Math.abs(this.cursor.x - this.vehicle.x - 4) < 20 && Math.abs(this.cursor.y - this.vehicle.y) < 12) {
                        this.vehicle.hitPoints -= this.cursor.damage;
                        this.cursor.deactivate();
                        if (this.vehicle.hitPoints <= 0) {
                            this.vehicle.deactivate();
                            --this.lives;
                            if (this.lives <= 0) {
                                this.thread = null;
                                this.gameState = 2;
                                break;
                            }

                            this.respawnVehicle();
                        }
                    }
                }
            }

            // Ramming: while an enemy overlaps the craft, each side loses the other's damage value
            // every frame, so a kill here also scores the enemy's points.
            if (this.playerType == 0) {
                for (int i = 0; i < this.enemyCount; ++i) {
                    this.cursor = this.enemies[i];
                    if (!this.startGrace && this.cursor.active && Math.abs(this.cursor.x - this.player.x) < 12 && Math.abs(this.cursor.y - this.player.y) < 8) {
                        this.player.hitPoints -= this.cursor.damage;
                        // player.damage matters only here. An upgrade pickup doubles it, but shot
                        // damage comes from each shot's own damage field set in setStage.
                        this.cursor.hitPoints -= this.player.damage;
                        if (this.player.hitPoints <= 0) {
                            this.player.deactivate();
                            --this.lives;
                            if (this.lives <= 0) {
                                this.thread = null;
                                this.gameState = 2;
                                break;
                            }

                            this.respawnPlayer();
                        }

                        // The enemy is checked even after the craft has lost a life on the same
                        // frame, so both can die from one collision.
                        if (this.cursor.hitPoints <= 0) {
                            this.cursor.deactivate();
                            this.score += this.cursor.points;
                        }
                    }
                }
            } else {
                for (int i = 0; i < this.enemyCount; ++i) {
                    this.cursor = this.enemies[i];
                    // The jeep's ramming box is wider, 25 pixels across and 8 up or down.
                    if (!this.startGrace && this.cursor.active && Math.abs(this.cursor.x - this.vehicle.x) < 25 && Math.abs(this.cursor.y - this.vehicle.y) < 8) {
                        this.vehicle.hitPoints -= this.cursor.damage;
                        this.cursor.hitPoints -= this.vehicle.damage;
                        if (this.vehicle.hitPoints <= 0) {
                            this.vehicle.deactivate();
                            --this.lives;
                            if (this.lives <= 0) {
                                this.thread = null;
                                this.gameState = 2;
                                break;
                            }

                            this.respawnVehicle();
                        }

                        if (this.cursor.hitPoints <= 0) {
                            this.cursor.deactivate();
                            this.score += this.cursor.points;
                        }
                    }
                }
            }

            if (this.playerType == 0) {
                // Drop type 1 raises the shot type and doubles the player's damage. 0 adds 1000
                // points.
                if (this.item.active && Math.abs(this.item.x - this.player.x) < 11 && Math.abs(this.item.y - this.player.y) < 12) {
                    // The item is checked within 11 pixels across and 12 up or down. It is reset
                    // after any pickup, whatever its dropType.
                    if (this.item.dropType == 1) {
                        ++this.playerShotType;
                        this.player.damage *= 2;
                    } else if (this.item.dropType == 0) {
                        this.score += 1000;
                    }

                    this.item.reset();
                }
            } else if (this.item.active && Math.abs(this.item.x - this.vehicle.x) < 11 && Math.abs(this.item.y - this.vehicle.y) < 12) {
                if (this.item.dropType == 1) {
                    ++this.vehicleShotType;
                    this.vehicle.damage *= 2;
                } else if (this.item.dropType == 0) {
                    this.score += 1000;
                }

                this.item.reset();
            }

            // Counts only play frames. Intro and boss-card frames do not add to it, so the carrier
            // windows and the boss trigger are measured in frames of play.
            ++this.elapsedTicks;
            if (this.playerType == 0) {
                if (this.player.active) {
                    // Moves 8 pixels a frame while a direction is held. The plane stays between y
                    // 15 and screenHeight - 40 and between x 5 and screenWidth - 30; a step may
                    // overshoot a limit by up to 7 pixels before the test stops it.
                    switch (this.moveDir) {
                        case 2:
                            if (this.player.y > 15) {
                                this.player.y -= 8;
                            }
                            break;
                        case 4:
                            if (this.player.x > 5) {
                                this.player.x -= 8;
                            }
                            break;
                        case 6:
                            if (this.player.x < this.screenWidth - 30) {
                                this.player.x += 8;
                            }
                            break;
                        case 8:
                            if (this.player.y < this.screenHeight - 40) {
                                this.player.y += 8;
                            }
                            break;
                        default:
                            break;
                    }

                    // The clip matches one 34 by 22 plane frame, so only that frame of the strip
                    // is drawn. The full-screen clip is restored right after.
                    graphics.setClip(this.player.x, this.player.y, 34, 22);
                    this.planeFrames.draw(graphics, this.player.frame, this.player.x, this.player.y, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // frame 4 is the blank frame used for blinking during the grace period
                    if (!this.startGrace) {
                        // The normal cycle is frames 0 and 1, aimDown uses 2 and 3. During grace
                        // the blank frame 4 is slotted in, giving 0, 1, 4 or 2, 3, 4.
                        if (!this.aimDown) {
                            // Outside grace the plane cycles 0, 1 or, when aimed down, 2, 3.
                            if (this.player.frame >= 1) {
                                this.player.frame = 0;
                            } else {
                                ++this.player.frame;
                            }
                        } else if (this.player.frame >= 3) {
                            this.player.frame = 2;
                        } else {
                            ++this.player.frame;
                        }
                    } else if (!this.aimDown) {
                        // During grace, the blank frame 4 follows frame 1, and then the cycle
                        // returns to frame 0.
                        if (this.player.frame == 4) {
                            this.player.frame = 0;
                        } else if (this.player.frame == 1) {
                            this.player.frame = 4;
                        } else {
                            ++this.player.frame;
                        }
                    } else if (this.player.frame == 4) {
                        this.player.frame = 2;
                    } else if (this.player.frame == 3) {
                        this.player.frame = 4;
                    } else {
                        ++this.player.frame;
                    }
                }
            } else if (this.vehicle.active) {
                // For the jeep, up and down change the aim through vehicleTilt and do not move it
                // vertically. Left and right move it 8 pixels with the same x limits as the plane.
                switch (this.moveDir) {
                    case 2:
                        if (this.vehicleTilt < 4) {
                            ++this.vehicleTilt;
                        }
                        break;
                    case 4:
                        if (this.vehicle.x > 5) {
                            this.vehicle.x -= 8;
                        }
                        break;
                    case 6:
                        if (this.vehicle.x < this.screenWidth - 30) {
                            this.vehicle.x += 8;
                        }
                        break;
                    case 8:
                        if (this.vehicleTilt > 0) {
                            --this.vehicleTilt;
                        }
                        break;
                    default:
                        break;
                }

                // The clip is 59 by 47, larger than one 29 by 22 jeep frame. What is drawn depends
                // on how FrameSet.draw handles the clip.
                graphics.setClip(this.vehicle.x, this.vehicle.y, 59, 47);
                this.jeepFrames.draw(graphics, this.vehicle.frame, this.vehicle.x, this.vehicle.y, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                // jump animation: frames 1 to 5 move the jeep up and back down
                if (this.vehicle.frame == 5) {
                    // The ifs go from frame 5 down to 1, so each frame advances the jump by
                    // exactly one step. In ascending order one frame would run through the whole
                    // jump. The moves -10, -10, -5, +15, +10 add to zero, so the jeep lands where
                    // it started.
                    if (this.startGrace) {
                        this.vehicle.frame = 6;
                    } else {
                        this.vehicle.frame = 0;
                    }

                    this.vehicle.y += 10;
                    this.jumpPending = false;
                }

                if (this.vehicle.frame == 4) {
                    this.vehicle.frame = 5;
                    this.vehicle.y += 15;
                }

                if (this.vehicle.frame == 3) {
                    this.vehicle.frame = 4;
                    this.vehicle.y -= 5;
                }

                if (this.vehicle.frame == 2) {
                    this.vehicle.frame = 3;
                    this.vehicle.y -= 10;
                }

                if (this.vehicle.frame == 1) {
                    this.vehicle.frame = 2;
                    this.vehicle.y -= 10;
                }

                // During grace, while not jumping, the jeep alternates between frame 0 and frame 6
                // to blink.
                if (this.startGrace && !this.jumpPending) {
                    if (this.vehicle.frame == 0) {
                        this.vehicle.frame = 6;
                    } else {
                        this.vehicle.frame = 0;
                    }
                }

                // Leaving grace on the blink frame returns the jeep to frame 0, so a jump can
                // start again. handleGameKey starts one only from frame 0.
                if (!this.startGrace && this.vehicle.frame == 6) {
                    this.vehicle.frame = 0;
                }
            }

            // Draws the active enemies, and for inactive slots with exploding set, their
            // explosion. Each explosion shows bomb frames 0 to 4 and then resets the slot.
            for (int i = 0; i < this.enemyCount; ++i) {
                this.cursor = this.enemies[i];
                if (this.cursor.active) {
                    if (this.cursor.kind == 0) {
                        graphics.setClip(this.cursor.x, this.cursor.y, 33, 15);
                        // Kind 0 uses enemy frames 4 and 5 and carriers use 6 and 7. The other
                        // flying kinds use 2 and 3, and the cannon kinds 7, 8 and 10 each use one
                        // fixed cannon frame.
                        this.enemyFrames.draw(graphics, 4 + this.animFrame, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    } else if (this.cursor.kind == 7) {
                        graphics.setClip(this.cursor.x, this.cursor.y, 24, 24);
                        this.cannonFrames.draw(graphics, 3, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    } else if (this.cursor.kind == 8) {
                        graphics.setClip(this.cursor.x, this.cursor.y, 24, 24);
                        this.cannonFrames.draw(graphics, 2, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    } else if (this.cursor.kind == 9) {
                        graphics.setClip(this.cursor.x, this.cursor.y, 33, 15);
                        this.enemyFrames.draw(graphics, 6 + this.animFrame, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    } else if (this.cursor.kind == 10) {
                        graphics.setClip(this.cursor.x, this.cursor.y, 24, 24);
                        this.cannonFrames.draw(graphics, 1, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    } else if (this.cursor.kind == 11) {
                        // Bosses are drawn only after the flash has ended, so the new boss is not
                        // visible while it plays.
                        if (this.fadeDone) {
                            graphics.setClip(this.cursor.x, this.cursor.y, 86, 76);
                            this.bossFrames.draw(graphics, this.bossFrame, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            // After a hit sets frame 1, this walks 1, 2, then wraps to 0. The
                            // second boss walks 4, 5 and wraps to 3 the same way.
                            if (this.bossFrame != 0) {
                                ++this.bossFrame;
                            }

                            if (this.bossFrame >= 3) {
                                this.bossFrame = 0;
                            }
                        }
                    } else if (this.cursor.kind == 12) {
                        if (this.fadeDone) {
                            graphics.setClip(this.cursor.x, this.cursor.y, 86, 76);
                            this.bossFrames.draw(graphics, this.bossFrame, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            if (this.bossFrame != 3) {
                                ++this.bossFrame;
                            }

                            if (this.bossFrame >= 6) {
                                this.bossFrame = 3;
                            }
                        }
                    } else if (this.cursor.kind == 13) {
                        if (this.fadeDone) {
                            // While shieldOn is set the third boss always shows frame 7. Otherwise
                            // it shows bossFrame, and a pending hit frame 8 is shown once before
                            // returning to 6.
                            if (!this.shieldOn) {
                                graphics.setClip(this.cursor.x, this.cursor.y, 86, 76);
                                this.bossFrames.draw(graphics, this.bossFrame, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                if (this.bossFrame == 8) {
                                    this.bossFrame = 6;
                                }
                            } else {
                                graphics.setClip(this.cursor.x, this.cursor.y, 86, 76);
                                this.bossFrames.draw(graphics, 7, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            }
                        }
                    } else {
                        graphics.setClip(this.cursor.x, this.cursor.y, 33, 15);
                        this.enemyFrames.draw(graphics, 2 + this.animFrame, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    }
                } else if (this.cursor.exploding) {
                    // A boss explosion starts stageEndTimer. Once it is non-zero, the check below
                    // keeps it counting every frame.
                    if (this.cursor.kind == 11 || this.cursor.kind == 12 || this.cursor.kind == 13) {
                        ++this.stageEndTimer;
                    }

                    graphics.setClip(this.cursor.x, this.cursor.y, 30, 30);
                    this.bombFrames.draw(graphics, this.cursor.frame, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                    // The sound plays once per explosion, on its second frame. The try block drops
                    // any exception, including one from a null boomSound.
                    if (this.soundOn && this.cursor.frame == 1) {
                        try {
                            this.boomSound.play(1);
                        } catch (Exception ex) {
                        }
                    }

                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // Explosions last five frames, after which the slot is free to spawn again.
                    ++this.cursor.frame;
                    if (this.cursor.frame >= 5) {
                        this.cursor.reset();
                    }
                }
            }

            if (this.stageEndTimer != 0) {
                ++this.stageEndTimer;
            }

            // About 30 frames after a boss explodes, the game shows the next stage's intro card.
            // Because the stage number was already raised, this card is for the new stage.
            if (this.stageEndTimer > 30) {
                this.gameState = 0;
                this.stageEndTimer = 0;
                // Entering stage 3 raises the jeep to 46 pixels above the bottom, the same height
                // respawnVehicle uses on that stage.
                if (this.stage == 3 && this.playerType == 1) {
                    this.vehicle.y = this.screenHeight - 46;
                }
            }

            // Draws the plane's shots. The image is offset 20 right and 5 down from the shot's
            // position, and shot type 2 or higher adds a second bullet 3 pixels lower, or 2 left
            // and 3 lower when aimed down.
            if (this.playerType == 0) {
                for (int i = 0; i < this.playerShotCount; ++i) {
                    this.cursor = this.playerShots[i];
                    if (this.cursor.active) {
                        if (!this.cursor.flipped) {
                            if (this.playerShotType == 1) {
                                graphics.setClip(this.cursor.x, this.cursor.y, 8, 8);
                                this.bulletFrames.draw(graphics, 0, this.cursor.x + 20, this.cursor.y + 5, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            } else {
                                graphics.setClip(this.cursor.x, this.cursor.y, 8, 8);
                                this.bulletFrames.draw(graphics, 0, this.cursor.x + 20, this.cursor.y + 5, Graphics.TOP | Graphics.LEFT);
                                this.bulletFrames.draw(graphics, 0, this.cursor.x + 20, this.cursor.y + 8, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            }
                        } else if (this.playerShotType == 1) {
                            graphics.setClip(this.cursor.x, this.cursor.y, 8, 8);
                            this.bulletFrames.draw(graphics, 1, this.cursor.x + 20, this.cursor.y + 5, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        } else {
                            graphics.setClip(this.cursor.x, this.cursor.y, 8, 8);
                            this.bulletFrames.draw(graphics, 1, this.cursor.x + 20, this.cursor.y + 5, Graphics.TOP | Graphics.LEFT);
                            this.bulletFrames.draw(graphics, 1, this.cursor.x + 18, this.cursor.y + 8, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        }
                    } else if (this.cursor.exploding) {
                        // A shot with exploding set plays the same five-frame bomb animation as an
                        // enemy, with the sound on frame 1.
                        graphics.setClip(this.cursor.x, this.cursor.y, 30, 30);
                        this.bombFrames.draw(graphics, this.cursor.frame, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                        if (this.soundOn && this.cursor.frame == 1) {
                            try {
                                this.boomSound.play(1);
                            } catch (Exception ex) {
                            }
                        }

                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        ++this.cursor.frame;
                        if (this.cursor.frame >= 5) {
                            this.cursor.reset();
                        }
                    }

                    // Secondaries use bullet frame 1, or frame 2 once flipped is set, and never
                    // draw a doubled image.
                    this.secondSprite = this.secondaryShots[i];
                    if (this.secondSprite.active) {
                        if (!this.secondSprite.flipped) {
                            graphics.setClip(this.secondSprite.x, this.secondSprite.y, 8, 8);
                            this.bulletFrames.draw(graphics, 1, this.secondSprite.x + 20, this.secondSprite.y + 5, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        } else {
                            graphics.setClip(this.secondSprite.x, this.secondSprite.y, 8, 8);
                            this.bulletFrames.draw(graphics, 2, this.secondSprite.x + 20, this.secondSprite.y + 5, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        }
                    } else if (this.secondSprite.exploding) {
                        graphics.setClip(this.secondSprite.x, this.secondSprite.y, 30, 30);
                        this.bombFrames.draw(graphics, this.secondSprite.frame, this.secondSprite.x, this.secondSprite.y, Graphics.TOP | Graphics.LEFT);
                        if (this.soundOn && this.secondSprite.frame == 1) {
                            try {
                                this.boomSound.play(1);
                            } catch (Exception ex) {
                            }
                        }

                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        ++this.secondSprite.frame;
                        if (this.secondSprite.frame >= 5) {
                            this.secondSprite.reset();
                        }
                    }
                }
            } else {
                // Jeep shot images follow the direction: frames 0, 5, 6, 7 and 4 for right,
                // up-right, up, up-left and left. vehicleShotType 2 adds a second image offset a
                // few pixels.
                for (int i = 0; i < this.vehicleShotCount; ++i) {
                    this.cursor = this.playerShots[i];
                    if (this.cursor.active) {
                        if (this.cursor.direction == 0) {
                            graphics.setClip(this.cursor.x, this.cursor.y, 8, 8);
                            this.bulletFrames.draw(graphics, 0, this.cursor.x + 20, this.cursor.y + 5, Graphics.TOP | Graphics.LEFT);
                            if (this.vehicleShotType == 2) {
                                this.bulletFrames.draw(graphics, 0, this.cursor.x + 20, this.cursor.y + 10, Graphics.TOP | Graphics.LEFT);
                            }

                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        }

                        if (this.cursor.direction == 1) {
                            graphics.setClip(this.cursor.x, this.cursor.y, 8, 8);
                            this.bulletFrames.draw(graphics, 5, this.cursor.x + 20, this.cursor.y + 5, Graphics.TOP | Graphics.LEFT);
                            if (this.vehicleShotType == 2) {
                                this.bulletFrames.draw(graphics, 5, this.cursor.x + 22, this.cursor.y + 8, Graphics.TOP | Graphics.LEFT);
                            }

                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        }

                        if (this.cursor.direction == 2) {
                            graphics.setClip(this.cursor.x, this.cursor.y, 8, 8);
                            this.bulletFrames.draw(graphics, 6, this.cursor.x + 20, this.cursor.y + 5, Graphics.TOP | Graphics.LEFT);
                            if (this.vehicleShotType == 2) {
                                this.bulletFrames.draw(graphics, 6, this.cursor.x + 15, this.cursor.y + 5, Graphics.TOP | Graphics.LEFT);
                            }

                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        }

                        if (this.cursor.direction == 3) {
                            graphics.setClip(this.cursor.x, this.cursor.y, 8, 8);
                            this.bulletFrames.draw(graphics, 7, this.cursor.x + 20, this.cursor.y + 5, Graphics.TOP | Graphics.LEFT);
                            if (this.vehicleShotType == 2) {
                                this.bulletFrames.draw(graphics, 7, this.cursor.x + 18, this.cursor.y + 8, Graphics.TOP | Graphics.LEFT);
                            }

                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        }

                        if (this.cursor.direction == 4) {
                            graphics.setClip(this.cursor.x, this.cursor.y, 8, 8);
                            this.bulletFrames.draw(graphics, 4, this.cursor.x + 20, this.cursor.y + 5, Graphics.TOP | Graphics.LEFT);
                            if (this.vehicleShotType == 2) {
                                this.bulletFrames.draw(graphics, 4, this.cursor.x + 20, this.cursor.y + 10, Graphics.TOP | Graphics.LEFT);
                            }

                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        }
                    }
                }
            }

            // Enemy shots: homing kind 103 uses the missile strip, 111 uses bullet frame 12, 112
            // to 114 frame 13, 115 frame 14, and every other kind frame 16.
            for (int i = 0; i < this.enemyShotCount; ++i) {
                this.cursor = this.enemyShots[i];
                if (this.cursor.active) {
                    if (this.cursor.kind != 103 && this.cursor.kind != 201 && this.cursor.kind != 202 && this.cursor.kind != 203) {
                        if (this.cursor.kind == 111) {
                            graphics.setClip(this.cursor.x, this.cursor.y, 8, 8);
                            this.bulletFrames.draw(graphics, 12, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        } else if (this.cursor.kind != 112 && this.cursor.kind != 113 && this.cursor.kind != 114) {
                            if (this.cursor.kind == 115) {
                                graphics.setClip(this.cursor.x, this.cursor.y, 8, 8);
                                this.bulletFrames.draw(graphics, 14, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            } else {
                                graphics.setClip(this.cursor.x, this.cursor.y, 8, 8);
                                this.bulletFrames.draw(graphics, 16, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            }
                        } else {
                            graphics.setClip(this.cursor.x, this.cursor.y, 8, 8);
                            this.bulletFrames.draw(graphics, 13, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        }
                    } else {
                        // For the missile the clip height is y + 6 rather than a fixed height, so
                        // it stretches further down the lower the shot is.
                        graphics.setClip(this.cursor.x, this.cursor.y, 18, this.cursor.y + 6);
                        this.missileFrames.draw(graphics, this.cursor.frame, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    }
                } else if (this.cursor.exploding) {
                    graphics.setClip(this.cursor.x, this.cursor.y, 30, 30);
                    this.bombFrames.draw(graphics, this.cursor.frame, this.cursor.x, this.cursor.y, Graphics.TOP | Graphics.LEFT);
                    if (this.soundOn && this.cursor.frame == 1) {
                        try {
                            this.boomSound.play(1);
                        } catch (Exception ex) {
                        }
                    }

                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    ++this.cursor.frame;
                    if (this.cursor.frame >= 5) {
                        this.cursor.reset();
                    }
                }
            }

            // Flipped once per frame after every enemy is drawn, so all enemies share the same
            // animation phase in a frame.
            this.animFrame = (this.animFrame + 1) % 2;
            if (this.item.active) {
                // Upgrade items use item frame 0 and points items frame 1.
                if (this.item.dropType == 1) {
                    graphics.setClip(this.item.x, this.item.y, 17, 17);
                    this.itemFrames.draw(graphics, 0, this.item.x, this.item.y, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                } else {
                    graphics.setClip(this.item.x, this.item.y, 17, 17);
                    this.itemFrames.draw(graphics, 1, this.item.x, this.item.y, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
            }

            // HUD: two labels at the top, the lives digit between them, and the score to the
            // right.
            this.infoFrames.draw(graphics, 0, 20, 3, Graphics.TOP | Graphics.LEFT);
            this.infoFrames.draw(graphics, 1, 80, 3, Graphics.TOP | Graphics.LEFT);
            // Lives are shown with the frame index lives - 1, the same index the score uses for a
            // digit, so 3 lives shows 2. At 0 lives nothing is drawn.
            if (this.lives - 1 >= 0) {
                this.numberFrames.draw(graphics, this.lives - 1, 50, 5, Graphics.TOP | Graphics.LEFT);
            }

            // five score digits, drawn right to left
            this.scoreRemainder = this.score;

            // Takes the lowest digit and divides by 10 five times, moving 10 pixels left each
            // time. A score of 1234 draws 4, 3, 2, 1, 0 at x 140, 130, 120, 110, 100. Digits above
            // the fifth are not shown.
            for (int i = 0; i < 5; ++i) {
                this.numberFrames.draw(graphics, this.scoreRemainder % 10, 140 - this.digitOffset, 5, Graphics.TOP | Graphics.LEFT);
                this.scoreRemainder /= 10;
                this.digitOffset += 10;
            }

            this.digitOffset = 0;
            // The check runs after this frame's drawing, so the boss fight begins on the next
            // frame with the flash. With bossTrigger 1760 this is play frame 1761 of the stage.
            if (this.elapsedTicks > this.bossTrigger && !this.bossActive) {
                this.startBoss();
            }

            // graceTicks counts only play frames, so grace lasts 30 frames of play. The == test
            // runs once; afterwards the count keeps growing with no effect until the next spawn
            // sets it back to 0.
            ++this.shotTimer;
            ++this.graceTicks;
            if (this.graceTicks == 30) {
                this.startGrace = false;
            }

            // bossTimer counts only frames with shieldOn clear. This is what spaces the shield
            // cycle in the third boss block.
            if (!this.shieldOn) {
                ++this.bossTimer;
            }

            // Health bar: 100 * (hitPoints / 10) / 20 pixels with integer division. A boss at 200
            // fills all 100 pixels, 95 gives 45, and the third boss's 300 gives 150, cut to 100 by
            // the clip.
            if (this.bossActive) {
                this.infoFrames.draw(graphics, 2, 20, 20, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(40, 22, 100, 5);
                graphics.setColor(255, 255, 0);
                graphics.fillRect(40, 22, 100 * (this.boss.hitPoints / 10) / 20, 5);
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            }
        } else if (this.stage == 1) {
            // Boss card for stage 1, shown in state 3: the boss's name, its resting frame and a
            // blinking red ring. It lasts until transitionTimer passes 30, then returns to play.
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(255, 255, 255);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawString("关底：装甲一号", 65, 50, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(40, 90, 86, 76);
            this.bossFrames.draw(graphics, 0, 40, 90, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            // blinkPhase is 0 exactly when blinkCounter is odd, so the ring needs an odd counter
            // with remainder 1 mod 5: 1, 11, 21. It shows one frame in ten. Reducing the counter
            // mod 5 keeps it odd, so the rhythm holds across cards.
            if (this.blinkPhase == 0 && this.blinkCounter % 5 == 1) {
                graphics.setColor(255, 0, 0);
                graphics.drawArc(90, 105, 20, 20, 0, 360);
                this.blinkCounter %= 5;
            }

            // transitionTimer counts to 31 frames, then transitionDone and state 1 let the boss
            // move. setStage sets the timer back to 0 for the next boss.
            if (this.transitionTimer > 30) {
                this.transitionDone = true;
                this.gameState = 1;
            } else {
                ++this.transitionTimer;
            }

            this.blinkPhase = (this.blinkPhase + 1) % 2;
            ++this.blinkCounter;
        } else if (this.stage == 2) {
            // Stage-2 boss card, identical in timing. It shows resting frame 3 and puts the ring
            // at a different spot.
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(255, 255, 255);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawString("关底：阿帕奇战机", 65, 50, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(40, 90, 86, 76);
            this.bossFrames.draw(graphics, 3, 40, 90, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.blinkPhase == 0 && this.blinkCounter % 5 == 1) {
                graphics.setColor(255, 0, 0);
                graphics.drawArc(40, 125, 20, 20, 0, 360);
                this.blinkCounter %= 5;
            }

            if (this.transitionTimer > 30) {
                this.transitionDone = true;
                this.gameState = 1;
            } else {
                ++this.transitionTimer;
            }

            this.blinkPhase = (this.blinkPhase + 1) % 2;
            ++this.blinkCounter;
        } else if (this.stage == 3) {
            // Stage-3 boss card, with resting frame 6 and the same timing.
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(255, 255, 255);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawString("关底：终极保垒", 65, 50, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(40, 90, 86, 76);
            this.bossFrames.draw(graphics, 6, 40, 90, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.blinkPhase == 0 && this.blinkCounter % 5 == 1) {
                graphics.setColor(255, 0, 0);
                graphics.drawArc(40, 125, 20, 20, 0, 360);
                this.blinkCounter %= 5;
            }

            if (this.transitionTimer > 30) {
                this.transitionDone = true;
                this.gameState = 1;
            } else {
                ++this.transitionTimer;
            }

            this.blinkPhase = (this.blinkPhase + 1) % 2;
            ++this.blinkCounter;
        }

        // A hit earlier in this frame may have set state 2. The game-over image is then drawn over
        // this frame at once.
        if (this.gameState == 2) {
            this.paintGameOver(graphics);
        }

        // an extra life every 10000 points, at most 9 lives
        if (this.score - this.lastExtraLifeScore >= 10000) {
            // Once the score is 10000 past the last award, a life is added, up to 9, and the award
            // level rises by 10000 even when lives are full. A jump from 0 to 25000 gives one life
            // this frame and one the next, then stops at level 20000.
            if (this.lives < 9) {
                ++this.lives;
            }

            this.lastExtraLifeScore += 10000;
        }

        // Auto-fire: every paintGame call, in states 0, 1 and 3, fires into free shot slots. There
        // is no fire key for shooting, since the fire key aims or jumps instead.
        if (this.playerType == 0) {
            System.gc();
            // All 15 slots are opened again each frame, overriding the 5 set at spawn.
            this.playerShotCount = 15;

            for (int i = 0; i < this.playerShotCount; ++i) {
                this.cursor = this.playerShots[i];
                if (!this.cursor.active) {
                    // aimDown is passed to fire, and the move loop reads each shot's flipped flag
                    // to choose its direction.
                    this.cursor.fire(this.player.x, this.player.y, this.aimDown);
                    this.cursor.kind = 100;
                    this.secondSprite = this.secondaryShots[i];
                    // The method returns only after firing a primary and its same-index secondary.
                    // While that secondary is busy, the loop goes on and fires further primaries
                    // in the same frame.
                    if (!this.secondSprite.active) {
                        this.secondSprite.fire(this.player.x, this.player.y, this.aimDown);
                        this.secondSprite.kind = 100;
                        return;
                    }
                }
            }

            return;
        }

        System.gc();
        // The jeep fires one shot per frame into the first free slot. It passes the current tilt
        // so the shot keeps the aim it had when fired.
        this.vehicleShotCount = 15;

        for (int i = 0; i < this.vehicleShotCount; ++i) {
            this.cursor = this.playerShots[i];
            if (!this.cursor.active) {
                this.cursor.fire(this.vehicle.x, this.vehicle.y, this.vehicleTilt);
                this.cursor.kind = 100;
                break;
            }
        }
    }

    /**
     * Starts a boss fight. It clears every enemy and enemy shot, turns slot 0 into the stage's
     * boss with 20, 20 or 30 times baseHitPoints and 15, 20 or 30 times basePoints, and narrows
     * the shot and enemy counts for the boss's volleys.
     */
    private void startBoss() {
        this.bossActive = true;

        // Clears all 13 enemies and 20 shots, not just the counted ones, so nothing from normal
        // play stays on screen during the fight.
        for (int i = 0; i < 13; ++i) {
            this.enemies[i].reset();
        }

        for (int i = 0; i < 20; ++i) {
            this.enemyShots[i].reset();
        }

        // Slot 0 lies inside enemyCount 5, so the normal enemy loops draw and hit-test the boss
        // there.
        this.boss = this.enemies[0];
        this.boss.reset();
        if (this.stage == 1) {
            this.bossFrame = 0;
            this.bossTrigger = 100;
            this.enemyShotCount = 3;
            this.enemyCount = 5;
            this.basePoints = 100;
            this.boss.kind = 11;
            // Each boss starts 10 pixels from the right edge: the first at y 135, the second at
            // 60, the third at 125.
            this.boss.spawn(this.screenWidth - 10, 135, 20 * this.baseHitPoints, this.baseDamage, 15 * this.basePoints);
        }

        if (this.stage == 2) {
            this.bossFrame = 3;
            this.bossTrigger = 100;
            this.enemyShotCount = 4;
            this.enemyCount = 5;
            this.basePoints = 100;
            this.boss.kind = 12;
            this.boss.spawn(this.screenWidth - 10, 60, 20 * this.baseHitPoints, this.baseDamage, 20 * this.basePoints);
        }

        if (this.stage == 3) {
            this.bossFrame = 6;
            this.bossTrigger = 100;
            this.enemyShotCount = 7;
            this.enemyCount = 5;
            this.basePoints = 100;
            this.boss.kind = 13;
            this.boss.spawn(this.screenWidth - 10, 125, 30 * this.baseHitPoints, this.baseDamage, 30 * this.basePoints);
            // The third boss starts with its shield cycle at the beginning: 30 frames of clear
            // state before the first 20-frame window for hits.
            this.shieldOn = false;
            this.bossTimer = 0;
            this.shieldTicks = 0;
        }

        this.spawnCount = 0;
        // transitionDone is cleared by setStage and is set only by the boss card, so elapsedTicks
        // is set back to 0 only if the card has already run.
        if (this.transitionDone) {
            this.elapsedTicks = 0;
        }
    }

    /**
     * Shown in state -2 until any key moves to role selection.
     */
    public void paintSplash(Graphics graphics) {
        graphics.drawImage(this.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Clears the thread so the frame loop stops after this paint. Later screens come only from key
     * presses in state 2.
     */
    public void paintGameOver(Graphics graphics) {
        this.thread = null;
        graphics.setColor(0, 0, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.gameOverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Frame loop: while this thread is the stored one, it requests a repaint and sleeps 100 ms.
     * The repaint request returns without waiting, so the game runs at most about ten frames a
     * second.
     */
    public void run() {
        while (Thread.currentThread() == this.thread) {
            // wait while the option menu is shown
            while (this.paused) {
            }

            // The paused wait spins without sleeping, and it stops only when another thread clears
            // the volatile flag.
            this.repaint();

            try {
                // An interrupted sleep is printed and the loop goes on, so only clearing the
                // thread field stops it.
                Thread.sleep(100L);
            } catch (Exception ex) {
                System.out.println(ex);
            }
        }
    }

    public void startThread() {
        // Reuses a stored thread object if there is one. start can be called only once on a
        // Thread, so this works only while the stored thread has never been started.
        if (this.thread == null) {
            this.thread = new Thread(this);
        }

        this.thread.start();
    }

    /**
     * Role selection with the left role highlighted. The two role images swap between their normal
     * and highlighted frames (2 and 1 here, 0 and 3 in paintMenuRight), and the frame box marks
     * the left slot.
     */
    public void paintMenuLeft(Graphics graphics) {
        graphics.drawImage(this.selectImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.roleFrames.draw(graphics, 2, 25, 70, Graphics.TOP | Graphics.LEFT);
        this.roleFrames.draw(graphics, 1, 95, 70, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.frameImage, 25, 70, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The same screen with the right role highlighted, with the frame box at x 95.
     */
    public void paintMenuRight(Graphics graphics) {
        graphics.drawImage(this.selectImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.roleFrames.draw(graphics, 0, 25, 70, Graphics.TOP | Graphics.LEFT);
        this.roleFrames.draw(graphics, 3, 95, 70, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.frameImage, 95, 70, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Key handling by state. Most branches only change state or flags, and the next paint acts on
     * them. Key code -6 opens the option menu in states -1, 0 and 1.
     */
    protected void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        switch (this.gameState) {
            // Any key leaves the splash.
            case -2:
                this.gameState = -1;
                break;
            case -1:
                // Left and right only move the highlight. Confirming with -7 or fire falls through
                // to the role choice below.
                if (gameAction == LEFT) {
                    this.menuSelection = 0;
                    break;
                }

                if (gameAction == RIGHT) {
                    this.menuSelection = 1;
                    break;
                }

                // Keys other than confirm, left, right and -6 do nothing on this screen.
                if (keyCode != -7 && gameAction != FIRE) {
                    if (keyCode == -6) {
                        this.paused = true;
                        this.menu.show();
                    }
                    break;
                }

                // The left choice sets playerType 1, the jeep, and the right one the plane.
                // playerType must be set before resetStage, since createSprites builds only the
                // chosen craft.
                if (this.menuSelection == 0) {
                    this.playerType = 1;
                    this.gameState = 0;
                    this.resetStage();
                    break;
                }

                this.playerType = 0;
                this.gameState = 0;
                this.resetStage();
                break;
            // Intro card: any key except -6 starts play on the current stage.
            case 0:
                if (keyCode == -6) {
                    this.paused = true;
                    this.menu.show();
                    return;
                }

                // Stage 1 settings were already applied by resetStage, so only the state changes.
                if (this.stage == 1) {
                    this.repaint();
                    this.gameState = 1;
                }

                // A boss kill only raises the stage number. setStage applies the new stage's
                // counts and clears the pools here, before play starts.
                if (this.stage == 2) {
                    this.setStage(2);
                    this.repaint();
                    this.gameState = 1;
                }

                if (this.stage == 3) {
                    this.setStage(3);
                    this.repaint();
                    this.gameState = 1;
                }
                break;
            // Play: game keys are handled first, so -6 also reaches handleGameKey, where it
            // matches neither fire nor a direction.
            case 1:
                this.handleGameKey(keyCode);
                if (keyCode == -6) {
                    this.paused = true;
                    this.menu.show();
                }
                break;
            // Game over: the table is reloaded and the score compared with its lowest entry. Only
            // a higher score opens the name form; an equal one goes straight to the menu.
            case 2:
                this.scores.load();
                if (this.score > this.scores.getLowestScore()) {
                    this.midlet.display.setCurrent(nameForm);
                    break;
                }

                this.paused = true;
                this.menu.show();
                break;
            default:
                break;
        }
    }

    /**
     * A held key repeats as presses. Holding fire therefore toggles aimDown on each repeat, and
     * holding a direction keeps moveDir set.
     */
    protected void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    /**
     * Releasing any key stops movement, even if another direction key is still held.
     */
    protected void keyReleased(int keyCode) {
        this.moveDir = 0;
    }

    /**
     * Play-mode keys: confirm or fire either toggles the plane's aim or starts a jeep jump, and a
     * direction key sets moveDir. Both can happen on one key when that key maps to both.
     */
    protected void handleGameKey(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        // The fire key toggles aimDown for the plane. For the jeep it starts a jump, but only from
        // frame 0, never in mid-jump or on the blank blink frame.
        if (keyCode == -7 || gameAction == FIRE) {
            // The toggle flips between straight and downward fire for the plane's shots.
            if (this.playerType == 0) {
                if (!this.aimDown) {
                    this.aimDown = true;
                } else {
                    this.aimDown = false;
                }
            } else if (this.vehicle.frame == 0) {
                // A jump starts only from frame 0, never mid-jump or on the blink frame.
                // jumpPending keeps the grace blink from overriding the jump frames.
                this.jumpPending = true;
                this.vehicle.frame = 1;
            }
        }

        // moveDir uses 2, 4, 6 and 8 for up, left, right and down. paintGame reads these exact
        // values.
        switch (gameAction) {
            case UP:
                this.moveDir = 2;
                break;
            case LEFT:
                this.moveDir = 4;
                break;
            case RIGHT:
                this.moveDir = 6;
                break;
            case DOWN:
                this.moveDir = 8;
                break;
            default:
                break;
        }
    }

    /**
     * Called by the option menu with the picked item's index, or -1. The indexes follow the label
     * array built in the constructor.
     */
    public void menuSelected(int index, String label) {
        switch (index) {
            // -1 is the only case in this class that clears paused, so run() resumes repainting
            // only after it.
            case -1:
                this.paused = false;
                this.repaint();
                break;
            // Resume: closes the menu and asks for a repaint. Frames advance again once paused has
            // been cleared.
            case 0:
                this.menu.close();
                this.repaint();
                break;
            // Restart goes back to role selection with fresh lives and score.
            case 1:
                this.menu.close();
                this.restart();
                this.repaint();
                break;
            // Flips sound and relabels item 2, then repaints the menu so the new label shows while
            // it stays open.
            case 2:
                this.soundOn = !this.soundOn;
                this.menu.setItem(2, this.soundOn ? "音效：开" : "音效：关");
                this.menu.repaint();
                break;
            // Rankings are built fresh from the stored table each time they are shown.
            case 3:
                this.menu.showText("排行榜", this.buildRankingText());
                break;
            // Help text for both roles: how to move, aim and jump.
            case 4:
                this.menu.showText("游戏帮助",
                        "美伊战争的时候，美军展开突袭伊军基地的行动。你可以选择控制直升战机或吉普战车杀入伊军阵地的，捉拿伊军元首。玩家在开始时能够选择用战机作战或者用战车作战；玩家控制飞机时，右软键或通话键为变换子弹角度；方向键控制飞机移动；玩家控制吉普时，右软键或通话键吉普跳跃，方向键上逆时针调准子弹方向,方向键下顺时针调准子弹方向。");
                break;
            case 5:
                this.menu.showText("客服信息", "客服电话:_(000)00000000__Email:_service@vendor.example");
                break;
            // Exit calls destroyApp and then notifyDestroyed, which ends the MIDlet.
            case 6:
                this.midlet.destroyApp(false);
                this.midlet.notifyDestroyed();
                break;
            default:
                break;
        }
    }

    /**
     * Loads a WAV resource as a platform Sound. The length read from the header decides how many
     * bytes to copy into memory. Any failure prints a stack trace and returns null.
     */
    protected Sound loadSound(String path) {
        Sound sound = null;

        try {
            // read the RIFF chunk size (little-endian) to know how many bytes the file has
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
            // readInt skips the four-byte chunk tag. The next four bytes are read one at a time
            // because the size is little-endian, while DataInputStream reads big-endian.
            stream.readInt();
            int byte0 = stream.read();
            int byte1 = stream.read();
            int byte2 = stream.read();
            // Adds 8 for the tag and size fields, which the chunk size leaves out. Size bytes
            // 0x24, 0x08, 0, 0 give 0x0824 = 2084, so 2092 bytes are read.
            int length = (stream.read() << 24) + (byte2 << 16) + (byte1 << 8) + byte0 + 8;
            stream.close();
            // The resource is opened again because the first stream has already consumed the
            // header, and the whole file, header included, must go into the buffer.
            DataInputStream dataStream = new DataInputStream(this.getClass().getResourceAsStream(path));
            byte[] data = new byte[length];
            dataStream.readFully(data, 0, length);
            dataStream.close();
            sound = new Sound(data, Sound.FORMAT_WAV);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returns null after any failure, and callers must allow for that.
        return sound;
    }

    /**
     * Lets the name form reach the shared table.
     */
    public ScoreTable getScores() {
        return this.scores;
    }

    /**
     * Builds the ranking text from the first five entries as "rank： name  score", joined with
     * underscores, the same separator the other menu texts use. It assumes the table has at least
     * five entries after load.
     */
    private String buildRankingText() {
        String text = "";
        this.getScores().load();

        for (int i = 0; i < 5; ++i) {
            if (i != 0) {
                text = text + "_";
            }

            text = text + (i + 1) + "： " + this.getScores().names[i] + "  " + this.getScores().scores[i];
        }

        return text;
    }

    /**
     * Form shown when a game-over score beats the lowest ranked one. Saving records the name with
     * the canvas's score and returns to the option menu.
     */
    static class NameEntryForm extends Form implements CommandListener {
        TextField nameField;
        Command saveCommand;
        private final BattleCanvas canvas;

        NameEntryForm(BattleCanvas canvas) {
            super("恭喜进入前五名");
            this.canvas = canvas;
            this.saveCommand = new Command("保存", Command.SCREEN, 1);
            // The name field holds at most 6 characters and starts empty.
            this.nameField = new TextField("请输入姓名", "", 6, TextField.ANY);
            this.addCommand(this.saveCommand);
            this.setCommandListener(this);
            this.append(this.nameField);
        }

        /**
         * Any command saves, since the save command is the only one added. The field is cleared
         * for the next entry.
         */
        public void commandAction(Command command, Displayable displayable) {
            this.canvas.getScores().addEntry(this.nameField.getString(), this.canvas.score);
            this.nameField.setString("");
            // Zeroing the score keeps a later key press in the game-over state from offering name
            // entry again for the same game.
            this.canvas.score = 0;
            // Pauses the frame loop and opens the menu, which is how the player continues after
            // saving.
            this.canvas.paused = true;
            this.canvas.menu.show();
        }
    }
}
