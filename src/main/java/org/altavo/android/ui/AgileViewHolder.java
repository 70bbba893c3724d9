/*
 * Caches the child views found under a convert view in a SparseArray stored as that view's tag, so
 * later requests for an id that was found skip findViewById.
 */
package org.altavo.android.ui;

import android.util.SparseArray;
import android.view.View;

/**
 * View holder helper that caches the child views of a convert view in its tag.
 */
public final class AgileViewHolder {
    private AgileViewHolder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The tag must be unset or already such a SparseArray; any other tag object makes this
        // cast throw ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id, Class<T> c) throws ClassCastException {
        View v = get(convertView, id);
        // The Class argument is never read, and the cast is unchecked, so a wrong type fails only
        // where the caller uses the result.
        return v == null ? null : (T) v;
    }
}
