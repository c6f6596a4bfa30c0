/*
 * Lists the device's videos so the user can pick one to trim, with a search box and a menu item
 * that opens the system file chooser. initViews builds the lists, adapter and toolbar, then starts
 * LoadVideosTask, which reads the videos off the UI thread and fills both lists back on it. videos
 * holds the full set, while filteredVideos backs the adapter and is replaced by the result of a
 * submitted search. Tapping a row, or picking a file through the chooser, clears the saved trim
 * preferences and opens the trim screen with the video's path, name and duration.
 */
package com.garlabex.musicvideomaker.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.core.AdHelper;
import com.garlabex.musicvideomaker.model.AbsModel;
import com.garlabex.musicvideomaker.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

import net.garlabex.image.video.R;

import app.editphoto.FileUtil;
import app.editphoto.LogUtil;
import app.editphoto.PrefsUtil;
import app.editphoto.UriUtil;
import app.editphoto.VideoAdapter;
import app.editphoto.VideoLoader;

public class SelectVideoFragment extends BaseFragment implements VideoAdapter.VideoAdapterListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView noVideoText;
    private ProgressBar progressBar;
    /**
     * Full list from the loader; every search starts from this list.
     */
    private List<VideoModel> videos;
    /**
     * List the adapter shows and onVideoClick indexes. filterVideos replaces it, and
     * LoadVideosTask refills it.
     */
    private List<VideoModel> filteredVideos;
    private VideoAdapter adapter;
    private SearchView searchView;

    /**
     * The request code 357 has to match the check in onActivityResult.
     */
    private void openFilePicker() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), 357);
    }

    public static SelectVideoFragment newInstance() {

        Bundle args = new Bundle();

        SelectVideoFragment fragment = new SelectVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadBannerAd() {
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.layout_ad_banner);

        AdHelper.with(requireActivity(), adContainer)
                .setAdUnitId(getString(R.string.admob_banner_id))
                .load();
    }


    /**
     * Everything here is skipped when the layout has no toolbar. In that case searchView stays
     * null, which the click handlers check for.
     */
    private void setupToolbar() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.pick_a_video));
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_pick_file);
            toolbar.getMenu().findItem(R.id.item_pick_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    openFilePicker();
                    return false;
                }
            });
            // Drops search focus before popping the back stack.
            toolbar.setNavigationOnClickListener(view -> {
                if (searchView != null)
                    searchView.clearFocus();
                requireActivity().getSupportFragmentManager().popBackStack();
            });

            searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();

            ImageView searchButton = searchView.findViewById(androidx.appcompat.R.id.search_button);
            searchButton.setImageResource(R.drawable.ic_search);
            // Integer.MAX_VALUE lets the expanded search view take the toolbar's full width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // Filtering happens only when a query is submitted. onQueryTextChange returns false,
            // so typing alone leaves the list unchanged.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    filterVideos(s);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }
            });
        }
    }

    @Override
    public void initViews() {
        // The lists are created before the adapter, which is given filteredVideos, and before the
        // task that fills them starts.
        videos = new ArrayList<>();
        filteredVideos = new ArrayList<>();
        adapter = new VideoAdapter(filteredVideos, this, getContext(), false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        noVideoText = (TextView) findViewById(R.id.tv_no_video);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        setupToolbar();
        loadBannerAd();
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Resets the four trim keys to false, 0, 0 and null. Both paths into the trim screen call this
     * first.
     */
    public void clearTrimPrefs(){
        PrefsUtil.put(requireContext(), "key_save_state_trim_video", false);
        PrefsUtil.put(requireContext(), "key_video_duration", 0);
        PrefsUtil.put(requireContext(), "key_range_time", 0);
        PrefsUtil.put(requireContext(), "key_path_save", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks skip to the log line at the end.
        if (requestCode == 357 && resultCode == Activity.RESULT_OK) {
            if (data == null || data.getData() == null) {
                Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                return;
            }

            String path = null;
            try {
                // Tries the real path derived from the Uri's path first, then
                // UriUtil.getPathFromUri. Any exception leaves path null, which the check below
                // turns into a toast.
                String dataPath = data.getData().getPath();
                if (!UriUtil.getRealPath(dataPath).equals("")) {
                    path = UriUtil.getRealPath(dataPath);
                } else {
                    path = UriUtil.getPathFromUri(getContext(), data.getData());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (path == null) {
                    Toast.makeText(requireContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                    return;
                }
                // When the returned model has an empty path, its path, name and duration are
                // filled in here from the picked file itself.
                AbsModel videoModel = VideoLoader.getVideoModel(requireContext(), path);
                if (videoModel.getPath().equals("")) {
                    videoModel.setPath(path);
                    // The name is the last segment after "/", e.g. "/sdcard/Movies/a.mp4" gives
                    // "a.mp4".
                    videoModel.setName(path.split("/")[path.split("/").length - 1]);

                    Uri uriPath = Uri.parse(path);
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(requireContext(), uriPath);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.release();
                    // This parse is outside the inner try. A missing or non-numeric duration
                    // throws here and falls to the outer catch, which shows the cannot-cut
                    // message.
                    videoModel.setDuration(Long.parseLong(duration));
                    try {
                        // Zero or negative durations are rejected.
                        if (Long.parseLong(duration) <= 0) {
                            Toast.makeText(requireContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        videoModel.setDuration(Long.parseLong(duration));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String extension = FileUtil.getExtension(path);
                    // The extension is compared including its leading dot. Only these four types
                    // pass, and the check runs only for models filled in by this branch.
                    if (!extension.equals(".mp4") && !extension.equals(".mkv") && !extension.equals(".mov") && !extension.equals(".avi")) {
                        Toast.makeText(requireContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                clearTrimPrefs();
                showFragment(TrimFragmentFactory.create(videoModel.getPath(), videoModel.getName(), videoModel.getDuration()), R.id.main_container, 0);
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(R.string.can_not_cut_this_file), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        // Runs for every result, including other request codes.
        LogUtil.d("xxx result 111111111");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_video, container, false);
    }

    @Override
    public void onItemChanged(int position) {

    }

    @Override
    public void onVideoClick(int position) {
        if (position == RecyclerView.NO_POSITION)
            return;
        if (searchView != null) {
            searchView.clearFocus();
        }
        clearTrimPrefs();
        // position indexes filteredVideos, the list the adapter shows, so it still points at the
        // right video after a search.
        VideoModel video = filteredVideos.get(position);
        showFragment(TrimFragmentFactory.create(video.getPath(), video.getName(), video.getDuration()), R.id.main_container, 0);

    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    /**
     * If the search throws, the error is printed and the current list stays on screen.
     */
    private void filterVideos(String query) {
        try {
            filteredVideos = VideoLoader.search(videos, query);
            adapter.updateData(filteredVideos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set on the background thread and read in onPostExecute.
         */
        private List<VideoModel> loaded;

        @Override
        protected Void doInBackground(Void... params) {
            // The context kept at attach: the fragment may have been detached by now. The lists
            // that the adapter and a search read change only on the UI thread, in onPostExecute.
            loaded = VideoLoader.loadVideos(activity, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, false);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Both lists are refilled in place rather than replaced, and then the adapter is
            // notified. An empty result shows the no-video text.
            videos.clear();
            videos.addAll(loaded);
            filteredVideos.clear();
            filteredVideos.addAll(videos);
            progressBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            noVideoText.setVisibility(filteredVideos.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

}
