/*
 * Holds two int fields, predictedLineReady and admissionReady, with no logic.
 */
package com.mivivel.wish.model;

public class DataItem {
    public int predictedLineReady;
    public int admissionReady;
}
