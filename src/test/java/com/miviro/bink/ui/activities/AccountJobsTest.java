/*
 * Runs each account task from its first screen, as a user would, against the per-test StubServer
 * and checks what the app shows, where it goes next and what the server and shared preferences
 * hold afterwards. Users are set up through signUp and createCard from ServerTestCase. Screens are
 * driven by typing into views and clicking, and each step waits with nextStartedActivity or
 * AccountScreens.awaitMessage. serverUser reads the account from the server to confirm a change
 * reached it. Social sign-up is steered by system properties that the After method clears. The
 * crash test temporarily replaces the default uncaught-exception handler and the security manager,
 * and restores both in a finally block.
 */
package com.miviro.bink.ui.activities;

import static com.miviro.bink.ui.activities.AccountScreens.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miviro.androidframework.util.file.SharedPreferencesUtil;
import com.miviro.bink.R;
import com.miviro.bink.ServerTestCase;
import com.miviro.bink.interfaces.UpdateUserRequestListener;
import com.miviro.bink.models.LoginResponseContent;
import com.miviro.bink.requests.UserRequest;
import com.miviro.bink.ui.fragments.About;
import com.miviro.bink.util.Util;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The account jobs (jobs.md J1-J11), each run from its start as a user runs it.
 */
public class AccountJobsTest extends ServerTestCase {

    /**
     * These profile properties would otherwise outlive this test and change how social sign-up
     * behaves in later tests in the same JVM.
     */
    @After
    public void forgetSocialAccounts() {
        System.clearProperty("stub.facebook.profile");
        System.clearProperty("stub.google.profile");
    }

