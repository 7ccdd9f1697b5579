package com.pribedex.monster.android.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Usage:
 * <pre>
 * {@code
 * public class MyActivity extends ActionBarActivity {
 *
 *     private KeyboardVisibilityHelper keyboardHelper;
 *
 *     @Override
 *     protected void onCreate(Bundle savedInstanceState) {
 *         ...
 *         keyboardHelper = new KeyboardVisibilityHelper(mySidebar, this);
 *         keyboardHelper.addListener(new KeyboardVisibilityHelper.Listener() {
 *             &#064;Override
 *             public void onKeyboardShown(int keyboardHeight) {
 *                 int sidebarHeight = mySidebar.getHeight();
 *                 int myTextHeight = mySidebar.getMyText().getHeight();
 *                 ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mySidebar.getMyText().getLayoutParams();
 *                 params.bottomMargin = (sidebarHeight - myTextHeight - keyboardHeight) / 2;
 *                 mySidebar.getMyText().setLayoutParams(params);
 *             }
 *
 *             &#064;Override
 *             public void onKeyboardHidden() {
 *             }
 *         });
 *     }
 * }
 * </pre>
 */
public class KeyboardVisibilityHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Heights passed to onKeyboardShown are in pixels.
     */
    public static interface Listener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    private final View rootView;
    private boolean keyboardVisible;
    private int keyboardHeight;
    private Context context;

    /**
     * @param rootView The root view of a window. It will be used for obtaining visible
     *                 application area and root view height.
     */
    public KeyboardVisibilityHelper(View rootView, Context context) {
        // Starts in the hidden state, so if the keyboard is already open the first layout pass
        // reports it as shown.
        this(rootView, false);
        // Set after the listener is registered; layout callbacks run later on the UI thread, so
        // dpToPx sees a non-null context.
        this.context = context;
    }

    private KeyboardVisibilityHelper(View rootView, boolean keyboardVisible) {
        this.rootView = rootView;
        this.keyboardVisible = keyboardVisible;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    private void notifyKeyboardHidden() {
        for (Listener listener : listeners) {
            if (listener != null)
                listener.onKeyboardHidden();
        }
    }

    private void notifyKeyboardShown(int keyboardHeight) {
        // Only written here, so it keeps the last shown height after the keyboard hides.
        this.keyboardHeight = keyboardHeight;
        for (Listener listener : listeners) {
            if (listener != null)
                listener.onKeyboardShown(keyboardHeight);
        }
    }

    /**
     * addListener accepts null; null entries are skipped when notifying.
     */
    private final List<Listener> listeners = new LinkedList<Listener>();

    public void addListener(Listener l) {
        listeners.add(l);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // Root height minus visible frame height, e.g. 1920 - 1100 = 820 px; areas outside the
        // visible frame, such as the status bar, are counted too.
        int diff = rootView.getRootView().getHeight() - (r.bottom - r.top);
        // Threshold is 200 dp, e.g. 600 px at density 3. Only state changes notify, so height
        // changes while the keyboard stays open are not reported.
        if (!keyboardVisible && (diff > KeyboardVisibilityHelper.dpToPx(context, 200))) {
            keyboardVisible = true;
            notifyKeyboardShown(diff);
        } else if (keyboardVisible && (diff < KeyboardVisibilityHelper.dpToPx(context, 200))) {
            keyboardVisible = false;
            notifyKeyboardHidden();
        }
    }
}
