package org.altavo.android.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

/**
 * Saves and restores the state and scroll position of a ListView.
 */
public class ListViewInstanceStateHelper {
    private Parcelable listState = null;
    private int listPosition = 0;
    private int itemPosition = 0;

    private Bundle memoryState;

    /**
     * Restore List View state.
     *
     * @param savedInstanceState same as saved in {@link #saveInstanceState(android.os.Bundle, ListView)}
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Missing keys leave listState null and both positions 0.
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemPosition = savedInstanceState.getInt("itemPosition");
        }
    }

    /**
     * save List View state.
     *
     * @param saveToState the bundle the state is written to; nothing is saved if null.
     * @param listView    hold list view state
     */
    public void saveInstanceState(Bundle saveToState, ListView listView) {
        if (saveToState != null) {
            // 保存ListView目前的狀態
            listState = listView.onSaveInstanceState();
            saveToState.putParcelable("listState", listState);
            // 取得ListView目前可見的第一個row在整個dataAdapter中的位置
            listPosition = listView.getFirstVisiblePosition();
            saveToState.putInt("listPosition", listPosition);
            // 取得dataView目前可見的第一個row的位值
            View dataView = listView.getChildAt(0);
            // Pixel offset of the first visible row's top from the list's top. It is negative when
            // that row is partly scrolled off, and 0 when the list has no children.
            itemPosition = (dataView == null ? 0 : dataView.getTop());
            saveToState.putInt("itemPosition", itemPosition);
        }
    }

    /**
     * Saves the current state of this ListView to Bundle object.
     * Restore the state by calling {@link #restoreListView(android.widget.ListView)}.
     */
    public void saveMemoryInstanceState(ListView listView) {
        if (memoryState == null) {
            memoryState = new Bundle();
        }
        // The same bundle is reused and overwritten on each call.
        saveInstanceState(memoryState, listView);
    }

    /**
     * see {@link #saveInstanceState(android.os.Bundle, ListView)}
     */
    public void restoreListView(ListView listView) {
        if (listState != null) {
            listView.onRestoreInstanceState(listState);
        }
        // Runs after onRestoreInstanceState, so the saved row and offset decide the final scroll
        // position.
        listView.setSelectionFromTop(listPosition, itemPosition);
    }

    /**
     * @return {@link #listState}
     */
    public Parcelable getListState() {
        return listState;
    }

    /**
     * @return {@link #listPosition}
     */
    public int getListPosition() {
        return listPosition;
    }

    /**
     * @return {@link #itemPosition}
     */
    public int getItemPosition() {
        return itemPosition;
    }
}
