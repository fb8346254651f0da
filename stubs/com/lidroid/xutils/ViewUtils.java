// Stand-in for xUtils 2 (com.lidroid.xutils.ViewUtils), not served by any registry. Does the injection the
// app relies on: @ContentView -> setContentView, @ViewInject -> findViewById into the field (static fields too),
// @OnClick -> an OnClickListener calling the annotated method with the clicked view. Members of the
// runtime class only.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        ContentView vContentView = activity.getClass().getAnnotation(ContentView.class);
        if (vContentView != null) activity.setContentView(vContentView.value());
        injectMembers(activity, activity, null);
    }

    public static void inject(View view) {
        injectMembers(view, null, view);
    }

    public static void inject(Object handler, View root) {
        injectMembers(handler, null, root);
    }

    private static void injectMembers(final Object handler, Activity activity, View root) {
        for (Field vField : handler.getClass().getDeclaredFields()) {
            ViewInject vInject = vField.getAnnotation(ViewInject.class);
            if (vInject == null) continue;
            try {
                vField.setAccessible(true);
                // A view that is not found writes null into the field, where xUtils 2 leaves the
                // field unchanged.
                vField.set(handler, find(activity, root, vInject.value()));
            } catch (Exception e) {
                // A failed injection throws here and stops the rest, where xUtils 2 logs the error
                // and goes on with the next field.
                throw new IllegalStateException("@ViewInject " + handler.getClass().getName() + "." + vField.getName(), e);
            }
        }
        for (final Method vMethod : handler.getClass().getDeclaredMethods()) {
            OnClick vOnClick = vMethod.getAnnotation(OnClick.class);
            if (vOnClick == null) continue;
            vMethod.setAccessible(true);
            View.OnClickListener vListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        vMethod.invoke(handler, v);
                    } catch (InvocationTargetException e) {
                        Throwable vCause = e.getCause();
                        if (vCause instanceof RuntimeException) throw (RuntimeException) vCause;
                        if (vCause instanceof Error) throw (Error) vCause;
                        throw new RuntimeException(vCause);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            for (int vId : vOnClick.value()) {
                View vView = find(activity, root, vId);
                if (vView != null) vView.setOnClickListener(vListener);
            }
        }
    }

    private static View find(Activity activity, View root, int id) {
        if (activity != null) return activity.findViewById(id);
        return root == null ? null : root.findViewById(id);
    }
}
