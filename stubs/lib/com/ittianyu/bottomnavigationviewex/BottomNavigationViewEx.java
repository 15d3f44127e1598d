// Stand-in for the BottomNavigationViewEx library (not the real library): a material
// BottomNavigationView with the few extras its callers use.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewEx extends BottomNavigationView {
    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Animation switch: whether a selected item moves sideways. */
    public void enableAnimation(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /** Shift-mode switch: on, only the selected item shows its label. */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /** Selects the item at index, so the item-selected listener runs. */
    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }

    /** Sets the typeface of the item labels. */
    public void setTypeface(Typeface typeface) {
        setTypeface(this, typeface);
    }

    private static void setTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTypeface(group.getChildAt(i), typeface);
            }
        }
    }
}
