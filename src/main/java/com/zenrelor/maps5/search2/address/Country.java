/*
 * Holds one country's name and flag icon as decoded from native byte buffers in the platform's
 * byte order. A list buffer starts with an int count followed by that many records read back to
 * back, each a string and then an icon resized to the flag dimensions. Equality and hashing use
 * the name alone.
 */
package com.zenrelor.maps5.search2.address;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.UIUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Country {
    private String name;
    private R66Icon icon;

    public R66Icon getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void readFromBuffer(ByteBuffer buff) {
        try {
            name = ByteBufferUtils.readString(buff);
            icon = new R66Icon();
            icon.readFromBuffer(buff, 0);
            icon.setSize(UIUtils.IconSizes.flagWidth.size, UIUtils.IconSizes.flagHeight.size);
        } catch (UnsupportedEncodingException e) {
            R66Log.error(this, "Error when reading a country item");
        }
    }

    public static Country readFromBuffer(byte[] data) {
        Country item;
        if (data == null) {
            item = null;
        } else {
            ByteBuffer buff = ByteBuffer.wrap(data);
            buff.order(ByteOrder.nativeOrder());
            item = new Country();
            item.readFromBuffer(buff);
        }
        return item;
    }

    public static List<Country> readListFromBuffer(byte[] bytes) {
        List<Country> items;
        if (bytes == null) {
            // A null input gives an immutable empty list rather than null.
            items = Collections.emptyList();
        } else {
            ByteBuffer buff = ByteBuffer.wrap(bytes);
            buff.order(ByteOrder.nativeOrder());

            // A count of 0 or less yields an empty list without reading further.
            int itemsCount = buff.getInt();
            items = new ArrayList<Country>();
            for (int i = 0; i < itemsCount; i++) {
                Country item = new Country();
                // The item is added before it is read, so it stays in the list even if decoding
                // its name raises an encoding error.
                items.add(item);
                item.readFromBuffer(buff);
            }
        }
        return items;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Country country = (Country) o;

        // Two countries with the same name are equal even if their icons differ; two with null
        // names are also equal.
        if (name != null ? !name.equals(country.name) : country.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
