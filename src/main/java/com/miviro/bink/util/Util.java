package com.miviro.bink.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.miviro.androidframework.app.FrameworkApplication;
import com.miviro.androidframework.util.file.SharedPreferencesUtil;
import com.miviro.androidframework.util.image.ImageUtil;
import com.miviro.androidframework.util.parser.ParseUtil;
import com.miviro.bink.R;
import com.miviro.bink.models.Session;
import com.miviro.bink.models.SocialNetworkUserResponse;
import com.miviro.bink.models.User;
import com.miviro.bink.requests.BaseRequest;
import com.google.common.base.Strings;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * App-wide helpers: server host, stored tokens and session, image URLs and loads.
 */
public final class Util {

    /**
     * SharedPreferences file that holds the tokens, the session and the app's flags.
     */
    private static final String PREFERENCES = "bink_preferences";

    /**
     * Keys inside PREFERENCES. Renaming one loses the value already stored under the old key.
     */
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REQUEST_TOKEN = "request_token";
    private static final String ARN_ENDPOINT = "arn_endpoint";
    private static final String SESSION = "session";
    private static final String SOCIAL_NETWORK_INFO = "social_network_info";

    private static final int AVATAR_BORDER_WIDTH = 2;
    private static final String AVATAR_BORDER_COLOR = "#FFFFFF";

    private Util() {
    }

    /**
     * Base URL of the REST server, without a trailing slash.
     */
    public static String getHost() {
        // Callers append paths that start with "/", e.g. getHost() + "/uploads/" + fileId.
        return FrameworkApplication.getInstance().getString(R.string.server_host);
    }

    // Tokens. SharedPreferencesUtil uses the application context, so these are safe on Volley's
    // network thread.

    public static String readAccessToken(Context context) {
        // Null when no token is stored.
        return SharedPreferencesUtil.read(context, PREFERENCES, ACCESS_TOKEN, (String) null);
    }

    public static void saveAccessToken(Context context, String accessToken) {
        SharedPreferencesUtil.write(context, PREFERENCES, ACCESS_TOKEN, accessToken);
    }

    public static String readRequestToken(Context context) {
        return SharedPreferencesUtil.read(context, PREFERENCES, REQUEST_TOKEN, (String) null);
    }

    public static void saveRequestToken(Context context, String requestToken) {
        SharedPreferencesUtil.write(context, PREFERENCES, REQUEST_TOKEN, requestToken);
    }

    public static String readArnEndpoint(Context context) {
        return SharedPreferencesUtil.read(context, PREFERENCES, ARN_ENDPOINT, (String) null);
    }

    public static void saveArnEndpoint(Context context, String arnEndpoint) {
        SharedPreferencesUtil.write(context, PREFERENCES, ARN_ENDPOINT, arnEndpoint);
    }

    // Session, stored as JSON.

    /**
     * Returns null when no session is stored or the stored one cannot be read.
     */
    public static Session readSession(Context context) {
        String json = SharedPreferencesUtil.read(context, PREFERENCES, SESSION, (String) null);
        if (Strings.isNullOrEmpty(json)) {
            return null;
        }
        // ParseUtil gives null for unreadable JSON.
        return ParseUtil.parseJsonToObject(json, Session.class);
    }

    public static void saveSession(Context context, Session session) {
        SharedPreferencesUtil.write(context, PREFERENCES, SESSION, ParseUtil.parseObjectToJson(session));
    }

    public static void saveSocialNetworkInfo(Context context, SocialNetworkUserResponse socialNetworkInfo) {
        SharedPreferencesUtil.write(context, PREFERENCES, SOCIAL_NETWORK_INFO,
                ParseUtil.parseObjectToJson(socialNetworkInfo));
    }

    /**
     * Cancels by each request's tag; null entries are skipped.
     */
    public static void cancelRequests(BaseRequest... requests) {
        // Covers a null passed explicitly as the whole array.
        if (requests == null) {
            return;
        }
        for (BaseRequest request : requests) {
            if (request != null) {
                request.cancel();
            }
        }
    }

