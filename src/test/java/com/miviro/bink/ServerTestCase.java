package com.miviro.bink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.miviro.bink.application.BinkApplication;
import com.miviro.bink.interfaces.AuthorizationTokenRequestListener;
import com.miviro.bink.interfaces.CreateCardRequestListener;
import com.miviro.bink.interfaces.LoginRequestListener;
import com.miviro.bink.models.Card;
import com.miviro.bink.models.CardWrapper;
import com.miviro.bink.models.CreateCardResponse;
import com.miviro.bink.models.LoginResponse;
import com.miviro.bink.models.LoginResponseContent;
import com.miviro.bink.models.Name;
import com.miviro.bink.models.SocialLogin;
import com.miviro.bink.models.User;
import com.miviro.bink.requests.AuthorizationTokenRequest;
import com.miviro.bink.requests.CreateCardRequest;
import com.miviro.bink.requests.CreateUserRequest;
import com.miviro.bink.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server, started fresh for each test on the
 * address the app's server setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected static final String PASSWORD = "secret1";

    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() {
        // With keep-alive off, each request opens its own connection, so no socket pooled while
        // talking to a server an earlier test stopped is reused against this test's new one on the
        // same port.
        System.setProperty("http.keepAlive", "false");
        context = RuntimeEnvironment.getApplication();
        // The port comes from the host the app itself calls, so the app's requests reach this
        // server unchanged.
        server = StubServer.start(Uri.parse(Util.getHost()).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, where Volley and Picasso deliver, until the condition holds.
     */
    public static void await(String what, BooleanSupplier condition) {
        // The wait is capped at 60 seconds so a callback that never comes fails the test instead
        // of hanging it.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Idling runs whatever the network threads have posted to the main looper; the short
            // sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static User newUser(String username, String givenName) {
        User user = new User();
        user.setUsername(username);
        user.setPassword(PASSWORD);
        user.setEmail(username + "@mail.example");
        user.setSign(SocialLogin.BINK.toString());
        user.setName(new Name(givenName, "Tester"));
        return user;
    }

    /**
     * Signs a user up as SignIn does (an anonymous token, then the user created with it) and keeps
     * the tokens and session as BaseActivity does.
     */
    protected LoginResponseContent signUp(String username, String givenName) {
        Recorder token = new Recorder();
        // The create call below sends whatever access token is stored when it runs, so the token
        // callback must arrive first.
        new AuthorizationTokenRequest(context, "TEST", token.as(AuthorizationTokenRequestListener.class)).getNewAccessToken();
        token.await("onAccessTokenRequested");
        Recorder created = new Recorder();
        new CreateUserRequest(context, "TEST", created.as(LoginRequestListener.class))
                .createUser(newUser(username, givenName), Util.readAccessToken(context));
        // If an error callback comes first, Recorder.await fails before this cast is reached.
        LoginResponseContent content = (LoginResponseContent) ((LoginResponse) created.await("onLoginRequested")).getContents().get(0);
        // Later requests in the test run as this new user.
        signIn(content);
        return content;
    }

    /**
     * Makes the user the signed-in one again, as a saved session does.
     */
    protected void signIn(LoginResponseContent account) {
        Util.saveAccessToken(context, account.getAccessToken());
        Util.saveRequestToken(context, account.getRequestToken());
        BinkApplication.getInstance().getSession().setUser(account.getUser());
        // The user is put in the session before the session is saved, so the saved copy holds this
        // user.
        Util.saveSession(context, BinkApplication.getInstance().getSession());
    }

    /**
     * Creates a card of the signed-in user with the e-mail of the account, as CardTemplatePreview
     * sends it; the server draws its images.
     */
    protected Card createCard(String name, String occupation) {
        Card card = new Card();
        card.setName(name);
        card.setOccupation(occupation);
        // A user must already be in the session, as signUp or signIn leaves one; the card's only
        // e-mail is that user's.
        card.setEmails(Collections.singletonList(BinkApplication.getInstance().getSession().getUser().getEmail()));
        Recorder created = new Recorder();
        new CreateCardRequest(context, "TEST", created.as(CreateCardRequestListener.class)).createCard(card);
        CreateCardResponse response = (CreateCardResponse) created.await("onCreateCardRequested");
        return ((CardWrapper) response.getContents().get(0)).getCard();
    }

    /**
     * Starts an activity as Android does: created, started, resumed and shown.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible in order.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits until the activity starts another one and returns its intent.
     */
    public static Intent nextStartedActivity(Activity activity) {
        // The one-element array lets the lambda hand the intent out. getNextStartedActivity takes
        // the intent off Robolectric's queue, so the first non-null read is the one kept.
        Intent[] started = new Intent[1];
        await("an activity started from " + activity.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The TextView under the view that shows the text: a label, a snackbar's, a dialog's; or null.
     */
    public static View withText(View view, String text) {
        // The search is depth-first and returns the first match, counting only views that are
        // shown. contentEquals compares against any CharSequence the view holds, styled text
        // included.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Views that are not ViewGroups fail the loop condition and fall through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static boolean shows(View view, String text) {
        return withText(view, text) != null;
    }

    /**
     * Whether the activity shows the text, or it was the latest toast.
     */
    public static boolean shows(Activity activity, String text) {
        // Only the latest toast is checked, and it may be left over from an earlier step.
        return text.equals(ShadowToast.getTextOfLatestToast()) || shows(activity.getWindow().getDecorView(), text);
    }

    public static void awaitShown(Activity activity, int stringId) {
        String text = activity.getString(stringId);
        await("\"" + text + "\" shown", () -> shows(activity, text));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Scrolls to the row, which binds it (and may page in more), and returns it.
     */
    public static View row(AbsListView list, int position) {
        // setSelection only schedules the scroll. Requesting layout on each poll lets the list lay
        // the row out, since it has no view until then.
        list.setSelection(position);
        await("row " + position + " laid out", () -> {
            list.requestLayout();
            return position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition();
        });
        // Children are numbered from the first visible row, e.g. position 11 with row 8 first
        // visible is child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static String text(AbsListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    public static void tap(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
    }

    /**
     * Stands as any listener interface and keeps the first callback it gets.
     */
    public static final class Recorder {
        public volatile String method;
        public volatile Object[] args;

        public <T> T as(Class<T> type) {
            // Object methods are answered here and never count as a callback: equals and hashCode
            // go by identity, and toString gives "Recorder".
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
                if (m.getDeclaringClass() == Object.class) {
                    return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Recorder";
                }
                // Only the first callback is kept; later ones are dropped. args is written before
                // the volatile method, so a reader that sees method set also sees args.
                if (method == null) {
                    args = a;
                    method = m.getName();
                }
                // Returning null suits void callbacks; a listener method with a primitive return
                // type would throw here.
                return null;
            }));
        }

        /**
         * Waits for a callback and checks that it is the expected one; returns its first argument.
         */
        public Object await(String expected) {
            ServerTestCase.await(expected, () -> method != null);
            assertEquals(expected, method);
            // Proxy passes null arguments for a callback that takes no parameters, so that case
            // returns null.
            return args == null ? null : args[0];
        }
    }
}
