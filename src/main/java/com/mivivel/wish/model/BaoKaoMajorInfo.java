/*
 * Wrapper whose only field is a list of BaokaoMajorItem entries.
 */
package com.mivivel.wish.model;

import java.util.List;

public class BaoKaoMajorInfo {
    public List<BaokaoMajorItem> list;
}
