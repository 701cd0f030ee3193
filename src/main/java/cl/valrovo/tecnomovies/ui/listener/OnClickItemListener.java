/*
 * Click callback with no arguments, so a receiver is not told which item was clicked.
 */
package cl.valrovo.tecnomovies.ui.listener;

public interface OnClickItemListener {
    void onClick();
}
