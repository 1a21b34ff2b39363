/*
 * Shows a list of History moves as rows of item_history. Each row prints the expression in sumView
 * and the result in resultView, which becomes a clickable target while its move is still open. The
 * shared clickListener is attached to every result view when its holder is created. An enabled
 * result carries an Ntag with its position and value, so the listener can tell which one was
 * tapped.
 */
package app.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import com.blogspot.fentaro.targetnumber.R;
import com.blogspot.fentaro.targetnumber.model.History;
import com.blogspot.fentaro.targetnumber.model.Ntag;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;

    public List<History> items;
    public View.OnClickListener clickListener;
    public Drawable divider;

    public HistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        divider = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.line_bottom);
    }

    /**
     * Call this before the list creates its holders: each holder copies the listener once in its
     * constructor, so a later call does not reach holders already built.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Keeps the caller's list itself, not a copy; null is allowed and counts as empty in getItemCount() and
     * getItem.
     */
    public void setItems(List<History> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(inflater.inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The adapter is declared with the raw type, so each holder is cast here.
        HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
        History item = getItem(position);

        if (item == null) {
            holder.sumView.setText("");
            holder.resultView.setText("");
            holder.resultView.setVisibility(View.GONE);
            return;
        }

        // Parts are appended only when present. n1 3, an action and n2 4 give "3", the operator
        // symbol, then "4 = ". A missing n2 leaves out the trailing " = ".
        StringBuilder sb = new StringBuilder();

        if (item.n1 != null) {
            sb.append(item.n1);
        }
        if (item.action != null) {
            sb.append(AppUtils.getOperatorSymbol(item.action.intValue()));
        }
        if (item.n2 != null) {
            sb.append(item.n2).append(" = ");
        }
        holder.sumView.setText(sb.toString());
        if (item.result == null) {
            holder.resultView.setVisibility(View.GONE);
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // A finished move shows its result with a check mark, so 12 becomes "12 ✓".
            holder.resultView.setText(item.done ? item.result + " \u2713" : String.valueOf(item.result));
            boolean enable = false;
            boolean select = false;
            Ntag tag = null;

            // Done rows, failed rows and rows whose result is not renable get a null tag and are
            // disabled and unselected. Setting every state on each bind clears what a recycled
            // holder kept from another row.
            if (!item.done && !item.fail) {
                if (item.renable) {
                    tag = new Ntag(position, item.result);
                }
                enable = item.renable;
                select = item.rselected;
            }
            holder.resultView.setTag(tag);
            holder.resultView.setEnabled(enable);
            holder.resultView.setSelected(select);
            holder.resultView.setVisibility(View.VISIBLE);

            // Failed rows take the line_bottom drawable as background; every other row resets to
            // transparent for the same recycling reason.
            if (item.fail) {
                holder.itemView.setBackground(divider);
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public History getItem(int position) {
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    public final class HistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView sumView;
        public TextView resultView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            sumView = itemView.findViewById(R.id.tvSum);
            resultView = itemView.findViewById(R.id.tvResult);
            resultView.setOnClickListener(clickListener);
        }
    }

}
