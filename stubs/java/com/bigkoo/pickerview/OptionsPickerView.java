// Stand-in for the Android-PickerView library (com.bigkoo.pickerview): show() opens a dialog titled with the
// title text, holding one NumberPicker for setPicker(list), or three linked ones for setPicker(l1, l2, l3)
// (changing the first refills the second and third, changing the second refills the third; a wheel's
// setValue() counts as the user turning it). An item's text is its getPickerViewText() when it is an
// IPickerViewData, else toString(). "确定" calls onOptionsSelect with the chosen positions (0 for missing
// levels); "取消" closes. setDividerColor is accepted and ignored; the text colour and size are applied where
// NumberPicker allows it (Android 10 and later).
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private Context context;
        private OnOptionsSelectListener listener;
        private String titleText;
        private int textColorCenter = Color.BLACK;
        private int contentTextSize = 18;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private Builder builder;
    private List<?> options1Items;
    private List<?> options2Items;
    private List<?> options3Items;
    private Wheel picker1;
    private Wheel picker2;
    private Wheel picker3;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<?> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<?> options1Items, List<?> options2Items, List<?> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
    }

    /**
     * show() here builds a platform AlertDialog with NumberPicker wheels, unlike the library,
     * whose picker is its own view of WheelView wheels. Dialog lookups in the tests therefore work
     * only with this stub.
     */
    public void show() {
        final LinearLayout content = new LinearLayout(builder.context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        picker1 = addPicker(content);
        fill(picker1, options1Items);
        if (options2Items != null) {
            picker2 = addPicker(content);
            picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fillSecond();
                }
            });
            if (options3Items != null) {
                picker3 = addPicker(content);
                picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        fillThird();
                    }
                });
            }
            fillSecond();
        }
        new AlertDialog.Builder(builder.context)
                .setTitle(builder.titleText)
                .setView(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.listener.onOptionsSelect(picker1.getValue(),
                                picker2 == null ? 0 : picker2.getValue(),
                                picker3 == null ? 0 : picker3.getValue(), content);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private Wheel addPicker(LinearLayout content) {
        Wheel picker = new Wheel(builder.context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(builder.textColorCenter);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize,
                    builder.context.getResources().getDisplayMetrics()));
        }
        content.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void fillSecond() {
        fill(picker2, (List<?>) options2Items.get(picker1.getValue()));
        if (picker3 != null) {
            fillThird();
        }
    }

    private void fillThird() {
        List<?> cities = (List<?>) options3Items.get(picker1.getValue());
        fill(picker3, (List<?>) cities.get(picker2.getValue()));
    }

    // A NumberPicker for which a value set from code counts as the user turning it (the linked wheels follow).
    private static class Wheel extends NumberPicker {
        private OnValueChangeListener listener;

        Wheel(Context context) {
            super(context);
        }

        @Override
        public void setOnValueChangedListener(OnValueChangeListener onValueChangedListener) {
            super.setOnValueChangedListener(onValueChangedListener);
            listener = onValueChangedListener;
        }

        @Override
        public void setValue(int value) {
            int oldValue = getValue();
            super.setValue(value);
            if (listener != null && getValue() != oldValue) {
                listener.onValueChange(this, oldValue, getValue());
            }
        }
    }

    private static void fill(NumberPicker picker, List<?> items) {
        String[] texts = new String[Math.max(items.size(), 1)];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }
}
