/*
 * Loads icon bitmaps through Native and keeps them in per-kind caches behind one lazy singleton.
 * Each getter passes its icon to one cache, whose getIcon looks up the cache id, drops an entry
 * rendered under another night-colour setting, and on a miss loads the icon at once or, given a
 * listener, on a background worker. Every load goes through one static direct buffer: the cache's
 * loadIcon asks Native for the icon, then the pixels are copied from the buffer into a Bitmap.
 * Soft-reference caches let the collector drop bitmaps; the permanent cache holds them and
 * preloads menu and shortcut icons.
 */
package com.zenrelor.maps5.util.icons;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.util.BackgroundWorker;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.util.UIUtils;

import java.lang.ref.SoftReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;

public class IconsManager {

    /**
     * Receives the result of a listener-based load from the background task rather than from the
     * caller of getIcon, with the bitmap or null if loading failed.
     */
    public static interface IIconListener {
        void onIconLoaded(Bitmap iconBitmap);
    }

    private static IconsManager instance;
    public boolean allowCaching = true;

    /**
     * Cache for R66Icon requests; it refuses the cache id -1, and its entries are soft references
     * that may vanish under memory pressure.
     */
    private BaseIconsCache<Object, Integer> uiIcons = new SoftReferenceIconsCache<Object, Integer>(-1) {
        @Override
        public boolean loadIcon(ICachableIcon<Object, Integer> icon) {
            return Native.getIcon(icon.getId().intValue(), icon.getWidth(), icon.getHeight());
        }
    };

