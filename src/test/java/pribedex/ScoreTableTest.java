/*
 * Runs the game through Phone to a game over and checks the high-score flow. A score above the
 * fifth entry opens the name form, saving writes the entry through ScoreTable, and the ranking
 * screen lists it in score order. gameOver and save must run in that order, since save expects the
 * name form to be the current screen. A lower score goes straight to the menu instead.
 */
package pribedex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import a.OptionMenu;
import a.ScoreTable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScoreTableTest {
    /**
     * A game over with the given score, then a key press.
     */
    private BattleCanvas gameOver(int score) throws Exception {
        BattleCanvas canvas = Phone.play(0);
        // Score and state are written into the canvas's fields by name rather than played out; one
        // tick then runs before the key press.
        Phone.set(canvas, "score", Integer.valueOf(score));
        Phone.set(canvas, "gameState", Integer.valueOf(2));
        Phone.tick(canvas, 1);
        Phone.press(canvas, Canvas.KEY_NUM0);
        return canvas;
    }

    private void save(String name) throws Exception {
        assertSame(BattleCanvas.nameForm, Phone.start().display.getCurrent());
        BattleCanvas.nameForm.nameField.setString(name);
        BattleCanvas.nameForm.commandAction(BattleCanvas.nameForm.saveCommand, BattleCanvas.nameForm);
        Phone.settle();
    }

    @Test
    public void aBetterScoreAsksANameKeptInTheRecordStoreAndShownInTheRanking() throws Exception {
        this.gameOver(1234);
        this.save("ACE");
        this.gameOver(5000);
        // An empty name still records the entry, so 5000 heads the ranking with a blank name.
        this.save("");
        OptionMenu menu = (OptionMenu) Phone.start().display.getCurrent();
        // Three down presses move the menu selection, and key code -6 then opens the screen whose
        // lines hold the ranking; unfilled slots show 0.
        for (int i = 0; i < 3; ++i) {
            Phone.press(menu, menu.getKeyCode(Canvas.DOWN));
        }
        Phone.press(menu, -6);
        assertArrayEquals(new String[]{"1：   5000", "2： ACE  1234", "3：   0", "4：   0", "5：   0"},
                (String[]) Phone.get(menu, "lines"));

        // A fresh table on the same store name reads back the saved entry, which shows it was
        // persisted.
        ScoreTable table = new ScoreTable("pribedex");
        table.load();
        assertEquals("ACE", table.names[1]);
        assertEquals(1234, table.scores[1]);
    }

    @Test
    public void aScoreNotAboveTheFifthGoesStraightToTheMenu() throws Exception {
        BattleCanvas canvas = this.gameOver(0);
        // Score 0 is not above the fifth entry, so no name is asked and the canvas is left paused.
        assertSame(OptionMenu.class, Phone.start().display.getCurrent().getClass());
        assertEquals(true, canvas.paused);
    }

    @Test
    public void entriesStayInScoreOrderAndTheLowestIsDropped() throws Exception {
        Phone.start();
        ScoreTable table = new ScoreTable("order");
        table.load();
        // Six scores go into five slots: after 30, 50, 10, 40 and 20 the table holds 50, 40, 30,
        // 20, 10; then 60 goes first and 10 is dropped.
        int[] scores = {30, 50, 10, 40, 20, 60};
        for (int i = 0; i < scores.length; ++i) {
            table.addEntry("p" + scores[i], scores[i]);
        }
        // Reloading through a new instance checks the stored order, not just the in-memory arrays.
        table = new ScoreTable("order");
        table.load();
        assertArrayEquals(new int[]{60, 50, 40, 30, 20}, table.scores);
        assertArrayEquals(new String[]{"p60", "p50", "p40", "p30", "p20"}, table.names);
        assertEquals(20, table.getLowestScore());
    }
}
