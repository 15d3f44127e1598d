// Stand-in for the PinLockView library's listener (not the real library).
package com.andrognito.pinlockview;

public interface PinLockListener {
    /** The PIN reached the set length. */
    void onComplete(String pin);

    /** The last digit was deleted. */
    void onEmpty();

    /** A digit was added or deleted. */
    void onPinChange(int pinLength, String intermediatePin);
}
