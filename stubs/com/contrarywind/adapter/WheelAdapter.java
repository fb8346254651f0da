// Stand-in for contrarywind's Android-PickerView WheelAdapter (not served by any reachable
// registry): only the members this app calls.
package com.contrarywind.adapter;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
