/*
 * Turns each attached UsbDevice into a UsbSession and records it in sessions keyed by the device.
 * It then either requests USB permission through a UsbPermissionCallback that receives this
 * handler and the session, or passes the session straight to callback. A later attach of an equal
 * device replaces the earlier map entry.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

import java.util.HashMap;

public final class UsbDeviceAttachHandler {
    public final ResultCallback2 callback;
    public final HashMap sessions;
    public final UsbConfiguration settings;
    public final UsbDeviceManager manager;

    public UsbDeviceAttachHandler(UsbDeviceManager usbDeviceManager, UsbConfiguration settings, ResultCallback2 callback) {
        this.manager = usbDeviceManager;
        this.sessions = new HashMap();
        this.settings = settings;
        this.callback = callback;
    }

    public final void onDeviceAttached(UsbDevice usbDevice) {
        UsbDeviceManager usbDeviceManager = this.manager;
        try {
            UsbSession usbSession = new UsbSession(usbDeviceManager.usbManager, usbDevice);
            this.sessions.put(usbDevice, usbSession);
            // Ask for USB permission first when the configuration handles permissions
            if (this.settings.handlePermissions && !usbSession.usbManager.hasPermission(usbSession.device)) {
                UsbDeviceManager.logger.debug("request permission");
                com.yubico.yubikit.android.transport.usb.a.d(usbDeviceManager.context, usbDevice, new UsbPermissionCallback(this, usbSession));
                return;
            }
            this.callback.invoke(usbSession);
        } catch (IllegalArgumentException unused) {
            Logging.logWithArgs(4, UsbDeviceManager.logger, "Attached usbDevice(vid={},pid={}) is not recognized as a valid YubiKey", usbDevice.getVendorId(), usbDevice.getProductId());
        }
    }
}
