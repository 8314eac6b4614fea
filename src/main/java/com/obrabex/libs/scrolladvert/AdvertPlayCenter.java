/*
 * Process-wide registry that plays and stops groups of advert observers by an integer key.
 * AdvertView uses its context's hash code as that key. Every public method is static synchronized,
 * so all of them share one lock on the class. The map is created lazily by add and dropped
 * entirely by closeAll.
 */
package com.obrabex.libs.scrolladvert;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class AdvertPlayCenter {
    public static interface IAdvertObserver {
        void play();
        void stop();
    }
    
    /**
     * Null until the first add and again after closeAll; getObserverList treats null as empty.
     */
    private static SparseArray<List<IAdvertObserver>> observerMap;
    
    public synchronized static void add(int hashCode, IAdvertObserver advertObserver) {
        if(advertObserver == null) {
            return;
        }
        if(observerMap == null) {
            observerMap = new SparseArray<List<IAdvertObserver>>();
        }
        // A new list is only stored by the put below, after the duplicate check.
        List<IAdvertObserver> observerList = observerMap.get(hashCode);
        if(observerList == null) {
            observerList = new ArrayList<IAdvertObserver>();
        }
        // Duplicates are judged by equals. Adding the same observer twice under one key keeps one
        // entry, but the same observer can still sit under two keys.
        boolean contain = observerList.contains(advertObserver);
        if(contain) {
            return;
        }
        
        //add observer
        observerList.add(advertObserver);
        observerMap.put(hashCode, observerList);
        
    }
    
    public synchronized static void play(int hashCode) {
        List<IAdvertObserver> observerList = getObserverList(hashCode);
        if(observerList == null || observerList.size() == 0) {
            return;
        }
        
        for(IAdvertObserver observer: observerList) {
            if(observer != null) {
                observer.play();
            }
        }
        
    }

    public synchronized static void stop(int hashCode) {
        List<IAdvertObserver> observerList = getObserverList(hashCode);
        if(observerList == null || observerList.size() == 0) {
            return;
        }
        
        for(IAdvertObserver observer: observerList) {
            if(observer != null) {
                observer.stop();
            }
        }
    }

    /**
     * Stops every observer under the key, then forgets the whole group.
     */
    public synchronized static void close(int hashCode) {
        List<IAdvertObserver> observerList = getObserverList(hashCode);
        if(observerList == null || observerList.size() == 0) {
            return;
        }
        
        for(IAdvertObserver observer: observerList) {
            if(observer != null) {
                observer.stop();
            }
        }
        observerMap.remove(hashCode);
    }
    
    /**
     * Removes the observer from the first list that holds it, without calling its stop. The search
     * ends there, so removeAt inside the loop does not disturb the iteration.
     */
    public synchronized static void close(IAdvertObserver advertObserver) {
        if(observerMap == null || observerMap.size() == 0) {
            return;
        }
        
        List<IAdvertObserver> observerList;
        for(int i = 0; i < observerMap.size(); i++) {
            observerList = observerMap.valueAt(i);
            if(observerList == null || observerList.size() <= 0) {
                continue;
            }
            if(observerList.contains(advertObserver)) {
                observerList.remove(advertObserver); 
                if(observerList.size() == 0) {
                    observerMap.removeAt(i);
                }
                break;
            }
        }
    }
    
    /**
     * Each stop call re-enters the same class lock, which Java allows for synchronized methods.
     */
    public synchronized static void closeAll() {
        if(observerMap == null || observerMap.size() == 0) {
            return;
        }
        
        int size = observerMap.size();
        for(int i = 0; i < size; i++) {
            stop(observerMap.keyAt(i));
        }
        observerMap.clear();
        // After this, a later add builds a fresh map.
        observerMap = null;
    }
    
    private static List<IAdvertObserver> getObserverList(int hashCode) {
        if(observerMap == null || observerMap.size() == 0) {
            return null;
        }
        
        return observerMap.get(hashCode);
    }
}
