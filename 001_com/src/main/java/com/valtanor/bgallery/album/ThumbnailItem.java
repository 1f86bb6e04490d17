/*
 * Contract for a displayable item backed by an XML element, with its own redraw, a selection flag,
 * and a plain, selected or drag state.
 */
package com.valtanor.bgallery.album;

import org.dom4j.Element;

public interface ThumbnailItem {

    enum ItemState {
        PLAIN,
        SELECTED,
        DRAG
    }

    Element getCurrentElement();
    void display();
    void setState(ItemState plain);
    boolean isLoaded();
    ItemState getState();
    void setSelected(boolean selected);
    boolean isSelected();
}
