/*
 * Base activity that wires a subclass from annotations: onCreate runs compose, which sets the
 * content view named by Layout, fills annotated fields with views, intent extras or constructed
 * services, and then attaches listeners to the views listed on annotated methods, before calling
 * the subclass hook doAfterCompose. The listeners reach the annotated methods through callMethod
 * by reflection, passing arguments chosen by the method's parameter count. Helper methods open
 * other activities or replace fragments, with isLogged deciding whether the new screen is kept in
 * history.
 */
package cl.valrovo.tecnomovies.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.MenuItem;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Logger;

public abstract class NativeActivity extends Activity {

    private final static Logger LOGGER = Logger.getLogger(NativeActivity.class.getName());

    @Nullable
    private Object callMethod(@NonNull Method method, @Nullable Object... objects) {
        Object response = null;
        try {
            boolean isAccessible = method.isAccessible();
            method.setAccessible(true);
            response = method.invoke(NativeActivity.this, objects);
            method.setAccessible(isAccessible);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return response;
    }

    /**
     * Order matters: fields are filled and listeners bound only after setContentView, because both
     * look views up by id in the inflated layout. Only members declared on the concrete class are
     * scanned, not those of a superclass. Any exception escapes to onCreate and stops the rest of
     * the wiring, for example a missing constructor or a listed id with no view, whose null then
     * fails at the set...Listener call.
     */
    private void compose() throws Exception {
        Class classRef = getClass();
        final Layout wireLayout = (Layout) classRef.getAnnotation(Layout.class);
        // Without a Layout annotation, composing stops before configureWindow and before any content
        // view is set.
        if (wireLayout == null) {
            throw new Exception("No wire layout");
        }

        // Runs before setContentView so a subclass can request window features, which must be
        // requested before content is added.
        configureWindow();
        setContentView(wireLayout.value());

        for (final Field field : classRef.getDeclaredFields()) {
            boolean isAccesible = field.isAccessible();
            field.setAccessible(true);

            // A field gets at most one kind of injection, checked in the order Component, Param,
            // Service.
            if (field.isAnnotationPresent(Component.class)) {
                Component wireComponent = field.getAnnotation(Component.class);
                field.set(this, findViewById(wireComponent.value()));
            } else if (field.isAnnotationPresent(Param.class)) {
                Param wireParam = field.getAnnotation(Param.class);
                field.set(this, getParam(wireParam.value()));
            } else if(field.isAnnotationPresent(Service.class)){
                Service wireService = field.getAnnotation(Service.class);
                // The field's type must have a public constructor taking (Context, Class); it
                // receives this activity and the class given in the annotation.
                field.set(this, field.getType().getConstructor(Context.class, Class.class).newInstance(this, wireService.value()));
            }

            field.setAccessible(isAccesible);
        }

        for (final Method method : classRef.getDeclaredMethods()) {
            Check wireCheck = method.getAnnotation(Check.class);
            if (wireCheck != null) {
                // One listener per method is shared by every id listed in the annotation. The
                // method receives the toggled button if it declares any parameter, and nothing
                // otherwise; isChecked is not passed on.
                CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (method.getGenericParameterTypes().length > 0) {
                            callMethod(method, buttonView);
                        } else {
                            callMethod(method);
                        }
                    }
                };
                for (int i = 0; i < wireCheck.value().length; i++) {
                    CompoundButton component = findViewById(wireCheck.value()[i]);
                    component.setOnCheckedChangeListener(listener);
                }
            }

            Click wireClick = method.getAnnotation(Click.class);
            if (wireClick != null) {
                // Same dispatch as for Check: the clicked view is passed only when the method
                // declares a parameter.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (method.getGenericParameterTypes().length > 0) {
                            callMethod(method, v);
                        } else {
                            callMethod(method);
                        }
                    }
                };
                for (int i = 0; i < wireClick.value().length; i++) {
                    View component = findViewById(wireClick.value()[i]);
                    component.setOnClickListener(listener);
                }
            }

            LongClick wireLongClick = method.getAnnotation(LongClick.class);
            if (wireLongClick != null) {
                View.OnLongClickListener listener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A value-returning method decides whether the long click is consumed, and
                        // only a Boolean true does so; a null from a failed call therefore yields
                        // false. A void method always consumes the event.
                        if (!method.getReturnType().equals(Void.TYPE)) {
                            Boolean result;
                            if (method.getGenericParameterTypes().length > 0) {
                                result = (Boolean) callMethod(method, v);
                            } else {
                                result = (Boolean) callMethod(method);
                            }
                            return Boolean.TRUE.equals(result);
                        } else {
                            if (method.getGenericParameterTypes().length > 0) {
                                callMethod(method, v);
                            } else {
                                callMethod(method);
                            }
                            return true;
                        }
                    }
                };
                for (int i = 0; i < wireLongClick.value().length; i++) {
                    View component = findViewById(wireLongClick.value()[i]);
                    component.setOnLongClickListener(listener);
                }
            }

            ItemClick wireItemClick = method.getAnnotation(ItemClick.class);
            if (wireItemClick != null) {
                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Dispatch by parameter count: two parameters get (view, position), one
                        // gets only the position, and any other count gets nothing. The position
                        // arrives boxed and reflection unboxes it for an int parameter; the parent
                        // and row id are never passed.
                        if (method.getGenericParameterTypes().length == 2) {
                            callMethod(method, view, position);
                        } else if (method.getGenericParameterTypes().length == 1) {
                            callMethod(method, position);
                        } else {
                            callMethod(method);
                        }
                    }
                };
                for (int i = 0; i < wireItemClick.value().length; i++) {
                    AdapterView component = findViewById(wireItemClick.value()[i]);
                    component.setOnItemClickListener(listener);
                }
            }

            ItemLongClick wireItemLongClick = method.getAnnotation(ItemLongClick.class);
            if (wireItemLongClick != null) {
                AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // Combines the item-click argument rules with the long-click return rule:
                        // only a Boolean true from a value-returning method consumes the event,
                        // while a void method always does.
                        if (!method.getReturnType().equals(Void.TYPE)) {
                            Boolean result;
                            if (method.getGenericParameterTypes().length == 2) {
                                result = (Boolean) callMethod(method, view, position);
                            } else if (method.getGenericParameterTypes().length == 1) {
                                result = (Boolean) callMethod(method, position);
                            } else {
                                result = (Boolean) callMethod(method);
                            }
                            return Boolean.TRUE.equals(result);
                        } else {
                            if (method.getGenericParameterTypes().length == 2) {
                                callMethod(method, view, position);
                            } else if (method.getGenericParameterTypes().length == 1) {
                                callMethod(method, position);
                            } else {
                                callMethod(method);
                            }
                            return true;
                        }
                    }
                };
                for (int i = 0; i < wireItemLongClick.value().length; i++) {
                    AdapterView component = findViewById(wireItemLongClick.value()[i]);
                    component.setOnItemLongClickListener(listener);
                }
            }
        }
    }

    protected void configureWindow() {
    }

    protected abstract void doAfterCompose();

    /**
     * Resolves the theme's actionBarSize attribute to whole pixels, and returns -1 when the
     * attribute holds no dimension.
     */
    public int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] attributes = new int[]{R.attr.actionBarSize};
        TypedArray typedArray = obtainStyledAttributes(typedValue.data, attributes);
        int size = typedArray.getDimensionPixelSize(0, -1);
        typedArray.recycle();
        return size;
    }

    public Logger getLogger() {
        return LOGGER;
    }

    /**
     * Returns the named extra from the launching intent, or null when there are no extras or no
     * such key. Because the cast is unchecked, a type mismatch only shows up as a
     * ClassCastException where the caller assigns the result.
     */
    public <T> T getParam(@NonNull String name) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            return (T) bundle.get(name);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Errors from wiring or from doAfterCompose are printed rather than thrown, so the
        // activity stays open; if compose fails, doAfterCompose is skipped.
        try {
            compose();
            doAfterCompose();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * params are copied into the intent as extras, which the target can read through getParam.
     * When isLogged is false, CLEAR_TOP removes activities above an existing instance of the
     * target, and NO_HISTORY keeps the target off the back stack once the user leaves it. isFinish
     * closes this activity after the start request.
     */
    public void openActivity(@NonNull Class classRef, @Nullable Bundle params, boolean isLogged, boolean isFinish) {
        Intent intent = new Intent(this, classRef);
        if (params != null) {
            intent.putExtras(params);
        }
        if (!isLogged) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        startActivity(intent);
        if (isFinish) {
            finish();
        }
    }

    public void openActivity(@NonNull Class classRef, boolean isLogged, boolean isFinish) {
        openActivity(classRef, null, isLogged, isFinish);
    }

    /**
     * Checks the menu item, then replaces whatever is in container with fragment, tagged by its
     * simple class name. The transaction goes on the back stack only when isLogged is true, so
     * that Back returns to the previous fragment. commit schedules the change rather than applying
     * it at once.
     */
    public void openFragment(@IdRes int container, @Nullable MenuItem item, @NonNull Fragment fragment, @Nullable Bundle params, boolean isLogged) {
        if (params != null) {
            fragment.setArguments(params);
        }
        if (item != null) {
            item.setChecked(true);
        }

        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(container, fragment, tag);
        if (isLogged) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public void openFragment(@IdRes int container, @Nullable MenuItem item, @NonNull Fragment fragment, boolean isLogged) {
        openFragment(container, item, fragment, null, isLogged);
    }
}
