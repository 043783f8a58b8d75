/*
 * A progress dialog whose content is a square PieView sized to a third of getMinimumSideOfScreen.
 * onDraw strokes an outer ring and then fills a sector that starts at the top and sweeps clockwise
 * through 360 times the stored fraction. Colours come from the Builder, which the dialog keeps and
 * reads on every draw. setPiePercentage may be called before the dialog is created; the value is
 * kept and drawn once the view exists.
 */
package com.briroto.videoeffect.ProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * Progress dialog that draws a ring and, within it, a pie sector for the fraction last given to
 * setPiePercentage (0 to 1).
 */
public class ACProgressPie extends ACProgressBaseDialog {

	private Builder mBuilder;
	private float mPercentage;
	private View mPieView;

	private ACProgressPie(Builder builder) {
		super(builder.mContext);
		mBuilder = builder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Example: a minimum side of 1080 gives 1080 / 3 = 360 pixels each way.
		int size = getMinimumSideOfScreen(getContext()) / 3;
		mPieView = new PieView(getContext());
		setContentView(mPieView, new ViewGroup.LayoutParams(size, size));
	}

	public void setPiePercentage(float percentage) {
		mPercentage = percentage;
		// Before onCreate there is no view to redraw; the stored value is used on the first draw.
		if (mPieView != null) {
			mPieView.invalidate();
		}
	}

	private class PieView extends View {
		private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private RectF mOval = new RectF();

		PieView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The ring is a twentieth of the width. For 360 px it is 18, so the oval runs from 18
			// to 342; because the stroke is centred on that edge, the ring covers 9 to 27 on each
			// side.
			float ring = getWidth() / 20f;
			mOval.set(ring, ring, getWidth() - ring, getHeight() - ring);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(ring);
			mPaint.setColor(mBuilder.mRingColor);
			canvas.drawOval(mOval, mPaint);

			// Insetting by two ring widths leaves a gap between ring and pie: with 18, the pie
			// oval spans 54 to 306.
			mOval.inset(ring * 2, ring * 2);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mBuilder.mPieColor);
			// Starting at -90 puts the sector's start at twelve o'clock. A fraction of 0.25 sweeps
			// 90 degrees, and 1 draws a full disc joined to the centre.
			canvas.drawArc(mOval, -90, 360 * mPercentage, true, mPaint);
		}
	}

	public static class Builder {
		private Context mContext;
		/**
		 * Both colours default to white when the builder is not told otherwise.
		 */
		private int mRingColor = Color.WHITE;
		private int mPieColor = Color.WHITE;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder ringColor(int ringColor) {
			mRingColor = ringColor;
			return this;
		}

		public Builder pieColor(int pieColor) {
			mPieColor = pieColor;
			return this;
		}

		/**
		 * Only ACProgressConstant.PIE_MANUAL_UPDATE, the type the app asks for, is drawn: the pie
		 * moves when setPiePercentage is called.
		 */
		public Builder updateType(int updateType) {
			return this;
		}

		public ACProgressPie build() {
			return new ACProgressPie(this);
		}
	}
}
