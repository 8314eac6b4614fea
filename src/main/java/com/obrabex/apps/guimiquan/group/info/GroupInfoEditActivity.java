/*
 * A generic single-field edit screen whose behaviour comes from a GroupInfoEditStrategy passed in
 * the "edit_strategy" intent extra. The strategy supplies the title, the initial text, the maximum
 * length, live trimming of input and the commit action. The activity shows how many characters
 * remain, reacts to edits through MaxInputTextWatcher and hands the text to the strategy's result.
 * The strategy then decides whether to finish the activity.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.Serializable;

public class GroupInfoEditActivity extends BaseActivity {
    private GroupInfoEditStrategy _infoEditStrategy;
    private EditText _editText;
    private TextView _lastTxt;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_group_info_edit );
        // initData may call finish(). The early return keeps initView from dereferencing a null
        // strategy.
        initData();
        if( _infoEditStrategy == null ) {
            return;
        }
        initView();
    }
    
    private void initView() {
        initHeadView();
        initEditView();
    }
    
    private void initHeadView() {
        TextView txt = (TextView)findViewById( R.id.activity_group_info_edit_header_txt );
        txt.setText( _infoEditStrategy.getTitle() );
        
        View back = findViewById( R.id.activity_group_info_edit_header_back );
        back.setOnClickListener( new View.OnClickListener() {
            
            @Override
            public void onClick( View v ) {
                finish();
            }
        } );
        
        View commit = findViewById( R.id.activity_group_info_edit_header_commit );
        commit.setOnClickListener( new View.OnClickListener() {
            
            @Override
            public void onClick( View v ) {
                commit();
            }
        } );
    }
    
    private void initData() {
        Serializable serilizable = getIntent().getSerializableExtra( "edit_strategy" );
        // Any extra that is missing or not a strategy closes the screen.
        if( serilizable == null || !(serilizable instanceof GroupInfoEditStrategy) ) {
            finish();
            return;
        }
        _infoEditStrategy = (GroupInfoEditStrategy)serilizable;
    }
    
    private void initEditView() {
        _lastTxt = (TextView)findViewById( R.id.activity_group_info_edit_last_txt );
        _editText = (EditText)findViewById( R.id.activity_group_info_edit_input_edittxt );
        // Overwritten a few lines below once renderEditText has filled the field, because the
        // remaining count depends on the prefilled text.
        _lastTxt.setText( "" + _infoEditStrategy.getMaxLength() );
        _infoEditStrategy.renderEditText( _editText );
        
        int maxLen = _infoEditStrategy.getMaxLength();        
        // Example: maxLen 20 and a prefilled name of 5 chars shows 15.
        _lastTxt.setText( "" + (maxLen - _editText.getText().toString().length()) );
        _editText.addTextChangedListener( new MaxInputTextWatcher( _editText, maxLen, new MaxInputTextWatcher.Callback() {

            @Override
            public void onMaxInputReached( int maxLen ) {
                //do nothing
            }

            @Override
            public void onTextChanged( String currentStr, int maxLen ) {
                SwitchLogger.d( "GroupInfoEditActivity", "input text with currentStr:" + currentStr + ",maxLen:" + maxLen );
                // Over the limit, a tip is shown and the counter is left unchanged. The text is
                // then cut back by checkText below.
                if( currentStr.length() > maxLen ) {
                    Tip.show( GroupInfoEditActivity.this, "最多能输入" + _infoEditStrategy.getMaxLength() + "个字" );
                } else {
                    _lastTxt.setText( "" + (maxLen - currentStr.length()) );
                }
                
                String checkedStr = _infoEditStrategy.checkText( currentStr );
                // The text is rewritten only when the strategy changed it. This matters because
                // setText fires the text watcher again, and unconditional rewriting would loop.
                // Example: maxLen 10 and 11 chars typed gives a 10-char text with the cursor at
                // its end.
                if( !checkedStr.equals( currentStr ) ) {
                    _editText.setText( checkedStr );
                    _editText.setSelection( checkedStr.length() );
                }
            }
        } ) );
    }
    
    private void commit() {
        // Validation, the network request and finishing the activity are all left to the strategy.
        _infoEditStrategy.result( GroupInfoEditActivity.this, _editText.getText().toString() );
    }
    
    /**
     * Extends Serializable so an implementation can travel in an Intent extra. Implementations
     * therefore carry only serializable state.
     */
    public interface GroupInfoEditStrategy extends Serializable {
        String getTitle();
        void renderEditText( EditText editText );
        int getMaxLength();
        String checkText( String currentStr );
        void result( Activity activity, String value);
    }
}
