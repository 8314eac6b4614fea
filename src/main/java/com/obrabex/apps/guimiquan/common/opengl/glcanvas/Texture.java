package com.obrabex.apps.guimiquan.common.opengl.glcanvas;

/**
 * Opaque textures can be drawn without blending.
 */
public interface Texture {
    // Whether the texture is opaque.
    public boolean isOpaque();
}
