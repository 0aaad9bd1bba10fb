package com.caldaria.joaosantos.flappyrgb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public class MainActivity extends Activity {
    private RunSnake gameView;
    private Handler handler = new Handler();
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
                handler.postDelayed(this, Interval);
            }
        }, Interval);
    }

    public static void endGame(Context context, int score) {
    }
}
