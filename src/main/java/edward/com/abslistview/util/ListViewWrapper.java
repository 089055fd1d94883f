package edward.com.abslistview.util;

/**
 * A list view as an adapter decorator sees it; handed over through ListViewWrapperSetter.
 */
public interface ListViewWrapper {
}
