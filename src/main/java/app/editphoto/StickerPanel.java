package app.editphoto;

import com.garlabex.musicvideomaker.fragment.StickerListFragment;

/**
 * The sticker tool's side of the editor: StickerFragment and StickerListFragment, opened from the
 * editor's menu, hand the chosen sticker's asset path to its listener.
 */
public final class StickerPanel {

    public interface OnStickerListener extends StickerListFragment.OnStickerListener {
    }
}
