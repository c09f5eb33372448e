package com.ixrovio.library.inject;

import android.content.Context;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.utils.StringUtils;

import java.lang.reflect.Field;

/**
 * Fills every @BindRes int field of the target and its superclasses with the id of the resource
 * named after the field. It can run again on the same object; the ids stay the same.
 */
public class RInject {

    private static volatile RInject mInstance;

    private RInject() {
    }

    public static RInject getInstance() {
        if (mInstance == null) {
            synchronized (RInject.class) {
                if (mInstance == null) {
                    mInstance = new RInject();
                }
            }
        }
        return mInstance;
    }

    public void inject(Object target) {
        Context context = BaseApp.getInstance();
        for (Class<?> clazz = target.getClass(); XInject.isOwnClass(clazz); clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                BindRes bindRes = field.getAnnotation(BindRes.class);
                if (bindRes == null) {
                    continue;
                }
                // itemRegion -> item_region, icListMsgBlur -> ic_list_msg_blur
                String name = StringUtils.splitByUpperCase(field.getName());
                int id = context.getResources().getIdentifier(name, bindRes.type(), context.getPackageName());
                try {
                    field.setAccessible(true);
                    field.setInt(target, id);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
