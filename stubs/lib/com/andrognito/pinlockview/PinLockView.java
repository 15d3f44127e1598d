// Stand-in for the PinLockView library (not the real library): a keypad of Buttons "1".."9",
// "0" and a delete key ("⌫", content description "Delete"); the PIN is reported to the
// PinLockListener and shown on the attached IndicatorDots.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a plain LinearLayout of Buttons, where the library's PinLockView is a RecyclerView with
 * its own keypad adapter.
 */
public class PinLockView extends LinearLayout {
    private static final String[][] KEYS = {
            {"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", "⌫"}};

    private final List<Button> keys = new ArrayList<>();
    private String pin = "";
    private int pinLength = 4;
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML attributes are ignored here, so the PIN length and key colour come only from the
     * setters. The library reads them from attrs.
     */
    public PinLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        for (String[] rowKeys : KEYS) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (final String key : rowKeys) {
                LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                if (key.isEmpty()) {
                    row.addView(new View(context), params);
                    continue;
                }
                Button button = new Button(context);
                button.setText(key);
                button.setBackgroundColor(0);
                if ("⌫".equals(key)) {
                    button.setContentDescription("Delete");
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDigit();
                        }
                    });
                } else {
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addDigit(key);
                        }
                    });
                }
                keys.add(button);
                row.addView(button, params);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        if (indicatorDots != null) {
            indicatorDots.setPinLength(pinLength);
        }
    }

    public void setTextColor(int color) {
        for (Button key : keys) {
            key.setTextColor(color);
        }
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
        dots.setPinLength(pinLength);
        dots.updateDot(pin.length());
    }

    /** Clears the PIN entered so far. */
    public void resetPinLockView() {
        pin = "";
        if (indicatorDots != null) {
            indicatorDots.updateDot(0);
        }
    }

    private void addDigit(String digit) {
        if (pin.length() >= pinLength) {
            return;
        }
        pin += digit;
        changed();
        if (pin.length() == pinLength && listener != null) {
            listener.onComplete(pin);
        }
    }

    private void deleteDigit() {
        if (pin.isEmpty()) {
            return;
        }
        pin = pin.substring(0, pin.length() - 1);
        changed();
        if (pin.isEmpty() && listener != null) {
            listener.onEmpty();
        }
    }

    private void changed() {
        if (indicatorDots != null) {
            indicatorDots.updateDot(pin.length());
        }
        if (listener != null) {
            listener.onPinChange(pin.length(), pin);
        }
    }
}
