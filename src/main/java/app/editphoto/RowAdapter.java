/*
 * Adapts a list to a RecyclerView with one row layout and a single plain view holder. Each row is
 * inflated from layoutId and handed, with its item and position, to the Binder, which fills it.
 */
package app.editphoto;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list whose rows all come from one layout; the screen showing it binds each row to its item.
 */
public class RowAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Binder<T> {
        void bind(View row, T item, int position);
    }

    /**
     * Kept as given; after the caller changes it, the adapter must be notified for the list to
     * catch up.
     */
    private final List<T> items;
    private final int layoutId;
    private final Binder<T> binder;

    public RowAdapter(List<T> items, int layoutId, Binder<T> binder) {
        this.items = items;
        this.layoutId = layoutId;
        this.binder = binder;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View row = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract; the row is
        // reached through itemView.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Runs again when a row is reused for another position, so the binder must set every view
        // it touches, not only those that differ.
        binder.bind(holder.itemView, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
