package app.editphoto;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlabex.musicvideomaker.fragment.BaseFragment;
import com.garlabex.musicvideomaker.fragment.CropFragment;

import net.garlabex.image.video.R;

/**
 * The edit tool: turns the photo a quarter left or right, or mirrors it left-right (flip left or
 * right) or top-bottom (flip top or down), or opens the crop screen over the editor. Each tap works
 * on the photo that the listener shows at that moment, which its Undo and Reset may have changed,
 * and hands the new photo to it.
 */
public class EditToolFragment extends BaseFragment implements View.OnClickListener {
    private static final int[] BUTTONS = {R.id.btn_rotate_left, R.id.btn_rotate_right, R.id.btn_flip_left,
            R.id.btn_flip_right, R.id.btn_flip_top, R.id.btn_flip_down, R.id.btn_crop};
    private OnEditToolListener listener;

    /**
     * The photo shown when the tool opens is not kept: each tap asks the listener for the current one.
     */
    public static EditToolFragment newInstance(Bitmap bitmap, OnEditToolListener listener) {
        EditToolFragment fragment = new EditToolFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_edit_icon, container, false);
    }

    @Override
    public void initViews() {
        // The shared row's opacity button belongs to the sticker panel.
        findView(R.id.button_thug_life).setVisibility(View.GONE);
        for (int id : BUTTONS) {
            findView(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Bitmap bitmap = listener.getCurrentBitmap();
        if (v.getId() == R.id.btn_crop) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_editor, CropFragment.newInstance(bitmap, cropped -> {
                        listener.onBitmapCropped(cropped);
                        requireActivity().getSupportFragmentManager().popBackStack();
                    })).addToBackStack(null).commit();
            return;
        }
        Matrix matrix = new Matrix();
        int id = v.getId();
        if (id == R.id.btn_rotate_left || id == R.id.btn_rotate_right) {
            matrix.setRotate(id == R.id.btn_rotate_left ? -90 : 90);
        } else if (id == R.id.btn_flip_left || id == R.id.btn_flip_right) {
            matrix.setScale(-1, 1);
        } else {
            matrix.setScale(1, -1);
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        listener.onBitmapChanged(bitmap);
    }

    public interface OnEditToolListener extends EffectPanel.OnEffectListener {
        void onBitmapChanged(Bitmap bitmap);

        Bitmap getCurrentBitmap();
    }
}
