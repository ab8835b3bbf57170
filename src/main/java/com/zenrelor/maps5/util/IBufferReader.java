package com.zenrelor.maps5.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Add buffer reading functionality to this class<br/>
 * Reading object from buffer as a static method is impossible with Java, so we create another interface to handle list reading 
 * 
 */
public interface IBufferReader extends Comparable<IBufferReader> {
    
    /**
     * Reads data from buffer
     * 
     * @param buffer
     * @param serializationOpts
     * @throws UnsupportedEncodingException
     */
    public void readFromBuffer(ByteBuffer buffer, final int serializationOpts) 
    	throws UnsupportedEncodingException;
    
    /**
     * Object creator
     * 
     * @param buffer
     * @param serializationOpts
     * @throws UnsupportedEncodingException
     */
    public IBufferReader createFromBuffer(ByteBuffer buffer, final int serializationOpts) 
    	throws UnsupportedEncodingException;
}
