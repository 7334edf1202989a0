/*
 * Picasso transformation that turns any bitmap into a square, anti-aliased round image by drawing
 * a circle filled through a shader over the source. It keeps the centred part of the longer side.
 */
package com.dev.puer.guestsvk.Transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre square of the image and masks it to a circle.
 */
public class CircleMaskedBitmapUsingShader implements Transformation {

    public CircleMaskedBitmapUsingShader(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The side of the square is the shorter edge. A 200x100 source gives size 100, x 50 and y
        // 0, so the shader is shifted 50 pixels left and the middle 100x100 block fills the
        // circle.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // A square source needs no shift. CLAMP only matters where the circle would reach past the
        // source edge, which the centred square prevents.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }

        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // Picasso expects the transformation to recycle the input when it returns a new bitmap.
        // The output here is always a new bitmap, so the source is always recycled and must not be
        // used afterwards.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache key, so every instance shares the same cached
        // results.
        return "circle";
    }
}
