package com.obrabex.apps.guimiquan.common.opengl.glcanvas;

// GLId is an abstraction of a few OpenGL functions for allocating
// textures and buffers.
public interface GLId {
    /**
     * Returns one new texture name for the caller to own.
     */
    public int generateTexture();

    /**
     * Same argument order as the GL call: n names written into buffers starting at offset.
     */
    public void glGenBuffers(int n, int[] buffers, int offset);
}
