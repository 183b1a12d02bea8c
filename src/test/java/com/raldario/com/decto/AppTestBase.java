package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import decto.server.ApiServer;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;


/**
 * Base of the app's tests: the server's replacement on loopback with the app pointed at it, and the
 * ways a user moves through the app. Each test class runs in a JVM of its own (surefire
 * reuseForks=false), since the app keeps its state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;

    /** The dashboard of loggedIn and restart. */
    protected static ActivityController<MainActivity> dashboard;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new ApiServer(0);
            System.setProperty("decto.api.url", server.start());
        }
    }

    /**
     * The host as a device has it: frames are drawn as the looper's clock is moved on (idleFor,
     * waitFor), so a view that keeps animating can't keep idle() from returning; and the app's
     * package is signed, as an installed APK is.
     */
    @Before
    public void setUpHost() {
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[] {new Signature("0a0b0c")};
    }

    /** Runs the main looper, 100 ms of its clock a step, while background work goes on, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(15000, condition);
    }

    protected static void waitFor(long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by the given time. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The app started from its launcher, with its start-up run. */
    protected static MainActivity launchApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The activity that the app started last, checked for its class and brought up as the host would. */
    protected static <T extends Activity> T open(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The live threads that a screen started as Thread subclasses of its own. */
    protected static Set<Thread> threadsOf(Class<? extends Activity> screen) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == screen).collect(Collectors.toSet());
    }

    /** Drops the activities the app has started so far. */
    protected static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An account on the server that may use the sensors (only a test can make one eligible). */
    protected static void eligibleAccount(String email, String pwd) throws Exception {
        server.store.register(email, pwd);
        server.store.setEligible(email, System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000);
    }

    /** Launches the app with no stored user and logs in with e-mail and password on LoginActivity. */
    protected static LoginActivity logIn(String email, String pwd) {
        launchApp();
        LoginActivity login = open(LoginActivity.class);
        fillIn(login, email, pwd);
        return login;
    }

    /**
     * The app launched, the account logged in on the login screen it opens, and the dashboard
     * resumed as the host resumes it when the login screen closes.
     */
    protected static MainActivity loggedIn(String email, String pwd) {
        dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(100);
        LoginActivity login = open(LoginActivity.class);
        dashboard.pause();
        fillIn(login, email, pwd);
        dashboard.resume();
        idleFor(100);
        clearStarted();
        return dashboard.get();
    }

    /** The user closes the app and starts it again from the launcher. */
    protected static MainActivity restart() {
        dashboard.pause().stop().destroy();
        clearStarted();
        dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(100);
        return dashboard.get();
    }

    private static void fillIn(LoginActivity login, String email, String pwd) {
        click(login, R.id.button_auth_email);
        idleFor(300);
        type(login, R.id.text_login_email, email);
        type(login, R.id.text_login_password, pwd);
        click(login, R.id.button_login);
        idleFor(300);
        waitFor(login::isFinishing);
    }

    /** The services the app asked for, each created once and started, as the host does. */
    protected static void startServices() throws Exception {
        Set<String> started = new HashSet<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.add(next.getComponent().getClassName())) {
                Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next).create().startCommand(0, 1);
            }
        }
    }
}
