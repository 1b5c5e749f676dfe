// The host's part: Android (here Robolectric) starts the app as the manifest says, and this console
// plays Unity's C# bridge, reading one call a line from standard input (see README, "Start").
// It is not a test; it lives on the tests' class path because it needs Robolectric.
package com.tencent.tmgp.console;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Map;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * Runs itself as one JUnit test under Robolectric so that an Android application exists, launches
 * the manifest's launcher activity, then reads one command a line from standard input and answers
 * on standard output. execute either plays the person (wait, click, permissions) or calls a Java
 * method that find, pick and fit choose by reflection, with value turning each token into an
 * argument. Objects that are made or returned are kept in handles and named $n by later lines.
 * After each line, started services run, the main looper idles and requested activities start, in
 * that order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FileImageDecoder.class, ServiceStarts.class})
public class UnityConsole {

    public static void main(String[] args) {
        // JUnitCore runs the single test method inside Robolectric's Android environment. The exit
        // code is 0 only when run ends without failure; otherwise it is 1, after each failure's
        // trace is printed on standard error.
        Result result = new JUnitCore().run(UnityConsole.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // Every object handed out by new, by proxy or as a call's result; its index is the n of $n.
    // Nothing is removed, so a number stays valid for the whole session.
    private final List<Object> handles = new ArrayList<>();
    // Activities started, oldest first. The newest is the one paused when another starts, and
    // teardown runs from it backwards.
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    // Services whose onCreate has run and whose onDestroy has not, so a repeated start skips
    // onCreate and a stop of an uncreated service does nothing.
    private final Set<ComponentName> created = new HashSet<>();
    /** The permission dialogs shown, each with the activity that asked, answered in turn by `permissions`. */
    private final Queue<Map.Entry<Activity, Intent>> permissionRequests = new ArrayDeque<>();
    private Application app;
    // The activity started last, in whatever state it is now. currentActivity falls back to it,
    // and it stays null if no activity ever started.
    private Activity current;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.err;
        app = RuntimeEnvironment.getApplication();
        prepareServices();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch != null) {
            startActivity(launch);
        } else {
            System.out.println("!! no launcher activity in the manifest");
        }
        startPending();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped; quit or the end of input ends the
            // loop.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            // A failing command prints one line starting with !! and the loop goes on. For an
            // exception thrown by the called method, the reflective wrapper is removed so the line
            // names that exception.
            try {
                execute(tokenize(line));
            } catch (InvocationTargetException e) {
                Throwable c = e.getCause();
                System.out.println("!! " + c.getClass().getName() + ": " + c.getMessage());
            } catch (Throwable e) {
                System.out.println("!! " + e.getClass().getName() + ": " + e.getMessage());
            }
            // Runs even after a failed command: services first, then the main looper's queued
            // work, then the activities asked for, so an activity started by posted work still
            // opens.
            startServices();
            idle();
            startPending();
            System.out.flush();
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (Throwable ignored) {
            }
        }
    }

    private void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Readies each service of the manifest: Robolectric answers a bind to the service's component
     * with the binder registered for it when bindService is called, so the binder is taken from the
     * service (built, not yet created) before the app can bind it. A bind to any other component
     * finds no service, as on a device that lacks it.
     */
    @SuppressWarnings("unchecked")
    private void prepareServices() throws Exception {
        PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        if (pi.services == null) {
            return;
        }
        for (ServiceInfo si : pi.services) {
            ComponentName cn = new ComponentName(si.packageName, si.name);
            Intent intent = new Intent().setComponent(cn);
            // The declared class is loaded by name, so each manifest service must be on the class
            // path; buildService makes the service without calling onCreate.
            ServiceController<? extends Service> c = Robolectric.buildService((Class<? extends Service>) Class.forName(si.name), intent);
            services.put(cn, c);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, cn, c.get().onBind(intent));
        }
    }

    /** Creates and starts each service the app started (a bind is not a start); destroys each one it stopped, as Android would. */
    private void startServices() {
        // Robolectric's own list, which also holds binds, is emptied and not used; starts come
        // from the queue that ServiceStarts fills instead.
        Shadows.shadowOf(app).clearStartedServices();
        Intent next;
        while ((next = ServiceStarts.started.poll()) != null) {
            ServiceController<? extends Service> c = services.get(next.getComponent());
            if (c == null) {
                System.out.println("!! no such service: " + next);
                continue;
            }
            // add is true only on the first start, so two starts, for example, give one onCreate
            // and two onStartCommand calls, each with flags 0 and start id 1.
            if (created.add(next.getComponent())) {
                c.get().onCreate();
                System.out.println("started service " + next.getComponent().getClassName());
            }
            c.startCommand(0, 1);
        }
        // Stops are taken after the starts of the same round, so a service started and stopped by
        // one command is created, started, then destroyed.
        while ((next = Shadows.shadowOf(app).getNextStoppedService()) != null) {
            if (created.remove(next.getComponent())) {
                services.get(next.getComponent()).get().onDestroy();
                System.out.println("stopped service " + next.getComponent().getClassName());
            }
        }
    }

    /** Starts each activity that the app asked Android to start, as Android would. */
    private void startPending() {
        Intent next;
        // Loops until none is left, since an activity's setup may itself start another activity.
        while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(next);
        }
    }

    // Turns one started intent into what Android would show. A permission request becomes a queued
    // dialog, an intent without a component is only reported, and an app activity is built and run
    // through setup. Failures are printed and logged rather than thrown, so one broken activity
    // does not end the session.
    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        try {
            ComponentName cn = intent.getComponent();
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                permissionRequests.add(new AbstractMap.SimpleEntry<>(requester(names), intent));
                System.out.println("permission request " + Arrays.toString(names));
                return;
            }
            if (cn == null) {
                System.out.println("started (not an activity of this app): " + intent);
                return;
            }
            String name = cn.getClassName();
            // MATCH_DISABLED_COMPONENTS finds disabled activities too; for an activity-alias,
            // targetActivity names the real class to build.
            ActivityInfo info = app.getPackageManager().getActivityInfo(cn, PackageManager.MATCH_DISABLED_COMPONENTS);
            if (info.targetActivity != null) {
                name = info.targetActivity;
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            // Only the newest activity is paused, and only when it is not finishing, before the
            // new one is set up over it.
            if (current != null && !current.isFinishing()) {
                controllers.get(controllers.size() - 1).pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(c);
            current = c.get();
            System.out.println("started " + name);
        } catch (Throwable e) {
            System.out.println("!! start " + intent + ": " + e);
            Log.e("UnityConsole", "start failed", e);
        }
    }

    /** The activity whose requestPermissions made this dialog (Robolectric hands the started intents back last first). */
    private Activity requester(String[] names) {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ShadowActivity.PermissionsRequest req = Shadows.shadowOf(controllers.get(i).get()).getLastRequestedPermission();
            // Matches the same array object, not equal contents; with no match, the dialog goes to
            // the activity that currentActivity picks.
            if (req != null && req.requestedPermissions == names) {
                return controllers.get(i).get();
            }
        }
        return currentActivity();
    }

    // The newest started activity that is neither finishing nor destroyed. When every one is, the
    // last started comes back even though it is gone, or null if none started.
    private Activity currentActivity() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity a = controllers.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return current;
    }

    // Runs one tokenized command, chosen by its head word. The head is either a console command
    // (wait, click, permissions, proxy, new), static with a class and method, $n for a call on a
    // handle, or else a method name called on the current activity. The other tokens are its
    // arguments; for example, "$2 getName" calls getName on handle 2.
    private void execute(List<String> t) throws Exception {
        String head = t.get(0);
        Object ret;
        boolean isVoid;
        if (head.equals("wait")) {
            // the main looper's clock moves on with the background threads, 10 ms a step
            for (long left = Long.parseLong(t.get(1)); left > 0; left -= 10) {
                // For wait 25, the looper moves 10, 10, then 5 ms, and each step is followed by 10
                // ms of real sleep so that background threads keep pace.
                startServices();
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Math.min(10, left), TimeUnit.MILLISECONDS);
                startPending();
                Thread.sleep(10);
            }
            return;
        } else if (head.equals("click")) {
            // the person's part: a tap on the shown button (or other view) with this text
            View v = findByText(t.get(1));
            if (v == null) {
                throw new IllegalStateException("no view shows \"" + t.get(1) + "\"");
            }
            v.performClick();
            return;
        } else if (head.equals("permissions")) {
            // the person's answer to the system's permission dialog: grant or deny; it reaches the
            // activity through its own result path, which also ends its pending request
            Map.Entry<Activity, Intent> req = permissionRequests.poll();
            if (req == null) {
                throw new IllegalStateException("no permission request");
            }
            String[] names = req.getValue().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            // Any word other than grant counts as deny.
            boolean grant = t.get(1).equals("grant");
            if (grant) {
                Shadows.shadowOf(app).grantPermissions(names);
            } else {
                Shadows.shadowOf(app).denyPermissions(names);
            }
            // Every permission asked gets the same answer; for example, two names denied give two
            // DENIED results.
            int[] results = new int[names.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            Shadows.shadowOf(req.getKey()).receiveResult(req.getValue(), Activity.RESULT_OK, answer);
            return;
        } else if (head.equals("proxy")) {
            Class<?> iface = Class.forName(t.get(1));
            // The id is taken before the add, so it equals the proxy's index in handles, and its
            // printed lines name that handle.
            int id = handles.size();
            // Each interface call prints its name and arguments and returns the zero value of its
            // return type, because null for a primitive return would throw. Object's hashCode and
            // equals go by identity, and its other methods, such as toString, give "proxy $id".
            Object p = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, (proxy, m, args) -> {
                if (m.getDeclaringClass() == Object.class) {
                    switch (m.getName()) {
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        default: return "proxy $" + id;
                    }
                }
                StringBuilder sb = new StringBuilder("proxy $" + id + " " + m.getName());
                if (args != null) {
                    for (Object a : args) {
                        sb.append(' ').append(show(a));
                    }
                }
                System.out.println(sb);
                return defaultValue(m.getReturnType());
            });
            handles.add(p);
            System.out.println("$" + id);
            return;
        } else if (head.equals("new")) {
            Class<?> cls = Class.forName(t.get(1));
            List<String> args = t.subList(2, t.size());
            Object o = construct(cls, args);
            handles.add(o);
            System.out.println("$" + (handles.size() - 1));
            return;
        } else if (head.equals("static")) {
            Class<?> cls = Class.forName(t.get(1));
            Method m = find(cls, t.get(2), t.subList(3, t.size()), true);
            ret = m.invoke(null, convert(m.getParameterTypes(), t.subList(3, t.size())));
            isVoid = m.getReturnType() == void.class;
        } else if (head.startsWith("$")) {
            Object target = handles.get(Integer.parseInt(head.substring(1)));
            Method m = find(target.getClass(), t.get(1), t.subList(2, t.size()), false);
            ret = m.invoke(target, convert(m.getParameterTypes(), t.subList(2, t.size())));
            isVoid = m.getReturnType() == void.class;
        } else {
            Activity a = currentActivity();
            Method m = find(a.getClass(), head, t.subList(1, t.size()), false);
            ret = m.invoke(a, convert(m.getParameterTypes(), t.subList(1, t.size())));
            isVoid = m.getReturnType() == void.class;
        }
        // A void method prints nothing; any other prints its result after =>. A returned object of
        // any other kind also gets a handle, shown as " $5" after its text when handles held five.
        // Null, text, boxed numbers, booleans, chars and arrays are only printed.
        if (!isVoid) {
            // An object returned to C# is an AndroidJavaObject that can be called in turn: keep it as a handle.
            if (ret != null && !(ret instanceof String) && !(ret instanceof Number) && !(ret instanceof Boolean)
                    && !(ret instanceof Character) && !ret.getClass().isArray()) {
                handles.add(ret);
                System.out.println("=> " + show(ret) + " $" + (handles.size() - 1));
            } else {
                System.out.println("=> " + show(ret));
            }
        }
    }

    // Reads WindowManagerGlobal's private list of root views of added windows and copies it. It
    // then searches the newest window first, so a dialog on top is found before the activity under
    // it.
    @SuppressWarnings("unchecked")
    private static View findByText(String text) throws Exception {
        java.lang.reflect.Field f = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) f.get(Class.forName("android.view.WindowManagerGlobal")
                .getMethod("getInstance").invoke(null)));
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = findByText(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Searches depth-first in child order and returns the first view whose text equals the given
    // text exactly; a view that is not VISIBLE hides its whole subtree. Any TextView counts, so a
    // button matches by its label.
    private static View findByText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Considers all declared constructors, private ones too, which setAccessible then opens.
    private Object construct(Class<?> cls, List<String> args) throws Exception {
        Constructor<?> c = pick(Arrays.asList(cls.getDeclaredConstructors()), args);
        if (c == null) {
            throw new NoSuchMethodException(cls.getName() + " constructor for " + args);
        }
        c.setAccessible(true);
        return c.newInstance(convert(c.getParameterTypes(), args));
    }

    // Stand-ins answer "not installed", "unpaid", "no offer id", "not available" unless a test's own call sets them
    private static final List<String> TEST_ONLY = Arrays.asList(
            "setAppInstalled", "setPayAnswer", "setShareAnswer", "setShareError", "setOfferId", "provide");

    /** Like Unity's bridge: of the methods of that name, the one whose parameter types take the arguments best. */
    private Method find(Class<?> cls, String name, List<String> args, boolean wantStatic) throws NoSuchMethodException {
        // Checked before any lookup, so these names are refused on every class, even one that
        // lacks them.
        if (TEST_ONLY.contains(name)) {
            throw new SecurityException("refused: " + name + " is a test's switch of a stand-in");
        }
        List<Method> named = new ArrayList<>();
        // getMethods adds public inherited and interface methods, and each class up the chain adds
        // its own methods of any access. The same method may be listed twice, which changes
        // nothing, since pick keeps the first of two equal candidates.
        List<Method> all = new ArrayList<>(Arrays.asList(cls.getMethods()));
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            all.addAll(Arrays.asList(c.getDeclaredMethods()));
        }
        for (Method m : all) {
            // For an instance call, static methods stay candidates too, and invoke then ignores
            // the target.
            if (m.getName().equals(name) && (!wantStatic || Modifier.isStatic(m.getModifiers()))) {
                named.add(m);
            }
        }
        Method m = pick(named, args);
        if (m == null) {
            throw new NoSuchMethodException(cls.getName() + "." + name + " for " + args);
        }
        return accessible(m);
    }

    /** The candidate that takes the arguments best (fewest conversions to String), the same in every run. */
    private <T extends Executable> T pick(List<T> candidates, List<String> args) {
        // The lowest total score wins. A candidate scoring -1 is never chosen, and null means none
        // fits. For example, for "5", foo(int) scores 0 and foo(String) scores 2, so foo(int) is
        // picked.
        T best = null;
        int bestScore = Integer.MAX_VALUE;
        for (T e : candidates) {
            int score = fit(e.getParameterTypes(), args);
            if (score >= 0 && (score < bestScore || score == bestScore && before(e, best))) {
                best = e;
                bestScore = score;
            }
        }
        return best;
    }

    /** On an equal fit, a method goes before the superclass method that it overrides; else the text decides. */
    private static boolean before(Executable e, Executable best) {
        // Inheritance decides only for equal parameter types in different classes, and the
        // subclass's method wins. Otherwise, as with two unrelated overloads, the lower
        // Executable.toString text wins.
        if (e.getDeclaringClass() != best.getDeclaringClass() && Arrays.equals(e.getParameterTypes(), best.getParameterTypes())) {
            if (best.getDeclaringClass().isAssignableFrom(e.getDeclaringClass())) {
                return true;
            }
            if (e.getDeclaringClass().isAssignableFrom(best.getDeclaringClass())) {
                return false;
            }
        }
        return e.toString().compareTo(best.toString()) < 0;
    }

    // Returns -1 when the argument count differs or any argument cannot convert; otherwise the sum
    // of the scores. For example, ("3", "abc") into (float, String) gives 1 + 0 = 1.
    private int fit(Class<?>[] types, List<String> args) {
        if (types.length != args.size()) {
            return -1;
        }
        int score = 0;
        for (int i = 0; i < types.length; i++) {
            int f = fit(types[i], args.get(i));
            if (f < 0) {
                return -1;
            }
            score += f;
        }
        return score;
    }

    /** 0 when the argument converts to the type as it reads, 1 for a whole number taken as float or double, 2 for a number or true/false taken as text, -1 when it can't. */
    private int fit(Class<?> type, String s) {
        Object v;
        try {
            v = value(type, s);
        } catch (RuntimeException e) {
            return -1;
        }
        // null fits any reference type but no primitive.
        if (v == null) {
            return type.isPrimitive() ? -1 : 0;
        }
        // wrap turns a primitive type into its box, such as int into Integer, so a parsed Integer
        // fits int; a handle of the wrong class fails here.
        if (!MethodType.methodType(type).wrap().returnType().isInstance(v)) {
            return -1;
        }
        if (v instanceof String) {
            // Text like "12", "-3.5" or "true" kept as a String costs 2, so a numeric or boolean
            // overload wins when there is one.
            return s.matches("true|false|-?\\d[\\d.,]*") ? 2 : 0;
        }
        // A float or double read from "5" costs 1, so foo(int) beats foo(float) for "5", while
        // "5.0" fits only foo(float).
        return (v instanceof Float || v instanceof Double) && !s.contains(".") ? 1 : 0;
    }

    /** A public method of a non-public class is called through its public twin in a supertype, as Unity's reflection can. */
    private static Method accessible(Method m) {
        // trySetAccessible fails where the module system keeps the method closed. The first public
        // class or interface up the chain, each class before its interfaces, then supplies its
        // public method of the same name and parameters. If none has one, the method comes back
        // unchanged.
        if (m.trySetAccessible()) {
            return m;
        }
        for (Class<?> c = m.getDeclaringClass(); c != null; c = c.getSuperclass()) {
            List<Class<?>> types = new ArrayList<>(Arrays.asList(c.getInterfaces()));
            types.add(0, c);
            for (Class<?> type : types) {
                try {
                    if (Modifier.isPublic(type.getModifiers())) {
                        return type.getMethod(m.getName(), m.getParameterTypes());
                    }
                } catch (NoSuchMethodException ignored) {
                }
            }
        }
        return m;
    }

    private Object[] convert(Class<?>[] types, List<String> args) {
        Object[] out = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            out[i] = value(types[i], args.get(i));
        }
        return out;
    }

    // Special tokens win over the type: null is null, @activity is the live activity, @app is the
    // application, and $ followed by a digit is a handle, whether quoted or not. Numbers parse by
    // the parameter type, and int[] and long[] take comma-separated lists, so "1,2,3" becomes {1,
    // 2, 3}. Any other type gets the text itself.
    private Object value(Class<?> type, String s) {
        if (s == null || s.equals("null")) {
            return null;
        }
        if (s.equals("@activity")) {
            return currentActivity();
        }
        if (s.equals("@app")) {
            return app;
        }
        if (s.startsWith("$") && s.length() > 1 && Character.isDigit(s.charAt(1))) {
            return handles.get(Integer.parseInt(s.substring(1)));
        }
        if (type == int.class || type == Integer.class) return Integer.parseInt(s);
        if (type == long.class || type == Long.class) return Long.parseLong(s);
        if (type == float.class || type == Float.class) return Float.parseFloat(s);
        if (type == double.class || type == Double.class) return Double.parseDouble(s);
        if (type == boolean.class || type == Boolean.class) {
            // Only true and false count, since Boolean.valueOf would read any other text as false.
            if (!s.equals("true") && !s.equals("false")) throw new IllegalArgumentException("not true/false: " + s);
            return Boolean.valueOf(s);
        }
        if (type == short.class || type == Short.class) return Short.parseShort(s);
        if (type == byte.class || type == Byte.class) return Byte.parseByte(s);
        if (type == long[].class) {
            return Arrays.stream(s.split(",")).mapToLong(x -> Long.parseLong(x.trim())).toArray();
        }
        if (type == int[].class) {
            return Arrays.stream(s.split(",")).mapToInt(x -> Integer.parseInt(x.trim())).toArray();
        }
        return s;
    }

    // The zero value a proxy returns for a primitive type, or null for objects and void.
    private static Object defaultValue(Class<?> t) {
        if (!t.isPrimitive() || t == void.class) return null;
        if (t == boolean.class) return false;
        if (t == char.class) return '\0';
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == byte.class) return (byte) 0;
        if (t == short.class) return (short) 0;
        return 0;
    }

    // Arrays print element by element, nested ones too, so an int[] of 1 and 2 prints as [1, 2].
    // Anything else, null included, goes through String.valueOf.
    private static String show(Object o) {
        if (o != null && o.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(o); i++) {
                sb.append(i == 0 ? "" : ", ").append(show(Array.get(o, i)));
            }
            return sb.append(']').toString();
        }
        return String.valueOf(o);
    }

    /** Words or "quoted text" (with \" and \\ inside quotes). */
    static List<String> tokenize(String line) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                // A quoted token runs to the next unescaped quote, or to the end of the line. A
                // backslash makes the next character literal, so "a \"b\" c" gives a "b" c, and ""
                // gives an empty token.
                StringBuilder sb = new StringBuilder();
                i++;
                while (i < line.length() && line.charAt(i) != '"') {
                    if (line.charAt(i) == '\\' && i + 1 < line.length()) {
                        i++;
                    }
                    sb.append(line.charAt(i++));
                }
                // Skips the closing quote; text right after it, with no space, starts a new token.
                i++;
                out.add(sb.toString());
            } else {
                int j = i;
                while (j < line.length() && !Character.isWhitespace(line.charAt(j))) {
                    j++;
                }
                out.add(line.substring(i, j));
                i = j;
            }
        }
        return out;
    }
}
