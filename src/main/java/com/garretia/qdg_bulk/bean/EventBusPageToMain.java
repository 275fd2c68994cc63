/*
 * Wraps one int position, set by the constructor yet public and writable afterwards.
 */
package com.garretia.qdg_bulk.bean;

public class EventBusPageToMain {

    public EventBusPageToMain(int position) {
        this.position = position;
    }

    public int position;
}
