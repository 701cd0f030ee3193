/*
 * Text view that opens a date dialog when tapped and shows the chosen date as its text, with day,
 * month and year joined by hyphens. The dialog is built once at construction, starting at the date
 * of that moment, and the same dialog is shown on every tap.
 */
package cl.valrovo.tecnomovies.ui.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import cl.valrovo.tecnomovies.app.util.Util;

import java.util.Calendar;
import java.util.Date;

public class DatePicker extends AppCompatTextView {

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The month arrives zero-based, so choosing the fifth of March delivers month 2 and passes
        // 3 to Util.fillChar, with widths 2, 2 and 4 for day, month and year.
        final DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                // month is zero-based
                String text = Util.fillChar(2, dayOfMonth, "0") + "-" + Util.fillChar(2, month + 1, "0") + "-" + Util.fillChar(4, year, "0");
                setText(text);
            }
        }, currentYear, currentMonth, currentDay);
        dialog.setTitle(" ");
        // Passing the dialog as its own click listener keeps DatePickerDialog's handling, which
        // reports the picked date to the listener above when this button is pressed.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", dialog);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
    }
}
