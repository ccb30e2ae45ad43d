/*
 * Volley request that downloads an image and decodes it into a Bitmap on Volley's worker thread,
 * then hands it to the listener when the response is delivered. parseNetworkResponse decodes one
 * image at a time across all instances and turns an out-of-memory error into a parse error.
 * doParse either decodes at full size or measures the image first. In that second case it gets a
 * target size per axis from getResizedDimension, decodes with a power-of-two sample size from
 * findBestSampleSize and rescales to the exact size. Requests run at low priority with a short
 * retry policy.
 */
package com.symevo.szczotka.weatheralertpink.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Request that decodes the response bytes into a Bitmap, optionally shrunk to fit a maximum width
 * and height.
 */
public class ImageRequest extends Request<Bitmap> {
    /**
     * Guards only the read of listener in deliverResponse.
     */
    private final Object lock = new Object();
    private Response.Listener<Bitmap> listener;
    private final Bitmap.Config decodeConfig;

    private final int maxWidth;
    private final int maxHeight;

    /**
     * Chooses in getResizedDimension whether the box is filled exactly (FIT_XY), fully covered
     * (CENTER_CROP) or fitted inside (any other type).
     */
    private final ImageView.ScaleType scaleType;

    @Deprecated
    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth,
            int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        // CENTER_INSIDE keeps the aspect ratio and fits the image within the limits.
        this(url, listener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, decodeConfig,
                errorListener);
    }

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth,
            int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        // Volley's policy: a 1000 ms first timeout and up to 2 retries, each adding twice the
        // current timeout, so the attempts wait 1 s, 3 s and 9 s.
        setRetryPolicy(
                new DefaultRetryPolicy(1000, 2, 2f));
        this.listener = listener;
        this.decodeConfig = decodeConfig;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
    }

    @Override
    public Priority getPriority() {
        // Volley's dispatcher takes higher-priority requests from the queue first, so images wait
        // behind normal ones such as the forecast fetch.
        return Priority.LOW;
    }

    // Largest power of two that keeps the decoded image at least as large as the desired size
    static int findBestSampleSize(int actualWidth, int actualHeight,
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

        // Never below 1, since the loop only doubles from 1.
        return (int) n;
    }

    private static final Object DECODE_LOCK = new Object();

    private Response<Bitmap> doParse(NetworkResponse response) {
        byte[] data = response.data;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        Bitmap bitmap = null;
        // Both limits zero means decode at full size. The preferred config is applied only on this
        // path.
        if (maxWidth == 0 && maxHeight == 0) {
            decodeOptions.inPreferredConfig = decodeConfig;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        } else {
            // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // target size can be computed first.
            decodeOptions.inJustDecodeBounds = true;
            // The return value is not needed here; only outWidth and outHeight matter.
            BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            int actualWidth = decodeOptions.outWidth;
            int actualHeight = decodeOptions.outHeight;

            // Each axis uses the same method with the arguments swapped. Example with
            // CENTER_INSIDE, actual 1000x800 and limits 300x300: width gives 300, and height gives
            // 375, which exceeds 300 and is cut to 300/1.25 = 240. The target is 300x240.
            int desiredWidth = getResizedDimension(maxWidth, maxHeight,
                    actualWidth, actualHeight, scaleType);
            int desiredHeight = getResizedDimension(maxHeight, maxWidth,
                    actualHeight, actualWidth, scaleType);

            decodeOptions.inJustDecodeBounds = false;
            // For the 1000x800 to 300x240 case both ratios are 3.33, so the sample size is 2. The
            // 500x400 decode is then scaled down to 300x240 below.
            decodeOptions.inSampleSize =
                findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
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

        // Undecodable bytes give null on either path and reach the error listener as a ParseError.
        if (bitmap == null) {
            return Response.error(new ParseError(response));
        } else {
            // Cache headers taken from the response let Volley's cache keep the image as long as
            // the server allows.
            return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    // Target size along one axis, keeping the aspect ratio according to the scale type
    private static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary,
            int actualSecondary, ImageView.ScaleType scaleType) {

        // With no limit on either side the actual size is kept.
        if ((maxPrimary == 0) && (maxSecondary == 0)) {
            return actualPrimary;
        }

        // FIT_XY ignores the aspect ratio and uses the limit directly.
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            // A zero limit under FIT_XY keeps that side's actual size.
            if (maxPrimary == 0) {
                return actualPrimary;
            }
            return maxPrimary;
        }

        // Only the other side is limited, so this side scales by the same factor: a limit of 100
        // on a 400 side turns a 600 side into 150.
        if (maxPrimary == 0) {
            double ratio = (double)maxSecondary / (double)actualSecondary;
            return (int)(actualPrimary * ratio);
        }

        // Only this side is limited: the limit is taken as is, and the other axis's call derives
        // its size through the branch above.
        if (maxSecondary == 0) {
            return maxPrimary;
        }

        // Height-per-width for the width call; the swapped arguments make it width-per-height for
        // the height call.
        double ratio = (double)actualSecondary / (double)actualPrimary;
        int resized = maxPrimary;

        // CENTER_CROP grows the side so the image covers the whole box instead of fitting inside
        // it.
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // Example with limits 300x300 and actual 1000x800: the ratio is 0.8 and 300*0.8 = 240
            // < 300, so the width grows to 375. The 375x300 result covers the box.
            if ((resized * ratio) < maxSecondary) {
                resized = (int)(maxSecondary / ratio);
            }
            return resized;
        }

        // Fit inside: if keeping the ratio would push the other side past its limit, this side
        // shrinks to match.
        if ((resized * ratio) > maxSecondary) {
            resized = (int)(maxSecondary / ratio);
        }
        return resized;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        // The lock is static, so only one image decodes at a time across all instances. This
        // limits peak memory.
        synchronized (DECODE_LOCK) {
            try {
                return doParse(response);
            } catch (OutOfMemoryError e) {
                // The error carries the image size and address into the log, and the request fails
                // as a ParseError instead of the error escaping the worker thread.
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                return Response.error(new ParseError(e));
            }
        }
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        Response.Listener<Bitmap> listener;
        // The listener field is not final, so it is read under the lock and called outside it.
        synchronized (lock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
