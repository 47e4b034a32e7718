/*
 * Checks how ParallaxRecyclerAdapter shifts positions around an optional header. A helper wraps a
 * data list and supplies the methods the adapter delegates to. Its bind callback records every
 * position it is handed in the shared bound list. The tests then call the adapter directly and
 * compare what reached the delegate.
 */
package vn.solvotia.mobivip.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParallaxRecyclerAdapterTest {
    /**
     * Positions the delegate's bind received, in call order; each test gets a new instance, so the
     * list starts empty.
     */
    private final List<Integer> bound = new ArrayList<Integer>();

    private ParallaxRecyclerAdapter<String> adapter(List<String> data) {
        final ParallaxRecyclerAdapter<String> a = new ParallaxRecyclerAdapter<String>(data);
        // The adapter hands creation, binding and counting to this object, so the test sees
        // exactly which positions it forwards.
        a.implementRecyclerAdapterMethods(new ParallaxRecyclerAdapter.RecyclerAdapterMethods() {
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                bound.add(position);
            }

            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                return new RecyclerView.ViewHolder(new View(viewGroup.getContext())) {
                };
            }

            public int getItemCount() {
                // Counts the data the adapter holds, so without a header the reported item count
                // equals the list size.
                return a.getData() == null ? 0 : a.getData().size();
            }
        });
        return a;
    }

    @Test
    public void withoutHeaderPositionsAreDataIndexes() {
        ParallaxRecyclerAdapter<String> a = adapter(Arrays.asList("a", "b"));
        assertNull(a.getParallaxHeader());
        assertEquals(2, a.getItemCount());
        // Without a header, position 0 reaches the delegate unchanged; a null holder is enough
        // because the delegate never reads it.
        a.onBindViewHolder(null, 0);
        assertEquals(Arrays.asList(0), bound);
    }

    @Test
    public void headerTakesPositionZeroAndSpansAllColumns() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        ParallaxRecyclerAdapter<String> a = adapter(Arrays.asList("a", "b", "c"));
        list.setAdapter(a);
        View header = new View(RuntimeEnvironment.getApplication());
        // The header is set on a list that uses a staggered layout, which is what lets the header
        // receive full-span layout params.
        a.setParallaxHeader(header, list);

        // Three rows plus one header gives 4.
        assertEquals(4, a.getItemCount());
        RecyclerView.ViewHolder holder = a.onCreateViewHolder(list, a.getItemViewType(0));
        assertEquals(header, holder.itemView);
        assertTrue(((StaggeredGridLayoutManager.LayoutParams) header.getLayoutParams()).isFullSpan());
        a.onBindViewHolder(holder, 0);
        a.onBindViewHolder(null, 1);
        // Adapter position 0 is the header and is not forwarded; positions 1 and 3 map to data
        // indexes 0 and 2, so bound becomes [0, 2].
        a.onBindViewHolder(null, 3);
        assertEquals(Arrays.asList(0, 2), bound);
    }
}
