package com.zendatix.cpic.utilities;

import android.content.Context;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores Serializable objects in the app's private files (e.g. "user.sdf", "pendingJourneys.sdf").
 */
public class FileManager {

    private static final String TAG = "FileManager";

    /**
     * Writes obj (Java serialization) to fileName; a null obj deletes the file.
     */
    public static synchronized void saveObject(Object obj, String fileName, Context context) {
        if (obj == null) {
            context.deleteFile(fileName);
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            out.writeObject(obj);
        } catch (Exception e) {
            Logger.LogMessage(TAG, "saveObject " + fileName + " failed: " + e);
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns the object stored under fileName, or null when there is none or it cannot be read.
     */
    public static synchronized Object getObject(String fileName, Context context) {
        File file = context.getFileStreamPath(fileName);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(fileName));
            return in.readObject();
        } catch (Exception e) {
            Logger.LogMessage(TAG, "getObject " + fileName + " failed: " + e);
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
