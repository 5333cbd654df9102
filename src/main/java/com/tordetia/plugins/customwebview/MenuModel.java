/*
 * Holds one menu entry's label, icon resource id and flags for group, children and selection, as
 * read by the expandable menu adapter.
 */
package com.tordetia.plugins.customwebview;

/**
 * Menu Item List Model
 */
class MenuModel {

    String menuName;
    int menuImage;
    boolean hasChildren;
    boolean isGroup;
    boolean isSelected = false;

    MenuModel(String menuName, int menuImage, boolean isGroup, boolean hasChildren) {
        this.menuName = menuName;
        this.menuImage = menuImage;
        this.isGroup = isGroup;
        this.hasChildren = hasChildren;
    }
}
