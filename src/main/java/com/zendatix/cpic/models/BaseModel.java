package com.zendatix.cpic.models;

import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.utilities.FileManager;

import java.io.Serializable;

/**
 * A model that can be persisted as a whole (Java serialization) in an app-private file through
 * FileManager. Subclasses name the file with setFilename and copy loaded values back in
 * parseLoadedObject.
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient String mFilename;

    protected void setFilename(String filename) {
        mFilename = filename;
    }

    /**
     * Reads the stored object, if any, and hands it to parseLoadedObject. A missing or unreadable
     * file leaves this model as it is.
     */
    public void load() {
        if (mFilename == null || SDApplication.getAppContext() == null) {
            return;
        }
        Object loaded = FileManager.getObject(mFilename, SDApplication.getAppContext());
        if (loaded instanceof BaseModel && loaded.getClass() == getClass()) {
            parseLoadedObject((BaseModel) loaded);
        }
    }

    /**
     * Writes this model over its file.
     */
    public void save() {
        if (mFilename == null || SDApplication.getAppContext() == null) {
            return;
        }
        FileManager.saveObject(this, mFilename, SDApplication.getAppContext());
    }

    /**
     * Copies the values of a model read by load() into this one. Persisted subclasses override it.
     */
    public void parseLoadedObject(BaseModel model) {
    }
}
