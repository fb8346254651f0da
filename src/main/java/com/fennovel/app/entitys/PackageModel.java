/*
 * Generic response envelope that Gson fills from JSON: a result code, message, typed data, a
 * total-row count and an empty-result flag.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class PackageModel<T> implements Serializable {
    public int code;
    public String msg;
    public T data;
    /**
     * Stays "100" unless the response supplies dataTotalRows.
     */
    public String dataTotalRows = "100";
    public boolean isNullRecord = true;
    public T getData() {
        return data;
    }
    public void setData(T data) {
        this.data = data;
    }
}
