/*
 * Draws a gauge in onDraw from a few settings fields. Each setter stores its value and calls
 * invalidate(), so the next frame uses it. angleOf is the single mapping from a speed to a canvas
 * angle, and the ranges, ticks and needle all use it. setSpeed either jumps or runs a
 * ValueAnimator whose updates write the speed field and redraw. One Paint is reused by every
 * drawing step, so each step sets the style, colour and width it needs.
 */
package com.english.speedometertest;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Analog speedometer dial: a 240 degree scale from 0 to the max speed with coloured ranges,
 * major ticks with labels, minor ticks between them and a needle at the current speed.
 */
public class SpeedometerView extends View {

	/**
	 * Canvas angles run clockwise from the positive x axis with y pointing down, so 150 is lower
	 * left. Adding the 240 degree sweep ends at 390, the same as 30, lower right, passing over the
	 * top.
	 */
	private static final float START_ANGLE = 150;
	private static final float SWEEP_ANGLE = 240;

	private double maxSpeed = 100;
	private double majorTickStep = 20;
	private int minorTicks = 1;
	private double speed;
	private LabelConverter labelConverter;
	/**
	 * Each entry is {begin, end, color}; the colour int is stored as a double and cast back in
	 * onDraw, which keeps every int value exact.
	 */
	private final List<double[]> ranges = new ArrayList<double[]>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;

	public SpeedometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Moves the needle to the speed, limited to 0..max speed, gliding there when animate. */
	public void setSpeed(double speed, boolean animate) {
		// The clamp uses the max speed in force at this call; with max 100, 130 becomes 100 and -5
		// becomes 0.
		double target = Math.max(0, Math.min(maxSpeed, speed));
		// Cancelling first stops an older glide from writing its values over the new target,
		// whether the new speed jumps or glides.
		if (animator != null) {
			animator.cancel();
		}
		if (!animate) {
			this.speed = target;
			invalidate();
			return;
		}
		// Starts from the current speed field, which may be a midpoint left by a cancelled glide,
		// so the needle moves on from where it is drawn; values pass through float.
		animator = ValueAnimator.ofFloat((float) this.speed, (float) target);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				SpeedometerView.this.speed = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void setLabelConverter(LabelConverter labelConverter) {
		this.labelConverter = labelConverter;
		invalidate();
	}

	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
		invalidate();
	}

	public void setMajorTickStep(double majorTickStep) {
		this.majorTickStep = majorTickStep;
		invalidate();
	}

	/** Number of minor ticks drawn between two major ticks. */
	public void setMinorTicks(int minorTicks) {
		this.minorTicks = minorTicks;
		invalidate();
	}

	public void addColoredRange(double begin, double end, int color) {
		ranges.add(new double[] {begin, end, color});
		invalidate();
	}

	/**
	 * With max 100, speed 0 gives 150, 50 gives 270 (straight up) and 100 gives 390.
	 */
	private float angleOf(double value) {
		return START_ANGLE + (float) (value / maxSpeed) * SWEEP_ANGLE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a 400 by 300 view the radius is 150 * 0.9 = 135 px, and band, the rim width, is 10.8
		// px.
		float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float band = radius * 0.08f;

		// Coloured ranges as a band along the rim.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(band);
		float r = radius - band / 2;
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		for (double[] range : ranges) {
			paint.setColor((int) range[2]);
			// The sweep is the angle difference; with max 100 a range from 60 to 100 starts at 294
			// and sweeps 96 degrees.
			canvas.drawArc(oval, angleOf(range[0]), angleOf(range[1]) - angleOf(range[0]), false, paint);
		}

		// Major ticks with labels, minor ticks between them.
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(radius * 0.12f);
		// With step 20 and 1 minor tick, minorStep is 10 and count is round(100 / 10) = 10, so i
		// runs 0 to 10 and every even i (0, 20, ... 100) is major.
		double minorStep = majorTickStep / (minorTicks + 1);
		int count = (int) Math.round(maxSpeed / minorStep);
		for (int i = 0; i <= count; i++) {
			boolean major = i % (minorTicks + 1) == 0;
			double angle = Math.toRadians(angleOf(i * minorStep));
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			float inner = radius - band - (major ? radius * 0.12f : radius * 0.06f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(major ? radius * 0.02f : radius * 0.01f);
			canvas.drawLine(cx + cos * (radius - band), cy + sin * (radius - band),
					cx + cos * inner, cy + sin * inner, paint);
			if (major && labelConverter != null) {
				// Labels sit a further 0.12 radius inward from the inner end of the major tick.
				float lr = inner - radius * 0.12f;
				paint.setStyle(Paint.Style.FILL);
				// Ascent is negative, so subtracting half of ascent plus descent moves the
				// baseline until the text is centred vertically on the label point, as CENTER
				// alignment centres it horizontally.
				canvas.drawText(labelConverter.convert(i * minorStep, maxSpeed),
						cx + cos * lr, cy + sin * lr - (paint.ascent() + paint.descent()) / 2, paint);
			}
		}

		// Needle and hub.
		double angle = Math.toRadians(angleOf(speed));
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(radius * 0.03f);
		// The stroke style is set again because the label step may have left the paint on FILL;
		// the needle ends at three quarters of the radius.
		canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius * 0.75f,
				cy + (float) Math.sin(angle) * radius * 0.75f, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, radius * 0.08f, paint);
	}
}
