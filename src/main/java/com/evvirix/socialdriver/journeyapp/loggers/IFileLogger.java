package com.evvirix.socialdriver.journeyapp.loggers;

import android.location.Location;

/**
 * Receives location fixes and tagged annotations; any write may throw a checked Exception, so
 * callers must handle it.
 */
public interface IFileLogger
{
    /**
     * @desc Write an annotation
     * @return    void
     * @throws Exception 
     */
    void Annotate(String tag, Location location) throws Exception;

    /**
     * @desc Write a Location
     * @return    void
     * @throws Exception 
     */
    void Write(Location location) throws Exception;
    
    /**
     * @desc Return a log name
     * @return name of log
     */
    String getName();
}
