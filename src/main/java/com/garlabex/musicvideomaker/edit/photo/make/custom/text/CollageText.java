package com.garlabex.musicvideomaker.edit.photo.make.custom.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * A text item. Its bitmap is the text rendered with its paint, and is rendered again on each
 * change; an outline is drawn in black under the letters, as wide as the outline value.
 */
public class CollageText extends CollageItem {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int outline;

    public CollageText(CollageView view) {
        super(view, Type.TEXT);
        paint.setColor(Color.WHITE);
        paint.setTextSize(64);
        render();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        render();
    }

    public void setColor(int color) {
        paint.setColor(color);
        render();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        render();
    }

    /** Size in pixels of the rendered letters. */
    public void setTextSize(int size) {
        paint.setTextSize(size);
        render();
    }

    public void setOutline(int outline) {
        this.outline = outline;
        render();
    }

    /** A shader, when set, fills the letters instead of the colour; null clears it. */
    public void setShader(Shader shader) {
        paint.setShader(shader);
        render();
    }

    public TextPaint getPaint() {
        return paint;
    }

    private void render() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text)) + 2 * outline;
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * outline;
        bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float baseline = outline - metrics.ascent;
        if (outline > 0) {
            Paint stroke = new Paint(paint);
            stroke.setShader(null);
            stroke.setColor(Color.BLACK);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(outline);
            canvas.drawText(text, outline, baseline, stroke);
        }
        canvas.drawText(text, outline, baseline, paint);
    }
}
