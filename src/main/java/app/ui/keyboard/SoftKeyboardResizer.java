/*
 * Shrinks an activity's content view to the part of the window still visible, which keeps the
 * content above the soft keyboard. create stores a new instance in sharedInstance. attach must
 * then be called once the content view exists: it takes the first child of the content frame,
 * keeps its layout params and registers a global-layout listener. On every layout pass, that
 * listener compares the visible window height with the last one seen and resizes the child only
 * when the height has changed.
 */
package app.ui.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {

    /**
     * Each create call replaces it, so it holds only the most recent instance.
     */
    public static SoftKeyboardResizer sharedInstance;

    public Activity activity;
    public View contentView;
    /**
     * Starts at 0, so the first layout callback always resizes.
     */
    public int lastVisibleHeight;
    public FrameLayout.LayoutParams contentParams;

    public SoftKeyboardResizer(Activity activity) {
        this.activity = activity;
    }

    /**
     * Example: a root height of 2000 with 1200 visible gives a difference of 800, above the 500
     * threshold, so the height becomes 1200. With 1900 visible, the difference of 100 is below the
     * threshold and the full 2000 is restored.
     */
    private void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int difference = rootViewHeight - visibleHeight;
            // 高度差超过四分之一时视为软键盘弹出
            if (difference > (rootViewHeight / 4)) {
                contentParams.height = rootViewHeight - difference;
            } else {
                contentParams.height = rootViewHeight;
            }
            contentView.requestLayout();
            // Recording the height means the layout pass that requestLayout triggers finds no
            // change and does not resize again.
            lastVisibleHeight = visibleHeight;
        }
    }

    public static SoftKeyboardResizer create(Activity activity) {
        sharedInstance = new SoftKeyboardResizer(activity);
        return sharedInstance;
    }

    public void attach() {
        // Requires the content view to be set already, since it reads child 0 of the
        // android.R.id.content frame. The later cast to FrameLayout.LayoutParams relies on that
        // parent being a FrameLayout.
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        ViewTreeObserver observer = contentView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });

        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private int getVisibleHeight() {
        Rect rect = new Rect();
        // The visible display frame excludes the window area covered by the keyboard, so its
        // height drops while the keyboard is shown.
        contentView.getWindowVisibleDisplayFrame(rect);
        return (rect.bottom - rect.top);
    }

}
