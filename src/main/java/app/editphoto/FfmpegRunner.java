package app.editphoto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Loads and runs the ffmpeg binary: a phone build starts the one it bundles, here it is the ffmpeg
 * on the PATH. One command runs at a time on a worker thread; callbacks arrive on the main thread.
 */
public class FfmpegRunner {

    private static final String BINARY = "ffmpeg";
    private static FfmpegRunner instance;
    private Process process;
    private boolean killed;

    public static synchronized FfmpegRunner getInstance(Context context) {
        if (instance == null) instance = new FfmpegRunner();
        return instance;
    }

    /**
     * Checks that the binary runs by asking for its version: onSuccess when it exits cleanly, else
     * onFailure. A binary that cannot start at all is unsupported.
     */
    public void loadBinary(BinaryLoadCallback callback) throws FfmpegUnsupportedException {
        Process check;
        try {
            check = new ProcessBuilder(BINARY, "-version").redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new FfmpegUnsupportedException(e.getMessage());
        }
        post(callback::onStart);
        new Thread(() -> {
            boolean ok;
            try {
                ok = check.waitFor() == 0;
            } catch (InterruptedException e) {
                ok = false;
            }
            boolean loaded = ok;
            post(() -> {
                if (loaded) callback.onSuccess();
                else callback.onFailure();
                callback.onFinish();
            });
        }).start();
    }

    /**
     * Starts ffmpeg with the command's arguments; each line it prints goes to onProgress, and it
     * ends in onSuccess or onFailure with the whole output by its exit code, then onFinish.
     */
    public synchronized void execute(String[] command, FfmpegCallback callback) throws FfmpegBusyException {
        if (process != null) throw new FfmpegBusyException();
        String[] args = new String[command.length + 2];
        args[0] = BINARY;
        args[1] = "-nostdin";
        System.arraycopy(command, 0, args, 2, command.length);
        killed = false;
        post(callback::onStart);
        try {
            process = new ProcessBuilder(args).redirectErrorStream(true).start();
        } catch (IOException e) {
            post(() -> {
                callback.onFailure(e.toString());
                callback.onFinish();
            });
            return;
        }
        Process running = process;
        new Thread(() -> watch(running, callback)).start();
    }

    /**
     * Stops the running command; its callback then hears onCancel and onFinish.
     */
    public synchronized void killRunningProcesses() {
        if (process != null) {
            killed = true;
            process.destroy();
        }
    }

    private void watch(Process running, FfmpegCallback callback) {
        StringBuilder output = new StringBuilder();
        int exit = -1;
        // readLine also ends a line at '\r', which ends each of ffmpeg's progress updates.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(running.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                output.append(line).append('\n');
                String progress = line;
                post(() -> callback.onProgress(progress));
            }
            exit = running.waitFor();
        } catch (IOException | InterruptedException e) {
            output.append(e);
        }
        boolean cancelled;
        synchronized (this) {
            cancelled = killed;
            process = null;
        }
        int code = exit;
        post(() -> {
            if (cancelled) callback.onCancel();
            else if (code == 0) callback.onSuccess(output.toString());
            else callback.onFailure(output.toString());
            callback.onFinish();
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
