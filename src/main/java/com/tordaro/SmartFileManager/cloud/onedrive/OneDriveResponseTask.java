/*
 * Stores a CloudService.CloudCallback, a view or dialog and three untyped values; when run, it
 * casts them to the parameter types of one of two static result methods. Opcode 0 updates a
 * listing with a ProgressBar, two lists and a CloudFileAdapter. Any other opcode posts drive info
 * with an AlertDialog, a JSONObject and two strings. No types are checked until run, where a
 * mismatch throws ClassCastException.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.view.KeyEvent;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.cloud.CloudFileAdapter;
import com.tordaro.SmartFileManager.cloud.CloudService;

import java.util.List;

import org.json.JSONObject;

//  Invokes the OneDrive dialog callback selected by the operation code.
//    case 0: OneDriveDialogHelper$11.postSuccessUpdate(callback, (ProgressBar) ui, (List) param3, (List) param4, (CloudFileAdapter) param5)
//    other:  OneDriveDialogHelper$2$1.postDriveInfoSuccess(callback, (AlertDialog) ui, (JSONObject) param3, (String) param4, (String) param5)
public final class OneDriveResponseTask implements Runnable {

    public final int opcode;
    public final CloudService.CloudCallback callback;
    public final KeyEvent.Callback uiElement;
    public final Object response;
    public final Object extra1;
    public final Object extra2;

    public OneDriveResponseTask(CloudService.CloudCallback callback,
                                KeyEvent.Callback uiElement,
                                Object response, Object extra1, Object extra2,
                                int opcode) {
        this.opcode = opcode;
        this.callback = callback;
        this.uiElement = uiElement;
        this.response = response;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        // response, extra1 and extra2 become the third, fourth and fifth arguments of whichever
        // method is called, so what they must hold depends on the opcode.
        Object param5 = this.extra2;
        Object param4 = this.extra1;
        Object param3 = this.response;
        KeyEvent.Callback ui = this.uiElement;
        CloudService.CloudCallback callback = this.callback;
        switch (opcode) {
            case 0:
                // The List casts are raw, so the element types of both lists go unchecked at this
                // point.
                OneDriveDialogHelper$11.postSuccessUpdate(
                        (OneDriveDialogHelper$11) callback,
                        (ProgressBar) ui, (List) param3, (List) param4,
                        (CloudFileAdapter) param5);
                return;
            default:
                OneDriveDialogHelper$2$1.postDriveInfoSuccess(
                        (OneDriveDialogHelper$2$1) callback,
                        (AlertDialog) ui, (JSONObject) param3,
                        (String) param4, (String) param5);
                return;
        }
    }
}
