/*
 * Robolectric test of how ImageAdapter notifies a RecyclerView observer as pages of images are
 * appended and then cleared. page() builds images with consecutive ids, and the observer records
 * each notification as "start+count" or "changed", so one string shows the exact notifications in
 * order.
 */
package com.dalrebex.android.stockphoto.adapter;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrebex.android.stockphoto.model.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Results grid paging: each page is announced as just the range it adds. */
@RunWith(RobolectricTestRunner.class)
public class ImageAdapterTest {

    /**
     * Ids run from first to first+count-1; for example, page(30, 30) gives ids 30 to 59.
     */
    static ArrayList<Image> page(int first, int count) {
        ArrayList<Image> images = new ArrayList<>();
        for (int i = first; i < first + count; i++) {
            Image image = new Image();
            image.setId(String.valueOf(i));
            images.add(image);
        }
        return images;
    }

    @Test
    public void eachPageAnnouncesOnlyTheRangeItAdds() {
        ImageAdapter adapter = new ImageAdapter(RuntimeEnvironment.getApplication(), 0, null);
        final List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { events.add("changed"); }
            @Override public void onItemRangeInserted(int start, int count) { events.add(start + "+" + count); }
        });
        // Each insert must start at the current item count: pages of 30, 30 and 7 give 0+30, 30+30
        // and 60+7, for a total of 67.
        adapter.addImages(page(0, 30));
        adapter.addImages(page(30, 30));
        adapter.addImages(page(60, 7));
        assertEquals(67, adapter.getItemCount());
        // Clearing must report one whole-data change. The observer has no removal callback, so
        // only onChanged can add the final entry.
        adapter.clearImages();
        assertEquals(0, adapter.getItemCount());
        assertEquals("[0+30, 30+30, 60+7, changed]", events.toString());
    }
}
