// Stand-in for it.neokree.materialtabs.MaterialTabHost (the MaterialTabs library is not served): a
// horizontal strip of icon tabs. Clicking a tab selects it and tells its listener; the selected tab's
// view isSelected() and is drawn at full alpha, the others at half.
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the selected tab by alpha and isSelected, not the library's accent-coloured underline, and
 * reads no XML attributes such as primary or accent colour.
 */
public class MaterialTabHost extends HorizontalScrollView {
    private final LinearLayout strip;
    private final List<MaterialTab> tabs = new ArrayList<>();
    private int selected = -1;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.setPosition(tabs.size());
        tabs.add(tab);
        tab.getView().setMinimumWidth((int) (72 * getResources().getDisplayMetrics().density));
        tab.getView().setOnClickListener(v -> onTabClicked(tab));
        strip.addView(tab.getView(), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        markSelected(Math.max(selected, 0));
    }

    public void setSelectedNavigationItem(int position) {
        markSelected(position);
    }

    private void onTabClicked(MaterialTab tab) {
        if (tab.getPosition() == selected) {
            tab.getTabListener().onTabReselected(tab);
            return;
        }
        MaterialTab previous = tabs.get(selected);
        markSelected(tab.getPosition());
        previous.getTabListener().onTabUnselected(previous);
        tab.getTabListener().onTabSelected(tab);
    }

    private void markSelected(int position) {
        selected = position;
        for (MaterialTab tab : tabs) {
            boolean isSelected = tab.getPosition() == position;
            tab.getView().setSelected(isSelected);
            tab.getView().setAlpha(isSelected ? 1f : 0.5f);
        }
        if (position < tabs.size()) {
            smoothScrollTo(tabs.get(position).getView().getLeft(), 0);
        }
    }
}
