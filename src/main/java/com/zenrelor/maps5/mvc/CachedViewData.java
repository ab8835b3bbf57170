/*
 * Caches the list and grid data of one native view so adapters can read it without calling the
 * engine each time. reloadData fills a CachedViewDataUpdate on the engine thread, then posts
 * reloadDataOnUiThread, which passes this object to the matching top activity and refreshes the
 * adapters. Rows load lazily: getItem calls Item.reload the first time a row is read, and that
 * queues the row's content image on a background ImageLoader thread. Each image that arrives
 * schedules one delayed adapter refresh. The UI-update methods run their work on the UI thread,
 * either inline or posted to the UI handler, and skip it when no activity is registered for the
 * view id.
 */
package com.zenrelor.maps5.mvc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.widgets.R66FilterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Most row getters answer from the cached chapters and items. Event handlers, status values and
 * bounds go straight to the wrapped viewData.
 */
public class CachedViewData extends UIGenericViewData {

    /**
     * Wrapped source view; its view id keys every JNI call made here, and user actions are
     * forwarded to it.
     */
    UIGenericViewData viewData;
    /**
     * Set by the constructor; only when true does Item.reload also fetch the row's status value
     * type.
     */
    protected boolean hasStatusIValue;

    public static final int smallTextSize = 15;

    /**
     * Live list flags: loadFlags fills them at construction, and updateCachedData later overwrites
     * them from an update.
     */
    private Boolean supportsFiltering = false;
    private Boolean supportFastScroll = false;
    private Boolean supportMoveAction = false;
    private Boolean isFastScrollEnabled = false;
    private Boolean dimListWhenFiltering = false;

    /**
     * When true, reloadData skips the flags and chapter attributes, reloadDataOnUiThread skips the
     * activity reload, and refreshAdapterData only calls refreshCachedViewDataListener.
     */
    private boolean isBackgroundViewData = false;
    /**
     * Taken once when the object is created; reloadData posts reloadDataOnUiThread through it.
     */
    private Handler uiHandler = R66Application.getInstance().getUIHandler();
    /**
     * Snapshot built by the latest reloadData; null before the first reload and after
     * clearUpdatedData.
     */
    private CachedViewDataUpdate updatedData;
    private Activity activity;

    private R66FilterView filterView;

    /**
     * One cached section: its display attributes, its row size and its rows, in engine order.
     */
    class Chapter {
        public Chapter() {
        }

        /**
         * Fixes the content image width once, from the pixel height at call time. Example: a pixel
         * size of 64 and an aspect ratio of 1.5 give (int)(64 * 1.5) = 96.
         */
        public void setItemSize(ItemSize size, float aspectRatio) {
            itemSize = size;
            itemContentImageWidth = (int)((float)getItemSizeInPixels() * aspectRatio);
        }

        public int getItemContentImageWidth() {

            return itemContentImageWidth;
        }

        /**
         * The row height in pixels depends on the wrapped view. A grid placed at the bottom uses
         * the horizontal scroll icon, any other grid uses the car mode grid icon, and a non-grid
         * or null viewData uses the generic icon.
         */
        public int getItemSizeInPixels() {

            if (viewData != null && viewData.isGrid())
            {
                if (viewData.getViewPosition() == TViewPosition.VPBottom){
                    return UIUtils.IconSizes.horizontalScrollIcon.size;
                }else{
                    return UIUtils.IconSizes.carModeGridIcon.size;
                }
            }

            return UIUtils.IconSizes.genericIcon.size ;
        }

        public boolean hasContentImage;
        public boolean allowSimpleTextWrapping ;
        public boolean allowDetailedTextWrapping ;
        public boolean allowDescriptionTextWrapping ;
        public boolean hasDetailedText ;
        public boolean hasDescriptionText ;
        public boolean hasProgress ;
        public boolean isChapterExpanded ;
        public boolean isChapterClickable ;
        public boolean hasStatusIcon;
        public String title;
        public int index;
        public ItemSize itemSize;
        public int itemContentImageWidth;
        /**
         * Rows by position; moveItem and reloadData keep each Item.index equal to its position
         * here.
         */
        public List<Item> items = new ArrayList<Item>();
    }

    /**
     * Ordinals must match the integer returned by JNIGetStatusValueType, which Item.reload uses
     * directly as an index into values().
     */
    public  enum StatusValueType
    {
        ESVTInvalid,
        ESVTBoolean,
        ESVTInt,
        ESVTReal,
        ESVTString
    }

    /**
     * A row whose fields stay at their Java defaults until reload runs; chapter and index locate
     * it for every JNI lookup.
     */
    public class Item {
        public Item(int chapter, int index) {
            this.chapter = chapter;
            this.index = index;
            isLoaded = false;
        }

        /**
         * Called from the ImageLoader thread; null data clears the image. The pending refresh is
         * removed before posting again with a 10 ms delay, so images arriving less than 10 ms
         * apart collapse into a single adapter refresh.
         */
        public void setContentImage(byte[] contentImageData, int width, int height) {
            if (contentImageData == null) {
                contentImage = null;
            } else {
                contentImage = UIUtils.createBitmap(contentImageData, width, height);
            }

            R66Application.getInstance().getUIHandler().removeCallbacks(refreshDataRunnable);
            R66Application.getInstance().getUIHandler().postDelayed(refreshDataRunnable, 10);
        }

        // set lazy loaded data
        public ChapterType chapterType;
        public float progressValue;
        public boolean isChecked;
        public boolean isEnabled;
        public boolean showSelectionWhenPressed;
        public int itemCellStyle;
        public String simpleText;
        /**
         * Holds the JNIHasRichText result, read by hasRichText.
         */
        public boolean hasReachedText;
        public String simpleStatusText;
        public String detailedStatusText;
        public boolean detailedTextHasCustomColor;
        public int detailedTextCustomColor;
        public String detailedText;
        public String descriptionText;
        public Bitmap contentImage;
        public Bitmap statusImage;
        public BitmapDrawable statusImageDrawable;
        /**
         * Chapter position in the chapters list; reused items keep it because reloadData looks
         * them up by that same position.
         */
        int chapter;
        public boolean itemHasStatusImage;
        public boolean itemHasSimpleStatusText;
        public boolean itemHasDetailedStatusText;
        public boolean itemHasProgress;

        public StatusValueType statusValueType;
        int index;
        /**
         * False until reload has run. getItem reloads when it sees false, and reloadData sets it
         * back to false on every reused item so the next read fetches fresh data.
         */
        public boolean isLoaded;

