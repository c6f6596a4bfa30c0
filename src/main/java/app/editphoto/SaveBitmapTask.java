package app.editphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a PNG, named "Photo_" and the time in ms, to the app's photo folder off the
 * main thread, tells the media store, then hands the file's path and title to the listener.
 * Nothing is handed on when the file cannot be written.
 */
public class SaveBitmapTask extends AsyncTask<Void, Void, File> {
    private final Context context;
    private final Bitmap bitmap;
    private OnSaveListener listener;

    /**
     * The editor's open mode does not change how the photo is saved; the listener acts on it.
     */
    public SaveBitmapTask(Context context, Bitmap bitmap, int mode) {
        this.context = context.getApplicationContext();
        this.bitmap = bitmap;
    }

    public void setListener(OnSaveListener listener) {
        this.listener = listener;
    }

    @Override
    protected File doInBackground(Void... voids) {
        File file = new File(VideoLoader.getPhotoDir(), "Photo_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            LogUtil.log("photo not saved: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            MediaScanner.scanFile(context, file.getPath());
            if (listener != null) {
                listener.onPhotoPicked(file.getPath(), file.getName().replace(".png", ""));
            }
        }
    }

    public interface OnSaveListener {
        /** The saved photo's path and title. */
        void onPhotoPicked(String path, String title);
    }
}
