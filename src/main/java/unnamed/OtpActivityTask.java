/*
 * Runnable that calls one of three static methods of OtpActivity on the stored activity: kind 0
 * calls l, 1 calls m, and any other value k.
 */
package unnamed;

import com.yubico.yubikit.android.ui.OtpActivity;

public final class OtpActivityTask implements Runnable {
    public final int kind;
    public final OtpActivity activity;

    public OtpActivityTask(OtpActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        OtpActivity activity = this.activity;
        switch (kind) {
            case 0: OtpActivity.l(activity); return;
            case 1: OtpActivity.m(activity); return;
            default: OtpActivity.k(activity); return;
        }
    }
}
