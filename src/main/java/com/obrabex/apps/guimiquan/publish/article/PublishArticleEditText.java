/*
 * An EditText that shows [img]…[/img] tags in article text as inline image spans. Text from
 * setTextAndParse, addImage or a paste goes to parse, which starts a new thread for each call.
 * That thread finds every tag, decodes a scaled bitmap for local paths, and for URLs it uses the
 * image loader's disk cache. The spanned result is posted to the handler. On the view's creating
 * thread, the handler deletes tags whose image failed and sets the text with the cursor shifted.
 * It then closes the loading dialog and requests each URL that was not on disk; each request that
 * completes triggers another parse of the current text.
 */
package com.obrabex.apps.guimiquan.publish.article;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.publish.PublishUtil;
import com.obrabex.apps.guimiquan.threads.common.PublishDisplayUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.LargeBitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发表文章编辑EditText
 */
public class PublishArticleEditText extends EditText {

    /**
     * Pixel length of 75dp, the target side used to scale or clip every decoded image.
     */
    private int maxLength;
    /**
     * Keyed by the decoded file path, either a local path or a disk-cache file path; only non-null
     * bitmaps are put in.
     */
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Starts true, so text set before the first attach is parsed at once; text is held back only
     * after a detach.
     */
    private boolean isAttachToWindow = true;
    /**
     * Holds only the last text set while detached; the handler clears it after a parse finishes.
     */
    private CharSequence charSequenceBeforeAttachToWindow = null;


    public PublishArticleEditText(Context context) {
        super(context);
        init();
    }

    public PublishArticleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PublishArticleEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.isAttachToWindow = true;

        // Re-parses text that arrived while detached.
        if(!TextUtils.isEmpty(charSequenceBeforeAttachToWindow)) {
            setTextAndParse(charSequenceBeforeAttachToWindow);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        this.isAttachToWindow = false;
        super.onDetachedFromWindow();
    }

