/*
 * Draws textured rectangles on OpenGL ES 2.0. setSize builds a pixel-space projection, and
 * translate, rotate, save and restore edit a model-view matrix on the CPU. Each drawTexture
 * combines the projection, the model-view and the target rectangle into one matrix. It then binds
 * the texture (which uploads it on first use), picks the blend mode and draws a four-vertex strip.
 * The shader program is built lazily on the first draw.
 */
package com.obrabex.apps.guimiquan.common.opengl.glcanvas;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * GLCanvas on OpenGL ES 2.0: each texture is drawn as a unit quad scaled to its rectangle, through
 * one small shader program. Must be used on the GL thread.
 */
public class GLES20Canvas implements GLCanvas {

    /**
     * Uses the unit quad's position as its texture coordinate, so the texture's (0, 0) corner
     * lands on the rectangle's (x, y) corner and (1, 1) on the opposite corner.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;\n"
            + "attribute vec2 aPosition;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  vTexCoord = aPosition;\n"
            + "  gl_Position = uMatrix * vec4(aPosition, 0.0, 1.0);\n"
            + "}\n";

    /**
     * Multiplies all four channels by uAlpha, which matches the premultiplied blend function set
     * in drawTexture.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uAlpha;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord) * uAlpha;\n"
            + "}\n";

    /**
     * Unit square as a triangle strip: (0,0), (1,0), (0,1) and (1,1) make two triangles that cover
     * it.
     */
    private static final float[] QUAD = {0, 0, 1, 0, 0, 1, 1, 1};

    private final float[] mProjection = new float[16];
    /**
     * Not final because restore swaps in the array popped from mMatrixStack.
     */
    private float[] mModelView = new float[16];
    private float mAlpha = 1f;
    /**
     * mMatrixStack and mAlphaStack always grow and shrink together in save, restore and setSize,
     * so index k of both belongs to the same save.
     */
    private final ArrayList<float[]> mMatrixStack = new ArrayList<float[]>();
    private final ArrayList<Float> mAlphaStack = new ArrayList<Float>();
    /**
     * Scratch arrays reused by every draw, so drawing allocates nothing.
     */
    private final float[] mTemp = new float[16];
    private final float[] mMvp = new float[16];
    private final FloatBuffer mQuad;

    private int mProgram;
    private int mMatrixHandle;
    private int mAlphaHandle;
    private int mPositionHandle;
    private int mTextureHandle;

    public GLES20Canvas() {
        Matrix.setIdentityM(mModelView, 0);
        // Direct, native-order buffer, since glVertexAttribPointer reads client memory: 8 floats
        // times 4 bytes is 32 bytes.
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end; resetting it to 0 makes GL read from the first
        // float.
        mQuad.put(QUAD).position(0);
    }

    @Override
    public void setSize(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Maps x 0..width to left..right and y 0..height to top..bottom, so y grows downward. With
        // width 800 and height 600, pixel (0, 0) maps to (-1, 1) and (800, 600) maps to (1, -1).
        Matrix.orthoM(mProjection, 0, 0, width, height, 0, -1, 1);
        // Any transform, alpha or saves left over from the previous size are dropped.
        Matrix.setIdentityM(mModelView, 0);
        mMatrixStack.clear();
        mAlphaStack.clear();
        mAlpha = 1f;
    }

    @Override
    public void clearBuffer() {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    @Override
    public void translate(float x, float y) {
        Matrix.translateM(mModelView, 0, x, y, 0);
    }

    @Override
    public void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(mModelView, 0, angle, x, y, z);
    }

    @Override
    public void save() {
        // Clones, because translate and rotate edit mModelView in place and would otherwise change
        // the saved copy.
        mMatrixStack.add(mModelView.clone());
        mAlphaStack.add(mAlpha);
    }

    @Override
    public void restore() {
        // An unmatched restore is ignored rather than throwing.
        if (mMatrixStack.isEmpty()) {
            return;
        }
        mModelView = mMatrixStack.remove(mMatrixStack.size() - 1);
        mAlpha = mAlphaStack.remove(mAlphaStack.size() - 1);
    }

    @Override
    public void drawTexture(UploadedTexture texture, int x, int y, int width, int height) {
        // Zero or negative sizes draw nothing and skip program setup.
        if (width <= 0 || height <= 0) {
            return;
        }
        prepareProgram();
        GLES20.glUseProgram(mProgram);
        // bind runs after unit 0 is made active, so the texture lands on unit 0, and the sampler
        // is pointed at that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        texture.bind();
        GLES20.glUniform1i(mTextureHandle, 0);

        // Blending is only skipped for a texture marked opaque at alpha 0.95 or more; everything
        // else blends with premultiplied alpha.
        if (texture.isOpaque() && mAlpha >= 0.95f) {
            GLES20.glDisable(GLES20.GL_BLEND);
        } else {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Works on a copy, so placing the rectangle never alters the canvas transform. Example: x
        // 10, y 20, width 100, height 50 turn quad corner (1, 1) into (110, 70) before mModelView
        // and the projection apply.
        System.arraycopy(mModelView, 0, mTemp, 0, 16);
        Matrix.translateM(mTemp, 0, x, y, 0);
        Matrix.scaleM(mTemp, 0, width, height, 1);
        Matrix.multiplyMM(mMvp, 0, mProjection, 0, mTemp, 0);
        GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mMvp, 0);
        GLES20.glUniform1f(mAlphaHandle, mAlpha);

        // The attribute is enabled only for this draw and disabled again after it.
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mQuad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }

    private void prepareProgram() {
        // A program name of 0 means not yet built; after the first build this returns at once.
        if (mProgram != 0) {
            return;
        }
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertex);
        GLES20.glAttachShader(mProgram, fragment);
        GLES20.glLinkProgram(mProgram);
        // Handles are looked up by the names used in the shader strings, so renaming one there
        // needs the same change here.
        mMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMatrix");
        mAlphaHandle = GLES20.glGetUniformLocation(mProgram, "uAlpha");
        mTextureHandle = GLES20.glGetUniformLocation(mProgram, "uTexture");
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
