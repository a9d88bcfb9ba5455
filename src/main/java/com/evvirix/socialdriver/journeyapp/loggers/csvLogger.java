/*
 * Writes text lines to a CSV file on external storage. Each instance opens its own file, named
 * with a prefix plus the London date-time at construction. log appends one line with a line
 * separator, and close flushes and releases the writer.
 */
package com.evvirix.socialdriver.journeyapp.loggers;

import android.os.Environment;
import android.util.Log;

import com.evvirix.socialdriver.journeyapp.utils.Utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class csvLogger
{
    public static final String TAG = "csvLogger";
    /**
     * Only a prefix: the constructor adds a yyyyMMdd_HHmmss timestamp and the .csv extension.
     */
    public static final String LOG_FILE_NAME = Environment.getExternalStorageDirectory() + "/sensor_data_";

    /**
     * Buffered, so lines reach the file only when the buffer fills or when close flushes it.
     */
    BufferedWriter buf = null;

    public csvLogger()
    {
        try
        {
            buf = new BufferedWriter(new FileWriter(LOG_FILE_NAME + Utils.GetDateTimeForFilename() + ".csv"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // If the file cannot be opened, buf stays null and the failure is only logged, not thrown
        // to the caller; log and close then do nothing.
        if (buf == null)
        {
            Log.i(TAG, "error on creating");
        }
    }

    public void close()
    {
        if (buf == null)
        {
            return;
        }
        try
        {
            // The inner finally closes the writer even if flush throws; the outer handler catches
            // and prints an IOException from either step.
            try
            {
                buf.flush();
            }
            finally
            {
                buf.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void log(String line)
    {
        if (buf == null)
        {
            return;
        }
        // The whole line is written as given, then a platform line separator; no quoting or commas
        // are added, so the caller must supply the comma-separated text.
        int len = line.length();
        try
        {
            buf.write(line, 0, len);
            buf.newLine();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
