// Stand-in for contrarywind Android-PickerView's com.contrarywind.adapter.WheelAdapter (unserved library):
// the items a WheelView shows.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
