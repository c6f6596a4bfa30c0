/*
 * Shows the thumbs list as a row. A tap on the thumbnail at index i opens a StickerListFragment in
 * containerId, replacing this picker. That fragment holds the group stored under "sticker" + (i +
 * 1) in StickerCache and is given the same listener.
 */
package app.editphoto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlabex.musicvideomaker.fragment.BaseFragment;
import com.garlabex.musicvideomaker.fragment.StickerListFragment;

import net.garlabex.image.video.R;

import java.util.ArrayList;

/**
 * The sticker picker: one thumbnail a group of StickerCache. A tap opens that group's images in
 * containerId, in place of this picker.
 */
public class StickerFragment extends BaseFragment {

    /**
     * One path for each group, in group order, so thumbnail 0 stands for sticker1.
     */
    private ArrayList<String> thumbs;
    private StickerListFragment.OnStickerListener listener;
    private int containerId;

    public static StickerFragment newInstance(Bundle args, ArrayList<String> thumbs,
                                              StickerListFragment.OnStickerListener listener, int containerId) {
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(args);
        fragment.thumbs = thumbs;
        fragment.listener = listener;
        fragment.containerId = containerId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_row, container, false);
    }

    @Override
    public void initViews() {
        // The tag holds the thumbnail's 0-based index while group keys start at 1, hence the + 1:
        // the third thumbnail opens sticker3. StickerCache.stickerMap must be filled before any
        // tap.
        StickerListFragment.showImages((LinearLayout) findView(R.id.layout_row), thumbs, v -> openFragment(
                StickerListFragment.newInstance(StickerCache.stickerMap.get("sticker" + ((int) v.getTag() + 1)), listener),
                containerId, 0));
    }
}
