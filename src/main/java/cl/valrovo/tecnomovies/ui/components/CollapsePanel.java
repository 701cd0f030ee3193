/*
 * Compound view made of a title button and a vertical RecyclerView, where each press of the button
 * toggles the list between shown and gone. Callers supply the list content through setAdapter and
 * the button text through setTitle.
 */
package cl.valrovo.tecnomovies.ui.components;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cl.valrovo.tecnomovies.R;

public class CollapsePanel extends LinearLayout implements View.OnClickListener {

    private Button collapseButton;
    private RecyclerView recyclerView;

    /**
     * Starts false whatever visibility the inflated layout gives the list, so the first press
     * always sets the list VISIBLE.
     */
    private boolean isShowing = false;

    public CollapsePanel(Context context) {
        this(context, null);
    }

    public CollapsePanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    private void initComponent(Context context) {
        // Inflates the layout as children of this panel, so the two ids below are looked up among
        // those children.
        inflate(context, R.layout.component_collapse_panel, this);
        collapseButton = findViewById(R.id.collapseButton);
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The list is not treated as fixed in size, so its bounds can change as the adapter's item
        // count changes.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);

        collapseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isShowing) {
            recyclerView.setVisibility(GONE);
            isShowing = false;
        } else {
            recyclerView.setVisibility(VISIBLE);
            isShowing = true;
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setTitle(String text) {
        // A null title is ignored and the current button text is kept.
        if (text != null) {
            collapseButton.setText(text);
        }
    }
}
