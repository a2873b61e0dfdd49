/*
 * Draws a circular colour wheel as a square view and turns touches into colours. onSizeChanged
 * computes the centre, the wheel radius and the centre image radius from the view size, and scales
 * the two bitmaps that onDraw paints along with a ring marker. A touch in the ring between the
 * centre image and the wheel edge sets the hue from its angle and the saturation from its
 * distance, with value fixed at 1. The resulting colour is passed to a registered listener.
 * setColor moves the marker for a given colour.
 */
package ralbelia.btw.qh.fenda;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义View，pick color 调色盘
 * 
 */
public class ColorPicker extends View {

	// Paints按画笔对颜色轮。
	private Paint colorWheelPaint;

	// 将画点的画笔。
	private Paint dotPointPaint;

	// 中心图片和颜色轮图片
	private Bitmap colorPointBitmap, colorWheelBitmap;

	// 轮中心的'X'坐标。
	private float centX;

	// 颜色轮的半径
	private float colorWheelRadious;

	// 中心图片的半径
	private int colorPointRadius;

	// DOT点的半径。
	private int dotPointeRadius = 10;

	// 接触的颜色轮画点'X'坐标。
	private float touchX;

	// 接触的颜色轮画点'y'坐标
	private float touchY;

	// 当前颜色。
	private float[] colorHSV = { 0f, 1f, 1f };

	// 当前颜色值。
	private int color;

	/**
	 * Scaled by density in init and subtracted from the wheel radius after the bitmap is scaled,
	 * so the touch area is slightly smaller than the drawn wheel.
	 */
	private int paddingWidth = 5;//内边距
	
	// Event callback.
	private RoundnessWheelColorChangerListener mRoundnessWheelColorChangerListener;

	public ColorPicker(Context context) {
		super(context);
		init();
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorPicker(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		init();
	}

	/**
	 * Initializes the paints.
	 */
	private void init() {
		// Scale 密度
		dotPointeRadius *= getContext().getResources().getDisplayMetrics().density;
		//内边距
		paddingWidth *= getContext().getResources().getDisplayMetrics().density;
		// colorWheelPaint
		colorWheelPaint = new Paint();
		colorWheelPaint.setAntiAlias(true);
		colorWheelPaint.setDither(true);
		colorWheelPaint.setFilterBitmap(true);
		colorWheelPaint.setStyle(Paint.Style.FILL);

		// Current color 颜色
		color = Color.RED;

		// dotPointPaint 画笔
		dotPointPaint = new Paint();
		dotPointPaint.setStyle(Paint.Style.STROKE);

		// dotPoint大小
		float dotWidth = 3 * getContext().getResources().getDisplayMetrics().density;
		dotPointPaint.setStrokeWidth(dotWidth);

		// dotPoint颜色
		dotPointPaint.setColor(Color.argb(180, 0, 0, 0));
		// 抗锯齿
		dotPointPaint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 调用其父类的测量view
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// 取width和height中较小者，保持正方形。
		int size = Math.min(widthSize, heightSize);

		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		// 查找中心'X'坐标。
		centX = Math.min(width, height) / 2f;

		// 调整的颜色轮半径dotPoint半径。
		colorWheelRadious = centX - dotPointeRadius;

		// 找到颜色点的坐标。
		touchX = colorWheelRadious + dotPointeRadius;
		// Both coordinates equal centX, so the marker starts at the centre; for example, a 300 px
		// view with a 15 px dot gives centX 150, radius 135 and a marker at (150, 150).
		touchY = colorWheelRadious + dotPointeRadius;

		// The centre image radius is 30% of half the side, so 45 px for a 300 px view.
		colorPointRadius = (int) (0.3 * Math.min(width, height) / 2);

		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.picker_color_image);
		// The wheel bitmap is 2 × radius square; onDraw places it at (dotPointeRadius,
		// dotPointeRadius), so it spans centX ± radius.
		colorWheelBitmap = Bitmap.createScaledBitmap(mBitmap, (int) colorWheelRadious * 2, (int) colorWheelRadious * 2, true);

		mBitmap.recycle();

		Bitmap mPointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_basin_icon);
		colorPointBitmap = Bitmap.createScaledBitmap(mPointBitmap, colorPointRadius * 2, colorPointRadius * 2, true);
		// 颜色盘内边距
		colorWheelRadious = colorWheelRadious - paddingWidth;
		mPointBitmap.recycle();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { // 获取点击时x,y坐标
		int x = (int) event.getX();
		int y = (int) event.getY();
		// 找到的距离中心。
		float cx = x - centX;
		// centX is also used for y because onMeasure keeps the view square.
		float cy = y - centX;
		double d = Math.sqrt(cx * cx + cy * cy);

		// Only the ring between the centre image and the wheel edge reacts; other touches are
		// still consumed because the method returns true.
		if (d < colorWheelRadious && d > colorPointRadius) {
			// 找到角度，以制定的颜色。
			if (cy <= 0) {
				// Screen y grows downward, so -cy is used: a point straight above the centre (cx
				// 0, cy -50) gives atan2(50, 0) = 90°, and points below the centre map to
				// 180..360°.
				colorHSV[0] = (float) Math.toDegrees(Math.atan2(-cy, cx));
			} else {
				colorHSV[0] = (float) (Math.toDegrees(Math.atan2(cy, -cx)) + 180f);
			}

			// 找到需要绘制接触点的坐标。
			if (d > colorWheelRadious) {
				if (cy <= 0) {
					touchX = centX - (float) Math.cos(Math.atan2(-cy, cx) + Math.PI) * colorWheelRadious;
					touchY = centX + (float) Math.sin(Math.atan2(-cy, cx) + Math.PI) * colorWheelRadious;
				} else {
					touchX = centX - (float) Math.cos(Math.atan2(cy, -cx)) * colorWheelRadious;
					touchY = centX + (float) Math.sin(Math.atan2(cy, -cx)) * colorWheelRadious;
				}
			} else {
				touchX = x;
				touchY = y;
			}
			invalidate();
			// Saturation is the distance as a fraction of the radius, for example d 65 with radius
			// 130 gives 0.5.
			colorHSV[1] = (float) (d / colorWheelRadious);
			colorHSV[2] = 1;

			// 改变监听器
			if (mRoundnessWheelColorChangerListener != null) {
				// The stored colour is recomputed only when a listener is registered, so getColor
				// follows touches only in that case.
				color = Color.HSVToColor(colorHSV);
				mRoundnessWheelColorChangerListener.onWheelColorChangle(color);
			}
		}
		return true;
	}

