/*
 * Shows a photo for editing and builds the saved image from the same layers. The source bitmap is
 * pre-scaled to cover a box whose shape depends on orientation, then drawn through photoMatrix,
 * which photo drags translate within bounds. Sticker renders stack on top, the last one topmost
 * and carrying the scale and delete handles, and an optional frame render draws last.
 * getSaveBitmap redraws these layers at twice the standard dp size from a crop of the original
 * bitmap and records the edit state in the save entity.
 */
package com.obrabex.apps.guimiquan.photooperate.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.photooperate.filter.PhotoFilterListEntity;
import com.obrabex.apps.guimiquan.photooperate.frame.PhotoFrameListEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.PhotoStickerOperateEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBaseEntity;
import com.obrabex.apps.guimiquan.threads.photo.PhotoContainerItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor") 
public class PhotoOperateView extends View {

    private int width;
    private int height;
    
    /**
     * Set on ACTION_DOWN to pick the gesture; ACTION_MOVE acts on it and ACTION_UP resets it to
     * MODE_INIT.
     */
    private short mode = 0;
    private static final short MODE_INIT = 0, MODE_DRAG = 1, MODE_ADD_STICKER = 2, MODE_SCALE = 3, MODE_DEL = 4;
    
    private Bitmap photoBitmap;
    /**
     * Ratio of saved width to view width, set by getSaveBitmap and passed to the sticker and frame
     * renders so their drawing matches the save size.
     */
    private float scaleMultiple = 1f;
    private Matrix photoMatrix;
    private PointF lastPoint ;

    private Bitmap originBitmap;
    /**
     * isOriginalPhotoChanged marks a moved or restored photo position; isProcessedPhotoChanged
     * marks user edits, and the add methods leave it unset when they only restore earlier state.
     */
    private boolean isOriginalPhotoChanged;
    private boolean isProcessedPhotoChanged;
    private boolean isScaleAndDelViewShow;
    
    /**
     * Drawing order is list order, so the last render is on top, owns the visible handles and is
     * the one delete removes.
     */
    private List<PhotoOperateViewStickerRender> stickerRenderList;
    
    /**
     * Reused as the loop cursor in onDraw, onTouchDown and the save loop; move, scale and delete
     * act on whatever render it last pointed to.
     */
    private PhotoOperateViewStickerRender stickerRender;
    private Bitmap delBitmap;
    private Bitmap scaleBitmap;
    private PaintFlagsDrawFilter drawFilter;
    
    private PhotoOperateViewFrameRender frameRender;
    private PhotoOperateViewFilterRender filterRender;
    
    private int standardWidth;
    private int standardHeight;
    private int saveWidth;
    private int saveHeight;
    
    public PhotoOperateView(Context context) {
        super(context);
        init();
    }
    
