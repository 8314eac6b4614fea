/*
 * Drives the floating-balloon like animation on an AnimSurface. Geometry is built only when the
 * surface reports its size: two side walls, a fade field over the height, the like button, and the
 * launch point for new balloons. Each GL frame, the draw callback fades every balloon by its
 * position, hands faded-out ones back, bounces the rest off the walls, draws and moves them, then
 * draws the button on top. Booking and recycling of balloons run on a separate handler thread
 * rather than the render thread.
 */
package com.obrabex.apps.guimiquan.live.userintereact.like.floatanim;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.opengl.glcanvas.GLCanvas;
import com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems.AnimSurface;
import com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems.AnimSurfaceButton;
import com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems.Balloon;
import com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems.BalloonFactory;
import com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.drawitems.view.OnClickListener;
import com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.physics.AlphaField;
import com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.physics.Wall;

import java.util.List;

public class FloatAnimController {
    private final AnimSurface animSurface;
    private final AnimSurfaceButton zanButton;
    private final HandlerThread factoryThread;
    private final FactoryHandler factoryHandler;

    private BalloonFactory balloonFactory;
    private Wall wallLeft;
    private Wall wallRight;
    private AlphaField alphaField;

    public FloatAnimController(AnimSurface animSurface) {
        this.balloonFactory = new BalloonFactory();
        this.animSurface = animSurface;
        // The looper thread must be started before its looper is handed to the handler; destroy
        // quits it.
        factoryThread = new HandlerThread(FloatAnimController.class.getName());
        factoryThread.start();
        factoryHandler = new FactoryHandler(factoryThread.getLooper());
        zanButton = new AnimSurfaceButton();
        init();
    }

    private void init() {
        animSurface.setOnSizeChangeCallback(new AnimSurface.OnSizeChangeCallback() {
            @Override
            public void onSizeChange(int newWidth, int newHeight, int oldWidth, int oldHeight) {
                // Walls sit at x = 0 and x = width, and the fade field spans the new height; all
                // three are rebuilt on every size change.
                alphaField = new AlphaField(newHeight);
                wallLeft = new Wall(0);
                wallRight = new Wall(newWidth);

                // Both images load synchronously on the thread delivering the size change, and
                // their size sets the button's size.
                Bitmap normalBitmap = BitmapLoader.loadDrawableBitmapSync(R.drawable.like_btn_1, "type_cache_memory_only", 320);
                Bitmap pressedBitmap = BitmapLoader.loadDrawableBitmapSync(R.drawable.like_btn_2, "type_cache_memory_only", 320);
                // The button and the balloon launch point share one position, half the width
                // across and half an icon height above the bottom, e.g. (540, 540) for a 1080 by
                // 600 surface with a 120-pixel icon.
                zanButton.init(newWidth / 2, newHeight - normalBitmap.getHeight() / 2, normalBitmap.getWidth(), normalBitmap.getHeight(), normalBitmap, pressedBitmap);
                animSurface.addTouchableElement(zanButton);
                balloonFactory.setInitialShootPoint(new PointF(newWidth / 2, newHeight - normalBitmap.getHeight() / 2));
            }
        });

        animSurface.setOnDrawCallback(new AnimSurface.OnDrawCallback() {
            @Override
            public void onDraw(GLCanvas canvas, int frameTime) {
                List<Balloon> balloonList = balloonFactory.getAvailableItems();
                for (Balloon balloon: balloonList) {
                    // The recycle check runs first because it also sets the balloon's alpha for
                    // this frame; a balloon handed back is neither drawn nor moved.
                    if (shouldRecycle(balloon)) {
                        continue;
                    }

                    // Collision, draw, then move: each balloon is drawn where the previous frame
                    // left it and advanced by the frame time afterwards.
                    detectCollision(balloon);
                    balloon.draw(canvas);
                    balloon.updatePosition(frameTime);
                }

                // Drawn after the balloons so the button stays on top of them.
                zanButton.draw(canvas);
            }
        });
    }

    // 增降飞扬的气球数量
    public void feed(int feedNum) {
        // The count is not applied here; it is posted to the factory thread, which passes it to
        // BalloonFactory.book.
        factoryHandler.doBooking(feedNum);
    }


    // 碰撞检测
    private void detectCollision(Balloon balloon) {
        // The left wall is tested first, so a balloon touching both reacts only to the left one in
        // that frame.
        if (wallLeft.isTouched(balloon.point, balloon.collisionRadius)) {
            balloon.onCollision(wallLeft.slope);
        } else if (wallRight.isTouched(balloon.point, balloon.collisionRadius)) {
            balloon.onCollision(wallRight.slope);
        }
    }

    // 是否应该回收气球
    private boolean shouldRecycle(Balloon balloon) {
        balloon.alpha = alphaField.value(balloon.point);
        // Alpha is on a 0 to 255 scale, as Balloon draws with alpha / 255; below 20 the balloon is
        // posted for recycling and skipped.
        if (balloon.alpha < 20) {
            factoryHandler.doRecycle(balloon);
            return true;
        }
        return false;
    }

    public void destroy() {
        animSurface.destroy();
        // HandlerThread.quit drops messages not yet handled, so pending bookings or recycles are
        // discarded.
        factoryThread.quit();
        zanButton.destroy();
    }

    public void resume() {
        zanButton.resume();
        animSurface.resume();
    }

    public void pause() {
        balloonFactory.pause();
        animSurface.pause();
        zanButton.pause();
    }

    private class FactoryHandler extends Handler {
        public FactoryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1 books arg1 balloons; code 2 returns the Balloon carried in obj to the
            // factory.
            switch (msg.what) {
                case 1:
                    balloonFactory.book(msg.arg1);
                    break;
                case 2:
                    balloonFactory.recycle((Balloon)msg.obj);
                    break;
            }
        }

        public void doBooking(int feedNum) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = feedNum;
            sendMessage(msg);
        }

        public void doRecycle(Balloon balloon) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = balloon;
            sendMessage(msg);
        }
    }

    public void updateLikeNumTxt(String likeNum) {
        zanButton.setLikeNumStr(likeNum);
    }

    public void setZanBtnClickListener(OnClickListener onClickListener) {
        zanButton.setOnClickListener(onClickListener);
    }
}
