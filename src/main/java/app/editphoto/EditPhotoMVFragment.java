/*
 * Runs a photo editor screen over one loaded photo. A working bitmap sits in an ImageView, and the
 * fragment keeps an undo history of up to six bitmaps. The menu opens overlay, filter, adjust,
 * edit, text and sticker tools into a shared container. Each tool returns a new bitmap through a
 * listener callback, which pushes it to history and shows it. Stickers and texts are items on a
 * CollageView laid over the image, and their select, edit, deselect and dismiss callbacks open or
 * pop the matching tool panel. Saving draws the bitmap and every item, converted from view to
 * bitmap coordinates, into one output bitmap for the save dialog.
 */
package app.editphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.filter.PhotoFilterFragment;
import com.garlabex.core.InterstitialAds;
import com.garlabex.musicvideomaker.edit.photo.make.EditPhotoMVActivity;
import com.garlabex.musicvideomaker.edit.photo.make.custom.text.CollageItem;
import com.garlabex.musicvideomaker.edit.photo.make.custom.text.CollageSticker;
import com.garlabex.musicvideomaker.edit.photo.make.custom.text.CollageText;
import com.garlabex.musicvideomaker.edit.photo.make.custom.text.CollageView;
import com.garlabex.musicvideomaker.fragment.BaseFragment;
import com.garlabex.musicvideomaker.fragment.PickerFragment;
import com.garlabex.musicvideomaker.fragment.StickerListFragment;
import com.garlabex.musicvideomaker.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.garlabex.image.video.R;

public class EditPhotoMVFragment extends BaseFragment implements MenuAdapter.OnMenuSelectListener, PhotoFilterFragment.OnFilterListener, View.OnClickListener, OverlayFragment.OnOverlayListener, TransformPanel.OnTransformListener, PickerFragment.OnPickerListener, AdjustFragment.OnAdjustListener, EditToolFragment.OnEditToolListener, ColorPanel.OnColorListener, CollageItem.OnItemListener, StickerPanel.OnStickerListener, SaveBitmapTask.OnSaveListener, TextPanel.OnTextListener, CollageMenuFragment.OnCollageMenuListener, ShapePanel.OnShapeListener, EffectPanel.OnEffectListener, HomeFragment.OnHomeListener, SaveFragment.OnSaveListener, TextInputFragment.OnTextInputListener {
    /**
     * Filled only by renderCollage, with each sticker's bitmap, bitmap-space matrix and alpha from
     * the latest render.
     */
    private ArrayList<StickerItem> stickerItems = new ArrayList<>();
    /**
     * Each text created by addTextItem is added here as well as to collageView.
     */
    private ArrayList<CollageText> textItems = new ArrayList<>();
    /**
     * Filled only by renderCollage, with each text item's bitmap, bitmap-space matrix and paint
     * from the latest render.
     */
    private ArrayList<OverlayItem> overlayItems = new ArrayList<>();
    /**
     * Undo stack of working bitmaps, oldest at index 0. After initViews, a tool callback or a
     * reset, the last entry is currentBitmap. pushHistory caps it at six entries.
     */
    private List<Bitmap> bitmapHistory = new ArrayList<>();
    private ImageView collageImage;
    private EditText editText;
    /**
     * Values for openMode. onPhotoPicked branches on MODE_ADD and MODE_PICK, and every other value
     * is ignored there.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_ADD = 1;
    private static final int MODE_PICK = 2;
    private static final int MENU_TEXT = 4;
    private static final int MENU_STICKER = 5;
    private MenuAdapter menuAdapter;
    private RecyclerView recycler;
    private CollageView collageView;
    private String photoPath;
    /**
     * The image that tools receive, that save renders onto and that getScaleRatio measures. Tool
     * callbacks, undo and reset replace it.
     */
    private Bitmap currentBitmap;
    private static final int STATE_NONE = 0;
    /**
     * The photo as first loaded in initViews. Reset makes it current again.
     */
    private Bitmap originalBitmap;
    private int openMode = MODE_DEFAULT;
    private static final int MODE_FILTER = 3;

