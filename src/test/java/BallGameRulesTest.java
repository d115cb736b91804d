import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

// The rules the stages rest on, on a board of stage 1 stepped tick by tick
public class BallGameRulesTest {
    private BallGame board;

    @Before
    public void stageOne() {
        board = new BallGame(Emulator.canvas());
        board.loadStage(1);
    }

    // Drops the ball from just above stage 1's first platform (x 0..96, top y 63)
    private void dropAt(int x) {
        Emulator.set(board, "ballX", x);
        Emulator.set(board, "ballY", 46);
        Emulator.set(board, "fallSpeed", 1);
        for (int i = 0; i < 30; i++) {
            board.update();
        }
    }

    private static int angle(int x1, int y1, int x2, int y2) throws Exception {
        Method method = BallGame.class.getDeclaredMethod("computeAngle", int.class, int.class, int.class, int.class);
        method.setAccessible(true);
        return (Integer) method.invoke(null, x1, y1, x2, y2);
    }

    @Test
    public void computeAngleFollowsScreenDirections() throws Exception {
        assertEquals(90, angle(50, 50, 50, 80));
        assertEquals(180, angle(50, 50, 20, 50));
        assertEquals(270, angle(50, 50, 50, 20));
        assertEquals(0, angle(50, 50, 80, 50));
        // tan 27 degrees is the first table entry not below 50/100
        assertEquals(27, angle(0, 0, 100, 50));
    }

    @Test
    public void ballLandsOnTopButRollsOffACorner() {
        dropAt(40);
        assertEquals(47, Emulator.getInt(board, "ballY"));
        assertEquals(40, Emulator.getInt(board, "ballX"));
        // the centre lies past the platform's right end at 96
        dropAt(90);
        assertTrue(Emulator.getInt(board, "ballX") > 90);
        assertTrue(Emulator.getInt(board, "ballY") > 63);
    }

    @Test
    public void sideHitReversesTheBall() {
        // climbing leftward into the right end of the first platform
        Emulator.set(board, "ballX", 97);
        Emulator.set(board, "ballY", 60);
        Emulator.set(board, "leftSpeed", 4);
        Emulator.set(board, "climbSpeed", 3);
        board.update();
        // half the speed rounded up, the other way, and 5 pixels clear of the edge
        assertEquals(0, Emulator.getInt(board, "leftSpeed"));
        assertEquals(2, Emulator.getInt(board, "rightSpeed"));
        assertEquals(98, Emulator.getInt(board, "ballX"));
        // moving sideways with no climb or fall until the centre is on the top edge row (63)
        Emulator.set(board, "ballX", 96);
        Emulator.set(board, "ballY", 55);
        Emulator.set(board, "leftSpeed", 14);
        Emulator.set(board, "climbSpeed", 0);
        Emulator.set(board, "fallSpeed", 0);
        board.update();
        assertEquals(82, Emulator.getInt(board, "ballX"));
    }
}
