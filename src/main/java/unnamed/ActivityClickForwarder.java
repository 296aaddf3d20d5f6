/*
 * Click listener that hands each clicked view straight to the static
 * MainActivity.onSearchOpenClick handler.
 */
package unnamed;

import android.view.View;

import com.tordaro.SmartFileManager.MainActivity;

public final class ActivityClickForwarder implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        MainActivity.onSearchOpenClick(view);
    }
}
