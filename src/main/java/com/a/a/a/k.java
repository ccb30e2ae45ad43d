package com.a.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.a.a.m;
import com.a.a.n;
import com.a.a.p;
import com.a.a.v;

/**
 * Request that decodes the response bytes into a Bitmap, optionally shrunk to fit a maximum width
 * and height.
 */
public class k extends n<Bitmap> {
    private final Object a = new Object();
    private p.b<Bitmap> b_4;
    private final Bitmap.Config c;

    private final int d;
    private final int e;

    private final ImageView.ScaleType f;

    @Deprecated
    public k(String url, p.b<Bitmap> listener, int maxWidth,
            int maxHeight, Bitmap.Config decodeConfig, p.a errorListener) {
        this(url, listener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, decodeConfig,
                errorListener);
    }

    public k(String url, p.b<Bitmap> listener, int maxWidth,
            int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, p.a errorListener) {
        super(0, url, errorListener);
        a(
                new com.a.a.e(1000, 2, 2f));
        this.b_4 = listener;
        this.c = decodeConfig;
        this.d = maxWidth;
        this.e = maxHeight;
        this.f = scaleType;
    }

    @Override
    public n.b r() {
        return n.b.LOW;
    }

    // Largest power of two that keeps the decoded image at least as large as the desired size
    static int a(int actualWidth, int actualHeight,
            int desiredWidth, int desiredHeight) {
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        // Doubles while the next power of two still fits the ratio. Example: actual 1000x800 and
        // desired 300x300 give ratios 3.33 and 2.67, so the result is 2.
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }

    private static final Object g_3 = new Object();

    private p<Bitmap> b(com.a.a.k response) {
        byte[] data = response.b;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        Bitmap bitmap = null;
        // Both limits zero means decode at full size. The preferred config is applied only on this
        // path.
        if (d == 0 && e == 0) {
            decodeOptions.inPreferredConfig = c;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        } else {
            // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // target size can be computed first.
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            int actualWidth = decodeOptions.outWidth;
            int actualHeight = decodeOptions.outHeight;

            int desiredWidth = a(d, e,
                    actualWidth, actualHeight, f);
            int desiredHeight = a(e, d,
                    actualHeight, actualWidth, f);

            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize =
                a(actualWidth, actualHeight, desiredWidth, desiredHeight);
            Bitmap tempBitmap =
                BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

            // The sample size is a power of two, so the decoded image can still be larger than the
            // target. In that case scale it exactly and recycle the intermediate.
            if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth ||
                    tempBitmap.getHeight() > desiredHeight)) {
                bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
                tempBitmap.recycle();
            } else {
                bitmap = tempBitmap;
            }
        }

        if (bitmap == null) {
            return p.a(new m(response));
        } else {
            return p.a(bitmap, g.a(response));
        }
    }

    // Target size along one axis, keeping the aspect ratio according to the scale type
    private static int a(int maxPrimary, int maxSecondary, int actualPrimary,
            int actualSecondary, ImageView.ScaleType scaleType) {

        if ((maxPrimary == 0) && (maxSecondary == 0)) {
            return actualPrimary;
        }

        // FIT_XY ignores the aspect ratio and uses the limit directly.
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            if (maxPrimary == 0) {
                return actualPrimary;
            }
            return maxPrimary;
        }

        if (maxPrimary == 0) {
            double ratio = (double)maxSecondary / (double)actualSecondary;
            return (int)(actualPrimary * ratio);
        }

        if (maxSecondary == 0) {
            return maxPrimary;
        }

        double ratio = (double)actualSecondary / (double)actualPrimary;
        int resized = maxPrimary;

        // CENTER_CROP grows the side so the image covers the whole box instead of fitting inside
        // it.
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            if ((resized * ratio) < maxSecondary) {
                resized = (int)(maxSecondary / ratio);
            }
            return resized;
        }

        if ((resized * ratio) > maxSecondary) {
            resized = (int)(maxSecondary / ratio);
        }
        return resized;
    }

    @Override
    protected p<Bitmap> a(com.a.a.k response) {
        // The lock is static, so only one image decodes at a time across all instances. This
        // limits peak memory.
        synchronized (g_3) {
            try {
                return b(response);
            } catch (OutOfMemoryError e) {
                v.c("Caught OOM for %d byte image, url=%s", response.b.length, c());
                return p.a(new m(e));
            }
        }
    }

    @Override
    protected void a(Bitmap response) {
        p.b<Bitmap> listener;
        // The listener field is not final, so it is read under the lock and called outside it.
        synchronized (a) {
            listener = this.b_4;
        }
        if (listener != null) {
            listener.a(response);
        }
    }
}
