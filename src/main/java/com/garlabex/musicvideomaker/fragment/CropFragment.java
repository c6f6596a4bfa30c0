/*
 * Shows a bitmap passed in through newInstance in a crop view, lets the user choose a crop shape
 * from a row of buttons, and hands the cropped bitmap to a CropCallback when done is pressed.
 * Views are bound in onViewCreated, after the layout is inflated. The crop rectangle is saved into
 * the instance state and read back into frameRect when the fragment is re-created. A second path,
 * built from RxJava chains, loads an image by Uri after a storage permission check, then crops it
 * into a new MediaStore entry while a progress dialog fragment is shown. Static helpers supply the
 * save folder, the gallery entry and the file extension for a format.
 */
package com.garlabex.musicvideomaker.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.garlabex.image.video.R;

import app.editphoto.PermissionRequester;
import app.editphoto.MediaScanner;
import io.reactivex.functions.Action;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.SingleSource;

public class CropFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key that onSaveInstanceState writes the crop rectangle under and onViewCreated reads
     * it back from.
     */
    private static final String TAG_FRAME_RECT = "FrameRect";
    /**
     * Tag that showProgress adds the dialog under and hideProgress looks it up by.
     */
    private static final String TAG_PROGRESS_DIALOG = "ProgressDialog";
    private CropImageView cropImageView;

    private CropCallback callback;

    /**
     * Crop rectangle restored from saved state. It is null on a fresh start, and loadImage passes
     * it on as the initial frame.
     */
    private RectF frameRect = null;
    /**
     * Uri last given to loadImage. cropAndSave crops from it, so loadImage has to run first.
     */
    private Uri sourceUri = null;
    private AdView adView;

    /**
     * Set only by newInstance and shown in onViewCreated.
     */
    private Bitmap sourceBitmap;
    /**
     * Used both to compress the saved crop and, through getOutputUri, to pick the file extension
     * and MIME type, so the two always agree.
     */
    private Bitmap.CompressFormat saveFormat = Bitmap.CompressFormat.PNG;

    /**
     * Needs the inflated view, so it runs from onViewCreated. Every button sends its click to
     * onClick, which tells them apart by id.
     */
    private void bindViews() {
        cropImageView = getView().findViewById(R.id.cropImageView);

        getView().findViewById(R.id.buttonFitImage).setOnClickListener(this);
        getView().findViewById(R.id.button1_1).setOnClickListener(this);
        getView().findViewById(R.id.button2_3).setOnClickListener(this);
        getView().findViewById(R.id.button3_2).setOnClickListener(this);
        getView().findViewById(R.id.button3_4).setOnClickListener(this);
        getView().findViewById(R.id.button4_3).setOnClickListener(this);
        getView().findViewById(R.id.button4_5).setOnClickListener(this);
        getView().findViewById(R.id.button5_4).setOnClickListener(this);
        getView().findViewById(R.id.button5_7).setOnClickListener(this);
        getView().findViewById(R.id.button7_5).setOnClickListener(this);
        getView().findViewById(R.id.button9_16).setOnClickListener(this);
        getView().findViewById(R.id.button16_9).setOnClickListener(this);
        getView().findViewById(R.id.buttonCircle).setOnClickListener(this);

        getView().findViewById(R.id.btn_crop_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_crop_done).setOnClickListener(this);


    }


    /**
     * Returns the simplecropview folder under external storage, creating it if needed. It returns
     * an empty string when storage can't be written or the folder can't be made or written.
     */
    public static String getSaveFolder(){

        File defaultPath=null;
        File def= Environment.getExternalStorageDirectory();
        if(def.canWrite()){
            defaultPath = new File(def.getPath() + "/simplecropview");
        }

        // Because of the short-circuit ||, mkdirs is called only when the folder does not exist
        // yet.
        if (defaultPath != null && (defaultPath.exists() || defaultPath.mkdirs()) && defaultPath.canWrite()) {
            return defaultPath.getPath();
        }
        return "";
    }


    private void setupAd(){
        adView = getView().findViewById(R.id.crop_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Crops sourceUri and saves the result to a new gallery Uri. getOutputUri is called inside
     * flatMap, so the MediaStore row is created only after the crop succeeds. The work runs on the
     * io scheduler and the result arrives on the main thread, where the saved Uri is passed to
     * MediaScanner.
     */
    private Disposable cropAndSave() {
        Log.d("cropImage ", " " + sourceUri);
        return cropImageView
                .crop(sourceUri)
                .executeAsSingle()
                .flatMap(new Function<Bitmap, SingleSource<Uri>>() {
                    @Override
                    public SingleSource<Uri> apply(@NonNull Bitmap source) throws Exception {
                        return cropImageView.save(source).compressFormat(saveFormat).executeAsSingle(getOutputUri());

                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        showProgress();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideProgress();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Uri>() {
                    @Override
                    public void accept(@NonNull Uri uri) throws Exception {
                        MediaScanner.scanFile(getActivity(), uri);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Does nothing when the fragment isn't resumed, so no transaction is committed after state is
     * saved. The dialog is found by the same tag showProgress used.
     */
    public void hideProgress() {
        if (!isResumed())
            return;

        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        ProgressDialogFragment f = (ProgressDialogFragment) fm.findFragmentByTag(TAG_PROGRESS_DIALOG);

        if (f != null) {
            getFragmentManager().beginTransaction()
                    .remove(f)
                    .commit();
        }
    }

    /**
     * Each call inserts a new MediaStore row, so two calls create two gallery entries.
     */
    public Uri getOutputUri() {
        return saveToGallery(getContext(), saveFormat);
    }

    @Override
    public void onClick(View v) {
        // Preset shapes map to CropMode constants. The other ratios call setCustomRatio with the
        // two numbers from the button name, in the same order, e.g. button4_5 passes 4 then 5.
        switch (v.getId()) {
            case R.id.btn_crop_exit:
                // Leaves by popping the back stack without calling the callback.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.buttonFitImage:
                cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;
            case R.id.button1_1:
                cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                break;
            case R.id.button3_4:
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
            case R.id.button4_3:
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case R.id.button9_16:
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            case R.id.button16_9:
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;
            case R.id.buttonCircle:
                cropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
                break;
            case R.id.button2_3:
                cropImageView.setCustomRatio(2, 3);
                break;
            case R.id.button3_2:
                cropImageView.setCustomRatio(3, 2);
                break;
            case R.id.button4_5:
                cropImageView.setCustomRatio(4, 5);
                break;
            case R.id.button5_4:
                cropImageView.setCustomRatio(5, 4);
                break;
            case R.id.button5_7:
                cropImageView.setCustomRatio(5, 7);
                break;
            case R.id.button7_5:
                cropImageView.setCustomRatio(7, 5);
                break;

            case R.id.btn_crop_done:
                // callback is held only in a field set by newInstance, not in the arguments
                // Bundle. When it is null, pressing done does nothing.
                if (callback != null) {
                    callback.onCropped(cropImageView.getCroppedBitmap());
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current crop rectangle so that onViewCreated can restore it into frameRect.
        outState.putParcelable(TAG_FRAME_RECT, cropImageView.getActualCropRect());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupAd();

        // On a fresh start the bundle is null and frameRect stays null.
        if (savedInstanceState != null) {
            frameRect = savedInstanceState.getParcelable(TAG_FRAME_RECT);

        }


        cropImageView.setImageBitmap(sourceBitmap);


    }

    @Override
    public void initViews() {


    }

    /**
     * Adds the dialog under a tag so that hideProgress can find and remove it later.
     */
    public void showProgress() {
        ProgressDialogFragment f = ProgressDialogFragment.newInstance();

        getFragmentManager().beginTransaction()
                .add(f, TAG_PROGRESS_DIALOG)
                .commit();
    }

    /**
     * Stores the bitmap and callback directly in fields rather than in a Bundle, so they exist
     * only on the instance built here.
     */
    public static CropFragment newInstance(Bitmap sourceBitmap, CropCallback callback) {

        CropFragment fragment = new CropFragment();
        fragment.callback = callback;
        fragment.sourceBitmap = sourceBitmap;
        return fragment;
    }

    /**
     * Builds an android.resource Uri from the package, type and entry name of resId, in the form
     * package/type/entry.
     */
    public static Uri getResourceUri(Context context, int resId) {
        Resources resources = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(resId)
                + '/' + resources.getResourceTypeName(resId) + '/' + resources.getResourceEntryName(resId));
    }


    private Disposable loadImage(final Uri uri) {
        // Records uri as sourceUri, which cropAndSave later reads. The filter drops a denied
        // permission, so the chain then completes without saving.
        sourceUri = uri;

        return new PermissionRequester(getActivity())
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(@NonNull Boolean granted) throws Exception {
                        return granted;
                    }
                })
                .flatMapCompletable(new Function<Boolean, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull Boolean granted) throws Exception {
                        // Runs only after permission is granted. frameRect, restored in
                        // onViewCreated, is given as the starting crop frame.
                        return cropImageView.load(uri).useThumbnail(true).initialFrameRect(frameRect).executeAsCompletable();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        // complete
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });

    }

    /**
     * Builds a time-stamped file name and inserts a matching MediaStore row, returning its content
     * Uri. No image bytes are written here; cropAndSave saves into the returned Uri.
     */
    public static Uri saveToGallery(Context context, Bitmap.CompressFormat format) {
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        // The title follows the yyyyMMdd_HHmmss pattern, and for PNG the name becomes "scv" +
        // title + ".png".
        String title = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
        String dir = getSaveFolder();
        String name = "scv" + title + "." + getFormatExtension(format);
        String path = dir + "/" + name;

        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/" + getFormatExtension(format));
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        // These columns are filled in seconds, so the milliseconds are divided by 1000. Integer
        // division drops the remainder, e.g. 1,700,999 ms becomes 1700.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
        // SIZE is added only when a file already exists at the built path.
        if (file.exists()) {
            values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        }
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * JPEG maps to "jpeg", while PNG and every other format fall through to "png". The same string
     * also forms the image/ MIME type in saveToGallery.
     */
    public static String getFormatExtension(Bitmap.CompressFormat format) {
        String type;
        switch (format) {
            case JPEG:
                type = "jpeg";
                break;
            case PNG:
            default:
                type = "png";
        }
        return type;
    }

    /**
     * Receives the cropped bitmap when the done button is pressed.
     */
    public interface CropCallback {

        void onCropped(Bitmap bitmap);

    }

}
