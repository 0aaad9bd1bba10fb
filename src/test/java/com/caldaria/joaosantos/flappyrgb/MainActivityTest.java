/*
 * Robolectric tests that drive the game view one frame at a time and check its pixels, fields and
 * sounds. setUp resets the view's static flags, gives every sound a 200 ms length and starts the
 * activity. Each test then calls frame(), because a draw is when the view moves and scores.
 * Reflection helpers read or place private coordinates and speeds. Colour checks sample the drawn
 * bitmap at the sprite's centre and at three fixed heart positions.
 */
package com.caldaria.joaosantos.flappyrgb;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected colours of a full heart and an emptied heart.
     */
    private static final int HEART = Color.MAGENTA, GREY = Color.rgb(128, 128, 128);
    private MainActivity activity;
    private RunSnake view;

    @Before
    public void setUp() {
        // With a 200 ms length, isPlaying turns false once the main looper is advanced past it, as
        // the 300 ms idle in the lives test relies on.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // These flags are static, so they must be reset here, or a game over in one test would
        // carry into the next.
        RunSnake.game = true;
        RunSnake.cleanBalls = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The game view is the only child of the content frame that setContentView filled.
        view = (RunSnake) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    // Robolectric never calls onDraw: draw one frame on a white window, as the screen would.
    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private Field field(String name) throws Exception {
        // getDeclaredField finds only fields declared on RunSnake itself, not inherited ones, and
        // setAccessible opens the private ones.
        Field f = RunSnake.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private int get(String name) throws Exception {
        return field(name).getInt(view);
    }

    private void set(String name, int value) throws Exception {
        field(name).setInt(view, value);
    }

    // Holds the sprite still and puts the ball where the next frame's move lands it on the sprite.
    private void onSprite(String ball) throws Exception {
        set("snakeSpeed", 0);
        set(ball + "X", get("snakeX") + 50 + get(ball + "Speed"));
        set(ball + "Y", get("snakeY") + 50);
    }

    private int spriteColour(Bitmap frame) throws Exception {
        // The sprite is taken as a 100-pixel square from (snakeX, snakeY), so +50 is its centre,
        // matching the bounds tested in hitBoxIsStrictlyInsideTheSprite.
        return frame.getPixel(get("snakeX") + 50, get("snakeY") + 50);
    }

    private void assertHearts(Bitmap frame, int... colours) {
        // Samples x = 570, 660 and 750 on row 60, so colours must hold at least three values.
        for (int i = 0; i < 3; i++) assertEquals(colours[i], frame.getPixel(570 + 90 * i, 60));
    }

    @Test
    public void startsTheGame() throws Exception {
        // Clearing first proves that each 30 ms tick, not setup, caused the invalidate.
        shadowOf(view).clearWasInvalidated();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(30));
        assertTrue(shadowOf(view).wasInvalidated());
        shadowOf(view).clearWasInvalidated();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(30));
        assertTrue(shadowOf(view).wasInvalidated());

        frame();
        frame();
        Bitmap shown = frame();
        assertEquals(Color.rgb(202, 230, 252), shown.getPixel(540, 1000));
        assertEquals(Color.RED, spriteColour(shown));
        assertHearts(shown, HEART, HEART, HEART);
        assertEquals(0, view.score);
        boolean text = false;
        // Any black pixel in this strip of row 40 is taken as the drawn score text.
        for (int x = 20; x < 100; x++) text |= shown.getPixel(x, 40) == Color.BLACK;
        assertTrue(text);
    }

    @Test
    public void lastLifeLostShowsTheResultAndTheButtonResumesPlay() throws Exception {
        frame();
        // With one life left and a score of 3, catching a ball of the wrong colour ends the game
        // and saves 3 as the best.
        view.lifeCounterSnake = 1;
        view.score = view.oldscore = 3;
        onSprite("green");
        frame();
        assertFalse(RunSnake.game);
        assertTrue(view.gameoverSound.isPlaying());
        assertEquals(3, activity.getSharedPreferences("myPrefsKey", Context.MODE_PRIVATE).getInt("key", 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Score: 3\nBest: 3", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        // The button only sets the static flags, which are checked after the looper is idled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(RunSnake.game);
        set("redX", 500);
        frame();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        // After the restart, the red ball placed at x = 500 is expected back at 0, and the sprite
        // at y = 1770 with one heart left.
        assertEquals(0, get("redX"));
        Bitmap shown = frame();
        assertEquals(1770, get("snakeY"));
        assertEquals(Color.RED, spriteColour(shown));
        assertHearts(shown, HEART, GREY, GREY);

        // A lower score then shows Best: 3 and leaves 3 stored, so the best only ever rises.
        view.score = view.oldscore = 1;
        onSprite("green");
        frame();
        assertEquals("Score: 1\nBest: 3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(3, activity.getSharedPreferences("myPrefsKey", Context.MODE_PRIVATE).getInt("key", 0));
    }

    @Test
    public void tapLiftsTheSpriteLessEachFrameAndPlaysTheJumpSound() throws Exception {
        frame();
        int y = get("snakeY");
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
        frame();
        // Screen y grows downward, so a larger snakeY after a release means the sprite fell.
        assertTrue(get("snakeY") > y);
        assertFalse(view.touchsound.isPlaying());

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // While the touch is held, the lift shrinks by 2 each frame, 22, 20 and so on down to -2,
        // which is 13 frames, so the last frame moves the sprite down.
        for (int lift = 22; lift >= -2; lift -= 2) {
            y = get("snakeY");
            frame();
            assertEquals(y - lift, get("snakeY"));
        }
        assertTrue(view.touchsound.isPlaying());
    }

    @Test
    public void catchingTheSpriteColourScoresAndTheSpriteTakesTheNext() throws Exception {
        String[] balls = {"red", "green", "blue"};
        // After each correct catch the sprite takes the next colour, red to green, green to blue
        // and blue back to red.
        int[] next = {Color.GREEN, Color.BLUE, Color.RED};
        frame();
        for (int i = 0; i < 3; i++) {
            onSprite(balls[i]);
            frame();
            assertEquals(i + 1, view.score);
            assertTrue(view.correctSound.isPlaying());
            assertEquals(next[i], spriteColour(frame()));
        }
    }

    @Test
    public void otherColourAndBlackCircleEachTakeALife() throws Exception {
        frame();
        onSprite("green");
        assertHearts(frame(), HEART, HEART, GREY);
        assertEquals(2, view.lifeCounterSnake);
        assertTrue(view.failSound.isPlaying());

        // 300 ms outlasts the 200 ms sound, so the fail sound has stopped before the second hit
        // checks it again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(view.failSound.isPlaying());
        set("flag", 1);
        onSprite("black");
        assertHearts(frame(), HEART, GREY, GREY);
        assertEquals(1, view.lifeCounterSnake);
        assertTrue(view.failSound.isPlaying());
    }

    @Test
    public void catchMakingScoreFiveSpeedsUpAndBringsTheBlackCircle() throws Exception {
        // Six frames at a score of 4 show the black circle still at x = 0 and the top-left pixel
        // not black, and one catch then reaches 5.
        view.score = view.oldscore = 4;
        Bitmap shown = null;
        for (int i = 0; i < 6; i++) shown = frame();
        assertEquals(0, get("blackX"));
        assertNotEquals(Color.BLACK, shown.getPixel(1, 1));

        int red = get("redSpeed"), green = get("greenSpeed"), blue = get("blueSpeed");
        onSprite("red");
        frame();
        assertEquals(5, view.score);
        // Each of the three ball speeds rises by exactly 3 at that catch.
        assertEquals(red + 3, get("redSpeed"));
        assertEquals(green + 3, get("greenSpeed"));
        assertEquals(blue + 3, get("blueSpeed"));
        for (int i = 0; i < 6; i++) shown = frame();
        assertEquals(Color.BLACK, shown.getPixel(get("blackX"), get("blackY")));
    }

    @Test
    public void heartFliesInAtAMultipleOfFiveAndGivesALifeBackOnce() throws Exception {
        frame();
        view.score = 5;
        frame();
        // A score of 5 alone leaves flagRunHeart at 0 while all lives remain; after a life is
        // lost, the heart enters beyond x = 1000 and moves 15 pixels left each frame.
        assertEquals(0, get("flagRunHeart"));
        view.lifeCounterSnake = 2;
        frame();
        int x = get("newLifeX");
        assertTrue(x > 1000);
        frame();
        assertEquals(x - 15, get("newLifeX"));

        onSprite("newLife");
        frame();
        assertEquals(3, view.lifeCounterSnake);
        assertTrue(view.newLifeSound.isPlaying());
        // After giving a life back, the heart stays off for the rest of that score and at 6, and
        // reaching 10 turns it on again.
        view.lifeCounterSnake = 2;
        for (int i = 0; i < 3; i++) frame();
        assertEquals(0, get("flagRunHeart"));
        view.score = 6;
        frame();
        view.score = 10;
        frame();
        assertEquals(1, get("flagRunHeart"));
    }

    @Test
    public void hitBoxIsStrictlyInsideTheSprite() throws Exception {
        frame();
        int x = get("snakeX"), y = get("snakeY");
        // The box spans snakeX to snakeX + 100 and snakeY to snakeY + 100 with both edges counted
        // as misses, so only 1 to 99 in from the corner hits.
        assertTrue(view.hitBallChecker(x + 1, y + 1, 0));
        assertTrue(view.hitBallChecker(x + 99, y + 99, 0));
        assertFalse(view.hitBallChecker(x, y + 50, 0));
        assertFalse(view.hitBallChecker(x + 100, y + 50, 0));
        assertFalse(view.hitBallChecker(x + 50, y, 0));
        assertFalse(view.hitBallChecker(x + 50, y + 100, 0));
    }
}
