package com.zenrelor.maps5.settings.voices;

import java.util.ArrayList;

/**
 * A named list of voice items shown as one expandable group.
 */
public class VoiceItemGroup
{

  private String name;

  private ArrayList<VoiceItem> children = new ArrayList<VoiceItem>();

  public VoiceItemGroup(String groupName)
  {
    this.name = groupName;
  }

  public void addChild(VoiceItem voiceItem)
  {
    children.add(voiceItem);
  }

  public int getChildrenCount()
  {
    return children.size();
  }

  public VoiceItem getChild(int position)
  {
    return children.get(position);
  }

  /**
   * Get whether this group contains the passed voice item.
   * 
   * @param voiceItem
   *          the voice item to test
   * @return true if and only if this group contains the passed voice item.
   *         False, otherwise.
   */
  public boolean hasChild(VoiceItem voiceItem)
  {
    boolean contains = false;

    if (null != voiceItem)
    {
      for (VoiceItem vi : children)
      {
        // Compares by id through VoiceItem.equals, not by identity.
        if (vi.equals(voiceItem))
        {
          contains = true;
          break;
        }
      }
    }

    return contains;
  }

  public void remove(VoiceItem voiceItem)
  {
    // List.remove uses equals, so this removes the first child with the same id, even if it is a
    // different object.
    children.remove(voiceItem);
  }

  public String getName()
  {

    return name;
  }
}
