// Stand-in for SuperTextView (com.coorchice.library.SuperTextView, not served on Maven Central):
// only its TextView behaviour is used, so it is a plain TextView.
package com.coorchice.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
