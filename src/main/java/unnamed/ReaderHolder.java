/*
 * Creates a USB device manager and, where the device supports it, an NFC device manager, both
 * bound to the application context.
 */
package unnamed;

import android.content.Context;

import com.yubico.yubikit.android.transport.nfc.NfcNotAvailable;

public final class ReaderHolder {

    public final UsbDeviceManager usbTransport;
    public final NfcDeviceManager nfcTransport;

    public ReaderHolder(final Context context) {
        usbTransport = new UsbDeviceManager(context.getApplicationContext());
        final Context appCtx = context.getApplicationContext();
        NfcDeviceManager nfc = null;
        try {
            nfc = new NfcDeviceManager(appCtx);
        } catch (NfcNotAvailable ignored) {}
        nfcTransport = nfc;
    }
}
