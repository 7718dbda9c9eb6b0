/*
 * Bundles a list of CompleteItem entries, an examed flag and two ScoreBean values, score and
 * maxScore.
 */
package com.mivivel.wish.model;

import java.util.List;

public class CompleteInfo {
    public List<CompleteItem> complete;
    public boolean examed;
    public ScoreBean maxScore;
    public ScoreBean score;
}