    /**
     * Keeps bitmaps strongly, so preloaded menu and shortcut icons stay until getIcon evicts one
     * after a night-colour change.
     */
    private BaseIconsCache<Object, Integer> permanentIcons = new PermanentIconsCache<Object, Integer>(-1) {

        // Scratch state for the icon being preloaded, written only inside the synchronized
        // preloadIcon.
        private int preloadedIconId = 0;
        private Object preloadedIconCacheId = null;
        private Bitmap preloadedIconBitmap = null;

        @Override
        protected void initialize() {
            // Creates the map first, so it exists before the preload task calls putInCache.
            super.initialize();

            // initialize runs from the BaseIconsCache constructor, so this preload is handed to an
            // EngineCall as soon as the cache object is created.
            EngineCall<Void> engineCall = new EngineCall<Void>() {

                @Override
                protected Void callEngine() {
                    preloadIcons();
                    return null;
                }
            };
            engineCall.execute();
        }

        
        // Renders one icon through the shared buffer and stores it with the current night-colour
        // flag; a failed render is only logged, leaving that id to be loaded on demand later.
        private final synchronized void preloadIcon (R66PermanentIcon icon) {
            preloadedIconId = icon.getId();
            preloadedIconCacheId = icon.getCacheId();
            preloadedIconBitmap = getBitmap(icon);
            
            if (preloadedIconBitmap == null) {
                R66Log.error(this, "Could not preload icon id " + preloadedIconId + " (cache id: " + preloadedIconCacheId.toString());
            }
            else {
                R66Log.info(this, "Preloaded icon id " + preloadedIconId + " (cache id: " + preloadedIconCacheId.toString());
                putInCache(new IconBitmap(preloadedIconBitmap, ThemeManager.areNightColorsSet()), preloadedIconCacheId);
            }
        }

        // Menu icons are preloaded before shortcut icons, one id at a time.
        private final void preloadIcons () {

    		preloadMenuIcons();
    		preloadShortcutIcons();
        }

        private final void preloadMenuIcons () {
            // Menu icons use the menu-item size; mmSearch, mmStopNavigation and mmRouteInfo also
            // appear in the shortcut list, requested there at the list-item size.
            int iconSize = UIUtils.IconSizes.menuItem.size;

            int[] preloadedMenuIconsIDs = new int[] {
                // Menu Items
                IconIDs.CUiMainMenu.mmSearch.getIconId(),
                IconIDs.CUiMainMenu.mmDirections.getIconId(),
                IconIDs.CUiMainMenu.mmShow.getIconId(),
                IconIDs.CUiMainMenu.mmDownloadMaps.getIconId(),
                IconIDs.CUiMainMenu.mmLicenses.getIconId(),
                IconIDs.CUiMainMenu.mmExitApplication.getIconId(),
                IconIDs.CUiMainMenu.mmSettings.getIconId(),
                IconIDs.CUiMainMenu.mmHelp.getIconId(),
                IconIDs.CUiMainMenu.mmTerms.getIconId(),
                IconIDs.CUiMainMenu.mmAbout.getIconId(),
                
                IconIDs.CUiMainMenu.mmStopNavigation.getIconId(),
                IconIDs.CUiMainMenu.mmRouteInfo.getIconId()

            };

            for (int i = 0; i < preloadedMenuIconsIDs.length; ++i) {
                R66PermanentIcon icon = new R66PermanentIcon();
                icon.setWidth(iconSize);
                icon.setHeight(iconSize);
                icon.setId(preloadedMenuIconsIDs[i]);
                preloadIcon (icon);
            }
    	}

        private final void preloadShortcutIcons () {
            // Shortcut icons are rendered at the list-item size.
            int iconSize = UIUtils.IconSizes.listItem.size;

            int[] preloadedShortcutIconsIDs = new int[] {
                IconIDs.CUiMainMenu.mmStopNavigation.getIconId(),
                IconIDs.CUiMainMenu.mmSearchAlongRoute.getIconId(),
                IconIDs.CUiMainMenu.mmSearch.getIconId(),
                IconIDs.CUiShortcuts.shUpdateTraffic.getIconId(),
                IconIDs.CUiShortcuts.shUpdateSafetyCamera.getIconId(),
                IconIDs.CUiShortcuts.shRoadBlock.getIconId(),
                IconIDs.CUiMainMenu.mmRouteInfo.getIconId(),
                IconIDs.CUiShortcuts.shSoundOff.getIconId(),
                IconIDs.CUiShortcuts.shSoundOn.getIconId(),
                IconIDs.CUiShortcuts.shDayView.getIconId(),
                IconIDs.CUiShortcuts.shNightView.getIconId(),
                IconIDs.CUiShortcuts.shNextLayout.getIconId(),
                IconIDs.CUiShortcuts.sh2DPerspective.getIconId(),
                IconIDs.CUiShortcuts.sh3DPerspective.getIconId(),
                IconIDs.CUiShortcuts.shStatistics.getIconId(),
                IconIDs.CUiShortcuts.shGpsInfo.getIconId(),
            };

            for (int i = 0; i < preloadedShortcutIconsIDs.length; ++i) {
                R66PermanentIcon icon = new R66PermanentIcon();
                icon.setWidth(iconSize);
                icon.setHeight(iconSize);
                icon.setId(preloadedShortcutIconsIDs[i]);
                preloadIcon (icon);
            }
        }

        @Override
        public boolean loadIcon(ICachableIcon<Object, Integer> icon) {
            return Native.getIcon(icon.getId().intValue(), icon.getWidth(), icon.getHeight());
        }

    };

    /**
     * The current night-colour flag is passed to Native, so the colour state is baked into the
     * bitmap at load time and checked again by getIcon.
     */
    private BaseIconsCache<Long, Long> voiceIcons = new SoftReferenceIconsCache<Long, Long>(
            (long) -1) {
        @Override
        public boolean loadIcon(ICachableIcon<Long, Long> icon) {
            return Native.getVoiceIcon(icon.getId().longValue(), icon.getWidth(), icon.getHeight(), ThemeManager.areNightColorsSet());
        }
    };

