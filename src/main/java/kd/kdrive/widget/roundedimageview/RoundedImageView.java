/*
 * The mask is a path filled with INVERSE_WINDING, which covers the outside of its oval. It is
 * painted with DST_OUT, which clears the pixels it covers. Both settings are made once in the
 * constructor, while the oval is rebuilt on every draw from the current size and padding.
 */
package kd.kdrive.widget.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片照常绘制（setImageBitmap、setImageResource、setImageDrawable 都可以），
 * 再把内容区椭圆以外的部分擦掉。
 * （代替一个拿不到的圆角图片库，只画椭圆，没有边框和自定义属性。）
 */
public class RoundedImageView extends ImageView {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path maskPath = new Path();
	private final RectF oval = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		// Draw into a layer, then clear everything outside the oval of the content area.
		int save = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		oval.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h
				- getPaddingBottom());
		maskPath.reset();
		maskPath.addOval(oval, Path.Direction.CW);
		canvas.drawPath(maskPath, maskPaint);
		// Restoring composites the masked layer onto the real canvas; without the layer, DST_OUT
		// would also clear whatever had been drawn behind the view.
		canvas.restoreToCount(save);
	}
}
