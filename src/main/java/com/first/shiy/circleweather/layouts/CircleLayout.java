/*
 * Lays out one centre child and arranges the remaining children evenly around a ring. Dragging or
 * flinging turns the ring by changing the shared currentAngle and requesting a new layout.
 * onMeasure sets the square size, the diameter and the child size that onLayout then uses.
 * dispatchTouchEvent turns finger movement into changes of angle. When the finger lifts fast
 * enough, it posts a FlingRunnable that keeps turning the ring while slowing down. A click on the
 * centre child is passed to the registered OnMenuItemClickListener.
 */
package com.first.shiy.circleweather.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.first.shiy.circleweather.util.Logger;

public class CircleLayout extends ViewGroup {
	private final String centerTag = "Center";
	private final String childTag = "Child";
	private final int sectionCount = 2;
	private final float sizeRatio = 0.2f;
	private final String logTag = "CircleLayout";
	/**
	 * Extra distance added to the ring radius; it is also added twice to the measured size and
	 * subtracted twice from the space used for child size.
	 */
	private int childCenterDistance;

	private int diameter;
	private int flingableValue = 300; // change this for
										// scrolling
										// sensitivity
	private float ringPadding = 20;

	/**
	 * Start angle for the first ring child, in degrees, measured clockwise because screen y grows
	 * downward.
	 */
	private double currentAngle = 0; // keep track
										// of current
										// angle in
										// our dynamic
										// layout of
										// items
	private boolean flinging = false;

	private FlingRunnable flingRunnable;

	private float touchDownX, touchDownY, velocity;
	private long touchDownTime;
	private int centerChildId;
	private OnMenuItemClickListener menuItemClickListener;

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int wm = MeasureSpec.getMode(widthMeasureSpec);

		int h = MeasureSpec.getSize(heightMeasureSpec);
		int hm = MeasureSpec.getMode(heightMeasureSpec);

		int sizeToUse = 0;

		// Otherwise the size grows from a base width. For a 1080 x 1920 screen with no minimum
		// set, the base is 216; it becomes 217 if the base height is odd; then 2 *
		// childCenterDistance is added; then it is multiplied by 1.5, and the compound assignment
		// truncates the result back to int (324 when the distance is 0).
		if (wm == MeasureSpec.EXACTLY && hm == MeasureSpec.EXACTLY) {
			// both width and height are fixed sizes, so lets use these
			sizeToUse = Math.min(w, h);
		} else {

			// get data if set directly via XML
			int wXML = getSuggestedMinimumWidth();
			int hXML = getSuggestedMinimumHeight();

			if (wXML == 0) {
				wXML = getDefaultWidth();
			}
			if (hXML == 0) {
				hXML = getDefaultWidth();
			}

			int finalInt = wXML;

			// bump the size by one when the height is odd
			if (hXML % sectionCount != 0) {
				finalInt++;
			}

			sizeToUse = finalInt;
			sizeToUse += childCenterDistance * 2;
			sizeToUse *= 1.5;
		}
		Logger.logDebug(logTag, "CircleLayout's width=height= " + sizeToUse);

		this.setMeasuredDimension(sizeToUse, sizeToUse);

		// Ring padding comes off the measured side: 324 - 20 gives a diameter of 304. With no
		// extra distance, each child is then (304 - 0) / 3 = 101 pixels square.
		diameter = (int) (Math.max(getMeasuredWidth(), getMeasuredHeight()) - ringPadding);
		Logger.logDebug(logTag, "diameter of our circle " + sizeToUse);

		final int count = getChildCount();

		int childSize = (diameter - childCenterDistance * 2)
				/ (sectionCount + 1);
		Logger.logDebug(logTag, "childSize= " + childSize);
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// split out center and child of "menu" to make the item's
				// larger

				int wms;
				if (child.getId() == centerChildId) {
					wms = MeasureSpec.makeMeasureSpec(childSize,
							MeasureSpec.EXACTLY);
				} else {
					wms = MeasureSpec.makeMeasureSpec(childSize,
							MeasureSpec.EXACTLY);
				}
				int hms = wms;

