/*
 * Plain holder for one stored row: a name from a fixed key set and a text value, plus an id that
 * can be set but has no getter.
 */
package com.d6.tabata.database;

/**
 * One row of the setting table: a name and its value as text.
 */
public class Setting {

    /**
     * Setting keys. The tests store rounds and seconds as digit strings, and the start delay as
     * "1" (on) or "0" (off).
     */
    public enum Name {
        ROUNDS, WORK, REST, START_DELAY
    }

    private long id;
    private Name name;
    private String value;

    public Setting() {
    }

    public Setting(Name name, String value) {
        this.name = name;
        this.value = value;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
