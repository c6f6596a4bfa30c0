/*
 * Two seek bars in milliseconds, each spanning the video's length, set the cut's start and end.
 * Dragging pauses the VideoView, seeks it, and resumes on release. Save builds the ffmpeg input
 * part of a command, and the static saveVideo completes it with encoder options and an output
 * path. saveVideo runs ffmpeg under a progress dialog. On success it passes the file to
 * VideoLoader.saveVideo, adds it to VideoDatabase and, if the screen is still resumed, shows the
 * studio.
 */
package com.garlabex.musicvideomaker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.garlabex.musicvideomaker.model.VideoItem;

import net.garlabex.image.video.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.editphoto.FfmpegBusyException;
import app.editphoto.FfmpegCallback;
import app.editphoto.FfmpegRunner;
import app.editphoto.FileUtil;
import app.editphoto.VideoDatabase;
import app.editphoto.VideoLoader;

/**
 * The trim screen: the user sets where the cut starts and ends within the video and saves that
 * part as a new MP4.
 */
public class TrimVideoFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startText;
    private TextView endText;
    private VideoView videoView;

    /**
     * Runs ffmpeg from the command's inputs into a new MP4 in the output folder under a progress
     * dialog; on success records it among the made videos and opens the studio.
     */
    static void saveVideo(BaseFragment fragment, List<String> command, long durationMs) {
        // The application context outlives the fragment, so the callbacks can still use it after
        // the screen is gone.
        Context context = fragment.requireContext().getApplicationContext();
        String name = VideoLoader.newFileName();
        // The output file is the new name plus .mp4 in VideoLoader's output folder.
        String output = VideoLoader.getOutputDir() + File.separator + name + ".mp4";
        // The encoder options follow the caller's inputs and the output path goes last, as ffmpeg
        // expects. The caller's list must be mutable, because addAll changes it.
        command.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", output));
        ProgressDialogFragment progress = ProgressDialogFragment.newInstance();
        // The dialog cannot be cancelled, so it stays until onFinish dismisses it.
        progress.show(fragment.getParentFragmentManager(), null);
        FfmpegCallback callback = new FfmpegCallback() {
            @Override
            public void onSuccess(String message) {
                VideoLoader.saveVideo(context, output, name, "mp4", durationMs);
                // The size is read from the written file, and the time is the current time in ms.
                VideoItem video = new VideoItem(output, name, VideoLoader.getThumbnail(output),
                        new File(output).length(), System.currentTimeMillis());
                video.format = "mp4";
                VideoDatabase.getInstance(context).addVideo(video);
                // Screens switch only while this fragment is resumed; otherwise the video is still
                // saved and recorded.
                if (fragment.isResumed()) {
                    fragment.showFragment(StudioFragment.newInstance(), R.id.main_container, 0);
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, R.string.msg_video_not_saved, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // dismissAllowingStateLoss lets the dismissal run even after the activity has
                // saved its state.
                progress.dismissAllowingStateLoss();
            }
        };
        try {
            FfmpegRunner.getInstance(context).execute(command.toArray(new String[0]), callback);
        } catch (FfmpegBusyException e) {
            callback.onFailure(e.toString());
            callback.onFinish();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trim_video, container, false);
    }

    @Override
    public void initViews() {
        String path = requireArguments().getString("path");
        // The duration in ms is cast to int because SeekBar takes an int maximum, so both bars run
        // from 0 to it.
        int duration = (int) requireArguments().getLong("duration");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(requireArguments().getString("name"));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoPath(path);
        startText = (TextView) findViewById(R.id.tv_start);
        endText = (TextView) findViewById(R.id.tv_end);
        startBar = (SeekBar) findViewById(R.id.sb_start);
        endBar = (SeekBar) findViewById(R.id.sb_end);
        for (SeekBar bar : new SeekBar[]{startBar, endBar}) {
            bar.setMax(duration);
            bar.setOnSeekBarChangeListener(this);
        }
        // The end bar starts at the video's end, so saving without moving either bar keeps the
        // whole video.
        endBar.setProgress(duration);
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            int start = startBar.getProgress(), end = endBar.getProgress();
            // -ss before -i seeks the input to the start in seconds, and -t keeps end - start of
            // it. For example, start 2500 and end 7000 give -ss 2.5 -t 4.5 and a duration of 4500
            // ms.
            saveVideo(this, new ArrayList<>(Arrays.asList("-ss", start / 1000f + "", "-i", path, "-t", (end - start) / 1000f + "")),
                    end - start);
        });
    }

    /** Keeps the start a tenth of a second or more before the end, and shows the frame moved to. */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        int start = startBar.getProgress(), end = endBar.getProgress();
        // Start and end must stay at least 100 ms apart, and a move that breaks this pushes the
        // moved bar back. For example, with end at 3000, dragging start to 2950 sets start to
        // 2900.
        if (start + 100 > end) {
            bar.setProgress(bar == startBar ? end - 100 : start + 100);
            return;
        }
        // The labels show whole seconds because integer division drops the remainder, e.g. 2900 ms
        // shows as 2.
        startText.setText(getString(R.string.trim_start, FileUtil.formatTime(start / 1000)));
        endText.setText(getString(R.string.trim_end, FileUtil.formatTime(end / 1000)));
        // Only user drags seek the video, not the setProgress calls from the clamp or the setup.
        if (fromUser) videoView.seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback pauses while a bar is dragged and starts again on release.
        videoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        videoView.start();
    }
}
