/*
 * Renders the installed voices as rows with a radio button and switches the current voice when one
 * is tapped. createChildView builds each row. It tags the radio button with the item id and checks
 * it when the item's file name matches the current voice file name, ignoring case. A tap goes from
 * onClick through radioButtonClicked to itemClicked, which sets the voice in VoicesManager and
 * tells the activity. currentVoiceChanged posts a list refresh to the UI thread.
 */
package com.zenrelor.maps5.settings.voices;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrelor.maps5.R;

public class AvailableVoicesAdapter extends BaseVoicesAdapter implements View.OnClickListener
{

  public AvailableVoicesAdapter(VoicesActivity context, VoicesModel model)
  {
    super(context, model);
  }


  @Override
  public View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
  {
    View child_view = inflater.inflate(R.layout.available_voices_list_item, null);
    VoiceItem data = (VoiceItem) model.getGroup(groupPosition).getChild(childPosition);
    TextView name = (TextView) child_view.findViewById(R.id.voice_name);
    if (data != null)
    {
      name.setText(data.displayName);
      if (data.getIcon() != null)
      {
        ImageView icon = (ImageView) child_view.findViewById(R.id.voice_composite_icon);
        icon.setImageBitmap(data.getIcon().createBitmap());
      }
      RadioButton select = (RadioButton) child_view.findViewById(R.id.voice_selected_radio);
      select.setLongClickable(false);
      select.setFocusable(false);
      // The id is kept on the button because onClick only receives the view and needs it to find
      // which voice was chosen.
      select.setTag(new Long(data.id));
      select.setChecked(VoicesManager.getInstance().getCurrentVoiceFileName().equalsIgnoreCase(data.fileName));
      select.setOnClickListener(this);
      child_view.postInvalidate();
    }

    else
    {
      name.setText("NIL");
    }

    return child_view;
  }

  @Override
  public void onClick(View view)
  {
    if (view instanceof RadioButton)
    {
      radioButtonClicked((RadioButton) view);
    }
  }

  private void radioButtonClicked(RadioButton button)
  {
    long id = ((Long) button.getTag()).longValue();
    // The button is checked at once for immediate feedback. The refresh then rebinds every row,
    // and each row recomputes its checked state from VoicesManager.
    button.setChecked(true);
    notifyDataSetChanged();
    itemClicked(id);
  }

  @Override
  public void itemClicked(long id)
  {
    VoicesManager.getInstance().setCurrentVoice(id);
    context.currentVoiceChanged();
  }

  public void currentVoiceChanged()
  {
    // Adapter notification touches views, so it is posted to the UI thread; when already on that
    // thread, runOnUiThread runs it at once.
    context.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        notifyDataSetChanged();
      }
    });
  }
}
