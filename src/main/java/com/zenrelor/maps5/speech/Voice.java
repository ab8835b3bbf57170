/*
 * Reads a voice's name, language and region as three consecutive strings from a ByteBuffer, orders
 * voices by name, and joins language and region into a locale string.
 */
package com.zenrelor.maps5.speech;

import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.IBufferReader;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class Voice implements IBufferReader {

    private String name;
    private String language;
    private String region;

    @Override
    public IBufferReader createFromBuffer(ByteBuffer buf, int serializationOpts) throws UnsupportedEncodingException {
        Voice v = new Voice();
        v.readFromBuffer(buf, serializationOpts);
        return v;
    }

    @Override
    public void readFromBuffer(ByteBuffer buff, int serializationOpts) throws UnsupportedEncodingException {
        // The three reads must stay in this order to match the buffer layout.
        name = ByteBufferUtils.readString(buff);
        language = ByteBufferUtils.readString(buff);
        region = ByteBufferUtils.readString(buff);
    }

    @Override
    public int compareTo(IBufferReader o) {
        // A null argument or one that is not a Voice sorts after this voice.
        int result = 1;

        if(o!= null && o instanceof Voice) {
            Voice v = (Voice) o;
            result = name.compareTo(v.name);

        }

        return result;
    }

    public String getName() { return name; }
    public String getRegion() { return region; }
    public String getLanguage() { return language; }

    /**
     * For example, language "en" and region "US" give "en_US"; a null region gives the language
     * alone.
     */
    public String getLocale() { return (region != null) ? language.concat("_").concat(region) : language; }
}