    /**
     * NATIVE graphics makes drawing produce real pixels. The qualifiers fix a 360x640 dp screen at
     * xhdpi, which is twice the base density, so the decor view is laid out at 720x1280 pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aFreshInstallStartsAtSplashAndShowsWelcome() throws Exception {
        // Starting from the package's launcher intent checks which activity the manifest makes the
        // entry point, rather than assuming it is Splash.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        assertTrue(splash instanceof Splash);
        // A fresh install has no saved session, so Splash moves on to Welcome.
        Intent next = nextStartedActivity(splash);
        assertEquals(Welcome.class.getName(), next.getComponent().getClassName());

        Welcome welcome = launch(Welcome.class, next);
        View decor = welcome.getWindow().getDecorView();
        // The whole window is drawn into an ARGB bitmap so that individual pixels can be compared.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        View signUp = welcome.findViewById(R.id.signin_button);
        View logIn = welcome.findViewById(R.id.login_button);
        assertTrue(signUp.isShown() && signUp.getWidth() > 0 && logIn.isShown() && logIn.getWidth() > 0);
        int[] at = new int[2];
        signUp.getLocationInWindow(at);
        // The pixel two in from the top-left corner serves as the background sample.
        int background = screen.getPixel(2, 2);
        // getLocationInWindow gives the button's top-left corner in window pixels. The point one
        // eighth of its width across and half its height down must differ from the background,
        // which shows the button was actually painted.
        assertNotEquals("the sign-up button is drawn", background, screen.getPixel(at[0] + signUp.getWidth() / 8, at[1] + signUp.getHeight() / 2));
        Set<Integer> colours = new HashSet<>();
        // Every fourth pixel in each direction is sampled: 180 by 320, or 57,600 samples on the
        // 720x1280 screen. More than ten distinct colours rules out a blank or flat screen.
        for (int y = 0; y < screen.getHeight(); y += 4) {
            for (int x = 0; x < screen.getWidth(); x += 4) {
                colours.add(screen.getPixel(x, y));
            }
        }
        assertTrue("the screen is drawn, not blank", colours.size() > 10);
    }

    @Test
    public void aReturningUserIsRefreshedFromTheServerAndOpensTermsThenHome() {
        signUp("rita", "Rita");
        // The card is made after sign-up, so the saved session does not yet include it. A count of
        // 1 after Splash shows that Splash refreshed the session from the server.
        createCard("Rita Tester", "Baker");

        Splash splash = launch(Splash.class, new Intent(context, Splash.class));
        assertEquals(TermsOfUse.class.getName(), nextStartedActivity(splash).getComponent().getClassName());
        assertEquals(1, Util.readSession(context).getCardCount());

        Recorder accepted = new Recorder();
        // Accepting the terms through the request class changes only the server's copy of the
        // account, so the second Splash run must read it back to choose Home.
        new UserRequest(context, "TEST", accepted.as(UpdateUserRequestListener.class)).acceptTerm("accept_usage");
        accepted.await("onUpdateUserRequested");
        splash = launch(Splash.class, new Intent(context, Splash.class));
        assertEquals(Home.class.getName(), nextStartedActivity(splash).getComponent().getClassName());
        assertTrue(Util.readSession(context).isAcceptPolicyTerm());
    }

    @Test
    public void welcomeOpensSignUpLogInAndTheContactMail() {
        Welcome welcome = launch(Welcome.class, new Intent(context, Welcome.class));
        // Each click is followed by nextStartedActivity, which takes the intent off the queue, so
        // each assertion sees the intent from the click just before it.
        welcome.findViewById(R.id.signin_button).performClick();
        assertEquals(SignIn.class.getName(), nextStartedActivity(welcome).getComponent().getClassName());
        welcome.findViewById(R.id.login_button).performClick();
        assertEquals(Login.class.getName(), nextStartedActivity(welcome).getComponent().getClassName());
        welcome.findViewById(R.id.email_container).performClick();
        Intent mail = nextStartedActivity(welcome);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contact@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals(welcome.getString(R.string.sign_in), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theSignUpFormCreatesTheUserAndOpensTerms() {
        SignIn form = launch(SignIn.class, new Intent(context, SignIn.class));
        // The username is typed in mixed case and the confirmation has a trailing space. The
        // checks below expect the username stored in lower case and the e-mail stored without the
        // space.
        fillSignUpForm(form, "Nora", "Tester", "Nora_T", "nora@mail.example", "nora@mail.example ", PASSWORD);
        form.findViewById(R.id.sign_in_button).performClick();

        assertEquals(TermsOfUse.class.getName(), nextStartedActivity(form).getComponent().getClassName());
        assertTrue(form.isFinishing());
        // The default is true, so this passes only if sign-up wrote false for the new user.
        assertFalse(SharedPreferencesUtil.read(context, "bink_preferences", "user_has_cards", true));
        LoginResponseContent held = serverUser(context);
        assertEquals("nora_t", held.getUser().getUsername());
        assertEquals("nora@mail.example", held.getUser().getEmail());
        assertEquals("Nora", held.getUser().getName().getGivenName());
        assertEquals("nora_t", Util.readSession(context).getUser().getUsername());
    }

    @Test
    public void logInOpensTermsOrHomeAsTheAccountsTermsSay() {
        // The token from signUp is kept so the test can show that logging in issued a new one.
        String firstToken = signUp("lena", "Lena").getAccessToken();
        // The login is typed capitalised as "Lena" and still matches the account "lena".
        Login login = logIn("Lena", PASSWORD);
        assertEquals(TermsOfUse.class.getName(), nextStartedActivity(login).getComponent().getClassName());
        assertNotEquals(firstToken, Util.readAccessToken(context));
        assertEquals("lena", Util.readSession(context).getUser().getUsername());
        assertEquals("lena", serverUser(context).getUser().getUsername());

        Recorder accepted = new Recorder();
        new UserRequest(context, "TEST", accepted.as(UpdateUserRequestListener.class)).acceptTerm("accept_usage");
        accepted.await("onUpdateUserRequested");
        // The second login uses the e-mail address instead of the username. The terms are now
        // accepted, so it goes to Home.
        login = logIn("lena@mail.example", PASSWORD);
        Intent home = nextStartedActivity(login);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the task behind Home, so Back does not lead back to the
        // login screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Util.readSession(context).isAcceptPolicyTerm());
    }

    @Test
    public void forgotPasswordSendsTheResetRequest() {
        signUp("olga", "Olga");
        Login login = launch(Login.class, new Intent(context, Login.class));
        // The address typed into the login field is expected to be copied into the dialog's e-mail
        // field.
        type(login, R.id.login_login, "olga@mail.example");
        login.findViewById(R.id.login_forgot_password_button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("olga@mail.example", ((EditText) dialog.getCustomView().findViewById(R.id.dialog_forgot_password_email)).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(login.getString(R.string.login_password_email_sent), AccountScreens.awaitMessage(login));
    }

    @Test
    public void signUpWithFacebookOrGoogleFillsTheFormAndCreatesTheUser() {
        // The profile is read from a system property as key=value pairs separated by semicolons.
        System.setProperty("stub.facebook.profile", "id=7;givenName=Ann;familyName=Lee;email=ann@x.org");
        SignIn form = launch(SignIn.class, new Intent(context, SignIn.class));
        form.findViewById(R.id.sign_in_butt_facebook).performClick();
        assertEquals(TermsOfUse.class.getName(), startedOnceTheAvatarIsFetched(form).getComponent().getClassName());
        assertEquals("Ann", ((EditText) form.findViewById(R.id.sign_in_input_firstname)).getText().toString());
        LoginResponseContent held = serverUser(context);
        assertEquals("ann", held.getUser().getUsername());
        assertEquals("FACEBOOK", held.getUser().getSign());

        // The avatar URL is on the app's own server host, so its image fetch goes to the per-test
        // server.
        System.setProperty("stub.google.profile", "id=8;givenName=Bo;familyName=Ray;email=bo.ray@x.org;avatarUrl="
                + context.getString(R.string.server_host) + "/uploads/none?sz=50");
        form = launch(SignIn.class, new Intent(context, SignIn.class));
        form.findViewById(R.id.sign_in_butt_google).performClick();
        assertEquals(TermsOfUse.class.getName(), startedOnceTheAvatarIsFetched(form).getComponent().getClassName());
        assertEquals("bo.ray@x.org", ((EditText) form.findViewById(R.id.sign_in_input_email)).getText().toString());
        held = serverUser(context);
        assertEquals("bo.ray", held.getUser().getUsername());
        assertEquals("Ray", held.getUser().getName().getFamilyName());
    }

    @Test
    public void termsShowTheServersTextAndAcceptOrDecline() {
        signUp("tom", "Tom");
        TermsOfUse terms = launch(TermsOfUse.class, new Intent(context, TermsOfUse.class));
        WebView page = (WebView) terms.findViewById(R.id.terms_web_view);
        await("the terms page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The page's HTML is checked for text the server supplies, which shows the page body comes
        // from the server.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("By using Bink you agree to these terms."));

        terms.findViewById(R.id.decline_button).performClick();
        assertTrue(terms.isFinishing());
        // The default is true, so this passes only if declining stored false; the server's copy
        // must still be false as well.
        assertFalse(SharedPreferencesUtil.read(context, "bink_preferences", "accept_terms_of_use", true));
        assertFalse(serverUser(context).isAcceptPolicyTerm());

        terms = launch(TermsOfUse.class, new Intent(context, TermsOfUse.class));
        terms.findViewById(R.id.accept_button).performClick();
        Intent home = nextStartedActivity(terms);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(serverUser(context).isAcceptPolicyTerm());
    }

    @Test
    public void aboutOpensTheTermsReadOnlyAndTheSupportMail() {
        signUp("abel", "Abel");
        Home home = launch(Home.class, new Intent(context, Home.class));
        ListView drawer = (ListView) home.findViewById(R.id.navigationDrawerList);
        // The drawer item is clicked with a null view at the About position; idling afterwards
        // lets the fragment be added before its view is looked up.
        drawer.performItemClick(null, Home.ABOUT_POSITION, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View about = home.getSupportFragmentManager().findFragmentById(R.id.home_content_frame).getView();

        about.findViewById(R.id.terms_text_view).performClick();
        Intent termsIntent = nextStartedActivity(home);
        assertEquals(TermsOfUse.class.getName(), termsIntent.getComponent().getClassName());
        TermsOfUse terms = launch(TermsOfUse.class, termsIntent);
        // When opened from About the accept and decline buttons are hidden, yet the server's text
        // still loads below.
        assertEquals(View.GONE, terms.findViewById(R.id.buttons_container).getVisibility());
        WebView page = (WebView) terms.findViewById(R.id.terms_web_view);
        await("the terms page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);

        about.findViewById(R.id.email_text_view).performClick();
        Intent mail = nextStartedActivity(home);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@company.example", mail.getData().getSchemeSpecificPart());
    }

    /**
     * Under Robolectric an exception thrown on the main looper comes back to the test instead of
     * going to the thread's uncaught-exception handler, and CustomActivityOnCrash ends the process
     * with System.exit: the test hands the exception to the default handler as Android's looper
     * does, and stops the exit.
     */
    @Test
    public void anUncaughtExceptionOpensTheCrashScreenWhichRestartsAtSplash() {
        // CustomActivityOnCrash installs itself once per process and keeps that process's
        // application; one JVM runs many tests, so the application starts again here as at a
        // process start.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Clearing the default handler first lets the handler that onCreate installs be read back
        // as the new default and checked by its package name.
        Thread.setDefaultUncaughtExceptionHandler(null);
        ((Application) context).onCreate();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed.getClass().getName().startsWith("cat.ereza.customactivityoncrash"));

