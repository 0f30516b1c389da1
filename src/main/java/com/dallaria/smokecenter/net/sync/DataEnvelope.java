package com.dallaria.smokecenter.net.sync;

import e.c.d.r.c_2;

/**
 * Обертка для возврата данных с сервера
 */
public class DataEnvelope<T> {
    /**
     * The payload of a server response; the caller picks its type through T.
     */
    @c_2("data")
    public T data;
}
