/*
 * Checks that ObjectFileStore round-trips a list through the files of the running WishApplication:
 * a name never written reads back as null, and after writing, the same name reads back a list
 * equal to the one written.
 */
package com.mivivel.wish.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivivel.wish.WishApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectFileStoreTest {

    @Test
    public void storesAnObjectInTheAppFilesThroughTheApplication() {
        WishApplication app = WishApplication.getInstance();
        assertNull(ObjectFileStore.readObjectFromFile(app, "wishObject"));
        ObjectFileStore.writeObjectToFile(app, new ArrayList<>(Arrays.asList("a", "b")), "wishObject");
        assertEquals(Arrays.asList("a", "b"), ObjectFileStore.readObjectFromFile(app, "wishObject"));
    }
}
