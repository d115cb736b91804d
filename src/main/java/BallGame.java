/*
 * Runs a single-screen ball platformer on a 240 × 320 canvas. Each call to update reads the key
 * code latched in command and applies it. It then moves the ball one pixel at a time against the
 * current stage's platforms, collects pickups and stars, and decides whether a life is lost, the
 * stage is cleared or the game is won. loadStage fills parallel arrays for platforms, pickups and
 * stars from hard-coded layouts for stages 1 to 10. findPlatform and computeAngle turn the ball's
 * overlap with a platform into currentPlatform and a contact angle, which the landing and bounce
 * rules branch on. render draws the same state, including whichever overlay flag is set, and the
 * constructor must load tileImage before loadStage can measure it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BallGame {

    /**
     * Key code that update acts on each tick. It is package-visible, so other code sets it. Some
     * branches in update reset it to 0 so their key acts only once.
     */
    int command;
    /**
     * Remaining lives. The fall-out check in update lowers it and raises levelFailed when it
     * reaches 0. Retry, stage clear and resetState put it back to 3.
     */
    private int lives = 3;
    /**
     * Stars still to collect on this stage. loadStage sets it to starCount, each collected star
     * lowers it by one, and 0 starts the stage-clear countdown in idleCounter.
     */
    private int starsLeft;
    /**
     * Tick count that only ever goes up in this class. The speed changes use it modulo tickDivisor
     * (or three times tickDivisor) to act on some ticks only, and the restart after winning waits
     * until it passes 20.
     */
    private int tickCounter;
    /**
     * Index into ballFrames, kept in 0..19. Moving right steps it forward and moving left steps it
     * back, so the ball appears to roll.
     */
    private int frameIndex;
    /**
     * Animation frame of the star strip, cycling 0, 1, 2 once per unpaused tick.
     */
    private int starFrame;
    /**
     * Animation frame of the pickup strip, cycling 0..5 once per unpaused tick.
     */
    private int pickupFrame;
    private int score = 0;
    /**
     * Points gained since the stage was loaded or cleared. Retrying a failed stage subtracts it
     * from score, so only points from completed stages survive a retry.
     */
    private int scoreDelta = 0;
    /**
     * Current stage number, 1..10. It picks the next layout after a clear and the win rule at
     * stage 10.
     */
    private int stage;
    /**
     * Upward speed in pixels per tick. update moves the ball up this many single-pixel steps and
     * lowers the speed by one every tickDivisor ticks.
     */
    private int climbSpeed;
    /**
     * Downward speed in pixels per tick. update grows it by 2 every tickDivisor ticks while it is
     * above zero.
     */
    private int fallSpeed;
    /**
     * Horizontal speeds in pixels per tick, one per direction. If both are positive in a tick,
     * only leftSpeed is applied.
     */
    private int leftSpeed;
    private int rightSpeed;
    private int slowTicks;
    /**
     * Overlay flags. While any of the four is true, update skips all physics, pickups and stage
     * checks, and render draws the matching panel.
     */
    public boolean levelFailed;
    public boolean gameWon;
    public boolean stageCleared;
    public boolean menuOpen;
    /**
     * Highlighted overlay entry: 0 is the first button and 1 the second. Keys 2 and 8 set it, and
     * key 5 acts on it.
     */
    private int menuSelection;
    /**
     * Ticks counted since the last star was taken. Passing 30 ends the stage.
     */
    private int idleCounter;
    /**
     * True only while findPlatform last found the ball touching a platform. It gates jumping with
     * key 5 and steering with keys 4 and 6.
     */
    private boolean jumpReady = true;
    /**
     * Index of the platform the ball last touched, or -1 when findPlatform found none.
     */
    private byte currentPlatform;
    private int ballX, ballY;
    /**
     * Angle in degrees from the ball's centre to the nearest point on the touched platform's top
     * edge. 90 means that point is straight below, 270 straight above, 0 to the right and 180 to
     * the left. Only findPlatform writes it, and only on contact.
     */
    private int bounceAngle;
    private int ballWidth, ballHeight;

    /**
     * Parallel platform arrays indexed 0..platformTotal-1. Each entry is the top-left corner and
     * width of one platform in screen pixels.
     */
    private int[] platformX;
    private int[] platformY;
    private int[] platformWidth;
    /**
     * All platforms share this height, set from TILE_HEIGHT.
     */
    private int platformHeight;
    /**
     * Number of platform slots in use for the current stage. The loops in findPlatform and render
     * stop here and ignore older slots.
     */
    private byte platformTotal;

    /**
     * Parallel pickup arrays. An x below 0 marks a pickup as collected, and both update and render
     * skip it.
     */
    private int[] pickupX;
    private int[] pickupY;
    private int pickupCount;
    /**
     * Side of a pickup frame in pixels, taken from the pickup strip in the constructor.
     */
    private int pickupSize;

    /**
     * Parallel star arrays using the same convention: x is set to -1 when the star is collected.
     */
    private int[] starX;
    private int[] starY;
    private int starCount;
    /**
     * Side of a star frame in pixels, taken from the star strip in the constructor.
     */
    private int starSize;

    private int screenWidth;
    private int screenHeight;

    /**
     * Period in ticks for friction, braking, climb decay and fall growth. It is set to 4 in the
     * constructor.
     */
    private int tickDivisor;

    private Image bgImage;
    private Image resumeImage, tryImage, continueImage, congratsImage;
    private Image tileImage, bottomImage, penImage, levelImage;
    private Image bytmImage, scoreImage, numbersImage, menuImage;
    private Image starImage, littleBallImage, selectorImage;
    private Image menuButtonImage, gameOverImage;

    /**
     * The 20 rolling-ball frames, indexed by frameIndex.
     */
    private Image[] ballFrames;
    /**
     * Per-stage platform bitmaps that loadStage builds from tiles. Slot i is drawn at
     * platformX[i], platformY[i].
     */
    private Image[] platformImages;

    /**
     * Fixed-point table for computeAngle. Index i holds the 10-bit ratio for i degrees, rising
     * from 0 at index 0 to 1024 at index 45.
     */
    private static short[] angleTable = {
       0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274, 294, 
        313, 333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640, 
        665, 691, 717, 744, 772, 800, 829, 859, 890, 922, 955, 989, 1024
    };

    /**
     * Owning canvas. It plays sound, vibrates and returns to the menu when update asks it to.
     */
    private MenuCanvas host;
    /**
     * Every drawImage here positions images by their top-left corner.
     */
    private static byte drawAnchor = Graphics.LEFT | Graphics.TOP;
    /**
     * Platform height in pixels. It is also used as the bitmap height in loadStage.
     */
    private static final byte TILE_HEIGHT = 16;

    /**
     * Sets the fixed 240 × 320 layout and loads all images. A loading failure is swallowed,
     * leaving that image and every later one null. The host's sound player is loaded either way.
     */
    public BallGame(MenuCanvas host) {
        // Fixed capacities: 10 platforms and stars and 30 pickups. The largest layouts in
        // loadStage use 8 platforms, 8 star slots and 27 pickups.
        platformImages = new Image[10];
        platformX = new int[10];
        platformY = new int[10];
        platformWidth = new int[10];
        platformHeight = TILE_HEIGHT;
        pickupX = new int[30];
        pickupY = new int[30];
        starX = new int[10];
        starY = new int[10];
        tickDivisor = 4;
        // -1 means no contact, so the contact checks in update do nothing until findPlatform runs.
        currentPlatform = -1;
        screenWidth = 240;
        screenHeight = 320;
        slowTicks = 0;
        bounceAngle = 0;

        try {
            this.host = host;

            bgImage = Image.createImage("/res/bg.png");
            resumeImage = Image.createImage("/res/resume.png");
            tryImage = Image.createImage("/res/try.png");
            tileImage = Image.createImage("/res/tile0.png");
            bottomImage = Image.createImage("/res/botm.png");
            penImage = Image.createImage("/res/pen.png");
            levelImage = Image.createImage("/res/lev.png");
            menuImage = Image.createImage("/res/menu.png");
            bytmImage = Image.createImage("/res/bytm.png");
            scoreImage = Image.createImage("/res/score.png");
            continueImage = Image.createImage("/res/continue.png");
            gameOverImage = Image.createImage("/res/gv3.png");
            Image.createImage("/res/backIcon.png");
            menuButtonImage = Image.createImage("/res/menu but.png");
            selectorImage = Image.createImage("/res/red round.png");
            numbersImage = Image.createImage("/res/numbers240.png");
            congratsImage = Image.createImage("/res/congratz.png");
            starImage = Image.createImage("/res/star.png");

            // Loads ball1..ball20 into slots 0..19. The byte counter is enough for 20.
            ballFrames = new Image[20];
            for (byte i = 1; i <= ballFrames.length; i++) {
                ballFrames[i - 1] = Image.createImage("/res/ballFrames/ball" + i + ".png");
            }
            // Collision and wall clamping use these sizes from the first frame for every frame.
            ballWidth = ballFrames[0].getWidth();
            ballHeight = ballFrames[0].getHeight();

            littleBallImage = Image.createImage("/res/littleBall.png");
            // The pickup image is a horizontal strip whose frame width is a tenth of its width.
            // render shows one frame at a time by clipping.
            pickupSize = littleBallImage.getWidth() / 10;

            // The star strip is split into eleven frames in the same way.
            starSize = starImage.getWidth() / 11;

        } catch (Exception ex) {
        }

        host.playSound();
    }

    /**
     * Paints tileCount tiles side by side into a platform bitmap, stepping x by 16 (i << 4). Tile
     * 3 lands at x 48.
     */
    private void drawTiles(Graphics g, int tileCount) {
        for (byte i = 0; i < tileCount; i++) {
            g.drawImage(tileImage, i << 4, 0, drawAnchor);
        }
    }

    /**
     * Drops references to most images so they can be garbage collected. numbersImage,
     * gameOverImage and platformImages are kept. render must not run afterwards, because MIDP's
     * drawImage throws NullPointerException for a null image.
     */
    public final void releaseImages() {
        try {
            bgImage = null;
            resumeImage = null;
            tryImage = null;
            tileImage = null;
            bottomImage = null;
            penImage = null;
            levelImage = null;
            bytmImage = null;
            scoreImage = null;
            selectorImage = null;
            starImage = null;
            ballFrames = null;
            littleBallImage = null;
            menuImage = null;
            menuButtonImage = null;
            continueImage = null;
            congratsImage = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restores the values that start a fresh game: 3 lives, stage 1 and the ball at (80, 0). It
     * does not rebuild the layout or touch score, so callers either leave for the menu or call
     * loadStage next.
     */
    private void resetState() {
        lives = 3;
        ballX = 80;
        ballY = 0;
        stageCleared = false;
        stage = 1;
    }

    /**
     * Builds one stage from hard-coded data. Each platform gets a position, a freshly tiled bitmap
     * and a width. Pickups are placed in rows on platform tops, and stars at fixed screen points.
     * Reassigned pickups and stars get x values of 0 or more again, which revives them. A level
     * outside 1..10 matches no case, so the previous arrays stay, but stage and speeds are still
     * reset. tileImage must be loaded first.
     */
    public final void loadStage(int level) {
        switch (level) {
            case 1:
                // platformTotal limits the loops in findPlatform and render, so slots from a
                // larger earlier stage are ignored.
                platformTotal = 7;

                platformX[0] = 0;
                platformY[0] = 63;
                // Image.createImage(width, height) makes a mutable image. The tiles are painted
                // into it once, so render draws a whole platform with a single drawImage.
                platformImages[0] = Image.createImage(6 * tileImage.getWidth(), platformHeight);
                // Collision width comes from the bitmap, not from the tile count.
                platformWidth[0] = platformImages[0].getWidth();
                drawTiles(platformImages[0].getGraphics(), 6);

                // Right-aligned platform: its x is the screen width minus its tile widths. With
                // 16-pixel tiles that is 240 - 64 = 176.
                platformX[1] = screenWidth - 4 * tileImage.getWidth();
                platformY[1] = platformY[0];
                platformImages[1] = Image.createImage(tileImage.getWidth() << 2, platformHeight);
                platformWidth[1] = platformImages[1].getWidth();
                drawTiles(platformImages[1].getGraphics(), 4);

                platformX[2] = 0;
                platformY[2] = 127;
                platformImages[2] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[2] = platformImages[2].getWidth();
                drawTiles(platformImages[2].getGraphics(), 4);

                platformX[3] = screenWidth - 6 * tileImage.getWidth();
                platformY[3] = platformY[2];
                platformImages[3] = Image.createImage(tileImage.getWidth() * 6, platformHeight);
                platformWidth[3] = platformImages[3].getWidth();
                drawTiles(platformImages[3].getGraphics(), 6);

                platformX[4] = 0;
                platformY[4] = 192;
                platformImages[4] = Image.createImage(3 * tileImage.getWidth(), platformHeight);
                platformWidth[4] = platformImages[4].getWidth();
                drawTiles(platformImages[4].getGraphics(), 3);

                platformX[5] = screenWidth - 9 * tileImage.getWidth();
                platformY[5] = platformY[4];
                platformImages[5] = Image.createImage(tileImage.getWidth() * 9, platformHeight);
                platformWidth[5] = platformImages[5].getWidth();
                drawTiles(platformImages[5].getGraphics(), 9);

                platformX[6] = 26;
                platformY[6] = 255;
                platformImages[6] = Image.createImage(10 * tileImage.getWidth(), platformHeight);
                platformWidth[6] = platformImages[6].getWidth();
                drawTiles(platformImages[6].getGraphics(), 10);

                ballX = 80;
                ballY = 0;

                // pickupCount also bounds the update and render loops. Only k below 5 does any
                // work in this loop, and each k places the k-th pickup of several rows at fixed
                // index offsets.
                pickupCount = 27;
                for (byte k = 0; k < pickupCount; k++) {
                    if (k < 5) {
                        // Each pickup sits on the platform's top edge (y = platformY -
                        // pickupSize), spaced by its size plus a gap. With pickupSize 8 and gap 5
                        // the row's x values are 0, 13, 26, 39 and 52.
                        pickupX[k] = platformX[0] + k * (pickupSize + 5);
                        pickupY[k] = platformY[0] - pickupSize;
                        pickupX[k + 17] = platformX[5] + k * (pickupSize + 5);
                        pickupY[k + 17] = platformY[5] - pickupSize;
                        // This row starts 30 px inside platform 6 instead of at its left end.
                        pickupX[k + 22] = platformX[6] + 30 + k * (pickupSize + 5);
                        pickupY[k + 22] = platformY[6] - pickupSize;
                    }
                    if (k < 3) {
                        pickupX[k + 5] = platformX[1] + k * (pickupSize + 5);
                        pickupY[k + 5] = platformY[1] - pickupSize;
                        pickupX[k + 8] = platformX[2] + k * (pickupSize + 5);
                        pickupY[k + 8] = platformY[2] - pickupSize;
                        pickupX[k + 14] = platformX[4] + k * (pickupSize + 2);
                        pickupY[k + 14] = platformY[4] - pickupSize;
                    }
                    if (k < 4) {
                        pickupX[k + 11] = platformX[3] + k * (pickupSize + 5);
                        pickupY[k + 11] = platformY[3] - pickupSize;
                    }
                }

                // Star positions are absolute screen coordinates and are not tied to platforms.
                starCount = 6;
                starsLeft = starCount;
                starX[0] = 100;
                starY[0] = 80;
                starX[1] = 60;
                starY[1] = 150;
                starX[2] = 20;
                starY[2] = 210;
                starX[3] = 160;
                starY[3] = 210;
                starX[4] = 210;
                starY[4] = 80;
                starX[5] = 20;
                starY[5] = 80;

                // Speeds are cleared so the new stage starts at rest. The code after the switch
                // clears them again for every case.
                climbSpeed = 0;
                leftSpeed = 0;
                rightSpeed = 0;
                fallSpeed = 0;
                break;

            case 2:
                platformTotal = 6;

                platformX[0] = 0;
                platformY[0] = 70;
                platformImages[0] = Image.createImage(6 * tileImage.getWidth(), platformHeight);
                platformWidth[0] = platformImages[0].getWidth();
                drawTiles(platformImages[0].getGraphics(), 6);

                platformX[1] = screenWidth - 4 * tileImage.getWidth();
                platformY[1] = platformY[0];
                platformImages[1] = Image.createImage(tileImage.getWidth() << 2, platformHeight);
                platformWidth[1] = platformImages[1].getWidth();
                drawTiles(platformImages[1].getGraphics(), 4);

                platformX[2] = 0;
                platformY[2] = 150;
                platformImages[2] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[2] = platformImages[2].getWidth();
                drawTiles(platformImages[2].getGraphics(), 4);

                platformX[3] = screenWidth - 6 * tileImage.getWidth();
                platformY[3] = 160;
                platformImages[3] = Image.createImage(tileImage.getWidth() * 6, platformHeight);
                platformWidth[3] = platformImages[3].getWidth();
                drawTiles(platformImages[3].getGraphics(), 6);

                platformX[4] = 0;
                platformY[4] = 230;
                platformImages[4] = Image.createImage(6 * tileImage.getWidth(), platformHeight);
                platformWidth[4] = platformImages[4].getWidth();
                drawTiles(platformImages[4].getGraphics(), 6);

                platformX[5] = screenWidth - 8 * tileImage.getWidth();
                platformY[5] = 280;
                platformImages[5] = Image.createImage(tileImage.getWidth() << 3, platformHeight);
                platformWidth[5] = platformImages[5].getWidth();
                drawTiles(platformImages[5].getGraphics(), 8);

                // The ball starts 20 px inside platform 0 at the top of the screen and falls onto
                // it.
                ballX = platformX[0] + 20;
                ballY = 0;

                pickupCount = 22;
                for (byte k = 0; k < pickupCount; k++) {
                    if (k < 5) {
                        pickupX[k] = platformX[0] + k * (pickupSize + 5);
                        pickupY[k] = platformY[0] - pickupSize;
                        pickupX[k + 17] = platformX[5] + k * (pickupSize + 5);
                        pickupY[k + 17] = platformY[5] - pickupSize;
                    }
                    if (k < 3) {
                        pickupX[k + 5] = platformX[1] + k * (pickupSize + 5);
                        pickupY[k + 5] = platformY[1] - pickupSize;
                        pickupX[k + 8] = platformX[2] + k * (pickupSize + 5);
                        pickupY[k + 8] = platformY[2] - pickupSize;
                        pickupX[k + 14] = platformX[4] + k * (pickupSize + 2);
                        pickupY[k + 14] = platformY[4] - pickupSize;
                    }
                    if (k < 4) {
                        pickupX[k + 11] = platformX[3] + k * (pickupSize + 5);
                        pickupY[k + 11] = platformY[3] - pickupSize;
                    }
                }

                // Stars 5 and 6 on several later stages share one point. The star loop in update
                // takes at most one per tick, so they are collected on consecutive ticks.
                starCount = 7;
                starsLeft = starCount;
                starX[0] = 100;
                starY[0] = 80;
                starX[1] = 0;
                starY[1] = 90;
                starX[2] = 20;
                starY[2] = 180;
                starX[3] = 160;
                starY[3] = 190;
                starX[4] = 210;
                starY[4] = 30;
                starX[5] = 110;
                starY[5] = 30;
                starX[6] = 190;
                starY[6] = 90;

                climbSpeed = 0;
                leftSpeed = 0;
                rightSpeed = 0;
                fallSpeed = 0;
                break;

            case 3:
                platformTotal = 7;

                platformX[0] = 0;
                platformY[0] = 70;
                platformImages[0] = Image.createImage(6 * tileImage.getWidth(), platformHeight);
                platformWidth[0] = platformImages[0].getWidth();
                drawTiles(platformImages[0].getGraphics(), 6);

                platformX[1] = screenWidth - 4 * tileImage.getWidth();
                platformY[1] = platformY[0];
                platformImages[1] = Image.createImage(tileImage.getWidth() << 2, platformHeight);
                platformWidth[1] = platformImages[1].getWidth();
                drawTiles(platformImages[1].getGraphics(), 4);

                platformX[2] = 0;
                platformY[2] = 150;
                platformImages[2] = Image.createImage(6 * tileImage.getWidth(), platformHeight);
                platformWidth[2] = platformImages[2].getWidth();
                drawTiles(platformImages[2].getGraphics(), 6);

                platformX[3] = screenWidth - 5 * tileImage.getWidth();
                platformY[3] = 150;
                platformImages[3] = Image.createImage(tileImage.getWidth() * 5, platformHeight);
                platformWidth[3] = platformImages[3].getWidth();
                drawTiles(platformImages[3].getGraphics(), 5);

                platformX[4] = 0;
                platformY[4] = 230;
                platformImages[4] = Image.createImage(3 * tileImage.getWidth(), platformHeight);
                platformWidth[4] = platformImages[4].getWidth();
                drawTiles(platformImages[4].getGraphics(), 3);

                platformX[5] = screenWidth - 5 * tileImage.getWidth();
                platformY[5] = 240;
                platformImages[5] = Image.createImage(tileImage.getWidth() * 5, platformHeight);
                platformWidth[5] = platformImages[5].getWidth();
                drawTiles(platformImages[5].getGraphics(), 5);

                platformX[6] = 76;
                platformY[6] = 266;
                platformImages[6] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[6] = platformImages[6].getWidth();
                drawTiles(platformImages[6].getGraphics(), 4);

                ballX = platformX[0] + 20;
                ballY = 0;

                pickupCount = 26;
                for (byte k = 0; k < pickupCount; k++) {
                    if (k < 5) {
                        pickupX[k] = platformX[0] + k * (pickupSize + 5);
                        pickupY[k] = platformY[0] - pickupSize;
                        pickupX[k + 17] = platformX[5] + k * (pickupSize + 5);
                        pickupY[k + 17] = platformY[5] - pickupSize;
                        pickupX[k + 22] = platformX[6] + k * (pickupSize + 5);
                        pickupY[k + 22] = platformY[6] - pickupSize;
                        pickupX[k + 13] = platformX[3] + k * (pickupSize + 5);
                        pickupY[k + 13] = platformY[3] - pickupSize;
                    }
                    if (k < 3) {
                        pickupX[k + 5] = platformX[1] + k * (pickupSize + 2);
                        pickupY[k + 5] = platformY[1] - pickupSize;
                        pickupX[k + 8] = platformX[2] + k * (pickupSize + 1);
                        pickupY[k + 8] = platformY[2] - pickupSize;
                    }
                    if (k < 4) {
                        pickupX[k + 11] = platformX[4] + k * (pickupSize + 1);
                        pickupY[k + 11] = platformY[4] - pickupSize;
                    }
                }

                starCount = 7;
                starsLeft = starCount;
                starX[0] = 100;
                starY[0] = 80;
                starX[1] = 0;
                starY[1] = 90;
                starX[2] = 20;
                starY[2] = 180;
                starX[3] = 150;
                starY[3] = 180;
                starX[4] = 210;
                starY[4] = 30;
                starX[5] = 110;
                starY[5] = 30;
                starX[6] = 190;
                starY[6] = 90;
                starX[7] = 190;
                starY[7] = 90;

                climbSpeed = 0;
                leftSpeed = 0;
                rightSpeed = 0;
                fallSpeed = 0;
                break;

            case 4:
                platformTotal = 7;

                platformX[0] = 0;
                platformY[0] = 70;
                platformImages[0] = Image.createImage(5 * tileImage.getWidth(), platformHeight);
                platformWidth[0] = platformImages[0].getWidth();
                drawTiles(platformImages[0].getGraphics(), 5);

                platformX[1] = screenWidth - 4 * tileImage.getWidth();
                platformY[1] = 60;
                platformImages[1] = Image.createImage(tileImage.getWidth() << 2, platformHeight);
                platformWidth[1] = platformImages[1].getWidth();
                drawTiles(platformImages[1].getGraphics(), 4);

                platformX[2] = 26;
                platformY[2] = 150;
                platformImages[2] = Image.createImage(5 * tileImage.getWidth(), platformHeight);
                platformWidth[2] = platformImages[2].getWidth();
                drawTiles(platformImages[2].getGraphics(), 5);

                platformX[3] = screenWidth - 4 * tileImage.getWidth();
                platformY[3] = 170;
                platformImages[3] = Image.createImage(tileImage.getWidth() << 2, platformHeight);
                platformWidth[3] = platformImages[3].getWidth();
                drawTiles(platformImages[3].getGraphics(), 4);

                platformX[4] = 2;
                platformY[4] = 250;
                platformImages[4] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[4] = platformImages[4].getWidth();
                drawTiles(platformImages[4].getGraphics(), 4);

                platformX[5] = screenWidth - 5 * tileImage.getWidth();
                platformY[5] = 240;
                platformImages[5] = Image.createImage(tileImage.getWidth() * 5, platformHeight);
                platformWidth[5] = platformImages[5].getWidth();
                drawTiles(platformImages[5].getGraphics(), 5);

                platformX[6] = 100;
                platformY[6] = 266;
                platformImages[6] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[6] = platformImages[6].getWidth();
                drawTiles(platformImages[6].getGraphics(), 4);

                ballX = platformX[0] + 20;
                ballY = 0;

                pickupCount = 26;
                for (byte k = 0; k < pickupCount; k++) {
                    if (k < 5) {
                        pickupX[k] = platformX[0] + k * (pickupSize + 5);
                        pickupY[k] = platformY[0] - pickupSize;
                        pickupX[k + 17] = platformX[5] + k * (pickupSize + 5);
                        pickupY[k + 17] = platformY[5] - pickupSize;
                        pickupX[k + 22] = platformX[6] + k * (pickupSize + 5);
                        pickupY[k + 22] = platformY[6] - pickupSize;
                        pickupX[k + 13] = platformX[3] + k * (pickupSize + 5);
                        pickupY[k + 13] = platformY[3] - pickupSize;
                    }
                    if (k < 3) {
                        pickupX[k + 5] = platformX[1] + k * (pickupSize + 2);
                        pickupY[k + 5] = platformY[1] - pickupSize;
                        pickupX[k + 8] = platformX[2] + k * (pickupSize + 1);
                        pickupY[k + 8] = platformY[2] - pickupSize;
                    }
                    if (k < 4) {
                        pickupX[k + 11] = platformX[4] + k * (pickupSize + 1);
                        pickupY[k + 11] = platformY[4] - pickupSize;
                    }
                }

                starCount = 7;
                starsLeft = starCount;
                starX[0] = 100;
                starY[0] = 230;
                starX[1] = 0;
                starY[1] = 90;
                starX[2] = 50;
                starY[2] = 170;
                starX[3] = 150;
                starY[3] = 180;
                starX[4] = 205;
                starY[4] = 27;
                starX[5] = 190;
                starY[5] = 90;
                starX[6] = 190;
                starY[6] = 90;

                climbSpeed = 0;
                leftSpeed = 0;
                rightSpeed = 0;
                fallSpeed = 0;
                break;

            case 5:
                platformTotal = 7;

                platformX[0] = 0;
                platformY[0] = 70;
                platformImages[0] = Image.createImage(5 * tileImage.getWidth(), platformHeight);
                platformWidth[0] = platformImages[0].getWidth();
                drawTiles(platformImages[0].getGraphics(), 5);

                platformX[1] = screenWidth - 4 * tileImage.getWidth();
                platformY[1] = 65;
                platformImages[1] = Image.createImage(tileImage.getWidth() << 2, platformHeight);
                platformWidth[1] = platformImages[1].getWidth();
                drawTiles(platformImages[1].getGraphics(), 4);

                platformX[2] = 26;
                platformY[2] = 150;
                platformImages[2] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[2] = platformImages[2].getWidth();
                drawTiles(platformImages[2].getGraphics(), 4);

                platformX[3] = screenWidth - 4 * tileImage.getWidth();
                platformY[3] = 160;
                platformImages[3] = Image.createImage(tileImage.getWidth() << 2, platformHeight);
                platformWidth[3] = platformImages[3].getWidth();
                drawTiles(platformImages[3].getGraphics(), 4);

                platformX[4] = 0;
                platformY[4] = 210;
                platformImages[4] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[4] = platformImages[4].getWidth();
                drawTiles(platformImages[4].getGraphics(), 4);

                platformX[5] = 70;
                platformY[5] = 266;
                platformImages[5] = Image.createImage(tileImage.getWidth() * 5, platformHeight);
                platformWidth[5] = platformImages[5].getWidth();
                drawTiles(platformImages[5].getGraphics(), 5);

                platformX[6] = 180;
                platformY[6] = 226;
                platformImages[6] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[6] = platformImages[6].getWidth();
                drawTiles(platformImages[6].getGraphics(), 4);

                // Here the ball starts resting on platform 0: its bottom edge equals the platform
                // top, which findPlatform counts as contact.
                ballX = platformX[0] + 10;
                ballY = platformY[0] - ballHeight;

                pickupCount = 26;
                for (byte k = 0; k < pickupCount; k++) {
                    if (k < 5) {
                        pickupX[k] = platformX[0] + k * (pickupSize + 5);
                        pickupY[k] = platformY[0] - pickupSize;
                        pickupX[k + 17] = platformX[5] + k * (pickupSize + 5);
                        pickupY[k + 17] = platformY[5] - pickupSize;
                        pickupX[k + 22] = platformX[6] + k * (pickupSize + 5);
                        pickupY[k + 22] = platformY[6] - pickupSize;
                        pickupX[k + 13] = platformX[3] + k * (pickupSize + 5);
                        pickupY[k + 13] = platformY[3] - pickupSize;
                    }
                    if (k < 3) {
                        pickupX[k + 5] = platformX[1] + k * (pickupSize + 2);
                        pickupY[k + 5] = platformY[1] - pickupSize;
                        pickupX[k + 8] = platformX[2] + k * (pickupSize + 1);
                        pickupY[k + 8] = platformY[2] - pickupSize;
                    }
                    if (k < 4) {
                        pickupX[k + 11] = platformX[4] + k * (pickupSize + 1);
                        pickupY[k + 11] = platformY[4] - pickupSize;
                    }
                }

                starCount = 7;
                starsLeft = starCount;
                starX[0] = 100;
                starY[0] = 230;
                starX[1] = 0;
                starY[1] = 90;
                starX[2] = 50;
                starY[2] = 170;
                starX[3] = 150;
                starY[3] = 180;
                starX[4] = 205;
                starY[4] = 27;
                starX[5] = 190;
                starY[5] = 90;
                starX[6] = 190;
                starY[6] = 90;

                climbSpeed = 0;
                leftSpeed = 0;
                rightSpeed = 0;
                fallSpeed = 0;
                break;

            case 6:
                platformTotal = 7;

                platformX[0] = 0;
                platformY[0] = 70;
                platformImages[0] = Image.createImage(5 * tileImage.getWidth(), platformHeight);
                platformWidth[0] = platformImages[0].getWidth();
                drawTiles(platformImages[0].getGraphics(), 5);

                platformX[1] = screenWidth - 4 * tileImage.getWidth();
                platformY[1] = 70;
                // This bitmap is 16 px wider than four tiles, and its collision width is the full
                // bitmap width.
                platformImages[1] = Image.createImage(16 + (tileImage.getWidth() << 2), platformHeight);
                platformWidth[1] = platformImages[1].getWidth();
                drawTiles(platformImages[1].getGraphics(), 4);

                platformX[2] = 0;
                platformY[2] = 150;
                platformImages[2] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[2] = platformImages[2].getWidth();
                drawTiles(platformImages[2].getGraphics(), 4);

                platformX[3] = screenWidth - 4 * tileImage.getWidth();
                platformY[3] = 170;
                platformImages[3] = Image.createImage(tileImage.getWidth() << 2, platformHeight);
                platformWidth[3] = platformImages[3].getWidth();
                drawTiles(platformImages[3].getGraphics(), 4);

                platformX[4] = 0;
                platformY[4] = 250;
                platformImages[4] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[4] = platformImages[4].getWidth();
                drawTiles(platformImages[4].getGraphics(), 4);

                platformX[5] = 95;
                platformY[5] = 266;
                platformImages[5] = Image.createImage(tileImage.getWidth() * 5, platformHeight);
                platformWidth[5] = platformImages[5].getWidth();
                drawTiles(platformImages[5].getGraphics(), 5);

                platformX[6] = 200;
                platformY[6] = 226;
                platformImages[6] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[6] = platformImages[6].getWidth();
                drawTiles(platformImages[6].getGraphics(), 4);

                ballX = platformX[0];
                ballY = 0;

                pickupCount = 26;
                for (byte k = 0; k < pickupCount; k++) {
                    if (k < 5) {
                        pickupX[k] = platformX[0] + k * (pickupSize + 5);
                        pickupY[k] = platformY[0] - pickupSize;
                        pickupX[k + 17] = platformX[5] + k * (pickupSize + 5);
                        pickupY[k + 17] = platformY[5] - pickupSize;
                        pickupX[k + 22] = platformX[6] + k * (pickupSize + 5);
                        pickupY[k + 22] = platformY[6] - pickupSize;
                        pickupX[k + 13] = platformX[3] + k * (pickupSize + 5);
                        pickupY[k + 13] = platformY[3] - pickupSize;
                    }
                    if (k < 3) {
                        pickupX[k + 5] = platformX[1] + k * (pickupSize + 2);
                        pickupY[k + 5] = platformY[1] - pickupSize;
                        pickupX[k + 8] = platformX[2] + k * (pickupSize + 1);
                        pickupY[k + 8] = platformY[2] - pickupSize;
                    }
                    if (k < 4) {
                        pickupX[k + 11] = platformX[4] + k * (pickupSize + 1);
                        pickupY[k + 11] = platformY[4] - pickupSize;
                    }
                }

                starCount = 7;
                starsLeft = starCount;
                starX[0] = 100;
                starY[0] = 230;
                starX[1] = 0;
                starY[1] = 90;
                starX[2] = 50;
                starY[2] = 170;
                starX[3] = 150;
                starY[3] = 180;
                starX[4] = 205;
                starY[4] = 28;
                starX[5] = 190;
                starY[5] = 90;
                starX[6] = 190;
                starY[6] = 90;

                climbSpeed = 0;
                leftSpeed = 0;
                rightSpeed = 0;
                fallSpeed = 0;
                break;

            case 7:
                platformTotal = 8;

                platformX[0] = 0;
                platformY[0] = 70;
                platformImages[0] = Image.createImage(5 * tileImage.getWidth(), platformHeight);
                platformWidth[0] = platformImages[0].getWidth();
                drawTiles(platformImages[0].getGraphics(), 5);

                // Platform 1 is placed 48 px plus four tile widths from the right edge, not flush
                // with it.
                platformX[1] = screenWidth - (48 + 4 * tileImage.getWidth());
                platformY[1] = 50;
                platformImages[1] = Image.createImage(16 + (tileImage.getWidth() << 1), platformHeight);
                platformWidth[1] = platformImages[1].getWidth();
                drawTiles(platformImages[1].getGraphics(), 4);

                platformX[2] = 5;
                platformY[2] = 150;
                platformImages[2] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[2] = platformImages[2].getWidth();
                drawTiles(platformImages[2].getGraphics(), 4);

                platformX[3] = screenWidth - 3 * tileImage.getWidth();
                platformY[3] = 170;
                platformImages[3] = Image.createImage(tileImage.getWidth() * 3, platformHeight);
                platformWidth[3] = platformImages[3].getWidth();
                drawTiles(platformImages[3].getGraphics(), 3);

                platformX[4] = 0;
                platformY[4] = 250;
                platformImages[4] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[4] = platformImages[4].getWidth();
                drawTiles(platformImages[4].getGraphics(), 4);

                platformX[5] = 80;
                platformY[5] = 190;
                platformImages[5] = Image.createImage(tileImage.getWidth() << 2, platformHeight);
                platformWidth[5] = platformImages[5].getWidth();
                drawTiles(platformImages[5].getGraphics(), 4);

                platformX[6] = 180;
                platformY[6] = 240;
                platformImages[6] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[6] = platformImages[6].getWidth();
                drawTiles(platformImages[6].getGraphics(), 4);

                platformX[7] = 100;
                platformY[7] = 266;
                platformImages[7] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[7] = platformImages[6].getWidth();
                drawTiles(platformImages[7].getGraphics(), 4);

                ballX = platformX[0] + 10;
                ballY = 0;

                pickupCount = 26;
                for (byte k = 0; k < pickupCount; k++) {
                    if (k < 5) {
                        pickupX[k] = platformX[0] + k * (pickupSize + 5);
                        pickupY[k] = platformY[0] - pickupSize;
                        // This row is shifted 10 px left of platform 5's left end.
                        pickupX[k + 17] = platformX[5] - 10 + k * (pickupSize + 5);
                        pickupY[k + 17] = platformY[5] - pickupSize;
                        pickupX[k + 22] = platformX[6] + k * (pickupSize + 5);
                        pickupY[k + 22] = platformY[6] - pickupSize;
                        pickupX[k + 13] = platformX[3] + k * (pickupSize + 5);
                        pickupY[k + 13] = platformY[3] - pickupSize;
                    }
                    if (k < 3) {
                        pickupX[k + 5] = platformX[1] + k * (pickupSize + 2);
                        pickupY[k + 5] = platformY[1] - pickupSize;
                        pickupX[k + 8] = platformX[2] + k * (pickupSize + 4);
                        pickupY[k + 8] = platformY[2] - pickupSize;
                    }
                    if (k < 4) {
                        pickupX[k + 11] = platformX[4] + k * (pickupSize + 4);
                        pickupY[k + 11] = platformY[4] - pickupSize;
                    }
                }

                // Only the first starCount star slots are read by update and render.
                starCount = 6;
                starsLeft = starCount;
                starX[0] = 100;
                starY[0] = 230;
                starX[1] = 0;
                starY[1] = 90;
                starX[2] = 50;
                starY[2] = 170;
                starX[3] = 150;
                starY[3] = 180;
                starX[4] = 205;
                starY[4] = 28;
                starX[5] = 190;
                starY[5] = 90;
                starX[6] = 190;
                starY[6] = 90;

                climbSpeed = 0;
                leftSpeed = 0;
                rightSpeed = 0;
                fallSpeed = 0;
                break;

            case 8:
                platformTotal = 7;

                platformX[0] = 0;
                platformY[0] = 70;
                platformImages[0] = Image.createImage(6 * tileImage.getWidth(), platformHeight);
                platformWidth[0] = platformImages[0].getWidth();
                drawTiles(platformImages[0].getGraphics(), 6);

                platformX[1] = screenWidth - (0 + 3 * tileImage.getWidth());
                platformY[1] = 50;
                platformImages[1] = Image.createImage(30 + tileImage.getWidth() * 3, platformHeight);
                platformWidth[1] = platformImages[1].getWidth();
                drawTiles(platformImages[1].getGraphics(), 3);

                platformX[2] = 0;
                platformY[2] = 150;
                platformImages[2] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[2] = platformImages[2].getWidth();
                drawTiles(platformImages[2].getGraphics(), 4);

                platformX[3] = screenWidth - 4 * tileImage.getWidth();
                platformY[3] = 130;
                platformImages[3] = Image.createImage(tileImage.getWidth() << 2, platformHeight);
                platformWidth[3] = platformImages[3].getWidth();
                drawTiles(platformImages[3].getGraphics(), 4);

                platformX[4] = 0;
                platformY[4] = 250;
                platformImages[4] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[4] = platformImages[4].getWidth();
                drawTiles(platformImages[4].getGraphics(), 4);

                platformX[5] = 100;
                platformY[5] = 266;
                platformImages[5] = Image.createImage(tileImage.getWidth() * 5, platformHeight);
                platformWidth[5] = platformImages[5].getWidth();
                drawTiles(platformImages[5].getGraphics(), 5);

                platformX[6] = 190;
                platformY[6] = 200;
                platformImages[6] = Image.createImage(3 * tileImage.getWidth(), platformHeight);
                platformWidth[6] = platformImages[6].getWidth();
                drawTiles(platformImages[6].getGraphics(), 3);

                ballX = platformX[0] + 10;
                ballY = 0;

                pickupCount = 26;
                for (byte k = 0; k < pickupCount; k++) {
                    if (k < 5) {
                        pickupX[k] = platformX[0] + k * (pickupSize + 5);
                        pickupY[k] = platformY[0] - pickupSize;
                        pickupX[k + 17] = platformX[5] - 10 + k * (pickupSize + 5);
                        pickupY[k + 17] = platformY[5] - pickupSize;
                        pickupX[k + 22] = platformX[6] + k * (pickupSize + 5);
                        pickupY[k + 22] = platformY[6] - pickupSize;
                        pickupX[k + 13] = platformX[3] + k * (pickupSize + 5);
                        pickupY[k + 13] = platformY[3] - pickupSize;
                    }
                    if (k < 3) {
                        pickupX[k + 5] = platformX[1] + k * (pickupSize + 2);
                        pickupY[k + 5] = platformY[1] - pickupSize;
                        pickupX[k + 8] = platformX[2] + k * (pickupSize + 4);
                        pickupY[k + 8] = platformY[2] - pickupSize;
                    }
                    if (k < 4) {
                        pickupX[k + 11] = platformX[4] + k * (pickupSize + 4);
                        pickupY[k + 11] = platformY[4] - pickupSize;
                    }
                }

                starCount = 6;
                starsLeft = starCount;
                starX[0] = 100;
                starY[0] = 230;
                starX[1] = 0;
                starY[1] = 90;
                starX[2] = 5;
                starY[2] = 170;
                starX[3] = 150;
                starY[3] = 190;
                starX[4] = 165;
                starY[4] = 28;
                starX[5] = 190;
                starY[5] = 90;
                starX[6] = 190;
                starY[6] = 90;

                climbSpeed = 0;
                leftSpeed = 0;
                rightSpeed = 0;
                fallSpeed = 0;
                break;

            case 9:
                platformTotal = 6;

                platformX[0] = 0;
                platformY[0] = 70;
                platformImages[0] = Image.createImage(6 * tileImage.getWidth(), platformHeight);
                platformWidth[0] = platformImages[0].getWidth();
                drawTiles(platformImages[0].getGraphics(), 6);

                platformX[1] = screenWidth - 4 * tileImage.getWidth();
                platformY[1] = 50;
                platformImages[1] = Image.createImage(16 + (tileImage.getWidth() << 2), platformHeight);
                platformWidth[1] = platformImages[1].getWidth();
                drawTiles(platformImages[1].getGraphics(), 4);

                platformX[2] = 0;
                platformY[2] = 150;
                platformImages[2] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[2] = platformImages[2].getWidth();
                drawTiles(platformImages[2].getGraphics(), 4);

                platformX[3] = screenWidth - 4 * tileImage.getWidth();
                platformY[3] = 220;
                platformImages[3] = Image.createImage(tileImage.getWidth() << 2, platformHeight);
                platformWidth[3] = platformImages[3].getWidth();
                drawTiles(platformImages[3].getGraphics(), 4);

                platformX[4] = 0;
                platformY[4] = 250;
                platformImages[4] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[4] = platformImages[4].getWidth();
                drawTiles(platformImages[4].getGraphics(), 4);

                platformX[5] = 90;
                platformY[5] = 266;
                platformImages[5] = Image.createImage(tileImage.getWidth() * 5, platformHeight);
                platformWidth[5] = platformImages[5].getWidth();
                drawTiles(platformImages[5].getGraphics(), 5);

                ballX = platformX[0] + 10;
                ballY = 0;

                pickupCount = 22;
                for (byte k = 0; k < pickupCount; k++) {
                    if (k < 5) {
                        pickupX[k] = platformX[0] + k * (pickupSize + 5);
                        pickupY[k] = platformY[0] - pickupSize;
                        pickupX[k + 17] = platformX[5] + k * (pickupSize + 5);
                        pickupY[k + 17] = platformY[5] - pickupSize;
                    }
                    if (k < 3) {
                        pickupX[k + 5] = platformX[1] + k * (pickupSize + 5);
                        pickupY[k + 5] = platformY[1] - pickupSize;
                        pickupX[k + 8] = platformX[2] + k * (pickupSize + 5);
                        pickupY[k + 8] = platformY[2] - pickupSize;
                        pickupX[k + 14] = platformX[4] + k * (pickupSize + 2);
                        pickupY[k + 14] = platformY[4] - pickupSize;
                    }
                    if (k < 4) {
                        pickupX[k + 11] = platformX[3] + k * (pickupSize + 5);
                        pickupY[k + 11] = platformY[3] - pickupSize;
                    }
                }

                starCount = 6;
                starsLeft = starCount;
                starX[0] = 100;
                starY[0] = 190;
                starX[1] = 0;
                starY[1] = 90;
                starX[2] = 5;
                starY[2] = 170;
                starX[3] = 150;
                starY[3] = 180;
                starX[4] = 105;
                starY[4] = 28;
                starX[5] = 190;
                starY[5] = 90;
                starX[6] = 190;
                starY[6] = 90;

                climbSpeed = 0;
                leftSpeed = 0;
                rightSpeed = 0;
                fallSpeed = 0;
                break;

            case 10:
                platformTotal = 6;

                platformX[0] = 0;
                platformY[0] = 70;
                platformImages[0] = Image.createImage(6 * tileImage.getWidth(), platformHeight);
                platformWidth[0] = platformImages[0].getWidth();
                drawTiles(platformImages[0].getGraphics(), 6);

                platformX[1] = screenWidth - 3 * tileImage.getWidth();
                platformY[1] = 50;
                platformImages[1] = Image.createImage(16 + tileImage.getWidth() * 3, platformHeight);
                platformWidth[1] = platformImages[1].getWidth();
                drawTiles(platformImages[1].getGraphics(), 3);

                platformX[2] = 0;
                platformY[2] = 150;
                platformImages[2] = Image.createImage(4 * tileImage.getWidth(), platformHeight);
                platformWidth[2] = platformImages[2].getWidth();
                drawTiles(platformImages[2].getGraphics(), 4);

                platformX[3] = screenWidth - 4 * tileImage.getWidth();
                platformY[3] = 170;
                platformImages[3] = Image.createImage(tileImage.getWidth() << 2, platformHeight);
                platformWidth[3] = platformImages[3].getWidth();
                drawTiles(platformImages[3].getGraphics(), 4);

                platformX[4] = 0;
                platformY[4] = 250;
                platformImages[4] = Image.createImage(3 * tileImage.getWidth(), platformHeight);
                platformWidth[4] = platformImages[4].getWidth();
                drawTiles(platformImages[4].getGraphics(), 3);

                platformX[5] = 90;
                platformY[5] = 266;
                platformImages[5] = Image.createImage(tileImage.getWidth() * 5, platformHeight);
                platformWidth[5] = platformImages[5].getWidth();
                drawTiles(platformImages[5].getGraphics(), 5);

                ballX = platformX[0] + 10;
                ballY = platformY[0] - ballHeight;

                pickupCount = 22;
                for (byte k = 0; k < pickupCount; k++) {
                    if (k < 5) {
                        pickupX[k] = platformX[0] + k * (pickupSize + 5);
                        pickupY[k] = platformY[0] - pickupSize;
                        pickupX[k + 17] = platformX[5] + k * (pickupSize + 5);
                        pickupY[k + 17] = platformY[5] - pickupSize;
                    }
                    if (k < 3) {
                        pickupX[k + 5] = platformX[1] + k * (pickupSize + 5);
                        pickupY[k + 5] = platformY[1] - pickupSize;
                        pickupX[k + 8] = platformX[2] + k * (pickupSize + 5);
                        pickupY[k + 8] = platformY[2] - pickupSize;
                        pickupX[k + 14] = platformX[4] + k * (pickupSize + 2);
                        pickupY[k + 14] = platformY[4] - pickupSize;
                    }
                    if (k < 4) {
                        pickupX[k + 11] = platformX[3] + k * (pickupSize + 5);
                        pickupY[k + 11] = platformY[3] - pickupSize;
                    }
                }

                starCount = 6;
                starsLeft = starCount;
                starX[0] = 100;
                starY[0] = 190;
                starX[1] = 0;
                starY[1] = 90;
                starX[2] = 5;
                starY[2] = 160;
                starX[3] = 110;
                starY[3] = 120;
                starX[4] = 105;
                starY[4] = 28;
                starX[5] = 190;
                starY[5] = 90;
                starX[6] = 190;
                starY[6] = 90;
                break;
        }
        // These resets run for every level. Case 10 relies on them because it does not clear
        // speeds itself.
        stage = level;
        frameIndex = 0;
        climbSpeed = 0;
        leftSpeed = 0;
        rightSpeed = 0;
        fallSpeed = 0;
    }

    /**
     * Applies one key press directly, without going through command. Key 8 selects the second
     * entry only while the pause menu is open. Key 4 brakes or speeds up left movement once, with
     * the same rule update uses. Every other key is ignored here.
     */
    protected final void handleKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM8) {
            if (menuOpen) {
                menuSelection = 1;
                return;
            }
        } else if (keyCode == Canvas.KEY_NUM4 && (climbSpeed > 0 || jumpReady)) {
            if (rightSpeed > 0) {
                // Braking only happens when tickCounter is a multiple of tickDivisor, so a press
                // on another tick changes nothing.
                if (tickCounter % tickDivisor == 0) {
                    rightSpeed--;
                    return;
                }
            } else {
                leftSpeed++;
            }
        }
    }

    /**
     * This is one game tick. command is compared against key codes. Codes 4, 6, 5 and -6 leave it
     * unchanged, so their effect repeats every tick while it stays set. Codes 2, 8 and -7 reset it
     * to 0, so they act once. Physics, pickups and stage checks are skipped while any overlay flag
     * is set.
     */
    public final void update() {
        int starIndex;

        // Counts every call, including paused ones, so the modulo checks below keep their rhythm.
        tickCounter++;

        switch (command) {
            case Canvas.KEY_NUM4:
                // Steering only works while touching a platform or rising. A falling ball cannot
                // be steered.
                if (climbSpeed > 0 || jumpReady) {
                    if (rightSpeed > 0) {
                        // Pressing against the current motion brakes first: rightSpeed drops by
                        // one every tickDivisor ticks. With rightSpeed 2 and divisor 4, that takes
                        // up to 8 ticks before leftSpeed starts to grow by one per tick.
                        if (tickCounter % tickDivisor == 0) {
                            rightSpeed--;
                            break;
                        }
                        break;
                    } else {
                        leftSpeed++;
                        break;
                    }
                }
                break;
            case Canvas.KEY_NUM6:
                // Mirror of key 4: braking leftward motion, then speeding up to the right.
                if (climbSpeed > 0 || jumpReady) {
                    if (leftSpeed > 0) {
                        if (tickCounter % tickDivisor == 0) {
                            leftSpeed--;
                            break;
                        }
                        break;
                    } else {
                        rightSpeed++;
                        break;
                    }
                }
                break;

            // This is key 5. The blocks below are separate ifs, so one press can act in
            // several of them. After retrying a failed stage, the same tick can go on to start a
            // jump if the ball touches a platform.
            case Canvas.KEY_NUM5:
                // Retry on the failure panel. For example, score 200 with scoreDelta 60 becomes
                // 140, and loadStage restores all pickups and stars of the same stage.
                if (levelFailed) {
                    if (menuSelection == 0) {
                        score -= scoreDelta;
                        scoreDelta = 0;
                        lives = 3;
                        loadStage(stage);
                        levelFailed = false;
                    } else if (menuSelection == 1) {
                        resetState();
                        host.returnToMenu();
                        command = 0;
                        levelFailed = false;
                    }
                }

                if (menuOpen) {
                    if (menuSelection == 0) {
                        // First pause entry resumes. The flag check after the switch then lets
                        // physics run in this same tick.
                        menuOpen = false;
                    }
                    if (menuSelection == 1) {
                        resetState();
                        host.returnToMenu();
                        command = 0;
                        menuOpen = false;
                    }
                } else {
                    // A jump starts at climbSpeed 7. Clearing jumpReady stops a held key 5 from
                    // restarting the jump until findPlatform reports contact again.
                    if (jumpReady && !stageCleared) {
                        climbSpeed = 7;
                        jumpReady = false;
                    }
                }

                if (stageCleared) {
                    if (menuSelection == 0) {
                        // Advances stage n to n + 1 for stages 1..9. loadStage also stores the new
                        // stage number. Stage 10 has no entry here, because finishing it raises
                        // gameWon instead.
                        if (stage == 1) {
                            stage = 2;
                            loadStage(2);
                        } else if (stage == 2) {
                            stage = 3;
                            loadStage(3);
                        } else if (stage == 3) {
                            stage = 4;
                            loadStage(4);
                        } else if (stage == 4) {
                            stage = 5;
                            loadStage(5);
                        } else if (stage == 5) {
                            stage = 6;
                            loadStage(6);
                        } else if (stage == 6) {
                            stage = 7;
                            loadStage(7);
                        } else if (stage == 7) {
                            stage = 8;
                            loadStage(8);
                        } else if (stage == 8) {
                            stage = 9;
                            loadStage(9);
                        } else if (stage == 9) {
                            stage = 10;
                            loadStage(10);
                        }

                        // Clearing the flag resumes play on the freshly loaded stage in the same
                        // tick.
                        stageCleared = false;
                    }

                    // resetState also clears stageCleared, so leaving through this entry does not
                    // leave the overlay up.
                    if (menuSelection == 1) {
                        resetState();
                        host.returnToMenu();
                        command = 0;
                        menuOpen = false;
                    }
                }

                if (gameWon) {
                    // Restart requires tickCounter to be past 20. resetState and loadStage(1) then
                    // set lives, stage and ball position.
                    if (menuSelection == 0 && tickCounter > 20) {
                        menuOpen = false;
                        levelFailed = false;
                        ballY = 53;
                        score = 0;
                        scoreDelta = 0;
                        resetState();
                        loadStage(1);
                        gameWon = false;
                    }

                    if (menuSelection == 1) {
                        resetState();
                        host.returnToMenu();
                        command = 0;
                        menuOpen = false;
                    }
                }
                break;

            // Moves the highlight to the second entry of whichever overlay is showing. Clearing
            // command makes it a single step.
            case Canvas.KEY_NUM8:
                if (levelFailed) {
                    menuSelection = 1;
                }

                if (menuOpen) {
                    menuSelection = 1;
                }

                if (stageCleared) {
                    menuSelection = 1;
                }

                if (gameWon) {
                    menuSelection = 1;
                }
                command = 0;
                break;

            // Puts the ball 30 px in from platform 0's left edge at the top of the screen. Speeds
            // are kept. Because command is not cleared, this repeats every tick while it stays
            // set.
            case -6:
                ballX = platformX[0] + 30;
                ballY = 0;
                break;

            case -7:
                // Opens the pause panel, which stops physics through the flag check below.
                menuOpen = true;
                command = 0;
                break;

            // Moves the highlight to the first entry of the active overlay.
            case Canvas.KEY_NUM2:
                if (levelFailed) {
                    menuSelection = 0;
                }

                if (menuOpen) {
                    menuSelection = 0;
                }

                if (stageCleared) {
                    menuSelection = 0;
                }

                if (gameWon) {
                    menuSelection = 0;
                }
                command = 0;
                break;
            default:
                break;
        }

        if (!levelFailed && !menuOpen && !stageCleared && !gameWon) {
            if (climbSpeed > 0) {
                // The ball moves up one pixel at a time and checks for contact after each step, so
                // a fast ball cannot pass through a 16-pixel platform.
                for (byte step = 0; step < climbSpeed; step++) {
                    ballY--;
                    findPlatform();
                    // Hitting a platform from below places the ball just under the platform's
                    // bottom edge. The overlap test counts that position as contact, so the bounce
                    // rule further down still sees this platform.
                    if (currentPlatform >= 0) {
                        ballY = platformY[currentPlatform] + platformHeight;
                        if (climbSpeed < 2) {
                            climbSpeed = 1;
                        }
                        break;
                    }
                }
                // The climb slows by one every tickDivisor ticks. A jump of 7 with divisor 4 rises
                // about 4 × (7 + 6 + … + 1) = 112 px, depending on where tickCounter is in its
                // cycle and on the ceiling.
                if (tickCounter % tickDivisor == 0) {
                    climbSpeed--;
                }
            }

            // fallSpeed is the downward speed in pixels per tick. It grows by 2 every tickDivisor
            // ticks, so falls speed up.
            if (fallSpeed > 0) {
                for (byte step = 0; step < fallSpeed; step++) {
                    ballY++;
                    findPlatform();
                    // The fall stops only on a square hit, with the angle strictly between 80 and
                    // 100. The ball is then placed exactly on the platform top.
                    if (currentPlatform >= 0 && bounceAngle > 80 && bounceAngle < 100) {
                        ballY = platformY[currentPlatform] - ballHeight;
                        break;
                    }
                    // A contact near a corner pushes the ball one pixel sideways per step, away
                    // from the nearest point: angles above 100 push it right and angles below 80
                    // push it left.
                    if (currentPlatform >= 0) {
                        if (bounceAngle > 100) {
                            ballX++;
                        } else if (bounceAngle < 80) {
                            ballX--;
                        }
                    }
                }
                if (tickCounter % tickDivisor == 0) {
                    fallSpeed += 2;
                }
            }

            if (leftSpeed > 0) {
                ballX -= leftSpeed;
                // frameIndex wraps from 0 to 19, so the rolling animation runs backwards while
                // moving left.
                frameIndex--;
                if (frameIndex < 0) {
                    frameIndex = 19;
                }
                // Friction: while not rising, speed drops by one every tickDivisor ticks. While
                // rising it drops only every 3 × tickDivisor ticks, so jumps keep their sideways
                // speed longer. Neither rule goes below 1; slowTicks ends that last unit.
                if (climbSpeed == 0) {
                    if (tickCounter % tickDivisor == 0 && leftSpeed > 1) {
                        leftSpeed--;
                    }
                } else if (tickCounter % (tickDivisor * 3) == 0 && leftSpeed > 1) {
                    leftSpeed--;
                }

                // slowTicks counts ticks spent at speed 1 and is not cleared when speed rises
                // again. More than 10 such ticks stops the ball.
                if (leftSpeed == 1) {
                    slowTicks++;
                }
            } else if (rightSpeed > 0) {
                ballX += rightSpeed;
                // Forward animation step, wrapping 19 back to 0.
                frameIndex = (frameIndex + 1) % 20;
                if (climbSpeed == 0) {
                    if (tickCounter % tickDivisor == 0 && rightSpeed > 1) {
                        rightSpeed--;
                    }
                } else if (tickCounter % (tickDivisor * 3) == 0 && rightSpeed > 1) {
                    rightSpeed--;
                }

                if (rightSpeed == 1) {
                    slowTicks++;
                }
            }

            // On the eleventh counted slow tick, both directions stop.
            if (slowTicks > 10) {
                rightSpeed = 0;
                leftSpeed = 0;
                slowTicks = 0;
            }

            // Clamps x to 0..screenWidth - ballWidth and cancels speed into the wall. Hitting a
            // wall stops the ball instead of bouncing it.
            if (ballX < 0) {
                ballX = 0;
                leftSpeed = 0;
                slowTicks = 0;
            } else if (ballX > screenWidth - ballWidth) {
                ballX = screenWidth - ballWidth;
                rightSpeed = 0;
                slowTicks = 0;
            }

            // Reaching the top of the screen cancels the climb. The bottom clamp keeps the ball
            // inside the screen.
            if (ballY < 0) {
                ballY = 0;
                climbSpeed = 0;
            } else if (ballY > screenHeight - ballHeight) {
                ballY = screenHeight - ballHeight;
            }

            // Contact is checked again at the final position, so the landing and bounce rules use
            // where the ball ended up this tick.
            findPlatform();
            if (currentPlatform >= 0) {
                // This handles falling onto a platform. Near a corner the fall is only halved.
                // Squarely on top, it turns into a bounce of half the speed rounded up, minus one:
                // fallSpeed 10 gives climbSpeed 10 - 5 - 1 = 4. Results under 2 become 0, so the
                // ball settles instead of bouncing by a pixel.
                if (fallSpeed > 0 && ballY <= platformY[currentPlatform]) {
                    if ((bounceAngle < 80 && bounceAngle > 0) || (bounceAngle > 100 && bounceAngle < 180)) {
                        fallSpeed /= 2;
                    } else {
                        climbSpeed = fallSpeed - (fallSpeed >> 1) - 1;
                        fallSpeed = 0;
                        if (climbSpeed < 2) {
                            climbSpeed = 0;
                        }
                    }
                }
                // This handles moving up into a platform from below. Off-centre hits only halve
                // the climb. A square hit turns the climb into a fall of 4 plus half the upward
                // speed rounded up: climbSpeed 7 gives fallSpeed 4 + 4 = 8.
                if (climbSpeed > 0 && ballY >= platformY[currentPlatform] + platformHeight) {
                    if ((bounceAngle > 180 && bounceAngle < 260) || (bounceAngle > 280 && bounceAngle < 360)) {
                        climbSpeed >>= 1;
                    } else {
                        fallSpeed = 4 + (climbSpeed - (climbSpeed >> 1));
                        climbSpeed = 0;
                        if (fallSpeed < 0) {
                            fallSpeed = 4;
                        }
                    }
                }
                // A sideways move into a platform's side while moving vertically reverses
                // direction.
                if (climbSpeed > 0 || fallSpeed > 0) {
                    if (leftSpeed > 0) {
                        // An angle in 100..260 puts the nearest point left of the ball's centre.
                        // leftSpeed 5 becomes rightSpeed 5 - 2 = 3, the ball is moved 5 px right
                        // out of contact, and the climb gains 5 or the fall gains 2.
                        if (bounceAngle >= 100 && bounceAngle <= 260) {
                            rightSpeed = leftSpeed - (leftSpeed >> 1);
                            leftSpeed = 0;
                            ballX += 5;
                            if (leftSpeed < 2) {
                                leftSpeed = 0;
                            }
                            if (climbSpeed > 0) {
                                climbSpeed += 5;
                            } else if (fallSpeed > 0) {
                                fallSpeed += 2;
                            }
                        }
                    } else if (rightSpeed > 0 && (bounceAngle <= 80 || bounceAngle >= 280)) {
                        ballX -= 5;
                        leftSpeed = rightSpeed - (rightSpeed >> 1);
                        rightSpeed = 0;
                        if (rightSpeed < 2) {
                            rightSpeed = 0;
                        }
                        if (climbSpeed > 0) {
                            climbSpeed += 5;
                        } else if (fallSpeed > 0) {
                            fallSpeed += 2;
                        }
                    }
                }
                // Resting off-centre, with the angle outside 80..100 inclusive, starts a fall of 2
                // so the ball slides off the corner. With the angle between 80 and 100 it stays
                // put.
                if (climbSpeed == 0 && fallSpeed == 0 && (bounceAngle < 80 || bounceAngle > 100)) {
                    fallSpeed = 2;
                }
            } else if (climbSpeed == 0 && fallSpeed == 0) {
                fallSpeed = 1;
            }

            starIndex = 0;
            // The loop stops at the first star taken, so at most one star is collected per tick.
            while (starIndex < starCount) {
                // Skips collected stars (x below 0) and tests box overlap. All four bounds include
                // equality, so just touching counts.
                if (starX[starIndex] >= 0 && ballX + ballWidth >= starX[starIndex] && ballX <= starX[starIndex] + starSize && ballY + ballHeight >= starY[starIndex] && ballY <= starY[starIndex] + starSize) {
                    starX[starIndex] = -1;
                    host.playSound();
                    // Any exception from the player is swallowed, so a sound failure never
                    // interrupts the tick.
                    try {
                        if (host.soundOn) {
                            host.player.start();
                        }
                    } catch (Exception ex) {
                    }
                    starsLeft--;
                    break;
                }
                starIndex++;
            }
            starFrame = (starFrame + 1) % 3;

            // At most one pickup is taken per tick. Each is worth 10 points, added to score and to
            // scoreDelta.
            for (byte p = 0; p < pickupCount; p++) {
                if (pickupX[p] >= 0 && ballX + ballWidth >= pickupX[p] && ballX <= pickupX[p] + pickupSize && ballY + ballHeight >= pickupY[p] && ballY <= pickupY[p] + pickupSize) {
                    pickupX[p] = -1;
                    score += 10;
                    scoreDelta += 10;
                    break;
                }
            }
            pickupFrame = (pickupFrame + 1) % 6;

            // Falling below y 300 costs a life. Since y was clamped to screenHeight - ballHeight
            // above, this can only fire when the ball is shorter than 20 px.
            if (ballY > 300) {
                lives--;
                // At zero lives the failure panel opens and physics stop from the next tick until
                // key 5 picks an entry.
                if (lives == 0) {
                    levelFailed = true;
                }
                host.vibrate();
                // Respawn keeps the current speeds. The highlight is set to the first entry so a
                // failure panel opens on Retry.
                ballX = 30;
                ballY = 0;
                menuSelection = 0;
            }

            // Stages 1..9 share one rule. After the last star, idleCounter runs for 31 ticks; then
            // the stage is marked cleared, lives go back to 3, and scoreDelta is zeroed so this
            // stage's points stay.
            switch (stage) {
                case 1:
                    if (starsLeft == 0) {
                        idleCounter++;
                        if (idleCounter > 30) {
                            stageCleared = true;
                            lives = 3;
                            scoreDelta = 0;
                            idleCounter = 0;
                        }
                    }
                    break;

                case 2:
                    if (starsLeft == 0) {
                        idleCounter++;
                        if (idleCounter > 30) {
                            stageCleared = true;
                            lives = 3;
                            scoreDelta = 0;
                            idleCounter = 0;
                        }
                    }
                    break;

                case 3:
                    if (starsLeft == 0) {
                        idleCounter++;
                        if (idleCounter > 30) {
                            stageCleared = true;
                            lives = 3;
                            scoreDelta = 0;
                            idleCounter = 0;
                        }
                    }
                    break;

                case 4:
                    if (starsLeft == 0) {
                        idleCounter++;
                        if (idleCounter > 30) {
                            stageCleared = true;
                            lives = 3;
                            scoreDelta = 0;
                            idleCounter = 0;
                        }
                    }
                    break;

                case 5:
                    if (starsLeft == 0) {
                        idleCounter++;
                        if (idleCounter > 30) {
                            stageCleared = true;
                            lives = 3;
                            scoreDelta = 0;
                            idleCounter = 0;
                        }
                    }
                    break;

                case 6:
                    if (starsLeft == 0) {
                        idleCounter++;
                        if (idleCounter > 30) {
                            stageCleared = true;
                            lives = 3;
                            scoreDelta = 0;
                            idleCounter = 0;
                        }
                    }
                    break;

                case 7:
                    if (starsLeft == 0) {
                        idleCounter++;
                        if (idleCounter > 30) {
                            stageCleared = true;
                            lives = 3;
                            scoreDelta = 0;
                            idleCounter = 0;
                        }
                    }
                    break;

                case 8:
                    if (starsLeft == 0) {
                        idleCounter++;
                        if (idleCounter > 30) {
                            stageCleared = true;
                            lives = 3;
                            scoreDelta = 0;
                            idleCounter = 0;
                        }
                    }
                    break;
                case 9:
                    if (starsLeft == 0) {
                        idleCounter++;
                        if (idleCounter > 30) {
                            stageCleared = true;
                            lives = 3;
                            scoreDelta = 0;
                            idleCounter = 0;
                        }
                    }
                    break;
                // Finishing stage 10 raises gameWon instead of stageCleared, and the overlay
                // offers a restart from stage 1.
                case 10:
                    if (starsLeft == 0) {
                        idleCounter++;
                        if (idleCounter > 30) {
                            levelFailed = false;
                            stageCleared = false;
                            gameWon = true;
                            idleCounter = 0;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Finds the first platform, in index order, whose box overlaps the ball's box and records its
     * index and contact angle. If the ball overlaps two platforms, only the lower index is
     * reported.
     */
    private void findPlatform() {
        int left, top, right, edgeY, centerX, centerY;
        // Both values are reset before scanning, so a miss leaves no contact and no jump.
        // bounceAngle keeps its previous value on a miss.
        currentPlatform = -1;
        jumpReady = false;
        for (byte b = 0; b < platformTotal; b++) {
            // Bounds include equality. A ball resting with ballY + ballHeight equal to platformY
            // still counts as touching, which keeps jumpReady true while it sits still.
            if (ballX + ballWidth >= platformX[b] && ballX <= platformX[b] + platformWidth[b] && ballY + ballHeight >= platformY[b] && ballY <= platformY[b] + platformHeight) {
                left = platformX[b];
                top = platformY[b];
                right = platformX[b] + platformWidth[b];
                edgeY = platformY[b];
                centerX = ballX + ballWidth / 2;
                centerY = ballY + ballWidth / 2;

                // edgeY and top both come from platformY[b], so dy is 0 here and the segment is
                // the platform's top edge. The products stay within int for screen-sized values:
                // 240 × 240 × 10000 is 576,000,000.
                final int dx = right - left;
                final int dy = edgeY - top;

                // Because dy is 0, only a zero-width platform reaches this throw.
                if (dx == 0 && dy == 0) {
                    throw new IllegalArgumentException("p1 and p2 cannot be the same point");
                }

                // Projection of the ball centre onto the platform's top edge, scaled by 10000
                final int lineT = ((centerX - left) * dx + (centerY - top) * dy) * 10000 / (dx * dx + dy * dy);

                int closestX, closestY;
                // A negative lineT means the centre lies left of the platform, so the left corner
                // is nearest. Above 10000 means it lies past the right end.
                if (lineT < 0) {
                    closestX = left;
                    closestY = top;
                } else if (lineT > 10000) {
                    closestX = right;
                    closestY = edgeY;
                } else {
                    // Example: left=0, dx=96 and centerX=48 give lineT = 48*96*10000/9216 = 5000,
                    // so closestX is 48.
                    closestX = left + lineT * dx / 10000;
                    closestY = top + lineT * dy / 10000;
                }

                // With the nearest point on the top edge, a centre above the edge and within its
                // span gives 90 (straight below), and a centre under the edge gives 270.
                bounceAngle = computeAngle(centerX, centerY, closestX, closestY);

                // Set only here on contact. Every call that finds nothing leaves it false.
                jumpReady = true;
                currentPlatform = b;
                return;
            }
        }
    }

    /**
     * Draws one frame in layers: background and HUD, platforms, uncollected pickups and stars, the
     * ball, then at most one overlay panel picked by the flags. It reads state only and never
     * changes game values.
     */
    public final void render(Graphics g) {
        g.drawImage(bgImage, 0, 0, drawAnchor);
        g.drawImage(bottomImage, 0, 270, drawAnchor);
        g.drawImage(levelImage, 0, 0, drawAnchor);
        g.drawImage(penImage, 20, 270, drawAnchor);
        g.drawImage(penImage, 45, 280, drawAnchor);
        g.drawImage(bytmImage, 90, -8, drawAnchor);
        g.drawImage(scoreImage, 170, 0, drawAnchor);
        // Lives, score and starsLeft go through drawNumber, which starts its first digit 10 px
        // right of the given x.
        drawNumber(lives, g, 125, 6);
        // Scores under 1000 are drawn from x 180. Four-digit scores start 7 px further left, at
        // 173.
        if (score < 1000) {
            drawNumber(score, g, 180, 8);
        }
        if (score >= 1000) {
            drawNumber(score, g, 173, 8);
        }
        drawNumber(starsLeft, g, 40, 18);
        // The menu button shows only during normal play, while no overlay is up.
        if (!levelFailed && !menuOpen && !stageCleared && !gameWon) {
            g.drawImage(menuImage, 170, 290, drawAnchor);
        }
        // Each platform bitmap is drawn at its stored corner.
        for (byte b = 0; b < platformTotal; b++) {
            g.drawImage(platformImages[b], platformX[b], platformY[b], drawAnchor);
        }
        for (byte b = 0; b < pickupCount; b++) {
            if (pickupX[b] >= 0) {
                // The clip limits drawing to one pickup cell. Shifting the strip left by
                // pickupFrame × pickupSize shows that frame; with size 8 and frame 2, the strip is
                // drawn 16 px left of the pickup.
                g.setClip(pickupX[b], pickupY[b], pickupSize, pickupSize);
                g.drawImage(littleBallImage, pickupX[b] - pickupFrame * pickupSize, pickupY[b], drawAnchor);
            }
        }
        // The full-screen clip is restored before the next layer; otherwise the last pickup's clip
        // would hide everything drawn after it.
        g.setClip(0, 0, screenWidth, screenHeight);
        for (byte b = 0; b < starCount; b++) {
            if (starX[b] >= 0) {
                // Stars use the same clip-and-shift method with starFrame and starSize.
                g.setClip(starX[b], starY[b], starSize, starSize);
                g.drawImage(starImage, starX[b] - starFrame * starSize, starY[b], drawAnchor);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        // The ball frame is drawn after the clip reset so it is never cut off.
        g.drawImage(ballFrames[frameIndex], ballX, ballY, drawAnchor);
        if (stageCleared) {
            g.drawImage(continueImage, -18, 28, drawAnchor);
            // The selector sits 42 px lower for the second entry: y 157 or 199.
            g.drawImage(selectorImage, 54, 157 + menuSelection * 42, drawAnchor);
        }
        if (gameWon) {
            g.drawImage(congratsImage, -17, 41, drawAnchor);
            g.drawImage(selectorImage, 57, 140 + menuSelection * 42, drawAnchor);
        }
        // The pause panel is drawn only when no other overlay is up, matching the order in which
        // update handles key 5.
        if (!stageCleared && !gameWon && !levelFailed && menuOpen) {
            g.setColor(0xFFFF00);
            // Subtraction binds before the shift, so the 150-pixel box starts at (240 - 150) >> 1
            // = 45 and (320 - 150) >> 1 = 85, centred on screen.
            g.fillRect(screenWidth - 150 >> 1, screenHeight - 150 >> 1, 150, 150);
            g.setColor(138, 43, 226);
            g.drawImage(resumeImage, 80, 120, drawAnchor);
            g.drawImage(gameOverImage, 85, 170, drawAnchor);
            g.drawImage(selectorImage, 54, 105 + menuSelection * 50, drawAnchor);
        }
        if (levelFailed) {
            g.drawImage(tryImage, 35, 85, drawAnchor);
            g.drawImage(menuButtonImage, 70, 155, drawAnchor);
            // Retry and Menu on the failure panel are 48 px apart, so the selector y is 99 or 147.
            g.drawImage(selectorImage, 52, 99 + menuSelection * 48, drawAnchor);
        }
    }

    // Angle in degrees (0..360) from the first point to the second, via a tangent lookup table
    private static int computeAngle(int x1, int y1, int x2, int y2) {
        // Works on absolute legs so one table lookup covers all four quadrants. Signs are restored
        // by the mirror steps at the end.
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        // The smaller leg is divided by the larger one in 10-bit fixed point, so ratio is always
        // 0..1024 and covers only the first 45 degrees. The other half of the quadrant is mirrored
        // further down. For dx=100 and dy=50 the ratio is (50<<10)/100 = 512. If both legs are
        // zero, the points are the same and the ratio is 0.
        int ratio = (dx >= dy) ? (dx == 0 ? 0 : (dy << 10) / dx) : ((dx << 10) / dy);

        int angle;
        // Ratio 0 (a flat or vertical leg) and ratio 1024 (equal legs) map directly to 0 and 45
        // without searching the table.
        switch (ratio) {
            case 0:
                angle = 0;
                break;
            case 1024:
                angle = 45;
                break;
            default:
                // Starting points jump close to the answer. The thresholds 181, 353, 544 and 772
                // equal table entries 10, 19, 28 and 37, so the walk below takes at most about
                // nine steps.
                if (ratio < 181) {
                    angle = 1;
                } else if (ratio < 353) {
                    angle = 10;
                } else if (ratio < 544) {
                    angle = 19;
                } else if (ratio < 772) {
                    angle = 28;
                } else {
                    angle = 37;
                }
                // Walks forward to the first entry that is not below ratio. For ratio 512,
                // starting at 19, entries 353..499 are passed and the walk stops at 27, because
                // entry 27 is 522.
                while (ratio > angleTable[angle]) {
                    angle++;
                }
                break;
        }

        // When the vertical leg is longer, the ratio was dx/dy, so the angle is measured from the
        // vertical and flipped. dx 50 and dy 100 give ratio 512, angle 27 and result 63.
        int result = (dx >= dy) ? angle : (90 - angle);

        // A second point to the left of the first mirrors the angle into 90..180, so a point
        // straight to the left gives 180.
        if (x2 < x1) {
            result = 180 - result;
        }

        // Screen y grows downward. A second point above the first moves the angle into 180..360,
        // so straight below is 90 and straight above is 270.
        if (y2 < y1) {
            result = 360 - result;
        }

        return result;
    }

    /**
     * Draws a non-negative integer with its first digit 10 px right of x, one 10 × 11 cell per
     * digit, cut from numbersImage. Digit d sits at d × 10 px in the strip, and the full-screen
     * clip is restored afterwards.
     */
    private void drawNumber(int value, Graphics g, int x, int y) {
        int rest;

        // Zero and below show the single 0 cell at x + 10, aligned with where a one-digit number
        // would start.
        if (value <= 0) {
            g.setClip(x + 10, y, 10, 11);
            g.drawImage(numbersImage, x + 10, y, drawAnchor);
            g.setClip(0, 0, screenWidth, screenHeight);
            return;
        }

        // Moves x right by 10 per digit to find the last digit's cell. 125 drawn from x 40 moves x
        // to 70.
        for (rest = value; rest > 0; rest /= 10) {
            x += 10;
        }

        // Digits are drawn right to left. For 125 from x 70: 5 at 70, 2 at 60 and 1 at 50.
        do {
            int digit = value % 10;
            g.setClip(x, y, 10, 11);
            // Shifting the strip left by digit × 10 brings that digit's cell under the clip.
            g.drawImage(numbersImage, x - digit * 10, y, drawAnchor);
            x -= 10;
            value /= 10;
        } while (value != 0);

        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
