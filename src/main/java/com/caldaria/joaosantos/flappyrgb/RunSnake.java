/*
 * Runs a one-tap arcade game inside a custom Android View, where each onDraw call advances and
 * paints one frame. The player's sprite falls under a steady pull and jumps on each touch. Its
 * color, indexed by n, rotates each time the score changes. Colored balls scroll in from the
 * right: touching one of the sprite's current color scores a point, while any other color, or a
 * black, yellow or gray disc, costs a life. Reaching a multiple of five raises scroll speeds and
 * increments flag, which unlocks extra objects, and a heart may run to restore a life; at zero
 * lives gameover stores the best score and hands off to MainActivity.endGame.
 */
package com.caldaria.joaosantos.flappyrgb;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * State persists in fields between onDraw calls; each call reads it, moves every object once and
 * writes it back.
 */
public class RunSnake extends View {
    /**
     * Indexed by n: slot 0 holds the image drawn for the red ball, 1 for green, 2 for blue, so the
     * sprite shows which ball color scores.
     */
    private Bitmap snake[] = new Bitmap[3];
    private Bitmap ball[] = new Bitmap[3];
    private Bitmap newLife[] = new Bitmap[1];
    /**
     * True while the sprite drifts back to the left after reaching a third of the width; flipped
     * only by the horizontal step in onDraw.
     */
    private boolean moveToback = false;

    private Paint scorePaint = new Paint();
    private Bitmap life[] = new Bitmap[2];

    /**
     * Reset from the canvas each frame, then raised by 21 every time an object wraps, because the
     * wrap lines use compound assignment.
     */
    private int canvasWidth, canvasHeight;

    private int newLifeX, newLifeY;
    /**
     * Pixels per frame for the heart; the difficulty step never raises it.
     */
    private int newLifeSpeed = 15;

    /**
     * Primary balls move left by their speed each frame; these three speeds are shuffled at each
     * score change and raised by 3 at each multiple of five.
     */
    private int greenX, greenY;
    private int greenSpeed = 12;
    private Paint greenPaint = new Paint();
    private int redX, redY;
    private int redSpeed = 10;
    private Paint redPaint = new Paint();
    private int blueX, blueY;
    private int blueSpeed = 14;
    private Paint bluePaint = new Paint();

    /**
     * Hazard discs of radius 40 that cost a life on any contact; their speeds rise by 2 at each
     * multiple of five.
     */
    private int blackX, blackY;
    private int blackSpeed = 12;
    private Paint blackPaint = new Paint();
    private int yellowX, yellowY;
    private int yellowSpeed = 12;
    private Paint yellowPaint = new Paint();
    private int grayX, grayY;
    private int graySpeed = 12;
    private Paint grayPaint = new Paint();

    /**
     * Second colored set, drawn from flag 2 (red) and flag 3 (green, blue); their speeds take no
     * part in the shuffle or the difficulty raise.
     */
    private int greenX1, greenY1;
    private int greenSpeed1 = 12;
    private Paint greenPaint1 = new Paint();
    private int redX1, redY1;
    private int redSpeed1 = 10;
    private Paint redPaint1 = new Paint();
    private int blueX1, blueY1;
    private int blueSpeed1 = 14;
    private Paint bluePaint1 = new Paint();



    /**
     * Set by onTouchEvent and consumed by the next frame, which plays the jump sound once.
     */
    private boolean touch = false;
    /**
     * Difficulty level, 0 at start; 1 adds the black disc, 2 the second red ball and the yellow
     * disc, 3 the second green and blue balls and the gray disc.
     */
    private int flag = 0;
    /**
     * 1 while a heart is on screen moving left.
     */
    private int flagRunHeart = 0;
    /**
     * 1 means a heart may be released this frame; set again at the end of the heart logic unless a
     * finished run blocks it.
     */
    private int flagNewLife = 0;
    /**
     * Set when a heart run ends; with a score still on a multiple of five it blocks another
     * release at that same score.
     */
    private int flagEndLife = 0;
    /**
     * Current sprite color, 0 to 2; starts at 0 and advances on each score change.
     */
    protected int n;

    /**
     * Static, so one flag is shared by every instance; gameover clears it and onDraw then paints
     * only the background.
     */
    public static boolean game = true;
    /**
     * Set outside this view; the next frame schedules a delayed reset of every ball and disc and
     * clears the flag.
     */
    public static boolean cleanBalls = false;

