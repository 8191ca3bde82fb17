/*
 * ImageView that clips its image to a rounded rectangle or an oval and can draw a border on top,
 * configured from XML attributes. clipPath rebuilds the shape at the current size for each draw.
 * onDraw always clips the image, while draw also clips the background when round_background is
 * set.
 */
package com.dalvadex.welife.custom.roundimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvadex.welife.R;

/**
 * 圆角/圆形图片（头像）
 * <P>属性：corner_radius 圆角、border_width 边框宽、border_color 边框色、round_background 背景也裁圆、is_oval 圆形</P>
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius = 0;
	private float borderWidth = 0;
	private int borderColor = Color.BLACK;
	private boolean roundBackground = false;
	private boolean isOval = false;

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final Path path = new Path();

	public RoundedImageView(Context context) {
		// With this constructor all settings keep their defaults, radius 0 and no border, so the
		// clip is the plain rectangle.
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Sizes are read as whole pixels from the dimension attributes.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK);
		roundBackground = a.getBoolean(R.styleable.RoundedImageView_round_background, false);
		isOval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);
		a.recycle();
	}

	/** 裁剪区域：圆形或圆角矩形 */
	private Path clipPath() {
		// The shared rect and path are reset and reused on each draw instead of being allocated
		// per frame.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		if (isOval) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		return path;
	}

	@Override
	public void draw(Canvas canvas) {
		if (roundBackground) {
			// Clipping around super.draw also clips the background; save and restoreToCount keep
			// the clip from leaking into later drawing.
			int save = canvas.save();
			canvas.clipPath(clipPath());
			super.draw(canvas);
			canvas.restoreToCount(save);
		} else {
			super.draw(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(clipPath());
		super.onDraw(canvas);
		// Restoring before the border is drawn means the border itself is not clipped by the
		// onDraw clip.
		canvas.restoreToCount(save);

		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			// The stroke is centred on its path, so insetting by half the width keeps it inside
			// the view: a width of 4 insets by 2, and the stroke spans 0 to 4 at each edge.
			float half = borderWidth / 2;
			rect.set(half, half, getWidth() - half, getHeight() - half);
			if (isOval) {
				canvas.drawOval(rect, borderPaint);
			} else {
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
			}
		}
	}
}
