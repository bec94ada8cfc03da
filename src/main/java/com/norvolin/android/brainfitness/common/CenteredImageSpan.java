/*
 * Image span that centres its drawable on the text's vertical middle instead of sitting it on the
 * baseline, both when measuring the line and when drawing.
 */
package com.norvolin.android.brainfitness.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
  public CenteredImageSpan(Drawable drawable) {
    super(drawable);
  }

  /**
   * Draws the drawable vertically centered on the text line
   */
  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
      Paint paint) {

    Drawable drawable = getDrawable();
    // save and restore confine the translate to this span, so later text draws at its own origin.
    canvas.save();

    Paint.FontMetricsInt fmi = paint.getFontMetricsInt();

    int textHeight = fmi.descent - fmi.ascent;
    int drawableHeight = drawable.getBounds().bottom - drawable.getBounds().top;

    // ascent is negative, so y + descent - textHeight/2 is the text's middle, and subtracting half
    // the drawable height gives its top. Example: ascent -40, descent 10 and a drawable 30 tall
    // give y + 10 - 25 - 15 = y - 30.
    int transY = y + fmi.descent - textHeight/2 - drawableHeight/2;
    canvas.translate(x, transY);
    drawable.draw(canvas);
    canvas.restore();
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

    Drawable drawable = getDrawable();
    Rect rect = drawable.getBounds();

    if (fm != null) {

      Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
      int fontHeight = fmPaint.descent - fmPaint.ascent;
      int drHeight = rect.bottom - rect.top;

      // Vertical center of the text relative to the baseline
      int centerY = fmPaint.ascent + fontHeight / 2;

      fm.ascent = centerY - drHeight / 2;
      fm.top = fm.ascent;
      fm.bottom = centerY + drHeight / 2;
      fm.descent = fm.bottom;
    }

    return rect.right;
  }

}
