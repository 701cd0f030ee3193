/*
 * Checks the contents of form widgets, mostly EditText fields, against rules such as required,
 * numeric, minimum, maximum, non-zero and a fixed total. Each method returns true when its rule
 * holds and false otherwise. The only change made to a widget is clearing the error on a checked
 * CheckBox. Numbers are read through Util.isInteger, and empty fields pass the single-field
 * numeric rules.
 */
package cl.valrovo.tecnomovies.app.util;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import java.util.Objects;

public class Validacion {

    public static boolean validarMaximo(EditText editText, Integer maximo) {
        Boolean res = true;
        String value = editText.getText().toString().trim();
        // An empty or non-integer value passes; with maximo 10, "15" fails and "10" passes.
        if (!Objects.equals(value, "") && Util.isInteger(value)) {
            if (Integer.parseInt(value) > maximo) {
                res = false;
            }
        }
        return res;
    }

    /**
     * Whether the first field's number is greater than the second's (non-numbers count as 0).
     */
    public static boolean validarMayor(EditText editText1, EditText editText2) {
        boolean res = false;
        // The text is not trimmed, so " 5" fails isInteger and counts as 0; equal values such as
        // "5" and "5" return false.
        String val1 = editText1.getText().toString();
        String val2 = editText2.getText().toString();
        int int1 = Util.isInteger(val1) ? Integer.parseInt(val1) : 0;
        int int2 = Util.isInteger(val2) ? Integer.parseInt(val2) : 0;
        if (int1 > int2) {
            res = true;
        }
        return res;
    }

    /**
     * Fails for any numeric EditText below the minimum and for any RatingBar.
     */
    public static boolean validarMinimo(int minimo, String errorText, boolean requerido, Object... objects) {
        Boolean res = true;
        for (Object item : objects) {
            String value = null;
            if (item instanceof EditText) {
                value = ((EditText) item).getText().toString().trim();
                // Empty and non-numeric text pass; with minimo 3, "2" fails while "abc" passes.
                if (!Objects.equals(value, "") && Util.isInteger(value)) {
                    if (minimo > Integer.parseInt(value)) {
                        res = false;
                    }
                }
            } else if (item instanceof RatingBar) {
                res = false;
            }
        }
        return res;
    }

    public static boolean validarMinimo(int desde, EditText... editTexts) {
        return validarMinimo(desde, "Este campo debe ser un numero mayor o igual a ", true, (Object[]) editTexts);
    }

    /**
     * Fails if any field holds zero (leading zeros ignored).
     */
    public static boolean validarNoCero(EditText... editTexts) {
        Boolean res = true;
        for (EditText editText : editTexts) {
            String value = editText.getText().toString().trim();
            // The lookahead keeps the last character, so "000" becomes "0" and fails, "007"
            // becomes "7" and passes, and an empty field stays empty and passes.
            value = value.replaceFirst("^0+(?!$)", "");
            if (Objects.equals(value, "0")) {
                res = false;
            }
        }
        return res;
    }

    public static boolean validarNumerico(EditText... editTexts) {
        Boolean res = true;
        for (EditText editText : editTexts) {
            String value = editText.getText().toString().trim();
            // Empty fields pass; "-3" passes and "3.5" fails.
            if (!Objects.equals(value, "") && !Util.isInteger(value)) {
                res = false;
            }
        }
        return res;
    }

    /**
     * Fails for empty EditTexts and unchecked CheckBoxes.
     */
    public static boolean validarRequeridos(Object... objects) {
        Boolean res = true;
        for (Object item : objects) {
            if (item instanceof EditText) {
                EditText editText = (EditText) item;
                // Text made only of whitespace counts as empty.
                if (Objects.equals(editText.getText().toString().trim(), "")) {
                    res = false;
                }
            } else if (item instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) item;
                if (checkBox.isChecked()) {
                    // A checked box has any earlier error cleared, while an unchecked one fails
                    // but keeps whatever error it already had.
                    checkBox.setError(null);
                } else {
                    res = false;
                }
            }
        }
        return res;
    }

    /**
     * Fails if at least one field is numeric and the numeric fields don't add up to suma.
     */
    public static boolean validarSuma(Integer suma, EditText... editTexts) {
        Boolean vacio = true;
        Boolean vacios = true;
        Integer total = 0;
        for (EditText editText : editTexts) {
            String text = editText.getText().toString().trim();
            // Empty and non-integer fields add nothing to the total and do not count as filled.
            if (Util.isInteger(text)) {
                vacios = false;
                total += Integer.parseInt(text);
            }
        }
        // With suma 100, the fields "60" and "40" pass, "60" and "" fail with total 60, and
        // all-empty fields pass because vacios stays true.
        if (!vacios && !Objects.equals(total, suma)) {
            vacio = false;
        }
        return vacio;
    }

}
