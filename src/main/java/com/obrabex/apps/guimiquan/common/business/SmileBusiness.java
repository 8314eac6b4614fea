/*
 * Holds three emoticon parsers that are created lazily and shared across the process. Each is
 * built on first request from its own string array of drawable names in this package and then
 * reused for every later call.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.content.Context;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.face.SmileGifParse;
import com.obrabex.libs.smile.SmileParser;

public class SmileBusiness {
    
    private static SmileParser smileParser = null;
    
    private static SmileParser inputParser = null;
    
    private static SmileGifParse gifSmileParser = null;
    
    public static SmileParser getSmileParser(Context context){
        if (smileParser == null) {
            // Built with the application context so the cached static instance holds no reference
            // to the caller's activity or other short-lived context.
            smileParser = new SmileParser(context.getApplicationContext(), 
                                          R.array.emotions_original, 
                                          "drawable", 
                                          context.getPackageName());
        }
        return smileParser;
    }
    
    /**
     * Same lazy pattern for the animated set, backed by the gif array.
     */
    public static SmileGifParse getGifParse(Context context) {
        
        if (gifSmileParser == null) {
            gifSmileParser = new SmileGifParse(context.getApplicationContext(), 
                    R.array.emotions_original_gif, 
                    "drawable", 
                    context.getPackageName());
        }
        
        return gifSmileParser;
    }
    
    /**
     * Separate parser for the input panel, backed by emotions_input rather than emotions_original.
     */
    public static SmileParser getInputSmileParser(Context context){
        if (inputParser == null) {
            inputParser = new SmileParser(context.getApplicationContext(),
                                          R.array.emotions_input,
                                          "drawable",
                                          context.getPackageName());
        }
        return inputParser;
    }
    
}
