/*
 * Shows voices offered for download, each row with the voice icon and a status icon taken from the
 * item's ShopItemState. Taps start a download or offer to cancel one. setVoiceDownloadProgress
 * moves an item into DOWNLOADING and records progress on both the item and its state, but does not
 * refresh the list. dataChanged is the separate call that makes rows rebind.
 */
package com.zenrelor.maps5.settings.voices;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.util.icons.R66VoiceIcon;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

public class ShopVoicesAdapter extends BaseVoicesAdapter
{

  public ShopVoicesAdapter(VoicesActivity context, VoicesModel model)
  {
    super(context, model);
  }

  @Override
  public View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
  {

    View child_view = inflater.inflate(R.layout.shop_voices_list_item, null);
    VoiceItem data = (VoiceItem) model.getGroup(groupPosition).getChild(childPosition);
    TextView name = (TextView) child_view.findViewById(R.id.voice_name);
    if (data != null)
    {
      name.setText(data.displayName);
      R66VoiceIcon shopIcon = data.getIcon();
      if (shopIcon != null)
      {
        ImageView icon = (ImageView) child_view.findViewById(R.id.voice_composite_icon);
        icon.setImageBitmap(shopIcon.createBitmap());
      }
      ImageView imagicon = (ImageView) child_view.findViewById(R.id.status_composite_icon);

      // The status bitmap comes from the current state, so it changes when setState swaps the
      // state object.
      Bitmap bmp = data.getState().getIcon();

      if (bmp != null)
      {
        imagicon.setVisibility(View.VISIBLE);
        imagicon.setImageBitmap(bmp);
      }

      else
      {
        // GONE rather than INVISIBLE, so a row with no status icon takes no space for it.
        imagicon.setVisibility(View.GONE);
      }

      child_view.postInvalidate();
    }

    else
    {
      name.setText("NIL");
    }

    return child_view;
  }

  public void setVoiceDownloadProgress(long id, int downloadProgress)
  {
    // The id must belong to an item in the model, because the result is used without a check.
    VoiceItem item = model.getItemById(id);
    // An item already downloading keeps its state object, so repeated progress calls all update
    // the same one.
    if (!item.getState().isType(ShopItemState.State.DOWNLOADING))
    {
      item.setState(ShopItemState.State.DOWNLOADING);
    }
    item.downloadProgress = downloadProgress;
    // Progress goes to the public field and also to the state that draws the status icon.
    item.getState().setProgress(downloadProgress);
  }

  @Override
  public void itemClicked(long id)
  {
    VoiceItem item = model.getItemById(id);

    // A download starts only for items with no content whose state is UNAVAILABLE. A tap on a
    // downloading item asks to cancel, and any other state, such as DOWNLOADED, does nothing.
    if (!item.isContentAvailable && item.getState().isType(ShopItemState.State.UNAVAILABLE))
    {
      VoicesManager.getInstance().downloadItem(id);
    }

    else if (item.getState().isType(ShopItemState.State.DOWNLOADING))
    {
      VoicesManager.getInstance().showCancelVoiceDialog(item);
    }
  }

  public void dataChanged()
  {
    notifyDataSetChanged();
  }
}
