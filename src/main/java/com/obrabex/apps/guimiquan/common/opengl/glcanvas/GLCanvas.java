/*
 * The drawing contract GLES20Canvas implements: setSize on each surface change, then clears and
 * draws, with save and restore paired around changes to the transform and alpha.
 */
package com.obrabex.apps.guimiquan.common.opengl.glcanvas;

/**
 * A 2D canvas on OpenGL: textures drawn at pixel positions (origin top left), under a
 * transform and an alpha that save/restore keep on a stack.
 */
public interface GLCanvas {

    /** The size of the surface in pixels; called when the surface changes. */
    public void setSize(int width, int height);

    /** Clears the surface to transparent. */
    public void clearBuffer();

    /** The alpha (0 to 1) of what is drawn next. */
    public void setAlpha(float alpha);

    /**
     * Moves the origin by (x, y) pixels within the current frame, which may already be rotated.
     */
    public void translate(float x, float y);

    /** Rotates by angle degrees around the axis (x, y, z). */
    public void rotate(float angle, float x, float y, float z);

    /** Keeps the transform and alpha for the next restore. */
    public void save();

    /**
     * Brings back the transform and alpha of the latest save that has not yet been restored.
     */
    public void restore();

    /**
     * Draws the whole texture stretched over the rectangle whose top left corner is (x, y).
     */
    public void drawTexture(UploadedTexture texture, int x, int y, int width, int height);
}
