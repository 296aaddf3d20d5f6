/*
 * Renders a list of options, each with a title and an icon, into option_item rows and reuses
 * recycled rows when offered. Icons given as resource IDs are tinted with the app's icon color,
 * and icons given as Drawables are shown with no tint.
 */
package com.tordaro.SmartFileManager.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.OptionItem;

import java.util.ArrayList;

public class FileExplorerOptionAdapter extends ArrayAdapter<OptionItem> {
	private static final String LOG_TAG1 = FileExplorerOptionAdapter.class.getSimpleName();
	private static final String LOG_TAG2 = "FM";
	private final Context context;
    private final ArrayList<OptionItem> options;

    public FileExplorerOptionAdapter(Context context, ArrayList<OptionItem> options) {
        super(context, R.layout.option_item, options);
        this.context = context;
        this.options = options;
    }

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates a new row only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.option_item, parent, false);
        }
        OptionItem item = this.options.get(position);
		TextView title = convertView.findViewById(R.id.option_title);
		ImageView iconView = convertView.findViewById(R.id.option_icon);
        title.setText(item.title());

        // The icon is typed as Object. Any type other than Integer or Drawable, including null,
        // leaves the image view unchanged.
        Object icon = item.icon();
        if (icon instanceof Integer) {
            iconView.setImageResource((Integer) icon);
			ImageViewCompat.setImageTintList(
					iconView,
					ColorStateList.valueOf(ContextCompat.getColor(context, R.color.icon_tint))
			);
        } else if (icon instanceof Drawable) {
            iconView.setImageDrawable((Drawable) icon);
            // Clears the tint so a reused row that was tinted for a resource icon does not recolor
            // this drawable.
            ImageViewCompat.setImageTintList((ImageView) iconView, null);
        }

        return convertView;
    }
}
