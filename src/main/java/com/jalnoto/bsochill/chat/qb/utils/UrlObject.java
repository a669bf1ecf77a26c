/*
 * Wraps one LocationDataAttached value in a public field that also has a getter and setter.
 */
package com.jalnoto.bsochill.chat.qb.utils;

public class UrlObject {

    public LocationDataAttached data;

    public LocationDataAttached getData() {
        return data;
    }

    public void setData(LocationDataAttached data) {
        this.data = data;
    }
}