    /**
     * Field initializers run after super(context) returns, so getContext() already holds the
     * constructor's context here.
     */
    final MediaPlayer touchsound = MediaPlayer.create(getContext(), R.raw.jump_03);
    final MediaPlayer correctSound = MediaPlayer.create(getContext(), R.raw.win);
    final MediaPlayer newLifeSound = MediaPlayer.create(getContext(), R.raw.life);
    final MediaPlayer failSound = MediaPlayer.create(getContext(), R.raw.fail);
    final MediaPlayer gameoverSound = MediaPlayer.create(getContext(), R.raw.end);


    /**
     * Loads the images and paints, and starts the sprite at y 550 with score 0 and three lives; x
     * and vertical speed start at 0.
     */
    public RunSnake(Context context) {
        super(context);

        snake[0] = BitmapFactory.decodeResource(getResources(), R.drawable.reds);
        snake[1] = BitmapFactory.decodeResource(getResources(), R.drawable.greens);
        snake[2] = BitmapFactory.decodeResource(getResources(), R.drawable.blues);
        ball[0] = BitmapFactory.decodeResource(getResources(), R.drawable.reds);
        ball[1] = BitmapFactory.decodeResource(getResources(), R.drawable.greens);
        ball[2] = BitmapFactory.decodeResource(getResources(), R.drawable.blues);
        newLife[0] = BitmapFactory.decodeResource(getResources(), R.drawable.hearts);

        greenPaint.setColor(Color.GREEN);
        greenPaint.setAntiAlias(false);
        redPaint.setColor(Color.RED);
        redPaint.setAntiAlias(false);
        bluePaint.setColor(Color.BLUE);
        bluePaint.setAntiAlias(false);


        greenPaint1.setColor(Color.GREEN);
        greenPaint1.setAntiAlias(false);
        redPaint1.setColor(Color.RED);
        redPaint1.setAntiAlias(false);
        bluePaint1.setColor(Color.BLUE);
        bluePaint1.setAntiAlias(false);

        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(false);
        yellowPaint.setColor(Color.YELLOW);
        yellowPaint.setAntiAlias(false);
        grayPaint.setColor(Color.GRAY);
        grayPaint.setTextSize(70);

        scorePaint.setColor(Color.BLACK);
        scorePaint.setTextSize(70);
        scorePaint.setTypeface(Typeface.DEFAULT_BOLD);
        scorePaint.setAntiAlias(true);

        life[0] = BitmapFactory.decodeResource(getResources(), R.drawable.hearts);
        life[1] = BitmapFactory.decodeResource(getResources(), R.drawable.heart_grey);


        snakeY = 550;
        score = 0;
        oldscore = 0;


        lifeCounterSnake = 3;

    }

