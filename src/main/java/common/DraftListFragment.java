/*
 * initViews loads the drafts once into a list that the row callbacks and deleteDraft both work on.
 * A deletion updates that list, the adapter, the database and the empty-state text in that order,
 * then notifies the listener. Opening a draft passes only its id, so PreviewActivity loads the
 * draft again itself.
 */
package common;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garlabex.musicvideomaker.activity.PreviewActivity;
import com.garlabex.musicvideomaker.fragment.BaseFragment;
import com.garlabex.musicvideomaker.model.Draft;

import net.garlabex.image.video.R;

import java.util.List;

import app.editphoto.DraftDatabase;
import app.editphoto.RowAdapter;

/**
 * The saved drafts, newest first. A tap opens one in PreviewActivity; its delete button removes it
 * and tells the listener.
 */
public class DraftListFragment extends BaseFragment {

    private DraftListener listener;
    private List<Draft> drafts;
    private TextView emptyText;
    private RecyclerView recyclerView;

    public static DraftListFragment newInstance(DraftListener listener) {
        DraftListFragment fragment = new DraftListFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_draft_list, container, false);
    }

    @Override
    public void initViews() {
        // This list is read once here; deleteDraft edits it and then notifies the adapter by
        // position.
        drafts = DraftDatabase.getInstance(requireContext()).getDrafts();
        emptyText = (TextView) findView(R.id.tv_no_draft);
        emptyText.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(new RowAdapter<>(drafts, R.layout.item_draft, (row, draft, position) -> {
            Glide.with(row).load(draft.thumbnail).into((ImageView) row.findViewById(R.id.iv_thumbnail));
            ((TextView) row.findViewById(R.id.tv_time)).setText(DateFormat.format("yyyy-MM-dd HH:mm", draft.time));
            // The draft is captured at bind time, so both click handlers act on the draft shown in
            // that row.
            row.setOnClickListener(v -> openDraft(draft));
            row.findViewById(R.id.btn_delete).setOnClickListener(v -> deleteDraft(draft));
        }));
    }

    private void openDraft(Draft draft) {
        // Only the id travels in the intent, under key_draft_id.
        startActivity(new Intent(requireContext(), PreviewActivity.class).putExtra("key_draft_id", draft.id));
    }

    private void deleteDraft(Draft draft) {
        // The position is looked up at click time rather than taken from the bind, because earlier
        // deletions shift rows: after row 0 is deleted, the draft bound at 2 sits at 1.
        int position = drafts.indexOf(draft);
        drafts.remove(position);
        recyclerView.getAdapter().notifyItemRemoved(position);
        // The database row is removed by id after the list and the adapter have been updated.
        DraftDatabase.getInstance(requireContext()).deleteDraft(draft.id);
        // This shows the empty text again once the last draft is gone.
        emptyText.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
        if (listener != null) {
            // The listener is optional; it only hears of deletions, not of opened drafts.
            listener.onDraftListChanged();
        }
    }

    public interface DraftListener {
        void onDraftListChanged();
    }
}
