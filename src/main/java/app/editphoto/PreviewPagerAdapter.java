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

import net.garlabex.image.video.R;

/**
 * The preview's six tabs, in the order of their icons: transition, frame, effect, time, music and
 * edit photo.
 */
public class PreviewPagerAdapter extends FragmentPagerAdapter {
    private static final int[] TITLES = {R.string.trainsition, R.string.frame, R.string.effect, R.string.time,
            R.string.music, R.string.edit_photo};
    private final Context context;

    public PreviewPagerAdapter(FragmentManager manager, Context context) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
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
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }
}
