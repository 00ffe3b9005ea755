/*
 * Pairs a decoded bitmap with a PointF and an integer id; reads and writes of x and y go straight
 * to that shared point.
 */
package com.norrovex.pullups.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

/**
 * A corner handle of CropSquare: a bitmap drawn at a point. The point is the caller's own, so
 * moving the handle moves that point.
 */
public class ColorBall {

    private Bitmap bitmap;
    private PointF point;
    private int id;

    public ColorBall(Context context, int resourceId, PointF point, int id) {
        // Each handle decodes its own bitmap from the resource, so several handles hold separate
        // copies.
        this.bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        this.point = point;
        this.id = id;
    }

    public int getWidthOfBall() {
        return bitmap.getWidth();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getX() {
        return point.x;
    }

    public float getY() {
        return point.y;
    }

    /**
     * The id is returned as given; nothing here checks that ids are unique.
     */
    public int getID() {
        return id;
    }

    public void setX(float x) {
        point.x = x;
    }

    public void setY(float y) {
        point.y = y;
    }
}
