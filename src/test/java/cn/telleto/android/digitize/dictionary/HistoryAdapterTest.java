package cn.telleto.android.digitize.dictionary;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A history row's delete mark reports which word to remove through the clicked view's tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryAdapterTest {

    private Object deletedTag;

    @Test
    public void deleteMarkHandsTheWordsUwidToTheListener() {
        HistoryAdapter adapter = new HistoryAdapter(RuntimeEnvironment.getApplication(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletedTag = v.getTag();
            }
        });
        DictionaryItem item = new DictionaryItem();
        item.setUwid("u-7");
        item.setKey("apple");
        item.setPronunciation("/ˈæpl/");
        item.setExplanation("苹果");
        adapter.setItems(Arrays.asList(item));

        // A null convertView makes the adapter build a fresh row for position 0.
        View row = adapter.getView(0, null, null);
        row.findViewById(R.id.deleteSingleIV).performClick();

        // The listener gets the uwid as the tag, not the key or the row position.
        assertEquals("u-7", deletedTag);
    }
}
