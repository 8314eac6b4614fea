/*
 * Draws the like button on the GL canvas: one of two icon textures chosen by pressed or selected
 * state, plus the like count as white text in a strip below the icon's centre. Nothing draws until
 * init supplies the position and bitmaps. The count is painted into an ARGB bitmap and uploaded as
 * a texture only when the string changes, so unchanged counts reuse the last texture across
 * frames. pause and destroy release the textures, and resume rebuilds the two icon textures from
 * the kept bitmaps.
 */
package com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.opengl.glcanvas.BitmapTexture;
import com.obrabex.apps.guimiquan.common.opengl.glcanvas.GLCanvas;
import com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems.view.TouchableElement;

public class AnimSurfaceButton extends TouchableElement {
    // 当前点赞数
    private String likeNumStr = "";
    /**
     * The string last turned into textTexture, compared every frame to skip re-rendering the text.
     */
    private String lastDrawLikeStr = "";
    private Bitmap textBitmap;
    private BitmapTexture normalTexture;
    private BitmapTexture pressedTexture;
    private BitmapTexture textTexture;
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    private Paint textPaint;
    // 点赞区域的宽度
    private int likeWidth;
    private int textAreaWidth;
    // 点赞区域的高度
    private int likeHeight;
    private int textAreaHeight;
    private int textSize;
    private boolean isInit;

    public void init(int x, int y, int width, int height, Bitmap normalBitmap, Bitmap pressedBitmap) {
        this.normalBitmap = normalBitmap;
        this.pressedBitmap = pressedBitmap;
        // The bitmaps are kept so resume can rebuild the icon textures after pause released them.
        super.init(x, y, width, height);
        normalTexture = new BitmapTexture(normalBitmap);
        normalTexture.setOpaque(false);
        pressedTexture = new BitmapTexture(pressedBitmap);
        pressedTexture.setOpaque(false);

        likeWidth = normalTexture.getWidth();
        likeHeight = normalTexture.getHeight();
        textAreaWidth = likeWidth;
        // Strip height and font size scale with the icon height; a 100-pixel icon gives a 27-pixel
        // strip and text size 18.
        textAreaHeight = (int)(likeHeight * 0.2727272727272727);
        textSize = (int)(likeHeight * 0.18181818181818182);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        isInit = true;
    }

    public void draw(GLCanvas glCanvas) {
        if (isNotInit()) {
            return;
        }

        glCanvas.save();
        if (isPressed(state)) {
            drawLike(glCanvas, pressedTexture);
        } else {
            drawLike(glCanvas, normalTexture);
        }
        drawLikeNum(glCanvas);
        glCanvas.restore();
    }

    private void drawLikeNum(GLCanvas glCanvas) {
        // An empty count is shown as "0"; any other string is rendered only when it differs from
        // the last one drawn.
        if (TextUtils.isEmpty(likeNumStr) || !lastDrawLikeStr.equals(likeNumStr)) {
            if (TextUtils.isEmpty(likeNumStr)) {
                likeNumStr = "0";
            }

            lastDrawLikeStr = likeNumStr;

            textBitmap = Bitmap.createBitmap(textAreaWidth, textAreaHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(textBitmap);

            float likeTxtWidth = textPaint.measureText(likeNumStr);
            float textHeight = Math.abs(textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
            // Text is centred across the icon width, with its baseline half a line height above
            // the strip's bottom.
            int x = (int)(likeWidth / 2 - likeTxtWidth / 2);
            int y = (int)(textAreaHeight - textHeight/2);
            canvas.drawText(likeNumStr, x, y, textPaint);
            canvas.save();
            // The previous text texture is released before it is replaced.
            if (textTexture != null) {
                textTexture.recycle();
            }
            textTexture = new BitmapTexture(textBitmap);
            textTexture.setOpaque(false);
            canvas.restore();
        }

        int x = centerX - textAreaWidth / 2;
        // The strip starts about 18% of the icon height below the centre, e.g. 18 pixels for a
        // 100-pixel icon.
        int y = (int)(centerY + likeHeight * 0.18181818181818182);
        glCanvas.drawTexture(textTexture, x, y, textAreaWidth, textAreaHeight);
    }

    private void drawLike(GLCanvas glCanvas, BitmapTexture bitmapTexture) {
        int left = centerX -  bitmapTexture.getWidth() / 2;
        int top = centerY - bitmapTexture.getHeight() / 2;
        glCanvas.drawTexture(bitmapTexture, left, top, bitmapTexture.getWidth(), bitmapTexture.getHeight());
    }

    private boolean isPressed(int[] state) {
        for (int elementState: state) {
            // Selected counts as pressed, so either state shows the pressed icon.
            if (elementState == android.R.attr.state_pressed || elementState == android.R.attr.state_selected) {
                return true;
            }
        }
        return false;
    }

    public void resume() {
        if (isNotInit()) {
            return;
        }
        normalTexture = new BitmapTexture(normalBitmap);
        normalTexture.setOpaque(false);
        pressedTexture = new BitmapTexture(pressedBitmap);
        pressedTexture.setOpaque(false);
    }

    public void pause() {
        // Pausing releases the same textures as destroy, freeing GL memory while the surface is
        // paused.
        destroy();
    }

    public void destroy() {
        if (isNotInit()) {
            return;
        }
        normalTexture.recycle();
        pressedTexture.recycle();
        // the text texture is only created on the first draw
        if (textTexture != null) {
            textTexture.recycle();
        }
    }

    public boolean isNotInit() {
        return !isInit;
    }

    public void setLikeNumStr(String likeNumStr) {
        this.likeNumStr = likeNumStr;
    }
}
