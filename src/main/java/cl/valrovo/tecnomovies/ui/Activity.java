/*
 * An abstract base activity that wires its concrete subclass by reflection. At creation it reads
 * the Layout annotation, sets that layout as content, then fills annotated fields with views,
 * intent extras or newly built service objects, and binds annotated methods as listeners on views
 * found by id. Only members declared on the concrete class itself are read, so members of an
 * intermediate superclass are not wired. onCreate runs compose and then the subclass's onInit. The
 * remaining helpers start activities with optional extras and flags, replace fragments in a
 * container, and read the theme's action bar height.
 */
package cl.valrovo.tecnomovies.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.ui.event.Check;
import cl.valrovo.tecnomovies.ui.event.Click;
import cl.valrovo.tecnomovies.ui.event.ItemClick;
import cl.valrovo.tecnomovies.ui.event.ItemLongClick;
import cl.valrovo.tecnomovies.ui.event.LongClick;
import cl.valrovo.tecnomovies.ui.wire.Component;
import cl.valrovo.tecnomovies.ui.wire.Layout;
import cl.valrovo.tecnomovies.ui.wire.Param;
import cl.valrovo.tecnomovies.ui.wire.Service;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.logging.Logger;

public abstract class Activity extends AppCompatActivity {

    private static final Logger LOGGER = Logger.getLogger(Activity.class.getName());

