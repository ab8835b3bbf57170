package com.zenrelor.maps5.util;

import com.zenrelor.maps5.logging.R66Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ByteBufferUtils {
    
    /**
     * Reads list of objects from buffer
     * 
     * @param <T>
     * @param data
     * @param creator
     * @param serializationOpts
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public static <T extends IBufferReader> List<T> readListFromBuffer(byte[] data,
            final T creator, final int serializationOpts) throws IOException {
        // Layout is a 4-byte count in native byte order, followed by that many items read by
        // creator. Null data gives an empty list. A count of zero or below reads nothing. Read
        // errors propagate to the caller.
        final List<T> result = new ArrayList<T>();
        if (data != null) {
            ByteBuffer buff = ByteBuffer.wrap(data);
            buff.order(ByteOrder.nativeOrder());
            final int resultsNumber = buff.getInt();
            for (int i = 0; i < resultsNumber; i++) {
                T obj = (T) creator.createFromBuffer(buff, serializationOpts);
                result.add(obj);
            }
        }
        return result;
    }
    
    /**
     * Reads list of strings from buffer
     * 
     * @param data
     */
    public static List<String> readStringListFromBuffer(byte[] data) {
        final List<String> result = new ArrayList<String>();
        if (data != null) {
            // Unlike readListFromBuffer, any error here is logged and the strings read so far are
            // returned.
            try {
                ByteBuffer buff = ByteBuffer.wrap(data);
                buff.order(ByteOrder.nativeOrder());
                final int resultsNumber = buff.getInt();
                for (int i = 0; i < resultsNumber; i++) {
                    String str = readString(buff);
                    result.add(str);
                }
            } catch (Exception e) {
                R66Log.error(ByteBufferUtils.class, "Error when reading a list of strings", e);
            }
        }
        return result;
    }
    
    /**
     * Reads Java string from buffer<br>
     * String should start with 4 bytes integer length, then follow UTF-16 encoded bytes in native byte order 
     * @param buff
     * @throws UnsupportedEncodingException
     */
    public static String readString(ByteBuffer buff) throws UnsupportedEncodingException {
        // strLen counts bytes, not characters: "ab" takes 4 bytes. A length of zero returns an
        // empty string without reading further.
        final int strLen = buff.getInt();
        String result = "";
        if (strLen != 0) {
            byte[] content = new byte[strLen];
            buff.get(content);
            // The text uses the platform byte order, the same as the length prefix.
            if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                result = new String(content, "UTF-16LE");
            } else {
                result = new String(content, "UTF-16BE");
            }
        }
        return result;
    }
}
