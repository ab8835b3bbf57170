/*
 * Stand-in for Twitter's server (api.twitter.com), not the real thing: Twitter's sign-in and API
 * can't be had here, and nothing may go to the network. twitter4j (the real library, 4.0.7) takes
 * its HTTP client from a class of this name when there is one (HttpClientFactory looks it up
 * before its own HttpURLConnection client), so every request of twitter4j comes here and is
 * answered in the process, for the calls the app makes:
 *   oauth/request_token                a request token
 *   oauth/access_token                 an access token for the stand-in user
 *   1.1/account/verify_credentials     the stand-in user
 *   1.1/statuses/update                the new status (its text is kept, see postedStatuses)
 * Anything else is answered 404. It checks no keys, tokens or signatures, and the sign-in page
 * itself is the user's part (the app shows it in a WebView, which loads nothing here).
 */
package twitter4j;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AlternativeHttpClientImpl extends HttpClientBase
{
    private static final long serialVersionUID = 1L;

    static final long USER_ID = 1L;
    static final String USER_NAME = "Stand-in User";
    static final String USER_SCREEN_NAME = "standin_user";
    static final String USER_EMAIL = "standin_user@example.invalid";

    private static final List<String> sPostedStatuses = new ArrayList<String>();
    private static long sLastId = 1000L;

    public AlternativeHttpClientImpl(HttpClientConfiguration conf)
    {
        super(conf);
    }

    /**
     * The texts of the statuses posted so far, oldest first (what a reader of the stand-in user's
     * timeline would see).
     */
    public static List<String> postedStatuses()
    {
        synchronized (sPostedStatuses)
        {
            return new ArrayList<String>(sPostedStatuses);
        }
    }

    @Override
    HttpResponse handleRequest(HttpRequest req) throws TwitterException
    {
        String path = req.getURL();
        if (path.indexOf('?') >= 0)
        {
            path = path.substring(0, path.indexOf('?'));
        }
        if (path.endsWith("/oauth/request_token"))
        {
            return new Response(CONF, "oauth_token=request-" + nextId() + "&oauth_token_secret=request-secret&oauth_callback_confirmed=true");
        }
        if (path.endsWith("/oauth/access_token"))
        {
            return new Response(CONF, "oauth_token=" + USER_ID + "-access-" + nextId() + "&oauth_token_secret=access-secret&user_id=" + USER_ID
                    + "&screen_name=" + USER_SCREEN_NAME);
        }
        try
        {
            if (path.endsWith("/account/verify_credentials.json"))
            {
                return new Response(CONF, user().toString());
            }
            if (path.endsWith("/statuses/update.json") && req.getMethod() == RequestMethod.POST)
            {
                String text = null;
                for (HttpParameter parameter : req.getParameters())
                {
                    if ("status".equals(parameter.getName()))
                    {
                        text = parameter.getValue();
                    }
                }
                synchronized (sPostedStatuses)
                {
                    sPostedStatuses.add(text);
                }
                final JSONObject status = new JSONObject();
                status.put("id", nextId());
                status.put("text", text);
                status.put("user", user());
                return new Response(CONF, status.toString());
            }
        }
        catch (JSONException e)
        {
            throw new TwitterException(e);
        }
        throw new TwitterException("Sorry, that page does not exist (stand-in)", null, 404);
    }

    private static synchronized long nextId()
    {
        return ++sLastId;
    }

    private static JSONObject user() throws JSONException
    {
        final JSONObject user = new JSONObject();
        user.put("id", USER_ID);
        user.put("name", USER_NAME);
        user.put("screen_name", USER_SCREEN_NAME);
        user.put("email", USER_EMAIL);
        return user;
    }

    private static final class Response extends HttpResponse
    {
        Response(HttpClientConfiguration conf, String body)
        {
            super(conf);
            statusCode = 200;
            responseAsString = body;
            is = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String getResponseHeader(String name)
        {
            return null;
        }

        @Override
        public Map<String, List<String>> getResponseHeaderFields()
        {
            return Collections.emptyMap();
        }

        @Override
        public void disconnect() throws IOException
        {
        }
    }
}
