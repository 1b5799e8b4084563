/*
 * Stand-in for thoughtbot's MultiCheckExpandableGroup (expandablecheckrecyclerview is not served):
 * a group of the real ExpandableGroup with one selected flag per item.
 */
package com.thoughtbot.expandablecheckrecyclerview.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MultiCheckExpandableGroup extends ExpandableGroup {

    //selectedChildren[i] tells whether the item at i is selected
    public boolean[] selectedChildren;

    public MultiCheckExpandableGroup(String title, List items) {
        super(title, items);
        selectedChildren = new boolean[items.size()];
    }
}
