/*
 * Generic reply envelope; Gson fills data with the type named in the CommonApi method's return
 * type.
 */
package com.zaldenia.sdk.common.http;

/** The server's reply envelope: {"code":..,"msg":..,"data":..}. */
public class Bean<T> {
    public int code;
    public String msg;
    public T data;
}
