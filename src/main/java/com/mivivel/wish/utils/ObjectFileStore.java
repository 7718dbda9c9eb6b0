/*
 * Saves one Java-serialized object to a named file under the app's files directory and reads it
 * back. Context.openFileOutput uses the same directory, so file names here are shared with
 * ObjectStorage. Both methods swallow every exception: a failed write leaves no trace, and a
 * failed read returns null.
 */
package com.mivivel.wish.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectFileStore {

    public static void writeObjectToFile(Context cxt,Object obj,String filename) {

        ObjectOutputStream objOut = null;
        // The object is serialized fully into memory before the file is opened, so an object that
        // cannot be serialized throws here and leaves any existing file untouched.
        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            objOut = new ObjectOutputStream(bOut);
            objOut.writeObject(obj);
            objOut.flush();
            objOut.close();
            bOut.close();
            // Get the bytes of the serialized object
            byte[] buf = bOut.toByteArray();
            // Save the bytes to a file
            File file = new File(cxt.getFilesDir(), filename);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(buf);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Exception e) {
        }

    }


    public static Object readObjectFromFile(Context cxt,String filename)
    {
        ObjectInputStream objIn=null;
        // Stays null when the file is missing, cannot be deserialized, or holds a serialized null.
        Object obj=null;
        try {

            File file = new File(cxt.getFilesDir(), filename);

            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                objIn=new ObjectInputStream(fileInputStream);
                obj=objIn.readObject();
            } finally {
                fileInputStream.close();
            }
            objIn.close();
        }
        catch(Exception e){

        }
        return obj;

    }

}
