/*
 * Holds a probability, an advice type, two int completion markers and the related ProjectItem.
 */
package com.mivivel.wish.model;

public class PrecastCollegeProbabilityInfo {

    public int probability;
    public int adviceType;

    public int transcriptComplete;
    public int predictedLineComplete;

    public ProjectItem project;
}
