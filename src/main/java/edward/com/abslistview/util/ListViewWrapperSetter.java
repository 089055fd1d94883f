/*
 * Lets an object receive the ListViewWrapper it should work with.
 */
package edward.com.abslistview.util;

import android.support.annotation.NonNull;

public interface ListViewWrapperSetter {
    void setListViewWrapper(@NonNull ListViewWrapper wrapper);

}
