/*
 * Pairs a year and calendar week number with the colour string the template uses for that week.
 */
package de.rendavia.mticket.model.ticket;

/**
 * Template colour of one calendar week.
 */
public class TemplateWeek {

    private int year;

    private int week;

    private String color;

    public int getYear() {
        return year;
    }

    public int getWeek() {
        return week;
    }

    public String getColor() {
        return color;
    }
}
