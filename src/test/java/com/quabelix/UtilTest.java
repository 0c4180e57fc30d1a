/*
 * Checks the helpers the screens rest on, each under Robolectric with real Android objects. Prefs
 * writes the default shared preferences, rejects bad modes and a missing context, switches to a
 * newly built store and refuses reads before any build. LoadingTask shows a progress dialog only
 * when given a message and closes it when done. CategoryView toggles labels and colours them, and
 * RoundedTransformation clears a margin and rounds the corners.
 */
package com.quabelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.quabelix.activity.AboutActivity;
import com.quabelix.activity.SearchActivity;
import com.quabelix.image.RoundedTransformation;
import com.quabelix.model.ToggleLabel;
import com.quabelix.util.LoadingTask;
import com.quabelix.util.Prefs;
import com.quabelix.util.PrefsBuilder;
import com.quabelix.view.CategoryView;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The rules the start and plain screens rest on: Prefs, LoadingTask, the category picker, images. */
public class UtilTest extends AppTestCase {

    @Test
    public void prefsAreTheDefaultPreferencesAndRefuseBadModesAndUninitialisedUse() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Prefs.putString("k", "v");
        // The value lands in the default shared preferences, so Prefs and PreferenceManager read
        // the same store.
        assertEquals("v", PreferenceManager.getDefaultSharedPreferences(app).getString("k", null));
        assertEquals("v", Prefs.getString("k", "none"));
        // Each of these modes must be rejected by setMode itself, before build.
        for (int mode : new int[] {3, 8, -1}) {
            try {
                new PrefsBuilder().setMode(mode);
                fail("mode " + mode + " accepted");
            } catch (RuntimeException expected) {
            }
        }
        try {
            // A name without a context fails at build.
            new PrefsBuilder().setName("x").build();
            fail("built without a context");
        } catch (RuntimeException expected) {
        }
        new PrefsBuilder().setContext(app).setName("other").build();
        // After build, Prefs reads the new store named other, which lacks k, so the default none
        // comes back.
        assertEquals("none", Prefs.getString("k", "none"));

        // Clearing the private static prefs field through reflection puts Prefs back in its
        // unbuilt state, and the read below must throw.
        Field prefs = Prefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        try {
            Prefs.getString("k", "none");
            fail("read before build");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void loadingTaskShowsItsDialogOnlyWhenAskedAndClosesIt() throws Exception {
        Activity activity = start(AboutActivity.class, new Intent());
        // With false, the task runs to the end without showing any dialog.
        new LoadingTask(activity, false).execute().get();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        LoadingTask task = new LoadingTask(activity, "Working");
        task.execute();
        // The dialog is already showing right after execute, before the work finishes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        task.get();
        // Idling the main looper runs what the finished task posted, which closes the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void categoryLabelsToggleAndFollowTheSelection() throws Exception {
        SearchActivity search = start(SearchActivity.class, new Intent());
        CategoryView view = (CategoryView) search.findViewById(R.id.category_view);
        List<ToggleLabel> labels = view.getCategories();
        // The view makes one label fewer than the categories array has entries.
        assertEquals(search.getResources().getStringArray(R.array.categories).length - 1, labels.size());

        TextView first = (TextView) view.getChildAt(0);
        first.performClick();
        assertTrue(labels.get(0).isSelected());
        // A selected label uses the primary green text colour; tapping again clears it and turns
        // it gray.
        assertEquals(search.getResources().getColor(R.color.primary_green), first.getCurrentTextColor());
        first.performClick();
        assertFalse(labels.get(0).isSelected());
        assertEquals(search.getResources().getColor(R.color.gray), first.getCurrentTextColor());

        view.selectAll();
        // setSelection with two flags changes only the first two labels, so the third keeps the
        // selection from selectAll.
        view.setSelection(new boolean[] {false, true});
        assertFalse(labels.get(0).isSelected());
        assertTrue(labels.get(1).isSelected());
        assertTrue(labels.get(2).isSelected());
        view.deselectAll();
        for (ToggleLabel label : labels) {
            assertFalse(label.isSelected());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedTransformationLeavesTheMarginClear() throws Exception {
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        BitmapPoolAdapter pool = new BitmapPoolAdapter();
        // With arguments 20 and 5 on a 100 by 100 red source, the centre and x=5 on the middle row
        // stay red, while x=2 on that row and the corner point (7,7) become transparent.
        RoundedTransformation rounded = new RoundedTransformation(pool, 20, 5);
        Resource<Bitmap> result = rounded.transform(BitmapResource.obtain(source, pool), 100, 100);
        Bitmap output = result.get();
        assertEquals(Color.RED, output.getPixel(50, 50));
        assertEquals(Color.RED, output.getPixel(5, 50));
        assertEquals(Color.TRANSPARENT, output.getPixel(2, 50));
        assertEquals(Color.TRANSPARENT, output.getPixel(7, 7));
        // Glide keys transformed results by this id, so a different second argument must give a
        // different id.
        assertNotEquals(rounded.getId(), new RoundedTransformation(pool, 20, 6).getId());
    }
}
