/*
 * Switches the visibility of a list, an optional header group and a footer, and sets the footer
 * text and the list selection. The three-argument constructor leaves the header null, and the
 * header methods then do nothing. Showing or hiding the header also sets each direct child of the
 * header group, not only the group.
 */
package com.obrabex.apps.guimiquan.mine.friend.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class FriendListViewLogic {
    private ListView listView;
    private ViewGroup headView;
    private View footView;
    private TextView footTxt;
    
    public FriendListViewLogic(ListView listView, ViewGroup headView, View footView, TextView footTxt) {
        this.listView = listView;
        this.headView = headView;
        this.footView = footView;
        this.footTxt = footTxt;
    }
    
    public FriendListViewLogic(ListView listView, View footView, TextView footTxt){
        this.listView = listView;
        this.footView = footView;
        this.footTxt = footTxt;
    }
    
    public void showHeadView(){
        if(headView != null){
            headView.setVisibility(View.VISIBLE);
            for(int i = 0; i < headView.getChildCount(); i++){
                headView.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }
    
    
    /**
     * Shows the footer and its text view together and replaces the text; nothing happens when no
     * text view was given.
     */
    public void showFootView(String text){
        if(footTxt != null){
            footView.setVisibility(View.VISIBLE);
            footTxt.setText(text);
            footTxt.setVisibility(View.VISIBLE);
        }
    }
    
    public void hideFootView(){
        if(footView != null){
            footView.setVisibility(View.GONE);
        }
    }
    
    public void hideHeadView(){
        if(headView != null){
            headView.setVisibility(View.GONE);
            for(int i = 0; i < headView.getChildCount(); i++){
                headView.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * The footer appears and disappears together with the list.
     */
    public void setListViewVisible(boolean visible) {
        if (visible) {
            listView.setVisibility(View.VISIBLE);
            footView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            footView.setVisibility(View.GONE);
        }
    }
    
    public void setListViewSelection(int pos) {
        listView.setSelection(pos);
    }
}
