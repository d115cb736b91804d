/*
 * Checks each menu and game job against one running MIDlet, sending keys and taps through the
 * shared canvas and planting stars, pickups and ball positions in the game's own fields. Tests run
 * in name order and share the game, so each begins from the screen the last one left. Helpers such
 * as leavePlay and newGame first bring play back to the menu. Exit is named job99 so it sorts
 * last, since it ends the MIDlet every other test needs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// One test for each job in JOBS.md, driven through the running MIDlet; Exit runs last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
    /**
     * JUnit builds a new instance per test, but Emulator.canvas() hands back the same canvas after
     * the first boot.
     */
    private final MenuCanvas canvas = Emulator.canvas();

    /**
     * Steps the highlight with key 56 until it matches; the loop has no limit, so item must be one
     * the wrapping menu reaches.
     */
    private static void select(int item) {
        while (Emulator.getInt(Emulator.canvas(), "selectedItem") != item) {
            Emulator.press(56);
        }
    }

    private static void open(int item, int state) {
        select(item);
        Emulator.press(53);
        // Fails at once if the key opened a different screen than expected.
        assertEquals(state, Emulator.screenState());
    }

    // 8 picks an overlay's second entry, the menu, and 5 confirms it
    private static void menuFromOverlay() {
        Emulator.press(56);
        Emulator.press(53);
        assertEquals(3, Emulator.screenState());
    }

    // From play back to the menu through the pause overlay
    private static void leavePlay() {
        // Only play (state 8) needs the pause overlay; any other screen falls straight to the
        // assertion.
        if (Emulator.screenState() == 8) {
            Emulator.press(Emulator.SOFT_RIGHT);
            menuFromOverlay();
        }
        assertEquals(3, Emulator.screenState());
    }

    // A new game at stage 1, with the ball resting where it first lands
    private static BallGame newGame() {
        leavePlay();
        open(0, 8);
        BallGame board = Emulator.board();
        rest(board);
        // 47 is where the ball settles on stage 1's first platform, as BallGameRulesTest also
        // checks.
        assertEquals(47, Emulator.getInt(board, "ballY"));
        return board;
    }

    private static void rest(final BallGame board) {
        // The pause gives the frame thread time to act on the latest input, so a ball still at
        // rest from before isn't taken as settled.
        Emulator.sleep(100);
        Emulator.waitFor("the ball to rest", () -> Emulator.getInt(board, "currentPlatform") >= 0
                && Emulator.getInt(board, "fallSpeed") == 0
                && Emulator.getInt(board, "climbSpeed") == 0 && Emulator.getInt(board, "rightSpeed") == 0
                && Emulator.getInt(board, "leftSpeed") == 0);
    }

    // Puts every star still up onto the ball, so the board's update takes them one a tick, then
    // waits for the stage's overlay
    private static void takeAllStars(final BallGame board) {
        rest(board);
        // These are the game's own arrays, so writing into them moves the stars on the live board.
        final int[] starX = Emulator.ints(board, "starX");
        final int[] starY = Emulator.ints(board, "starY");
        Emulator.waitFor("the stars", () -> {
            for (int i = 0; i < Emulator.getInt(board, "starCount"); i++) {
                // Stars already taken hold x -1 (job07 checks this), so only those still up are
                // moved onto the ball each poll.
                if (starX[i] >= 0) {
                    starY[i] = Emulator.getInt(board, "ballY");
                    starX[i] = Emulator.getInt(board, "ballX");
                }
            }
            Emulator.sleep(100);
            return Emulator.getInt(board, "starsLeft") == 0;
        });
        // The last star raises one of the two overlays, whichever the stage leads to.
        Emulator.waitFor("the overlay", () -> board.stageCleared || board.gameWon);
    }

    private static void takePickup(final BallGame board) {
        final int score = Emulator.getInt(board, "score");
        Emulator.ints(board, "pickupY")[0] = Emulator.getInt(board, "ballY");
        Emulator.ints(board, "pickupX")[0] = Emulator.getInt(board, "ballX");
        // Waits for exactly 10 more points, so a second pickup would make this time out.
        Emulator.waitFor("the pickup", () -> Emulator.getInt(board, "score") == score + 10);
    }

    private static void loseLife(final BallGame board) {
        final int lives = Emulator.getInt(board, "lives");
        Emulator.waitFor("a lost life", () -> {
            // The drop is rewritten on every poll, so a respawn between polls can't undo it before
            // lives falls by exactly one.
            Emulator.set(board, "ballY", 310);
            Emulator.sleep(40);
            return Emulator.getInt(board, "lives") == lives - 1;
        });
    }

    @Test
    public void job01StartShowsLogoSplashThenMenu() {
        // The states were recorded during the boot that built the canvas field.
        assertEquals(Arrays.asList(0, 1, 3), Emulator.startStates);
    }

    @Test
    public void job02MenuByKeysWrapsAndOpensItems() {
        select(0);
        // Moving up from item 0 wraps to the last item 4, and moving down from 4 wraps back to 0.
        Emulator.press(50);
        assertEquals(4, Emulator.getInt(canvas, "selectedItem"));
        Emulator.press(56);
        assertEquals(0, Emulator.getInt(canvas, "selectedItem"));
        open(1, 4);
        Emulator.press(Emulator.SOFT_RIGHT);
        open(2, 6);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(3, Emulator.screenState());
    }

    @Test
    public void job02MenuLeftSoftKeyOpensHighlightedItem() {
        select(2);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(6, Emulator.screenState());
        Emulator.press(Emulator.SOFT_RIGHT);
    }

    @Test
    public void job03MenuByTouch() {
        // A tap outside every button leaves the menu showing.
        Emulator.tap(5, 5);
        assertEquals(3, Emulator.screenState());
        Emulator.tap(100, 180);
        assertEquals(6, Emulator.screenState());
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.tap(100, 280);
        assertEquals(11, Emulator.screenState());
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(3, Emulator.screenState());
    }

    @Test
    public void job04OptionsAreSavedToTheRecordStore() throws Exception {
        open(1, 4);
        // Key 52 turns sound off, and leaving Options saves the setting.
        Emulator.press(52);
        assertFalse(canvas.soundOn);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(3, Emulator.screenState());
        // The store is opened without creating it, so this throws if nothing was saved; --rms
        // memory keeps it inside this JVM.
        RecordStore store = RecordStore.openRecordStore("fcSET", false);
        assertArrayEquals(new byte[] {0, 1}, store.getRecord(1));
        store.closeRecordStore();
        // touching the sound button turns it back on
        open(1, 4);
        Emulator.tap(170, 120);
        assertTrue(canvas.soundOn);
        Emulator.press(Emulator.SOFT_RIGHT);
    }

    @Test
    public void job05HelpAndAboutGoBackToTheMenu() {
        open(2, 6);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(3, Emulator.screenState());
        open(3, 7);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(3, Emulator.screenState());
    }

    @Test
    public void job06PlayStageOne() {
        BallGame board = newGame();
        assertEquals(1, Emulator.getInt(board, "stage"));
        assertEquals(7, Emulator.getInt(board, "platformTotal"));
        assertEquals(6, Emulator.getInt(board, "starsLeft"));
        assertEquals(3, Emulator.getInt(board, "lives"));
        int x = Emulator.getInt(board, "ballX");
        // Key 54 pushes the ball right.
        Emulator.press(54);
        assertTrue(Emulator.getInt(board, "ballX") > x);
        rest(board);
        int y = Emulator.getInt(board, "ballY");
        // Key 53 lifts the ball, so its y falls.
        Emulator.press(53);
        assertTrue(Emulator.getInt(board, "ballY") < y);
        takePickup(board);
    }

    @Test
    public void job07StarTakenCountsDown() {
        final BallGame board = newGame();
        Emulator.ints(board, "starY")[0] = Emulator.getInt(board, "ballY");
        Emulator.ints(board, "starX")[0] = Emulator.getInt(board, "ballX");
        Emulator.waitFor("the star", () -> Emulator.getInt(board, "starsLeft") == 5);
        assertEquals(-1, Emulator.ints(board, "starX")[0]);
    }

    @Test
    public void job08LosingLivesThenRetryOrMenu() {
        BallGame board = newGame();
        // The pickup makes the score nonzero, so the retry's reset to 0 is visible.
        takePickup(board);
        loseLife(board);
        assertEquals(2, Emulator.getInt(board, "lives"));
        assertFalse(board.levelFailed);
        // Losing the third life raises levelFailed, and key 53 then retries with lives back to 3.
        loseLife(board);
        loseLife(board);
        assertTrue(board.levelFailed);
        Emulator.press(53);
        assertFalse(board.levelFailed);
        assertEquals(3, Emulator.getInt(board, "lives"));
        assertEquals(0, Emulator.getInt(board, "score"));
        // Failing again brings the overlay back, so menuFromOverlay can leave through it.
        for (int i = 0; i < 3; i++) {
            loseLife(board);
        }
        menuFromOverlay();
    }

    @Test
    public void job09NextStageThenMenu() {
        final BallGame board = newGame();
        takeAllStars(board);
        assertTrue(board.stageCleared);
        Emulator.press(53);
        assertEquals(2, Emulator.getInt(board, "stage"));
        assertFalse(board.stageCleared);
        // loadStage jumps straight to stage 9, so clearing it should move on to 10.
        board.loadStage(9);
        takeAllStars(board);
        Emulator.press(53);
        assertEquals(10, Emulator.getInt(board, "stage"));
        // Clearing stage 2 without going on checks the overlay's menu entry.
        board.loadStage(2);
        takeAllStars(board);
        menuFromOverlay();
    }

    @Test
    public void job10GameWonRestartsOrGoesToTheMenu() {
        final BallGame board = newGame();
        takePickup(board);
        // Clearing stage 10 raises gameWon instead of stageCleared.
        board.loadStage(10);
        takeAllStars(board);
        assertTrue(board.gameWon);
        // Key 53 restarts from stage 1 with the score back to 0.
        Emulator.press(53);
        assertFalse(board.gameWon);
        assertEquals(1, Emulator.getInt(board, "stage"));
        assertEquals(0, Emulator.getInt(board, "score"));
        board.loadStage(10);
        takeAllStars(board);
        assertTrue(board.gameWon);
        menuFromOverlay();
    }

    @Test
    public void job11PauseResumesOrGoesToTheMenu() {
        BallGame board = newGame();
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(board.menuOpen);
        Emulator.press(53);
        assertFalse(board.menuOpen);
        // Called directly, as the host does when the game loses the screen; it opens the pause
        // overlay just as the right soft key does.
        canvas.hideNotify();
        assertTrue(board.menuOpen);
        menuFromOverlay();
    }

    @Test
    public void job12LeftSoftKeyResetsTheBall() {
        BallGame board = newGame();
        canvas.keyPressed(Emulator.SOFT_LEFT);
        // Position is read while the key is still held: the ball sits at x 30 above the first
        // platform's top (63), and no life is spent.
        Emulator.sleep(100);
        int x = Emulator.getInt(board, "ballX"), y = Emulator.getInt(board, "ballY");
        canvas.keyReleased(Emulator.SOFT_LEFT);
        assertEquals(30, x);
        assertTrue(y < 63);
        assertEquals(3, Emulator.getInt(board, "lives"));
    }

    @Test
    public void job99MenuExitEndsTheMidlet() {
        leavePlay();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        select(4);
        Emulator.press(53);
        // MidLet exit sets the canvas thread to null, so the frame loop ends; the host then has a
        // different current MIDlet.
        assertNull(canvas.thread);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
