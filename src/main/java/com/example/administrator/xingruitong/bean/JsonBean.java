/*
 * Holds one province read from province.json by Gson: its name, which is the first picker column's
 * text, and its cities, each with a name and a list of area names.
 */
package com.example.administrator.xingruitong.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * assets/province.json 中的一个省份（Gson 解析）
 */
public class JsonBean implements IPickerViewData {

    private String name;
    /**
     * Gson fills fields by name, so the JSON keys must be name and city. If the key is missing,
     * this is null.
     */
    private List<CityBean> city;

    public List<CityBean> getCityList() {
        return city;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {

        private String name;
        /**
         * May be null or empty; Dizhixinxi_Activity puts one empty entry in its place.
         */
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