    /**
     * null is the invalid id here, so only a null cache id is rejected.
     */
    private BaseIconsCache<Integer, Integer> composedIcons = new SoftReferenceIconsCache<Integer, Integer>(
            null) {
        @Override
        public boolean loadIcon(ICachableIcon<Integer, Integer> cIcon) {
            // The cast holds because getComposedlIcon is the only way into this cache; the engine
            // receives the enum ordinals and the raw values.
            R66ComposedIcon icon = (R66ComposedIcon) cIcon;

            return Native.getComposedIcon(icon.getDownloadType().ordinal(), icon.getDownloadValue(), icon.getBadgeType()
                    .ordinal(), icon.getBadgeValue(), icon.getWidth(), icon.getHeight());
        }
    };

    private BaseIconsCache<Long, Long> carPreviewIcons = new SoftReferenceIconsCache<Long, Long>(
    		(long) -1) {
    	@Override
    	protected boolean loadIcon(ICachableIcon<Long, Long> icon) {
    		return icon != null && icon instanceof R66StoreItemPreviewIcon 
    				? Native.getCarPreviewIcon(((R66StoreItemPreviewIcon) icon).getStoreItemId())
    				: false;
    	}
    };

    private IconsManager() {
    }

    /**
     * Creates the single manager on first call and returns the same one afterwards.
     */
    public static IconsManager getInstance() {
        if (instance == null) {
            instance = new IconsManager();
        }
        return instance;
    }

    /**
     * On a cache miss the icon is loaded on the calling thread.
     */
    public Bitmap getIcon(R66Icon icon) {
        return uiIcons.getIcon(icon, null);
    }

    /**
     * With a listener, a miss returns null at once and the bitmap arrives later through the
     * listener; a hit returns the bitmap and never calls the listener.
     */
    public Bitmap getIcon(R66Icon icon, IIconListener listener) {
        return uiIcons.getIcon(icon, listener);
    }

    public Bitmap getPermanentIcon(R66PermanentIcon icon, IIconListener listener) {
        return permanentIcons.getIcon(icon, listener);
    }

    public Bitmap getVoiceIcon(R66VoiceIcon icon) {
        return voiceIcons.getIcon(icon, null);
    }

    public Bitmap getComposedlIcon(R66ComposedIcon icon) {
        return composedIcons.getIcon(icon, null);
    }

    public Bitmap getCarPreviewIcon(R66StoreItemPreviewIcon icon, IIconListener listener) {
    	return carPreviewIcons.getIcon(icon, listener);
    }

    /**
     * Pairs a bitmap with the night-colour setting it was rendered under, which getIcon compares
     * with the current setting to decide whether a cached entry still holds.
     */
    private static final class IconBitmap {

        // Bitmap used for rendering
        private Bitmap bitmap;

        // If true, icon is rendered based on night colors set
        private boolean nightColorsOn;

        IconBitmap(Bitmap bmp, boolean nco) {
            bitmap = bmp;
            nightColorsOn = nco;
        }

        Bitmap getBitmap() {
            return bitmap;
        }

        boolean isRenderedWithNightColors() {
            return nightColorsOn;
        }
    }

    /**
     * Storage side of a cache, keyed by cache id; the two implementations differ in whether
     * entries can be collected.
     */
    private interface IIconsCache<T, V> {
        IconBitmap getFromCache(T id);

        void putInCache(IconBitmap result, T id);

        void removeFromCache(T id);
    }

    /**
     * Shared lookup and load logic; subclasses supply storage through initialize and the
     * IIconsCache methods, and rendering through loadIcon.
     */
    private static abstract class BaseIconsCache<T, V> implements IIconsCache<T, V> {

        private T invalidIconId;

        /**
         * initialize is called here, before any subclass field initializers run, so subclasses
         * must create their storage in it.
         */
        public BaseIconsCache (T invalidIconId) {
            this.invalidIconId = invalidIconId;
            initialize();
        }
        
        /**
         * Returns whether rendering succeeded; getBitmap calls it with the shared buffer already
         * sized and cleared, and reads the pixels from that buffer afterwards.
         */
        protected abstract boolean loadIcon(ICachableIcon<T, V> icon);
        
