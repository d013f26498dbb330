// Stand-in for androidx RecyclerView (not served here), with the obfuscated member names the app calls:
// a ViewGroup holding item decorations, an adapter (e) and a layout manager (m), and children bound to adapter positions.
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
    private e adapter;
    private m layoutManager;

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

    /** removeItemDecorationAt */
    public void K0(final int index) {
        itemDecorations.remove(index);
    }

    /** Adds child as the view bound to the adapter position. */
    public void bindChild(final View child, final int adapterPosition) {
        adapterPositions.put(child, adapterPosition);
        addView(child);
    }

    /** getChildAdapterPosition */
    public int k0(final View child) {
        final Integer position = adapterPositions.get(child);
        return position == null ? NO_POSITION : position;
    }

    public e getAdapter() {
        return adapter;
    }

    public void setAdapter(final e adapter) {
        this.adapter = adapter;
    }

    public m getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(final m layoutManager) {
        this.layoutManager = layoutManager;
    }

    /** Adapter */
    public abstract static class e {
        public abstract int getItemCount();
    }

    /** LayoutManager */
    public static class m {
        /** getDecoratedTop: decorations add no insets here, so it is the child's top. */
        public int J(final View child) {
            return child.getTop();
        }
    }
}
