package br.com.daltafen.copiloto.mobile.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import br.com.daltafen.copiloto.mobile.Utils.Android;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class CopilotoSlidingPanel extends SlidingUpPanelLayout {

    private final static String TAG = "CopilotoSlidingPanel";
    /**
     * Static, so every panel instance shares the same value.
     */
    private static Boolean collapsed = false;
    private View mSlideableView = getChildAt(1);

    public CopilotoSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Disable drag functionality
     */
    @Override
    public void setDragView(View dragView) {

    }

    /**
     * Disable touch in panel layout
     * @param event
     * @return Always true, consuming the event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Consuming every touch, together with the empty setDragView, keeps the user from sliding
        // the panel.
        return true;
    }

    // Return the top position in the current panel
    private int computePanelTopPosition(float slideOffset) {

        // Panel height
        int slidingViewHeight = mSlideableView != null ? mSlideableView.getMeasuredHeight() : 0;
        // Offset scales the travel between view height and panel height, e.g. 0.5 with a 600 px
        // view and a 100 px panel gives 250 px.
        int slidePixelOffset = (int) (slideOffset * (mSlideableView.getMeasuredHeight() - getPanelHeight()));
        int panelTop = 0;

        if (collapsed) {
            // Collapsed: the top is measured up from the bottom edge, so only the panel height
            // shows at offset 0.
            panelTop = (getMeasuredHeight() - getPaddingBottom() - getPanelHeight() - slidePixelOffset);
        }
        else {
            panelTop = (getPaddingTop() - slidingViewHeight + getPanelHeight() + slidePixelOffset);
        }

        return panelTop;
    }

    /**
     * Method to update the panel layout elements and apply animations
     */
    public void updateState() {

        updateState(true);
    }

    /**
     * Method to update the panel layout elements and apply animations
     */
    public void updateState(Boolean animate) {

        // A null argument throws when unboxed. true defers the update by 500 ms, while false runs
        // it at once.
        if (animate) {
            Android.delayExecution500ms(new Runnable() {

                @Override
                public void run() {
                    doUpdateState();
                }
            });
        } else {
            doUpdateState();
        }
    }

    private void doUpdateState() {

    }
}
