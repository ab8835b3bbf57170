/*
 * Renders each route instruction as a list row with an optional turn line, an instruction line and
 * an icon that may arrive later. Rows are reused through convertView, so every view is reset on
 * each bind. The icon is requested with a listener whose result is posted to the UI handler. It is
 * applied only if the ImageView's tag still points to the same item, so a recycled row never shows
 * another item's icon. The selected row is marked by showing the selectionTrick view, which
 * setSelectedIndex controls.
 */
package com.zenrelor.maps5.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.util.icons.IconsManager;

import java.util.ArrayList;

class RouteDescriptionAdapter extends ArrayAdapter<RouteDescriptionItem> 
{
	public RouteDescriptionAdapter(Context context, int textViewResourceId, ArrayList<RouteDescriptionItem> items) 
	{
		super(context, textViewResourceId, items);
	}

	/**
	 * -1 matches no position, so no row shows the selection marker at first. A new index takes
	 * effect only when rows are next drawn, because the setter does not notify the list.
	 */
	private int selectedIndex = -1;
	
	private ArrayList<R66RouteInstruction.R66RouteInstructionDetail> routeDetails;
	
	public void setSelectedIndex(int idx)
	{
		selectedIndex = idx;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
        View row = convertView;
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_one_img_and_two_texts1, null);
        }
        final RouteDescriptionItem p = getItem(position);
        
        // The first and last instructions (index 0 or count-1) act as end points: their turn line
        // is hidden and their instruction text is always shown. With 5 items, indexes 0 and 4
        // qualify.
        boolean lastIns = (p.getRouteInstruction().getIndexInInstructionsList() == 0 || 
        		p.getRouteInstruction().getIndexInInstructionsList() == (this.getCount() - 1));
        
        TextView topText = (TextView) row.findViewById(R.id.toptext);
        if(p.turnInformation != null && !lastIns)
        {
	        topText.setText(p.turnInformation);
	        topText.setVisibility(View.VISIBLE);
        }
        else
        	topText.setVisibility(View.GONE);
        
        TextView bottomText = (TextView) row.findViewById(R.id.bottomtext);
        // On other rows the bottom line is hidden when it repeats the turn text already shown
        // above. On end rows the top line is hidden, so any non-null text must appear here.
        if (p.instructiontext != null && !(p.instructiontext.equals(p.turnInformation) && !lastIns))
        {
        	bottomText.setText(p.instructiontext);
        	bottomText.setVisibility(View.VISIBLE);
        }
        else
        	bottomText.setVisibility(View.GONE);
        
        final ImageView imageView = (ImageView)row.findViewById(R.id.row_icon);
        // Tagging the view with its item lets the async callback check that the row has not been
        // rebound to another item before it sets the bitmap.
        imageView.setTag(p);
        Bitmap bBitmap = null;
        if (p.getIcon() != null)
        {
        	IconsManager.IIconListener listener = new IconsManager.IIconListener() 
        	{
				@Override
				public void onIconLoaded(final Bitmap bitmap) 
				{
					// The update is posted to the UI handler so the ImageView is touched only on
					// the UI thread, whatever thread calls the listener.
					R66Application.getInstance().getUIHandler().post(new Runnable() 
					{	
						@Override
						public void run() 
						{
							if (imageView.getTag() == p)
								imageView.setImageBitmap(bitmap);
						}
					});
				}
			};
			
        	// When a bitmap comes back at once it is shown now; when it is null the image is
        	// cleared and the listener fills it in later.
        	Bitmap bitmap = p.getIcon().createBitmap(listener);
        	if (bitmap != null)
        		bBitmap = bitmap;
        }
        // Items with no icon also get a null bitmap, which clears any image left over from a
        // reused row.
        imageView.setImageBitmap(bBitmap);

        
        // INVISIBLE rather than GONE keeps the marker's space, so selected and unselected rows
        // keep the same layout.
        row.findViewById(R.id.selectionTrick).setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);

        return row;
	}
}
