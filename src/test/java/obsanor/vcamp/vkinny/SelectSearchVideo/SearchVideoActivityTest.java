package obsanor.vcamp.vkinny.SelectSearchVideo;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchVideoActivityTest {

    @Test
    public void aSearchThatNoServerAnswersShowsTheNetworkImage() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class,
                SearchVideoActivity.newIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        EditText field = search.findViewById(R.id.header_search);
        field.setText("Clip");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> search.findViewById(R.id.empty_imageview).getVisibility() == View.VISIBLE);
    }
}
