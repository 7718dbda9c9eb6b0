/*
 * Wraps the list of NationItem entries under the nations field.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;

public class NationInfo {

    public ArrayList<NationItem> nations;

}
