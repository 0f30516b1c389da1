package com.dallaria.smokecenter.net.sync;

import com.google.gson.annotations.SerializedName;

/**
 * Обертка для возврата данных с сервера
 */
public class DataEnvelope<T> {
    /**
     * The payload of a server response; the caller picks its type through T.
     */
    @SerializedName("data")
    public T data;
}