        protected abstract void initialize();
        
        /**
         * Compared with equals, so for uiIcons an Integer cache id of -1 is rejected while any
         * other value passes.
         */
        protected final boolean isValidIconCacheId(T id) {
            return id != null && ! id.equals(invalidIconId); 
        }
        
        /**
         * One worker, shared by every cache, runs all listener-based loads.
         */
        private static final BackgroundWorker BACKGROUND_WORKER = new BackgroundWorker(BackgroundWorker.BackendTaskCollectionType.Stack, BackgroundWorker.ThreadingStrategy.OnDemand);
        /**
         * The buffer and pixel array are static, so every cache and icon size shares them;
         * getBitmap serializes their use by locking BaseIconsCache.class.
         */
        private static ByteBuffer ICON_BUFFER;
        private static int[] PIXELS;

        protected final Bitmap getBitmap(ICachableIcon<T, V> icon) {
            // The lock spans buffer setup, the Native call and the copy into a Bitmap, so a
            // concurrent load cannot overwrite the buffer between those steps.
            synchronized (BaseIconsCache.class) {
            final int width = icon.getWidth();
            final int height = icon.getHeight();
            // The buffer only grows: a smaller icon reuses the existing one after clear() resets
            // its position and limit.
            if (checkBufferCapacity(width, height)) {
                setupBuffer(width, height);
            }
            else {
                ((Buffer) ICON_BUFFER).clear();
            }

            // On failure no bitmap is built and null is returned; the caller then caches nothing.
            boolean iconLoaded = loadIcon(icon);
            return iconLoaded ? createBitmapFromBuffer(width, height) : null;
            }
        }

