/*
 * Keeps grouped data as sections, each holding a key, a group value and a child list, indexed two
 * ways: a HashMap by key for the mutators and an ArrayList for the position-based adapter
 * callbacks. Both structures hold the same Section objects, so adding or removing a section must
 * update both, which ensureSection, clearData and removeGroup do. The final getGroupView and
 * getChildView look up the group or child and pass it to abstract overloads that subclasses
 * implement. A defaultExpanded flag makes groups expand themselves when drawn and changes how
 * combined child ids are built, and helper methods set an ExpandableListView's click, indicator
 * and expand behaviour.
 */
package org.altavo.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This simple ExpandableAdapter holds its groups and children by section key and passes the current
 * group or child to the view callbacks.
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class AgileExpandableAdapter<K, G, C> extends BaseExpandableListAdapter {

    private final Map<K, Section<K, G, C>> sectionMap;
    /**
     * The list fixes group order, which is the order in which keys were first added; its positions
     * are the group positions the list view asks for.
     */
    private final List<Section<K, G, C>> sections;
    private boolean defaultExpanded;
    private final LayoutInflater inflater;
    private final float density;

    public AgileExpandableAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        density = context.getResources().getDisplayMetrics().density;
        sectionMap = new HashMap<K, Section<K, G, C>>();
        sections = new ArrayList<Section<K, G, C>>();
    }

    @Override
    public final int getGroupCount() {
        return sections.size();
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        List<C> list = sections.get(groupPosition).children;
        return list == null ? 0 : list.size();
    }

    @Override
    public final G getGroup(int groupPosition) {
        return sections.get(groupPosition).group;
    }

    @Override
    public final C getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is only its index within its group, so the same id repeats across groups;
        // getCombinedChildId adds the group to tell them apart.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // With defaultExpanded set, a group that is collapsed expands as soon as its view is
        // built, so a group the user collapses opens again the next time its view is requested.
        // The cast requires the parent to be an ExpandableListView.
        if (defaultExpanded && !isExpanded) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
        }
        return getGroupView(groupPosition, isExpanded, convertView, parent, getGroup(groupPosition));
    }

    /**
     * Similar to {@link #getGroupView(int, boolean, android.view.View, android.view.ViewGroup)}
     * but with the current group argument.
     */
    public abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, G group);

    @Override
    public final View getChildView(
            int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent
    ) {
        return getChildView(groupPosition, childPosition, isLastChild, convertView, parent,
                getChild(groupPosition, childPosition));
    }

    /**
     * Similar to {@link #getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)}
     * but with the current child argument.
     */
    public abstract View getChildView(
            int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent, C child);

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public int getGroupTypeCount() {
        return super.getGroupTypeCount();
    }

    @Override
    public int getGroupType(int groupPosition) {
        return super.getGroupType(groupPosition);
    }

    @Override
    public int getChildTypeCount() {
        return super.getChildTypeCount();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return super.getChildType(groupPosition, childPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return super.getCombinedGroupId(groupId);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // With defaultExpanded set, the group id is masked to 31 bits and shifted into the upper
        // half under a 0x7 prefix, and the child id is ORed in unmasked. Group 2 and child 5 give
        // 0x7000000200000005. Otherwise the base class builds the id.
        return defaultExpanded
                ? 0x7000000000000000L | (0x7FFFFFFFL & groupId) << 32 | (~0L & childId)
                : super.getCombinedChildId(groupId, childId);
    }

    /**
     * The three lists are read in parallel by index up to sectionKeys.size(), so the other two
     * must be at least that long. A repeated key appends its children to the first section with
     * that key, and that section keeps its first group value.
     */
    public void setData(List<K> sectionKeys, List<G> sectionList, List<List<C>> childrenList) {
        clearData();
        int length = sectionKeys.size();
        for (int i = 0; i < length; i++) {
            addData(sectionKeys.get(i), sectionList.get(i), childrenList.get(i));
        }
    }

    /**
     * Creates the section for the key if it is missing.
     *
     * @return true if the section already existed.
     */
    private boolean ensureSection(K sectionKey, G section) {
        boolean result;
        if (sectionMap.get(sectionKey) == null) {
            result = false;
            Section<K, G, C> sectionData = new Section<K, G, C>();
            sectionData.key = sectionKey;
            sectionData.group = section;
            sectionData.children = new ArrayList<C>();
            sectionMap.put(sectionKey, sectionData);
            // Appending here puts each new key's group after all existing groups.
            sections.add(sectionData);
        } else {
            result = true;
        }
        return result;
    }

    public void addData(K sectionKey, G section, List<C> list) {
        ensureSection(sectionKey, section);
        // ensureSection has just made sure the entry exists, so get cannot return null; for an
        // existing key the section argument is ignored and the children are appended after the
        // current ones.
        sectionMap.get(sectionKey).children.addAll(list);
    }

    public void addData(K sectionKey, G section, C[] array) {
        ensureSection(sectionKey, section);
        Collections.addAll(sectionMap.get(sectionKey).children, array);
    }

    public void addData(K sectionKey, G section, C data) {
        ensureSection(sectionKey, section);
        sectionMap.get(sectionKey).children.add(data);
    }

    public void addGroup(K sectionKey, G section) {
        // Only an existing section has its group overwritten; a new section already received this
        // value from ensureSection and starts with an empty child list.
        if (ensureSection(sectionKey, section)) {
            sectionMap.get(sectionKey).group = section;
        }
    }

    public void addChild(K sectionKey, C data) {
        // A section created here has a null group until addGroup sets one, so getGroup and the
        // group view callback can receive null.
        ensureSection(sectionKey, null);
        sectionMap.get(sectionKey).children.add(data);
    }

    public void clearData() {
        sectionMap.clear();
        sections.clear();
    }

    public boolean containsGroup(K sectionKey) {
        return sectionMap.containsKey(sectionKey);
    }

    public void replaceChild(K sectionKey, C oldData, C newData) {
        // An unknown key throws NullPointerException here, and a missing oldData makes indexOf
        // return -1, so set throws IndexOutOfBoundsException.
        List<C> dataList = sectionMap.get(sectionKey).children;
        int pos = dataList.indexOf(oldData);
        dataList.set(pos, newData);
    }

    public void replaceChildByIndex(K sectionKey, int position, C data) {
        sectionMap.get(sectionKey).children.set(position, data);
    }

    public void removeGroup(K sectionKey) {
        Section<K, G, C> section = sectionMap.remove(sectionKey);
        // Section keeps identity equality, so this removes exactly the object taken from the map,
        // and later groups move down one position. For an unknown key the map returns null, and
        // the list holds no null to remove.
        sections.remove(section);
    }

    public void removeChild(K sectionKey, C data) {
        sectionMap.get(sectionKey).children.remove(data);
    }

    public void removeChildByIndex(K sectionKey, int position) {
        sectionMap.get(sectionKey).children.remove(position);
    }

    public List<C> getChildList(int groupPosition) {
        // Returns the live child list, so changing it changes the adapter's contents directly.
        return sections.get(groupPosition).children;
    }

    public List<C> getChildList(K sectionKey) {
        return sectionMap.get(sectionKey).children;
    }

    public List<K> getKeyList() {
        // Builds a new list in group order, so changing the returned list does not affect the
        // adapter.
        List<K> keyList = new ArrayList<K>();
        for (Section<K, G, C> sectionData : sections) {
            keyList.add(sectionData.key);
        }
        return keyList;
    }

    public List<G> getGroupList() {
        List<G> groupList = new ArrayList<G>();
        for (Section<K, G, C> sectionData : sections) {
            groupList.add(sectionData.group);
        }
        return groupList;
    }

    public List<List<C>> getAllChildrenList() {
        List<List<C>> childList = new ArrayList<List<C>>();
        for (Section<K, G, C> section : sections) {
            // The outer list is new, but each inner list is the section's live child list.
            childList.add(section.children);
        }
        return childList;
    }

    /**
     * @return the count of all groups and children items.
     */
    public int getCount() {
        // Two groups with 3 and 0 children give 2 + 3 = 5.
        return sections.size() + getAllChildrenCount();
    }

    /**
     * @return the count of all children items.
     */
    public int getAllChildrenCount() {
        int totalCount = 0;
        for (Section<K, G, C> section : sections) {
            totalCount += section.children.size();
        }
        return totalCount;
    }

    /**
     * Inflates the specified layout Id into a new View, but not attached to its parent.
     */
    public View inflate(int layoutId, ViewGroup root) {
        return inflater.inflate(layoutId, root, false);
    }

    /**
     * Inflates the specified layout Id into a new View, and optionally attaches it to the specified parent.
     */
    public View inflate(int layoutId, ViewGroup root, boolean attachToRoot) {
        return inflater.inflate(layoutId, root, attachToRoot);
    }

    public int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel as in AgileAdapter; the context argument is not read.
        return (int) (dp * this.density + 0.5f);
    }

    public int px2dp(Context context, float px) {
        return (int) (px / this.density + 0.5f);
    }

    /**
     * Set all ExpandableListView's group view default expanded. Default is false.
     */
    public void setDefaultExpanded(boolean defaultExpanded) {
        this.defaultExpanded = defaultExpanded;
    }

    /**
     * Disable the group's OnClick.
     */
    public void disableOnGroupClickListener(ExpandableListView exListView) {
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(
                    ExpandableListView parent, View v, int groupPosition, long id
            ) {
                // Returning true marks every group click as handled, so tapping a group no longer
                // expands or collapses it.
                return true;
            }
        });
    }

    /**
     * Remove the indicator of {@link ExpandableListView}'s group.
     * FYI: Call {@link ExpandableListView#setGroupIndicator(android.graphics.drawable.Drawable)} with null to hide.
     */
    public void removeGroupIndicator(ExpandableListView exListView) {
        exListView.setGroupIndicator(null);
    }

    /**
     * Auto collapse group when other group expanded.
     */
    public void setAutoCollapseGroup(final ExpandableListView exListView) {
        exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The count is read from the list's current adapter on each expand. For example,
                // expanding group 1 of 3 collapses groups 0 and 2.
                int groupCount = exListView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    if (groupPosition != i) {// Collapse other groups.
                        exListView.collapseGroup(i);
                    }
                }
            }
        });
    }

    /**
     * A mutable holder shared by sectionMap and sections. It keeps Object's identity equality,
     * which removeGroup relies on.
     */
    private static final class Section<K, G, C> {
        K key;
        G group;
        List<C> children;
    }
}
