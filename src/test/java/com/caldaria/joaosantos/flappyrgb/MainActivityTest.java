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
    private static final int HEART = Color.MAGENTA, GREY = Color.rgb(128, 128, 128);
    private MainActivity activity;
    private RunSnake view;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        RunSnake.game = true;
        RunSnake.cleanBalls = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        return frame.getPixel(get("snakeX") + 50, get("snakeY") + 50);
    }

    private void assertHearts(Bitmap frame, int... colours) {
        for (int i = 0; i < 3; i++) assertEquals(colours[i], frame.getPixel(570 + 90 * i, 60));
    }

    @Test
    public void startsTheGame() throws Exception {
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
        for (int x = 20; x < 100; x++) text |= shown.getPixel(x, 40) == Color.BLACK;
        assertTrue(text);
    }

    @Test
    public void lastLifeLostShowsTheResultAndTheButtonResumesPlay() throws Exception {
        frame();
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

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(RunSnake.game);
        set("redX", 500);
        frame();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(0, get("redX"));
        Bitmap shown = frame();
        assertEquals(1770, get("snakeY"));
        assertEquals(Color.RED, spriteColour(shown));
        assertHearts(shown, HEART, GREY, GREY);

        view.score = view.oldscore = 1;
        onSprite("green");
        frame();
        assertEquals("Score: 1\nBest: 3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(3, activity.getSharedPreferences("myPrefsKey", Context.MODE_PRIVATE).getInt("key", 0));
    }
}
