/*
 * Shows a long-duration snackbar with white text on black in the given coordinator layout; any
 * failure is printed and the message is not shown.
 */
package com.solsatix.klickey.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.solsatix.droidkey.R;

public class SnackbarHelper {

    Context context;
    Bitmap bitmap = null;

    public SnackbarHelper(Context context) {
        this.context = context;

    }

    public void show(CoordinatorLayout coordinatorLayout, String message) {
        try {

            Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);

            View view = snackbar.getView();
            view.setBackgroundColor(Color.BLACK);
            // snackbar_text is the message view inside the design library's snackbar layout; it is
            // recolored so the text stays readable on the black background.
            TextView text = (TextView) view.findViewById(R.id.snackbar_text);
            text.setTextColor(Color.WHITE);
            snackbar.show();

        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
