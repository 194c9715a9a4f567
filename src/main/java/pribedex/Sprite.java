/*
 * Holds one object's position, flags and counters in public fields; the methods only set groups of
 * these fields. spawn starts a life with active set, fire is spawn plus the direction data a shot
 * needs, and deactivate and reset end a life with and without an explosion.
 */
package pribedex;

/**
 * One object of the game: the plane, the jeep, an enemy or boss, a shot or the item. BattleCanvas
 * moves, hits and draws it; this class only keeps its state.
 */
public class Sprite {
    /**
     * After spawn, active is set and exploding is clear; deactivate does the reverse, and reset
     * clears both.
     */
    public boolean active;
    public boolean exploding;
    public boolean flipped;
    public int x;
    public int y;
    public int kind;
    public int tick;
    public int frame;
    public int damage;
    public int hitPoints;
    public int size;
    /**
     * What a carrier's item gives: 1 a shot upgrade, 0 1000 points; 2 marks an enemy that drops
     * nothing.
     */
    public int dropType;
    public int points;
    public int direction;

    /**
     * Takes the sprite off the screen. Damage stays, as setStage gives each shot its damage once.
     */
    public void reset() {
        this.active = false;
        this.exploding = false;
        this.frame = 0;
        this.tick = 0;
    }

    /**
     * Places the sprite at x, y, active from tick and frame 0. The kind is left to the caller.
     */
    public void spawn(int x, int y) {
        this.x = x;
        this.y = y;
        this.active = true;
        this.exploding = false;
        this.tick = 0;
        this.frame = 0;
    }

    public void spawn(int x, int y, int hitPoints, int damage, int points) {
        // The two-argument spawn sets position and flags; hitPoints, damage and points are set
        // after it.
        this.spawn(x, y);
        this.hitPoints = hitPoints;
        this.damage = damage;
        this.points = points;
    }

    /**
     * Fires a plane shot; a flipped one flies downwards.
     */
    public void fire(int x, int y, boolean flipped) {
        this.spawn(x, y);
        this.flipped = flipped;
    }

    /**
     * Fires a jeep shot in one of the five directions, 0 (right) to 4 (left).
     */
    public void fire(int x, int y, int direction) {
        this.spawn(x, y);
        this.direction = direction;
    }

    /**
     * Ends a hit object: it explodes from frame 0 until paintGame resets it.
     */
    public void deactivate() {
        this.active = false;
        this.exploding = true;
        this.frame = 0;
    }
}
