/*
 * Hosts the game as a full-screen custom view, asks it to redraw every 30 ms by a runnable that
 * reposts itself on a main-thread handler, and frees the view's five sound players when the
 * activity is destroyed. endGame is static and needs only a Context: it reads the stored best
 * score, shows a result dialog that cannot be dismissed without its button, and that button sets
 * two static flags on the view class to start play again.
 */
package com.caldaria.joaosantos.flappyrgb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

public class MainActivity extends Activity {
    private RunSnake gameView;
    private Handler handler = new Handler();
    /**
     * Delay in milliseconds, used both for the first post and for every repost of the redraw
     * runnable.
     */
    private final static long Interval = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameView = new RunSnake(this);
        setContentView(gameView);

        //Redesenhar o jogo a cada 30 ms
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gameView.invalidate();
                // Reposting itself is what keeps the loop going; without it only one redraw would
                // ever be requested.
                handler.postDelayed(this, Interval);
            }
        }, Interval);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every queued callback and message, which stops the redraw loop
        // before the players are released.
        handler.removeCallbacksAndMessages(null);
        gameView.touchsound.release();
        gameView.correctSound.release();
        gameView.newLifeSound.release();
        gameView.failSound.release();
        gameView.gameoverSound.release();
    }

    public static void endGame(Context context, int score) {
        // Defaults to 0 when no best score has been saved yet; this method only reads the value.
        int best = context.getSharedPreferences("myPrefsKey", Context.MODE_PRIVATE).getInt("key", 0);
        new AlertDialog.Builder(context)
                .setTitle("Game over")
                .setMessage("Score: " + score + "\nBest: " + best)
                .setCancelable(false)
                .setPositiveButton("Play again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RunSnake.cleanBalls = true;
                        RunSnake.game = true;
                    }
                })
                .show();
    }
}
