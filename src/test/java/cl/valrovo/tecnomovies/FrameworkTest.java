/*
 * Defines small screens and fragments that carry the ui/ annotations, builds them with Robolectric
 * and checks the framework's work through the shared log calls. Each handler appends a string when
 * it fires, so comparing the whole list proves both which handlers ran and their order. The log is
 * cleared before each test, after AppTest's own setup, since JUnit runs a superclass's @Before
 * methods first.
 */
package cl.valrovo.tecnomovies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cl.valrovo.tecnomovies.app.activities.PrincipalActivity;
import cl.valrovo.tecnomovies.app.database.SQLService;
import cl.valrovo.tecnomovies.app.database.model.Usuario;
import cl.valrovo.tecnomovies.ui.Activity;
import cl.valrovo.tecnomovies.ui.Fragment;
import cl.valrovo.tecnomovies.ui.NativeActivity;
import cl.valrovo.tecnomovies.ui.components.base.ModalBase;
import cl.valrovo.tecnomovies.ui.event.Check;
import cl.valrovo.tecnomovies.ui.event.Click;
import cl.valrovo.tecnomovies.ui.event.ItemClick;
import cl.valrovo.tecnomovies.ui.event.ItemLongClick;
import cl.valrovo.tecnomovies.ui.event.LongClick;
import cl.valrovo.tecnomovies.ui.event.ModalChange;
import cl.valrovo.tecnomovies.ui.listener.OnChangeListener;
import cl.valrovo.tecnomovies.ui.listener.OnClickItemListener;
import cl.valrovo.tecnomovies.ui.wire.Component;
import cl.valrovo.tecnomovies.ui.wire.Layout;
import cl.valrovo.tecnomovies.ui.wire.Param;
import cl.valrovo.tecnomovies.ui.wire.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen framework in ui/ fills annotated fields and binds annotated handlers, in each
 * of its argument forms, and opens activities and fragments.
 */
public class FrameworkTest extends AppTest {

    /**
     * Static so the static nested screens, which have no test instance to reach, can log to it.
     */
    static final List<String> calls = new ArrayList<>();

    @Before
    public void clearCalls() {
        calls.clear();
    }

    /**
     * Borrows the login layout for its ids; built with the extra nombre set to Ana, onInit logs
     * "init true Ana true", showing the field, param and service were all filled before onInit.
     */
    @Layout(R.layout.activity_login)
    public static class Screen extends Activity {
        @Component(R.id.usuarioEditText) EditText usuario;
        @Param("nombre") String nombre;
        @Service(Usuario.class) SQLService<Usuario> service;

        @Override protected void onInit() {
            calls.add("init " + (usuario != null) + " " + nombre + " " + (service != null));
        }
        /**
         * The one-argument form receives the clicked view; the zero-argument form below shows the
         * view may be left out.
         */
        @Click(R.id.iniciarSesionButton) void click(View view) {
            calls.add("click " + (view.getId() == R.id.iniciarSesionButton));
        }
        @Click(R.id.obtenerCuenta) void clickWithoutView() {
            calls.add("click");
        }
        /**
         * Its false is passed back, so performLongClick reports the press as not consumed; the
         * void handler below is expected to count as consumed.
         */
        @LongClick(R.id.iniciarSesionButton) boolean longClick(View view) {
            return false;
        }
        @LongClick(R.id.obtenerCuenta) void longClickWithoutResult() {
            calls.add("long");
        }
    }

    @Layout(R.layout.abc_select_dialog_material)
    public static class Items extends Activity {
        @Override protected void onInit() {
            ((ListView) findViewById(R.id.select_dialog_listview)).setAdapter(
                    new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        }
        @ItemClick(R.id.select_dialog_listview) void item(View view, int position) {
            calls.add("item " + position);
        }
        /**
         * Takes only the position; its answer becomes the listener's, true for position 1 and
         * false for 0.
         */
        @ItemLongClick(R.id.select_dialog_listview) boolean itemLong(int position) {
            return position == 1;
        }
    }

    @Layout(R.layout.abc_list_menu_item_checkbox)
    public static class Checks extends Activity {
        @Override protected void onInit() {
        }
        /**
         * Receives the checkbox itself, so the log shows its state after each change.
         */
        @Check(R.id.checkbox) void check(android.widget.CompoundButton button) {
            calls.add("check " + button.isChecked());
        }
    }