    /**
     * Called from onDestroy, so after the fragment is destroyed none of these bitmaps may be
     * drawn.
     */
    private void recycleBitmaps() {
        if (originalBitmap != null) {
            originalBitmap.recycle();
        }
        if (currentBitmap != null) {
            currentBitmap.recycle();
        }
        if (bitmapHistory != null && !bitmapHistory.isEmpty()) {
            for (Bitmap bitmap : bitmapHistory) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Flattens the edit into a new ARGB_8888 bitmap the size of currentBitmap. It draws
     * currentBitmap at the origin, then each CollageView item in list order, so later items land
     * on top. Item matrices are in view pixels, so each is converted with getStickerMatrix and
     * getScaleRatio before drawing.
     */
    private Bitmap renderCollage() {
        ArrayList<CollageItem> items = collageView.getListItem();
        // stickerItems and overlayItems are rebuilt on every render, so they only hold the stickers
        // and texts from the latest save.
        stickerItems.clear();
        overlayItems.clear();

        TextPaint paint = new TextPaint();
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Bitmap result = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Clears no flags and adds bitmap filtering to every draw on this canvas, so item bitmaps
        // scaled up by the ratio are smoothed.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(currentBitmap, 0f, 0f, mPaint);
        for (int i = 0; i < items.size(); i++) {
            CollageItem collageItem = items.get(i);
            if (collageItem instanceof CollageSticker) {
                stickerItems.add(new StickerItem(collageItem.getBitmap(), getStickerMatrix(collageItem.getMatrix(), getScaleRatio()),
                        ((CollageSticker) collageItem).getAlpha()));
                // mPaint is shared by all stickers, so each sticker sets its own alpha before it
                // is drawn.
                mPaint.setAlpha(((CollageSticker) collageItem).getAlpha());
                canvas.drawBitmap(collageItem.getBitmap(), getStickerMatrix(collageItem.getMatrix(), getScaleRatio()), mPaint);
            } else if (collageItem instanceof CollageText) {
                overlayItems.add(new OverlayItem(collageItem.getBitmap(), getStickerMatrix(collageItem.getMatrix(), getScaleRatio()),
                        ((CollageText) collageItem).getPaint()));
                // Only color, typeface and shader are copied from the text item's paint into the
                // shared TextPaint. Each text overwrites all three, and a null shader clears any
                // texture left by the previous text.
                paint.setColor(((CollageText) collageItem).getPaint().getColor());
                paint.setTypeface(((CollageText) collageItem).getPaint().getTypeface());
                paint.setShader(((CollageText) collageItem).getPaint().getShader());
                canvas.drawBitmap(collageItem.getBitmap(), getStickerMatrix(collageItem.getMatrix(), getScaleRatio()), paint);
            }
        }
        return result;
    }

    private void showBitmap(Bitmap bitmap) {
        collageImage.setImageBitmap(bitmap);
    }

    /**
     * OK puts originalBitmap back on screen and restarts history with it as the only entry, so
     * every tool edit since loading is dropped. Cancel changes nothing. Stickers and texts on
     * collageView are not touched.
     */
    private void showConfirmDialog(@NonNull String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogThemeWhite);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showBitmap(originalBitmap);
                currentBitmap = originalBitmap;
                if (bitmapHistory != null) {
                    bitmapHistory.clear();
                    bitmapHistory.add(currentBitmap);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * The list order fixes the positions that onMenuSelected switches on: 0 overlay, 1 filter, 2
     * adjust, 3 edit, 4 text, 5 sticker. Reordering it means changing that switch and MENU_TEXT
     * and MENU_STICKER too.
     */
    private List<MenuItem> buildMenuItems() {
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(getString(R.string.overlay), R.drawable.ic_overlay));
        items.add(new MenuItem(getString(R.string.filter), R.drawable.ic_filter));
        items.add(new MenuItem(getString(R.string.adjust), R.drawable.ic_adjust));
        items.add(new MenuItem(getString(R.string.edit), R.drawable.ic_edit_pt_2));
        items.add(new MenuItem(getString(R.string.text), R.drawable.ic_text));
        items.add(new MenuItem(getString(R.string.sticker), R.drawable.ic_sticker));
        return items;
    }

    /**
     * Needs recycler from bindViews. Taps come back to onMenuSelected because this fragment is the
     * adapter's listener.
     */
    private void setupMenu() {
        menuAdapter = new MenuAdapter(activity, buildMenuItems());
        menuAdapter.setOnMenuSelectListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(menuAdapter);
    }

    /**
     * All four buttons route to onClick, which tells them apart by view id.
     */
    private void bindButtons() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save_photo).setOnClickListener(this);
        findViewById(R.id.btn_undo).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
    }

