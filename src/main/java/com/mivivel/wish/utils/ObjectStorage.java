/*
 * Writes one object to a private app file with Java serialization and reads it back. Any exception
 * is printed instead of thrown. Each stream is closed in a finally block whatever happened, and
 * each failure to close is printed separately.
 */
package com.mivivel.wish.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStorage {
    public static void writeObjectToFile(Context context,String filename,Object object){
        FileOutputStream out = null;
        ObjectOutputStream objOut = null;
        try {
            // MODE_PRIVATE replaces any earlier contents of the file rather than appending to
            // them.
            out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            objOut = new ObjectOutputStream(out);
            // A null object is written as a serialized null reference;
            // WishPreferences.clearAllData relies on this to blank cached files, which then read
            // back as null.
            objOut.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out!=null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (objOut!=null){
                try {
                    objOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Object readObjectFromFile(Context context, String filename){
        FileInputStream in = null;
        ObjectInputStream objIn = null;
        // Returned as null when the file does not exist, cannot be deserialized, or holds a null.
        Object obj=null;
        try {
            in = context.openFileInput(filename);
            objIn = new ObjectInputStream(in);
            obj = objIn.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (objIn!=null){
                try {
                    objIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }
}
