/*
 * Checks a video picked from the video wall and, if it qualifies, prepares it for publishing.
 * excute checks, in order, that the file is readable, that its mime type is one of three accepted
 * types, that its size is at most 50 MB and that its duration is between 2 seconds and 10 minutes;
 * it shows a tip and stops at the first failure. goPublish then builds a VideoPostEntity from the
 * file's own metadata and grabs a first-frame preview on a background thread. On success it sets
 * the preview path, starts VideoRecordActivity and saves the entity.
 */
package com.obrabex.apps.guimiquan.video;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.publish.VideoPostEntityKeeper;
import com.obrabex.apps.guimiquan.videowall.AbsVideoSelectedStragegy;
import com.obrabex.apps.guimiquan.videowall.VideoWallModel;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

class VideoSelectedStragegy extends AbsVideoSelectedStragegy{
    private static final long serialVersionUID = 1L;
    private String _topicId ;
    private String _topicString ;
    /**
     * Copied unchanged into every VideoPostEntity this strategy builds.
     */
    private int _from = 0 ;
    /**
     * Mime types accepted by excute; filled once in the constructor.
     */
    private Set<String> _mineTypeSet = new HashSet<String>();

    public VideoSelectedStragegy(String topicId ,String topicString ,int from){
        _from = from ;
        _topicId = topicId ;
        _topicString = topicString ;
        initMineTypeSet();
    }

    private void initMineTypeSet(){
        _mineTypeSet.add("video/mp4") ;
        _mineTypeSet.add("video/quicktime");
        _mineTypeSet.add("video/ext-mp4");
    }

    private boolean isVideoSuitabelMinType(String mineType){
        return _mineTypeSet.contains(mineType) ;
    }

    /**
     * Short clips: 2000 to 10000 ms inclusive, with getMinDuration as the lower bound.
     */
    private boolean isDurationNeedCut(long duration){
        return duration >= getMinDuration() && duration <= 10 * 1000 ;
    }

    /**
     * Longer clips: over 10000 ms up to getMaxDuration (600000 ms). Together with
     * isDurationNeedCut this covers 2000 to 600000 ms without a gap; 1500 ms matches neither, and
     * 10000 ms matches only the short range.
     */
    private boolean isVideoSuitabelDuration(long duration){
        return duration > 10 * 1000 && duration <= getMaxDuration() ;
    }

    private boolean isVideoSuitabelSize(long maxSize){
        return maxSize <= getMaxFileSize() ;
    }

    /**
     * The loading dialog stays up until sliceFrame calls back, and both outcomes cancel it. A new
     * preview path is made for each call, so earlier previews are not overwritten.
     */
    private void goPublish(Activity activity , VideoWallModel.Video video){
        final VideoPostEntity entity = this.getPostVideo(video);
        if(entity == null){
            GmqTip.show(activity, "出错了，该视频无法编辑");
            return ;
        }
        GmqLoadingDialog.create(activity) ;
        final String previewPath = VideoStorageUtil.createPreviewFileUnique(activity);
        VideoUtil.sliceFrame(activity, entity.getVideoPaht(), previewPath, new VideoUtil.OnOperatedCallback() {

            @Override
            public void onSucc() {
                GmqLoadingDialog.cancel();
                entity.setPreviewPath(previewPath);
                VideoRecordActivity.startToClearAndDestroy(activity) ;
                VideoPostEntityKeeper.save(activity, entity);
            }

            @Override
            public void onFail(int errorCode) {
                GmqLoadingDialog.cancel();
                GmqTip.show(activity, "出错了，该视频无法编辑");
            }
        });
    }

    @Override
    public void excute(final Activity activity, final VideoWallModel.Video video) {
        File file = new File(video.data);
        if(file == null || !file.exists() || !file.canRead()){
            GmqTip.show(activity, "该视频文件不存在，请重新选择");
            return ;
        }
        if(!isVideoSuitabelMinType(video.mineType)){
            GmqTip.show(activity, "只支持mp4格式的视频哦~");
            return ;
        }
        if(!isVideoSuitabelSize(video.size)){
            GmqTip.show(activity, "视频太大啦~50MB以下才行喔");
            return ;
        }
        // Both duration ranges lead to the same goPublish call; anything outside 2 s to 10 min
        // only gets the tip.
        if(isDurationNeedCut(video.duration)){
            goPublish(activity, video);
        }else if(isVideoSuitabelDuration(video.duration)){
            goPublish(activity, video);
        }else{
            GmqTip.show(activity, "该视频时长不符合导入标准" +"\n" +"请选择长度为2秒~10分钟的视频");
        }
    }

    /**
     * Reads width, height and duration in ms from the file's metadata, not from the wall's Video
     * fields. A missing key gives null, which makes parseInt throw; any exception returns null,
     * which goPublish shows as an uneditable video.
     */
    private VideoPostEntity getPostVideo(VideoWallModel.Video video){
        MediaMetadataRetriever mediaReader = new MediaMetadataRetriever();
        int width,height,duration;
        try{
            mediaReader.setDataSource(video.data);
            width = Integer.parseInt(mediaReader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(mediaReader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            duration = Integer.parseInt(mediaReader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }catch(Exception e){
            return null ;
        }

		VideoPostEntity entity ;
		// The topic constructor is used only when both topic fields are non-empty.
		if(!TextUtils.isEmpty(_topicId) && !TextUtils.isEmpty(_topicString)){
			entity = new VideoPostEntity(_topicId ,_topicString ,video.data,duration, width,height,false,_from)  ;
		}else{
			entity = new VideoPostEntity( video.data,duration, width,height,false,_from)  ;
		}
        return entity ;
    }

    @Override
    public long getMaxDuration() {
        // 10 * 60 * 1000 = 600000 ms.
        return 10 * 60 * 1000 ;
    }

    @Override
    public long getMaxFileSize() {
        // 50 * 1024 * 1024 = 52428800 bytes, compared against video.size.
        return 50 * 1024 *1024 ;
    }

    @Override
    public long getMinDuration() {
        return 2 * 1000 ;
    }

    @Override
    public String getSelectedTips() {
        return "仅支持2秒~10分钟且小于50M的视频" ;
    }

}
