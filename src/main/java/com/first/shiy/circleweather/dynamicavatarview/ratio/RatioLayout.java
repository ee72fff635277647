/*
 * Hosts an avatar view at the center of a square layout and arranges one text bubble per string
 * from setTexts on a ring around it, with five decor images and a lazily made "+1" label. setTexts
 * rebuilds the bubbles, onMeasure sizes them and computes their ring slots in targetRects, and
 * onLayout places the avatar, the decor images and the bubbles from bubbleRects, then registers
 * enterListener on the avatar. When the avatar reports its entrance finished, the bubbles move to
 * their slots, start looping random float animations and become draggable. A bubble released
 * inside the avatar's picture radius is shrunk, restored, sent back to its slot and reported to
 * the BubbleListener. Shared flags (touched, entered, moving, busy) gate touches, so nothing can
 * be dragged before the first entrance finishes or while a bubble is moving or an absorb is
 * playing.
 */
package com.first.shiy.circleweather.dynamicavatarview.ratio;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.first.shiy.circleweather.R;
import com.first.shiy.circleweather.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RatioLayout extends ViewGroup {

    /**
     * Both callbacks go to the listener set by setInnerCenterListener: onBubbleDropped fires from
     * tryAbsorb at release time, and onBubbleAbsorbed fires only after the absorbed bubble has
     * slid back to its slot. Each callback passes the bubble's displayed text, which can hold the
     * newline added by formatBubbleText.
     */
    public interface BubbleListener {

        /**
         * 有气泡移入内圈时调用，主线程
         */
        void onBubbleAbsorbed(int absorbedIndex, String absorbedText);

        /**
         * 有气泡被拖入内圈时调用，主线程
         */
        void onBubbleDropped(int bubbleIndex, String droppedText);

    }

    // 气泡视图
    private List<BubbleView> bubbleViews = new ArrayList<>();

    // 气泡文字
    private List<String> texts = new ArrayList<>();

    /**
     * Current bubble rectangles that onLayout applies, index-aligned with bubbleViews; written by
     * the enter and reposition animators and null until the first entrance, so bubbles are not
     * placed by onLayout before then.
     */
    private List<BubbleRect> bubbleRects;

    // container size
    private int layoutWidth;
    /**
     * Both sizes are set from the measured width, so the layout is treated as a square.
     */
    private int layoutHeight;

    /**
     * Zero-size rectangle at the layout center (left equals right, top equals bottom), recreated
     * on every measure pass and used as the anchor in computeTargetRects.
     */
    private BubbleRect centerRect = null;

    /**
     * Ring slot of each bubble, index-aligned with bubbleViews; cleared and rebuilt on every
     * measure pass, so the slots can change after any new layout.
     */
    private List<BubbleRect> targetRects = new ArrayList<>();

    /**
     * Float animation of each bubble keyed by its index in bubbleViews; filled by
     * prepareBubbleAnimations and looked up by the start and stop helpers.
     */
    private Map<Integer, AnimatorSet> bubbleAnimators = new HashMap<>();

    /**
     * When true, an absorb ends with the blue background, the decor burst and the "+1" label
     * instead of clearing busy directly.
     */
    private boolean playLoveXin;
    /**
     * Created on the first absorb that shows it and reused after that.
     */
    private TextView addOneView;

    /**
     * Registered on the avatar from every onLayout pass; its onEnterFinish is what moves the
     * bubbles into their slots and enables dragging.
     */
    private DynamicAvatarView.OnEnterFinishListener enterListener = new DynamicAvatarView.OnEnterFinishListener() {
        @Override
        public void onEnterStart() {

        }

        @Override
        public void onEnterFinish() {
            // Animates from every slot collapsed onto the layout center toward the slots
            // themselves; each update stores the value in bubbleRects and requests a layout so
            // onLayout applies it.
            enterAnimator = ValueAnimator.ofObject(
                    new ForwardRectsEvaluator(getContext()),
                    computeTargetRects(centerRect, targetRects),
                    targetRects
            );
            enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    bubbleRects = (List<BubbleRect>) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            // With zero duration the animator jumps straight to its final value, so bubbleRects is
            // set in one update before onAnimationEnd runs.
            enterAnimator.setDuration(0);
            enterAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Floats from an earlier entrance are stopped before the animator map is
                    // rebuilt, because prepareBubbleAnimations clears the map and the old sets
                    // could not be reached afterwards.
                    stopAllBubbleAnimations();
                    prepareBubbleAnimations(bubbleViews);
                    for (int i = 0; i < bubbleViews.size(); i++) {
                        View bubble = bubbleViews.get(i);
                        final BubbleRect fromRect = bubbleRects.get(i);
                        // Each bubble slides over 400 ms from its rectangle in bubbleRects to its
                        // slot; the animation's end restarts its float animation.
                        animateBubbleTo(false, i, bubble, fromRect, targetRects.get(i));
                    }
                    // Dragging is allowed from here on; bindTouch rejects every touch while this
                    // is false.
                    entered = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            enterAnimator.start();
            // Runs right after the zero-length move, so the bubbles grow in from their centers
            // while they slide to their slots.
            scaleInBubbles(bubbleViews);
        }
    };

    /**
     * Five image views added in the constructor and kept GONE except while animateDecor plays on
     * them.
     */
    private List<ImageView> decorViews = new ArrayList<>();

    /**
     * repositionAnimator is rebuilt on every layout pass; resumeBubbles only acts once it exists.
     */
    private ValueAnimator enterAnimator, repositionAnimator;
    private DynamicAvatarView avatarView;

    /**
     * Equals the measured width; the ring radius, bubble sizes and decor size are all derived from
     * it.
     */
    private int minSize;

    private int smallRadius;
    private int bubbleSizeLimit;

    /**
     * touched marks a bubble being dragged and is shared, so only one bubble can be dragged at a
     * time; moving is true while animateBubbleTo runs; busy is true from an accepted drop until
     * the absorb or its decor burst ends.
     */
    private boolean touched, entered, moving, paused, busy;

    public RatioLayout(Context context) {
        this(context, null);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The five decor images are the first children, so bubbles added later by setTexts come after
     * them in child order.
     */
    public RatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        for (int i = 0; i < 5; i++) {
            ImageView decorView = new ImageView(context);
            decorViews.add(decorView);
            addView(decorView);
            decorView.setVisibility(View.GONE);
        }

    }

    private int minBubbleSize, maxBubbleSize;

    /**
     * Sizes every child from the width only and computes the ring slots; layout reads the slots
     * later, so anything that changes bubble count or text must call requestLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int sw = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int sh = MeasureSpec.getSize(heightMeasureSpec);

        // For a width of 700: smallRadius and the minimum bubble size are 100 and the maximum is
        // 116.
        minSize = sw;
        smallRadius = minSize / 7;
        minBubbleSize = smallRadius;

        maxBubbleSize = minSize / 6;
        bubbleSizeLimit = maxBubbleSize;
        layoutWidth = sw;
        layoutHeight = sw;
        // set container size
        centerRect = new BubbleRect(layoutWidth / 2, layoutHeight / 2, layoutWidth / 2, layoutHeight / 2);

        // measure my children
        int count = getChildCount();
        // The avatar and any other child that is not a bubble get half the offered width and
        // height with the parent's modes.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof DynamicAvatarView) {
                avatarView = (DynamicAvatarView) child;
                avatarView.measure(
                        MeasureSpec.makeMeasureSpec(sw / 2, widthMode),
                        MeasureSpec.makeMeasureSpec(sh / 2, heightMode)
                );
            }
            if (child instanceof BubbleView) {
                final BubbleView bubble = (BubbleView) child;
                // The length counts every character of the displayed text, including the newline
                // from formatBubbleText.
                int length = bubble.getText().toString().length();
                float fraction = length / 10f;
                int v = maxBubbleSize - minBubbleSize;
                // Size grows linearly from the minimum at length 0 to the maximum at length 10;
                // with min 100 and max 116, a 5-character text gives 100 + 16 × 0.5 = 108, and
                // texts longer than 10 characters go past the maximum, e.g. 20 characters give
                // 132.
                int dimension = (int) (minBubbleSize + v * fraction);
                bubble.measure(
                        MeasureSpec.makeMeasureSpec(dimension, widthMode),
                        MeasureSpec.makeMeasureSpec(dimension, heightMode)
                );
            } else {
                child.measure(
                        MeasureSpec.makeMeasureSpec(sw / 2, widthMode),
                        MeasureSpec.makeMeasureSpec(sh / 2, heightMode)
                );
            }
        }
        // Every decor image is measured as exactly an eighth of the width, 87 px for a width of
        // 700.
        for (int j = 0; j < decorViews.size(); j++) {
            final ImageView decorView = decorViews.get(j);
            decorView.measure(
                    MeasureSpec.makeMeasureSpec(minSize / 4 / 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(minSize / 4 / 2, MeasureSpec.EXACTLY)
            );
            // Moving each decor image to the end of the child order makes it draw above the avatar
            // and the bubbles.
            decorView.bringToFront();
        }
        // Must run after the bubbles are measured, because the slot sizes come from their measured
        // widths.
        layoutBubbles(bubbleViews);

        Logger.logDebug("measure", "widthMeasureSpec: " + widthMeasureSpec + "   height: " + heightMeasureSpec);
        // The width spec is passed for both dimensions, so the measured view is square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * Centers the avatar, stacks every decor image at one spot over its lower right, and places
     * the bubbles from bubbleRects; nothing is placed until the avatar child has been found in
     * onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (avatarView != null) {
            final int viewWidth = avatarView.getMeasuredWidth();
            final int viewHeight = avatarView.getMeasuredHeight();
            // These offsets use layoutWidth and layoutHeight from onMeasure rather than l, t, r
            // and b.
            int left = layoutWidth / 2 - viewWidth / 2;
            int top = layoutHeight / 2 - viewHeight / 2;
            int right = layoutWidth / 2 + viewWidth / 2;
            int bottom = layoutHeight / 2 + viewHeight / 2;
            avatarView.layout(left, top, right, bottom);
            for (int i = 0; i < decorViews.size(); i++) {
                final ImageView decorView = decorViews.get(i);
                // With a 700 px layout, a 350 px avatar and 87 px decor, the images span left 350
                // + 87 − 43 = 394 to 481, with their bottom at 350 + 116 = 466.
                int decorLeft = layoutWidth / 2 + viewWidth / 4 - decorView.getMeasuredWidth() / 2;
                int decorBottom = layoutHeight / 2 + viewHeight / 3;
                decorView.layout(decorLeft, decorBottom - decorView.getMeasuredHeight(), decorLeft +
                        decorView.getMeasuredWidth(), decorBottom);
            }
            for (int j = 0; j < bubbleViews.size(); j++) {
                TextView bubble = bubbleViews.get(j);
                // Bubbles are placed only when bubbleRects has one entry per bubble; after
                // setTexts changes the count they keep their old bounds until an animator writes a
                // list of the right size.
                if (bubbleRects != null && bubbleRects.size() == bubbleViews.size()) {
                    final BubbleRect bubbleRect = bubbleRects.get(j);
                    bubble.layout(bubbleRect.left, bubbleRect.top, bubbleRect.right, bubbleRect.bottom);
                }
            }

            // Both run on every layout pass, so the listener is registered again and the
            // reposition animator is rebuilt from the latest slots.
            bindAvatarListener();
            setupRepositionAnimator();
        }
    }

    /**
     * 按角度把气泡排在中心周围的圆环上
     * @param bubbleViews
     */
    private void layoutBubbles(List<BubbleView> bubbleViews) {
        // With no bubbles the old slots are left as they are and no random gap is drawn.
        final int count = bubbleViews.size();
        if (count == 0) {
            return;
        }
        targetRects.clear();
        Random random = new Random();
        // The ring is split into between count and 2 × count − 1 equal steps, and only the first
        // count steps get a bubble, so a random stretch of the ring after the last bubble stays
        // empty; the random bound is positive here because count is at least 1.
        int exCount = count + random.nextInt(bubbleViews.size());
        double angle = 0;
        // 气泡所在圆环的半径
        int minRadius = minSize / 2 / 2;
        // For a width of 700: minRadius is 175 and the ring radius is 87 + 175 = 262.
        int radius = minRadius / 2 + minRadius;
        // Because exCount is at least count, the largest angle used, (count − 1) × step, stays
        // below 2π, so one of the four quadrant branches always matches.
        double step = Math.PI * 2 / exCount;
        int layoutCenterX = layoutWidth / 2;
        int layoutCenterY = layoutHeight / 2;
        int left = 0, top = 0, right = 0, bottom = 0;
        for (int i = 0; i < bubbleViews.size(); i++) {
            final int viewWidth = bubbleViews.get(i).getMeasuredWidth();
            int width = viewWidth / 2;
            // Angles run clockwise from the top of the screen; each quadrant uses the angle modulo
            // π/2 with sine and cosine swapped or negated. At angle 0 the offsets are 0 and 262,
            // so the bubble center sits 262 px straight above the layout center.
            if (angle >= 0 && angle < Math.PI / 2) {
                // The offsets are truncated to whole pixels before the half-width is subtracted,
                // so each slot is a square whose side is twice half the measured width.
                int xOffset = (int) (radius * Math.sin(Math.abs(angle % (Math.PI / 2))));
                int yOffset = (int) (radius * Math.cos(Math.abs(angle % (Math.PI / 2))));
                left = layoutCenterX + xOffset - width;
                top = layoutCenterY - yOffset - width;
                right = left + 2 * width;
                bottom = top + 2 * width;
            } else if (angle >= Math.PI / 2 && angle < Math.PI) {
                int xOffset = (int) (radius * Math.sin(Math.abs(angle % (Math.PI / 2))));
                int yOffset = (int) (radius * Math.cos(Math.abs(angle % (Math.PI / 2))));
                // At exactly π/2 the remainder is 0, so yOffset is the full radius and the bubble
                // sits straight to the right of the center.
                left = layoutCenterX + yOffset - width;
                top = layoutCenterY + xOffset - width;
                right = left + 2 * width;
                bottom = top + 2 * width;
            } else if (angle >= Math.PI && angle < 3 * Math.PI / 2) {
                int xOffset = (int) (radius * Math.sin(Math.abs(angle % (Math.PI / 2))));
                int yOffset = (int) (radius * Math.cos(Math.abs(angle % (Math.PI / 2))));
                left = layoutCenterX - xOffset - width;
                top = layoutCenterY + yOffset - width;
                right = left + 2 * width;
                bottom = top + 2 * width;
            } else if (angle >= 3 * Math.PI / 2 && angle < 2 * Math.PI) {
                int xOffset = (int) (radius * Math.sin(Math.abs(angle % (Math.PI / 2))));
                int yOffset = (int) (radius * Math.cos(Math.abs(angle % (Math.PI / 2))));
                left = layoutCenterX - yOffset - width;
                top = layoutCenterY - xOffset - width;
                right = left + 2 * width;
                bottom = top + 2 * width;
            }
            // The angle is kept with the slot; every other rectangle in this code is built without
            // one.
            targetRects.add(new BubbleRect(
                    left, top, right, bottom, angle
            ));
            angle += step;
        }
    }

    /**
     *  生成移动
     */
    private TranslateAnimation createTranslateAnimation(int duration, int xOffset, int yOffset) {
        // The offsets are pixel deltas from the view's current drawn position; a repeat count of 0
        // plays the motion once.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0,
                xOffset,
                0,
                yOffset
        );
        translateAnimation.setDuration(duration);
        // 重复次数
        translateAnimation.setRepeatCount(0);
        // 动画重复模式
        translateAnimation.setRepeatMode(Animation.RESTART);
        return translateAnimation;
    }

    /**
     * 生成缩放动画
     */
    private ScaleAnimation createScaleAnimation(int duration) {
        // Scales from 30% to full size around the view's own center.
        float fromX = 0.3f;
        float toX = 1.0f;
        float fromY = 0.3f;
        float toY = 1.0f;
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                fromX,
                toX,
                fromY,
                toY,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        scaleAnimation.setDuration(duration);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        return scaleAnimation;
    }

    /**
     * 透明度的变化
     */
    private AlphaAnimation createAlphaAnimation(int duration, float toAlpha) {
        // Starts just below fully opaque and fades to toAlpha.
        AlphaAnimation animation = new AlphaAnimation(0.99f, toAlpha);
        // 动画持续时间
        animation.setDuration(duration);
        // 动画重复次数
        animation.setRepeatCount(0);
        // 动画重复模式
        animation.setRepeatMode(Animation.RESTART);
        return animation;
    }

    /**
     * 装饰图片依次出现消失的动画
     */
    public void startDecorAnimations() {
        // busy stays true, blocking all touches, until the last decor image's animation ends: with
        // five images started 200 ms apart and 500 ms each, that is 800 + 500 = 1300 ms after this
        // call.
        busy = true;
        for (int i = 0; i < decorViews.size(); i++) {
            animateDecor(decorViews.get(i), i * 200, i);
        }
    }

    /**
     * Shows the image after delay ms, plays a 500 ms rise, grow and fade together, then hides it
     * again; only the image at the last index clears busy.
     */
    private void animateDecor(final View view, int delay, final int index) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                AnimationSet animationSet = new AnimationSet(false);

                // Integer division truncates before multiplying: for an 87 px image, −87 / 5 =
                // −17, times 3 gives a 51 px rise.
                TranslateAnimation translateAnimation = createTranslateAnimation(
                        500,
                        0,
                        -view.getHeight() / 5 * 3
                );

                ScaleAnimation scaleAnimation = createScaleAnimation(500);
                AlphaAnimation alphaAnimation = createAlphaAnimation(500, 0);

                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(alphaAnimation);

                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                        if (index == decorViews.size() - 1) {
                            busy = false;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.setAnimation(animationSet);
                animationSet.start();
            }
        }, delay);
    }

    /**
     * The label is laid out by hand rather than by onLayout: left at three fifths of the bubble's
     * width, bottom one fifth of its height above the bubble's bottom. For a bubble at left 300
     * that is 108 px wide, left is 300 + 21 × 3 = 363.
     */
    private void showAddOne(View overlayBubble) {
        if (addOneView == null) {
            addOneView = new TextView(getContext());
            addOneView.setText("+1");
            addOneView.setTextSize(16);
            addOneView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            addOneView.getPaint().setFakeBoldText(true);
            addOneView.setTextColor(Color.BLACK);
            addOneView.setBackgroundColor(Color.TRANSPARENT);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            addOneView.setLayoutParams(layoutParams);
            addView(addOneView);
            addOneView.bringToFront();
        }
        // Zero specs are UNSPECIFIED, so the label measures to its text size.
        addOneView.measure(0, 0);
        int left = overlayBubble.getLeft() + overlayBubble.getWidth() / 5 * 3;
        int bottom = overlayBubble.getBottom() - overlayBubble.getHeight() / 5;
        int top = bottom - addOneView.getMeasuredHeight();
        int right = left + addOneView.getMeasuredWidth();
        addOneView.layout(left, top, right, bottom);
        setAddOneAnim(addOneView);
    }

    /**
     * Over one second the label rises by four fifths of its height, drifts 5 dp right, grows from
     * 30% and fades to 40% opacity, and it is made GONE at the end.
     */
    private void setAddOneAnim(final View view) {
        AnimationSet animationSet = new AnimationSet(false);

        TranslateAnimation translateAnimation = createTranslateAnimation(
                1000,
                dpToPx(5),
                -view.getHeight() / 5 * 4
        );

        ScaleAnimation scaleAnimation = createScaleAnimation(1000);
        AlphaAnimation alphaAnimation = createAlphaAnimation(1000, 0.4f);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(animationSet);
        animationSet.start();
    }

    /**
     * The given list is copied, so later changes to it do not reach the bubbles; the layout
     * request makes onMeasure size the new bubbles and compute new slots.
     */
    public void setTexts(List<String> texts) {
        this.texts.clear();
        this.texts.addAll(texts);

        Logger.logDebug("Length", "size " + this.texts.size());

        createBubbles();
        requestLayout();
    }

    public void setPlayLoveXin(boolean playLoveXin) {
        this.playLoveXin = playLoveXin;
    }

    /**
     * 创建气泡
     */
    private void createBubbles() {
        // The bubbles of the previous texts leave the layout with them.
        for (BubbleView old : bubbleViews) {
            // Each new bubble's position in texts is its index into targetRects, bubbleAnimators
            // and the listener callbacks.
            removeView(old);
        }
        bubbleViews.clear();
        for (int i = 0; i < texts.size(); i++) {
            String text = texts.get(i);
            BubbleView bubble = new BubbleView(getContext());
            bubble.setText(formatBubbleText(text));
            bubble.setTextColor(Color.WHITE);
            bubble.setBackgroundResource(R.drawable.textview_shape);
            bubble.setGravity(Gravity.CENTER);
            bubble.setTextSize(10);
            bindTouch(i  /* bubbleIndex */, bubble);
            bubbleViews.add(bubble);
            addView(bubble);
        }
    }

    /**
     * Splits at the first colon only: "Sunny:25" shows as "Sunny" over "25", a text without a
     * colon is shown as given, and later colons stay in the second line.
     */
    private String formatBubbleText(String text) {
        StringBuilder sb = new StringBuilder();
        int index = text.indexOf(":");
        String title = index != -1 ? text.substring(0, index) : text;
        sb.append(title);
        if (index != -1) {
            sb.append("\n").append(text.substring(index + 1));
        }
        return sb.toString();
    }

    /**
     * Drags the bubble by changing its layout bounds, then on release either starts an absorb or
     * slides it back to its slot at the given index.
     */
    private void bindTouch(final int index  /* bubbleIndex */, final TextView bubble) {
        bubble.setOnTouchListener(new OnTouchListener() {
            // Last raw screen position of the pointer, kept per bubble; raw coordinates are used
            // so the delta does not shift as the bubble moves under the finger.
            int lastX = 0, lastY = 0;
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                // Returning false also refuses ACTION_DOWN, so the bubble gets no further events
                // for that gesture.
                if (!entered || moving || busy) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // A down on a second bubble while one is being dragged is refused, keeping
                        // the drag to a single bubble.
                        if (!touched) {
                            touched = true;
                            if (avatarView != null) {
                                avatarView.onBubbleTouchDown();
                            }
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            // The float animation is stopped so its translation does not fight the
                            // bubble following the finger.
                            stopBubbleAnimation(index, v);
                        } else {
                            return false;
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Extra fingers are refused so the drag follows only the first pointer.
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        int left = bubble.getLeft() + dx;
                        int top = bubble.getTop() + dy;
                        int right = bubble.getRight() + dx;
                        int bottom = bubble.getBottom() + dy;

                        bubble.layout(left, top, right, bottom);

                        // The avatar is told on every move whether the bubble's center is inside
                        // its picture radius.
                        if (isOverAvatar(v)) {
                            avatarView.onBubbleOver();
                        } else {
                            avatarView.onBubbleOut();
                        }

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (touched) {
                            touched = false;
                            if (avatarView != null) {
                                avatarView.onBubbleTouchUp();
                            }
                            // The release rectangle is both the absorb test input and the start of
                            // the slide back to the slot.
                            BubbleRect fromRect = new BubbleRect(
                                    v.getLeft(),
                                    v.getTop(),
                                    v.getRight(),
                                    v.getBottom()
                            );
                            if (!tryAbsorb(index  /* bubbleIndex */, v, fromRect, targetRects.get(index))) {
                                Logger.logDebug("shiyong", "go to bubble");
                                animateBubbleTo(false, index, v, fromRect, targetRects.get(index));
                            }
                        }
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * A bubble counts as over the avatar when the distance from the layout center to the bubble's
     * center is below the avatar's picture radius. For center (350, 350) and bubble center (410,
     * 430), the distance is √(60² + 80²) = 100, so a radius of 120 counts as over.
     */
    private boolean isOverAvatar(View child) {
        int left = child.getLeft();
        int top = child.getTop();
        int right = child.getRight();
        int bottom = child.getBottom();
        BubbleRect rect = new BubbleRect(
                left, top, right, bottom
        );
        BubblePoint bubbleCenter = new BubblePoint(layoutWidth / 2, layoutHeight / 2);
        BubblePoint viewCenter = new BubblePoint(rect.left + (rect.right - rect.left) / 2, rect.top + (rect.bottom - rect.top) / 2);
        int xDistance = Math.abs(bubbleCenter.x - viewCenter.x);
        int yDistance = Math.abs(bubbleCenter.y - viewCenter.y);
        int distance = (int) Math.sqrt(Math.pow(xDistance, 2) + Math.pow(yDistance, 2));
        boolean isEnter = avatarView.getPictureRadius() > distance;
        if (!isEnter) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * Uses the same center-distance test as isOverAvatar but on the release rectangle; on a hit it
     * sets busy, reports the drop and starts the absorb, and returning true stops the caller from
     * sliding the bubble back itself.
     */
    private boolean tryAbsorb(final int absorbedIndex, View child, BubbleRect fromRect, BubbleRect toRect) {
        BubblePoint bubbleCenter = new BubblePoint(layoutWidth / 2, layoutHeight / 2);
        BubblePoint viewCenter = new BubblePoint(fromRect.left + (fromRect.right - fromRect.left) / 2, fromRect.top + (fromRect.bottom - fromRect.top) / 2);
        int xDistance = Math.abs(bubbleCenter.x - viewCenter.x);
        int yDistance = Math.abs(bubbleCenter.y - viewCenter.y);
        int distance = (int) Math.sqrt(Math.pow(xDistance, 2) + Math.pow(yDistance, 2));
        boolean isEnter = avatarView.getPictureRadius() > distance;
        if (!isEnter) {
            return false;
        }

        busy = true;
        if (innerCenterListener != null) {
            innerCenterListener.onBubbleDropped(absorbedIndex, ((TextView) child).getText().toString());
        }
        playAbsorbAnimation(absorbedIndex, child, fromRect, toRect);
        return true;
    }

    /**
     * Shrinks the bubble to nothing over 200 ms and reverses once back to full size, 400 ms in
     * all, then slides it from the drop rectangle to toRect with the absorb flag set.
     */
    public void playAbsorbAnimation(final int absorbedIndex, final View view, BubbleRect fromRect, Object toRect) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The absorbed bubble then goes back to its slot, which ends the absorb.
                animateBubbleTo(true, absorbedIndex, view, fromRect, toRect);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(scaleAnimation);
    }

    /**
     * Returns a random magnitude from 6 to 11 with a random sign, e.g. 9 or −9.
     */
    private int getRandom() {
        Random random = new Random();
        boolean nextBoolean = random.nextBoolean();
        if (nextBoolean) {
            return random.nextInt(6) + 6;
        }else {
            return (random.nextInt(6) + 6) * (-1);
        }
    }

    private int getRandomDp() {
        return dpToPx(getRandom());
    }

    private int dpToPx(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                getContext().getResources().getDisplayMetrics());
    }
    /**
     * Returns a random duration from 3000 to 4999 ms.
     */
    private int getRandomTime() {
        Random random = new Random();
        return random.nextInt(2000) + 3000;
    }

    /**
     *  返回所有气泡
     * @return 气泡列表
     */
    public List<BubbleView> getTextViews() {
        // The live list is returned, so changes made by a caller alter the bubbles this layout
        // tracks.
        return bubbleViews;
    }

    /**
     * Replaces every entry of the animator map with a new float animation for each bubble index;
     * the animations start as they are created.
     */
    public void prepareBubbleAnimations(List<BubbleView> texViews) {
        bubbleAnimators.clear();
        Logger.logDebug("shiyong", "texsize " + texViews.size());
        for (int i = 0; i < texViews.size(); i++) {
            BubbleView bubble = texViews.get(i);
            bubbleAnimators.put(i, createFloatAnimator(bubble));
        }
    }

    // 实现泡泡飘动的效果
    private AnimatorSet createFloatAnimator(View view) {
        // Each axis runs through 0, two random offsets and back to 0, so every restart begins
        // where the last cycle ended without a jump.
        List<Animator> animators = new ArrayList<>();
        // x轴移动
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", 0, getRandomDp(), getRandomDp(), 0);
        // The x and y axes get separate random durations, so each bubble's path drifts instead of
        // tracing one fixed loop.
        animatorX.setDuration(getRandomTime());
        animatorX.setRepeatCount(ValueAnimator.INFINITE);
        animatorX.setRepeatMode(ValueAnimator.RESTART);
        animatorX.setInterpolator(new LinearInterpolator());
        animatorX.start();
        animators.add(animatorX);

        // y轴移动
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", 0,  getRandomDp(), getRandomDp(), 0);

        animatorY.setDuration(getRandomTime());
        animatorY.setRepeatCount(ValueAnimator.INFINITE);
        animatorY.setRepeatMode(ValueAnimator.RESTART);
        animatorY.setInterpolator(new LinearInterpolator());
        animatorY.start();
        animators.add(animatorY);

        // 动画集在一起
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.start();
        return set;
    }

    /**
     * 开始气泡的水平和垂直方向的Animation
     * @param index
     * @param view
     */
    private void startBubbleAnimation(int index, View view) {
        // Restarting the child animators begins each axis again from translation 0.
        AnimatorSet set = bubbleAnimators.get(index);
        // Bubbles made by setTexts after the entrance have no float animation yet.
        if (set == null) {
            return;
        }
        List<Animator> animators = set.getChildAnimations();
        for (Animator animator : animators) {
            animator.start();
        }
    }

    /**
     * 停止气泡的move
     * @param index
     * @param view
     */
    private void stopBubbleAnimation(int index, final View view) {
        // Ends, then cancels each running axis animator, and does the same again 50 ms later for
        // any that are still running then.
        final AnimatorSet set = bubbleAnimators.get(index);
        if (set == null) {
            return;
        }
        for (Animator animator : set.getChildAnimations()) {
            if (animator.isRunning()) {
                animator.end();
                animator.cancel();
            }
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Animator animator : set.getChildAnimations()) {
                    if (animator.isRunning()) {
                        animator.end();
                        animator.cancel();
                    }
                }
            }
        }, 50);
    }
    /**
     * The map keys run from 0 to size − 1 as set by prepareBubbleAnimations, so this loop reaches
     * every stored set; a second pass runs 50 ms later.
     */
    public void stopAllBubbleAnimations() {
        for (int i = 0; i < bubbleAnimators.size(); i++) {
            AnimatorSet set = bubbleAnimators.get(i);
            if (set != null) {
                for (Animator animator : set.getChildAnimations()) {
                    if (animator != null && animator.isRunning()) {
                        animator.end();
                        animator.cancel();
                    }
                }
            }
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < bubbleAnimators.size(); i++) {
                    AnimatorSet set = bubbleAnimators.get(i);
                    if (set != null) {
                        for (Animator animator : set.getChildAnimations()) {
                            if (animator != null && animator.isRunning()) {
                                animator.end();
                                animator.cancel();
                            }
                        }
                    }
                }
            }
        }, 50);
    }

    /**
     * One Animation instance is shared, so every bubble grows over the same 400 ms.
     */
    private void scaleInBubbles(List<BubbleView> views) {
        // Each bubble grows from its own center. One Animation instance is shared by all bubbles.
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400);
        for (int i = 0; i < views.size(); i++) {
            BubbleView view = views.get(i);
            view.startAnimation(animation);
        }
    }

    /**
     * Zero duration with fill-after leaves every bubble drawn at zero scale, so they stay hidden
     * until another animation such as scaleInBubbles replaces it.
     */
    private void scaleOutBubbles(List<BubbleView> views) {
        ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(0);
        animation.setFillAfter(true);
        for (int i = 0; i < views.size(); i++) {
            BubbleView view = views.get(i);
            view.startAnimation(animation);
        }
    }

    private BubbleListener innerCenterListener;

    /**
     * Moves the view by relaying it out over 400 ms from fromRect to toRect, with moving set for
     * the duration to block touches; at the end its float animation restarts, and if absorb is set
     * the absorb finishes here.
     */
    private void animateBubbleTo(boolean absorb, final int index, final View view, Object fromRect, Object toRect) {
        ValueAnimator animator = ValueAnimator.ofObject(
                new BubbleRectEvaluator(),
                fromRect,
                toRect
        );
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                BubbleRect bubbleRect = (BubbleRect) animation.getAnimatedValue();
                view.layout(bubbleRect.left, bubbleRect.top, bubbleRect.right, bubbleRect.bottom);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                moving = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startBubbleAnimation(index, view);
                moving = false;
                // With playLoveXin the decor burst keeps busy set until its last image ends;
                // otherwise busy is cleared right away, and the absorbed callback fires either
                // way.
                if (absorb) {
                    if (playLoveXin) {
                        view.setBackgroundResource(R.drawable.textview_shape_blue);
                        startDecorAnimations();
                        showAddOne(view);
                    } else {
                        busy = false;
                    }
                    if (innerCenterListener != null && view instanceof TextView) {
                        innerCenterListener.onBubbleAbsorbed(index, ((TextView) view).getText().toString());
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(400);
        animator.start();
    }

    private void bindAvatarListener() {
        if (avatarView != null) {
            avatarView.setEnterFinishListener(enterListener);
        }
    }

    /**
     * Built from the current slots toward the same slots collapsed onto the center, with zero
     * duration; each update stores the value in bubbleRects and requests a layout, like the enter
     * animator.
     */
    private void setupRepositionAnimator() {
        repositionAnimator = ValueAnimator.ofObject(
                new ReverseRectsEvaluator(getContext()),
                targetRects,
                computeTargetRects(centerRect, targetRects)
        );
        repositionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bubbleRects = (List<BubbleRect>) animation.getAnimatedValue();
                requestLayout();
            }
        });
        repositionAnimator.setDuration(0);
    }

    /**
     * Because the center rectangle has zero size, each result is the slot's size centered on the
     * layout center: a 108 px slot with a center of 350 becomes 296 to 404 on both axes.
     */
    private List<BubbleRect> computeTargetRects(BubbleRect center, List<BubbleRect> targetRects) {
        List<BubbleRect> inCenterRects = new ArrayList<>();
        for (int i = 0; i < targetRects.size(); i++) {
            final BubbleRect rect = targetRects.get(i);
            int left = center.left - (rect.right - rect.left) / 2;
            int right = center.right + (rect.right - rect.left) / 2;
            int top = center.top - (rect.bottom - rect.top) / 2;
            int bottom = center.bottom + (rect.bottom - rect.top) / 2;
            inCenterRects.add(new BubbleRect(
                    left,
                    top,
                    right,
                    bottom
            ));
        }
        return inCenterRects;
    }

    /**
     * Repeated calls do nothing until the paused flag is cleared, which only happens in
     * resumeBubbles.
     */
    public void pauseBubbles() {
        if (!paused) {
            paused = true;
            if (avatarView != null) {
                avatarView.pause();
            }
        }
    }

    /**
     * Only acts after an entrance has finished. Clearing entered blocks touches, and the bubbles
     * are hidden at zero scale with their floats stopped, so the next onEnterFinish has to move
     * and scale them in again.
     */
    public void resumeBubbles() {
        if (entered) {
            if (repositionAnimator != null) {
                entered = false;
                paused = false;
                scaleOutBubbles(bubbleViews);
                stopAllBubbleAnimations();
            }
            if (avatarView != null) {
                avatarView.resume();
            }
        }
    }

    /**
     * Pass null to stop both callbacks; each use checks for null before calling.
     */
    public void setInnerCenterListener(BubbleListener listener) {
        this.innerCenterListener = listener;
    }

}
