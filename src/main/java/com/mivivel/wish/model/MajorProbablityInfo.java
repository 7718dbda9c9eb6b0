/*
 * Holds MajorProbablityItem pairs and a hasNext value that starts false.
 */
package com.mivivel.wish.model;

import java.util.List;

public class MajorProbablityInfo {

    public List<MajorProbablityItem> list;
    public boolean hasNext;
}
