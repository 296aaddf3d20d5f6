/*
 * Serves four unrelated callback interfaces from one class that holds a single wrapped object.
 * Each callback casts that object to the type it needs and hands it, with the callback's
 * arguments, to a static helper. Only the insets callback reads switchId.
 */
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewStartUpResult;

import com.tordaro.SmartFileManager.activity.VideoPlayerActivity;
import com.unity3d.services.core.webview.WebView;

import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal._UtilJvmKt;

public final class WindowInsetsListenerAdapter
implements com.mbridge.msdk.config.component.info.provider.listener.a,
WebViewCompat.WebViewStartUpCallback,
EventListener.Factory,
OnApplyWindowInsetsListener {
    public final int switchId;
    /**
     * Must match the callback in use: a wrapped object of another type throws ClassCastException
     * at the cast.
     */
    public final Object wrapped;

    public WindowInsetsListenerAdapter(Object wrapped, int switchId) {
        this.switchId = switchId;
        this.wrapped = wrapped;
    }

    @Override
    public void a(Map map) {
        com.mbridge.msdk.config.component.info.provider.a.a((com.mbridge.msdk.config.component.info.provider.a)this.wrapped, map);
    }

    /**
     * Builds each call's event listener from the wrapped listener through _UtilJvmKt.b.
     */
    @Override
    public EventListener create(Call call) {
        return _UtilJvmKt.b((EventListener)this.wrapped, call);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // switchId 0 leaves the switch and applies the insets through VideoPlayerActivity. Any
        // other value goes to WebView.a.
        switch (this.switchId) {

            default: {
                return WebView.a((WebView)this.wrapped, view, windowInsetsCompat);
            }
            case 0: 
        }
        VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity)this.wrapped;
        return VideoPlayerActivity.applyWindowInsets(videoPlayerActivity, view, windowInsetsCompat);
    }

    @Override
    public void onSuccess(WebViewStartUpResult webViewStartUpResult) {
        WebViewCompat.c((WebViewCompat.WebViewStartUpCallback)this.wrapped, webViewStartUpResult);
    }
}
