/*
 * Holds a folder's display fields and running totals, which callers raise through
 * incrementVideoCount and addSize. Equality depends only on path, so a list can find an existing
 * entry with contains and indexOf.
 */
package com.tornetor.hdmaxplayerall.model;

/**
 * One directory entry, with video count and byte total accumulated during grouping.
 */
public class FolderItem {
    private String name;
    private boolean expanded;
    private boolean selected = false;
    private String path = null;
    private long videoCount = 0;
    private long totalSize = 0;

    public FolderItem() {
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public long getVideoCount() {
        return this.videoCount;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    @Override
    public boolean equals(Object o) {
        // isAssignableFrom also accepts subclasses. Two items whose paths are both null are equal,
        // and a null path never equals a non-null one.
        if(o != null && FolderItem.class.isAssignableFrom(o.getClass())) {
            FolderItem other = (FolderItem)o;
            if(this.path != null) {
                return this.path.equals(other.path);
            }

            if(other.path == null) {
                return true;
            }
        }

        return false;
    }

    public void incrementVideoCount() {
        // The count starts at zero, so the first call makes it one.
        ++this.videoCount;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void addSize(long size) {
        // Sizes are added as given, so a negative size lowers the total.
        this.totalSize += size;
    }
}