				child.measure(wms, hms);
			}
		}
	}

	public interface OnMenuItemClickListener {
		void onItemClick(View view);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int widthSpec = diameter;
		final int count = getChildCount();
		int childSize = (diameter - childCenterDistance * 2)
				/ (sectionCount + 1);

		// Expects exactly one child tagged Center, and spaces the others evenly around 360
		// degrees.
		final float degrees = (float) 360 / (getChildCount() - 1); // -1 here
																	// for
																	// center
																	// child

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getTag().equals(centerTag)) {
				if (child != null) {
					final int childLeft = (widthSpec / 2)
							- (child.getMeasuredWidth() / 2);
					final int childTop = childLeft;
					final int childRight = childLeft
							+ child.getMeasuredWidth();
					final int childBottom = childRight;

					// The click listener is set again on every layout pass.
					child.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (menuItemClickListener != null) {
								menuItemClickListener.onItemClick(v);
							}
						}
					});
					child.layout(childLeft, childTop, childRight, childBottom);
				}
			} else {
				if (child.getVisibility() != View.GONE) {
					// Place the childs in circle
					currentAngle %= 360.0f;

					// With the numbers above: 152 - 50 - 20 + 0 = 82 pixels from the centre to
					// each child's middle.
					final float radius = (widthSpec / 2f) - (childSize / 2)
							- ringPadding + childCenterDistance;

					final int childLeft = widthSpec
							/ 2
							+ (int) Math
									.round(radius * Math.cos(Math
											.toRadians(currentAngle)) - (0.5f * childSize));
					final int childTop = widthSpec
							/ 2
							+ (int) Math
									.round(radius * Math.sin(Math
											.toRadians(currentAngle)) - (0.5f * childSize));

					// Place the child
					child.layout(childLeft, childTop, childLeft + childSize,
							childTop + childSize);

					currentAngle += degrees;
				}

			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();
		boolean result = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = x;
			touchDownY = y;
			touchDownTime = System.currentTimeMillis();
			velocity = 0;
			// A down event that stops a running fling returns before the children see it, so it
			// cannot click anything.
			if (flinging) {
				// a touch that stops a fling is consumed here
				removeCallbacks(flingRunnable);
				flinging = false;
				return result;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final float a1 = angleOf(touchDownX, touchDownY);
			final float a2 = angleOf(x, y);

			// asin only gives the vertical part of the angle, so it grows with downward movement
			// on both halves. On the right half that means clockwise, and on the left half
			// counter-clockwise, hence the reversed difference there.
			if (quadrantOf(x, y) == 1 || quadrantOf(x, y) == 4) {
				currentAngle += (a2 - a1);

				velocity += (a2 - a1);
			} else {
				currentAngle += (a1 - a2);

				velocity += (a1 - a2);
			}

			requestLayout();

			// The reference point moves with the finger, so each move adds only the change since
			// the previous event.
			touchDownX = x;
			touchDownY = y;

			break;
		case MotionEvent.ACTION_UP:
			// Converts the total drag in degrees into degrees per second over the whole touch. For
			// example, 60 degrees over 150 ms gives 400, which is above the default 300 and starts
			// a fling.
			final float flingVelocity = velocity * 1000
					/ (System.currentTimeMillis() - touchDownTime);
			if (Math.abs(flingVelocity) > flingableValue && !flinging) {
				flingRunnable = new FlingRunnable(flingVelocity);
				post(flingRunnable);
				ev.setAction(MotionEvent.ACTION_CANCEL);
				break;
			}
			// a real drag reaches the children as a cancel, not as a click
			if (Math.abs(velocity) > 3) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		result = super.dispatchTouchEvent(ev);

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claiming every event lets the layout keep receiving the gesture even when no child takes
		// the down event.
		return true;

	}

	// given the touch screen points, we need to determine the angle in our
	// circle
	private float angleOf(final float x, final float y) {
		// center of view
		final double centerX = diameter / 2.0d;
		final double centerY = diameter / 2.0d;

		final double refX = x - centerX;
		final double refY = y - centerY;
		// the center itself has no direction; it counts as angle 0
		if (refX == 0 && refY == 0) {
			return 0;
		}

		// The result lies between -90 and 90 and says nothing about left or right; quadrantOf
		// supplies that.
		return (float) (Math.asin(refY / Math.hypot(refX, refY)) * 180.0 / Math.PI);
	}

	/**
	 * Quadrants go counter-clockwise from top-right (1) to bottom-right (4), in screen coordinates
	 * where y grows downward.
	 */
	private int quadrantOf(final float x, final float y) {
		final int refX = (int) (x - diameter / 2);
		final int refY = (int) (y - diameter / 2);
		if (refX >= 0) {
			if (refY >= 0) {
				return 4;
			} else {
				return 1;
			}
		} else {
			if (refY >= 0) {
				return 3;
			} else {
				return 2;
			}
		}
	}

	private class FlingRunnable implements Runnable {
		private float velocity;

		public FlingRunnable(float velocity) {
			this.velocity = velocity;
		}

		@Override
		public void run() {
			// The fling stops once the speed drops below 20 degrees per second, which also clears
			// the flag that touch handling checks.
			if ((int) Math.abs(velocity) < 20) {
				flinging = false;
				return;
			}
			flinging = true;

			// Every 30 ms the ring turns by one thirtieth of the speed, and the speed is divided
			// by 1.0666. A fling that starts at 400 therefore runs for about 47 steps, roughly 1.4
			// seconds.
			currentAngle += velocity / 30;
			velocity /= 1.0666f;

			postDelayed(this, 30);
			requestLayout();

		}
	}

	public void setFlingableValue(int flingableValue) {
		this.flingableValue = flingableValue;
	}

	/**
	 * Sets the ring padding used in the next measure and layout. This is separate from the view
	 * padding set by the four-argument method.
	 */
	public void setPadding(float ringPadding) {
		this.ringPadding = ringPadding;
	}

	/**
	 * Fallback base size used when the XML gives no minimum: a fifth of the smaller screen
	 * dimension.
	 */
	private int getDefaultWidth() {
		Display display = ((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);

		// sizeRatio determines the size of our layout in relation to the
		// smallest screen dimension
		return (int) (Math.min(displaymetrics.widthPixels,
				displaymetrics.heightPixels) * sizeRatio);
	}

	public void setchildCenterDistance(int distance) {
		this.childCenterDistance = distance;
	}

}
