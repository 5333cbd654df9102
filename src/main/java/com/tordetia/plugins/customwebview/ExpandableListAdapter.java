/*
 * Feeds an ExpandableListView with a two-level menu. The header list gives group order, and the
 * map gives each group's child items, looked up by the header object itself. Group and child views
 * are inflated once and then reused, and every bind rewrites the text, icon and arrow state, so a
 * recycled view carries nothing over. Ids are plain positions, so they are not stable across data
 * changes.
 */
package com.tordetia.plugins.customwebview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable Menu Item List Adapter
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<MenuModel> listDataHeader; // header titles
    /**
     * Keyed by the same MenuModel instances held in listDataHeader; MenuModel does not override
     * equals or hashCode, so lookups match by identity and a separate object with the same name
     * finds nothing.
     */
    private HashMap<MenuModel, List<MenuModel>> listDataChild;

    public ExpandableListAdapter(Context context, List<MenuModel> listDataHeader, HashMap<MenuModel, List<MenuModel>> listChildData) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public MenuModel getChild(int groupPosition, int childPosition) {
        // Precondition: the group has a child list in the map and childPosition lies within it.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = getChild(groupPosition, childPosition).menuName;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout root's own layout parameters are not applied.
            convertView = infalInflater.inflate(R.layout.list_group_child, null);
        }

        AppCompatTextView txtListChild = convertView.findViewById(R.id.tvListItem);
        txtListChild.setText(childText);
        // Puts the item's icon on the start side at its natural size; a menuImage of 0 shows no
        // icon.
        txtListChild.setCompoundDrawablesRelativeWithIntrinsicBounds(getChild(groupPosition, childPosition).menuImage, 0, 0, 0);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group absent from the map counts as having no children rather than failing.
        if (this.listDataChild.get(this.listDataHeader.get(groupPosition)) == null) {
            return 0;
        } else {
            return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
        }
    }

    @Override
    public MenuModel getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String headerTitle = getGroup(groupPosition).menuName;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_header, null);
        }

        AppCompatTextView txtListHeader = convertView.findViewById(R.id.tvListHeader);
        AppCompatImageView ivArrow = convertView.findViewById(R.id.ivArrow);
        txtListHeader.setText(headerTitle);
        txtListHeader.setCompoundDrawablesRelativeWithIntrinsicBounds(getGroup(groupPosition).menuImage, 0, 0, 0);
        // Selected groups show the down arrow tinted with colorPrimary by multiplying; all others
        // show the grey right arrow.
        if (getGroup(groupPosition).isSelected) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.down_arrow_menu_red);
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            ivArrow.setImageDrawable(drawable);
        } else {
            ivArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.right_arrow_grey));
        }
        // Arrow visibility follows the hasChildren flag, not the actual size of the child list.
        if (getGroup(groupPosition).hasChildren) {
            ivArrow.setVisibility(View.VISIBLE);
        } else {
            ivArrow.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * False because ids are positions, which shift whenever the lists change.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
