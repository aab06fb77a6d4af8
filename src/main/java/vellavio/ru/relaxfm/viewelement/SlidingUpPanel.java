package vellavio.ru.relaxfm.viewelement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The date and time chooser of the what-is-song screen. Its first child, the handle, always shows;
 * openPanel() folds the chooser away to open the list, closePanel() brings the chooser back over it.
 */
public class SlidingUpPanel extends LinearLayout {

    public SlidingUpPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stacks the handle above the chooser children.
        setOrientation(VERTICAL);
    }

    public void openPanel() {
        setChooserVisibility(View.GONE);
    }

    public void closePanel() {
        setChooserVisibility(View.VISIBLE);
    }

    private void setChooserVisibility(int visibility) {
        // Starts at 1 so child 0, the handle, stays shown; with only the handle nothing changes,
        // and with no children the loop does nothing.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }
}
