/*
 * Lets a collection accept an item inserted at a given position.
 */
package edward.com.abslistview.util;

import android.support.annotation.NonNull;

public interface Insertable<T> {
    void add(int position, @NonNull T item);
}
