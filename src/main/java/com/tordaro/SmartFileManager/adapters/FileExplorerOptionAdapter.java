/*
 * Supplies the rows of a list of options, each row inflated from the option_item layout and filled
 * with an OptionItem's title and icon. The constructor hands the same list to ArrayAdapter, which
 * takes the row count from it. getView reads items by position from its own reference to that
 * list. A recycled row view is reused instead of being inflated again.
 */
package com.tordaro.SmartFileManager.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.OptionItem;

import java.util.ArrayList;

public class FileExplorerOptionAdapter extends ArrayAdapter<OptionItem> {
    private final Context context;
    private final ArrayList<OptionItem> options;

    public FileExplorerOptionAdapter(Context context, ArrayList<OptionItem> arr) {
        super(context, R.layout.option_item, arr);
        this.context = context;
        this.options = arr;
    }

    @NonNull
    @Override
    public View getView(int i, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflate only when the list has no recycled row to offer; passing false for attachToRoot
        // leaves attaching the row to the list itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.option_item, parent, false);
        }
        // Index i is the row position in the list shared with the ArrayAdapter superclass.
        OptionItem item = options.get(i);

        TextView option = convertView.findViewById(R.id.option_title);
        ImageView image = convertView.findViewById(R.id.option_icon);
        option.setText(item.title());
        // The icon is either a drawable resource id or a Drawable
        if (item.icon() instanceof Integer) {
            // If the icon is neither type, nothing is set and a recycled row keeps the image it
            // showed before.
            image.setImageResource((int) item.icon());
        } else if (item.icon() instanceof Drawable) {
            image.setImageDrawable((Drawable) item.icon());
        }
        return convertView;
    }
}