    public PhotoOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        // A 10 x 10 placeholder is measured until setPhotoBitmap computes the real box.
        width = 10;
        height = 10;
        lastPoint = new PointF();
        // Adds antialiasing and bitmap filtering to every draw on the canvas, smoothing scaled and
        // rotated stickers.
        drawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG);
        delBitmap = decodeBitmap(R.drawable.edit_del);
        scaleBitmap = decodeBitmap(R.drawable.edit_rotate);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        canvas.setDrawFilter(drawFilter);
        
        if (photoBitmap != null) {
            canvas.drawBitmap(photoBitmap, photoMatrix, null);
        }
        
        if(stickerRenderList != null && stickerRenderList.size() > 0){
            for(int i = 0, size = stickerRenderList.size() ; i < size ; ++i){
                stickerRender = stickerRenderList.get(i);
                stickerRender.drawStickerBitmap(canvas);
            }
            // After the loop stickerRender is the last, topmost render, so only it gets the
            // outline and handles.
            if(isScaleAndDelViewShow){
                stickerRender.drawLineScaleDelView(canvas);
            }
        }
        
        if(frameRender != null){
            frameRender.drawFrame(canvas);    
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The computed photo box replaces whatever size the parent's spec would give.
        setMeasuredDimension(width, height);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The down handler always returns true, so the view keeps getting the move and up
            // events of the gesture.
            return onTouchDown(event);
            
        case MotionEvent.ACTION_MOVE:
            onTouchMove(event);
            break;
        case MotionEvent.ACTION_UP:
            onTouchUp(event);
            break;
        }
        
        return true;
    }
    
    private boolean onTouchDown(MotionEvent event) {
        setLastPoint(event);
        
        if (stickerRenderList == null) {
            mode = MODE_DRAG;
            return true;
        }
        
        int size = stickerRenderList.size();
        // Hit testing runs from the top render down, so overlapping stickers resolve to the one
        // drawn above; handles are checked only on the topmost render, only while shown, and
        // before its body.
        for (int i = size - 1 ; i >= 0 ; --i) {
            stickerRender = stickerRenderList.get(i);
            if (i == (size - 1) && isScaleAndDelViewShow) {
                if (stickerRender.isInDelViewRect(event)) {
                    mode = MODE_DEL;
                    return true;
                }
                
                if (stickerRender.isInScaleViewRect(event)) {
                    mode = MODE_SCALE;
                    return true;
                }
            }

            if (stickerRender.isInStickerViewRect(event)) {
                mode = MODE_ADD_STICKER;
                isScaleAndDelViewShow = true;
                // Moving the touched render to the end puts it on top, gives it the handles and
                // makes it the target of later move and delete.
                reorderLabelViewRenderList(i);
                invalidate();
                return true;
            }
        }
        // A touch on no sticker hides the handles and drags the photo instead.
        isScaleAndDelViewShow = false;
        mode = MODE_DRAG;
        return true;
    }

    private void onTouchMove(MotionEvent event) {
        switch(mode) {
            case MODE_DRAG:
                movePicture(event);
                break;
            case MODE_ADD_STICKER:
                // The edit flag is set only when moveStickerView returns true.
                if(stickerRender.moveStickerView(event, lastPoint)){
                    isProcessedPhotoChanged = true;
                }
                break;
            case MODE_SCALE:
                stickerRender.scaleAndRotateStickerView(event);
                isProcessedPhotoChanged = true;
                break;
        }
        
        setLastPoint(event);
        invalidate();
    }
    
    private void onTouchUp(MotionEvent event) {
        if(mode == MODE_DEL){
            // Delete runs on release, and only if the finger ended close to its last recorded
            // point.
            delLabelView(event);
        }
        
        mode = MODE_INIT;
        
        setLastPoint(event);
        invalidate();
    }
    
    private void setLastPoint(MotionEvent event){
        lastPoint.x = event.getX();
        lastPoint.y = event.getY();
    }
    
    private void movePicture(MotionEvent event){
        if(photoBitmap == null){
            return;
        }
        float[] values;
        float left, top, right, bottom;
        
        values = new float[9];
        photoMatrix.getValues(values);
        // The matrix maps the bitmap's corners: (0, 0) gives left and top from the translation
        // entries, and (bitmap width, bitmap height) gives right and bottom.
        left = values[0] * 0 + values[1] * 0 + values[2];
        top = values[3] * 0 + values[4] * 0 + values[5];
        right = values[0] * photoBitmap.getWidth() + values[1] * photoBitmap.getHeight() + values[2];
        bottom = values[3] * photoBitmap.getWidth() + values[4] * photoBitmap.getHeight() + values[5];
        float dx = event.getX() - lastPoint.x;
        // Dragging right is allowed only while the left edge is off screen and is cut so that edge
        // stops at 0: left -30 with dx 50 gives dx 30. Dragging left keeps the right edge at or
        // past the view width: width 1080, right 1100 and dx -50 give dx -20.
        if (dx > 0) {
            if (left >= 0) {
                dx = 0;
            } else if ((left + dx) > 0) {
                dx = -left;
            }
        } else {
            if (right <= width) {
                dx = 0;
            } else if ((right - width + dx < 0)) {
                dx = width - right;
            }
        }
        
        float dy = event.getY() - lastPoint.y;
        // Vertical drags follow the same rule against top and the view height.
        if (dy > 0) {
            if (top >= 0) {
                dy = 0;
            } else if ((top + dy) > 0) {
                dy = -top;
            }
        } else {
            if (bottom <= height) {
                dy = 0;
            } else if ((bottom - height + dy < 0)) {
                dy = height - bottom;
            }
        }
        if (dx != 0 || dy != 0) {
            photoMatrix.postTranslate(dx, dy);
            setLastPoint(event);
            isOriginalPhotoChanged = true;
            isProcessedPhotoChanged = true;
        }
    }
    
    /**
     * Returns false for null input or a NullPointerException during setup, true otherwise;
     * originBitmap keeps the unscaled source for saving while photoBitmap becomes a scaled copy
     * for display.
     */
    public boolean setPhotoBitmap(Bitmap photoBitmap, final float[] photoMatrixValues, final int screenHeightPixel) {
        if(photoBitmap == null){
            return false;
        }
        
        try{
            this.originBitmap = photoBitmap;
            this.photoBitmap = originBitmap;
            
            photoMatrix = new Matrix();
            int oriWidth = this.photoBitmap.getWidth();
            int oriHeight = this.photoBitmap.getHeight();
            ULog.d("photoBitmap.width="+oriWidth+",heght="+oriHeight);
            calculateWH(oriWidth, oriHeight, screenHeightPixel);

            // scale to width,height
            float fScale = (width * 1.0f) / oriWidth;
            float fScaleHeight = (height * 1.0f) / oriHeight;
            // The larger ratio makes the bitmap cover the box on both axes, anchored at the top
            // left: a 1000 x 2000 photo on a 1080 px wide screen gets a 1080 x 1532 box, ratios
            // 1.08 and about 0.77, so it scales by 1.08 to 1080 x 2160.
            fScale = Math.max(fScale, fScaleHeight);
            photoMatrix.postScale(fScale, fScale);
            
            ULog.d("photoBitmap..origin.size="+this.photoBitmap.getRowBytes() * this.photoBitmap.getHeight()
                    +",photoBitmap.width="+oriWidth+",heght="+oriHeight);
            this.photoBitmap = Bitmap.createBitmap(this.photoBitmap, 0, 0, oriWidth, oriHeight, photoMatrix, true);
            // The scale now lives in the bitmap itself, so the matrix restarts at identity and
            // later holds only drags or restored values.
            photoMatrix.reset();
            
            // crop the scaled bitmap to at most 2000 px per side
            int photoWidth = this.photoBitmap.getWidth();
            int photoHeight = this.photoBitmap.getHeight();
            // In the example above the 2160 px height is cut to 2000, keeping the top part.
            if(photoWidth > 2000 || photoHeight > 2000){
                photoWidth = photoWidth > 2000 ? 2000 : photoWidth;
                photoHeight = photoHeight > 2000 ? 2000 : photoHeight;
                this.photoBitmap = Bitmap.createBitmap(this.photoBitmap, 0, 0, photoWidth, photoHeight);
            }
            
            if(photoMatrixValues != null){
                // Given values replace the identity matrix and mark the original as changed.
                photoMatrix.setValues(photoMatrixValues);
                isOriginalPhotoChanged = true;
            }
            
            // Layout is requested from a posted task so onMeasure picks up the new width and
            // height.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
            
            return true;
            
        } catch (NullPointerException nullPointException) {
            
            return false;
        }
    }
    
    /**
     * Width is the screen width; height follows a fixed shape per orientation, 215:305 portrait,
     * 269:197 landscape, square otherwise, and standardWidth and standardHeight hold the same
     * shapes in dp for the save size.
     */
    private void calculateWH(int oriWidth, int oriHeight, final  int screenHeightPixel){
        width = DeviceInfo.getScreenWidth(getContext());
        
        if(oriHeight > oriWidth){ //Portrait
            
            height = (int)(width * 305f / 215f);
            // A portrait box taller than the given screen height is capped at that height and its
            // width shrunk to keep 215:305; a screenHeightPixel of zero or less disables the cap.
            if(screenHeightPixel > 0 && height > screenHeightPixel){
                height = screenHeightPixel;
                width = (int)(height * 215f / 305f);
            }   
            
            standardWidth = (int)dp2px(215f);
            standardHeight = (int)dp2px(305f);
            
        }else if(oriHeight < oriWidth){ //Landscape

            height = (int)(width * 197f / 269f);
            
            standardWidth = (int)dp2px(269f);
            standardHeight = (int)dp2px(197f);
            
        }else{ // oriWidth == oriHeight
            
            height = width;
            
            standardHeight = standardWidth = (int)dp2px(251f);
        }    
        
    }
    
    public void addPhotoFrame(final PhotoFrameListEntity frameEntity, final boolean isInitAddFrame){
        if(frameRender == null){
            // Created once, with the width and standard size current at that first call.
            frameRender = new PhotoOperateViewFrameRender(getContext(), width, standardWidth, standardHeight);
        }
        
        if(frameRender.setPhotoFrame(frameEntity)){
            isScaleAndDelViewShow = false;
            invalidate();    
        }
        
        // Frames applied during initial setup do not count as user edits.
        if(!isInitAddFrame){
            isProcessedPhotoChanged = true;
        }
    }
    
    public void addPhotoFilter(final PhotoFilterListEntity filterEntity, boolean isInitFilter){
        if(filterRender == null){
            // Built with the display bitmap at first use; each filtered bitmap it reports replaces
            // photoBitmap and redraws, and null results are ignored.
            filterRender = new PhotoOperateViewFilterRender(getContext(), photoBitmap, new PhotoOperateViewFilterRender.PhotoFilterCallback() {
                @Override
                public void onFilter(Bitmap filterBitmap) {
                    if(filterBitmap == null){
                        return;
                    }
                    
                    photoBitmap = filterBitmap;
                    invalidate();
                }
            });
        }
        
        filterRender.setPhotoFilter(filterEntity);
        isScaleAndDelViewShow = false;
        
        if(!isInitFilter){
            isProcessedPhotoChanged = true;
        }
    }
    
    public void addPhotoSticker(PhotoStickerBaseEntity stickerEntity, final float[] stickerMatrixValues) {
        if (stickerRenderList == null) {
            stickerRenderList = new ArrayList<PhotoOperateViewStickerRender>();
        }

        stickerRender = new PhotoOperateViewStickerRender(getContext(), width, height, scaleBitmap, delBitmap);
        if(!stickerRender.setStickerBitmap(stickerEntity, stickerMatrixValues)){
            Tip.show(getContext(), "添加贴纸失败，请重试~");
            return;
        }
        stickerRenderList.add(stickerRender);
        isScaleAndDelViewShow = true;
        invalidate();
        
        // Non-null matrix values restore an already placed sticker; only a newly added one counts
        // as a user edit.
        if(stickerMatrixValues == null){
            isProcessedPhotoChanged = true;
        }
    }
    
    private void delLabelView(MotionEvent event) {
        // A release within 10 px of the last recorded point on both axes counts as a tap on the
        // delete handle; the listener gets the sticker id and the sticker is removed, and with no
        // callback set nothing happens.
        float dleX = Math.abs(event.getX() - lastPoint.x);
        float deleY = Math.abs(event.getY() - lastPoint.y);
        if ((dleX < 10) && (deleY < 10)
                && callback != null) {
            callback.delLabel(stickerRender.getStickerEntity().id);
            removeLabel();
        }
    }

    private void removeLabel() {
        if (stickerRenderList == null || stickerRenderList.size() == 0) {
            return;
        }
        // The deleted sticker is the last one, because the delete handle is hit-tested only on the
        // topmost render.
        stickerRenderList.remove(stickerRenderList.size() - 1);
        isScaleAndDelViewShow = false;
        isProcessedPhotoChanged = true;
    }
    
    private void reorderLabelViewRenderList(final int index){
        PhotoOperateViewStickerRender stickerRender = stickerRenderList.get(index);
        stickerRenderList.remove(index);
        stickerRenderList.add(stickerRender);
    }
    
    private Bitmap decodeBitmap(int drawableId) {
        return BitmapFactory.decodeResource(getResources(),drawableId);
    }
    
    private float dp2px(float dp) {
        return GmqUtil.dp2px(getContext(), dp);
    }
    
    public interface Callback{
        void delLabel(final String id);
    }
    
    private Callback callback;
    
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    
    private boolean isShowFrameView(){
        if(frameRender == null){
            return false;
        }else{
            return frameRender.isShowFrameView();
        }
    }
    
    public void clear(){
        // The filter render goes first: it waits for a running filter worker before recycling
        // the source bitmap, which photoBitmap may still be.
        if(filterRender != null){
            filterRender.recycle();
        }
        
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        
        if (originBitmap != null && !originBitmap.isRecycled()) {
            originBitmap.recycle();
            originBitmap = null;
        }
        
        if(frameRender != null){
            frameRender.recycle();
        }
    }
    
    /**
     * True for any difference from the untouched photo: a moved or restored position, any sticker,
     * a shown frame or an applied filter.
     */
    public boolean isOriginalPhotoChanged() {
        if(isOriginalPhotoChanged){
            return true;
        }
        
        if(stickerRenderList != null && stickerRenderList.size() > 0){
            return true;
        }
        
        if(isShowFrameView()){
            return true;
        }
        
        if(filterRender != null && filterRender.isAddFilter()){
            return true;
        }
        
        return false;
    }
    
    public boolean isProcessedPhotoChanged() {
        
        return isProcessedPhotoChanged;
    }
    
    public Bitmap getSaveBitmap(final PhotoContainerItemEntity saveEntity){
        
        // Output is twice the standard dp size, and scaleMultiple maps view pixels onto it:
        // standardWidth 645 px gives saveWidth 1290 and, with a 1080 px view, scaleMultiple about
        // 1.19.
        saveWidth = (int)(standardWidth * 2f);
        saveHeight = (int)(standardHeight * 2f);
        
        scaleMultiple = saveWidth * 1.0f / width;
        
        Bitmap resultBitmap = dealBackGroundBitmap(saveEntity);
        // A failed crop returns null before the output bitmap is allocated.
        if(resultBitmap == null){
            return null;
        }
        
        Bitmap totalBitmap = Bitmap.createBitmap(saveWidth,saveHeight,Bitmap.Config.ARGB_8888);
        Canvas totalBitmapCanvas = new Canvas(totalBitmap);
        totalBitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG));
        
        if(filterRender != null){
            // The filter is applied to the cropped background, and the chosen filter is recorded
            // in the save entity.
            resultBitmap = filterRender.drawBitmapFilterIfNeed(resultBitmap);
            saveEntity.setFilterListEntity(filterRender.getFilterListEntity());
        }
        // Layers are drawn background, stickers, frame, the same order as on screen.
        drawBackGroundBitmap(totalBitmapCanvas, resultBitmap);
        drawBitmapLabelIfNeed(totalBitmapCanvas, saveEntity);
        drawBitmapFrameIfNeed(totalBitmapCanvas, saveEntity);
        
        return totalBitmap;
    }
    
    private void drawBackGroundBitmap(final Canvas canvas,final Bitmap bitmap) {
        canvas.drawBitmap(bitmap,0,0,null);
        // The background is recycled once drawn, so it must not be used after this call.
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    
    private Bitmap dealBackGroundBitmap(final PhotoContainerItemEntity saveEntity) {
        
        Matrix matrix = new Matrix();
        
        // Recomputes the display scale from setPhotoBitmap, so view offsets divided by fScale
        // become pixels of the original.
        float fScale = (width * 1f) / originBitmap.getWidth();
        float fScaleHeight = (height * 1f) / originBitmap.getHeight();
        fScale = Math.max(fScale, fScaleHeight); 
        matrix.postScale(fScale * scaleMultiple, fScale * scaleMultiple);
        
        float[] values = new float[9];
        photoMatrix.getValues(values);
        // The matrix is recorded only when the photo position changed.
        if(isOriginalPhotoChanged){
            saveEntity.setPhotoMatrixValues(values);
        }
        
        Bitmap bitmap = null;
        try {
            // The translation entries hold the negative offset of the visible area, so their size
            // over fScale is the crop origin in the original: values[2] of -108 with fScale 1.08
            // gives x = 100.
            int x = (int)Math.abs(values[2] / fScale);
            int y = (int)Math.abs(values[5] / fScale);
            int oriWidth = (int)(width / fScale);
            int oriHeight = (int)(height / fScale);
            
            // The crop is cut to what lies inside the original beyond x and y.
            oriWidth = Math.min(oriWidth, originBitmap.getWidth() - x);
            oriHeight = Math.min(oriHeight, originBitmap.getHeight() - y);
            
            // Scaling the crop by fScale times scaleMultiple makes it match the save size.
            bitmap = Bitmap.createBitmap(originBitmap, x, y, oriWidth, oriHeight, matrix, true);
            ULog.d("saveBitmap.size="+bitmap.getRowBytes() * bitmap.getHeight()
            +"saveBitmap.width="+bitmap.getWidth()+",h="+bitmap.getHeight());
            
        } catch (Exception e) {
            // Any exception or OutOfMemoryError is logged and leaves bitmap null.
            ULog.d(e.toString());
        } catch(java.lang.OutOfMemoryError error){
            ULog.e("photo operate deal bitmap oom");
        }
        
        return bitmap;
    }
    
    private void drawBitmapLabelIfNeed(final Canvas canvas,final PhotoContainerItemEntity saveEntity){
        if(stickerRenderList == null || stickerRenderList.size() == 0){
            // A null list records that the saved photo has no stickers.
            saveEntity.setStickerList(null);
            return;
        }
        List<PhotoStickerOperateEntity> stickerEntityList = new ArrayList<PhotoStickerOperateEntity>();
        for(int i = 0, size = stickerRenderList.size() ; i < size ; ++i){
            stickerRender = stickerRenderList.get(i);
            stickerRender.drawSaveStickerBitmap(canvas, scaleMultiple);
            // Each sticker's entity is stored with its matrix values so its placement is kept in
            // the save entity.
            stickerEntityList.add(new PhotoStickerOperateEntity(stickerRender.getStickerEntity(), stickerRender.getMatrixValues()));
        }
        
        saveEntity.setStickerList(stickerEntityList);
    }
    
    private void drawBitmapFrameIfNeed(final Canvas canvas,final PhotoContainerItemEntity saveEntity){
        // With no frame shown, the save entity's frame is set to null.
        if(!isShowFrameView()){
            saveEntity.setFrameListEntity(null);
            return;
        }
        frameRender.drawSaveFrame(canvas, scaleMultiple);
        saveEntity.setFrameListEntity(frameRender.getPhotoFrameListEntity());
    }

}