        public Bitmap getIcon(final ICachableIcon<T, V> icon, final IIconListener listener) {
            IconBitmap result = null;
            // A zero or negative size skips the cache, the load and the listener, and returns
            // null.
            if (icon.getWidth() > 0 && icon.getHeight() > 0) {
                // For an invalid cache id getFromCache logs and returns null, and the entry stored
                // below under that id is refused again next time, so such an icon is reloaded on
                // every request.
                result = getFromCache(icon.getCacheId());
                // Icons not marked always valid are checked against the current setting; e.g. an
                // entry rendered with night colours off while night colours are now set is evicted
                // and reloaded.
                if (result != null && ! icon.isCachedAlwaysValid()) {
                	boolean areNightColorsAsCurrentlySet = result.isRenderedWithNightColors() == ThemeManager.areNightColorsSet();
					if (! areNightColorsAsCurrentlySet) {

                        R66Log.warn(IconsManager.class,
                                "getIcon() - Cached icon ( id: " + icon.getId() + " ) is no longer valid. Removing from cache.");

                        removeFromCache(icon.getCacheId());
                        result = null;
					}
                }
                if (result == null) {
                    R66Log.info(IconsManager.class,
                            "getIcon() - Icon (id: " + icon.getId() + ") not cached. Retrieving.");
                    // Without a listener the icon is loaded and cached on the calling thread.
                    if (listener == null) {
                        Bitmap bmp = getBitmap(icon);
                        if (bmp != null) {
                            result = new IconBitmap(bmp, ThemeManager.areNightColorsSet());

                            putInCache(result, icon.getCacheId());
                        }
                    } else {
                        // The method returns null now; the posted task re-enters getIcon without a
                        // listener, which loads and caches the icon, then hands the bitmap, or
                        // null, to the listener.
                        BACKGROUND_WORKER.post(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap result = getIcon(icon, null);
                                listener.onIconLoaded(result);
                            }
                        });
                    }
                }
            }
            return result == null ? null : result.getBitmap();
        }

        private static final boolean checkBufferCapacity(final int width, final int height) {
            // A new buffer is needed when none exists or it holds fewer than 4 bytes per pixel;
            // e.g. a 48x48 icon needs 48*48*4 = 9216 bytes.
            return ((ICON_BUFFER == null) || (ICON_BUFFER.capacity() < (width * height) * 4));
        }

        private static final void setupBuffer(final int width, final int height) {
            // Native supplies the direct buffer; native byte order makes the int view below decode
            // each 4 bytes in the platform's order.
            ICON_BUFFER = (ByteBuffer) Native.setupDirectBuffer(width, height);
            ICON_BUFFER.order(ByteOrder.nativeOrder());
            // The pixel array is resized with the buffer, to one int per pixel.
            PIXELS = new int[(int) (width * height)];
        }

        /**
         * Static synchronized locks BaseIconsCache.class, the same lock getBitmap already holds,
         * so the call re-enters it.
         */
        private static final synchronized Bitmap createBitmapFromBuffer(final int width,
                final int height) {
            ((Buffer) ICON_BUFFER).position(0);
            // The int view starts at byte 0 and keeps the byte buffer's order; createBitmap then
            // uses the first width*height values of PIXELS.
            IntBuffer intBuffer = ICON_BUFFER.asIntBuffer();
            intBuffer.get(PIXELS);

            Bitmap result = Bitmap.createBitmap(PIXELS, width, height, Bitmap.Config.ARGB_8888);
            // Marks the bitmap with the default 160 dpi density.
            result.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            return result;
        }
    }

    /**
     * Keeps each IconBitmap behind a SoftReference, so the collector may clear entries when memory
     * runs low; a cleared entry counts as a miss.
     */
    private static abstract class SoftReferenceIconsCache<T, V> extends
            BaseIconsCache<T, V> {

        protected SoftReferenceIconsCache (T invalidIconId) {
            super(invalidIconId);
        }
        
        /**
         * Has no initializer, so the map assigned by initialize during the base constructor is not
         * overwritten afterwards.
         */
        private HashMap<T, SoftReference<IconBitmap>> cache;

        @Override
        protected void initialize () {
            cache = new HashMap<T, SoftReference<IconBitmap>>();
        }

        @Override
        public synchronized void putInCache(IconBitmap result, T id) {
            cache.put(id, new SoftReference<IconBitmap>(
                    result));
        }

        @Override
        public synchronized void removeFromCache(T id) {
            cache.remove(id);
        }

        @Override
        public synchronized IconBitmap getFromCache(T id) {
            IconBitmap result = null;
            if (! isValidIconCacheId(id)) {
                R66Log.error(this, "requested icon with invalid id");
            }
            else {
                SoftReference<IconBitmap> ref = cache.get(id);
                if (ref != null) {
                    result = ref.get();
                    // A reference the collector cleared is dropped so the map does not keep dead
                    // entries.
                    if (result == null) {
                        cache.remove(id);
                    }
                }
            }

            return result;
        }
    };

    /**
     * Holds strong references, so an entry stays until getIcon evicts it after a night-colour
     * change.
     */
    private static abstract class PermanentIconsCache<T, V> extends
            BaseIconsCache<T, V> {

        /**
         * Has no initializer, for the same reason as the soft-reference map.
         */
        private HashMap<T, IconBitmap> cache;
        
    	protected PermanentIconsCache (T invalidIconId) {
            super (invalidIconId);
        }

        @Override
        protected void initialize () {
            cache = new HashMap<T, IconBitmap>();
        }

		@Override
		public synchronized void putInCache (IconBitmap result, T id) {
			cache.put(id, result);
		}

		@Override
		public synchronized void removeFromCache (T id) {
			cache.remove(id);
		}

		@Override
		public synchronized IconBitmap getFromCache (T id) {
            IconBitmap result;
            if (! isValidIconCacheId(id)) {
                R66Log.error(this, "requested icon with invalid id");
                result = null;
            }
            else {
                result = cache.get(id);
            }
			return result;
		}


    };

}
