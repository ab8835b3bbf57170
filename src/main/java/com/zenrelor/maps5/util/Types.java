package com.zenrelor.maps5.util;

import java.io.Serializable;

/**
 * Runtime type definitions.
 */
public class Types {

    /**
     * Helper container class.
     */
    public static class TKeyValue<K, V> implements Serializable {

        /**
         * Fields are public and mutable. Serializing fails at runtime unless both key and value
         * are serializable.
         */
        public K key;
        public V value;

        public TKeyValue(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            // Shows only the value, so a list of pairs displays values; a null value falls back to
            // Object's identity string.
            return (value != null) ? (value.toString()) : super.toString();
        }

    }

    /**
     * Plain int constants, so values pass as ints and are not range-checked.
     */
    public static final class TSerializationOpts {

        /** Serialize all searchresult fields */
        public final static int EDefault = 0;
        /** Serialize only essential fields. */
        public final static int ELight = 1;
        /** Serialize everything but icon */
        public final static int ENoIcon = 2;
    }

    public static final class TContactInfoType {

        public static final int Phone = 0;
        public static final int EMail = 1;
        public static final int Url = 2;
        /**
         * None is -1, outside the 0..2 range of the real types.
         */
        public static final int None = -1;
    }

    public static final class TEmailType {

        /** For email the user sends feedback **/
        public final static int EFeedbackEmail = 0;
        /** For email the user sends error message **/
        public final static int EErrorEmail = 1;
        /** For email the user asks for a geolocation **/
        public final static int ELocationEmail = 2;
    }
}
