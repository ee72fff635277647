/*
 * Draws a weather panel showing a dashed sun arc over a horizontal line, a spinning wind turbine,
 * wind, pressure and sunrise/sunset text, and a sun marker placed along the arc by the current
 * time. updateData copies the values out of the two beans, and onSizeChanged derives every size
 * from the view height and rebuilds the three paths. onDraw then only paints. Nothing is drawn
 * until both beans have been supplied. While the view is visible on screen, each frame posts the
 * next one, so the turbine keeps turning.
 */
package com.first.shiy.circleweather.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.first.shiy.circleweather.R;
import com.first.shiy.circleweather.bean.CityPollutionBean;
import com.first.shiy.circleweather.bean.CityWatherBean;
import com.first.shiy.circleweather.util.Logger;
import com.first.shiy.circleweather.util.TimeUtil;
import com.first.shiy.circleweather.util.TextPaintUtil;
import com.first.shiy.circleweather.util.WeatherIconMapper;


public class AstroView extends View {

	private int viewWidth;
	private int viewHeight;
	private float textOffset;
	private Path arcPath = new Path();
	private RectF arcBounds = new RectF();
	private Path handPath = new Path();
	private Path pointerPath = new Path();
	/**
	 * One paint is reused for every shape and label, so each step in onDraw sets the style,
	 * alignment, width and effect it needs instead of relying on what the last step left.
	 */
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Degrees the arc ends stay above the horizontal on each side; the arc sweeps 180 - 2 * 15 =
	 * 150 degrees.
	 */
	final float startAngle = 15;
	private CityPollutionBean pollution;
	private CityWatherBean weather;
	// handRotation runs from 0 to 1 (one full turn)
	private float handRotation, pointerLength;
	private float windSpeed = 0;
	private float windDegree = 0;
	private float pressure = 0;
	/**
	 * Epoch seconds, compared in onDraw against the clock divided by 1000.
	 */
	private long sunrise;
	private long sunset;
	private String sunriseText = "00:00";
	private String sunsetText = "00:00";
	private float arcRadius, baseY;
	private final float density;
	private final DashPathEffect dashEffect;
	private Rect visibleRect=new Rect();

