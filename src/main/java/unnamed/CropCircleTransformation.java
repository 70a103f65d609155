/*
 * Picasso transformation that draws the source's centered square as an anti-aliased circle on a
 * new bitmap. It then recycles the input, as Picasso expects when a transformation returns a
 * different bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Transform a bitmap into a centered circular bitmap using a Canvas and a Paint.
 */
public class CropCircleTransformation implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());

		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		Bitmap result = Bitmap.createBitmap(size, size, source.getConfig());

		Canvas canvas = new Canvas(result);

		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The shader is shifted so that the centered square, not the top-left corner, sits under
		// the circle; for example, 300x200 gives x=50 and a translation of -50.
		if (x != 0 || y != 0) {
			Matrix matrix = new Matrix();
			matrix.setTranslate(-x, -y);
			shader.setLocalMatrix(matrix);
		}
		paint.setShader(shader);
		paint.setAntiAlias(true);

		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);

		source.recycle();

		return result;
	}

	@Override
	public String key() {
		// Fixed cache key, matching the parameter-free transform.
		return "CropCircleTransformation()";
	}
}
