/*
 * Adds a typed list page to BaseModel: data holds that page's items and totalPage the page count,
 * left null or 0 when the answer omits them.
 */
package com.pribedex.monster.android.model;

import java.util.ArrayList;

/**
 * Envelope whose apiData holds one page of a list under "data" and the number of pages.
 */
public class BaseListDataModel<T> extends BaseModel {

    public ListData<T> apiData;

    public ListData<T> getApiData() {
        return apiData;
    }

    public static class ListData<T> {
        private ArrayList<T> data;
        private int totalPage;

        public ArrayList<T> getData() {
            return data;
        }

        public int getTotalPage() {
            return totalPage;
        }
    }
}
