// Stand-in for SuperTextView (com.coorchice.library.SuperTextView), for this build: the app only
// uses it as a TextView placed in layouts (text, background, click listener), so this is a plain
// TextView subclass that inflates from XML with the usual constructors.
package com.coorchice.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {

    public SuperTextView(Context context) {
        super(context);
    }

    /**
     * SuperTextView's own XML attributes, such as corners and strokes, are not drawn here.
     */
    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