        /**
         * Fetches every text, flag and status image for the row through JNI, runs on the engine
         * thread and queues the content image separately, so contentImage stays null, or keeps a
         * reused row's old bitmap, until the loader delivers it.
         */
        private void reload() {
            // Status images are requested as squares of the generic status icon size.
            int statusImageWidth = UIUtils.IconSizes.genericStatusIcon.size;
            int statusImageHeight = UIUtils.IconSizes.genericStatusIcon.size;

            //reload data on engine thread
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // load chapter type
                    int typeIndex = UIGenericViewData.JNIGetChapterType(viewData.getViewId(), chapter);
                    // An engine value outside the enum range falls back to DefaultChapter. With
                    // four constants, for example, -1 and 4 both give DefaultChapter.
                    if (typeIndex < 0 || typeIndex > ChapterType.values().length - 1) {
                        chapterType = ChapterType.DefaultChapter;
                    } else {
                        chapterType = ChapterType.values()[typeIndex];
                    }
                    // A default chapter gets full row data; any other type is treated as a no-data
                    // placeholder in the else branch.
                    if (chapterType.ordinal() == ChapterType.DefaultChapter.ordinal()) {

                        //retrieve raw data
                        simpleText = UIGenericViewData.JNIGetSimpleText(viewData.getViewId(), chapter, index);
                        hasReachedText = UIGenericViewData.JNIHasRichText(viewData.getViewId(), chapter, index);
                        detailedText = UIGenericViewData.JNIGetDetailedText(viewData.getViewId(), chapter, index);
                        descriptionText = UIGenericViewData.JNIGetDescriptionText(viewData.getViewId(), chapter, index);

                        // The height comes from the chapter's row size and the width was computed
                        // in setItemSize; the request goes onto the current loader's queue and
                        // returns immediately.
                        int imageHeight = chapters.get(chapter).getItemSizeInPixels();
                        int imageWidth = chapters.get(chapter).getItemContentImageWidth();
                        imageLoader.addRequest(Item.this, imageWidth, imageHeight);

                        progressValue = UIGenericViewData.JNIGetProgressValue(viewData.getViewId(), chapter, index);
                        isChecked = UIGenericViewData.JNIIsChecked(viewData.getViewId(), chapter, index);
                        isEnabled = UIGenericViewData.JNIIsEnabled(viewData.getViewId(), chapter, index);
                        showSelectionWhenPressed = UIGenericViewData.JNIShowSelectionWhenPressed(viewData.getViewId(), chapter, index);
                        // Whether a status image exists is asked per chapter, but the image itself
                        // is fetched per row.
                        itemHasStatusImage = UIGenericViewData.JNIHasStatusImage(viewData.getViewId(), chapter);
                        if (itemHasStatusImage) {
                            byte[] stsImg = UIGenericViewData.JNIGetStatusImage(viewData.getViewId(), chapter, index, statusImageWidth, statusImageHeight);
                            statusImage = UIUtils.createBitmap(stsImg, statusImageWidth, statusImageHeight);
                            statusImageDrawable = new BitmapDrawable(statusImage);
                        }

                        itemHasProgress = UIGenericViewData.JNIItemHasProgress(viewData.getViewId(), chapter, index);
                        itemHasSimpleStatusText = UIGenericViewData.JNIHasSimpleStatusText(viewData.getViewId(), chapter);

                        itemHasDetailedStatusText = UIGenericViewData.JNIHasDetailedStatusText(viewData.getViewId(), chapter);
                        // When the chapter lacks a status text, the field becomes an empty string,
                        // so the getters of a loaded row return "" rather than null.
                        simpleStatusText = itemHasSimpleStatusText ? UIGenericViewData.JNIGetSimpleStatusText(viewData.getViewId(), chapter, index) : "";
                        detailedStatusText = itemHasDetailedStatusText ? UIGenericViewData.JNIGetDetailedStatusText(viewData.getViewId(), chapter, index) : "";
                        detailedTextHasCustomColor = UIGenericViewData.JNIDetailedTextHasCustomColor(viewData.getViewId(), chapter, index);

                        // Converts the engine's color value to an Android ARGB int through the
                        // UIUtils channel helpers; without a custom color the row gets opaque mid
                        // grey (alpha 255, 128 on each channel).
                        if (detailedTextHasCustomColor) {
                            int customColor = UIGenericViewData.JNIGetDetailedTextCustomColor(viewData.getViewId(), chapter, index);
                            detailedTextCustomColor = Color.argb(UIUtils.R66A_COLOR(customColor), UIUtils.R66R_COLOR(customColor),
                                    UIUtils.R66G_COLOR(customColor), UIUtils.R66B_COLOR(customColor));
                        } else {
                            detailedTextCustomColor = Color.argb(255, 128, 128, 128);
                        }

                        itemCellStyle = UIGenericViewData.JNIGetItemStyle(viewData.getViewId(), chapter, index);

                        //Status Value
                        if (hasStatusIValue) {
                            // The engine integer is used directly as the ordinal. When
                            // hasStatusIValue is false, statusValueType stays null.
                            int typeIndx = UIGenericViewData.JNIGetStatusValueType(viewData.getViewId(), chapter, index);
                            statusValueType = StatusValueType.values()[typeIndx];
                        }
                    } else // no data item
                    {
                        // Placeholder rows reuse simpleText, detailedText and contentImage, which
                        // is why the getNoData getters read those same fields. The image is a
                        // square of the no-data logo size.
                        simpleText = UIGenericViewData.JNIGetNoDataSimpleText(viewData.getViewId());
                        detailedText = UIGenericViewData.JNIGetNoDataDetailedText(viewData.getViewId());
                        int height = UIUtils.IconSizes.noDataLogo.size;
                        int width = height;
                        byte[] img = UIGenericViewData.JNIGetNoDataSectionImage(viewData.getViewId(), width, height);
                        contentImage = UIUtils.createBitmap(img, width, height);
                    }
                }
            };

            // Runs the task inline when the caller is already the engine thread, and otherwise
            // wraps it in an EngineCall.
            if (Thread.currentThread().getId() == R66Application.getInstance().getEngineHandler().getThreadId()) {
                task.run();
            } else {
                EngineCall<Boolean> call = new EngineCall<Boolean>() {
                    @Override
                    protected Boolean callEngine() {
                        task.run();
                        return true;
                    }
                };
                call.execute();
            }

