/*
 * Callback with no arguments, so a receiver learns only that a change happened.
 */
package cl.valrovo.tecnomovies.ui.listener;

public interface OnChangeListener {
    void onChange();
}
