/*
 * Gson model of a semester, filled by field name, plus a transient local id that Gson neither
 * reads nor writes.
 */
package de.rendavia.mticket.model.manifest;

/**
 * A semester of the manifest: name, type, and begin and end in epoch milliseconds. The local id
 * is -1 until the entry is stored.
 */
public class SemesterEntry {

    /**
     * Gson builds entries through the no-arg constructor, so this initializer runs and parsed
     * entries also start at -1.
     */
    private transient int semesterId = -1;
    private String name;
    private int semester_type;
    /**
     * Epoch milliseconds need a long, because an int holds only about 24.8 days of them.
     */
    private long begin;
    private long end;

    public SemesterEntry() {
    }

    public int getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(int semesterId) {
        this.semesterId = semesterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSemesterType() {
        return semester_type;
    }

    public void setSemesterType(int semesterType) {
        this.semester_type = semesterType;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
