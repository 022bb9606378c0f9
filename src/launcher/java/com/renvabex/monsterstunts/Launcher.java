/*
 * Plays the native side from a plain text script. run launches the activity once, hands each
 * script line to call or file, and always ends the line with report. call finds a static method by
 * class name, method name and argument count, and turns the words into arguments. After invoking,
 * it waits in moment so that posted work and server callbacks can land before report looks at
 * toasts and started activities. toastsSeen is the only state carried from line to line, so each
 * report shows only what is new.
 */
package com.renvabex.monsterstunts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The start's launcher. It plays the part of the native game and its engine, which are not in
 * this repository: it starts AppActivity under Robolectric from the manifest, then reads one call
 * a line from the file named by the system property "calls" (such as "AppActivity.hasGSEx 4 3
 * 1200"), invokes that static method, whatever its access (JNI does not check it), with int, float
 * or String arguments as its parameters declare, lets the main looper and the server's callbacks
 * run for a moment, and prints the return value and any toast shown or activity started since the
 * line before. A line "file NAME TEXT" writes TEXT into the app's private file NAME, as the native
 * game writes its files; "file NAME" prints that file's text.
 * It is no test: Surefire's normal run leaves it out, and run.sh start runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * How long moment keeps turning the looper after a call; answers slower than this show up on a
     * later line's report or not at all.
     */
    private static final long MOMENT_MILLIS = 1500;
    /**
     * ShadowToast keeps a running total, so comparing against the count already printed shows only
     * toasts raised since the previous report.
     */
    private int toastsSeen = 0;

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Gives the launch's own background work, such as the config query, time to finish before
        // the first report.
        moment();
        System.out.println("launched AppActivity");
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so a script can hold its own
            // comments.
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            try {
                // The split limit of 3 keeps everything after NAME as one TEXT word, spaces
                // included: "file save.dat a b" writes "a b".
                if (line.startsWith("file "))
                    file(line.split("\\s+", 3));
                else
                    call(line.split("\\s+"));
            } catch (InvocationTargetException e) {
                // An exception thrown inside the invoked method arrives wrapped, so its cause is
                // printed to show the app's own exception.
                System.out.println("  throws " + e.getCause());
            } catch (ReflectiveOperationException | RuntimeException | AssertionError e) {
                // Lookup failures, bad number words (NumberFormatException is a RuntimeException)
                // and assertion errors are only printed, and the script goes on with its next
                // line.
                System.out.println("  cannot call: " + e);
            }
            // Runs after failed lines too, so toasts and activities raised before a failure are
            // still printed.
            report();
        }
    }

    private void call(String[] words) throws ReflectiveOperationException, InterruptedException {
        // The last dot splits class from method, so "AppActivity.hasGSEx" names class AppActivity
        // and method hasGSEx; a word without a dot gives -1, and the substring call throws, which
        // prints as cannot call.
        int dot = words[0].lastIndexOf('.');
        // Looks only in the launcher's own package, so the script uses simple class names.
        Class<?> type = Class.forName(getClass().getPackage().getName() + "." + words[0].substring(0, dot));
        for (Method method : type.getDeclaredMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            // Methods are matched only on name, argument count and being static. The first match
            // in getDeclaredMethods' order is used, so overloads with the same count cannot be
            // chosen between.
            if (!method.getName().equals(words[0].substring(dot + 1)) || parameters.length != words.length - 1
                    || !Modifier.isStatic(method.getModifiers()))
                continue;
            Object[] arguments = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++)
                arguments[i] = parameters[i] == int.class ? (Object) Integer.parseInt(words[i + 1])
                        : parameters[i] == float.class ? (Object) Float.parseFloat(words[i + 1]) : words[i + 1];
            // Lifts Java's access check so private and package-private methods can be called like
            // public ones.
            method.setAccessible(true);
            // The receiver is null because the filter above lets only static methods through.
            Object result = method.invoke(null, arguments);
            moment();
            // void methods print nothing; a non-void method returning null prints "returns null".
            if (method.getReturnType() != void.class)
                System.out.println("  returns " + result);
            return;
        }
        // Reached only when no declared method matched name, count and static.
        throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
    }

    /** "file NAME TEXT" writes the app's private file NAME; "file NAME" prints its text. */
    private static void file(String[] words) {
        // With the split limit of 3, three words appear only when TEXT was given; otherwise the
        // file is read.
        if (words.length == 3)
            TestSupport.writeFile(RuntimeEnvironment.getApplication(), words[1], words[2]);
        else
            System.out.println("  text: " + TestSupport.readFile(RuntimeEnvironment.getApplication(), words[1]));
    }

    /** Turns the main looper while the server's answers come back. */
    private static void moment() throws InterruptedException {
        // Uses a wall-clock deadline because server answers come on other threads and need real
        // time, not only looper time.
        long end = System.currentTimeMillis() + MOMENT_MILLIS;
        while (System.currentTimeMillis() < end) {
            // Runs every task now due on the main looper, including tasks posted by background
            // callbacks since the last turn.
            shadowOf(Looper.getMainLooper()).idle();
            // A short sleep between turns lets other threads post their work without a busy spin.
            Thread.sleep(20);
        }
    }

    private void report() {
        // Only the latest toast's text is printed, so two toasts from one line show as one.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Intent> started = new ArrayList<>();
        // Drains the shadow's queue of started activities until it returns null.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            started.add(intent);
        // The queue hands back the latest start first, so the list is reversed to print starts in
        // the order they happened.
        Collections.reverse(started);
        for (Intent intent : started)
            System.out.println("  starts " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData()));
    }
}
