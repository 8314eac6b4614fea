/*
 * A single floating balloon: a texture drawn centred on its point, faded by its alpha and rotated
 * about its own centre, with a collision radius of half the texture width. Instances are reused
 * through reset, which swaps texture and motion without making a new object.
 */
package com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems;

import android.graphics.Paint;
import android.graphics.PointF;

import com.obrabex.apps.guimiquan.common.opengl.glcanvas.BitmapTexture;
import com.obrabex.apps.guimiquan.common.opengl.glcanvas.GLCanvas;
import com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.physics.MovableObj;

public class Balloon extends MovableObj {
    private BitmapTexture bitmap;
    private Paint paint;
    /**
     * Ranges 0 to 255; FloatAnimController sets it from its fade field each frame before drawing.
     */
    public int alpha = 255;
    private int width;
    private int height;

    public Balloon(PointF point, float vx, float vy, float vRotate, BitmapTexture bitmap) {
        super(point, vx, vy, vRotate, bitmap.getWidth() / 2);
        this.bitmap = bitmap;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public void reset(PointF point, float vx, float vy, float vRotate, BitmapTexture bitmap) {
        super.reset(point, vx, vy, vRotate, bitmap.getWidth() / 2);
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public void draw(GLCanvas canvas) {
        canvas.save();
        canvas.setAlpha(alpha / 255.0f);

        float left = point.x - width/2;
        float top = point.y - height/2;
        // Translate, rotate, translate back, so the rotation turns about the balloon's centre
        // rather than the canvas origin.
        canvas.translate(point.x, point.y);
        canvas.rotate((float)rotateDegree, 0f, 0f, 1f);
        canvas.translate(-point.x, -point.y);
        canvas.drawTexture(bitmap, (int)left, (int)top, width, height);

        canvas.restore();
    }

    public void onCollision(float wallSlope) {
        // The wall slope is not used; any wall hit just reverses the horizontal speed.
        vx = -vx;
    }

    @Override
    public void updatePosition(int millis) {
        super.updatePosition(millis);
        // After each move, an angle beyond 30 either way reverses the spin speed, so the balloon
        // rocks back and forth.
        if (Math.abs(rotateDegree) > 30) {
            vRotate = -vRotate;
        }
    }
}
