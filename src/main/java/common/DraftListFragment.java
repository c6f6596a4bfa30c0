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

/**
 * The saved drafts, newest first. A tap opens one in PreviewActivity; its delete button removes it
 * and tells the listener and the draft-list broadcast's receivers.
 */
public class DraftListFragment extends BaseFragment {

    private DraftListener listener;
    private List<Draft> drafts;
    private TextView emptyText;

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
        drafts = DraftDatabase.getInstance(requireContext()).getDrafts();
        emptyText = (TextView) findView(R.id.tv_no_draft);
        emptyText.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(new DraftAdapter());
    }

    private void openDraft(Draft draft) {
        startActivity(new Intent(requireContext(), PreviewActivity.class).putExtra("key_draft_id", draft.id));
    }

    private void deleteDraft(int position) {
        DraftDatabase.getInstance(requireContext()).deleteDraft(drafts.remove(position).id);
        emptyText.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
        requireContext().sendBroadcast(new Intent("MVMakerkey_draft_list_changed")
                .setPackage(requireContext().getPackageName()));
        if (listener != null) {
            listener.onDraftListChanged();
        }
    }

    private class DraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_draft, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Draft draft = drafts.get(position);
            View view = holder.itemView;
            Glide.with(view).load(draft.thumbnail).into((ImageView) view.findViewById(R.id.iv_thumbnail));
            ((TextView) view.findViewById(R.id.tv_time)).setText(DateFormat.format("yyyy-MM-dd HH:mm", draft.time));
            view.setOnClickListener(v -> openDraft(drafts.get(holder.getAdapterPosition())));
            view.findViewById(R.id.btn_delete).setOnClickListener(v -> {
                int removed = holder.getAdapterPosition();
                deleteDraft(removed);
                notifyItemRemoved(removed);
            });
        }

        @Override
        public int getItemCount() {
            return drafts.size();
        }
    }

    public interface DraftListener {
        void onDraftListChanged();
    }
}
