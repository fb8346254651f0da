// Stand-in for contrarywind Android-PickerView's com.contrarywind.listener.OnItemSelectedListener
// (unserved library): told the index a WheelView settled on after the user moved it.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
