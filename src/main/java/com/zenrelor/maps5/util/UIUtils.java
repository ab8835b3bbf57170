/*
 * Static helpers shared by the app's UI: byte counts become short localized strings, dp, mm and
 * dimension resources become pixel sizes, raw pixel buffers become bitmaps, bitmaps get faded or
 * grey copies, and strings get whole-text size spans. Most resource and display lookups go through
 * the R66Application singleton rather than a passed Context, so they only work once that instance
 * exists. The nested size enums resolve their pixel values through getSizeInPixelsFromRes when
 * each enum is first used and keep them afterwards. The four color helpers read a packed int with
 * red in the lowest byte and alpha in the highest.
 */
package com.zenrelor.maps5.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.map.data.R66Icon;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Locale;

public class UIUtils {

    /**
     * Computed once, when the class loads, from the default locale: Arabic ("ar") and Hebrew under
     * its legacy code "iw" count as right-to-left and every other language as left-to-right. A
     * later locale change does not update it.
     */
    public static boolean IS_LTR_SCRIPT = (!Locale.getDefault().getLanguage().equals("ar") && !Locale.getDefault().getLanguage().equals("iw")) ;
    /**
     * format in bytes, kilobytes, megabytes, gigabytes
     *
     * @param size size in bytes
     * @return size in user friendly string format
     */
    public static final String formatBytes(Context R66Context, long size) {
        float transferedData = (float) size;
        int unitResourceId = R.string.eStrByte;

        StringBuffer sb = new StringBuffer();
        String value;
        // Thresholds and divisors are 1024-based. Example: 1536 bytes is at least 1024 but under
        // 1024*1024, so value is round(1.5f, 1) = "1.5" and the result is "1.5", a space, then the
        // kilobyte string. Values under 1024 keep the byte unit set above.
        if (transferedData >= 1024 * 1024 * 1024) {
            value = round(transferedData / (1024 * 1024 * 1024), 2); //2 decimal places
            unitResourceId = R.string.eStrGigaByte;
        } else if (transferedData >= 1024 * 1024) {
            value = round(transferedData / (1024 * 1024), 2); //2 decimal places
            unitResourceId = R.string.eStrMegaByte;
        } else if (transferedData >= 1024) {
            value = round(transferedData / 1024, 1); //1 decimal place
            unitResourceId = R.string.eStrKiloByte;
        } else {
            value = round(transferedData, 0); //no decimal places
        }
        sb.append(value);
        sb.append(' ');
        sb.append(R66Context.getText(unitResourceId));

        return sb.toString();
    }

    /**
     * Cuts the number to at most the given decimals, dropping trailing zeros and a trailing dot.
     */
    public static final String round(float number, int decimals) {
        // Works on the float's String.valueOf text, so digits past the limit are cut, not rounded:
        // 2.349f with 2 decimals gives "2.34".
        String rounded = String.valueOf(number);
        // Index of the last character to keep; it is clamped to the last character when the text
        // has fewer decimals than asked.
        int dot = rounded.indexOf('.') + decimals;
        if (dot >= rounded.length()) dot = rounded.length() - 1;
        // Walks back over trailing zeros and then the dot. The dot > indexOf('.') - 1 guard stops
        // the zero-skipping at the integer part, so 100.0f with 0 decimals goes from "100.0" past
        // the dot to "100" and never to "1". Example: 2.0f with 1 decimal drops the '0' and then
        // the '.', giving "2".
        for (; (rounded.charAt(dot) == '0' && dot > rounded.indexOf('.') - 1) || rounded.charAt(dot) == '.'; --dot) ;
        rounded = rounded.substring(0, dot + 1);
        return rounded;
    }


    /**
     * Convert size from DPI units into real pixels
     *
     * @param dpi size in dpi
     * @return size in pixels
     */

    public static int getSizeInPixels(int dpi) {
        WindowManager wm = (WindowManager) R66Application.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        // applyDimension multiplies by the display density and the int cast truncates: 48 dp gives
        // 96 px at density 2.0 and 72 px at density 1.5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, displaymetrics));
    }

    public static int getSizeInPixelsFromMM(int mm) {
        WindowManager wm = (WindowManager) R66Application.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        // Millimetres are converted with the display's xdpi divided by 25.4, so 10 mm at 254 xdpi
        // gives 100 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, displaymetrics));
    }

    public static int getSizeInPixelsFromRes(int dimensionResource) {
        Resources resources = R66Application.getInstance().getApplicationContext().getResources();
        // The dimension comes back rounded to whole pixels, with a non-zero dimension giving at
        // least 1 px.
        return resources.getDimensionPixelSize(dimensionResource);
    }

    public static String getStringFromRes(int stringresourceId) {
        Resources resources = R66Application.getInstance().getApplicationContext().getResources();
        return resources.getString(stringresourceId);
    }

