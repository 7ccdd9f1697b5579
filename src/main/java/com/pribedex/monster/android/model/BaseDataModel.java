/*
 * Adds a typed apiData wrapper to BaseModel's code and msg; apiData and its data stay null unless
 * the answer fills them.
 */
package com.pribedex.monster.android.model;

/**
 * Envelope whose apiData holds one object under "data".
 */
public class BaseDataModel<T> extends BaseModel {

    public ApiData<T> apiData;

    public ApiData<T> getApiData() {
        return apiData;
    }

    public static class ApiData<T> {
        private T data;

        public T getData() {
            return data;
        }
    }
}
