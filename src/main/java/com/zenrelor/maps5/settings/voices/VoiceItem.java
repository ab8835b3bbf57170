/*
 * Holds one voice entry and decodes lists of them from a binary buffer in native byte order.
 * readListFromBuffer reads an item count, then calls readFromBuffer for each item. Each call
 * consumes an id, three strings and an int flag in that order, then derives the item's icon from
 * the id and its shop state from the flag. Equality and hash code use only the id, so items with
 * the same id compare equal whatever their other fields. The state object is replaced only when
 * its type changes.
 */
package com.zenrelor.maps5.settings.voices;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.icons.R66VoiceIcon;
import com.zenrelor.maps5.util.icons.states.ShopItemState;
import com.zenrelor.maps5.util.icons.states.ShopItemState.State;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class VoiceItem
{
  public long id;

  public String name;
  public String displayName;
  public String languageName;

  public String fileName;

  public boolean isContentAvailable;
  public boolean isUpdateAvailable;

  /**
   * Stays -1 until a download progress value is recorded.
   */
  public int downloadProgress = -1;

  private ShopItemState state;

  private R66VoiceIcon icon;

  private boolean isCanceled;

  public VoiceItem()
  {

  }

  public VoiceItem(long id, String name, String displayName, boolean isContentAvailable, boolean isUpdateAvailable)
  {
    super();
    this.id = id;
    this.name = name;
    this.displayName = displayName;
    this.isContentAvailable = isContentAvailable;
    this.isUpdateAvailable = isUpdateAvailable;
  }

  public String getGroupName()
  {
    // The language name serves as the group name, so items are grouped by language.
    return languageName;
  }

  public void readFromBuffer(ByteBuffer buff)
  {
    id = buff.getLong();
    try
    {
      // The first string fills both name and displayName, followed by the language name and the
      // file name. If a string fails to decode, the error is only logged, and the int flag below
      // is still read from wherever the buffer stopped.
      displayName = name = ByteBufferUtils.readString(buff);
      languageName = ByteBufferUtils.readString(buff);

      icon = new R66VoiceIcon(id);
      fileName = ByteBufferUtils.readString(buff);

    }
    catch (UnsupportedEncodingException e)
    {
      R66Log.error(this, "Error when reading a voice item");
    }

    // Content counts as available only when the flag is exactly 1, which gives DOWNLOADED; any
    // other value gives UNAVAILABLE.
    isContentAvailable = buff.getInt() == 1;

    if (isContentAvailable)
    {
      setState(State.DOWNLOADED);
    }

    else
    {
      setState(State.UNAVAILABLE);
    }
  }

  public static List<VoiceItem> readListFromBuffer(byte[] data)
  {
    ByteBuffer buff = ByteBuffer.wrap(data);
    // Every int and long is read in the device's native order, so the data must have been written
    // in that order.
    buff.order(ByteOrder.nativeOrder());

    // The layout is an int count followed by that many items back to back; a count of zero or less
    // gives an empty list.
    final int itemsCount = buff.getInt();
    List<VoiceItem> voiceItems = new ArrayList<VoiceItem>();
    for (int i = 0; i < itemsCount; i++)
    {
      VoiceItem item = new VoiceItem();
      voiceItems.add(item);
      item.readFromBuffer(buff);
    }

    return voiceItems;
  }

  @Override
  public boolean equals(Object its)
  {
    if (this == its)
    {
      return true;
    }

    if ((its == null) || (getClass() != its.getClass()))
    {
      return false;
    }

    VoiceItem item = (VoiceItem) its;

    return (this.id == item.id);
  }

  @Override
  public int hashCode()
  {
    // Folds the 64-bit id into an int by XOR of its high and low halves; for example, id
    // 4294967297 (high 1, low 1) hashes to 0.
    return (int) (id ^ (id >>> 32));
  }

  /**
   * @return the state
   */
  public ShopItemState getState()
  {
    return state;
  }

  /**
   * @param state
   *          the state to set
   */
  public void setState(final State state)
  {
    // A null state first clears the item's current state.
    if (state == null)
    {
      this.state = null;
    }
    // A new state is created only when none exists or its type differs, so setting the same type
    // again keeps the existing object and its progress. After a null clears it,
    // ShopItemState.create is called with null.
    if ((this.state == null) || (!this.state.isType(state)))
    {
      this.state = ShopItemState.create(state);
    }

  }

  public R66VoiceIcon getIcon()
  {
    return icon;
  }

  /**
   * Get whether this item has been canceled.
   * 
   * @return the isCanceled
   */
  public boolean isCanceled()
  {
    return isCanceled;
  }

  /**
   * Set whether this item has been canceled.
   * 
   * @param isCanceled
   *          the isCanceled to set
   */
  public void setCanceled(boolean isCanceled)
  {
    this.isCanceled = isCanceled;
  }
}