    /**
     * Bitmap pixels per view pixel, measured on width only, and the same ratio is used vertically.
     * For example, a 1080 px wide bitmap in a 540 px wide collageView gives 2.0. A collageView of
     * width 0 gives an infinite float.
     */
    private float getScaleRatio() {
        return (float) currentBitmap.getWidth() / collageView.getWidth();
    }

    /**
     * Builds asset paths of the form sticker/<index>/<n>.png, with n running from 1 up to the
     * group's count. The counts are 15, 14, 22, 16, 9 and 10 for indexes 1 to 6. Any other index
     * returns an empty list.
     */
    private ArrayList<String> getStickerPaths(int index) {
        ArrayList<String> stickers = new ArrayList<>();
        switch (index) {
            case 1:
                stickers.clear();
                for (int i = 1; i <= 15; i++) {
                    stickers.add("sticker/1/" + i + ".png");
                }
                break;
            case 2:
                stickers.clear();
                for (int i = 1; i <= 14; i++) {
                    stickers.add("sticker/2/" + i + ".png");
                }
                break;
            case 3:
                stickers.clear();
                for (int i = 1; i <= 22; i++) {
                    stickers.add("sticker/3/" + i + ".png");
                }
                break;
            case 4:
                stickers.clear();
                for (int i = 1; i <= 16; i++) {
                    stickers.add("sticker/4/" + i + ".png");
                }
                break;
            case 5:
                stickers.clear();
                for (int i = 1; i <= 9; i++) {
                    stickers.add("sticker/5/" + i + ".png");
                }
                break;
            case 6:
                stickers.clear();
                for (int i = 1; i <= 10; i++) {
                    stickers.add("sticker/6/" + i + ".png");
                }
                break;
        }
        return stickers;
    }

    /**
     * Drops the oldest entry before adding once the list holds six. For example, a list of 6 goes
     * to 5 and then back to 6, so only the last six bitmaps can be undone to.
     */
    private void pushHistory(Bitmap bitmap) {
        if (bitmapHistory.size() >= 6) {
            bitmapHistory.remove(0);
        }
        bitmapHistory.add(bitmap);
    }

