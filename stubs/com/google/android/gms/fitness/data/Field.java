/*
 * Stand-in for Google Fit's Field (play-services-fitness, not served): the fields of the four data
 * types the app uses.
 */
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field("steps");
    public static final Field FIELD_CALORIES = new Field("calories");
    public static final Field FIELD_WEIGHT = new Field("weight");
    public static final Field FIELD_VOLUME = new Field("volume");

    private final String name;

    private Field(String name) {
        this.name = name;
    }
}