	public AstroView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// Dashes and gaps are each 3 dp long, so the dash pattern looks the same at any screen
		// density.
		dashEffect = new DashPathEffect(new float[] { 3 * density,
				3 * density }, 1);
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Style.STROKE);
		textPaint.setStrokeWidth(density);
		textPaint.setTextAlign(Align.CENTER);

		if (isInEditMode()) {
			// editor initialize
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Until updateData has stored both beans, nothing is drawn and no further frame is
		// scheduled.
		if (pollution != null && weather != null) {
			float textSize = textPaint.getTextSize();
			textPaint.setColor(Color.WHITE);
			try {
				// draw arc
				textPaint.setStrokeWidth(density);
				textPaint.setStyle(Style.STROKE);
				textPaint.setPathEffect(dashEffect);
				canvas.drawPath(arcPath, textPaint);
				textPaint.setPathEffect(null);

				// draw wind speed
				textPaint.setColor(Color.WHITE);
				int saveCount = canvas.save();
				// Moves the origin to the tip of the mast: the mast is pointerLength tall and ends
				// on the horizontal line at baseY + textSize, and the turbine sits pointerLength
				// left of centre.
				canvas.translate(viewWidth / 2f - 1f * pointerLength, baseY
						+ textSize - pointerLength);

				textPaint.setStyle(Style.FILL);
				textPaint.setTextAlign(Align.LEFT);
				canvas.drawText(
						this.getResources().getString(R.string.wind_speed)
								+ ":" + windSpeed + "m/s ", textSize * 3,
						-textSize, textPaint);
				canvas.drawText(
						this.getResources().getString(R.string.direction)
								+ ":"
								+ WeatherIconMapper.getWindDirection(windDegree),
						textSize * 4, textSize, textPaint);
				textPaint.setStyle(Style.STROKE);
				canvas.drawPath(pointerPath, textPaint);
				canvas.rotate(handRotation * 360);
				// Advances the turbine a little each frame, with a floor so it still turns in calm
				// air; at 5 m/s it gains 0.005 of a turn per frame, so a full turn takes 200
				// frames.
				handRotation += Math.max(windSpeed, 0.75f) * 0.001f;
				if (handRotation > 1) {
					handRotation = 0;
				}
				textPaint.setStyle(Style.FILL);
				canvas.drawPath(handPath, textPaint);
				// Each blade is drawn 120 degrees from the previous one, giving three blades
				// around the hub.
				canvas.rotate(120);
				canvas.drawPath(handPath, textPaint);
				canvas.rotate(120);
				canvas.drawPath(handPath, textPaint);

				canvas.restoreToCount(saveCount);

				// draw horizontal straight line
				textPaint.setStyle(Style.STROKE);
				// The line spans 2 * arcRadius centred in the view, so its ends fall under the
				// ends of the arc.
				float standardLineHalf = viewWidth / 2f - arcRadius;

				canvas.drawLine(standardLineHalf, baseY + textSize,
						viewWidth - standardLineHalf, baseY + textSize,
						textPaint);

				// draw pressure and sunrise and sunset times
				textPaint.setStyle(Style.FILL);
				textPaint.setTextAlign(Align.RIGHT);
				canvas.drawText(this.getResources().getString(R.string.pressure)
						+ ":" + pressure + "hpa", viewWidth / 2f + arcRadius
						- 2.5f * textSize, baseY + textOffset, textPaint);
				textPaint.setTextAlign(Align.CENTER);
				canvas.drawText(this.getResources().getString(R.string.sunrise)
						+ sunriseText, viewWidth / 2f - arcRadius,
						10.5f * textSize + textOffset, textPaint);
				canvas.drawText(sunsetText
						+ this.getResources().getString(R.string.sunset),
						viewWidth / 2f + arcRadius, 10.5f * textSize
								+ textOffset, textPaint);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// draw sun
			try {
				long startSec = sunrise;
				long stopSec = sunset;

				final long nowSec = System.currentTimeMillis() / 1000;

				// The marker is drawn only between sunrise and sunset; outside that span the sun
				// is not shown.
				if (nowSec >= startSec && nowSec <= stopSec) {
					canvas.save();
					canvas.translate(viewWidth / 2f, textSize + arcRadius);

					// Maps the elapsed fraction of daylight onto the 150 degree arc, so at
					// half-way the angle is 15 + 0.5 * 150 = 90 and the sun sits at the top.
					float angle = startAngle
							+ (nowSec - startSec) / (float) (stopSec - startSec)
							* (180 - 2 * startAngle);
					float radius = 4.0f * density;

					canvas.rotate(angle);
					textPaint.setStyle(Style.FILL);
					textPaint.setStrokeWidth(density * 1.333f);

					// After the rotation, moving left by the radius lands on the arc, at the left
					// end for angle 15 and the right end for 165.
					canvas.translate(-arcRadius, 0f);

					// Undoes the rotation so the rays below stay aligned with the screen axes
					// wherever the sun is.
					canvas.rotate(-angle);

					canvas.drawCircle(0, 0, radius, textPaint);
					textPaint.setStyle(Style.STROKE);
					for (int i = 0; i < 8; ++i) {
						double a = Math.toRadians(45 * i);

						// Eight rays at 45 degree steps, each running from 1.6 to 1.6 * 1.4 = 2.24
						// times the disc radius.
						float inX = (float) (0 + Math.cos(a) * radius * 1.6f);
						float inY = (float) (0 + Math.sin(a) * radius * 1.6f);
						float outX = inX * 1.4f;
						float outY = inY * 1.4f;

						canvas.drawLine(inX + 0, inY + 0, outX + 0, outY + 0,
								textPaint);
					}

					canvas.restore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean shown=getGlobalVisibleRect(visibleRect);
			
			Logger.logDebug("backgroud", "shown" + isShown() + "getGlobalVisibleRect"
					+ getGlobalVisibleRect(visibleRect) + "local" + getLocalVisibleRect(visibleRect));
			// The next frame is posted only while part of the view is on screen, so an off-screen
			// view stops animating until it is drawn again.
			if (shown) {
				Logger.logDebug("backgroud", "refresh trdraw");
				ViewCompat.postInvalidateOnAnimation(this);
			}
		}

	}

	/**
	 * Both beans must be non-null for anything to change; with either one missing, only the time
	 * labels become NA and any earlier data stays in place.
	 */
	public void updateData(CityWatherBean wather, CityPollutionBean pollutionBean) {
		if (wather != null && pollutionBean != null) {
			this.weather = wather;
			this.windSpeed = (float) this.weather.getWind().getSpeed();
			this.windDegree = this.weather.getWind().getDeg();
			this.pressure = this.weather.getMain().getPressure();
			this.sunrise = this.weather.getSys().getSunrise();
			this.sunset = this.weather.getSys().getSunset();
			Logger.logDebug("CWF", "weather !=null");
			this.pollution = pollutionBean;
			// Sunrise and sunset are formatted in the time zone found from the pollution bean.
			String timeZoneString = TimeUtil.getTimeZoneId(pollutionBean);
			sunriseText = TimeUtil.formatTime(sunrise, timeZoneString);
			sunsetText = TimeUtil.formatTime(sunset, timeZoneString);
			Logger.logDebug("CWF", "pollutionBean !=null");
			requestLayout();
			// A view already drawn without data is drawn again, which also starts its frames.
			invalidate();
		} else {
			sunriseText = "NA";
			sunsetText = "NA";
			Logger.logDebug("CWF", "NA NA");
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		try {

			// Every size scales from one twelfth of the height, and the layout fills the height:
			// the line sits at 9.5 text sizes and the sun times at 10.5.
			float textSize = h / 12.0f;
			textPaint.setTextSize(textSize);
			textOffset = TextPaintUtil.getTextBaselineOffset(textPaint);

			// The paths are reset before rebuilding, so a size change replaces the old shapes
			// instead of adding to them.
			arcPath.reset();
			baseY = 8.5f * textSize;
			// The radius is chosen so that the arc ends land exactly on the line at baseY +
			// textSize. For a height of 240, textSize is 20, baseY is 170, and the radius is 170 /
			// (1 - sin 15) ≈ 229.4.
			arcRadius = (float) (baseY / (1 - Math.sin(Math
					.toRadians(startAngle))));
			arcBounds.left = w / 2f - arcRadius;
			arcBounds.top = textSize;
			arcBounds.right = w - arcBounds.left;
			arcBounds.bottom = arcBounds.top + 2 * arcRadius;

			arcPath.addArc(arcBounds, -180 + startAngle, 180 - 2 * startAngle);

			handPath.reset();
			float baseRadius = textSize * 0.2f;
			float platformHeight = textSize * 2f;
			float topRadius = baseRadius * 1.6f;
			// The blade has a round base of radius baseRadius, set topRadius above the hub. Two
			// curves from that base meet at a tip platformHeight higher.
			handPath.addArc(new RectF(-baseRadius, 0 - baseRadius - topRadius,
					baseRadius, baseRadius - topRadius), 0, 180);
			handPath.quadTo(-baseRadius * 1f, -platformHeight * 0.5f
					- topRadius, 0, -platformHeight - topRadius);
			handPath.quadTo(baseRadius * 1f, -platformHeight * 0.5f
					- topRadius, baseRadius, 0 - topRadius);
			handPath.close();

			pointerPath.reset();
			float pointerWidth = textSize * 0.25f;
			// The mast is a thin triangle pointing up to the hub from a base pointerLength below
			// it.
			pointerPath.moveTo(0, 0);
			pointerLength = textSize * 4;
			pointerPath.lineTo(pointerWidth, pointerLength);
			pointerPath.lineTo(-pointerWidth, pointerLength);
			pointerPath.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