            // Set once the task has been run or handed to EngineCall; the content image still
            // arrives later through the loader.
            isLoaded = true;
        }

        /**
         * Only stores the value; it posts no refresh, so the new value shows on the next redraw.
         */
        private void reloadProgress(float progressValue) {
            this.progressValue = progressValue;
        }
    }

    /**
     * A background worker with its own thread. It takes requests in arrival order, fetches each
     * image through an EngineCall, and hands the bytes to the requesting Item.
     */
    static class ImageLoader implements Runnable {

        class LoadRequest {
            LoadRequest(Item item, int imageWidth, int imageHeight){
                this.item = item;
                this.imageWidth = imageWidth;
                this.imageHeight = imageHeight;
            }
            public Item item;
            public int imageWidth;
            public int imageHeight;
        }

        private long viewId;
        /**
         * Filled by addRequest and drained by run; both sides coordinate through wait and notify
         * on this loader's monitor.
         */
        private Queue<LoadRequest> requests = new LinkedBlockingQueue<LoadRequest>();
        /**
         * Volatile, because stop clears it from another thread while run, and the engine call
         * inside run, read it.
         */
        private volatile boolean isRunning = false;
        /**
         * Read through isFinished(); reloadData, notifyCloseView and stopImageLoader call stop
         * only while it is false.
         */
        public boolean isFinished = false;

        public void setViewId(long viewId) {
            this.viewId = viewId;
        }

        public boolean isFinished(){
            return isFinished;
        }

        /**
         * Synchronized because notify needs the monitor; it wakes the worker if it is waiting on
         * an empty queue.
         */
        public synchronized void addRequest(Item item, int imageWidth, int imageHeight) {
            requests.offer(new LoadRequest(item, imageWidth, imageHeight));
            notify();
        }

        /**
         * Calls made while the loader is running are ignored; otherwise each call starts a new
         * thread on this loader.
         */
        public void start() {
            if (!isRunning) {
                isRunning = true;
                new Thread(this).start();
            }
        }

        /**
         * The flag is cleared first, then notify runs under the lock, so a worker blocked in wait
         * wakes, sees isRunning false and leaves both loops.
         */
        public void stop() {
            isRunning = false;
            synchronized(this)
            {
                notify();
            }
        }

        @Override
        public void run() {
            while (isRunning) {
                LoadRequest request;

                synchronized(this) {
                    // Waits only while the queue is empty and the loader is running; an interrupt
                    // is treated as a stop.
                    while ((request = requests.poll()) == null && isRunning) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            isRunning = false;
                            e.printStackTrace();
                        }
                    }
                }

                // request is null when the worker woke because of stop rather than a new request.
                if (request != null && isRunning) {
                    final LoadRequest req = request;
                    EngineCall<byte[]> call = new EngineCall<byte[]>() {
                        @Override
                        protected byte[] callEngine() {
                            // A loader stopped while this call was queued skips the native fetch
                            // and returns null.
                            if (!isRunning)
                            {
                                return null;
                            }

                            return UIGenericViewData.JNIGetContentImage(viewId,  req.item.chapter, req.item.index, req.imageWidth, req.imageHeight);
                        }
                    };

                    byte[] imgData = call.execute();

                    if(!isRunning) {
                        // loader stopped while the image was loading
                        return;
                    }

                    // Null image data reaches setContentImage as well, which clears the row's
                    // image.
                    req.item.setContentImage(imgData, req.imageWidth, req.imageHeight);

                    // give chance to other threads
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            isFinished = true;
        }
    }
    /**
     * Replaced by a fresh loader on every reloadData; requests still queued on the old loader are
     * dropped with it.
     */
    private ImageLoader imageLoader;

    /**
     * A single shared instance, so removeCallbacks in setContentImage can cancel the refresh still
     * pending.
     */
    private Runnable refreshDataRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAdapterData();
        }
    };

    /**
     * Live cache read by every getter; updateCachedData refills it in place.
     */
    private List<Chapter> chapters = new ArrayList<Chapter>();

    /**
     * Staging copy built on the engine thread, so the live chapters list is not modified while a
     * reload is in progress; updateCachedData applies it.
     */
    public class CachedViewDataUpdate {

        private Boolean supportsFiltering = false;
        private Boolean supportFastScroll = false;
        private Boolean supportMoveAction = false;
        private Boolean isFastScrollEnabled = false;
        private Boolean dimListWhenFiltering = false;

        private ArrayList<Chapter> chapters = new ArrayList<Chapter>();

        CachedViewDataUpdate(){}

        public Boolean getSupportsFiltering() {
            return supportsFiltering;
        }

        public void setSupportsFiltering(Boolean supportsFiltering) {
            this.supportsFiltering = supportsFiltering;
        }

        public Boolean getSupportFastScroll() {
            return supportFastScroll;
        }

        public void setSupportFastScroll(Boolean supportFastScroll) {
            this.supportFastScroll = supportFastScroll;
        }

        public Boolean getSupportMoveAction() {
            return supportMoveAction;
        }

        public void setSupportMoveAction(Boolean supportMoveAction) {
            this.supportMoveAction = supportMoveAction;
        }

        public Boolean getIsFastScrollEnabled() {
            return isFastScrollEnabled;
        }

        public void setIsFastScrollEnabled(Boolean isFastScrollEnabled) {
            this.isFastScrollEnabled = isFastScrollEnabled;
        }

        public Boolean getdimListWhenFiltering() {
            return dimListWhenFiltering;
        }

        public void setDimListWhenFiltering(Boolean dimListWhenFiltering) {
            this.dimListWhenFiltering = dimListWhenFiltering;
        }



        public void addChapter(Chapter chapter) {
            chapters.add(chapter);
        }

        public ArrayList<Chapter> getChapters() {
            return chapters;
        }

        public int getChaptersCount() {
            return chapters == null ? 0 : chapters.size();
        }

        /**
         * Out-of-range chapters give an empty title.
         */
        public String getChapterTitle(int chapter) {
            return chapter >= 0 && chapter < chapters.size() ? chapters.get(chapter).title : "";
        }

        public int getItemsCount(int chapter) {
            return chapters != null && chapters.get(chapter).items != null ? chapters.get(chapter).items.size() : 0;
        }

        public Boolean chapterHasStatusIcon(int chapter)
        {
            // Returns false for a null list or an out-of-range chapter.
            return chapters == null ? false : (chapter >= 0 && chapter < chapters.size()) ? chapters.get(chapter).hasStatusIcon : false;
        }

    }

    /**
     * Takes the wrapped view's id for the base class, then loads the list flags at once; chapters
     * stay empty until reloadData and updateCachedData have run.
     */
    public CachedViewData(UIGenericViewData viewData, boolean hasStatusValue, boolean isBackgroundViewData) {
        super(viewData.getViewId());

        this.viewData = viewData;
        hasStatusIValue = hasStatusValue;
        this.isBackgroundViewData = isBackgroundViewData;

        loadFlags();
    }

    public CachedViewDataUpdate getUpdatedData()
    {
        return updatedData;
    }

    public void clearUpdatedData()
    {
        updatedData = null;
    }

    /**
     * A null update is ignored. The update's Chapter objects are adopted as they are, so any
     * reused Items keep the bitmaps they already had.
     */
    public void updateCachedData(CachedViewDataUpdate updatedData) {
        if (updatedData != null) {
            supportsFiltering = updatedData.getSupportsFiltering();
            supportFastScroll = updatedData.getSupportFastScroll();
            supportMoveAction = updatedData.getSupportMoveAction();
            isFastScrollEnabled = updatedData.getIsFastScrollEnabled();
            dimListWhenFiltering = updatedData.getdimListWhenFiltering();

            chapters.clear();
            chapters.addAll(updatedData.getChapters());
        }
    }

    /**
     * Returns null for any out-of-range position and loads the row on first access. As a result,
     * every getter built on it can call into the engine the first time a row is read.
     */
    public Item getItem(int chapterIndex, int itemIndex) {

        Item item;

        if (chapters != null && chapterIndex >= 0 && chapterIndex < chapters.size()
                && chapters.get(chapterIndex).items != null && itemIndex >= 0
                && itemIndex < chapters.get(chapterIndex).items.size() ) {

            item = chapters.get(chapterIndex).items.get(itemIndex);

            if ( item != null && !item.isLoaded) {
                item.reload();
            }
        } else {
            item = null;
        }

        return item;
    }

    /**
     * Reorders rows in the cache only, without telling the engine. Example: [A,B,C,D] with drag 0
     * and drop 2 removes A to give [B,C,D], then inserts it at 2 to give [B,C,A,D]. Indexes are
     * then rewritten to 0..3 so later JNI lookups follow the new order.
     */
    public void moveItem(int chapter, int dragIndex, int dropIndex)
    {
        if(null != chapters && chapter>=0 && chapter<chapters.size()){
            int nChapterItems = chapters.get(chapter).items.size();
            if(dragIndex>=0 && dragIndex<nChapterItems && dropIndex>=0 && dropIndex<nChapterItems){
                Item dragItem = chapters.get(chapter).items.remove(dragIndex);
                chapters.get(chapter).items.add(dropIndex, dragItem);
                //update item indexes
                for(int i=0;i<nChapterItems;i++){
                    Item item = chapters.get(chapter).items.get(i);
                    if(null != item){
                        item.index = i;
                    }
                }
            }
        }
    }

    /**
     * Used by reloadData to reuse Items by position; it reads the live list, not the update under
     * construction.
     */
    private Item getOldItem(int chapter, int index)
    {
        Item item = null;

        if(chapter>=0 && chapter< chapters.size() && chapters.get(chapter)!=null &&
                index>=0 && index< chapters.get(chapter).items.size())
        {
            item = chapters.get(chapter).items.get(index);
        }

        return item;
    }

    /**
     * Only reports the state and never triggers a load, unlike getItem.
     */
    public boolean itemIsLoaded(int chapter, int index) {

        if(chapter>=0 && chapter< chapters.size()) {

            Chapter chapt = chapters.get(chapter);
            if(null!=chapt && null!=chapt.items && index>=0 && index< chapt.items.size()) {

                Item item = chapt.items.get(index);
                if(null!=item){
                    return item.isLoaded;
                }
            }

        }
        return false;
    }


    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Finishes the activity passed to setActivity; does nothing if none was set.
     */
    public void releaseGenericView()
    {
        if (activity != null)
        {
            activity.finish();
        }
    }

    public void setFilterView(R66FilterView view)
    {
        filterView = view;
    }

    /**
     * Only hides the filter view; the reference is kept.
     */
    public void  releaseFilterView()
    {
        if (filterView != null)
        {
           filterView.setVisibility(View.GONE);
        }
    }

    public void refreshFilterViewData()
    {
        if (filterView != null)
        {
            filterView.refreshAdapterData();
        }
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    /**
     * Size of the live cache, so 0 until the first update has been applied.
     */
    @Override
    public Integer getChaptersCount() {
        return chapters.size();
    }

    @Override
    public String getChapterTitle(int chapter) {
        return chapter >= 0 && chapter < chapters.size() ? chapters.get(chapter).title : "";
    }

    @Override
    public ItemSize getChapterItemSize(int chapter) {
        // Uses the cached row size when the chapter is cached, and the base class value otherwise.
        return chapters.size() > chapter ? chapters.get(chapter).itemSize : super.getChapterItemSize(chapter);
    }

    /**
     * Like the chapter getters below it, returns the cached attribute for a cached chapter and
     * otherwise asks the base class, with item 0 where it needs one.
     */
    public boolean hasContentImage(int chapter) {
        return chapter >= 0 && chapters.size() > chapter ? chapters.get(chapter).hasContentImage : super.hasContentImage(chapter, 0);
    }

    public boolean allowSimpleTextWrapping(int chapter) {
        return chapter >= 0 && chapters.size() > chapter ? chapters.get(chapter).allowSimpleTextWrapping : super.allowSimpleTextWrapping(chapter, 0);
    }

    @Override
    public Boolean hasDetailedText(int chapter) {
        return chapter >= 0 && chapters.size() > chapter ? Boolean.valueOf(chapters.get(chapter).hasDetailedText) : super.hasDetailedText(chapter);
    }

    @Override
    public Boolean hasDescriptionText(int chapter) {
        return chapter >= 0 && chapters.size() > chapter ? Boolean.valueOf(chapters.get(chapter).hasDescriptionText) : super.hasDescriptionText(chapter);
    }

    public boolean allowDetailedTextWrapping(int chapter) {
        return chapter >= 0 && chapters.size() > chapter ? chapters.get(chapter).allowDetailedTextWrapping : super.allowDetailedTextWrapping(chapter, 0);
    }

    public boolean allowDescriptionTextWrapping(int chapter) {
        return chapter >= 0 && chapters.size() > chapter ? chapters.get(chapter).allowDescriptionTextWrapping : super.allowDescriptionTextWrapping(chapter, 0);
    }

    @Override
    public Boolean hasProgress(int chapter) {
        return chapter >= 0 && chapters.size() > chapter ? Boolean.valueOf(chapters.get(chapter).hasProgress) : super.hasProgress(chapter);
    }

    @Override
    public Boolean isChapterExpanded(int chapter) {
        return chapter >= 0 && chapters.size() > chapter ? Boolean.valueOf(chapters.get(chapter).isChapterExpanded) : super.isChapterExpanded(chapter);
    }

    @Override
    public Boolean isChapterClickable(int chapter) {
        return chapter >= 0 && chapters.size() > chapter ? Boolean.valueOf(chapters.get(chapter).isChapterClickable) : super.isChapterClickable(chapter);
    }

    /**
     * Uncached chapters get the generic icon size for both width and height.
     */
    public Integer getChapterItemContentImageWidth(int chapter) {
        return chapter >= 0 && chapter < chapters.size() ? chapters.get(chapter).itemContentImageWidth : UIUtils.IconSizes.genericIcon.size;
    }

    public Integer getChapterItemContentImageHeight(int chapter) {
        return chapter >= 0 && chapter < chapters.size() ? chapters.get(chapter).getItemSizeInPixels() : UIUtils.IconSizes.genericIcon.size;
    }

    @Override
    public Integer getItemsCount(int chapter) {
        return chapter >= 0 && chapter < chapters.size() ? chapters.get(chapter).items.size() : 0;
    }

    /**
     * Sums the rows of all chapters; a no-data placeholder row counts as one.
     */
    public int getAllItemsCount(){
        int itemsCount = 0;

        if(null == chapters ||  chapters.size()==0){
            return itemsCount;
        }

        for (Chapter chapter : chapters) {
            if(null != chapter && null!=chapter.items ) {
                itemsCount += chapter.items.size();
            }
        }
        return itemsCount;
    }

    @Override
    public String getSimpleText(int chapter, int item) {
        Item element = getItem(chapter, item);
        return element != null ? element.simpleText : null;
    }

    /**
     * Reads the field without calling getItem, so an unloaded row reports false until something
     * else loads it.
     */
    @Override
    public Boolean hasRichText(int chapter, int item) {

        if(chapter>=0 && chapter<chapters.size()){

            if(item>=0 && item<chapters.get(chapter).items.size()) {
                return chapters.get(chapter).items.get(item).hasReachedText;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Placeholder rows store their text in simpleText.
     */
    @Override
    public String getNoDataSimpleText(int chapter, int item) {
        Item element = getItem(chapter, item);
        return element != null ? element.simpleText : null;
    }

    @Override
    public String getSimpleStatusText(int chapter, int item) {
        Item element = getItem(chapter, item);
        return element != null ? element.simpleStatusText : null;
    }

    @Override
    public String getDetailedStatusText(int chapter, int item) {
        Item element = getItem(chapter, item);
        return element != null ? element.detailedStatusText : null;
    }

    @Override
    public Boolean detailedTextHasCustomColor(int chapter, int item) {
        Item element = getItem(chapter, item);
        return element != null ? element.detailedTextHasCustomColor : false;
    }

    @Override
    public Integer getDetailedTextCustomColor(int chapter, int item) {
        Item element = getItem(chapter, item);
        return element != null ? element.detailedTextCustomColor : 0;
    }

    @Override
    public String getDetailedText(int chapter, int item) {

        Item element = getItem(chapter, item);
        return element != null ? element.detailedText : null;
    }

    @Override
    public String getDescriptionText(int chapter, int item) {
        Item element = getItem(chapter, item);
        return element != null ? element.descriptionText : null;
    }

    /**
     * Placeholder rows store their detailed text in detailedText.
     */
    @Override
    public String getNoDataDetailedText(int chapter, int item) {
        Item element = getItem(chapter, item);
        return element != null ? element.detailedText : null;
    }

    @Override
    public Float getProgressValue(int chapter, int item) {

        Item element = getItem(chapter, item);
        return element != null ? element.progressValue : 0.f;
    }

    @Override
    public Boolean isChecked(int chapter, int item) {

        Item element = getItem(chapter, item);
        return element != null ? element.isChecked : false;
    }

    @Override
    public Boolean isEnabled(int chapter, int item) {
        Item element = getItem(chapter, item);
        // A missing row counts as enabled.
        return element != null ? element.isEnabled : true;
    }

    @Override
    public Boolean showSelectionWhenPressed(int chapter, int item) {
        Item element = getItem(chapter, item);
        // A missing row yields a null Boolean, not false.
        return element != null ? element.showSelectionWhenPressed : null;
    }

    @Override
    public Bitmap getContentImage(int chapter, int item) {
        Item element = getItem(chapter, item);
        return element != null ? element.contentImage : null;
    }

    /**
     * Placeholder rows keep their logo in contentImage.
     */
    @Override
    public Bitmap getNoDataSectionImage(int chapter, int item) {
        Item element = getItem(chapter, item);
        return element != null ? element.contentImage : null;
    }

    @Override
    public Bitmap getStatusImage(int chapter, int item) {
        Item element = getItem(chapter, item);
        return element != null ? element.statusImage : null;
    }

    public BitmapDrawable getStatusImageDrawable(int chapter, int item) {
        Item element = getItem(chapter, item);
        return element != null ? element.statusImageDrawable : null;
    }

    /**
     * Status values are not cached; each read asks the wrapped view.
     */
    @Override
    public Integer getViewStatusValueAsInt(int chapter, int item) {

        return viewData.getViewStatusValueAsInt(chapter, item);
    }

    @Override
    public Boolean getViewStatusValueAsBoolean(int chapter, int item) {

        return viewData.getViewStatusValueAsBoolean(chapter, item);

    }

    @Override
    public String getViewStatusValueAsString(int chapter, int item) {

        return viewData.getViewStatusValueAsString(chapter, item);

    }

    /**
     * ESVTInvalid covers a missing row; a loaded row reports null when hasStatusIValue was false.
     */
    public StatusValueType getItemStatusValueType(int chapter, int item){
        Item element = getItem(chapter, item);
        return element != null ? element.statusValueType : StatusValueType.ESVTInvalid;
    }

    @Override
    public TKeyboardType getKeyboardType() {
        return super.getKeyboardType();
    }

    @Override
    public Boolean itemHasProgress(int chapter, int item){
        Item element = getItem(chapter, item);
        return element != null ? element.itemHasProgress : false;
    }

    @Override
    public Boolean supportsFiltering() {
        return supportsFiltering;
    }

    @Override
    public Boolean supportFastScroll()
    {
        return supportFastScroll;
    }

    @Override
    public Boolean supportMoveAction()
    {
        return supportMoveAction;
    }

    @Override
    public Boolean hasButtons(int position)
    {
        return super.hasButtons(position);
    }

    @Override
    public Boolean isButtonEnabled(int position, int buttonIndex)
    {
        return super.isButtonEnabled(position, buttonIndex);
    }

    @Override
    public Boolean isButtonSelected(int position, int buttonIndex)
    {
        return super.isButtonSelected(position, buttonIndex);
    }

    @Override
    public Boolean isFastScrollEnabled() {
        return isFastScrollEnabled;
    }

    @Override
    public Boolean dimListWhenFiltering() {
        return dimListWhenFiltering;
    }

    @Override
    public Boolean hasStatusImage(int chapter, int item){
        Item element = getItem(chapter, item);
        return element != null ? element.itemHasStatusImage : false;
    };

    /**
     * Uses the cache only for rows already loaded, and asks the base class otherwise, so this
     * check never triggers a row load.
     */
    @Override
    public Boolean hasSimpleStatusText(int chapter, int item){

        if (itemIsLoaded(chapter, item)) {
            Item element = getItem(chapter, item);
            return element != null ? element.itemHasSimpleStatusText : false;

        } else {
                return super.hasSimpleStatusText(chapter, item);
            }
    };

    /**
     * Unlike hasSimpleStatusText, this goes through getItem and so loads the row.
     */
    @Override
    public Boolean hasDetailedStatusText(int chapter, int item){
        Item element = getItem(chapter, item);
        return element != null ? element.itemHasDetailedStatusText : false;
    };

    /**
     * Same rule as hasSimpleStatusText: cached style for loaded rows, base class value otherwise.
     */
    @Override
    public Integer getItemCellStyle(int chapter, int item)
    {
        if (itemIsLoaded(chapter, item)) {
        Item element = getItem(chapter, item);
        return element != null ? element.itemCellStyle : 0;
        } else {
            return super.getItemCellStyle(chapter, item);
        }

    }

    @Override
    public Float getContentImageAspectRatio(int chapter)
    {
        return super.getContentImageAspectRatio(chapter);
    }

    /**
     * Bounds are read live from the wrapped view and not cached.
     */
    @Override
    public Boolean isBounded(int chapter, int item)
    {
       return viewData.isBounded(chapter, item);
    }

    @Override
    public Integer getLowerBoundValueAsInt(int chapter, int item)
    {
        return viewData.getLowerBoundValueAsInt(chapter, item);
    }

    @Override
    public Integer getUpperBoundValueAsInt(int chapter, int item)
    {
        return viewData.getUpperBoundValueAsInt(chapter, item);
    }

    /**
     * User actions from here down are forwarded unchanged to the wrapped view.
     */
    @Override
    public void onTap(int chapter, int item) {
        viewData.onTap(chapter, item);
    }

    @Override
    public void onPushButton(int position, int id){
        viewData.onPushButton(position, id);
    }

    @Override
    public void onPushFilterBarButton( int id )
    {
        viewData.onPushFilterBarButton(id);
    }

    @Override
    public boolean onPushKeyboardSubmitButton()
    {
        return viewData.onPushKeyboardSubmitButton();
    }

    @Override
    public boolean canMoveToNextField()
    {
        return viewData.canMoveToNextField();
    }

    @Override
    public void onPushSwitchFieldsButton()
    {
        viewData.onPushSwitchFieldsButton();
    }

    @Override
    public void onPushSwitchButton(){
        viewData.onPushSwitchButton();
    }

    @Override
    public void onPushExtraButton(int fieldId){
        if(null != viewData) {
            viewData.onPushExtraButton( fieldId );
        }
    }

    @Override
    public void onDelete(int chapter, int item) {
        viewData.onDelete(chapter, item);
    }

    /**
     * The overloads pick the wrapped view's boolean, integer or string callback by the type of the
     * value.
     */
    public void onViewStatusValueChanged(int chapter, int item, boolean value) {
        viewData.onViewStatusBooleanValueChanged(chapter, item, value);
    }

    public void onViewStatusValueChanged(int chapter, int item, int value)
    {
        viewData.onViewStatusIntegerValueChanged(chapter, item, value);
    }

    public void onViewStatusValueChanged(int chapter, int item, String value)
    {
        viewData.onViewStatusStringValueChanged(chapter, item, value);
    }

    /**
     * Writes the live flags directly, unlike reloadData, which writes them into the update.
     */
    private void loadFlags(){

        Runnable task = new Runnable() {
            @Override
            public void run() {
                supportFastScroll = UIGenericViewData.JNISupportFastScroll(viewData.getViewId());
                supportMoveAction = UIGenericViewData.JNISupportMoveAction(viewData.getViewId());
                isFastScrollEnabled = UIGenericViewData.JNIIsFastScrollEnabled(viewData.getViewId());
                supportsFiltering = UIGenericViewData.JNISupportsFiltering(viewData.getViewId());
                dimListWhenFiltering = UIGenericViewData.JNIDimListWhenFiltering(viewData.getViewId());
            }
        };


        executeTaskOnEngineThread(task);

    }

    //load data on engine thread
    public void reloadData() {

        // create & start image loader
        if(imageLoader!=null && !imageLoader.isFinished()) {
            // Stopping the old loader wakes its thread so it ends, and any requests still queued
            // on it are never fetched.
            imageLoader.stop();
        }

        // The new loader gets this view's id before it starts, because the worker reads viewId for
        // every fetch.
        imageLoader = new ImageLoader();
        imageLoader.setViewId(getViewId());
        imageLoader.start();

        // reload data on engine thread
        updatedData = new CachedViewDataUpdate();
        // Builds a complete new set of chapters and rows in updatedData; the live cache is
        // untouched until updateCachedData.
        Runnable task = new Runnable() {
            @Override
            public void run() {

                // Background views skip the flags, leaving them false in the update, and
                // updateCachedData would copy those false values into the live flags.
                if (!isBackgroundViewData)
                {
                    updatedData.setSupportFastScroll(UIGenericViewData.JNISupportFastScroll(viewData.getViewId()));
                    updatedData.setSupportMoveAction(UIGenericViewData.JNISupportMoveAction(viewData.getViewId()));
                    updatedData.setIsFastScrollEnabled(UIGenericViewData.JNIIsFastScrollEnabled(viewData.getViewId()));
                    updatedData.setSupportsFiltering(UIGenericViewData.JNISupportsFiltering(viewData.getViewId()));
                    updatedData.setDimListWhenFiltering(UIGenericViewData.JNIDimListWhenFiltering(viewData.getViewId()));
                }

                //load chapters count
                int chaptersCount = UIGenericViewData.JNIGetChaptersCount(viewData.getViewId());
                // Chapter indexes run 0 to count-1, matching the engine's numbering.
                for (int i = 0; i < chaptersCount; i++) {
                    Chapter ch = new Chapter();
                    ch.index = i;

                    if (!isBackgroundViewData)
                    {
                        //chapter data
                        ch.title = UIGenericViewData.JNIGetChapterTitle(viewData.getViewId(), i);
                        ch.hasContentImage = UIGenericViewData.JNIHasContentImage(viewData.getViewId(), i);
                        ch.allowSimpleTextWrapping = UIGenericViewData.JNIAllowSimpleTextWrapping(viewData.getViewId(), i, 0);
                        ch.allowDetailedTextWrapping = UIGenericViewData.JNIAllowDetailedTextWrapping(viewData.getViewId(), i, 0);
                        ch.allowDescriptionTextWrapping = UIGenericViewData.JNIAllowDescriptionTextWrapping(viewData.getViewId(), i, 0);
                        ch.hasDetailedText = UIGenericViewData.JNIHasDetailedText(viewData.getViewId(), i);
                        ch.hasDescriptionText = UIGenericViewData.JNIHasDescriptionText(viewData.getViewId(), i);
                        ch.hasProgress = UIGenericViewData.JNIHasProgress(viewData.getViewId(), i);
                        ch.isChapterExpanded = UIGenericViewData.JNIIsChapterExpanded(viewData.getViewId(), i);
                        ch.hasStatusIcon = UIGenericViewData.JNIChapterHasStatusIcon(viewData.getViewId(), i);
                        ch.isChapterClickable = UIGenericViewData.JNIIsChapterClickable(viewData.getViewId(), i);
                    }

                    //Chapter Item size
                    ch.setItemSize(CachedViewData.super.getChapterItemSize(i), UIGenericViewData.JNIGetContentImageAspectRatio(viewData.getViewId(), i));

                    //items count
                    int itemsCount = UIGenericViewData.JNIGetItemsCount(viewData.getViewId(), i);
                    // An empty chapter gets one placeholder row, with index 0, only when the
                    // engine types it as NoDataChapter; other empty chapters have no rows.
                    if (itemsCount == 0) {
                        int typeIndex = UIGenericViewData.JNIGetChapterType(viewData.getViewId(), i);
                        if (typeIndex == ChapterType.NoDataChapter.ordinal()) {

                            Item item = new Item(i, 0);
                            ch.items.add(item);
                        }

                    } else {
                        for (int j = 0; j < itemsCount; j++) {
                            // A reused Item keeps its bitmap but is marked unloaded and
                            // re-indexed, so the next getItem refetches its data and image.
                            Item item = getOldItem(i, j);
                            if(null != item)
                            {
                                item.isLoaded = false;
                                item.index = j;
                            } else {
                                item = new Item(i, j);
                            }
                            ch.items.add(item);
                        }
                    }

                    updatedData.addChapter(ch);
                }

                // Removing a pending post first means back-to-back reloads trigger only one UI
                // pass.
                if(reloadDataOnUiThread!=null && uiHandler!=null) {
                    uiHandler.removeCallbacks(reloadDataOnUiThread);
                    uiHandler.post(reloadDataOnUiThread);
                }
            }
        };

        executeTaskOnEngineThread(task);
    }

    /**
     * Same engine-thread dispatch as in Item.reload: the task runs inline on the engine thread and
     * through an EngineCall from any other thread.
     */
    public void executeTaskOnEngineThread(final Runnable task) {
        //if current thread is already engine thread, no need to call it again.
        if (Thread.currentThread().getId() == R66Application.getInstance().getEngineHandler().getThreadId()) {
            task.run();
        } else {

            EngineCall<Boolean> call = new EngineCall<Boolean>() {
                @Override
                protected Boolean callEngine() {
                    task.run();
                    return true;
                }
            };

            call.execute();
        }
    }

    public interface RefreshCachedViewDataListener {
        public void onRefreshCachedViewDataFinished();
    };

    public interface RefreshFilterDataListener {
        public void onRefreshFilterDataFinished();
    }
    
    /**
     * Notifies at most one target. A background view notifies only its cached-data listener.
     * Otherwise the filter listener wins, then the first adapter registered for this view id,
     * checked as list, then expandable, then grid.
     */
    public void refreshAdapterData()
    {
        if (isBackgroundViewData)
        {
            if (refreshCachedViewDataListener != null)
            {
                refreshCachedViewDataListener.onRefreshCachedViewDataFinished();
            }
        }
        else if (refreshFilterDataListener != null)
        {
            refreshFilterDataListener.onRefreshFilterDataFinished();
        }
        else if(JNI_Callbacks.mapcurrentAdapter.get(viewData.getViewId()) != null)
        {
            JNI_Callbacks.mapcurrentAdapter.get(viewData.getViewId()).notifyDataSetChanged();
        }
        else if(JNI_Callbacks.mapExpandableAdapter.get(viewData.getViewId()) != null)
        {
            JNI_Callbacks.mapExpandableAdapter.get(viewData.getViewId()).notifyDataSetChanged();
        }
        else if(JNI_Callbacks.mapGridAdapter.get(viewData.getViewId()) != null)
        {
            JNI_Callbacks.mapGridAdapter.get(viewData.getViewId()).notifyDataSetChanged();
        }
    }

    /**
     * Reloads the row unconditionally, even if it is already loaded, which also queues a new image
     * request.
     */
    public void reloadItemData( int chapter, int itemIndex )
    {
        if (chapter >= 0 && chapter < chapters.size())
        {
            Chapter ch = chapters.get(chapter);

            if (itemIndex >= 0 && itemIndex < ch.items.size())
            {
                Item item = ch.items.get(itemIndex);
                item.reload();
            }
        }
    }

    /**
     * Stores the new progress without calling the engine and without posting a refresh.
     */
    public void reloadItemProgress( int chapter, int itemIndex, float progressValue )
    {
        if (chapter >= 0 && chapter < chapters.size())
        {
            Chapter ch = chapters.get(chapter);

            if (itemIndex >= 0 && itemIndex < ch.items.size())
            {
                Item item = ch.items.get(itemIndex);
                item.reloadProgress(progressValue);
            }
        }
    }

    /**
     * This method and the update methods after it share one pattern: the work runs inline on the
     * UI thread, or is posted there from any other thread. The activity is looked up by view id
     * when the work runs, so a view with no registered activity is skipped.
     */
    public void updateStatusImage() {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if ( GenericActivityWithHeader.getInstance( getViewId() ) != null )
                {
                    GenericActivityWithHeader.getInstance( getViewId() ).updateStatusImage();
                }
            }
        };

        Handler uiHandler = R66Application.getInstance().getUIHandler();

        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
        {
            r.run();
        }
        else
        {
            uiHandler.post(r);
        }
    }

    public void refreshFieldValue( final int fieldId )
    {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if ( GenericActivity.getInstance( getViewId() ) != null )
                {
                    GenericActivity.getInstance( getViewId() ).refreshFieldValue( fieldId );
                }
            }
        };

        Handler uiHandler = R66Application.getInstance().getUIHandler();

        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
        {
            r.run();
        }
        else
        {
            uiHandler.post(r);
        }
    }

    public void updateButton( final int position, final int buttonIndex ) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if ( GenericActivity.getInstance( getViewId() ) != null )
                {
                    GenericActivity.getInstance( getViewId() ).updateButton( position, buttonIndex );
                }
            }
        };

        Handler uiHandler = R66Application.getInstance().getUIHandler();

        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
        {
            r.run();
        }
        else
        {
            uiHandler.post(r);
        }
    }

    public void updateAllButtons( final int position )
    {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if ( GenericActivity.getInstance( getViewId() ) != null )
                {
                    GenericActivity.getInstance( getViewId() ).updateAllButtons( position );
                }
            }
        };

        Handler uiHandler = R66Application.getInstance().getUIHandler();

        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
        {
            r.run();
        }
        else
        {
            uiHandler.post(r);
        }
    }

    public void updateSwitchButton()
    {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if ( GenericActivity.getInstance( getViewId() ) != null )
                {
                    GenericActivity.getInstance( getViewId() ).updateSwitchButton();
                }
            }
        };

        Handler uiHandler = R66Application.getInstance().getUIHandler();

        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
            r.run();
        } else {
            uiHandler.post(r);
        }
    }

    public void updateHeader()
    {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (GenericActivity.getInstance(getViewId()) != null) {
                    GenericActivity.getInstance(getViewId()).updateHeader();

                }
            }
        };

        Handler uiHandler = R66Application.getInstance().getUIHandler();

        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
            r.run();
        } else {
            uiHandler.post(r);
        }
    }

    public void updateExtraButtonState( final int fieldId ){

        Runnable r = new Runnable() {

            @Override
            public void run() {
                if ( GenericActivity.getInstance( getViewId() ) != null )
                {
                    GenericActivity.getInstance( getViewId() ).updateExtraButtonState( fieldId );
                }
            }
        };

        Handler uiHandler = R66Application.getInstance().getUIHandler();

        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
            r.run();
        } else {
            uiHandler.post(r);
        }
    }

    public void requestFocus( final int fieldId )
    {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if ( GenericActivity.getInstance( getViewId() ) != null )
                {
                    GenericActivity.getInstance( getViewId() ).requestFocus( fieldId );
                }
            }
        };

        Handler uiHandler = R66Application.getInstance().getUIHandler();

        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
        {
            r.run();
        }
        else
        {
            uiHandler.post(r);
        }
    }

    public void enableField( final int fieldId )
    {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if ( GenericActivity.getInstance( getViewId() ) != null )
                {
                    GenericActivity.getInstance( getViewId() ).enableField( fieldId );
                }
            }
        };

        Handler uiHandler = R66Application.getInstance().getUIHandler();

        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
        {
            r.run();
        }
        else
        {
            uiHandler.post(r);
        }
    }

    public void disableField( final int fieldId )
    {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if ( GenericActivity.getInstance( getViewId() ) != null )
                {
                    GenericActivity.getInstance( getViewId() ).disableField( fieldId );
                }
            }
        };

        Handler uiHandler = R66Application.getInstance().getUIHandler();

        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()){
            r.run();
        } else {
            uiHandler.post(r);
        }
    }

    /**
     * Only index reaches the activity; the chapter argument is not used.
     */
    public void scrollTo( int chapter, final int index )
    {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if ( GenericActivity.getInstance( getViewId() ) != null )
                {
                    GenericActivity.getInstance( getViewId() ).scrollTo( index );
                }
            }
        };

        Handler uiHandler = R66Application.getInstance().getUIHandler();

        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
        {
            r.run();
        }
        else
        {
            uiHandler.post(r);
        }
    }

    /**
     * The plain activity is tried first and the expandable list activity second, so at most one of
     * them is notified.
     */
    public void didUpdateFilterHint()
    {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if ( GenericActivity.getInstance( getViewId() ) != null )
                {
                    GenericActivity.getInstance( getViewId() ).didUpdateFilterHint();
                }
                else if (GenericExpandableListActivity.getInstance(getViewId()) != null)
                {
                   GenericExpandableListActivity.getInstance(getViewId()).didUpdateFilterHint();
                }
            }
        };

        Handler uiHandler = R66Application.getInstance().getUIHandler();

        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
        {
            r.run();
        }
        else
        {
            uiHandler.post(r);
        }
    }

    public void didUpdateFilterIcon()
    {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if ( GenericActivity.getInstance( getViewId() ) != null )
                {
                    GenericActivity.getInstance( getViewId() ).didUpdateFilterIcon();
                }
                else if (GenericExpandableListActivity.getInstance(getViewId()) != null)
                {
                    GenericExpandableListActivity.getInstance(getViewId()).didUpdateFilterIcon();
                }
            }
        };

        Handler uiHandler = R66Application.getInstance().getUIHandler();

        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
        {
            r.run();
        }
        else
        {
            uiHandler.post(r);
        }
    }

    /**
     * Hands this object to the registered activity of the same kind as the top activity, with the
     * plain GenericActivity as the fallback. It then calls refreshAdapterData in every case, so
     * background views still reach their listener.
     */
    private Runnable reloadDataOnUiThread = new Runnable() {
        @Override
        public void run() {
            // refresh UI only when this viewData is used for display
            if(!isBackgroundViewData){

                Activity topActivity = Native.getTopActivity();

                if (topActivity != null) {
                    if(topActivity instanceof GenericExpandableListActivity) {
                        if( GenericExpandableListActivity.getInstance( getViewId() ) != null )
                            GenericExpandableListActivity.getInstance( getViewId() ).reloadData( CachedViewData.this );
                    } else if(topActivity instanceof GenericActivityWithHeader) {
                        if( GenericActivityWithHeader.getInstance( getViewId() ) != null )
                            GenericActivityWithHeader.getInstance( getViewId() ).reloadData( CachedViewData.this );
                    } else if(topActivity instanceof GenericGridActivity) {
                        if( GenericGridActivity.getInstance( getViewId() ) != null )
                            GenericGridActivity.getInstance( getViewId() ).reloadData( CachedViewData.this );
                    } else if(topActivity instanceof GenericPagerActivity) {
                        if( GenericPagerActivity.getInstance( getViewId() ) != null )
                            GenericPagerActivity.getInstance( getViewId() ).reloadData( CachedViewData.this );
                    } else {
                        if( GenericActivity.getInstance( getViewId() ) != null )
                            GenericActivity.getInstance( getViewId() ).reloadData( CachedViewData.this );
                    }
                }

            }

            refreshAdapterData();
        }
    };

    /**
     * Refreshes only the status icon and clickable flags. The range is checked before the task
     * runs, and the task then reads the live list.
     */
    public void reloadChapterData( final int chapter )
    {
        if (chapter >= 0 && chapter < chapters.size())
        {
            Runnable task = new Runnable() {

                @Override
                public void run() {

                    Chapter ch = chapters.get(chapter);

                    if (ch != null)
                    {
                        ch.hasStatusIcon = UIGenericViewData.JNIChapterHasStatusIcon(viewData.getViewId(), chapter);
                        ch.isChapterClickable = UIGenericViewData.JNIIsChapterClickable(viewData.getViewId(), chapter);
                    }
                }
            };

            executeTaskOnEngineThread(task);
        }

    }

    /**
     * The loader is stopped first so it makes no further engine calls after the view closes.
     */
    @Override
    public void notifyCloseView() {
        if(imageLoader!=null && !imageLoader.isFinished()) {
            imageLoader.stop();
        }
        super.notifyCloseView();
    }

    public void stopImageLoader(){
        if(imageLoader!=null && !imageLoader.isFinished()) {
            imageLoader.stop();
        }
    }

    /**
     * When set on a background view, it is the only thing refreshAdapterData notifies.
     */
    private RefreshCachedViewDataListener refreshCachedViewDataListener;
    public void setRefreshCachedViewDataListener(RefreshCachedViewDataListener listener) {

        this.refreshCachedViewDataListener = listener;
    }

    /**
     * When set on a view that is not a background view, it takes priority over the registered
     * adapters in refreshAdapterData.
     */
    private RefreshFilterDataListener refreshFilterDataListener;
    public void setRefreshFilterDataListener(RefreshFilterDataListener listener) {

        this.refreshFilterDataListener = listener;
    }
}
