package com.tellalia.txb.erge.model.home;

import java.io.Serializable;
import java.util.List;

/**
 * A category of videos or audios: its id, names, icon, its place among the tabs (position, 0 for
 * the first) and, on the home screen, its albums.
 */
public class Category implements Serializable {
    private String category_id;
    private String name;
    private String alias_name;
    private String icon;
    private int position;
    private List<Album> items;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias_name() {
        return alias_name;
    }

    public void setAlias_name(String alias_name) {
        this.alias_name = alias_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<Album> getItems() {
        return items;
    }

    public void setItems(List<Album> items) {
        this.items = items;
    }
}
