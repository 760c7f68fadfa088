/*
 * Draws a color swatch that shows one color two ways: the left half fully opaque, and the right
 * half with the color's own alpha over a tiled checker pattern, all inside an optional border. The
 * constructor reads the border color, border width and square size from styled attributes and
 * builds the pattern shader once. onSizeChanged splits the padded area into the two halves that
 * onDraw paints, and setColor updates both color paints and requests a redraw.
 */
package com.syvoria.screenfilter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.syvoria.screenfilter.R;

public class ColorView extends View {

	private static final int SQUARE_SIZE = 8;
	private static final int BORDER_WIDTH = 2;
	private static final int SQUARE_COLOR = 0x50FFFFFF;
	private static final int BORDER_COLOR = 0xFF606060;
	
	/**
	 * mDrawingRect is the padded area, mColorRect the left half inside the border and mColorRect2
	 * the right half.
	 */
	private RectF mDrawingRect = new RectF();
	private RectF mColorRect = new RectF();
	private RectF mColorRect2 = new RectF();
	
	private int mBorderWidth;
	
	private Paint mPatternPaint = new Paint();
	private Paint mBorderPaint = new Paint();
	private Paint mColorPaint = new Paint();
	private Paint mColorPaint2 = new Paint();
	
	public ColorView(Context context) {
		this(context, null);
	}

	public ColorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Fully transparent until setColor runs, so at first the right half shows only the
		// pattern.
		mColorPaint2.setColor(0x00000000);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorView, defStyle, 0);
		int value = a.getColor(R.styleable.ColorView_border_color, BORDER_COLOR);
		mBorderPaint.setColor(value);
		value = a.getDimensionPixelSize(R.styleable.ColorView_border_width, BORDER_WIDTH);
		mBorderWidth = value;

		value = a.getDimensionPixelSize(R.styleable.ColorView_square_size, SQUARE_SIZE);
		mPatternPaint.setShader(generatePattern(value));
		
		// The TypedArray must be recycled once every attribute has been read.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The border is painted as one filled rectangle, and the halves painted next cover all of
		// it except an outer ring mBorderWidth pixels wide.
		if (mBorderWidth > 0) { // draw the border
			canvas.drawRect(mDrawingRect, mBorderPaint);
		}
		
		// The pattern must go down before the translucent paint so that it shows through the right
		// half.
		canvas.drawRect(mColorRect2, mPatternPaint); // draw the pattern
		canvas.drawRect(mColorRect, mColorPaint); // draw the color (no transp.)
		canvas.drawRect(mColorRect2, mColorPaint2); // draw the color (transp.)
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size carried by each spec whatever its mode, so the view fills what the parent
		// offers.
		int w = MeasureSpec.getSize(widthMeasureSpec);
	    int h = MeasureSpec.getSize(heightMeasureSpec);
	    setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// setup the rectangles
		mDrawingRect.left = getPaddingLeft();
		mDrawingRect.right = w - getPaddingRight();
		mDrawingRect.top = getPaddingTop();
		mDrawingRect.bottom = h - getPaddingBottom();
		
		mColorRect.left = mDrawingRect.left + mBorderWidth;
		mColorRect.top = mDrawingRect.top + mBorderWidth;
		mColorRect.bottom = mDrawingRect.bottom - mBorderWidth;
		mColorRect.right = mDrawingRect.right - mBorderWidth;
		
		mColorRect2.left = mColorRect.left;
		mColorRect2.top = mColorRect.top;
		mColorRect2.bottom = mColorRect.bottom;
		mColorRect2.right = mColorRect.right;
		
		// Example: width 100, no padding and border 2 give an inner span of 2..98 and a middle of
		// 48, so the left half ends at 50 and the right half starts at 50.
		float middle = (mColorRect.right - mColorRect.left) / 2f;
		mColorRect2.left += middle;
		mColorRect.right -= middle;
	}
	
	public void setColor(int newColor) {
		// Forcing the alpha byte to 0xFF gives the opaque copy for the left half, while the right
		// half keeps the caller's alpha.
		mColorPaint.setColor(0xFF000000 | newColor);
		mColorPaint2.setColor(newColor);
		invalidate();
	}

	private static Shader generatePattern(int squareSizePx) {
		// The tile is two squares wide and two high, and the alternating row and column flags
		// place squares at row 0 column 1 and row 1 column 0, which REPEAT tiling turns into a
		// checkerboard.
		Bitmap bitmap = Bitmap.createBitmap(squareSizePx * 2, squareSizePx * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect rect = new Rect();
		boolean swapRow = true, swapColumn;
		Paint pGray = new Paint();
		pGray.setColor(SQUARE_COLOR);
		
		for (int row = 0 ; row <= 2 ; row++) {
			swapColumn = swapRow;
			for (int column = 0 ; column <= 2 ; column++) {
				if (!swapColumn) {
					rect.top = row * squareSizePx;
					rect.left = column * squareSizePx;
					rect.bottom = rect.top + squareSizePx;
					rect.right = rect.left + squareSizePx;
					canvas.drawRect(rect, pGray);
				}
				swapColumn = !swapColumn;
			}
			swapRow = !swapRow;
		}
		
		return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	}
}
