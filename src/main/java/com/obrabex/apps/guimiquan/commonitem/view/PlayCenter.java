/*
 * Keeps one process-wide, synchronized list of play observers so that when one starts playing, the
 * others are told to reset. Registration ignores duplicates, which are judged by equals. play
 * resets every observer except the caller; stopAll resets them all.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import java.util.ArrayList;
import java.util.List;

public class PlayCenter {
    public static interface IPlayObserver{
        public void onReset();
    }
    
    private static List<IPlayObserver> list = new ArrayList<IPlayObserver>();
    
    public static synchronized void register(IPlayObserver observer){
        if(!list.contains(observer)){
            list.add(observer);
        }
    }
    
    public static synchronized void unregister(IPlayObserver observer){
        if(list.contains(observer)){
            list.remove(observer);
        }
    }
    
    public static synchronized void play(IPlayObserver observer){
        for(int i = 0; i < list.size(); i++){
            // The caller is skipped by reference identity, not equals, so only that exact instance
            // keeps playing.
            if(observer != list.get(i)){
                list.get(i).onReset();
            }
        }
    }
    
    public static synchronized void stopAll(){
        for(int i = 0; i < list.size(); i++){
            list.get(i).onReset();
        }
    }
}