	/**
	 * 获取点击坐标颜色值
	 */
	public int getColor() {
		return color;
	}

	/**
	 * 更新颜色位置
	 */
	public void setColor(int color) {
		// Update the color.
		this.color = color;
		// The local array shadows the field, and only hue and saturation are copied into it.
		float[] colorHSV = { 0f, 1f, 1f };
		Color.colorToHSV(color, colorHSV);

		this.colorHSV[0] = colorHSV[0];
		this.colorHSV[1] = colorHSV[1];
		// Update the touch point.
		float hueAngle = (float) Math.toRadians(colorHSV[0]);
		// This inverts the touch mapping: -cos(h+π) equals cos h and sin(h+π) equals -sin h, so
		// hue 90° at saturation 1 puts the marker one radius straight above the centre.
		touchX = (int) (-Math.cos(hueAngle + Math.PI) * colorHSV[1] * colorWheelRadious) + centX;
		touchY = (int) (Math.sin(hueAngle + Math.PI) * colorHSV[1] * colorWheelRadious) + centX;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 按设定的画笔画颜色轮盘
		canvas.drawBitmap(colorWheelBitmap, dotPointeRadius, dotPointeRadius, colorWheelPaint);
		// 绘制颜点
		canvas.drawCircle(touchX, touchY, dotPointeRadius, dotPointPaint);
		// 中心图片
		canvas.drawBitmap(colorPointBitmap, centX - colorPointRadius, centX - colorPointRadius, colorWheelPaint);
	}

	/**
	 * Sets the color change listener.
	 */
	public void setOnRoundnessWheelColorChangerListener(RoundnessWheelColorChangerListener listener) {
		mRoundnessWheelColorChangerListener = listener;
	}

	/**
	 * 颜色监听接口定义
	 * 
	 */
	public interface RoundnessWheelColorChangerListener {
		/**
		 * Receives the ARGB colour built with Color.HSVToColor.
		 */
		public void onWheelColorChangle(int wheelColor);
	}

	// 回收内存
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Both scaled bitmaps are released when the view leaves the window.
		colorWheelBitmap.recycle();
		colorPointBitmap.recycle();
	}
}
