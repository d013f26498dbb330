// Stand-in for androidx RecyclerView (its AAR needs its own resources and androidx.core): a ViewGroup holding item
// decorations, an adapter and a layout manager, and children bound to adapter positions.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private final List<Object> itemDecorations = new ArrayList<>();
    private final Map<View, Integer> adapterPositions = new WeakHashMap<>();
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(final Context context) {
        super(context);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    }

    public void addItemDecoration(final Object decoration) {
        itemDecorations.add(decoration);
    }

    public int getItemDecorationCount() {
        return itemDecorations.size();
    }

    public void removeItemDecorationAt(final int index) {
        itemDecorations.remove(index);
    }

    /** Adds child as the view bound to the adapter position. */
    public void bindChild(final View child, final int adapterPosition) {
        adapterPositions.put(child, adapterPosition);
        addView(child);
    }

    public int getChildAdapterPosition(final View child) {
        final Integer position = adapterPositions.get(child);
        return position == null ? NO_POSITION : position;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(final Adapter adapter) {
        this.adapter = adapter;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(final LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract static class Adapter {
        public abstract int getItemCount();
    }

    public static class LayoutManager {
        /** Decorations add no insets here, so it is the child's top. */
        public int getDecoratedTop(final View child) {
            return child.getTop();
        }
    }
}
