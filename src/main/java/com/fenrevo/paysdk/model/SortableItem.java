package com.fenrevo.paysdk.model;

/**
 * 可排序的记录（AccountStore用它保存账号），按sortValue从小到大排序，
 * 所以排序后最近登录的在最后
 */
public class SortableItem implements Comparable<SortableItem> {
    private String url;
    private String title;
    private String name;
    private String group;
    private String iconPath;
    private int priority;
    private long sortValue;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getSortValue() {
        return sortValue;
    }

    public void setSortValue(long sortValue) {
        this.sortValue = sortValue;
    }

    @Override
    public int compareTo(SortableItem other) {
        return Long.compare(sortValue, other.sortValue);
    }
}
