// Stand-in for contrarywind's Android-PickerView OnItemSelectedListener (not served by any
// reachable registry).
package com.contrarywind.listener;

/**
 * Told the index a WheelView settles on after the user moved it.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