    // Images. Picasso sends no headers, so the token goes into the query.

    public static Picasso getPicassoInstanceForTargets(Context context) {
        // Picasso.with returns one shared instance, so all loads share its cache.
        return Picasso.with(context);
    }

    /**
     * Returns null for an empty id.
     */
    public static String getPublicImageURL(Context context, String fileId) {
        return getPublicImageURL(fileId, readAccessToken(context));
    }

    public static String getPublicImageURL(String fileId, String accessToken) {
        if (Strings.isNullOrEmpty(fileId)) {
            return null;
        }
        // With file id "42" and token "t": host/uploads/42?access_token=t. A null token is written
        // as "access_token=null".
        return getHost() + "/uploads/" + fileId + "?access_token=" + accessToken;
    }

    public static String getPrivateImageURL(Context context, String fileId, String accessKey) {
        if (Strings.isNullOrEmpty(fileId)) {
            return null;
        }
        // Card images also carry the card's access key, e.g.
        // host/uploads/42?access_token=t&access_key=k.
        return getHost() + "/uploads/" + fileId + "?access_token=" + readAccessToken(context)
                + "&access_key=" + accessKey;
    }

    /**
     * A null or empty URL shows the default drawable.
     */
    public static void loadCircularImage(Context context, String url, ImageView view, int defaultDrawable) {
        ImageUtil.loadCircularImage(context, Strings.emptyToNull(url), defaultDrawable, defaultDrawable, view,
                AVATAR_BORDER_WIDTH, AVATAR_BORDER_COLOR);
    }

    public static void loadCardGridItemThumb(Context context, String fileId, String accessKey, ImageView view,
                                             int errorDrawable, int loadingDrawable) {
        // An empty fileId passes a null URL to ImageUtil.
        ImageUtil.loadImage(context, getPrivateImageURL(context, fileId, accessKey), loadingDrawable,
                errorDrawable, view);
    }

    public static void loadContactGridItemThumb(Context context, String avatarFileId, ImageView view) {
        // The default avatar is used both while loading and on failure.
        ImageUtil.loadImage(context, getPublicImageURL(context, avatarFileId), R.drawable.profile_default,
                R.drawable.profile_default, view);
    }

    /**
     * Shows the session user's avatar: the copy saved on the device if there is one, else the
     * uploaded avatar, else the default drawable.
     */
    public static void loadUserAvatar(Context context, ImageView view) {
        Session session = readSession(context);
        User user = session == null ? null : session.getUser();
        // Covers both no stored session and a session without a user.
        if (user == null) {
            ImageUtil.loadImage(context, R.drawable.profile_default, view);
            return;
        }
        // The file must still exist; when it is gone, the uploaded avatar is shown.
        if (!Strings.isNullOrEmpty(user.getAvatarAbsolutePath()) && new File(user.getAvatarAbsolutePath()).exists()) {
            ImageUtil.loadCircularImage(context, new File(user.getAvatarAbsolutePath()), R.drawable.profile_default,
                    R.drawable.profile_default, view, AVATAR_BORDER_WIDTH, AVATAR_BORDER_COLOR);
        } else {
            loadCircularImage(context, getPublicImageURL(context, user.getAvatar()), view, R.drawable.profile_default);
        }
    }

    // Views.

    public static void enableViews(View... views) {
        for (View view : views) {
            view.setEnabled(true);
            // Alpha 1 undoes the 0.4 dimming that disableViews applies.
            view.setAlpha(1f);
        }
    }

    public static void disableViews(View... views) {
        for (View view : views) {
            view.setEnabled(false);
            view.setAlpha(0.4f);
        }
    }

    /**
     * False when the name contains whitespace. An empty name passes, so the form's required rule
     * reports it.
     */
    public static boolean validateUserName(String username) {
        // (?s) lets "." match line breaks, so whitespace anywhere is found. "a b" and "a\nb" fail,
        // "ab" passes, and null passes.
        return username == null || !username.matches("(?s).*\\s.*");
    }
}