    /**
     * Forces the soft keyboard up for the text dialog's EditText. showTextInputDialog calls it
     * right after showing the dialog.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Opens the text tool menu in the edit container, with this fragment as its three listeners.
     * It is added to the back stack under its class name, so a later pop returns to the panel
     * beneath. onItemDeselected and onItemDismissed look for this fragment type when closing it.
     */
    private void showCollageMenu() {
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.menu_up,
                        R.anim.menu_down,
                        R.anim.menu_pop_enter,
                        R.anim.menu_pop_exit)
                .replace(R.id.container_edit_photo, CollageMenuFragment.newInstance(R.id.collage_view_mv,
                        this,
                        this,
                        this))
                .addToBackStack(CollageMenuFragment.class.getSimpleName())
                .commit();
    }

    /**
     * Must run before setupMenu and before any use of collageView or collageImage. initViews calls
     * it first.
     */
    private void bindViews() {
        recycler = (RecyclerView) findViewById(R.id.recycle_menu_bottom);
        collageImage = (ImageView) findViewById(R.id.img_container_collage);
        collageView = (CollageView) findViewById(R.id.collage_view_mv);
    }

    /**
     * Acts on the current item when it is a CollageSticker. The sticker tool can still show with
     * no sticker selected, under another panel that was open when the sticker was let go; then
     * this does nothing. The same holds for the other move, rotate and resize callbacks. Each move
     * step is 5 px.
     */
    @Override
    public void moveLeft() {
        if (!(collageView.getCurrentItem() instanceof CollageSticker)) {
            return;
        }
        CollageSticker stickerItem = (CollageSticker) collageView.getCurrentItem();
        stickerItem.move(3, -5, 0);
        collageView.invalidate();
    }

    /**
     * The order matters: views and buttons first, then the menu, then the photo. The loaded photo
     * is original, current and the single history entry at once. Sticker groups are registered in
     * StickerCache under sticker1 to sticker6 last, and menu position 5 reads them from there.
     */
    @Override
    public void initViews() {
        bindViews();
        bindButtons();
        setupMenu();
        // Passes the screen width and height to the loader along with the photo path set by
        // newInstance.
        originalBitmap = new ImageLoader(requireActivity()).load(photoPath, DisplayUtils.getScreenWidth(activity),
                DisplayUtils.getScreenHeight(activity));
        currentBitmap = originalBitmap;
        pushHistory(currentBitmap);
        showBitmap(originalBitmap);
        Map<String, List<String>> map = new HashMap<>();
        for (int i = 1; i <= 6; i++) {
            map.put("sticker" + i, getStickerPaths(i));
        }
        StickerCache.setStickerMap(map);
    }

    /**
     * Adds 20 to the given value before rotating. For example, 0 rotates by 20 and -40 rotates by
     * -20. The same current-item guard as the move methods applies.
     */
    @Override
    public void rotateItem(int rotate) {
        if (!(collageView.getCurrentItem() instanceof CollageSticker)) {
            return;
        }
        CollageSticker stickerItem = (CollageSticker) collageView.getCurrentItem();
        stickerItem.rotate(rotate + 20);
        collageView.invalidate();
    }

    /**
     * Uses resizeBy with a fixed step of 2 (scaleDown uses -2). growItem and shrinkItem instead
     * multiply by 1.05 and 0.95, so growing then shrinking gives 0.9975, not exactly 1.
     */
    @Override
    public void scaleUp() {
        if (!(collageView.getCurrentItem() instanceof CollageSticker)) {
            return;
        }
        CollageSticker stickerItem = (CollageSticker) collageView.getCurrentItem();
        stickerItem.resizeBy(2);
        collageView.invalidate();
    }

    /**
     * Clears any shader first, so a texture set by onTextureSelected does not hide the new solid
     * color. A NullPointerException inside the block, such as from a null current item, is
     * swallowed and nothing changes.
     */
    @Override
    public void setTextColor(int color) {
        try {
            if (collageView.getCurrentItem().getType() == CollageItem.Type.TEXT) {
                CollageText collageText = (CollageText) collageView.getCurrentItem();
                collageText.setShader(null);
                collageText.setColor(color);
                collageView.invalidate();
            }
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void scaleDown() {
        if (!(collageView.getCurrentItem() instanceof CollageSticker)) {
            return;
        }
        CollageSticker stickerItem = (CollageSticker) collageView.getCurrentItem();
        stickerItem.resizeBy(-2);
        collageView.invalidate();
    }

    @Override
    public void onMenuSelected(int position) {
        // Shows an interstitial on about one selection in three, chosen by the current time in
        // milliseconds mod 3. Positions equal to MENU_TEXT (4) and MENU_STICKER (5) never trigger
        // it; in buildMenuItems these are the text and sticker entries.
        if (System.currentTimeMillis() % 3 == 0) {
            if (!(position == MENU_TEXT || position == MENU_STICKER)) {
                InterstitialAds.show();
            }
        }
        // Cases follow buildMenuItems. Cases 0 to 3 slide a tool in from the right, give it
        // currentBitmap and this fragment as listener. The tool's new bitmap comes back through
        // one of the bitmap callbacks below, which all push history and redisplay.
        switch (position) {
            case 0:
                Bundle bundle = new Bundle();
                bundle.putString("OVERLAY", "TEXTURE");
                OverlayFragment overlayFragment = OverlayFragment.newInstance(bundle, this, currentBitmap);
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right,
                                R.anim.exit_to_left,
                                R.anim.enter_from_left,
                                R.anim.exit_to_right)
                        .replace(R.id.container_edit_photo, overlayFragment)
                        .addToBackStack("FilterFragment")
                        .commit();
                break;
            case 1:
                PhotoFilterFragment filterFragment = PhotoFilterFragment.newInstance(currentBitmap, this);
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right,
                                R.anim.exit_to_left,
                                R.anim.enter_from_left,
                                R.anim.exit_to_right)
                        .replace(R.id.container_edit_photo, filterFragment)
                        .addToBackStack("FilterFragment")
                        .commit();
                break;
            case 2:
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right,
                                R.anim.exit_to_left,
                                R.anim.enter_from_left,
                                R.anim.exit_to_right)
                        .replace(R.id.container_edit_photo, AdjustFragment.newInstance(this, currentBitmap))
                        .addToBackStack("AdjustFragment")
                        .commit();
                break;
            case 3:
                EditToolFragment editFragment = EditToolFragment.newInstance(currentBitmap, this);
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right,
                                R.anim.exit_to_left,
                                R.anim.enter_from_left,
                                R.anim.exit_to_right)
                        .replace(R.id.container_edit_photo, editFragment)
                        .addToBackStack("FilterFragment")
                        .commit();
                break;
            case 4:
                // Opens the text input with no text in add mode. The result arrives in
                // onTextConfirmed.
                showTextFragment("", false);
                break;
            case 5:
                ArrayList<String> thumbs = new ArrayList<>();
                // Uses the first path of each of the six groups as that group's thumbnail. This
                // relies on initViews having filled StickerCache under the keys sticker1 to
                // sticker6; a missing key returns null and throws here.
                for (int i = 1; i <= 6; i++) {
                    thumbs.add(StickerCache.stickerMap.get("sticker" + i).get(0));
                }
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.menu_up,
                                R.anim.menu_down,
                                R.anim.menu_pop_enter,
                                R.anim.menu_pop_exit)
                        .replace(R.id.container_edit_photo, StickerFragment.newInstance(null,
                                thumbs,
                                this,
                                R.id.container_edit_photo))
                        .addToBackStack(StickerListFragment.class.getSimpleName())
                        .commit();
                break;
        }
    }

    @Override
    public void closeActivity() {
        requireActivity().finish();
    }

    /**
     * Same current-item check and NullPointerException swallowing as setTextColor.
     */
    @Override
    public void setTextSize(int size) {
        try {
            if (collageView.getCurrentItem().getType() == CollageItem.Type.TEXT) {
                CollageText collageText = (CollageText) collageView.getCurrentItem();
                collageText.setTextSize(size);
                collageView.invalidate();
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Undoes within CollageView, separate from the bitmap history that the undo button walks. A
     * NullPointerException is printed and otherwise ignored.
     */
    public void undoCollage() {
        try {
            collageView.undo();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void moveRight() {
        if (!(collageView.getCurrentItem() instanceof CollageSticker)) {
            return;
        }
        CollageSticker stickerItem = (CollageSticker) collageView.getCurrentItem();
        // moveUp passes 1, moveDown 2, moveLeft 3 and moveRight 4 as the first argument, each with
        // a 5 px offset. View y grows downward, so down uses +5 and up uses -5.
        stickerItem.move(4, 5, 0);
        collageView.invalidate();
    }

    @Override
    public void moveDown() {
        if (!(collageView.getCurrentItem() instanceof CollageSticker)) {
            return;
        }
        CollageSticker stickerItem = (CollageSticker) collageView.getCurrentItem();
        stickerItem.move(2, 0, 5);
        collageView.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset:
                // Reset is offered only when history holds more than the single starting entry,
                // that is, after at least one tool edit.
                if (bitmapHistory != null && bitmapHistory.size() > 1) {
                    showConfirmDialog(activity.getString(R.string.return_default));
                }
                break;
            case R.id.btn_save_photo:
                // The flattened bitmap goes to the save dialog. Its listener callback here then
                // runs SaveBitmapTask with openMode.
                Bitmap collage = renderCollage();
                SaveFragment.newInstance(this, collage)
                        .show(requireActivity().getSupportFragmentManager(), SaveFragment.class.getSimpleName());
                break;
            case R.id.btn_undo:
                // Steps back one entry. For example, history [A, B, C] with C current sets B as
                // current and leaves [A, B]. With one entry nothing happens, so the loaded or
                // reset image is never undone past.
                if (bitmapHistory != null && bitmapHistory.size() >= 2) {
                    currentBitmap = bitmapHistory.get(bitmapHistory.size() - 2);
                    showBitmap(currentBitmap);
                    bitmapHistory.remove(bitmapHistory.size() - 1);
                }
                break;
            case R.id.btn_back:
                returnToHome();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_photo_mv, container, false);
    }

    /**
     * This is the only place the bitmaps are recycled, and it runs after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleBitmaps();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        // editText exists only after showTextInputDialog has run. Hiding the keyboard before super
        // keeps it from staying up after the screen stops.
        if (editText != null) hideKeyboard(editText);
        super.onStop();
    }

    @Override
    public void shrinkItem() {
        if (!(collageView.getCurrentItem() instanceof CollageSticker)) {
            return;
        }
        CollageSticker stickerItem = (CollageSticker) collageView.getCurrentItem();
        stickerItem.scale(0.95f);
        collageView.invalidate();
    }

    @Override
    public void moveUp() {
        if (!(collageView.getCurrentItem() instanceof CollageSticker)) {
            return;
        }
        CollageSticker stickerItem = (CollageSticker) collageView.getCurrentItem();
        stickerItem.move(1, 0, -5);
        collageView.invalidate();
    }

    @Override
    public void growItem() {
        if (!(collageView.getCurrentItem() instanceof CollageSticker)) {
            return;
        }
        CollageSticker stickerItem = (CollageSticker) collageView.getCurrentItem();
        stickerItem.scale(1.05f);
        collageView.invalidate();
    }

    /**
     * The item gets this fragment as listener, so its select, edit, deselect and dismiss events
     * reach the callbacks here. The sticker is a same-size, unfiltered scaled copy of the asset
     * bitmap, placed using collageView's height.
     */
    private void addStickerFromAsset(String path) {
        CollageSticker item = new CollageSticker(collageView);
        item.setListener(this);

        Bitmap bitmap = BitmapUtils.loadFromAsset(getResources(), path);
        item.setBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false));
        collageView.addItem(item, collageView.getHeight());
        collageView.invalidate();
    }

    /**
     * New texts start white. They are placed using collageView's height like stickers and also
     * recorded in textItems.
     */
    private void addTextItem(String text) {
        CollageText item = new CollageText(collageView);
        item.setListener(this);
        item.setText(text);
        item.setColor(getActivity().getResources().getColor(android.R.color.white));

        textItems.add(item);
        collageView.addItem(item, collageView.getHeight());
        collageView.invalidate();
    }

    /**
     * Both values are written straight to fields and must be set before initViews runs.
     */
    public static EditPhotoMVFragment newInstance(String photoPath, int openMode) {
        EditPhotoMVFragment fragment = new EditPhotoMVFragment();
        fragment.photoPath = photoPath;
        fragment.openMode = openMode;
        return fragment;
    }

    @Override
    public void saveBitmap(Bitmap bitmap) {
        SaveBitmapTask task = new SaveBitmapTask(getActivity(), bitmap, openMode);
        task.setListener(this);
        task.execute();
    }

    @Override
    public void onBitmapUpdated(Bitmap bitmap) {
        pushHistory(bitmap);
        currentBitmap = bitmap;
        showBitmap(currentBitmap);
    }

    /**
     * Builds a single-line EditText with 15sdp side margins inside a FrameLayout, for use as a
     * dialog view. The EditText is kept in the field so onStop and onTextConfirmed can hide its
     * keyboard.
     */
    private void showTextInputDialog(String text, final boolean isEditing) {
        editText = new EditText(this.activity);
        editText.setTextColor(getResources().getColor(R.color.white));
        editText.setSingleLine();
        // mutate gives this EditText its own background state, so the orange tint does not spread
        // to other views that share the drawable.
        editText.getBackground().mutate().setColorFilter(getResources().getColor(R.color.color_organe), PorterDuff.Mode.SRC_ATOP);

        FrameLayout container = new FrameLayout(this.activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.leftMargin = getResources().getDimensionPixelSize(R.dimen._15sdp);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen._15sdp);
        editText.setLayoutParams(params);
        container.addView(editText);

        if (!text.isEmpty()) {
            editText.setText(text);
        }

        editText.requestFocus();
        Dialog alertDialog = new AlertDialog.Builder(this.activity, R.style.MyDialogTheme).setTitle("Enter text")
                .setView(container)
                .setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = String.valueOf(editText.getText());
                        // An empty entry shows a toast, but the dialog still closes below, because
                        // dismiss runs on both paths.
                        if (text.isEmpty()) {
                            Toast.makeText(activity, getString(R.string.must_no_be_empty), Toast.LENGTH_SHORT).show();
                        } else {
                            if (isEditing) {
                                ((CollageText) collageView.getCurrentItem()).setText(text);
                            } else {
                                // As in onTextConfirmed, the text menu is opened before the new
                                // item is added.
                                showCollageMenu();
                                addTextItem(text);
                            }
                        }
                        hideKeyboard(editText);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard(editText);
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog, so only Add or Cancel does, and
        // both hide the keyboard.
        alertDialog.setCancelable(false);
        alertDialog.show();
        showKeyboard();
    }

    @Override
    public void setTextOutline(int outline) {
        try {
            if (collageView.getCurrentItem().getType() == CollageItem.Type.TEXT) {
                CollageText collageText = (CollageText) collageView.getCurrentItem();
                collageText.setOutline(outline);
                collageView.invalidate();
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Clears focus before hiding, and uses the EditText's window token to find the keyboard to
     * close.
     */
    private void hideKeyboard(EditText editText) {
        if (editText == null) return;
        if (editText.isFocused()) {
            editText.clearFocus();
        }
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Unlike the other panels, this uses no custom animations. The same text and isEditing flag
     * come back in onTextConfirmed.
     */
    private void showTextFragment(String text, boolean isEditing) {
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_edit_photo, TextInputFragment.newInstance(this, text, isEditing))
                .addToBackStack(TextInputFragment.class.getSimpleName())
                .commit();
    }

    /**
     * The texture repeats on both axes, so text larger than the texture image is still filled. It
     * goes on the current item when that is a CollageText; the text tool can show with none.
     */
    @Override
    public void onTextureSelected(String imageUrl) {
        if (!(collageView.getCurrentItem() instanceof CollageText)) {
            return;
        }
        Bitmap textBitmap = BitmapUtils.loadFromAsset(getResources(), imageUrl);
        BitmapShader shader = new BitmapShader(textBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        ((CollageText) collageView.getCurrentItem()).setShader(shader);
        collageView.invalidate();
    }

    @Override
    public void onItemSelected(CollageItem item) {
        if (item instanceof CollageText) {
            showTextFragment(((CollageText) item).getText(), true);
        }
    }

    @Override
    public void onBitmapFiltered(Bitmap bitmap) {
        pushHistory(bitmap);
        currentBitmap = bitmap;
        showBitmap(currentBitmap);
    }

    /**
     * Turns a view-space item matrix into bitmap space, giving the same result as scaling the view
     * matrix by ratio about the origin. For example, with ratio 2 and a matrix that only
     * translates by (100, 50), the point (10, 10) maps in view to (110, 60). Here preScale gives
     * (20, 20), the matrix gives (120, 70) and the extra (100, 50) gives (220, 120), which is
     * twice (110, 60).
     */
    private Matrix getStickerMatrix(Matrix matrix, float ratio) {
        Matrix result = new Matrix(matrix);

        float[] f = new float[9];
        matrix.getValues(f);

        // x - > translate X
        float dx = f[Matrix.MTRANS_X];

        // y - > translate Y
        float dy = f[Matrix.MTRANS_Y];

        result.preScale(ratio, ratio);

        Matrix temp = new Matrix();
        // This shift is (ratio - 1) times the original translation. It scales the item's position
        // as well as its content, since preScale only scales the content.
        temp.setTranslate(dx * ratio - dx, dy * ratio - dy);
        result.postConcat(temp);

        return result;
    }

    @Override
    public void onBitmapCropped(Bitmap bitmap) {
        pushHistory(bitmap);
        currentBitmap = bitmap;
        showBitmap(currentBitmap);
    }

    /**
     * Closes the tool panel that belongs to the dismissed item's type: StickerToolFragment for
     * stickers, CollageMenuFragment for text. A panel of the other type is left open.
     */
    @Override
    public void onItemDismissed(CollageItem item) {
        Fragment cur = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_edit_photo);
        if (item instanceof CollageSticker) {
            // nếu menu thao tác đang hiện -> pop
            if (cur instanceof StickerToolFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        } else if (item instanceof CollageText) {
            // nếu menu thao tác đang hiện -> pop
            if (cur instanceof CollageMenuFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onItemAdded(CollageItem item) {

    }

    @Override
    public void onItemChanged(CollageItem item) {

    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd, String fontPath) {

    }

    @Override
    public void onBitmapSaved(Bitmap bitmap) {
        SaveBitmapTask task = new SaveBitmapTask(getActivity(), bitmap, openMode);
        task.setListener(this);
        task.execute();
    }

    /**
     * The back button routes here, showing the home dialog with this fragment as its listener.
     */
    public void returnToHome() {
        HomeFragment.newInstance(this)
                .show(requireActivity().getSupportFragmentManager(), HomeFragment.class.getSimpleName());
    }

    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        pushHistory(bitmap);
        currentBitmap = bitmap;
        showBitmap(currentBitmap);
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    @Override
    public void onItemEdit(CollageItem item, boolean isVideo) {
        Fragment cur = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_edit_photo);
        if (item instanceof CollageSticker) {
            if (cur instanceof StickerFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            } else if (cur instanceof StickerToolFragment) {
                return;
            }
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.menu_up,
                            R.anim.menu_down,
                            R.anim.menu_pop_enter,
                            R.anim.menu_pop_exit)
                    .replace(R.id.container_edit_photo, StickerToolFragment.newInstance(collageView, ((CollageSticker) item).getAlpha(), this))
                    .addToBackStack(StickerToolFragment.class.getSimpleName())
                    .commit();
        } else if (item instanceof CollageText) {
            if (cur instanceof CollageMenuFragment) {
                return;
            }
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.menu_up,
                            R.anim.menu_down,
                            R.anim.menu_pop_enter,
                            R.anim.menu_pop_exit)
                    .replace(R.id.container_edit_photo,
                            CollageMenuFragment.newInstance(R.id.collage_view_mv, this, this, this))
                    .addToBackStack(CollageMenuFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onBitmapAdjusted(Bitmap bitmap) {
        pushHistory(bitmap);
        currentBitmap = bitmap;
        showBitmap(currentBitmap);
    }

    @Override
    public void onStickerSelected(String imageUrl) {
        addStickerFromAsset(imageUrl);
    }

    @Override
    public void onItemDeselected(CollageItem item) {
        Fragment cur = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_edit_photo);
        if (item instanceof CollageSticker) {
            // nếu menu thao tác đang hiện -> pop
            if (cur instanceof StickerToolFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        } else if (item instanceof CollageText) {
            // nếu menu thao tác đang hiện -> pop
            if (cur instanceof CollageMenuFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * openMode comes from newInstance. MODE_ADD stores the picked image in the repository and
     * passes the path to the activity. MODE_PICK returns it as a result. Any other mode ignores the pick.
     */
    @Override
    public void onPhotoPicked(String path, String title) {
        switch (openMode) {
            case MODE_ADD: {
                ImageItem item = new ImageItem();
                item.path = path;
                item.title = title;
                item.timestamp = System.currentTimeMillis();
                // Size in bytes of the file at path. File.length gives 0 when the file does not
                // exist.
                item.size = new File(path).length();
                ImageRepository.getInstance(requireContext()).insert(item);
                ((EditPhotoMVActivity) requireActivity()).setPhotoResult(path, true);
                break;
            }
            case MODE_PICK: {
                Intent intent = new Intent();
                intent.putExtra("key_photo_path", path);
                intent.putExtra("key_photo_title", title);
                // The caller receives RESULT_OK with the path and title under these two extra
                // keys, and the activity then finishes.
                requireActivity().setResult(Activity.RESULT_OK, intent);
                requireActivity().finish();
                break;
            }
        }
    }

    /**
     * Empty text is rejected with a toast. When editing, the selected text item's words are
     * replaced, if it is still selected.
     * Otherwise the text menu is opened before the new item is added. hideKeyboard accepts a null
     * editText, which stays null unless showTextInputDialog has run.
     */
    @Override
    public void onTextConfirmed(String text, boolean isEditing) {
        if (text.isEmpty()) {
            Toast.makeText(activity, getString(R.string.must_no_be_empty), Toast.LENGTH_SHORT).show();
        } else {
            if (isEditing) {
                // The text may have been let go while its words were edited; then nothing changes.
                if (collageView.getCurrentItem() instanceof CollageText) {
                    ((CollageText) collageView.getCurrentItem()).setText(text);
                }
            } else {
                showCollageMenu();
                addTextItem(text);
            }
        }
        hideKeyboard(editText);
    }

    @Override
    public void setTextFont(Typeface font) {
        if (collageView.getCurrentItem() instanceof CollageText) {
            CollageText collageText = ((CollageText) collageView.getCurrentItem());
            collageText.setTypeface(font);
            collageView.invalidate();
        }
    }
}
