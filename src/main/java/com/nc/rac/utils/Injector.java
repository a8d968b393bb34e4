/*
 * Sets each field of an activity annotated with @InjectView to the view its id finds, using
 * reflection. Only fields declared on the activity's own class are seen, not those of its
 * superclasses, and it must run after setContentView or every field is set to null.
 */
package com.nc.rac.utils;

import android.app.Activity;

import java.lang.reflect.Field;

/**
 * Fills each field marked with @InjectView from findViewById.
 */
public class Injector {
    private static final Injector INSTANCE = new Injector();

    public static Injector getInstance() {
        return INSTANCE;
    }

    public void injectView(Activity activity) {
        for (Field field : activity.getClass().getDeclaredFields()) {
            InjectView inject = field.getAnnotation(InjectView.class);
            // Fields without the annotation, or whose id is -1, are left as they are.
            if (inject == null || inject.id() == -1) {
                continue;
            }
            try {
                field.setAccessible(true);
                // A field whose type doesn't fit the found view makes Field.set throw an
                // IllegalArgumentException, which is not caught here.
                field.set(activity, activity.findViewById(inject.id()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
