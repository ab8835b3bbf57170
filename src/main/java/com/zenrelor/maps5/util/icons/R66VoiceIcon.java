/*
 * An icon for a single voice. It is keyed by its numeric voice id, and its bitmap is produced by
 * the shared IconsManager.
 */
package com.zenrelor.maps5.util.icons;

import android.graphics.Bitmap;

import com.zenrelor.maps5.util.UIUtils;

/**
 * The voice icon.
 */
public class R66VoiceIcon extends Icon<Long,Long> {
    
    private long voiceId;

    public R66VoiceIcon(long voiceId) {
        setSize(UIUtils.IconSizes.voiceWidth.size,UIUtils.IconSizes.voiceHeight.size);
        this.voiceId = voiceId;
    }
    
    @Override
    public Bitmap createBitmap() {
        // Drawing is delegated to the icon manager singleton, which is passed this icon itself.
        return IconsManager.getInstance().getVoiceIcon(this);
    }

    public long getVoiceId() {
        return voiceId;
    }

    /**
     * The cache key and the id are both the voice id, so icons with equal voice ids share one key.
     */
    @Override
    public Long getCacheId() {
        return getVoiceId();
    }

    @Override
    public Long getId() {
        return getVoiceId();
    }

    @Override
    public boolean isCachedAlwaysValid() {
        return false;
    }

}
