/*
 * Serializable wrapper around a list of MajorPreItem entries, with its own fixed serialVersionUID.
 */
package com.mivivel.wish.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MajorPreInfo implements Serializable{
    public ArrayList<MajorPreItem> majors;

    private static final long serialVersionUID = 7247714666080613251L;
}
