/*
 * Stand-in for simplecropview's CropImageView, which no registry serves: shows an image with a
 * crop frame that keeps the chosen mode or custom ratio, is moved by dragging inside it and sized
 * by dragging a corner, and crops the image to it; its Rx requests load, crop and save images.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Keeps one crop frame in the shown bitmap's pixels, reset to the largest centred frame of the
 * current ratio whenever the image, mode or custom ratio changes. Touches go back through the
 * inverted image matrix: a press near a corner fixes the opposite corner as the anchor for
 * resizing, and a press inside lets moves shift the frame within the image. Cropping scales the
 * frame by the source's width over the shown bitmap's, so a full-size decode crops the same
 * region. Thumbnail loads halve the decode while it stays larger than the view, and the start
 * frame is divided by that factor.
 */
public class CropImageView extends ImageView {

    /**
     * This stub has only fixed-ratio modes, unlike simplecropview, whose CropMode also offers
     * FREE, CUSTOM and CIRCLE_SQUARE.
     */
    public enum CropMode {
        FIT_IMAGE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3), RATIO_9_16(9, 16),
        RATIO_16_9(16, 9), CIRCLE(1, 1);

        private final int x;
        private final int y;

        CropMode(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    /** The crop frame in the bitmap's pixels. */
    private RectF frame;
    private int ratioX;
    private int ratioY;
    private boolean circle;
    private PointF anchor;
    private final PointF last = new PointF();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        ratioX = mode.x;
        ratioY = mode.y;
        circle = mode == CropMode.CIRCLE;
        resetFrame();
    }

    public void setCustomRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        circle = false;
        resetFrame();
    }

    /** Sets the largest frame of the ratio (the image's own for 0) centred on the image. */
    private void resetFrame() {
        if (bitmap == null) return;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float fw = Math.min(w, h * ratio()), fh = fw / ratio();
        frame = new RectF((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        invalidate();
    }

    /** The frame in the image's pixels. */
    public RectF getActualCropRect() {
        return frame == null ? null : new RectF(frame);
    }

    /** The image inside the frame; for the circle mode, transparent outside the circle. */
    public Bitmap getCroppedBitmap() {
        return bitmap == null ? null : cropOf(bitmap);
    }

    /** Crops the full image at the uri, or the shown one for null, to the frame. */
    public CropRequest crop(Uri sourceUri) {
        return () -> Single.fromCallable(() -> sourceUri == null ? getCroppedBitmap() : cropOf(decode(sourceUri, null)));
    }

    public SaveRequest save(Bitmap image) {
        return new SaveRequest(image);
    }

    public LoadRequest load(Uri sourceUri) {
        return new LoadRequest(sourceUri);
    }

    private float ratio() {
        return ratioX > 0 ? (float) ratioX / ratioY : (float) bitmap.getWidth() / bitmap.getHeight();
    }

    /** Crops source, this image at any size, to the frame. */
    private Bitmap cropOf(Bitmap source) {
        float s = (float) source.getWidth() / bitmap.getWidth();
        int left = Math.round(frame.left * s), top = Math.round(frame.top * s);
        int w = Math.min(Math.round(frame.width() * s), source.getWidth() - left);
        int h = Math.min(Math.round(frame.height() * s), source.getHeight() - top);
        Bitmap cropped = Bitmap.createBitmap(source, left, top, w, h);
        if (!circle) return cropped;
        Bitmap round = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint shader = new Paint(Paint.ANTI_ALIAS_FLAG);
        shader.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawOval(new RectF(0, 0, w, h), shader);
        return round;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null) return;
        RectF r = new RectF(frame);
        getImageMatrix().mapRect(r);
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (circle) shade.addOval(r, Path.Direction.CW);
        else shade.addRect(r, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawPath(shade, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (frame == null) return false;
        Matrix toImage = new Matrix();
        getImageMatrix().invert(toImage);
        float[] p = {e.getX(), e.getY()};
        toImage.mapPoints(p);
        float x = p[0], y = p[1], touch = toImage.mapRadius(24 * getResources().getDisplayMetrics().density);
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            anchor = null;
            for (int i = 0; i < 4; i++) {
                if (Math.hypot(x - (i % 2 == 0 ? frame.left : frame.right), y - (i < 2 ? frame.top : frame.bottom)) < touch) {
                    anchor = new PointF(i % 2 == 0 ? frame.right : frame.left, i < 2 ? frame.bottom : frame.top);
                }
            }
            if (anchor == null && !frame.contains(x, y)) return false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (anchor == null) {
                frame.offset(Math.max(-frame.left, Math.min(x - last.x, bitmap.getWidth() - frame.right)),
                        Math.max(-frame.top, Math.min(y - last.y, bitmap.getHeight() - frame.bottom)));
            } else {
                // The dragged corner goes as far as the ratio, the image and a least size allow.
                float maxW = x < anchor.x ? anchor.x : bitmap.getWidth() - anchor.x;
                float maxH = y < anchor.y ? anchor.y : bitmap.getHeight() - anchor.y;
                float w = Math.min(Math.max(Math.abs(x - anchor.x), touch), Math.min(maxW, maxH * ratio()));
                float left = x < anchor.x ? anchor.x - w : anchor.x, top = y < anchor.y ? anchor.y - w / ratio() : anchor.y;
                frame.set(left, top, left + w, top + w / ratio());
            }
            invalidate();
        }
        last.set(x, y);
        return true;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public interface CropRequest {
        Single<Bitmap> executeAsSingle();
    }

    public class SaveRequest {
        private final Bitmap image;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

        SaveRequest(Bitmap image) {
            this.image = image;
        }

        public SaveRequest compressFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        /** Writes the image to the uri and gives the uri back. */
        public Single<Uri> executeAsSingle(Uri saveUri) {
            return Single.fromCallable(() -> {
                try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                    image.compress(format, 100, out);
                }
                return saveUri;
            });
        }
    }

    public class LoadRequest {
        private final Uri uri;
        private boolean thumbnail;
        private RectF initialRect;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        /** Loads the image halved while it stays larger than this view. */
        public LoadRequest useThumbnail(boolean thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        /** The frame to start with, in the full image's pixels. */
        public LoadRequest initialFrameRect(RectF rect) {
            initialRect = rect;
            return this;
        }

        public Completable executeAsCompletable() {
            BitmapFactory.Options o = new BitmapFactory.Options();
            return Single.fromCallable(() -> {
                o.inJustDecodeBounds = true;
                decode(uri, o);
                o.inJustDecodeBounds = false;
                o.inSampleSize = 1;
                while (thumbnail && o.outWidth / 2 / o.inSampleSize >= Math.max(1, getWidth())
                        && o.outHeight / 2 / o.inSampleSize >= Math.max(1, getHeight())) {
                    o.inSampleSize *= 2;
                }
                return decode(uri, o);
            }).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(image -> {
                setImageBitmap(image);
                if (initialRect != null) {
                    float s = o.inSampleSize;
                    frame = new RectF(initialRect.left / s, initialRect.top / s, initialRect.right / s, initialRect.bottom / s);
                }
            }).ignoreElement();
        }
    }
}
