/*
 * Lets a collection exchange the items at two given positions.
 */
package edward.com.abslistview.util;

public interface Swappable {
    void swapItems(int positionOne, int positionTwo);
}
