// Stand-in for the Android-PickerView library (com.bigkoo.pickerview): an item that gives the picker its text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
