/*
 * Inflates each layout file found under the app's layout folder with the app theme and gathers
 * every failure, so one run reports all broken layouts at once. Files whose root tag is
 * PreferenceScreen are skipped.
 */
package rallalin.com.amyx_android_falcon_sale;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Every layout of the app inflates with the app's theme (preference screens are loaded by their activities). */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // Views that read attributes from the theme would fail to inflate without AppTheme, so the
        // context is wrapped in it.
        Context context = new ContextThemeWrapper(Fixture.context(), R.style.AppTheme);
        List<String> failures = new ArrayList<>();
        // The path is resolved against the test's working directory, and each file there must have
        // a matching R.layout field.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            // The field is looked up outside the try, so a file with no R.layout field aborts the
            // whole test instead of joining the failure list.
            int id = R.layout.class.getField(name).getInt(null);
            try (XmlResourceParser parser = context.getResources().getLayout(id)) {
                while (parser.next() != XmlPullParser.START_TAG) ;
                if (parser.getName().equals("PreferenceScreen")) continue;
            }
            try {
                // A FrameLayout parent with attachToRoot false lets the root's layout parameters
                // be resolved without attaching the inflated view anywhere.
                LayoutInflater.from(context).inflate(id, new FrameLayout(context), false);
            } catch (Exception ex) {
                // Failures are collected rather than rethrown, so the loop goes on to the
                // remaining layouts.
                failures.add(name + ": " + ex);
            }
        }
        // Comparing with an empty list makes the assertion message print every failing layout with
        // its exception.
        assertEquals(new ArrayList<String>(), failures);
    }
}
