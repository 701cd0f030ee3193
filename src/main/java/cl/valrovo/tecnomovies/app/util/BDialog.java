/*
 * Shows a modal message dialog built from the dialog layout, styled as either success or error.
 * Both public methods go through showMessage, which picks the icon and colour by type, fills in
 * the text and shows the dialog at once. The caller gets no callback when the dialog closes.
 */
package cl.valrovo.tecnomovies.app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cl.valrovo.tecnomovies.R;

public class BDialog {

    private enum DialogType {SUCCESS, ERROR};

    public static void error(Context context, String message) {
        showMessage(context, DialogType.ERROR, message);
    }

    private static void showMessage(Context context, DialogType type, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and touches outside do not close the dialog, so the button's listener is
        // the only way to dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        ImageView image = dialog.findViewById(R.id.image);
        TextView text = dialog.findViewById(R.id.text);
        Button button = dialog.findViewById(R.id.button);
        int color;
        switch (type) {
            case ERROR:
                image.setImageResource(R.drawable.image_error);
                // color is a resource id, applied as a background resource to both the icon and
                // the button so they share one colour.
                color = R.color.error;
                image.setBackgroundResource(color);
                button.setBackgroundResource(color);
                break;
            case SUCCESS:
                image.setImageResource(R.drawable.image_success);
                color = R.color.success;
                image.setBackgroundResource(color);
                button.setBackgroundResource(color);
                break;
        }
        text.setText(message);
        // dialog is final so that the anonymous listener can capture it and dismiss this exact
        // instance.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void success(Context context, String message) {
        showMessage(context, DialogType.SUCCESS, message);
    }

}
