/*
 * Mutable holder for one step sample: count, calories, timestamp, and start and end times.
 */
package com.ralvotia.habitminder.fit;

public class StepModel {

    public float calories;
    public int step;
    public String timestamp;
    public long endDate;
    public long startDate;

}
