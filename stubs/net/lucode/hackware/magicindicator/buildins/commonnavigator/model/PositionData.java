// Replacement for the MagicIndicator tab library: where one title sits in the strip.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft, mRight;
    public int mContentLeft, mContentRight;

    public int horizontalCenter() {
        return (mLeft + mRight) / 2;
    }
}
