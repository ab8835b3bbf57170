/*
 * Cache key that wraps an R66Icon, so icons with the same id, width and height share one cache
 * entry. hashCode mixes height, id and width with the multiplier 31, and equals defers to
 * R66Icon.equals, which compares the same three values.
 */
package com.zenrelor.maps5.map.data;

import java.io.Serializable;

class IconCompositeId implements Serializable {
    
    /**
     * The icon is held by reference, so changing its id or size later changes this key's hash too.
     */
    R66Icon icon;
    
    public IconCompositeId(R66Icon icon) {
        this.icon = icon;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + icon.getHeight();
        result = prime * result + icon.getId();
        result = prime * result + icon.getWidth();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IconCompositeId other = (IconCompositeId) obj;
        if (icon == null) {
            if (other.icon != null)
                return false;
        } else if (!icon.equals(other.icon))
            return false;
        return true;
    }
}
