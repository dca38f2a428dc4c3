/*
 * Stores and reads simple values in one private SharedPreferences file named "battery". Writers
 * pick the typed editor call from the value's runtime class, and readers pick the typed getter
 * from the default value's class. All writes go through SharedPreferencesCompat, which prefers the
 * asynchronous apply and falls back to a blocking commit. Every method except clear gets its
 * Context from BatteryEntry.getAppContext(), so that must be available before these calls.
 */
package com.daltedex.battery.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.battery.BatteryEntry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class PrefUtils {

    public static final String FILE_NAME = "battery";


    public static void put(String key, Object object) {
        SharedPreferences sp = BatteryEntry.getAppContext().getSharedPreferences(
                FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Dispatch is on the runtime class: String, Integer, Boolean, Float and Long map to their
        // typed setters, and any other object is stored as its toString() text. A null value
        // reaches that last branch and throws NullPointerException.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }


    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = BatteryEntry.getAppContext().getSharedPreferences(
                FILE_NAME, Context.MODE_PRIVATE);
        // The default value's class decides which getter runs, so it must match the stored type;
        // SharedPreferences throws ClassCastException when, for example, an int key is read with a
        // String default. A default of any other class, or null, returns null without reading.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }


    public static void remove(String key) {
        SharedPreferences sp = BatteryEntry.getAppContext().getSharedPreferences(
                FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    public static void clear(Context context) {
        // Uses the caller's context instead of the application context, but opens the same file
        // name and mode, so it wipes the same preferences.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }


    public static boolean contains(String key) {
        SharedPreferences sp = BatteryEntry.getAppContext().getSharedPreferences(
                FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }


    public static Map<String, ?> getAll() {
        SharedPreferences sp = BatteryEntry.getAppContext().getSharedPreferences(
                FILE_NAME, Context.MODE_PRIVATE);
        // getAll returns every key in the file with values boxed by their stored type.
        return sp.getAll();
    }

    private static class SharedPreferencesCompat {
        /**
         * The apply method is looked up once, when the nested class is initialised, and the result
         * is reused by every write.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            // Null means Editor has no apply method, which makes every write use commit.
            return null;
        }

        /**
         * apply writes to memory at once and persists in the background. If the method is missing
         * or invoking it throws, the fall-through commit writes synchronously, so a write is never
         * silently dropped.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }
}