    public static float getScaleFromRes(int scaleResourceId) {
        Resources resources = R66Application.getInstance().getApplicationContext().getResources();
        // Base and parent base are both 1, so a fraction resource written as 120% or 120%p reads
        // as 1.2.
        return resources.getFraction(scaleResourceId, 1, 1);

    }

    /***
     * Bitmap from array of int RGBA color
     */

    public static Bitmap createBitmap(byte[] img, int width, int height) {
        Bitmap bitmap = null;
        if (img != null && width > 0 && height > 0) {
            // Every 4 bytes become one int in the platform's native byte order. img must hold at
            // least width*height*4 bytes, otherwise the get below throws BufferUnderflowException;
            // a 2x2 image, for example, needs 16 bytes.
            ByteBuffer imagebuffer = ByteBuffer.wrap(img);
            imagebuffer.order(ByteOrder.nativeOrder());
            IntBuffer intbuffer = imagebuffer.asIntBuffer();
            int[] intimage = new int[width * height];
            intbuffer.get(intimage);
            // Each int is taken as one packed color for Bitmap.createBitmap. Marking the result at
            // the default 160 dpi density lets density-aware drawing scale it like an mdpi
            // resource.
            bitmap = Bitmap.createBitmap(intimage, width, height, Bitmap.Config.ARGB_8888);
            bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        }
        return bitmap;
    }

