/*
 * Helpers shared by every screen: closing a screen, the information and error pop-ups, the
 * messages for parse and network failures, and the one setting for the server's address.
 */
package com.pridera.commonFun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pridera.R;

public class Fun {

    // Every server address is this setting followed by the call's path.
    public static String BASE_URL = "http://localhost:8642/";

    /**
     * Only finishes the given activity; it starts nothing.
     */
    public static void finishscreen(Activity activity) {
        activity.finish();
    }

    /**
     * This pop-up has no button of its own, so it closes through the dialog's default cancelling,
     * such as the back key; its window background is made transparent.
     */
    public static void alertPopup(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_alert_dialog_design);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView text = (TextView) dialog.findViewById(R.id.tv_dialog);
        text.setText(message);
        dialog.show();
    }

    /**
     * Unlike alertPopup, this dialog keeps its default background and closes through its tv_button
     * OK view.
     */
    public static void alertError(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_alert_error_dialog_design);
        TextView text = (TextView) dialog.findViewById(R.id.tv_dialog);
        TextView btn_ok = (TextView) dialog.findViewById(R.id.tv_button);
        text.setText(message);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void errorException(Context context) {
        alertError(context, "Something went wrong, please try again");
    }

    /**
     * TimeoutError is tested first, and NoConnectionError shares the connection message with
     * NetworkError; any other error, such as a parse failure, gets the generic text.
     */
    public static void showVolleyException(VolleyError error, Context context) {
        String message;
        if (error instanceof TimeoutError) {
            message = "The server is taking too long to answer, please try again";
        } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
            message = "Please check your internet connection";
        } else if (error instanceof AuthFailureError) {
            message = "Your session has expired, please sign in again";
        } else if (error instanceof ServerError) {
            message = "The server could not answer, please try again";
        } else {
            message = "Something went wrong, please try again";
        }
        // Every case ends in the error dialog with its OK button.
        alertError(context, message);
    }
}
