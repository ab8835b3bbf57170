package com.zenrelor.maps5.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;

/**
 * Draws the bitmap an IEngineImageRenderer produced; while none exists it shows a progress dialog
 * and asks the renderer to render on a worker thread.
 */
public class EngineImageView extends View {
	
	public EngineImageView(Context context) {
		super(context);
	}
	
	public EngineImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EngineImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The engine renderer used to draw graphs.
	 */
	private IEngineImageRenderer renderer;
	
	/**
	 * To store temp reference.
	 */
	private Bitmap bitmap;
	
	/**
	 * The dialog shown while calculating bitmap
	 */
	private Dialog loadingDlg;
	
	/**
	 * True while a worker thread is rendering the engine image.
	 */
	private volatile boolean rendering;
	
	/** (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		renderGraph(canvas);
	}

	public void setRenderer(IEngineImageRenderer renderer) {
		// This must be called before the first draw, because renderGraph uses the renderer without
		// a null check.
		if(renderer == null) throw new NullPointerException("The IEngineImageRenderer cannot be null");
		this.renderer = renderer;
	}
	
	private void renderGraph(Canvas canvas) {
		// Size is captured on the UI thread in final locals so the worker renders at the size
		// measured for this draw.
		final int width= this.getMeasuredWidth();
		final int height = this.getMeasuredHeight();
		bitmap = renderer.getBitmap();
		if(bitmap == null) {
			if(rendering) return;
			rendering = true;
			showLoadingDlg();
			new Thread(){
				/* (non-Javadoc)
				 * @see java.lang.Thread#run()
				 */
				@Override
				public void run() {
					try {
						renderer.render(width, height);
					} finally {
						rendering = false;
					}
					// postInvalidate may be called off the UI thread; the next onDraw then finds
					// the bitmap and closes the dialog.
					postInvalidate(); // force to redraw this view
				};
			}.start();
		} else {
			closeLoadingDlg();
			if(bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
			else R66Log.error(this.getClass(), "no graph drawn by the engine");
		}
	}

	private void closeLoadingDlg() {
		if(loadingDlg != null) {
			loadingDlg.dismiss();
			loadingDlg = null;
		}
	}

	/**
	 * Show a dialog "updating" while the engine image is being rendered
	 */
	private void showLoadingDlg() {
		closeLoadingDlg();
		loadingDlg= AppUtils.showProgressDialog(getContext(), null, getContext().getString(R.string.eStrUpdating), null);
	}
	

}
