/*
 * onDraw clips the image to the largest circle that fits, then draws a ring over it and, when
 * verified, a filled badge circle. Both setters invalidate, so a change shows at the next draw.
 */
package com.zendavo.uiandlogic.live.looker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Round avatar with a coloured ring; a verified user gets a small badge at the lower right. */
public class RoundedImageView extends ImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private boolean verified;
    private int borderColor = 0xffffffff;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP fills the view, so the clipped circle has no empty edges.
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 2dp ring width, converted to pixels.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        badgePaint.setColor(0xff2f9bff);
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        // save and restore confine the clip to the image, so the ring and the badge are drawn
        // without it.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        borderPaint.setColor(borderColor);
        // Inset by half the stroke so the ring stays inside the view; e.g. r 50 and a stroke of 6
        // give a radius of 47.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - borderPaint.getStrokeWidth() / 2, borderPaint);
        if (verified) {
            // The badge radius is a quarter of r, centred r/4 in from the bottom-right corner;
            // e.g. a 100px view gives a 12.5px badge at (87.5, 87.5).
            canvas.drawCircle(getWidth() - r / 4, getHeight() - r / 4, r / 4, badgePaint);
        }
    }
}