        Welcome welcome = launch(Welcome.class, new Intent(context, Welcome.class));
        // The exception is posted so it is thrown while the main looper runs; idle rethrows it,
        // and it is caught here so it can be passed to the handler.
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("a fault in the app");
        });
        RuntimeException uncaught = null;
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException e) {
            uncaught = e;
        }
        // This security manager allows every permission except exit, which it turns into an
        // exception carrying the status. That way the handler's exit call can be seen and stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The crash is handed to the installed handler on the main thread, as Android's looper
            // would do. Its exit call throws, which is why reaching fail means the handler never
            // tried to exit.
            installed.uncaughtException(Looper.getMainLooper().getThread(), uncaught);
            fail("the process goes on after the crash");
        } catch (SecurityException exit) {
            // The status must be 10.
            assertEquals("exit 10", exit.getMessage());
        } finally {
            // Both the security manager and the previous default handler are restored even if an
            // assertion fails, so later tests run with the usual handler.
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(welcome.isFinishing());

        // The crash screen is started from the application context, not the activity, so its
        // intent is taken from the application's shadow.
        Intent crashIntent = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(CrashScreen.class.getName(), crashIntent.getComponent().getClassName());
        CrashScreen crash = launch(CrashScreen.class, crashIntent);
        assertEquals(crash.getString(R.string.app_crashed), crash.getSupportActionBar().getTitle());
        // Tapping the crash screen's content restarts the app at Splash and finishes the crash
        // screen.
        crash.findViewById(R.id.activity_crash_content_frame).performClick();
        assertEquals(Splash.class.getName(), nextStartedActivity(crash).getComponent().getClassName());
        assertTrue(crash.isFinishing());
    }

    /**
     * Types all six sign-up fields in a fixed order. AccountErrorsTest also uses it, passing empty
     * strings to leave fields blank.
     */
    static void fillSignUpForm(SignIn form, String first, String last, String username, String email, String confirm, String password) {
        type(form, R.id.sign_in_input_firstname, first);
        type(form, R.id.sign_in_input_lastname, last);
        type(form, R.id.sign_in_input_username, username);
        type(form, R.id.sign_in_input_email, email);
        type(form, R.id.sign_in_input_confirm_email, confirm);
        type(form, R.id.sign_in_input_password, password);
    }

    /**
     * As nextStartedActivity, with the clock running: Picasso hands its results over after a delay.
     */
    private static Intent startedOnceTheAvatarIsFetched(Activity activity) {
        // A one-element array carries the intent out of the lambda, because locals captured by a
        // lambda cannot be reassigned.
        Intent[] started = new Intent[1];
        await("an activity started from " + activity.getClass().getSimpleName(), () -> {
            // idleFor moves the looper clock on by 100 ms on each poll, so work posted with a
            // delay can run; a plain idle would only run work that is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return started[0];
    }

    /**
     * Only fills in the form and presses the button without waiting; callers then wait for the
     * next screen with nextStartedActivity.
     */
    private Login logIn(String login, String password) {
        Login screen = launch(Login.class, new Intent(context, Login.class));
        type(screen, R.id.login_login, login);
        type(screen, R.id.login_password, password);
        screen.findViewById(R.id.login_login_button).performClick();
        return screen;
    }
}
