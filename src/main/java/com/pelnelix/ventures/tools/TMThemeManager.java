/*
 * Static registry of theme-change listeners. Each listener is held once until it is unregistered.
 */
package com.pelnelix.ventures.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题变化监听
 */
public class TMThemeManager {

    /**
     * A static list that lives for the whole process. An activity registered here stays referenced
     * until it is unregistered.
     */
    private static final List<OnThemeChangeListener> listeners = new ArrayList<>();

    public static void registerThemeChangeListener(OnThemeChangeListener listener) {
        // Duplicate registrations are ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterThemeChangeListener(OnThemeChangeListener listener) {
        listeners.remove(listener);
    }

    public interface OnThemeChangeListener {
        void onThemeChanged();
    }
}
