// Stand-in for it.neokree.materialtabs.MaterialTab (the MaterialTabs library is not served): one icon
// tab of MaterialTabHost, shown as an ImageView.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Icon-only tab shown as a bare ImageView; the library's tab also takes text and color settings.
 */
public class MaterialTab {
    private final ImageView view;
    private MaterialTabListener listener;
    private int position;

    MaterialTab(Context context) {
        view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER);
    }

    public MaterialTab setIcon(Drawable icon) {
        view.setImageDrawable(icon);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    MaterialTabListener getTabListener() {
        return listener;
    }

    ImageView getView() {
        return view;
    }
}
