/*
 * Holds one name and value of a log message, written by Gson from its two private fields.
 */
package de.rendavia.mticket.model;

/**
 * One name/value parameter of a log message, serialized with Gson as {"name": ..., "value": ...}.
 */
public class LogParam {

    private String name;
    private String value;

    public LogParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