    public static BitmapDrawable getAlphaDrawable(final Context context, Bitmap img, int alpha, int width, int height) {

        if (img == null){
            return null;
        }

        // Without a context, with a zero target size, or with alpha above 250 (treated as opaque),
        // the image is wrapped as it is and no copy is made.
        if (context == null || width == 0 || height == 0 || alpha > 250) {
            return new BitmapDrawable(img);
        }
        
        // Setting DENSITY_NONE on both bitmaps makes drawBitmap copy pixels one to one, so img is
        // cropped or padded with transparency to width x height rather than scaled. Note that this
        // also changes the caller's img.
        img.setDensity(Bitmap.DENSITY_NONE);
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvasBitmap.setDensity(Bitmap.DENSITY_NONE);
        Canvas canvas = new Canvas(canvasBitmap);
        Paint paint = new Paint();
        // Paint alpha runs from 0 (invisible) to 255; a value of 128 draws the image at about half
        // opacity.
        paint.setAlpha(alpha);
        canvas.drawBitmap(img, 0, 0, paint);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), canvasBitmap);
        return drawable;
    }

    /**
     * The engine's icon at list-item size, as a drawable for the given resources.
     */
    public static Drawable getBitmapDrawable(IconIDs.IconID iconId, Resources resources) {
        // The engine icon is requested as a square whose side is the listItem icon size in pixels.
        return getBitmapDrawable(new R66Icon(iconId.getIconId(), IconSizes.listItem.size, IconSizes.listItem.size), resources);
    }

    /**
     * The icon's bitmap (from its own cache, at its own size) as a drawable; null when the engine
     * gives no bitmap.
     */
    public static Drawable getBitmapDrawable(R66Icon icon, Resources resources) {
        // The bitmap comes from the icon's own createBitmap; a null result gives null rather than
        // an empty drawable.
        Bitmap bitmap = icon.createBitmap();
        return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
    }

    /**
     * A grey copy of a drawable resource.
     */
    public static Bitmap getGrayscaleBitmap(Context context, int drawableId) {
        return convertToGrayscaleBitmap(BitmapFactory.decodeResource(context.getResources(), drawableId));
    }

    /**
     * A grey copy of the bitmap (saturation 0, alpha kept); the bitmap itself is left as it is.
     */
    public static Bitmap convertToGrayscaleBitmap(Bitmap bitmap) {
        Bitmap grayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Copying the source density keeps the grey copy drawn at the same size as the original.
        grayscale.setDensity(bitmap.getDensity());
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each pixel's color to a luminance-weighted grey, while the alpha row
        // of the matrix stays identity.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(grayscale).drawBitmap(bitmap, 0, 0, paint);
        return grayscale;
    }

    public static Bitmap getTransparentBitmap(int width, int height) {
        if (width > 0 && height > 0) {
            // A new ALPHA_8 bitmap starts with every pixel at zero, so it is fully transparent.
            // Non-positive sizes give null instead of an exception.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        } else {
            return null;
        }
    }

    public static SpannableStringBuilder getResizedText(int stringResourceId, int scaleResourceId) {
        return _getResizedText(getStringFromRes(stringResourceId), scaleResourceId);
    }


    public static SpannableStringBuilder getResizedText(String text, int scaleResourceId) {
        return _getResizedText(text, scaleResourceId);
    }

    public static SpannableStringBuilder getLargeResizedText(int stringResourceId) {
        return getLargeResizedText(getStringFromRes(stringResourceId));
    }

    public static SpannableStringBuilder getXLargeResizedText(int stringResourceId) {
        return getXLargeResizedText(getStringFromRes(stringResourceId));
    }

    public static SpannableStringBuilder getLargeResizedText(String text) {
        return _getResizedText(text, R.fraction.r66_dialog_text_size_large_scale);
    }

    public static SpannableStringBuilder getXLargeResizedText(String text) {
        return _getResizedText(text, R.fraction.r66_dialog_text_size_xlarge_scale);
    }

    public static SpannableStringBuilder _getResizedText(String text, int scaleResourceId) {
        // Null text gives null, and the scale is a fraction resource, so 150% makes the text 1.5
        // times its normal size.
        if (text == null) return null;
        final float scale = getScaleFromRes(scaleResourceId);
        final SpannableStringBuilder ssBuilder = new SpannableStringBuilder(text);
        StyleSpan style = new StyleSpan(Typeface.NORMAL); // Span to keep text in normal style
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(scale);
        // Both spans cover the whole text, and INCLUSIVE_INCLUSIVE means text later inserted at
        // either end also takes the normal style and the scale.
        ssBuilder.setSpan(style, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssBuilder.setSpan(sizeSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ssBuilder;
    }

    /**
     * Size of screen
     */

    public static int[] getScreenSize() {
        int result[] = new int[2];
        // Values are read through the application's resources, so they follow the current
        // configuration: width and height in pixels for the present orientation. The result is {0,
        // 0} when the resources or metrics are missing.
        if (R66Application.getInstance().getResources() != null && R66Application.getInstance().getResources().getDisplayMetrics() != null) {
            DisplayMetrics dm = R66Application.getInstance().getResources().getDisplayMetrics();
            result[0] = dm.widthPixels;
            result[1] = dm.heightPixels;
        } else {
            result[0] = 0;
            result[1] = 0;
        }
        return result;
    }


    /**
     * Pairs each orientation choice with the ActivityInfo constant held in orientation.
     */
    public enum ScreenOrientation {
        ESOPortrait(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT),
        ESOLandscape(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),
        ESOFullSensors(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        public int orientation;

        private ScreenOrientation(int orientation) {
            this.orientation = orientation;
        }
    }

    public enum ListItemSizes {
        smallHeight(R.dimen.listItemHeight),
        mediumHeight(R.dimen.listItemHeightMedium),
        mediumHeightDetailed(R.dimen.listItemHeightMediumDetailedTextWrap),
        mediumHeightSimple(R.dimen.listItemHeightMediumSimpleTextWrap),
        largeHeight(R.dimen.listItemHeightLarge);

        public int size;

        private ListItemSizes(int dimenID) {
            // Enum constructors run once, when the enum is first used, so each size is fixed in
            // pixels from then on and R66Application must already exist at that point.
            size = UIUtils.getSizeInPixelsFromRes(dimenID);
        }
    }
    
    public enum IconSizes {
        genericIcon(R.dimen.genericIconSize),
        genericIconSmall(R.dimen.genericIconSmallSize),
        genericStatusIcon(R.dimen.genericStatusIconSize),
        genericButtonIcon(R.dimen.genericButtonImageSize),
        headerContentImage(R.dimen.headerContentImageSize),
        actionBarIcon(R.dimen.r66_actionItemIconSize),
        noDataLogo(R.dimen.r66LogoNoDataSize),
        badgeIcon(R.dimen.badgeImageSize),
        carModeGridIcon(R.dimen.carModeGridIconSize),
        horizontalScrollIcon(R.dimen.horizontalScrollIconSize),
        menuItem(R.dimen.menuItemIconSize),
        listItem(R.dimen.listItemIconSize),
        voiceWidth(R.dimen.voiceIconWidth),
        voiceHeight(R.dimen.voiceIconHeight),
        compass(R.dimen.compassIconSize),
        flagWidth(R.dimen.flagIconWidth),
        flagHeight(R.dimen.flagIconHeight);

        public int size;

        private IconSizes(int dimensID) {
            // Resolved once on first use of the enum, the same way as ListItemSizes, so the pixel
            // sizes do not change afterwards.
            size = UIUtils.getSizeInPixelsFromRes(dimensID);
        }
    }
    
    /**
     * Channels are read from a packed int with red in bits 0–7, green in 8–15, blue in 16–23 and
     * alpha in 24–31. Example: 0x80FF0000 gives red 0, green 0, blue 255 and alpha 128.
     */
    public static int R66R_COLOR(int color){
        return (color & 0xff);
    }
    public static int R66G_COLOR(int color){
        return ((color >> 8) & 0xff);
    }
    public static int R66B_COLOR(int color){
        return ((color >> 16) & 0xff);
    }
    public static int R66A_COLOR(int color){
        // The mask after the shift is needed because >> keeps the sign, so an alpha of 0x80 or
        // more would otherwise come out negative.
        return ((color >> 24) & 0xff);
    }
    
}
