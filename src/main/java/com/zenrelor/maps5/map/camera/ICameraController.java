/*
 * Abstract base for camera controllers: subclasses supply starting, stopping, preview toggling,
 * rotation and buffer handling, while the base class supplies static helpers that choose a preview
 * size, focus mode and frame rate from what Camera.Parameters reports, plus debug logging of
 * supported values. Split-view state read from Native changes both preview size selection and the
 * usable width. The two field-of-view methods share three lazily filled fields, computed from the
 * first camera passed and reused afterwards, so the order in which those methods are called does
 * not matter.
 */
package com.zenrelor.maps5.map.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ICameraController {
	/**
	 * Medium selects the middle entry of the supported fps range or rate list.
	 */
	protected final static TFpsMode FPS_MODE = TFpsMode.FPS_MEDIUM;
	/**
	 * NaN means not yet computed; the first field-of-view call fills this and nothing resets it,
	 * so later calls with another camera reuse the first camera's value.
	 */
	private float tanApiHFovHalf = Float.NaN;
	private float tanApiVFovHalf = Float.NaN;
	/**
	 * Null until the first field-of-view call builds it from tanApiHFovHalf / tanApiVFovHalf.
	 */
	private Size fovReferencePreviewSize = null;
	
	public abstract void startCamera(SurfaceTexture surfaceTexture);
	public abstract void startCamera(final SurfaceHolder holder);
	public abstract void setSharedBuffer(final ByteBuffer sharedBuffer);
	public abstract void enableCameraPreview(final boolean camState);
	public abstract void updateCameraRotation();
	public abstract void stopCamera();
	public abstract void onGetImageBuffer();
	
	/**
	 * Returns an element of sizes itself, never the oriented copy, or null when sizes is null or
	 * empty; width < height is treated as a portrait request.
	 */
	protected final static Size getBestPreviewSize(final Camera camera, final List<Size> sizes, final int width,
		final int height) {
		Size optimalSize = null;
		final boolean PORTRAIT_MODE = width < height;

		if (sizes != null && sizes.size() != 0) {

			double minDiff = Double.MAX_VALUE;
			// The aspect-ratio pass runs only for a landscape request while the left split view
			// has a positive size.
			boolean bUseAspectRatio = false;
			if (Native.useSplitView() == true) {
				int leftSplitViewSize = Native.getLeftSplitViewSize();
				boolean leftSplitViewVisible = (leftSplitViewSize > 0);
				if (PORTRAIT_MODE == false) {
					if (leftSplitViewVisible == true) {
						bUseAspectRatio = true;
					}
				}
			}

			if (bUseAspectRatio == true) {
				double bestHeight = Double.MAX_VALUE;
				final double TARGET_RATIO = height / (double) width;
				for (final Size s : sizes) {
					// Copy so the orientation swap below leaves the camera's list entries
					// untouched.
					Size size = camera.new Size(s.width, s.height);
					// && binds tighter than ||, so a size is swapped only when its orientation
					// disagrees with the request, e.g. a portrait request turns 1920x1080 into
					// 1080x1920.
					if (PORTRAIT_MODE == true && size.width > size.height || PORTRAIT_MODE == false && size.width < size.height) {
						final int dim = size.width;
						size.width = size.height;
						size.height = dim;
					}

					// Only sizes covering the request qualify, and equal ratio gaps go to the
					// smaller height; for 800x480 (target 0.6), 1280x720 (gap 0.0375) beats
					// 800x600 (gap 0.15).
					if (size.width >= width && size.height >= height) {
						final double ratio = size.height / (double) size.width;
						final double ratioDiff = Math.abs(ratio - TARGET_RATIO);

						if (ratioDiff < minDiff || ratioDiff == minDiff && size.height < bestHeight) {
							optimalSize = s;
							minDiff = ratioDiff;
							bestHeight = size.height;
						}
					}
				}
			}

			// Fallback when the ratio pass was skipped or no size covered the request: closest
			// width wins, then closest height; for 1000x600, 960x540 (width gap 40) beats 1280x720
			// (gap 280).
			if (optimalSize == null) {
				double minWidthDiff = Double.MAX_VALUE;
				double minHeightDiff = Double.MAX_VALUE;
				for (final Size s : sizes) {
					Size size = camera.new Size(s.width, s.height);
					if (PORTRAIT_MODE == true && size.width > size.height || PORTRAIT_MODE == false && size.width < size.height) {
						final int dim = size.width;
						size.width = size.height;
						size.height = dim;
					}

					double widthDiff = Math.abs(size.width - width);
					if (widthDiff < minWidthDiff) {
						optimalSize = s;
						minWidthDiff = widthDiff;
						// The height gap is reset whenever the width gap improves, so height only
						// breaks ties between equal width gaps.
						minHeightDiff = Math.abs(size.height - height);
					} else if (widthDiff == minWidthDiff) {
						final double heightDiff = Math.abs(size.height - height);
						if (heightDiff < minHeightDiff) {
							optimalSize = s;
							minHeightDiff = heightDiff;
						}
					}
				}
			}
		}

		return optimalSize;
	}

	/**
	 * Lower PRIORITY wins, so infinity beats auto, then fixed, continuous video, macro and EDOF;
	 * unrecognised strings are skipped, and null is returned when none match.
	 */
	protected final static String getBestFocusMode(final Camera.Parameters p) {
		final List<String> fms = p.getSupportedFocusModes();
		FocusMode bestFocusMode = null;

		if (fms != null && fms.size() != 0) {
			for (final String focusModeStr : fms) {
				final FocusMode fm = FocusMode.getFocusMode(focusModeStr);
				if (fm == null) {
					continue;
				}

				if (bestFocusMode == null || bestFocusMode.PRIORITY > fm.PRIORITY) {
					bestFocusMode = fm;
				}
			}
		}

		return bestFocusMode == null ? null : bestFocusMode.VALUE;
	}

	/**
	 * Picks by index from the list in the order the API returns it, unsorted: last, middle (size /
	 * 2, so index 2 of four) or first; null when nothing is reported.
	 */
	protected final static int[] getBestFrameRateRange(final Camera.Parameters p, final TFpsMode fpsMode) {
		final List<int[]> fpsl = p.getSupportedPreviewFpsRange();

		if (fpsl == null || fpsl.size() <= 0) {
			return null;
		}

		int[] fpsRange = null;
		switch (fpsMode) {
			case FPS_HIGH:
				fpsRange = fpsl.get(fpsl.size() - 1);
				break;
			case FPS_MEDIUM:
				fpsRange = fpsl.get(fpsl.size() / 2);
				break;
			case FPS_LOW:
				fpsRange = fpsl.get(0);
				break;
		}

		return fpsRange;
	}

	/**
	 * Sorts the reported rates in place, then picks highest, middle or lowest; 0 means no rates
	 * were reported.
	 */
	protected final static int getBestFrameRate(final Camera.Parameters p, final TFpsMode fpsMode) {
		final List<Integer> fpsRates = p.getSupportedPreviewFrameRates();

		if (fpsRates == null || fpsRates.size() <= 0) {
			return 0;
		}

		Collections.sort(fpsRates);

		int fpsRate = 0;
		switch (fpsMode) {
			case FPS_HIGH:
				fpsRate = fpsRates.get(fpsRates.size() - 1);
				break;
			case FPS_MEDIUM:
				fpsRate = fpsRates.get(fpsRates.size() / 2);
				break;
			case FPS_LOW:
				fpsRate = fpsRates.get(0);
				break;
		}

		return fpsRate;
	}

	protected final static void printSizes(final List<Size> sizes) {
		if (sizes != null) {
			final StringBuffer sb = new StringBuffer("Supported sizes: ");
			for (final Size s : sizes) {
				sb.append(s.width).append('x').append(s.height).append("; "); //$NON-NLS-1$
			}
			R66Log.debug(ICameraController.class, sb.toString());
		}
	}

	/**
	 * Logs each fps range as its first two elements, and the frame rate list, writing NOT
	 * SUPPORTED for an empty or null list.
	 */
	protected final static void printSupportedParameters(final Camera.Parameters params) {
		final StringBuffer sb = new StringBuffer("Camera controller supported parameters: ");
		sb.append("["); //$NON-NLS-1$
		sb.append("FPS Ranges: "); //$NON-NLS-1$
		final List<int[]> fpsLists = params.getSupportedPreviewFpsRange();
		if (fpsLists != null && fpsLists.size() > 0) {
			for (final int[] fpsRange : fpsLists) {
				sb.append("[ ").append(fpsRange[0]).append(" -> ").append(fpsRange[1]).append(" ] "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} else {
			sb.append("NOT SUPPORTED"); //$NON-NLS-1$
		}
		sb.append("]"); //$NON-NLS-1$

		sb.append("["); //$NON-NLS-1$
		sb.append("FPS Rates: "); //$NON-NLS-1$
		final List<Integer> fpsRates = params.getSupportedPreviewFrameRates();
		if (fpsRates != null && fpsRates.size() > 0) {
			for (final Integer fpsRate : fpsRates) {
				sb.append(fpsRate).append("; "); //$NON-NLS-1$
			}
		} else {
			sb.append("NOT SUPPORTED"); //$NON-NLS-1$
		}
		sb.append("]"); //$NON-NLS-1$

		R66Log.debug(ICameraController.class, sb.toString());
	}

	/**
	 * In landscape (width >= height) with a visible left split view, that view's size is
	 * subtracted: 1920 wide with 600 on the left gives 1320. Portrait widths are returned
	 * unchanged.
	 */
	protected final static int getUsedWidth(final int width, final int height) {
		int old = width;
		if (width >= height) {
			if (Native.useSplitView() == true) {
				int leftSplitViewSize = Native.getLeftSplitViewSize();
				if (leftSplitViewSize > 0) {
					old = width - leftSplitViewSize;
				}
			}
		}
		return old;
	}
	
	/**
	 * Scales the API horizontal angle to a dx-pixel span against the reference width: with a 60
	 * degree angle (tan 30 = 0.577), dx 960 of 1920 gives 2*atan(0.289), about 32.2 degrees, and
	 * dx equal to the reference width gives back 60.
	 */
	protected final float getHorizontalViewAngleForWidth(final Camera camera, final int dx) {
	    if (Float.isNaN(tanApiHFovHalf)) {
	        tanApiHFovHalf = (float) Math.tan(Math.toRadians(camera.getParameters().getHorizontalViewAngle()) / 2);
	        R66Log.info(ICameraController.class, "TAN(HFOV/2): " + tanApiHFovHalf);
	    }
	    
        if (Float.isNaN(tanApiVFovHalf)) {
            tanApiVFovHalf = (float) Math.tan(Math.toRadians(camera.getParameters().getVerticalViewAngle()) / 2);
            R66Log.info(ICameraController.class, "TAN(VFOV/2): " + tanApiVFovHalf);
        }
        
        if (fovReferencePreviewSize == null) {
            // The ratio of half-angle tangents is the width-to-height ratio the API angles imply,
            // so the reference size matches that shape.
            fovReferencePreviewSize = getGreatestPreviewSizeForRatio(camera, tanApiHFovHalf / tanApiVFovHalf);
            R66Log.info(ICameraController.class, "Found FOV reference size: " + fovReferencePreviewSize.width + " x " + fovReferencePreviewSize.height + ".");
        }

        return (float) Math.toDegrees(2 * ((float) Math.atan(((float) dx / fovReferencePreviewSize.width) * tanApiHFovHalf)));
	}
	
	/**
	 * Vertical counterpart of the horizontal method; it fills the same shared fields, so whichever
	 * runs first computes them for both.
	 */
	protected final float getVerticalViewAngleForHeight(final Camera camera, final int dy) {
        if (Float.isNaN(tanApiHFovHalf)) {
            tanApiHFovHalf = (float) Math.tan(Math.toRadians(camera.getParameters().getHorizontalViewAngle()) / 2);
            R66Log.info(ICameraController.class, "TAN(HFOV/2): " + tanApiHFovHalf);
        }
        
        if (Float.isNaN(tanApiVFovHalf)) {
            tanApiVFovHalf = (float) Math.tan(Math.toRadians(camera.getParameters().getVerticalViewAngle()) / 2);
            R66Log.info(ICameraController.class, "TAN(VFOV/2): " + tanApiVFovHalf);
        }
        
        if (fovReferencePreviewSize == null) {
            fovReferencePreviewSize = getGreatestPreviewSizeForRatio(camera, tanApiHFovHalf / tanApiVFovHalf);
            R66Log.info(ICameraController.class, "Found FOV reference size: " + fovReferencePreviewSize.width + " x " + fovReferencePreviewSize.height + ".");
        }

        return (float) Math.toDegrees(2 * ((float) Math.atan(((float) dy / fovReferencePreviewSize.height) * tanApiVFovHalf)));
	 }
	
	/**
	 * Sorts the reported sizes by area ascending in place; the <= comparison lets a later, larger
	 * size replace an earlier one with the same ratio gap, so ties go to the largest area.
	 */
	private final static Size getClosestPreviewSizeForRatio(final Camera camera, final float ratio) {
	    final List<Size> cameraPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
        Collections.sort(cameraPreviewSizes, new Comparator<Size>() {
            @Override
            public int compare(final Size size1, final Size size2) {
                final int s1 = size1.width * size1.height, s2 = size2.width * size2.height;
                return s1 == s2 ? 0 : (s1 < s2 ? -1 : 1);
            }
        });
        Size closestPreviewSize = null;
        float minAspectRatioDelta = Float.MAX_VALUE, previewAspectRatio, previewAspectRatioDelta;
        for (final Size previewSize : cameraPreviewSizes) {
            previewAspectRatio = (float) previewSize.width / previewSize.height;
            previewAspectRatioDelta = Math.abs(previewAspectRatio - ratio);
            if (previewAspectRatioDelta <= minAspectRatioDelta) {
                closestPreviewSize = previewSize;
                minAspectRatioDelta = previewAspectRatioDelta;
            }
        }
        
        return closestPreviewSize;
	}
	
	/**
	 * Width and height maxima are taken independently, so 1920x1080 and 1440x1440 give 1920x1440,
	 * which need not be a supported size.
	 */
	private final static Size getGreatestPreviewSize(final Camera camera) {
	    int maxWidth = Integer.MIN_VALUE, maxHeight = Integer.MIN_VALUE;
	    for (final Size cameraPreview : camera.getParameters().getSupportedPreviewSizes()) { 
	       if (maxWidth < cameraPreview.width) maxWidth = cameraPreview.width;
	       if (maxHeight < cameraPreview.height) maxHeight = cameraPreview.height;
	    }
	    return camera.new Size(maxWidth, maxHeight);
	}
	
	/**
	 * Takes the independent maxima, then enlarges one side to fit the requested width/height
	 * ratio: max 1920x1080 with ratio 4/3 keeps the width and raises the height to 1440.
	 */
	private final static Size getGreatestPreviewSizeForRatio(final Camera camera, final float whRratio) {
	    int maxWidth = Integer.MIN_VALUE, maxHeight = Integer.MIN_VALUE;
	    for (final Size cameraPreview : camera.getParameters().getSupportedPreviewSizes()) { 
	       if (maxWidth < cameraPreview.width) maxWidth = cameraPreview.width;
	       if (maxHeight < cameraPreview.height) maxHeight = cameraPreview.height;
	    }
	    
	    // Correction to ensure we will find size that define the screen size ratio.
	    final float maxWidthRatio = maxHeight * whRratio;
	    if (maxWidthRatio > maxWidth) {
	        maxWidth = (int) maxWidthRatio;
	    } else {
	        final float maxHeightRatio = maxWidth / whRratio;
	        if (maxHeightRatio > maxHeight) {
	            maxHeight = (int) maxHeightRatio;
	        }
	    }
	    
        return camera.new Size(maxWidth, maxHeight);
	}
	
	/**
	 * Maps API focus mode strings to a preference rank, lower being preferred.
	 */
	private static enum FocusMode {
		/**
		 * Null VALUE means getFocusMode never returns this entry: null input returns early and
		 * equals(null) is false.
		 */
		FOCUS_MODE_NONE(null, Integer.MAX_VALUE),
		FOCUS_MODE_AUTO(Camera.Parameters.FOCUS_MODE_AUTO, 2),
		FOCUS_MODE_FIXED(Camera.Parameters.FOCUS_MODE_FIXED, 3),
		FOCUS_MODE_INFINITY(Camera.Parameters.FOCUS_MODE_INFINITY, 1),
		FOCUS_MODE_MACRO(Camera.Parameters.FOCUS_MODE_MACRO, 5),
		FOCUS_MODE_EDOF(Camera.Parameters.FOCUS_MODE_EDOF, 6),
		FOCUS_MODE_CONTINUOUS_VIDEO(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, 4),;

		final String VALUE;
		final int PRIORITY;

		FocusMode(final String value, final int priority) {
			VALUE = value;
			PRIORITY = priority;
		}

		/**
		 * Linear scan over all entries; null for a null or unknown string.
		 */
		final private static FocusMode getFocusMode(final String value) {
			if (value == null) {
				return null;
			}

			for (final FocusMode fm : FocusMode.values()) {
				if (value.equals(fm.VALUE)) {
					return fm;
				}
			}
			return null;
		}
	}

	/**
	 * Chooses which end or the middle of a supported fps list to use.
	 */
	protected static enum TFpsMode {
		FPS_HIGH, FPS_MEDIUM, FPS_LOW
	}
}
