/*
 * EditText whose answer to onCheckIsTextEditor is a settable flag instead of the platform default,
 * so callers decide whether the view reports itself as a text editor.
 */
package com.jalvavex.JalvaVex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class LHEditText extends EditText {
    
    private static final String TAG = "LHEditText";
    /**
     * Defaults to false, so the view reports no text editor until setIsTextEditor(true).
     */
    private boolean mIsTextEditor;
    
    public LHEditText(Context context) {
        super(context);
    }
    
    public LHEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public LHEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        Log.v(TAG, "onCheckIsTextEditor");
        return mIsTextEditor;
    }
    
    public void setIsTextEditor(boolean isEditor) {
        mIsTextEditor = isEditor;
    }
    
    public boolean isTextEditor() {
        return mIsTextEditor;
    }
}
