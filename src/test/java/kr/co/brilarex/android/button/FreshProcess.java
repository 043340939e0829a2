/*
 * start() resets every non-final static field of the app's classes to its value in a freshly
 * initialised copy of that class. The copies are made once: a child class loader reads
 * target/classes, loads app-package classes itself and hands everything else to the test's loader,
 * so class initialisation runs on separate statics. Later calls only write the saved pairs back.
 */
package kr.co.brilarex.android.button;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Starts the app's process afresh for each test. Robolectric keeps the app's classes loaded from
 * one test to the next, so their static fields would still hold the last test's preferences,
 * system services, receivers and dialogs; this sets each one back to the value it has in a newly
 * loaded class (read once from a throwaway copy of the classes).
 */
final class FreshProcess {
    private static final String PACKAGE = "kr.co.brilarex.android.button";
    /**
     * Filled on the first start and kept for the rest of the JVM's life; null means it has not
     * been read yet.
     */
    private static List<Object[]> initial = null;

    static void start() throws Exception {
        if (initial == null) initial = readInitialValues();
        // null works as the target because every saved field is static and was made accessible
        // when it was read.
        for (Object[] entry : initial) ((Field) entry[0]).set(null, entry[1]);
    }

    /** Pairs of (static field, initial value) for every non-final static field of the app. */
    private static List<Object[]> readInitialValues() throws Exception {
        File classes = new File("target/classes");
        ClassLoader loader = FreshProcess.class.getClassLoader();
        // Child-first for the app package only: those classes get new, independently initialised
        // statics, while Android and library classes stay shared with the tests.
        ClassLoader copy = new URLClassLoader(new URL[]{classes.toURI().toURL()}, loader) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    // The class-loading lock keeps two threads from defining the same class twice
                    // in this loader.
                    if (!name.startsWith(PACKAGE + ".")) return super.loadClass(name, resolve);
                    Class<?> c = findLoadedClass(name);
                    return c != null ? c : findClass(name);
                }
            }
        };
        List<Object[]> values = new ArrayList<>();
        try (Stream<Path> files = Files.walk(classes.toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = classes.toPath().relativize(file).toString().replace(File.separatorChar, '.');
                // Skips files outside the package, non-class files, and the generated resource
                // class R with its nested classes.
                if (!name.startsWith(PACKAGE + ".") || !name.endsWith(".class") || name.matches(".*\\.R(\\$.*)?\\.class")) continue;
                name = name.substring(0, name.length() - ".class".length());
                // The live class is looked up without initialising it; the copy is initialised so
                // its static initialisers run.
                Class<?> live = Class.forName(name, false, loader);
                Class<?> fresh = Class.forName(name, true, copy);
                for (Field field : live.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Instance fields, constants and compiler-generated statics are left alone.
                    if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) continue;
                    Field original = fresh.getDeclaredField(field.getName());
                    original.setAccessible(true);
                    Object value = original.get(null);
                    // Only values the two copies can share: null, strings and boxed primitives.
                    if (value != null && !(value instanceof String) && !field.getType().isPrimitive()) continue;
                    field.setAccessible(true);
                    values.add(new Object[]{field, value});
                }
            }
        }
        return values;
    }
}
