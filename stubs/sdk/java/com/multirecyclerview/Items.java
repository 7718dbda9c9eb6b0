// Stand-in for Items of the multi-type RecyclerView library (com.multirecyclerview): the mixed list
// of objects a multi-type adapter shows. Written from the app's calls.
package com.multirecyclerview;

import java.util.ArrayList;

public class Items extends ArrayList<Object> {
}
