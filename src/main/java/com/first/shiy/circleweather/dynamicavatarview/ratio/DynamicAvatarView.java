/*
 * Scales itself up from 0 with an overshoot once it first has a width, then loops a gentle pulse.
 * Its listener is told when the entrance starts and ends. The owner calls pause() and resume()
 * around lifecycle changes, and the onBubble* calls around a drag. The picture is clipped to a
 * circle and framed by a ring whose colour and width follow the drag state.
 */
package com.first.shiy.circleweather.dynamicavatarview.ratio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

/**
 * The round picture in the middle of RatioLayout. It grows in when first laid out and after
 * resume(), telling its OnEnterFinishListener, then breathes until pause(). Its ring shows a
 * dragged bubble: yellow while one is held, green while it is over the picture.
 */
public class DynamicAvatarView extends ImageView {
    /**
     * onEnterStart fires as the entrance animator starts; onEnterFinish fires after the breathing
     * loop has already been started.
     */
    public interface OnEnterFinishListener {
        void onEnterStart();

        void onEnterFinish();
    }

    /**
     * Ring states set by the onBubble* calls; onDraw picks the colour and stroke width from them.
     */
    private static final int RING_IDLE = 0;
    private static final int RING_HELD = 1;
    private static final int RING_OVER = 2;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rebuilt in every onDraw instead of being allocated per frame.
     */
    private final Path clipPath = new Path();
    private final float density;
    private OnEnterFinishListener enterFinishListener;
    private ValueAnimator breathAnimator;
    /**
     * Stops onLayout from replaying the entrance on every layout pass; resume() clears it.
     */
    private boolean entered;
    private int ringState = RING_IDLE;

    public DynamicAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.CENTER_CROP);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public void setEnterFinishListener(OnEnterFinishListener listener) {
        enterFinishListener = listener;
    }

    /**
     * Half the shorter side, so a 200 by 160 view gives 80.
     */
    public int getPictureRadius() {
        return Math.min(getWidth(), getHeight()) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A pass before the view has a size is skipped, and the entrance runs on the first pass
        // that has a width.
        if (!entered && getWidth() > 0) {
            enter();
        }
    }

    private void enter() {
        entered = true;
        // Scale goes from 0 to 1 over 600 ms; the overshoot lets it pass 1 briefly before settling
        // back.
        ValueAnimator enterAnimator = ValueAnimator.ofFloat(0, 1).setDuration(600);
        enterAnimator.setInterpolator(new OvershootInterpolator());
        enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setScale((float) animation.getAnimatedValue());
            }
        });
        enterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (enterFinishListener != null) {
                    enterFinishListener.onEnterStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                breathe();
                if (enterFinishListener != null) {
                    enterFinishListener.onEnterFinish();
                }
            }
        });
        enterAnimator.start();
    }

    private void breathe() {
        // Scale swings between 1 and 1.05, taking 1.5 s each way, and repeats until pause()
        // cancels it.
        breathAnimator = ValueAnimator.ofFloat(1, 1.05f).setDuration(1500);
        breathAnimator.setRepeatCount(ValueAnimator.INFINITE);
        breathAnimator.setRepeatMode(ValueAnimator.REVERSE);
        breathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setScale((float) animation.getAnimatedValue());
            }
        });
        breathAnimator.start();
    }

    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Returns to scale 1 so the next entrance or a paused screen starts from the resting size.
     */
    public void pause() {
        if (breathAnimator != null) {
            breathAnimator.cancel();
        }
        setScale(1);
    }

    /**
     * pause() runs first so the old breathing animator is cancelled before enter() creates
     * another. Without a width yet, the next onLayout starts the entrance.
     */
    public void resume() {
        pause();
        entered = false;
        if (getWidth() > 0) {
            enter();
        }
    }

    public void onBubbleTouchDown() {
        setRingState(RING_HELD);
    }

    /**
     * Over the picture the ring turns green and twice as thick; moving off the picture returns it
     * to the held look.
     */
    public void onBubbleOver() {
        setRingState(RING_OVER);
    }

    public void onBubbleOut() {
        setRingState(RING_HELD);
    }

    public void onBubbleTouchUp() {
        setRingState(RING_IDLE);
    }

    private void setRingState(int state) {
        ringState = state;
        // Only the ring depends on ringState, but a full redraw is needed to show it.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = getPictureRadius();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // The clip is saved and restored so that only the picture is cut to the circle and the
        // ring is drawn unclipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        ringPaint.setColor(ringState == RING_OVER ? 0xFF66BB6A : ringState == RING_HELD ? 0xFFFFCA28 : 0x99FFFFFF);
        ringPaint.setStrokeWidth((ringState == RING_OVER ? 6 : 3) * density);
        // The ring is inset by half its stroke so it stays inside the circle. With radius 80,
        // density 2 and the over state, the stroke is 12, and the circle at 74 covers 68 to 80.
        canvas.drawCircle(cx, cy, radius - ringPaint.getStrokeWidth() / 2, ringPaint);
    }
}