    @Layout(R.layout.abc_list_menu_item_checkbox)
    public static class Natives extends NativeActivity {
        @Component(R.id.checkbox) CheckBox box;

        /**
         * Logs true because it runs before the layout is set, when the checkbox cannot be found
         * yet.
         */
        @Override protected void configureWindow() {
            calls.add("window before content " + (findViewById(R.id.checkbox) == null));
        }
        /**
         * Runs once composition is done: box is filled and the nombre extra can be read through
         * getParam.
         */
        @Override protected void doAfterCompose() {
            calls.add("after " + (box != null) + " " + getParam("nombre"));
        }
        @Check(R.id.checkbox) void check() {
            calls.add("native check");
        }
    }

    /**
     * A plain platform fragment with no annotations, used to show openFragment hosting any
     * fragment view.
     */
    public static class Plain extends android.app.Fragment {
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new TextView(getActivity());
        }
    }

    @Test
    public void activityWiresFieldsHandlersAndOpensActivities() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Screen.class).putExtra("nombre", "Ana");
        Screen screen = Robolectric.buildActivity(Screen.class, intent).setup().get();
        screen.findViewById(R.id.iniciarSesionButton).performClick();
        screen.findViewById(R.id.obtenerCuenta).performClick();
        assertFalse(screen.findViewById(R.id.iniciarSesionButton).performLongClick());
        assertTrue(screen.findViewById(R.id.obtenerCuenta).performLongClick());
        assertEquals(Arrays.asList("init true Ana true", "click true", "click", "long"), calls);
        assertTrue(screen.getActionBarSize() > 0);

        // With (true, false) the intent carries no flags and the screen stays; with (false, true)
        // it gets NEW_TASK and CLEAR_TOP and the screen finishes.
        screen.openActivity(PrincipalActivity.class, true, false);
        assertEquals(0, shadowOf(screen).getNextStartedActivity().getFlags());
        assertFalse(screen.isFinishing());
        screen.openActivity(PrincipalActivity.class, false, true);
        int flags = shadowOf(screen).getNextStartedActivity().getFlags();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, flags);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void activityItemAndCheckHandlers() throws Exception {
        ListView list = Robolectric.buildActivity(Items.class).setup().get().findViewById(R.id.select_dialog_listview);
        // Position 1 with id 1 must log "item 1"; a null view is enough since the handler does not
        // use it.
        list.performItemClick(null, 1, 1);
        AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
        // The listener the framework installed is called directly for both positions.
        assertTrue(longClick.onItemLongClick(list, null, 1, 1));
        assertFalse(longClick.onItemLongClick(list, null, 0, 0));

        CheckBox box = Robolectric.buildActivity(Checks.class).setup().get().findViewById(R.id.checkbox);
        // Each setChecked change fires the handler, so two changes log true then false.
        box.setChecked(true);
        box.setChecked(false);
        assertEquals(Arrays.asList("item 1", "check true", "check false"), calls);
    }

    @Test
    public void nativeActivityConfiguresWindowFirstAndOpensFragments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Natives.class).putExtra("nombre", "Ana");
        Natives natives = Robolectric.buildActivity(Natives.class, intent).setup().get();
        natives.box.setChecked(true);
        natives.box.setChecked(false);
        // The zero-argument check handler fires once per change, hence two entries.
        assertEquals(Arrays.asList("window before content true", "after true Ana", "native check", "native check"), calls);

        Plain fragment = new Plain();
        Bundle args = new Bundle();
        args.putString("x", "1");
        // Passes the args bundle on to the fragment and, with the last argument true, puts the
        // transaction on the back stack, as the count of 1 shows.
        natives.openFragment(android.R.id.content, null, fragment, args, true);
        // Platform fragment commits run later, so pending transactions are forced before the
        // checks.
        natives.getFragmentManager().executePendingTransactions();
        assertTrue(fragment.isAdded());
        assertTrue(fragment.getView().getParent() != null);
        assertEquals("1", fragment.getArguments().getString("x"));
        assertEquals(1, natives.getFragmentManager().getBackStackEntryCount());

        natives.openActivity(Screen.class, false, true);
        int flags = shadowOf(natives).getNextStartedActivity().getFlags();
        // NativeActivity's form of the same call gives CLEAR_TOP with NO_HISTORY, not NEW_TASK
        // with CLEAR_TOP as Activity's does.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY, flags);
        assertTrue(natives.isFinishing());
    }

    @Layout(R.layout.fragment_categorias_peliculas)
    public static class Part extends Fragment {
        /**
         * With onParent true, the test expects this field filled when hosted by Screen, whose
         * login layout has usuarioEditText.
         */
        @Component(onParent = true, value = R.id.usuarioEditText) EditText parentField;
        @Component(R.id.listaCategoriaListView) ListView list;
        @Param("x") String x;
        @Service(Usuario.class) SQLService<Usuario> service;

        @Override protected void init() {
            calls.add("y " + (parentField != null) + " " + (list != null) + " " + x + " " + (service != null));
            list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        }
        @ItemClick(R.id.listaCategoriaListView) void item(View view, int position) {
            calls.add("item " + position);
        }
        /**
         * Zero-argument and void, yet the test expects the long click reported as consumed.
         */
        @ItemLongClick(R.id.listaCategoriaListView) void itemLong() {
            calls.add("item long");
        }
        @Click(R.id.loaderImageView) void click(View view) {
            calls.add("click");
        }
    }

    @Layout(R.layout.abc_list_menu_item_checkbox)
    public static class Checked extends Fragment {
        @Override protected void init() {
        }
        @Check(R.id.checkbox) void checked() {
            calls.add("fragment check");
        }
    }

    /**
     * A ModalBase in place of every TextView that the screen inflates.
     */
    public static class Modal extends ModalBase {
        /**
         * Keeps the listener the framework registers so the test can fire a change by hand;
         * item-click listeners are dropped.
         */
        OnChangeListener listener;

        public Modal(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        @Override public void addOnChangeListener(OnChangeListener onChangeListener) {
            listener = onChangeListener;
        }
        @Override public void addOnClickItemListener(OnClickItemListener onClickItemListener) {
        }
    }

    @Layout(R.layout.activity_login)
    public static class ModalScreen extends Screen {
        @Override protected void onCreate(Bundle state) {
            // Installed before super.onCreate so any inflation there already goes through it.
            getLayoutInflater().setFactory2(new LayoutInflater.Factory2() {
                @Override public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                    // Only tags named exactly TextView become Modal; returning null leaves every
                    // other tag to the default inflation.
                    return name.equals("TextView") ? new Modal(context, attrs) : null;
                }
                @Override public View onCreateView(String name, Context context, AttributeSet attrs) {
                    return onCreateView(null, name, context, attrs);
                }
            });
            super.onCreate(state);
        }
    }

    /**
     * The test casts this fragment's root view to Modal, so its layout's root must be a TextView
     * inflated through ModalScreen's factory.
     */
    @Layout(R.layout.item_lista_categorias_peliculas)
    public static class Changes extends Fragment {
        @Override protected void init() {
        }
        @ModalChange(R.id.textViewNombreCategoria) void changed() {
            calls.add("modal change");
        }
    }

    @Test
    public void fragmentWiresFieldsHandlersAndOpensWithBackStack() throws Exception {
        // Built without extras, so Screen's log entry reads "init true null true".
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Part part = new Part();
        Bundle args = new Bundle();
        args.putString("x", "1");
        screen.openFragment(android.R.id.content, part, args, true, true);
        // Support fragment commits are posted to the main looper, so it is idled before the
        // checks.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
        part.list.performItemClick(null, 1, 1);
        assertTrue(part.list.getOnItemLongClickListener().onItemLongClick(part.list, null, 0, 0));
        part.getView().findViewById(R.id.loaderImageView).performClick();

        Checked checked = new Checked();
        // With false this commit adds no back stack entry, so the count stays at 1.
        screen.openFragment(android.R.id.content, checked, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
        CheckBox box = (CheckBox) checked.getView();
        box.setChecked(true);
        box.setChecked(false);
        assertEquals(Arrays.asList("init true null true", "y true true 1 true", "item 1", "item long", "click", "fragment check"), calls);
    }

    @Test
    public void modalChangeCallsItsHandler() throws Exception {
        ModalScreen screen = Robolectric.buildActivity(ModalScreen.class).setup().get();
        Changes changes = new Changes();
        screen.openFragment(android.R.id.content, changes, false);
        shadowOf(getMainLooper()).idle();
        ((Modal) changes.getView()).listener.onChange();
        assertEquals("modal change", calls.get(calls.size() - 1));
    }
}
