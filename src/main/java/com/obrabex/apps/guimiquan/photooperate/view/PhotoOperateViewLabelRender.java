/*
 * Keeps one label's placement on a canvas as a Matrix, and after each change derives the
 * transformed corners, bounding box, hit region and midpoint from it. A caller builds it with the
 * canvas size and the delete and scale handle bitmaps. Touches are routed with isInDelViewRect,
 * isInScaleViewRect and isInLabelViewRect, followed by moveLabelView for drags or
 * scaleAndRotateLabelView for handle drags. isInScaleViewRect must hit on the down event before
 * scaling starts, because it seeds the old distance and angle. getMatrixValues returns values that
 * can be passed back as tpArr to restore a placement.
 */
package com.obrabex.apps.guimiquan.photooperate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.obrabex.apps.guimiquan.photooperate.entity.PhotoLabelListEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;

public class PhotoOperateViewLabelRender {
    
    /**
     * 标签 初始化，拖动，旋转
     * 
     * */
    
    /*标签相关*/
    private PhotoLabelListEntity labelEntity;
    private Bitmap labelBitmap;
    private Matrix labelMatrix;
    private RectF labelRectF;
    private float labelWidth;
    private float labelHeight;    
    private float maxLabelSize;
    private float minLabelSize;
    private Paint linePaint; 
    private Path labelPath;
    private Region labelRegion;
    private PointF labelMidPoint;
    private float labelOldDist;
    private float labelOldRotation;
    /**
     * Corners of the bitmap after the matrix, in the order top-left, top-right, bottom-left,
     * bottom-right. The delete handle sits on index 0 and the scale handle on index 3.
     */
    private PointF[] labelPointFs;
    private Bitmap delBitmap;
    private Bitmap scaleBitmap;
    /**
     * Half of each handle bitmap's width, used both as the half-side of its square touch zone and
     * as the offset that centers the handle on its corner.
     */
    private float delViewDiv;
    private float scaleViewDiv;
    private int width;
    private int height;
    private Context context;
    /**
     * Recomputed by getLabelBitmapPoint after every change, and read by scaleAndRotateLabelView to
     * block growing or shrinking.
     */
    private boolean isForbidScaleLarge;
    private boolean isForbidScaleSmall;
    
    
    PhotoOperateViewLabelRender(Context context, PhotoLabelListEntity labelEntity, int width, int height, Bitmap scale, Bitmap del, float[] tpArr) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.labelEntity = labelEntity;
        this.scaleBitmap = scale;
        this.delBitmap = del;
        scaleViewDiv = (float)scale.getWidth() * 1.0f / 2.0f;
        delViewDiv = (float)del.getWidth() * 1.0f / 2.0f;        
        // If the entity or its bitmap is null, initLabelView is skipped and the matrix, corners
        // and region stay null. Only the two bitmap-drawing methods check for this, so the
        // hit-test, move and outline methods need an entity that supplies a bitmap.
        setLabelBitmap(tpArr);        
    }
    
    private void setLabelBitmap(float[] tpArr){
        if(labelEntity != null){
            labelBitmap = labelEntity.getLabelBitmap();
            if(labelBitmap != null){
                initLabelView(tpArr);
            }
        }
    }
    
    private void initLabelView(float[] tpArr) {
        labelMidPoint = new PointF();
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2.0f);
        linePaint.setStyle(Style.STROKE);
        linePaint.setAntiAlias(true);
        labelPointFs = new PointF[4];
        labelPath = new Path();
        labelRegion = new Region();
        labelRectF = new RectF();
        labelWidth = labelBitmap.getWidth();
        labelHeight = labelBitmap.getHeight();
        // The upper limit passes 0.65 of the bitmap width to GmqUtil.dp2px, so a 200-pixel-wide
        // bitmap gives dp2px(130). The lower limit passes a fixed 50.
        maxLabelSize = GmqUtil.dp2px(context, labelWidth * 1.3f / 2);
        minLabelSize = GmqUtil.dp2px(context, 50);
        labelMatrix = new Matrix(); 
        // A saved 9-value array restores the placement exactly; without one, the label is fitted
        // and centered.
        if(tpArr != null){
            labelMatrix.setValues(tpArr);
        }else{
            setLabelToCenter();
        }
        getLabelBitmapPoint();
        setLabelMidPoint();
    }
    
    private void setLabelToCenter(){
        float s = 1;
        // For a 1080x1920 canvas and an 800x400 label, 800 > 540, so s = min(1080/1600, 1920/800)
        // = 0.675. The label becomes 540x270 and is translated to x = 270, y = 825.
        if(labelWidth > width/2 || labelHeight > height/2 ){
            float w =  width / (2.0f * labelWidth);
            float h =  height / (2.0f * labelHeight);
            s = Math.min(w, h);
            labelMatrix.postScale(s,s);
        }
        float x = ((float)width - labelWidth * s) * 1.0f / 2.0f; 
        float y = ((float)height - labelHeight * s) * 1.0f / 2.0f;
        labelMatrix.postTranslate(x, y);
    }
    
    private void setLabelMidPoint() {
        labelMidPoint.x = (labelRectF.left + labelRectF.right) * 1.0f / 2.0f;
        labelMidPoint.y = (labelRectF.top + labelRectF.bottom) * 1.0f / 2.0f;
    }
    
    private void getLabelBitmapPoint(){
        float[] t = new float[9];
        labelMatrix.getValues(t);
        // Each corner is mapped by hand as x' = t0·x + t1·y + t2 and y' = t3·x + t4·y + t5. The
        // perspective entries t[6..8] are ignored.
        float x1 = (t[0] * 0 + t[1] * 0 + t[2]);
        float y1 = (t[3] * 0 + t[4] * 0 + t[5]);
        
        float x2 = (t[0] * labelWidth + t[1] * 0 + t[2]);
        float y2 = (t[3] * labelWidth + t[4] * 0 + t[5]);
        
        float x3 = (t[0] * 0 + t[1] * labelHeight + t[2]);
        float y3 = (t[3] * 0 + t[4] * labelHeight + t[5]);
        
        float x4 = (t[0] * labelWidth + t[1] * labelHeight + t[2]);
        float y4 = (t[3] * labelWidth + t[4] * labelHeight + t[5]);
        
        // The path visits corners 1, 2, 4, 3 so the polygon runs around the edge without crossing
        // itself. Clipping the region to the path's bounds makes hit tests follow the rotated
        // shape rather than its bounding box.
        labelPath = new Path();
        labelPath.moveTo(x1, y1);
        labelPath.lineTo(x2, y2);        
        labelPath.lineTo(x4, y4);
        labelPath.lineTo(x3, y3);
        labelPath.close();
        labelPath.computeBounds(labelRectF, true);
        labelRegion.setPath(labelPath, new Region((int)labelRectF.left , (int)labelRectF.top , (int)labelRectF.right, (int)labelRectF.bottom));
        
        labelPointFs[0] = new PointF(x1, y1);
        labelPointFs[1] = new PointF(x2, y2);
        labelPointFs[2] = new PointF(x3, y3);
        labelPointFs[3] = new PointF(x4, y4);
        
        /*不能太大，也不能太小*/
        double d = Math.sqrt(((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)));
        // d is the transformed top-edge length and hd the left-edge length. Growth stops once the
        // top edge exceeds the maximum, while shrinking stops only when both edges are below the
        // minimum. With a minimum of 150 and edges 120 and 200, shrinking is still allowed.
        double hd = Math.sqrt(((x1 - x3) * (x1 - x3) + (y1 - y3) * (y1 - y3)));
        isForbidScaleLarge = d > maxLabelSize ? true : false;
        isForbidScaleSmall = (d < minLabelSize && hd < minLabelSize) ? true : false;
        
    }
    
    /**
     * The offset from startPoint is added to the matrix on every call, so startPoint must be the
     * previous touch position for the label to follow the finger.
     */
    boolean moveLabelView(MotionEvent event, PointF startPoint) {
        float dx = event.getX() - startPoint.x;
        float dy = event.getY() - startPoint.y;  
        float w = Math.abs(labelRectF.left - labelRectF.right);
        float h = Math.abs(labelRectF.bottom - labelRectF.top);
        // Capping the kept extent at minLabelSize keeps at least that much of the label on the
        // canvas. For a 1080-wide canvas, a minimum of 150 and a 400-wide box, wMax is 930, so a
        // right move stops when the left edge reaches 930.
        w = Math.min(w, minLabelSize);
        h = Math.min(h, minLabelSize);
        
        float wMax = width - w;
        float hMax = height - h;
        
//      控制移动范围， 过去区域恢复0点
        if(dx > 0){
            // A box already at or past the limit gets no movement; otherwise the offset is
            // shortened so the edge lands exactly on the limit. The left, up and down cases below
            // mirror this.
            if(labelRectF.left >= wMax){
                dx = 0;
            }else{
                if(dx > (wMax - labelRectF.left)){
                    dx = wMax - labelRectF.left; 
                }
            }
        }else if(dx < 0){
            if(labelRectF.right < w){
                dx = 0;                
            }else{
                if(dx < (w - labelRectF.right)){
                    dx = w - labelRectF.right;
                }
            }            
        }  
        
        if(dy > 0){
           if(labelRectF.top >= hMax){
               dy = 0;
           }else{
               if(dy > (hMax - labelRectF.top)){
                   dy = hMax - labelRectF.top;
               }
           }
        }else if(dy < 0){
           if(labelRectF.bottom < h){
               dy = 0;
           }else{
               if(dy < (h - labelRectF.bottom)){
                   dy = h - labelRectF.bottom;
               }
           }     
        }
        // When both offsets end at zero, the method returns false and leaves the matrix untouched.
        if(dx == 0 && dy == 0){
            return false;
        }
        labelMatrix.postTranslate(dx, dy);
        setLabelMidPoint();     
        getLabelBitmapPoint();
        return true;
    }
    
    /**
     * The scale factor is the current finger-to-midpoint distance over the last accepted one:
     * going from 100 to 120 scales by 1.2 about the midpoint. A blocked step leaves labelOldDist
     * unchanged, so the next ratio is measured from the last applied size. Rotation is always
     * applied as the angle change since the previous event.
     */
    void scaleAndRotateLabelView(MotionEvent event) {
        float newDist = distance(event);
        float s = newDist / labelOldDist;
//      添加标签缩放范围 
        if(s > 1.0f && isForbidScaleLarge == false){
            labelMatrix.postScale(s, s, labelMidPoint.x, labelMidPoint.y);
            labelOldDist = newDist;
        }else if(s < 1.0f && isForbidScaleSmall == false){
            labelMatrix.postScale(s, s, labelMidPoint.x, labelMidPoint.y);
            labelOldDist = newDist;
        }
        
        float newRotation = rotation(event);
        float r = newRotation - labelOldRotation;
        labelMatrix.postRotate(r, labelMidPoint.x, labelMidPoint.y);
        labelOldRotation = newRotation;
        
        getLabelBitmapPoint();
    }
    
    private float distance(MotionEvent event) {
        float x = labelMidPoint.x - event.getX();
        float y = labelMidPoint.y - event.getY();
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Returns the angle of the touch-to-midpoint vector in degrees, from -180 to 180. A jump of
     * nearly 360 when crossing that boundary yields an equivalent rotation.
     */
    private float rotation(MotionEvent event) {
        float delta_x = (labelMidPoint.x - event.getX());
        float delta_y = (labelMidPoint.y - event.getY());
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }
    
    /**
     * The hit area is a square of side 2·delViewDiv centered on corner 0, and a touch exactly on
     * its edge does not count.
     */
    boolean isInDelViewRect(MotionEvent event){
        if(event.getX() > (labelPointFs[0].x - delViewDiv) && event.getX() < (labelPointFs[0].x + delViewDiv) && 
           event.getY() > (labelPointFs[0].y - delViewDiv) && event.getY() < (labelPointFs[0].y + delViewDiv)){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * On a hit, this also records the starting distance and angle that scaleAndRotateLabelView
     * measures from.
     */
    boolean isInScaleViewRect(MotionEvent event) {
        if(event.getX() > (labelPointFs[3].x - scaleViewDiv) && event.getX() < (labelPointFs[3].x + scaleViewDiv) && 
           event.getY() > (labelPointFs[3].y - scaleViewDiv) && event.getY() < (labelPointFs[3].y + scaleViewDiv)){
            labelOldDist = distance(event);
            labelOldRotation = rotation(event);
            return true;
        }else{
            return false;
        }
    }
    
    boolean isInLabelViewRect(MotionEvent event) {
        // The region works in whole pixels, so the touch coordinates are truncated.
        return labelRegion.contains((int)event.getX(), (int)event.getY());
    }
    
    void drawLabelBitmap(Canvas canvas){
        if(labelBitmap != null){
            canvas.drawBitmap(labelBitmap , labelMatrix, null);
        }
    }
    
    /**
     * Works on a copy so the on-screen placement is unchanged. Scaling about the origin with
     * scaleMultiple 2 doubles both the position and the size, to match an output twice the canvas
     * size.
     */
    void drawSaveLabelBitmap(Canvas canvas, float scaleMultiple){
        if(labelBitmap != null){
            Matrix tMatrix = new Matrix(labelMatrix);
            tMatrix.postScale(scaleMultiple, scaleMultiple);
            canvas.drawBitmap(labelBitmap, tMatrix, null);
        }
    }
    
    /**
     * The nine values are copied into a new array, so changing them does not move the label.
     */
    float[] getMatrixValues(){
        float[] t = new float[9];
        labelMatrix.getValues(t);        
        return t;
    }
    
    PhotoLabelListEntity getLabelEntity(){
        return labelEntity;
    }
    
    void drawLineScaleDelView(Canvas canvas) {
        drawLineForLabelView(canvas);
        drawDelAndScaleView(canvas);
    }

    /**
     * Traces edges 0-1-3-2-0 around the perimeter, matching the corner order of the hit region.
     */
    private void drawLineForLabelView(Canvas can) {
        can.drawLine(labelPointFs[0].x, labelPointFs[0].y, labelPointFs[1].x, labelPointFs[1].y, linePaint);
        can.drawLine(labelPointFs[1].x, labelPointFs[1].y, labelPointFs[3].x, labelPointFs[3].y, linePaint);
        can.drawLine(labelPointFs[3].x, labelPointFs[3].y, labelPointFs[2].x, labelPointFs[2].y, linePaint);
        can.drawLine(labelPointFs[2].x, labelPointFs[2].y, labelPointFs[0].x, labelPointFs[0].y, linePaint);
    }
    
    /**
     * Each handle's top-left is offset by its half-width on both axes, so it sits centered on its
     * corner.
     */
    private void drawDelAndScaleView(Canvas canvas) {
        canvas.drawBitmap(delBitmap, labelPointFs[0].x - delViewDiv, labelPointFs[0].y - delViewDiv, null);
        canvas.drawBitmap(scaleBitmap, labelPointFs[3].x - scaleViewDiv, labelPointFs[3].y - scaleViewDiv, null);
    }
   
}