    private void init() {
        maxLength = GmqUtil.dp2px(getContext(), 75);

        int memClass = ((ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number of items.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * 外部设置文字并且解析
     */
    public void setTextAndParse(CharSequence text) {
        // While detached, each call overwrites the pending text, so only the latest one is parsed
        // on reattach.
        if(!isAttachToWindow) {
            this.charSequenceBeforeAttachToWindow = text;
        } else {
            parse(text);
        }
    }

    /**
     * 添加图片，如果有自定义格式的图片标记，则自动解析再插入，如[img]/sdcard/test.jpg[/img]
     */
    public void addImage(List<String> imageList) {
        StringBuilder sb = new StringBuilder();
        // A newline is added first when the character before the cursor is not one, so each tag
        // starts its own line. Example: text "ab", cursor 2, two paths gives
        // "ab\n[img]p1[/img]\n[img]p2[/img]\n", where the final newline comes from the cursor
        // being at the end.
        if(getSelectionEnd() - 1 >= 0 && getText().charAt(getSelectionEnd() - 1) != '\n') {
            sb.append("\n");
        }

        for(int i = 0; i < imageList.size(); i++) {
            sb.append("[img]");
            sb.append(PublishUtil.addFilePrefix(imageList.get(i)));
            sb.append("[/img]");
            if(i != imageList.size() - 1) {
                sb.append("\n");
            }
        }

        // A trailing newline is added when the next character is not a newline or the cursor is at
        // the end, so text after the images starts on a new line.
        if((getSelectionEnd() < getText().length() && getText().charAt(getSelectionEnd()) != '\n') ||
                getSelectionEnd() == getText().length()) {
            sb.append("\n");
        }

        StringBuilder newStringBuilder = new StringBuilder(getText());
        // Inserted at the selection end, so any selected text is kept rather than replaced.
        newStringBuilder.insert(getSelectionEnd(), sb);

        // The cast requires the view's context to be an Activity; the dialog is dismissed by the
        // handler once parsing ends.
        if(!GmqLoadingDialog.isDialogShowing()) {
            GmqLoadingDialog.create((Activity)getContext(), "正在处理图片...");
        }
        // The whole text is parsed, not just the inserted part; tags already present are decoded
        // again or served from memoryCache.
        parse(newStringBuilder);
    }

    /**
     * 粘贴结束要处理粘贴进来的文字，因为粘贴进来的文字内容可能涉及到自定义标签
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        // super has already pasted, so the full text is parsed again to turn pasted tags into
        // images.
        if(id == android.R.id.paste) {
            // 粘贴处理
            parse(getText());
        }
        return consumed;
    }
    private void parse(final CharSequence charSequence) {
        // A plain String snapshot is taken on the calling thread, and the worker reads only this
        // copy.
        final String text = charSequence.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SpannableStringBuilder string = new SpannableStringBuilder(text);
                // The non-greedy (.*?) stops at the first closing tag, so
                // "[img]a[/img][img]b[/img]" yields two matches, "a" and "b".
                Pattern pattern = Pattern.compile("(\\[)img(\\])(.*?)(\\[)/img(\\])");
                Matcher matcher = pattern.matcher(string);

                List<String> networkPathList = new ArrayList<String>();
                List<Pair<Integer, Integer>> dirtyImgList = new ArrayList<Pair<Integer, Integer>>();
                while (matcher.find()) {
                    // The path or URL between the opening and closing tags.
                    String reString = text.
                            subSequence(matcher.start() + "[img]".length(), matcher.end() - "[/img]".length()).toString();
                    // Local paths lose their file prefix before decoding; anything else is treated
                    // as a network URL.
                    if(PublishUtil.isSDCardPath(reString)) {
                        String path = PublishUtil.removeFilePrefix(reString);
                        addLocalImageSpan(string, matcher, path, PublishDisplayUtil.isGif(path), dirtyImgList);
                    } else {
                        addNetworkImageSpan(string, matcher, reString, networkPathList, dirtyImgList);
                    }
                }

                // Message type 0; the spans' ranges still refer to the undeleted string, since
                // deletion happens in the handler.
                handler.sendMessage(handler.obtainMessage(0, new ParseMsg(dirtyImgList, networkPathList, string)));
            }
        }).start();
    }

    /**
     * Looks the URL up in the image loader's disk cache first with a host added if needed, then in
     * a compatible URL form. If neither is found, it shows the launcher icon as a placeholder and
     * queues the URL for loading. Otherwise it decodes the cached file as a local image. Whether
     * it is a GIF is judged from the URL, not the cached file.
     */
    private void addNetworkImageSpan(SpannableStringBuilder string, Matcher matcher, String url,
                                     List<String> networkPathList, List<Pair<Integer, Integer>> dirtyImgList) {
        File diskImgFile = ImageLoader.getInstance().getDiskCache().
                get(BitmapLoader.addHostIfNeed(url));
        boolean hasFileInDisk = (diskImgFile != null);
        boolean hasCompatibleFile = false;
        // 可能图片以图片库中的地址添加进来，这里做些兼容
        if(!hasFileInDisk) {
            File compatibleDiskFile = ImageLoader.getInstance().getDiskCache().
                    get(BitmapLoader.getCompatibleUrl(url));
            hasCompatibleFile = (compatibleDiskFile != null);
        }
        if(!hasFileInDisk && !hasCompatibleFile) {
            SwitchLogger.d("LYN", "bitmap not in disk path:" + url);
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
            if(bitmap != null) {
                ImageSpan imageSpan = new PublishArticleImageSpan(getContext(), bitmap);
                string.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                networkPathList.add(url);
            }
        } else {
            SwitchLogger.d("LYN", "bitmap in disk");
            if(hasCompatibleFile) {
                // The disk-cache lookup is repeated here to get the file path that was found
                // above.
                addLocalImageSpan(string, matcher, ImageLoader.getInstance().getDiskCache().
                        get(BitmapLoader.getCompatibleUrl(url)).getPath(), PublishDisplayUtil.isGif(url), dirtyImgList);
            } else {
                addLocalImageSpan(string, matcher, ImageLoader.getInstance().getDiskCache().
                        get(BitmapLoader.addHostIfNeed(url)).getPath(), PublishDisplayUtil.isGif(url), dirtyImgList);
            }
        }
    }

    /**
     * A failed decode records the tag's range so the handler removes the tag text instead of
     * leaving raw markup.
     */
    private void addLocalImageSpan(SpannableStringBuilder string, Matcher matcher, String sdCardPath, boolean isGif, List<Pair<Integer, Integer>> dirtyImgList) {
        Bitmap bitmap = getBitmapFromSDcard(isGif, sdCardPath);
        if(bitmap != null) {
            ImageSpan imageSpanSdcard = new PublishArticleImageSpan(getContext(), bitmap);
            string.setSpan(imageSpanSdcard, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            dirtyImgList.add(Pair.create(matcher.start(), matcher.end()));
        }
    }

    /**
     * Returns a cached bitmap when present. Otherwise it reads only the bounds and picks a
     * strategy: a GIF is fitted by its longer side, and a long picture is clipped through
     * LargeBitmapUtil. A normal picture shorter than maxLength is decoded with its width capped,
     * and a taller one is scaled to height maxLength. With maxLength 150, a wide long picture is
     * clipped to 150×50 and a tall one to 50×150.
     */
    public Bitmap getBitmapFromSDcard(boolean isGif, String sdCardPath) {
        Bitmap bitmap = memoryCache.get(sdCardPath);
        if(bitmap != null) {
            return bitmap;
        }

        BitmapFactory.Options infoOpt = new BitmapFactory.Options();
        infoOpt.inJustDecodeBounds = true;
        // Bounds only: no pixels are allocated; outWidth and outHeight drive the choice below.
        BitmapFactory.decodeFile(sdCardPath, infoOpt);

        // 下面是根据图片的属性，进行不同的加载
        if(isGif) {
            bitmap = getBitmapWithMaxLength(sdCardPath, infoOpt.outWidth, infoOpt.outHeight);
            if(bitmap != null) {
                memoryCache.put(sdCardPath, bitmap);
            }
            return bitmap;
        }
        // 截取长图
        if(PublishDisplayUtil.isLongPic(infoOpt.outWidth, infoOpt.outHeight)) {
            if(infoOpt.outWidth > infoOpt.outHeight) {
                bitmap = LargeBitmapUtil.clipBitmap(sdCardPath, maxLength, maxLength / 3);
                if(bitmap != null) {
                    memoryCache.put(sdCardPath, bitmap);
                }
                return bitmap;
            } else if(infoOpt.outWidth < infoOpt.outHeight) {
                bitmap = LargeBitmapUtil.clipBitmap(sdCardPath, maxLength / 3, maxLength);
                if(bitmap != null) {
                    memoryCache.put(sdCardPath, bitmap);
                }
                return bitmap;
            } else {
                // 等比例的长图
                bitmap = LargeBitmapUtil.clipBitmap(sdCardPath, maxLength, maxLength);
                if(bitmap != null) {
                    memoryCache.put(sdCardPath, bitmap);
                }
                return bitmap;
            }
        } else {
            // 当高不能超过最大值时，宽则有可能超出最大，普通图片
            if(infoOpt.outHeight < maxLength) {
                bitmap = getBitmapSideNotExceedMax(sdCardPath, infoOpt.outWidth, infoOpt.outHeight);
                if(bitmap != null) {
                    memoryCache.put(sdCardPath, bitmap);
                }
                return bitmap;
            } else {
                // 高度超出最大值, 普通图片
                bitmap = getBitmapWithMaxHeight(sdCardPath, infoOpt.outHeight);
                if(bitmap != null) {
                    memoryCache.put(sdCardPath, bitmap);
                }
                return bitmap;
            }
        }
    }

    private Bitmap getBitmapWithMaxLength(String sdCardPath, int originWidth, int originHeight) {
        BitmapFactory.Options infoOpt;
        infoOpt = new BitmapFactory.Options();
        // The integer ratio gives a coarse downsample; the decoder rounds it down to a power of
        // two and treats values below 1 as 1. Example: 1000×600 with maxLength 150 gives 6,
        // decoded at 4 as 250×150, then scaled by 0.6 to 150×90.
        infoOpt.inSampleSize = Math.max(originWidth, originHeight) / maxLength;
        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, with no alpha channel.
        infoOpt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(sdCardPath, infoOpt);
        if(bitmap == null) {
            return null;
        }
        float scale = maxLength * 1F / (Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    private Bitmap getBitmapWithMaxHeight(String sdCardPath, int originHeight) {
        BitmapFactory.Options infoOpt;
        infoOpt = new BitmapFactory.Options();
        // Same coarse downsample as above, but driven by height alone.
        infoOpt.inSampleSize = originHeight / maxLength;
        infoOpt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(sdCardPath, infoOpt);
        if(bitmap == null) {
            return null;
        }
        // The scale fits the height to maxLength; the width follows the same ratio and may end up
        // above maxLength.
        float scale = maxLength * 1F / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    private Bitmap getBitmapSideNotExceedMax(String sdCardPath, int originWidth, int originHeight) {
        BitmapFactory.Options infoOpt;
        infoOpt = new BitmapFactory.Options();
        infoOpt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap;

        // A wide picture is cropped, not scaled: only a left strip maxLength wide and full height
        // is decoded. A narrower picture is decoded whole with default options.
        if (originWidth > maxLength) {
            BitmapRegionDecoder decoder = null;
            try {
                decoder = BitmapRegionDecoder.newInstance(sdCardPath, false);
                bitmap = decoder.decodeRegion(new Rect(0, 0, maxLength,
                        originHeight), infoOpt);
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
            }

        } else {
            bitmap = BitmapFactory.decodeFile(sdCardPath);
        }
        return bitmap;
    }

    /**
     * msg.what = 0
     */
    final Handler handler = new Handler() {
        // Runs on the thread that created the view, so setText and the selection calls happen
        // there.
        public void handleMessage(Message message) {
            SpannableStringBuilder string = ((ParseMsg)(message.obj)).spannableStringBuilder;
            List<Pair<Integer, Integer>> dirtyImgList = ((ParseMsg)(message.obj)).dirtyImgList;
            List<String> networkPathList = ((ParseMsg)(message.obj)).networkPathList;

            if(dirtyImgList != null) {
                // 从后往前删除，避免前面的删除使后面的位置失效
                for(int i = dirtyImgList.size() - 1; i >= 0; i--) {
                    Pair pair = dirtyImgList.get(i);
                    string.delete((Integer)pair.first, (Integer)pair.second);
                }
            }

            // length() is still the old text, so lengthChange is what parsing removed. Example:
            // cursor 10, old length 40, new length 25 gives newCursor -5, clamped to 0; the result
            // is also capped at the new length.
            int cursor = getSelectionEnd();
            int lengthChange = string.length() - length();
            int newCursor = cursor + lengthChange;
            PublishArticleEditText.this.setText(string);
            PublishArticleEditText.this.setSelection(newCursor > length() ? length() : Math.max(0, newCursor));
            if(GmqLoadingDialog.isDialogShowing()) {
                GmqLoadingDialog.cancel();
            }
            // 置空
            charSequenceBeforeAttachToWindow = null;


            // Each placeholder URL is requested through BitmapLoader. Each completion re-parses
            // the whole current text, so an image that is now cached replaces its placeholder; one
            // parse runs per completed URL.
            if(networkPathList != null) {
                for(int i = 0; i < networkPathList.size(); i++) {
                    BitmapLoader.preExecuteWithoutWebp(networkPathList.get(i),
                            new ImageSize(1, 1), "type_disk_only",
                            new BitmapLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Skips the re-parse once the hosting activity is finishing or
                            // finished; the casts require the context to be a BaseActivity.
                            if(getContext() == null || ((Activity) getContext()).isFinishing() || ((BaseActivity)getContext()).isFinished()) {
                                return;
                            }
                            parse(getText());
                        }
                    });
                }
            }
        }
    };


    /**
     * Carries the spanned text, the ranges of failed tags and the URLs still to load from the
     * worker thread to the handler in one message.
     */
    private static class ParseMsg {
        private List<String> networkPathList;
        private List<Pair<Integer, Integer>> dirtyImgList;
        private SpannableStringBuilder spannableStringBuilder;

        public ParseMsg(List<Pair<Integer, Integer>> dirtyImgList, List<String> networkPathList, SpannableStringBuilder spannableStringBuilder) {
            this.networkPathList = networkPathList;
            this.dirtyImgList = dirtyImgList;
            this.spannableStringBuilder = spannableStringBuilder;
        }
    }
}
