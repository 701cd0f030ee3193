/*
 * Builds its view tree in code, with no layout file: one row holding a text field that takes the
 * spare width, and a close button. Visibility is its only open or closed state, and showSearch and
 * closeSearch act only when it really changes, so the SearchViewListener hears one event per
 * change. Listeners and flags are read only when an event fires, so they may be set at any time.
 */
package cl.valrovo.tecnomovies.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.app.util.Util;

/**
 * Search box over a screen, hidden until its menu item is tapped. Typing goes to
 * OnQueryTextListener.onQueryTextChange and the keyboard's search action to onQueryTextSubmit;
 * when that returns false the box closes itself. SearchViewListener hears it open and close.
 */
public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {

        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

    }

    public interface SearchViewListener {

        void onSearchViewShown();

        void onSearchViewClosed();

    }

    private EditText searchEditText;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;
    /**
     * False by default, so a blank query such as three spaces is dropped on submit: no callback
     * runs and the box stays open.
     */
    private boolean allowEmptyQuery = false;
    private boolean voiceSearch = false;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        setBackgroundColor(Color.WHITE);

        searchEditText = new EditText(context);
        searchEditText.setHint(R.string.buscar);
        searchEditText.setSingleLine(true);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Makes the keyboard offer a search key, whose press reaches the editor action listener
        // below.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener != null) {
                    // Called on every keystroke and also by setQuery; the listener's boolean
                    // answer is ignored here.
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for any editor action, not only search; returning true consumes it so the
                // keyboard's default step does not follow.
                submitQuery();
                return true;
            }
        });

        ImageButton closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setContentDescription(context.getString(R.string.cerrar));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        LinearLayout row = new LinearLayout(context);
        // Zero width with weight 1 gives the field all the width the close button leaves.
        row.addView(searchEditText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(closeButton);
        addView(row);
    }

    private void submitQuery() {
        String query = searchEditText.getText().toString();
        // Example: with allowEmptyQuery false, "  " trims to length 0 and is ignored, while "
        // star" passes and is handed on untrimmed; a null listener, or one answering false, closes
        // the box, and true keeps it open.
        if (allowEmptyQuery || query.trim().length() > 0) {
            if (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query)) {
                closeSearch();
            }
        }
    }

    public void showSearch() {
        // The guard makes a second call while open do nothing, so onSearchViewShown is not
        // repeated.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            searchEditText.requestFocus();
            if (searchViewListener != null) {
                searchViewListener.onSearchViewShown();
            }
        }
    }

    public void closeSearch() {
        if (getVisibility() == VISIBLE) {
            // The keyboard is dismissed and focus dropped before hiding, so the hidden field keeps
            // neither.
            Util.hideSoftKeyboard(getContext());
            searchEditText.clearFocus();
            setVisibility(GONE);
            if (searchViewListener != null) {
                searchViewListener.onSearchViewClosed();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A FrameLayout does not pass its enabled state to its children, so the field is set too.
        searchEditText.setEnabled(enabled);
    }

    public void setAllowEmptyQuery(boolean allowEmptyQuery) {
        this.allowEmptyQuery = allowEmptyQuery;
    }

    /**
     * The menu item opens this box.
     */
    public void setMenuItem(MenuItem menuItem) {
        // Replaces any click listener the item had; returning true consumes the click, so the
        // activity's own menu handling does not also run for it.
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    /**
     * Shows the query in the box; with submit, it is handed on as the keyboard's search action
     * would.
     */
    public void setQuery(CharSequence query, boolean submit) {
        // Setting the text fires onTextChanged, so onQueryTextChange sees the new text before any
        // submit.
        searchEditText.setText(query);
        if (query != null) {
            searchEditText.setSelection(query.length());
        }
        // Submit goes through the same empty check as the keyboard, and if the box is already
        // closed, the close it may trigger does nothing.
        if (submit) {
            submitQuery();
        }
    }

    /**
     * Whether the screen wants voice input offered; this box has no voice input of its own.
     */
    public void setVoiceSearch(boolean voiceSearch) {
        this.voiceSearch = voiceSearch;
    }

}
