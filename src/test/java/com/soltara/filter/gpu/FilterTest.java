/*
 * Checks the photo filters on a uniform 4x4 orange bitmap with the rgb values 200, 100 and 50:
 * FilterTask, GpuFilter, BackgroundFilter and the PhotoFilterFragment picker. Results go into a
 * list through collect, which also records whether any result arrived off the main thread.
 * awaitResult then polls while it idles the main looper, and checks how many results have come and
 * on which thread. The expected pixel values are worked out from the input colour in the comments
 * next to them.
 */
package com.soltara.filter.gpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.filter.PhotoFilterFragment;

import core.FilterOp;

import net.garlabex.image.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {
    private final Bitmap input = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    private final List<Bitmap> results = new ArrayList<>();
    /**
     * Sticky: once set, it stays true, so a single result delivered off the main thread fails
     * every later awaitResult.
     */
    private boolean offMain;

    {
        input.eraseColor(Color.rgb(200, 100, 50));
    }

    private void collect(Bitmap result) {
        offMain |= Looper.myLooper() != Looper.getMainLooper();
        results.add(result);
    }

    private static void waitFor(BooleanSupplier ready) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about 5 seconds, and idles the main looper each time
        // so that posted deliveries run. It returns without failing, and the caller's asserts
        // report a timeout.
        for (int i = 0; i < 500 && !ready.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Bitmap awaitResult(int count) throws InterruptedException {
        waitFor(() -> results.size() >= count);
        // Asserting the exact count also catches a result delivered more than once.
        assertEquals(count, results.size());
        assertTrue("delivered on the main thread", !offMain);
        return results.get(count - 1);
    }

    private static void assertPixels(Bitmap bitmap, int r, int g, int b) {
        // Every pixel of the input is the same, so the corner pixel stands for the whole image.
        // Each channel is allowed an error of 1.
        int c = bitmap.getPixel(3, 3);
        assertEquals(4, bitmap.getWidth());
        assertEquals(r, Color.red(c), 1);
        assertEquals(g, Color.green(c), 1);
        assertEquals(b, Color.blue(c), 1);
        assertEquals(255, Color.alpha(c));
    }

    @Test
    public void filterTaskGivesTheFilterAtItsStrengthOrTheInputForNoFilter() throws Exception {
        FilterOp gray = FilterFactory.createFilter(null, FilterType.GRAYSCALE);
        gray.setStrength(0.5f);
        FilterTask.applyFilter(input, gray, this::collect);
        // Luma 0.213*200 + 0.715*100 + 0.072*50 = 117.7, halfway from each channel.
        assertPixels(awaitResult(1), 159, 109, 84);

        FilterTask.applyFilter(input, FilterFactory.createFilter(null, FilterType.NOFILTER), this::collect);
        assertEquals(input.getPixel(0, 0), awaitResult(2).getPixel(0, 0));
    }

    @Test
    public void gpuFilterAnswersOnceWithItsResultAndKeepsItUntilRelease() throws Exception {
        GpuFilter filter = new GpuFilter();
        filter.setSourceBitmap(input);
        filter.setFilterType(FilterType.SEPIA);
        filter.setIntensity(40);
        filter.applyFilter(this::collect);
        Bitmap sepia = awaitResult(1);
        // Full sepia is (164.95, 146.8, 114.35); 40% of the way there.
        assertPixels(sepia, 186, 119, 76);

        filter.setFilterType(FilterType.INVERT);
        filter.applyFilter(this::collect);
        // Changing the type does not recompute: the filter hands back the same sepia bitmap
        // instance as before.
        assertSame(sepia, awaitResult(2));

        filter.release();
        assertTrue(sepia.isRecycled());
        filter.applyFilter(this::collect);
        // After release the new INVERT type is applied, still at intensity 40: 200 + 0.4 × (55 −
        // 200) = 142, 100 + 0.4 × (155 − 100) = 122, 50 + 0.4 × (205 − 50) = 112.
        assertPixels(awaitResult(3), 142, 122, 112);
    }

    @Test
    public void backgroundFilterPostsToTheThreadThatMadeIt() throws Exception {
        HandlerThread thread = new HandlerThread("maker");
        thread.start();
        GpuFilter invert = new GpuFilter();
        invert.setFilterType(FilterType.INVERT);
        CountDownLatch done = new CountDownLatch(1);
        Thread[] on = new Thread[1];
        // applyAsync is called from the HandlerThread, so the callback must come back on that
        // thread and not on the main one.
        new Handler(thread.getLooper()).post(() -> BackgroundFilter.applyAsync(null, input, invert, null, null, result -> {
            on[0] = Thread.currentThread();
            results.add(result);
            done.countDown();
        }));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertSame(thread, on[0]);
        // Each channel is 255 minus the input: 255 − 200 = 55, 255 − 100 = 155, 255 − 50 = 205.
        assertPixels(results.get(0), 55, 155, 205);
        thread.quit();
    }

    @Test
    public void filterToolShowsPreviewsAndHandsOnTheTappedFilter() throws Exception {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup inflates the AppCompat views.
        host.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = host.setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PhotoFilterFragment.newInstance(input, this::collect)).commitNow();
        RecyclerView list = activity.findViewById(R.id.rv_filter);
        // Waits until the second row exists and its preview bitmap has been set, since previews
        // arrive after the list is laid out.
        waitFor(() -> list.getChildCount() > 1 && preview(list).getDrawable() != null);
        // The list has one row for each FilterType.
        assertEquals(FilterType.values().length, list.getAdapter().getItemCount());
        // The second entry is GRAYSCALE: luma 117.7 on every channel.
        assertPixels(((BitmapDrawable) preview(list).getDrawable()).getBitmap(), 118, 118, 118);

        list.getChildAt(1).performClick();
        // Tapping the row passes the grayscale result to the fragment's callback: 117.7 rounds to
        // 118 on every channel.
        assertPixels(awaitResult(1), 118, 118, 118);
    }

    private static ImageView preview(RecyclerView list) {
        return list.getChildAt(1).findViewById(R.id.iv_filter_preview);
    }
}
