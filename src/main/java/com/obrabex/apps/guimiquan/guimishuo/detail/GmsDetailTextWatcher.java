/*
 * Watches a reply input and reports every change, text past the length limit, and a deletion that
 * begins at the reply label's full-width colon. beforeTextChanged records the old text and the
 * edit span, and afterTextChanged later reads them, so it depends on the order in which
 * TextWatcher calls these.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.text.Editable;
import android.text.TextWatcher;

import com.obrabex.apps.guimiquan.post.common.PostConstant;

public class GmsDetailTextWatcher implements TextWatcher {

    private OnGmsDetailReplyChange onGmsDetailReplyChange;
    /**
     * Snapshot taken in beforeTextChanged, which isReplyDeleted compares against.
     */
    private String oldString;
    private int start;
    private int count;
    private int after;

    public GmsDetailTextWatcher(OnGmsDetailReplyChange onGmsDetailReplyChange) {
        this.onGmsDetailReplyChange = onGmsDetailReplyChange;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.oldString = s.toString();
        this.start = start;
        this.count = count;
        this.after = after;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * True when characters were removed starting exactly at the first "：" of the old text. For
     * example, deleting the colon in "ab：c" gives start 2, and indexOf also gives 2. With no
     * colon, indexOf returns -1 and the result is false.
     */
    public boolean isReplyDeleted() {
        String finalText = oldString.toString();
        int replyLabelIndex = finalText.indexOf("：");
        return isTextDeleted() && replyLabelIndex == start;
    }

    /**
     * Maximum length is 512 chars; getTextCanShow truncates to the same value.
     */
    public boolean isTextTooLong(Editable s){
        return s.toString().length() > PostConstant.TEXT_LIMIT_REPLY_MAX_LENGTH;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(onGmsDetailReplyChange == null) {
            return;
        }
        onGmsDetailReplyChange.onTextChanged(s.toString());
        // Over-long text is reported already truncated, and the deletion check is skipped for that
        // edit.
        if(isTextTooLong(s)) {
            String resultText = getTextCanShow(s);
            onGmsDetailReplyChange.onTextTooLong(resultText);
            return;
        }

        if(isReplyDeleted()) {
            onGmsDetailReplyChange.onReplyDeleted();
        }
    }

    protected String getTextCanShow(Editable s){
        // Keeps the first TEXT_LIMIT_REPLY_MAX_LENGTH characters; it is called only after
        // isTextTooLong confirms the text is longer.
        String finalText = s.toString().substring(0, PostConstant.TEXT_LIMIT_REPLY_MAX_LENGTH);
        return finalText;
    }

    protected boolean isTextDeleted() {
        // count is the number of characters removed and after the number inserted, so only a pure
        // deletion counts; replacing text with new text does not.
        return after <= 0 && count > 0 ;
    }

    public interface OnGmsDetailReplyChange {
        public void onReplyDeleted();
        public void onTextTooLong(String resultText);
        public void onTextChanged(String text);
    }
}