    /**
     * Declared after the constructor, but as fields they are zero before it runs; snakeSpeed is
     * vertical velocity in pixels per frame, positive downward.
     */
    private int snakeX, snakeY, snakeSpeed;
    protected int score, oldscore, lifeCounterSnake;
    /**
     * One frame: horizontal drift, color shuffle and vertical physics always run; drawing,
     * collisions, the heart, the life slots, the score and the difficulty step run only while game
     * is true.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Muda de posição o fato de cada vez que pontua
        if(!moveToback){
            // Below 5 points the sprite is pinned at x 5; above 5 it creeps right one pixel per
            // frame up to a third of the width, then backs off 2 pixels per frame to x 15 or less.
            // At exactly 5 neither branch holds, so moveToback switches on.
            if (score < 5 && snakeX<canvas.getWidth()/3 )
            snakeX = 5;
            else if(score>5 && snakeX<canvas.getWidth()/3)
                snakeX++;
            else
                moveToback = true;
        }else {
            if (snakeX > 15)
                snakeX -= 2;
            else
            moveToback = false;
        }


        //Alterar cor do fato com base na pontuação
        if(oldscore != score) {
            // oldscore catches up here, before the collisions, so a point gained later in this
            // frame is still visible to the difficulty step at the end.
            oldscore = score;
            // n runs 1, 2, 0, picking the sprite color that scores next.
            n++;
            if (n == 3) n = 0;
                // Speeds are copied rather than permuted. From red 10, green 12, blue 14: n 1
                // gives 14, 12, 10; n 2 gives 14, 14, 12; n 0 gives 14, 12, 12.
                if (n == 0) {
                    redSpeed = greenSpeed;
                    greenSpeed = blueSpeed;
                } else if (n == 1) {
                    int oldBlueSpeed = blueSpeed;
                    blueSpeed = redSpeed;
                    redSpeed = oldBlueSpeed;
                } else if (n == 2) {
                    blueSpeed = greenSpeed;
                    greenSpeed = redSpeed;
                }

        }

        // Refreshed every frame, which drops the +21 steps left by wraps in the previous frame.
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        canvas.drawColor(Color.argb(60,33,150,243));



        // Vertical band for the sprite and for spawn heights; a 100 px tall sprite on a 1920 px
        // canvas gives 150 to 1770. Recomputed per frame because the three bitmaps may differ in
        // height.
        int minFatoY = snake[n].getHeight()+50;
        int maxFatoY = canvasHeight-minFatoY;

        // Move first, then accelerate by 2: after a tap sets -22 the sprite rises for 11 frames.
        // The clamps leave velocity untouched, so it keeps growing while the sprite rests on the
        // bottom bound.
        snakeY = snakeY+snakeSpeed;
        if(snakeY < minFatoY){
            snakeY = minFatoY;
        }

        if(snakeY > maxFatoY){
            snakeY = maxFatoY;
        }
        snakeSpeed=snakeSpeed+2;

        // Se houver jogo, desenhar fato e lançar som
        if(game){

        // Plays the jump sound once per touch; both branches draw the sprite the same way.
        if(touch){
            touchsound.start();
            canvas.drawBitmap(snake[n], snakeX, snakeY, null);
            touch = false;
        }else{
            canvas.drawBitmap(snake[n], snakeX, snakeY, null);
        }

            //Limpar bolas que estão na area útil do ecrã, com um pequeno atraso
            if(cleanBalls) {
                // The Handler posts to the drawing thread's looper. After 10 ms every x is zeroed,
                // so each object wraps to the right edge with a fresh height on its next move, and
                // the sprite drops to the bottom bound through the clamp. The heart is not reset.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        redX = 0;
                        greenX = 0;
                        blueX = 0;
                        redX1 = 0;
                        greenX1 = 0;
                        blueX1 = 0;
                        blackX = 0;
                        yellowX = 0;
                        grayX = 0;
                        System.out.println("A limpar");
                        snakeY = canvasHeight;
                    }
                }, 10);
                canvas.drawBitmap(snake[n], snakeX, snakeY, null);
                cleanBalls = false;
            }



        //Batalhão de codigo para fazer os objectos girar no ecrã
        redX = redX - redSpeed;
        // Tests the ball's top-left point against the sprite. A match with the sprite color
        // scores, any other costs a life. Either way y goes to -100, above the sprite's lowest
        // reach, so the ball cannot hit again as it scrolls off.
        if(hitBallChecker(redX, redY, n)){
            if(n == 0){
                correctSound.start();
                score++;
                redY = -100;
            } else {
                redY = -100;
                lifeCounterSnake--;
                failSound.start();
                if(lifeCounterSnake == 0){
                    gameover();
                }
            }
        }
        // The compound assignment writes the new x back into canvasWidth, so on a 1080 px canvas
        // the first object to wrap in a frame starts at 1101, the next at 1122. New y is uniform
        // in [minFatoY, maxFatoY). On the first frame every x is 0, so each object spawns here.
        if(redX<0) {
            redX = canvasWidth += 21;
            redY = (int) Math.floor(Math.random() *(maxFatoY - minFatoY))+minFatoY;
        }
        canvas.drawBitmap(ball[0], redX, redY, null);

        greenX = greenX - greenSpeed;
        if(hitBallChecker(greenX, greenY, n)){
            if(n == 1){
                correctSound.start();
                score++;
                greenY = -100;
            } else {
                greenY = -100;
                lifeCounterSnake--;
                failSound.start();
                if(lifeCounterSnake == 0){
                    gameover();
                }
            }
        }
        if(greenX<0) {
            greenX = canvasWidth += 21;
            greenY = (int) Math.floor(Math.random() *(maxFatoY - minFatoY))+minFatoY;
        }
        canvas.drawBitmap(ball[1], greenX, greenY, null);

        blueX = blueX - blueSpeed;
        if(hitBallChecker(blueX, blueY, n)){
            if(n == 2){
                correctSound.start();
                score++;
                blueY = -100;
            } else {
                blueY = -100;
                lifeCounterSnake--;
                failSound.start();
                if(lifeCounterSnake == 0){
                    gameover();
                }
            }
        }
        if(blueX<0) {
            blueX = canvasWidth += 21;
            blueY = (int) Math.floor(Math.random() *(maxFatoY - minFatoY))+minFatoY;
        }
        canvas.drawBitmap(ball[2], blueX, blueY, null);
        //Nivel 2

        if(flag>1) {

            // Same move, hit and wrap pattern as the primary balls, gated by flag.
            redX1 = redX1 - redSpeed1;
            if (hitBallChecker(redX1, redY1, n)) {
                if (n == 0) {
                    correctSound.start();
                    score++;
                    redY1 = -100;
                } else {
                    redY1 = -100;
                    lifeCounterSnake--;
                    failSound.start();
                    if(lifeCounterSnake == 0){
                        gameover();
                    }
                }
            }
            if (redX1 < 0) {
                redX1 = canvasWidth += 21;
                redY1 = (int) Math.floor(Math.random() * (maxFatoY - minFatoY)) + minFatoY;
            }
            canvas.drawBitmap(ball[0], redX1, redY1, null);

        }
        //Nivel 3
        if(flag>2) {


            greenX1 = greenX1 - greenSpeed1;
            if (hitBallChecker(greenX1, greenY1, n)) {
                if (n == 1) {
                    correctSound.start();
                    score++;
                    greenY1 = -100;
                } else {
                    greenY1 = -100;
                    lifeCounterSnake--;
                    failSound.start();
                    if(lifeCounterSnake == 0){
                        gameover();
                    }
                }
            }
            if (greenX1 < 0) {
                greenX1 = canvasWidth += 21;
                greenY1 = (int) Math.floor(Math.random() * (maxFatoY - minFatoY)) + minFatoY;
            }

            canvas.drawBitmap(ball[1], greenX1, greenY1, null);
            blueX1 = blueX1 - blueSpeed1;
            if (hitBallChecker(blueX1, blueY1, n)) {
                if (n == 2) {
                    correctSound.start();
                    score++;
                    blueY1 = -100;
                } else {
                    blueY1 = -100;
                    lifeCounterSnake--;
                    failSound.start();
                    if(lifeCounterSnake == 0){
                        gameover();
                    }
                }
            }
            if (blueX1 < 0) {
                blueX1 = canvasWidth += 21;
                blueY1 = (int) Math.floor(Math.random() * (maxFatoY - minFatoY)) + minFatoY;
            }

            canvas.drawBitmap(ball[2], blueX1, blueY1, null);
        }
        //Nivel 1
        if(flag>0) {
            // Discs are drawn centred on (x, y) but use the same point test, and any contact costs
            // a life.
            blackX = blackX - blackSpeed;
            if (hitBallChecker(blackX, blackY, n)) {
                lifeCounterSnake--;
                failSound.start();
                blackY = -100;
                if(lifeCounterSnake == 0){
                    gameover();
                }
            }
            if (blackX < 0) {
                blackX = canvasWidth += 21;
                blackY = (int) Math.floor(Math.random() * (maxFatoY - minFatoY)) + minFatoY;
            }
            canvas.drawCircle(blackX, blackY, 40, blackPaint);
        }
        //Nivel 2
        if(flag>1) {
            yellowX = yellowX - yellowSpeed;
            if (hitBallChecker(yellowX, yellowY, n)) {
                lifeCounterSnake--;
                failSound.start();
                yellowY = -100;
                if(lifeCounterSnake == 0){
                    gameover();
                }
            }
            if (yellowX < 0) {
                yellowX = canvasWidth += 21;
                yellowY = (int) Math.floor(Math.random() * (maxFatoY - minFatoY)) + minFatoY;
            }
            canvas.drawCircle(yellowX, yellowY, 40, yellowPaint);
        }
        //Nivel 3
        if(flag>2) {
            grayX = grayX - graySpeed;
            if (hitBallChecker(grayX, grayY, n)) {
                grayY = -100;
                lifeCounterSnake--;
                failSound.start();
                if(lifeCounterSnake == 0){
                    gameover();
                }
            }
            if (grayX < 0) {
                grayX = canvasWidth += 21;
                grayY = (int) Math.floor(Math.random() * (maxFatoY - minFatoY)) + minFatoY;
            }
            canvas.drawCircle(grayX, grayY, 40, grayPaint);
        }
        // A heart is released only at a nonzero multiple of 5, while a life is missing, and only
        // when flagNewLife is armed. A heart not already running starts just past the right edge
        // at a random height.
        if(score!=0 && score%5 == 0 && flagNewLife ==1 && lifeCounterSnake<3){
            // Disarming here stops the next frame from re-releasing; flagRunHeart keeps a running
            // heart from being moved back to the start.
            flagNewLife = 0;
            if (flagRunHeart == 0) {
                newLifeX = canvasWidth + 21;
                newLifeY = (int) Math.floor(Math.random() * (maxFatoY - minFatoY)) + minFatoY;
            }
            flagRunHeart = 1;
        }
        if (flagRunHeart ==1){

            newLifeX = newLifeX - newLifeSpeed;
            // Only one heart runs at a time and it is released only below 3 lives, so a catch
            // lifts lives to at most 3.
            if (hitBallChecker(newLifeX, newLifeY, n)) {
                newLifeSound.start();
                lifeCounterSnake++;
                newLifeY= -100;
                newLifeX = 0;
            }
            // Leaving the left edge, or one frame after a catch since x was set to 0, ends the
            // run. The heart is parked just past the right edge until the next release.
            if (newLifeX < 0) {
                flagEndLife = 1;
                newLifeX = canvasWidth + 21;
                newLifeY = (int) Math.floor(Math.random() * (maxFatoY - minFatoY)) + minFatoY;
                flagRunHeart = 0;

            }
            canvas.drawBitmap(newLife[0], newLifeX, newLifeY, null);

        }
        // After a run ends, release stays off until the score leaves the multiple of five. At 5
        // points with 2 lives: the heart is released, each running frame re-arms through the else
        // branch; when it leaves, flagEndLife is 1 and this branch keeps flagNewLife at 0 until
        // the score reaches 6.
        if (flagEndLife ==1 && score%5 ==0 && flagRunHeart==0){
            flagNewLife = 0;

        }else{
            flagEndLife=0;
            flagNewLife = 1;
        }

        //Desenhar indicador de vida
            for(int i=0; i<3; i++){
                // Three slots from mid-width, spaced 1.5 heart widths: a 1080 px canvas with 60 px
                // hearts gives x 540, 630 and 720; slots below lifeCounterSnake are filled.
                int x = (int) (canvas.getWidth() /2+(life[0].getWidth() *1.5) * i);
                int y = 30;
                if(i<lifeCounterSnake){
                    canvas.drawBitmap(life[0], x, y, null);
                }else{
                    canvas.drawBitmap(life[1], x, y, null);
                }

            }

        //Desenhar o score
        canvas.drawText( " " + score, 20, 60, scorePaint);

        //Aumentar dificuldade nos objectos a cada com base na alteração da pontuação
        if (score%5 ==0 && score!=0 && oldscore!=score){
            // Runs only when the score changed within this frame, since oldscore was synced before
            // the collisions. Colored ball speeds rise by 3, discs by 2, and flag unlocks the next
            // level.
            redSpeed=redSpeed+3;
            greenSpeed=greenSpeed+3;
            blueSpeed=blueSpeed+3;
            blackSpeed=blackSpeed+2;
            graySpeed=graySpeed+2;
            yellowSpeed=yellowSpeed+2;

            flag++;
        }
        }

    }
    /**
     * Called when a collision brings lives to 0. The best score is kept under "key" in a private
     * prefs file and written synchronously by commit. Clearing game makes later frames skip play,
     * and the final increment leaves lifeCounterSnake at 1.
     */
    public void gameover() {
        gameoverSound.start();

        SharedPreferences mPrefs = getContext().getSharedPreferences("myPrefsKey", Context.MODE_PRIVATE);
        int pontuacao = mPrefs.getInt("key", 0);
        if (score > pontuacao) {
            mPrefs = getContext().getSharedPreferences("myPrefsKey", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("key", score);
            editor.commit();
        }

        game = false;
        MainActivity.endGame(getContext(),score);
        lifeCounterSnake++;
    }
    /**
     * True when (x, y) lies strictly inside the sprite's bitmap rectangle. Only that one point is
     * tested, not the other object's size. Parameter n shadows the field, and every caller passes
     * the field.
     */
    public boolean hitBallChecker(int x, int y, int n){
        if( snakeX < x && x < (snakeX +snake[n].getWidth()) && snakeY <y && y<(snakeY +snake[n].getHeight())  ){
            return true;
        }
        return false;
    }
    /**
     * Each press sets an upward velocity of 22 px per frame and flags the jump sound; returning
     * true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            touch = true;
            snakeSpeed = -22;
        }
        return true;
    }

}
