package com.garlabex.musicvideomaker.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.musicvideomaker.service.ImageCreatorService;

import net.garlabex.image.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.editphoto.ThemeManager;
import app.editphoto.VideoTheme;

@RunWith(RobolectricTestRunner.class)
public class TransitionFragmentTest {

    public static class Host extends AppCompatActivity implements TransitionFragment.Listener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void setTransitionIndex(int index) {
            calls.add("index " + index);
        }

        @Override
        public void showLoaderBriefly() {
            calls.add("loader");
        }

        @Override
        public void maybeShowInterstitial(boolean force) {
        }
    }

    @Test
    public void aPickedThemeRestartsCreationWithIt() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        controller.get().setTheme(R.style.AppTheme);
        Host host = controller.setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TransitionFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = host.findViewById(R.id.rv_items);
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(VideoTheme.SLIDE_UP, ThemeManager.getInstance().getSelectedTheme());
        assertEquals("[index 2, loader]", host.calls.toString());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ImageCreatorService.class.getName(), started.getComponent().getClassName());
        assertEquals("SLIDE_UP", started.getStringExtra("selected_theme"));
    }
}
