/*
 * A base fragment that mirrors the wiring of the base Activity for its concrete subclass.
 * onCreateView inflates the annotated layout without attaching it, wires declared fields and
 * methods against that view, then calls init and returns the view. Component fields can instead be
 * looked up in the host activity through onParent, and Param reads the fragment's arguments.
 * Services receive the host activity as their Context, and ModalChange binds no-argument methods
 * to change events of ModalBase views. If compose throws, onCreateView returns null and init is
 * skipped.
 */
package cl.valrovo.tecnomovies.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import cl.valrovo.tecnomovies.ui.components.base.ModalBase;
import cl.valrovo.tecnomovies.ui.event.Check;
import cl.valrovo.tecnomovies.ui.event.Click;
import cl.valrovo.tecnomovies.ui.event.ItemClick;
import cl.valrovo.tecnomovies.ui.event.ItemLongClick;
import cl.valrovo.tecnomovies.ui.event.LongClick;
import cl.valrovo.tecnomovies.ui.event.ModalChange;
import cl.valrovo.tecnomovies.ui.listener.OnChangeListener;
import cl.valrovo.tecnomovies.ui.wire.Component;
import cl.valrovo.tecnomovies.ui.wire.Layout;
import cl.valrovo.tecnomovies.ui.wire.Param;
import cl.valrovo.tecnomovies.ui.wire.Service;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Logger;

public abstract class Fragment extends android.support.v4.app.Fragment {

    private static final Logger LOGGER = Logger.getLogger(Fragment.class.getName());

    /**
     * Invokes a handler on this fragment, with the same accessibility and failure rules as the
     * Activity helper: failures are printed and null is returned.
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
     * The container only supplies layout parameters, because attachToRoot is false. The fragment
     * manager adds the returned view to the container itself.
     */
    public View compose(LayoutInflater inflater, ViewGroup container) throws Exception {
        Class<?> fragment = getClass();
        if (fragment.isAnnotationPresent(Layout.class)) {
            Layout layout = fragment.getAnnotation(Layout.class);
            int idLayout = layout.value();
            View view = inflater.inflate(idLayout, container, false);
            Field[] fields = fragment.getDeclaredFields();
            for (Field field : fields) {
                boolean accesible = field.isAccessible();
                field.setAccessible(true);
                Object object = null;
                if (field.isAnnotationPresent(Component.class)) {
                    Component component = field.getAnnotation(Component.class);
                    if (component.onParent()) {
                        // With onParent the id is looked up in the host activity's views. That
                        // only works if the activity already holds the id when this fragment
                        // creates its view.
                        object = getWireActivity().findViewById(component.value());
                    } else {
                        object = view.findViewById(component.value());
                    }
                    field.set(this, object);
                } else if (field.isAnnotationPresent(Param.class)) {
                    object = getParam(field.getAnnotation(Param.class).value());
                    field.set(this, object);
                } else if (field.isAnnotationPresent(Service.class)) {
                    Service service = field.getAnnotation(Service.class);
                    Class<?> clazz = field.getType();
                    Constructor<?> constructor = clazz.getConstructor(Context.class, Class.class);
                    // The service is built with the host activity as its Context, not the
                    // fragment.
                    object = constructor.newInstance(getWireActivity(), service.value());
                    field.set(this, object);
                }
                field.setAccessible(accesible);
            }
            Method[] methods = fragment.getDeclaredMethods();
            for (final Method method : methods) {
                // The handler is always called without arguments, so a handler that declares
                // parameters fails at invoke. ModalBase views are searched only in this fragment's
                // own view.
                if (method.isAnnotationPresent(ModalChange.class)) {
                    ModalChange modalChange = method.getAnnotation(ModalChange.class);
                    OnChangeListener changeListener = new OnChangeListener() {
                        @Override
                        public void onChange() {
                            callMethod(method);
                        }
                    };
                    for (int i = 0; i < modalChange.value().length; i++) {
                        ModalBase modalBase = view.findViewById(modalChange.value()[i]);
                        modalBase.addOnChangeListener(changeListener);
                    }
                }
                if (method.isAnnotationPresent(Check.class)) {
                    Check check = method.getAnnotation(Check.class);
                    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                            // Unlike the activity version, this handler runs only when a button
                            // becomes checked. Unchecking never calls it.
                            if (isChecked) {
                                if (method.getGenericParameterTypes().length > 0) {
                                    callMethod(method, view);
                                } else {
                                    callMethod(method);
                                }
                            }
                        }
                    };
                    for (int i = 0; i < check.value().length; i++) {
                        // Event targets are always looked up in this fragment's own view, even
                        // when fields use onParent. An id missing from the view gives null, and
                        // the call on it throws out of compose.
                        CompoundButton compoundButton = view.findViewById(check.value()[i]);
                        compoundButton.setOnCheckedChangeListener(listener);
                    }
                }
                if (method.isAnnotationPresent(Click.class)) {
                    Click click = method.getAnnotation(Click.class);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (method.getGenericParameterTypes().length > 0) {
                                callMethod(method, view);
                            } else {
                                callMethod(method);
                            }
                        }
                    };
                    for (int i = 0; i < click.value().length; i++) {
                        View v = view.findViewById(click.value()[i]);
                        v.setOnClickListener(listener);
                    }
                }
                if (method.isAnnotationPresent(LongClick.class)) {
                    LongClick longClick = method.getAnnotation(LongClick.class);
                    View.OnLongClickListener listener = new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // Same rule as the activity: a void handler consumes the event, while
                            // any other return type consumes it only on Boolean.TRUE.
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
                        View v = view.findViewById(longClick.value()[i]);
                        v.setOnLongClickListener(listener);
                    }
                }
                if (method.isAnnotationPresent(ItemClick.class)) {
                    ItemClick itemClick = method.getAnnotation(ItemClick.class);
                    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Two parameters give (view, position), one gives (position), and any
                            // other count gives none.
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
                        AdapterView v = view.findViewById(itemClick.value()[i]);
                        v.setOnItemClickListener(listener);
                    }
                }
                if (method.isAnnotationPresent(ItemLongClick.class)) {
                    ItemLongClick itemLongClick = method.getAnnotation(ItemLongClick.class);
                    AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            // For example, a handler declared as boolean onRow(View v, int p)
                            // receives both arguments, and returning true consumes the long press.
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
                        AdapterView v = view.findViewById(itemLongClick.value()[i]);
                        v.setOnItemLongClickListener(listener);
                    }
                }
            }
            return view;
        } else {
            throw new Exception("No wire layout");
        }
    }

    /**
     * Runs inside onCreateView just after compose. getView() still returns null at that point, so
     * views must be reached through the wired fields.
     */
    protected abstract void init();

    public Logger getLogger() {
        return LOGGER;
    }

    /**
     * Reads this fragment's arguments, such as the ones openFragment sets. It returns null when
     * there are no arguments or the key is absent.
     */
    public <T> T getParam(String name) {
        T param = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            param = (T) bundle.get(name);
        }
        return param;
    }

    /**
     * The cast throws ClassCastException if the host is not the base Activity. getActivity returns
     * null while the fragment is not attached.
     */
    public final Activity getWireActivity() {
        return (Activity) getActivity();
    }

    /**
     * True only while the fragment is added, not detached and not being removed.
     */
    public boolean isActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Exceptions are printed. A failure in compose leaves the view null, while a failure in init
     * still returns the composed view.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = compose(inflater, container);
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }
}
