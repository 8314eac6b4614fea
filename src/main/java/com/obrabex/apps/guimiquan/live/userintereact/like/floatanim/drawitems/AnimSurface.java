/*
 * A translucent OpenGL ES 2 view that redraws continuously, clearing its canvas each frame and
 * handing it to one draw callback, and that turns raw touches into press and click handling for a
 * list of touchable elements. Layout size changes go to a size callback, while the GL surface size
 * goes straight to the canvas. An element is pressed on ACTION_DOWN, and on ACTION_UP that same
 * element alone can get a click.
 */
package com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obrabex.apps.guimiquan.common.opengl.glcanvas.GLCanvas;
import com.obrabex.apps.guimiquan.common.opengl.glcanvas.GLES20Canvas;
import com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems.view.TouchableElement;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AnimSurface extends GLSurfaceView implements GLSurfaceView.Renderer, View.OnTouchListener {
    private GLES20Canvas mCanvas;

    private OnDrawCallback onDrawCallback;
    private TouchableElement pressedEle;
    private List<TouchableElement> touchableElementList = new ArrayList<TouchableElement>();
    private OnSizeChangeCallback onSizeChangeCallback;

    public AnimSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimSurface(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Sitting above the window, with an alpha-capable config and a translucent holder, lets
        // views beneath show through cleared areas.
        setZOrderOnTop(true);
        setEGLContextClientVersion(2);
        // 8 bits for each colour channel and alpha, a 16-bit depth buffer, no stencil.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setRenderer(this);
        // Continuous mode keeps calling onDrawFrame on the GL thread, so balloons move without
        // explicit redraw requests.
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        setOnTouchListener(this);
    }

    public void resume() {
        onResume();
        SwitchLogger.d("AnimSurface", "resume: ");
    }

    public void pause() {
        onPause();
        SwitchLogger.d("AnimSurface", "pause: ");
    }

    public void destroy() {
    }

    public void setOnDrawCallback(OnDrawCallback onDrawCallback) {
        this.onDrawCallback = onDrawCallback;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new canvas is made whenever the GL context is created, including after a lost context
        // is recreated.
        mCanvas = new GLES20Canvas();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mCanvas.setSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        mCanvas.clearBuffer();
        if (onDrawCallback != null) {
            // Frame time is always passed as 16 ms whatever the real interval, so animation speed
            // follows the frame rate.
            onDrawCallback.onDraw(mCanvas, 16);
        }
    }

    public interface OnDrawCallback {
        void onDraw(GLCanvas canvas, int frameTime);
    }

    public void setOnSizeChangeCallback(OnSizeChangeCallback onSizeChangeCallback) {
        this.onSizeChangeCallback = onSizeChangeCallback;
    }

    public interface OnSizeChangeCallback {
        void onSizeChange(int newWidth, int newHeight, int oldWidth, int oldHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs on the UI thread during layout, not on the GL thread that delivers
        // onSurfaceChanged.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangeCallback != null) {
            onSizeChangeCallback.onSizeChange(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventAction = event.getAction();
        int touchX = (int)event.getX();
        int touchY = (int)event.getY();

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                // Only the first element in list order whose bound contains the point is pressed;
                // overlapping later ones are ignored.
                pressedEle = dispatchEventToDrawElements(touchX, touchY);
                SwitchLogger.d("AnimSurface", String.format("onTouch: perform action down, pressedEle: %s", pressedEle));
                break;
            case MotionEvent.ACTION_UP:
                // A click needs the lift to land inside the element pressed on ACTION_DOWN; the
                // empty state array clears its pressed look before the click runs.
                if (pressedEle != null && pressedEle.getBound().contains(touchX, touchY)) {
                    SwitchLogger.d("AnimSurface", "onTouch: perform click");
                    pressedEle.setState(new int[]{});
                    pressedEle.performClick(this, pressedEle);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding out drops the pressed look but keeps pressedEle, so moving back in and
                // lifting still clicks.
                if (pressedEle != null && !pressedEle.getBound().contains(touchX, touchY)) {
                    pressedEle.setState(new int[]{});
                }
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming to this
        // listener.
        return true;
    }

    public void addTouchableElement(TouchableElement drawableElement) {
        touchableElementList.add(drawableElement);
    }

    private TouchableElement dispatchEventToDrawElements(int touchX, int touchY) {
        for (TouchableElement each: touchableElementList) {
            SwitchLogger.d("AnimSurface", String.format(Locale.CHINA, "dispatchEventToDrawElements: touchX:%d, touchY:%d, bound:%s", touchX, touchY, each.getBound()));
            if (each.getBound().contains(touchX, touchY)) {
                each.setState(new int[]{android.R.attr.state_pressed});
                return each;
            }
        }
        return null;
    }
}
