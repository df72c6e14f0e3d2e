/*
 * Carries the state of one icon entry: its image id, selected and bought flags, and a point value,
 * each readable and replaceable on its own.
 */
package com.alretor.arbitrage.models;

public class IconChangeHelper {
    /**
     * Boxed, so unlike the other fields it can hold null.
     */
    private Integer imageId;
    private boolean isSelected;
    private int iconPoints;
    private boolean isBought;

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setIconPoints(int iconPoints) {
        this.iconPoints = iconPoints;
    }

    public void setBought(boolean bought) {
        isBought = bought;
    }

    public IconChangeHelper(Integer imageId, boolean isSelected, int iconPoints, boolean isBought) {
        this.imageId = imageId;
        this.isSelected = isSelected;
        this.iconPoints = iconPoints;
        this.isBought = isBought;
    }

    public Integer getImageId() {
        return imageId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public int getIconPoints() {
        return iconPoints;
    }

    public boolean isBought() {
        return isBought;
    }
}
