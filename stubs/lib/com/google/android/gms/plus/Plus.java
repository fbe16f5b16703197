// Stand-in for Google Play services' Plus entry point. The signed-in account is the system property
// "stub.google.profile": key=value pairs separated by ';' (id, givenName, familyName, email, avatarUrl;
// optional name, url, birthday, gender=male|female|other).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import java.util.HashMap;
import java.util.Map;

public final class Plus
{
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus()
    {
    }

    private static Map<String, String> profile(GoogleApiClient client)
    {
        String setting = System.getProperty("stub.google.profile");
        if (client == null || !client.isConnected() || setting == null)
        {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        for (String pair : setting.split(";"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return values;
    }

    public static final class People
    {
        private People()
        {
        }

        public Person getCurrentPerson(GoogleApiClient client)
        {
            Map<String, String> values = profile(client);
            return values == null ? null : new Person(values);
        }
    }

    public static final class Account
    {
        private Account()
        {
        }

        public String getAccountName(GoogleApiClient client)
        {
            Map<String, String> values = profile(client);
            return values == null ? null : values.get("email");
        }
    }
}
