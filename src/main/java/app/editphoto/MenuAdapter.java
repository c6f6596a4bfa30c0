/*
 * Binds a list of MenuItem entries to item_menu rows in a RecyclerView, setting each row's icon
 * and title, and forwards taps to an optional listener. The list is used as given, so changes to
 * it need the usual notify calls before they show.
 */
package app.editphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.garlabex.image.video.R;

import java.util.List;

/** The editor's bottom menu: an icon and a title an entry; a tap reports the entry's position. */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {

    private final Context context;
    private final List<MenuItem> items;
    /**
     * Optional; taps are ignored until one is set.
     */
    private OnMenuSelectListener listener;

    public MenuAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnMenuSelectListener(OnMenuSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MenuItem item = items.get(position);
        holder.icon.setImageResource(item.icon);
        holder.title.setText(item.title);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time rather than captured at bind time, so it
                // follows later moves. It is RecyclerView.NO_POSITION (-1) while the row is not
                // bound to the adapter's data.
                listener.onMenuSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the icon and title views once per row, so binding skips findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_menu_icon);
            title = view.findViewById(R.id.tv_menu_title);
        }
    }

    public interface OnMenuSelectListener {
        void onMenuSelected(int position);
    }
}