    /**
     * Invokes a handler on this activity, first making it accessible so private handlers work. Any
     * failure is printed and null is returned instead: a wrong argument count or type, or an
     * exception thrown by the handler. Long-click callers read that null as false.
     */
    private Object callMethod(final Method method, final Object... parameters) {
        Object result = null;
        try {
            boolean accessible = method.isAccessible();
            method.setAccessible(true);
            result = method.invoke(this, parameters);
            method.setAccessible(accessible);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Fields are set only after setContentView, because findViewById can resolve ids only once the
     * layout is inflated. A field type mismatch makes field.set throw, which ends compose early.
     */
    private void compose() throws Exception {
        Class<?> activity = getClass();
        Layout layout = activity.getAnnotation(Layout.class);
        if (layout != null) {
            // The hook runs before any content view exists, so views cannot be found from it yet.
            beforeLayout();
            setContentView(layout.value());
            Field[] fields = activity.getDeclaredFields();
            // Each field gets at most one injection, checked in the order Component, Param,
            // Service. A field carrying several of these annotations only gets the first that
            // matches.
            for (Field field : fields) {
                boolean accesible = field.isAccessible();
                field.setAccessible(true);
                Object object = null;
                if (field.isAnnotationPresent(Component.class)) {
                    // If the id is not in the layout, findViewById returns null and that null is
                    // stored without error.
                    object = findViewById(field.getAnnotation(Component.class).value());

                    field.set(this, object);
                } else if (field.isAnnotationPresent(Param.class)) {
                    // A missing extra gives null. Storing null into a primitive field makes
                    // Field.set throw IllegalArgumentException.
                    object = getParam(field.getAnnotation(Param.class).value());
                    field.set(this, object);
                } else if (field.isAnnotationPresent(Service.class)) {
                    Service service = field.getAnnotation(Service.class);
                    Class<?> clazz = field.getType();
                    // The field type must have a public (Context, Class) constructor. Otherwise
                    // getConstructor throws out of compose, later fields stay unset and onInit is
                    // skipped.
                    Constructor<?> constructor = clazz.getConstructor(Context.class, Class.class);
                    // The activity itself is passed as the Context, together with the class named
                    // in the annotation.
                    object = constructor.newInstance(this, service.value());
                    field.set(this, object);
                }
                // The field's original accessibility flag is put back after injection.
                field.setAccessible(accesible);
            }
            // A method may carry several event annotations and gets one listener per annotation.
            // Each listener instance is shared by every id listed in that annotation.
            Method[] methods = activity.getDeclaredMethods();
            for (final Method method : methods) {

                if (method.isAnnotationPresent(Check.class)) {
                    Check check = method.getAnnotation(Check.class);
                    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                            // The handler may declare no parameters, or take the CompoundButton as
                            // its first parameter. isChecked is never passed, so the handler must
                            // read the state from the view. It runs on both checking and
                            // unchecking. Two or more declared parameters make invoke fail, and
                            // the failure is only printed.
                            if (method.getGenericParameterTypes().length > 0) {
                                callMethod(method, view);
                            } else {
                                callMethod(method);
                            }
                        }
                    };
                    for (int i = 0; i < check.value().length; i++) {
                        // An id that is not in the layout yields null here, and the call on it
                        // throws out of compose.
                        CompoundButton compoundButton = findViewById(check.value()[i]);
                        compoundButton.setOnCheckedChangeListener(listener);
                    }
                }
                if (method.isAnnotationPresent(Click.class)) {
                    Click click = method.getAnnotation(Click.class);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same parameter rule as the check handler: no arguments, or only the
                            // clicked view.
                            if (method.getGenericParameterTypes().length > 0) {
                                callMethod(method, view);
                            } else {
                                callMethod(method);
                            }
                        }
                    };
                    for (int i = 0; i < click.value().length; i++) {
                        View v = findViewById(click.value()[i]);
                        v.setOnClickListener(listener);
                    }
                }
                if (method.isAnnotationPresent(LongClick.class)) {
                    LongClick longClick = method.getAnnotation(LongClick.class);
                    View.OnLongClickListener listener = new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // A void handler always consumes the long click by returning true. A
                            // handler with another return type consumes it only if it returns
                            // Boolean.TRUE. A false, a null, a non-Boolean value or a failed call
                            // all return false, so the event is not consumed.
                            if (method.getReturnType().equals(void.class)) {
                                if (method.getGenericParameterTypes().length > 0) {
                                    callMethod(method, view);
                                } else {
                                    callMethod(method);
                                }
                                return true;
                            } else {
                                boolean result = false;
                                if (method.getGenericParameterTypes().length > 0) {
                                    result = Boolean.TRUE.equals(callMethod(method, view));
                                } else {
                                    result = Boolean.TRUE.equals(callMethod(method));
                                }
                                return result;
                            }
                        }
                    };
                    for (int i = 0; i < longClick.value().length; i++) {
                        View v = findViewById(longClick.value()[i]);
                        v.setOnLongClickListener(listener);
                    }
                }
                if (method.isAnnotationPresent(ItemClick.class)) {
                    ItemClick itemClick = method.getAnnotation(ItemClick.class);
                    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The parameter count selects the arguments: 2 gives (view, position),
                            // 1 gives (position), and any other count gives none. The parent and
                            // row id are never passed. The int position is boxed, and invoke
                            // unboxes it into an int parameter.
                            if (method.getGenericParameterTypes().length == 2) {
                                callMethod(method, view, position);
                            } else if (method.getGenericParameterTypes().length == 1) {
                                callMethod(method, position);
                            } else {
                                callMethod(method);
                            }
                        }
                    };
                    for (int i = 0; i < itemClick.value().length; i++) {
                        // The raw AdapterView type lets one lookup serve any adapter view. A
                        // missing id fails here the same way as a missing click target.
                        AdapterView v = findViewById(itemClick.value()[i]);
                        v.setOnItemClickListener(listener);
                    }
                }
                if (method.isAnnotationPresent(ItemLongClick.class)) {
                    ItemLongClick itemLongClick = method.getAnnotation(ItemLongClick.class);
                    AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            // Combines the return rule of the long click with the argument rule of
                            // the item click. For example, a boolean handler taking one int
                            // receives the position, and its result decides whether the event is
                            // consumed.
                            if (method.getReturnType().equals(void.class)) {
                                if (method.getGenericParameterTypes().length == 2) {
                                    callMethod(method, view, position);
                                } else if (method.getGenericParameterTypes().length == 1) {
                                    callMethod(method, position);
                                } else {
                                    callMethod(method);
                                }
                                return true;
                            } else {
                                boolean result = false;
                                if (method.getGenericParameterTypes().length == 2) {
                                    result = Boolean.TRUE.equals(callMethod(method, view, position));
                                } else if (method.getGenericParameterTypes().length == 1) {
                                    result = Boolean.TRUE.equals(callMethod(method, position));
                                } else {
                                    result = Boolean.TRUE.equals(callMethod(method));
                                }
                                return result;
                            }
                        }
                    };
                    for (int i = 0; i < itemLongClick.value().length; i++) {
                        AdapterView v = findViewById(itemLongClick.value()[i]);
                        v.setOnItemLongClickListener(listener);
                    }
                }
            }
        } else {
            // onCreate catches this, so the activity shows no content and onInit is not run.
            throw new Exception("No wire layout");
        }
    }

    /**
     * Called once from onCreate, and only if compose finished, so every wired field and listener
     * is in place when it runs.
     */
    protected abstract void onInit() throws SQLException;

    protected void beforeLayout() {}

    /**
     * Resolves the actionBarSize theme attribute as a pixel size. It returns -1 when the attribute
     * does not resolve, and recycles the TypedArray before returning.
     */
    public int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] attributes = new int[] { R.attr.actionBarSize };
        TypedArray typedArray = obtainStyledAttributes(typedValue.data, attributes);
        int actionBarSize = typedArray.getDimensionPixelSize(0, -1);
        typedArray.recycle();
        return actionBarSize;
    }

    public Logger getLogger() {
        return LOGGER;
    }

    /**
     * Reads a value from the starting intent's extras. It returns null when there are no extras or
     * the key is absent. The cast is unchecked, so a wrong type only fails as a ClassCastException
     * where the caller assigns the result.
     */
    public <T> T getParam(String name) {
        T param = null;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            param = (T) bundle.get(name);
        }
        return param;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // compose must come before onInit. Exceptions from either are only printed, so a
            // wiring failure leaves the activity running with those fields unset.
            compose();
            onInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null bundle adds no extras. When history is false, NEW_TASK and CLEAR_TOP are added, so
     * activities above an existing instance of the target in its task are cleared. When finish is
     * true, this activity is finished after the new one is started.
     */
    public void openActivity(Class<?> clazz, Bundle bundle, boolean history, boolean finish) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!history) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        if (finish) {
            finish();
        }
    }

    /**
     * The same as the full form, with no extras.
     */
    public void openActivity(Class<?> clazz, boolean history, boolean finish) {
        openActivity(clazz, null, history, finish);
    }

    /**
     * Replaces the fragment without slide animations.
     */
    public void openFragment(@IdRes int container, Fragment fragment, Bundle args, boolean addToBackStack) {
        openFragment(container, fragment, args, false, addToBackStack);
    }

    /**
     * A null fragment makes this a no-op. The fragment's simple class name serves as both its tag
     * and its back-stack entry name, so two instances of one class share a tag. With transition
     * on, entering slides in from the right and popping reverses it. commit schedules the change
     * to run later rather than at once, and it throws if called after the activity's state has
     * been saved.
     */
    public void openFragment(@IdRes int container, Fragment fragment, Bundle args, boolean transition, boolean addToBackStack) {
        if (fragment != null) {
            if (args != null) {
                fragment.setArguments(args);
            }
            String tag = fragment.getClass().getSimpleName();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (transition) {
                int enter = R.anim.enter_from_right;
                int exit = R.anim.exit_to_left;
                int popEnter = R.anim.enter_from_left;
                int popExit = R.anim.exit_to_right;
                fragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit);
            }
            fragmentTransaction.replace(container, fragment, tag);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(tag);
            }
            fragmentTransaction.commit();
        }
    }

    /**
     * Replaces the fragment with no arguments and no animation.
     */
    public void openFragment(@IdRes int container, Fragment fragment, boolean addToBackStack) {
        openFragment(container, fragment, null, addToBackStack);
    }
}
