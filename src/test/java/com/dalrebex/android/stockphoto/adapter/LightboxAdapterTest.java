/*
 * Robolectric test of LightboxAdapter rows built from Lightbox objects, which Simple XML parses
 * from small generated documents. A row for a three-image box is reused as the convert view for a
 * one-image box. The image loader's pending URI for each ImageView then shows which thumbnail each
 * slot was asked to load.
 */
package com.dalrebex.android.stockphoto.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.model.Lightbox;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import java.util.ArrayList;
import java.util.Arrays;

/** Likebox rows: up to three stacked thumbnails; a recycled row shows none of the previous row's. */
@RunWith(RobolectricTestRunner.class)
public class LightboxAdapterTest {

    /**
     * total is set to the file count, and every image gets the same folder and contributor, so
     * only the filename differs. Single quotes keep the XML attributes clear of the Java string
     * quotes.
     */
    static Lightbox box(String name, String... files) throws Exception {
        StringBuilder xml = new StringBuilder("<lightbox lb_name='" + name + "' total='" + files.length + "'>");
        for (String f : files) xml.append("<image filename='").append(f).append("' folder='fo' contributorid='co'/>");
        return new Persister().read(Lightbox.class, xml.append("</lightbox>").toString());
    }

    /**
     * Returns the URI that ImageLoader has recorded as loading into that ImageView, or null when
     * none is set.
     */
    static String loading(View row, int id) {
        return ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(id));
    }

    @Test
    public void aRowWithFewerImagesClearsTheRecycledThumbnails() throws Exception {
        LightboxAdapter adapter = new LightboxAdapter(RuntimeEnvironment.getApplication());
        adapter.setLightboxes(new ArrayList<>(Arrays.asList(box("Trips", "a1", "a2", "a3"), box("Food", "b1"))));
        ListView parent = new ListView(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        // The three-image row loads its third file into the bottom slot.
        assertTrue(loading(row, R.id.bottom_image).contains("a3"));
        // The first row is passed as convertView, so it is reused for the one-image box.
        row = adapter.getView(1, row, parent);
        // The label is the box name followed by its total in parentheses.
        assertEquals("Food (1)", ((TextView) row.findViewById(R.id.tv_foldername)).getText().toString());
        assertTrue(loading(row, R.id.top_image).contains("b1"));
        // The slots the second box does not use must be cleared rather than left loading a2 and
        // a3.
        assertNull(loading(row, R.id.middle_image));
        assertNull(loading(row, R.id.bottom_image));
    }
}
