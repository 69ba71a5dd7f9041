/*
 * Shows short, centered toasts with a custom layout, keeping one static Toast and its TextView so
 * a new message replaces the text of the existing toast instead of building another.
 */
package cn.prilatix.mstapp.kit;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilatix.mstapp.R;

public class ToastUtils {
    private static Toast mToast;
    private static TextView toastTV;

    public static void showToast(Context context, String msg) {
        if (mToast == null) {
            // Only the first call inflates the view, and it casts context to Activity, so that
            // call needs an Activity; later calls reuse that view whatever context they pass.
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.toast_info, null);
            toastTV = (TextView) view.findViewById(R.id.toastTV);
            toastTV.setText(msg);
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setView(view);
        } else {
            toastTV.setText(msg);
        }
        mToast.show();
    }

    public static void cancelToast() {
        // Hides the toast but keeps the instance, so later calls reuse it.
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
