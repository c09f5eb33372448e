package com.ixrovio.library.inject;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.app.PluginManagerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection injector. It sets the @Layout of a BaseFragment or PluginManagerActivity, binds
 * every @BindView field to the view whose id name is the field name, and hooks @OnClick methods
 * to the views they name. Ids or views that do not exist leave the field null and the click
 * unbound.
 */
public class XInject {

    private static volatile XInject mInstance;

    private XInject() {
    }

    public static XInject getInstance() {
        if (mInstance == null) {
            synchronized (XInject.class) {
                if (mInstance == null) {
                    mInstance = new XInject();
                }
            }
        }
        return mInstance;
    }

    /**
     * Runs before the fragment has a view: hands the @Layout id and toolbar flag to the fragment.
     */
    public void inject(Object target) {
        if (!(target instanceof BaseFragment)) {
            return;
        }
        Layout layout = findLayout(target.getClass());
        if (layout != null) {
            BaseFragment fragment = (BaseFragment) target;
            Context context = fragment.getContext() != null ? fragment.getContext() : BaseApp.getInstance();
            fragment.setHasToolBar(layout.hasToolBar());
            fragment.setContentLayout(getIdentifier(context, layout.layout(), "layout"));
        }
    }

    /**
     * For a PluginManagerActivity injecting itself, the toolbar flag is set before its layout
     * becomes the content view, then views and clicks are bound from the activity.
     */
    public void inject(Object target, Activity source) {
        if (target == source && target instanceof PluginManagerActivity) {
            Layout layout = findLayout(target.getClass());
            if (layout != null) {
                PluginManagerActivity activity = (PluginManagerActivity) target;
                activity.setHasToolBar(layout.hasToolBar());
                activity.setContentView(getIdentifier(activity, layout.layout(), "layout"));
            }
        }
        bind(target, source, null);
    }

    /**
     * Binds from an inflated view; the view itself may be the one an id names.
     */
    public void inject(Object target, View source) {
        if (source == null) {
            return;
        }
        bind(target, null, source);
    }

    private void bind(final Object target, Activity activity, View root) {
        Context context = activity != null ? activity : root.getContext();
        for (Class<?> clazz = target.getClass(); isOwnClass(clazz); clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getAnnotation(BindView.class) == null) {
                    continue;
                }
                View view = findView(context, activity, root, field.getName());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (final Method method : clazz.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (String idName : onClick.ids()) {
                    View view = findView(context, activity, root, idName.trim());
                    if (view == null) {
                        continue;
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(target, v);
                            } catch (InvocationTargetException e) {
                                Throwable cause = e.getCause();
                                if (cause instanceof RuntimeException) {
                                    throw (RuntimeException) cause;
                                }
                                throw new RuntimeException(cause);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        }
    }

    private View findView(Context context, Activity activity, View root, String idName) {
        int id = getIdentifier(context, idName, "id");
        if (id == 0) {
            return null;
        }
        return activity != null ? activity.findViewById(id) : root.findViewById(id);
    }

    /**
     * The nearest @Layout up the class chain, so an App subclass's own annotation wins.
     */
    private Layout findLayout(Class<?> clazz) {
        for (; isOwnClass(clazz); clazz = clazz.getSuperclass()) {
            Layout layout = clazz.getAnnotation(Layout.class);
            if (layout != null) {
                return layout;
            }
        }
        return null;
    }

    private int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Framework and library classes carry no annotations of ours, so the walk stops there.
     */
    static boolean isOwnClass(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        String name = clazz.getName();
        return !name.startsWith("android.") && !name.startsWith("androidx.")
                && !name.startsWith("java.") && !name.startsWith("javax.")
                && !name.startsWith("com.google.");
    }
}
