package com.it.appstracker.dto;

/**
 * A suggested app: its name and the path of its icon under image_link_url.
 */
public class MoreAppDto {
    private String name;
    private String icon;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
