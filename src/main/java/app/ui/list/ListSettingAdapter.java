/*
 * Shows a list of strings as rows of list_setting_item, one TextView per row. Each bound row keeps
 * its raw string as the view's tag. Tapping a row copies that string to the clipboard and shows it
 * in a toast, but only when the string contains "keyhash".
 */
package app.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gamesdk.core.logic.common.util.ClipboardUtil;
import gamesdk.core.logic.common.util.ToastUtils;

import com.zaldenia.sdk.R;

import java.util.List;

/**
 * 设置列表适配器。
 */
public class ListSettingAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<String> items;

    public ListSettingAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        List<String> items = this.items;
        // A null list counts as empty, so no rows are bound.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // A null or empty item is shown as the literal "kong". The tag keeps the original value,
        // so such rows never pass the click check.
        itemViewHolder.textView.setText(TextUtils.isEmpty(items.get(i)) ? "kong" : items.get(i));
        itemViewHolder.textView.setTag(items.get(i));
        // A new listener is set on each bind, replacing the one from the view's previous position.
        // It reads the tag rather than capturing the item.
        itemViewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = (String) v.getTag();
                // For example, a row "keyhash: abc" is copied and toasted, while a row "version"
                // does nothing on tap.
                if (str != null && str.contains("keyhash")) {
                    ClipboardUtil.setText(str, context);
                    ToastUtils.show(context, str);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_setting_item, viewGroup, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Looks up the TextView once, when the row view is created, so rebinding reuses it.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ItemViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.list_item);
        }
    }
}
