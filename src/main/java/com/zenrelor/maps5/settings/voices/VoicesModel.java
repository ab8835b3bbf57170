/*
 * Indexes a list of voice items three ways: by group name into VoiceItemGroup objects, as a list
 * of those groups sorted by name when built, and by voice name. add and remove keep the list, both
 * maps and the groups in step, and a group is dropped once its last child is removed. Groups
 * created by add are appended at the end without re-sorting. Lookups by id scan the list, and
 * setVoiceState updates one item found that way.
 */
package com.zenrelor.maps5.settings.voices;

import com.zenrelor.maps5.util.icons.states.ShopItemState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class VoicesModel {

    /**
     * The caller's list is kept as given and changed in place by add and remove.
     */
    private List<VoiceItem> items;
    private ArrayList<VoiceItemGroup> groups = new ArrayList<VoiceItemGroup>();
    private HashMap<String, VoiceItemGroup> groupsMap = new HashMap<String, VoiceItemGroup>();
    /**
     * When two items share a name, the later one holds the entry.
     */
    private HashMap<String, VoiceItem> voicesMap = new HashMap<String, VoiceItem>(); // name : item
    
    public VoicesModel(List<VoiceItem> items){
        this.items = items;
        buildGroups(items);
    }
    
    /**
     * Linear scan returning the first item with the id, or null if none has it.
     */
    public VoiceItem getItemById(long id){
        for(int i = 0; i < items.size(); i++){
            VoiceItem item = items.get(i);
            if(item.id == id)
                return item;
        }
        return null;
    }
    
    public final boolean hasItem(VoiceItem item){
        boolean result = false;
        if(item != null){
            // Uses VoiceItem's equals through contains; a null item is never reported present.
            result = items.contains(item);
        }
        return result;
    }
    
    public int getGroupCount() {
        return groups.size();
    }

    public VoiceItemGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }
    
    public VoiceItemGroup getGroup(VoiceItem item) {
        VoiceItemGroup result = null;
        if(item != null){
            result = groupsMap.get(item.getGroupName());
        }
        return result;
    }
    
    public VoiceItem getVoiceByName(String name){
        return voicesMap.get(name);
    }
    
    /**
     * Groups are created in first-seen order and then sorted by name, so groups B then A end up as
     * A, B. A null group or name compares as equal.
     */
    private void buildGroups(List<VoiceItem> items){
        for (VoiceItem item : items) {
            voicesMap.put(item.name, item);
            String groupName = item.getGroupName();
            VoiceItemGroup group = groupsMap.get(groupName);
            if (group == null) {
                group = new VoiceItemGroup(groupName);
                groupsMap.put(groupName, group);
                groups.add(group);
            }
            group.addChild(item);
        }
        Collections.sort(groups, new Comparator<VoiceItemGroup>() {

            public int compare(VoiceItemGroup g1, VoiceItemGroup g2) {
                int result = 0;
                if (g1 != null && g2 != null) {
                    String name1 = g1.getName();
                    String name2 = g2.getName();
                    if (name1 != null && name2 != null) {
                        result = name1.compareTo(name2);
                    }
                }
                return result;
            }
        });
    }

    
    /**
     * The item's group must be in the model. The name entry is removed only if it still points to
     * this item, so a same-named item added later keeps its entry.
     */
    public void remove(VoiceItem voiceItem){
        items.remove(voiceItem);
        if(voicesMap.get(voiceItem.name) == voiceItem){
            voicesMap.remove(voiceItem.name);
        }
        VoiceItemGroup group = groupsMap.get(voiceItem.getGroupName());
        group.remove(voiceItem);
        if(group.getChildrenCount() == 0){
            groups.remove(group);
            groupsMap.remove(group.getName());
        }
    }
        
    /**
     * Returns the item's group, or null for a null item. An item already present is not added
     * again, but its existing group is still returned.
     */
    public VoiceItemGroup add(VoiceItem item){
        VoiceItemGroup result = null;
        if(item != null){
            String groupName = item.getGroupName();
            result = groupsMap.get(groupName);
            if(!hasItem(item)){
                items.add(item);
                voicesMap.put(item.name, item);
                if(result == null){
                    result = new VoiceItemGroup(groupName);
                    groupsMap.put(groupName, result);
                    groups.add(result);
                }
                result.addChild(item);
            }
        }
        return result;
    }
    
    /**
     * An unknown id is ignored.
     */
    public void setVoiceState(long voiceId, ShopItemState.State state){
            VoiceItem data = getItemById(voiceId);
            if(data != null){
                data.setState(state);
            }
    }
}
