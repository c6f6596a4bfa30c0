package app.editphoto;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garlabex.musicvideomaker.fragment.EffectFragment;
import com.garlabex.musicvideomaker.fragment.FrameFragment;
import com.garlabex.musicvideomaker.fragment.ImageListFragment;
import com.garlabex.musicvideomaker.fragment.MusicFragment;
import com.garlabex.musicvideomaker.fragment.TimeOptionFragment;
import com.garlabex.musicvideomaker.fragment.TransitionFragment;

/**
 * The preview's six tabs, in the order of their icons: transition, frame, effect, time, music and
 * edit photo.
 */
public class PreviewPagerAdapter extends FragmentPagerAdapter {
    /**
     * The tabs draw their own titles, so the context is not needed.
     */
    public PreviewPagerAdapter(FragmentManager manager, Context context) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TransitionFragment();
            case 1:
                return new FrameFragment();
            case 2:
                return new EffectFragment();
            case 3:
                return new TimeOptionFragment();
            case 4:
                return new MusicFragment();
            default:
                return new ImageListFragment();
        }
    }

    @Override
    public int getCount() {
        return 6;
    }
}
