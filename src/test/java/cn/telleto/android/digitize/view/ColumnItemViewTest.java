package cn.telleto.android.digitize.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Tapping a cell moves the single selection and reports the item and its index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColumnItemViewTest {

    private PronTrainItem clicked;
    /**
     * -1 means no click has arrived.
     */
    private int clickedPosition = -1;

    @Test
    public void tappingAnItemSelectsItAndTellsTheListener() {
        ColumnItemView view = new ColumnItemView(RuntimeEnvironment.getApplication(), null);
        List<PronTrainItem> items = new ArrayList<PronTrainItem>();
        for (String word : new String[] { "cat", "bed", "sit" }) {
            PronTrainItem item = new PronTrainItem();
            item.setWord(word);
            item.setPronunciation("/" + word + "/");
            items.add(item);
        }
        view.setItemWidth(100);
        view.setItems(items);
        view.setOnItemClickListener(new ColumnItemView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, PronTrainItem item, int position) {
                clicked = item;
                clickedPosition = position;
            }
        });
        // Item 0 starts selected, so the test can see the selection leave it.
        view.setSelectedItem(0);
        // The cells sit in the first child group, one cell per item in list order.
        ViewGroup cells = (ViewGroup) view.getChildAt(0);

        cells.getChildAt(2).performClick();

        // The listener gets the same item object from the list, with its index.
        assertSame(items.get(2), clicked);
        assertEquals(2, clickedPosition);
        // Selection is exclusive: selecting cell 2 unselects cell 0.
        assertTrue(cells.getChildAt(2).isSelected());
        assertFalse(cells.getChildAt(0).isSelected());
    }
}
