package com.zenrelor.maps5.util;

import java.io.IOException;

/**
 * Add buffer writing functionality to this class
 * 
 */
public interface IBufferWriter {
    /**
     * Writes data to buffer
     * @param buffer
     * @param serializationOpts
     * @throws IOException 
     */
    public void writeToBuffer(StreamWriter buffer, final int serializationOpts) 
        throws IOException;
}
