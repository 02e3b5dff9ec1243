/*
 * Holds one points-history row as three strings; with no setters or constructor, Java code can
 * only read it.
 */
package app.sdk.core.common.data.model;

/** One row of a points history list. */
public class PointRecord {
    private String name;
    private String time;
    private String data;

    public String getName() { return name; }
    public String getTime() { return time; }
    public String getData() { return data; }
}
