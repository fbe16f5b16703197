// Stand-in for the app's REST server (which cannot be had): HTTP listener and routing.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer
{
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))");

    private final HttpServer server;
    private final ExecutorService executor;
    private final State state = new State();

    private StubServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port)
    {
        try
        {
            return new StubServer(port);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The bound port (useful after start(0)). */
    public int getPort()
    {
        return server.getAddress().getPort();
    }

    /** Makes every current access token expired, so its next use answers 401 token_expired. */
    public void expireAccessTokens()
    {
        state.expireAccessTokens();
    }

    /** The endpoint ARNs of the stored push subscriptions. */
    public Set<String> subscriptions()
    {
        return state.subscriptions();
    }

    public static void main(String[] args)
    {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stub server listening on http://127.0.0.1:" + stub.getPort());
    }

    // ---------------------------------------------------------------- http plumbing

    private void handle(HttpExchange ex) throws IOException
    {
        try (ex)
        {
            int status = 200;
            String type = JSON_TYPE;
            byte[] body;
            try
            {
                Object reply = route(ex);
                if (reply instanceof State.Binary binary)
                {
                    type = binary.contentType();
                    body = binary.bytes();
                }
                else
                {
                    body = State.JSON.writeValueAsBytes(reply);
                }
            }
            catch (State.ApiException e)
            {
                status = e.status;
                ObjectNode error = State.JSON.createObjectNode();
                error.put("status", e.status);
                error.putObject("error").put("message", e.getMessage());
                body = State.JSON.writeValueAsBytes(error);
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
                status = 500;
                body = "{\"status\":500,\"error\":{\"message\":\"internal_error\"}}".getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            if (status == 401)
            {
                ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"app\", error=\"invalid_token\"");
            }
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        }
    }

    /** Decodes %XX only: '+' stays '+', as the app's Uri.encode writes a space as %20, never as '+'. */
    private static String decode(String s)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0)
            {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            }
            else
            {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(HttpExchange ex)
    {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
        {
            for (String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
                else if (!pair.isEmpty())
                {
                    q.put(decode(pair), "");
                }
            }
        }
        return q;
    }

    private static int number(Map<String, String> q, String key, int fallback)
    {
        try
        {
            return q.containsKey(key) ? Integer.parseInt(q.get(key).trim()) : fallback;
        }
        catch (NumberFormatException e)
        {
            throw new State.ApiException(400, "invalid_" + key);
        }
    }

    private static byte[] bytes(HttpExchange ex)
    {
        try
        {
            return ex.getRequestBody().readAllBytes();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonNode json(HttpExchange ex)
    {
        byte[] raw = bytes(ex);
        try
        {
            JsonNode node = raw.length == 0 ? null : State.JSON.readTree(raw);
            if (node == null || node.isMissingNode() || node.isNull())
            {
                return State.JSON.createObjectNode();
            }
            if (!node.isObject())
            {
                throw new State.ApiException(400, "invalid_json");
            }
            return node;
        }
        catch (IOException e)
        {
            throw new State.ApiException(400, "invalid_json");
        }
    }

    /** The bytes of the multipart part named fileUpload, or null. */
    private static byte[] filePart(HttpExchange ex)
    {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : BOUNDARY.matcher(type);
        if (m == null || !type.toLowerCase().startsWith("multipart/form-data") || !m.find())
        {
            throw new State.ApiException(400, "invalid_multipart");
        }
        String delimiter = "--" + (m.group(1) != null ? m.group(1) : m.group(2));
        String body = new String(bytes(ex), StandardCharsets.ISO_8859_1);
        for (int at = body.indexOf(delimiter); at >= 0; )
        {
            int next = body.indexOf("\r\n" + delimiter, at + delimiter.length());
            int headersEnd = body.indexOf("\r\n\r\n", at);
            if (next < 0 || headersEnd < 0 || headersEnd > next)
            {
                break;
            }
            String headers = body.substring(at, headersEnd).toLowerCase();
            if (headers.matches("(?s).*(?<![a-z])name=\"?fileupload(?![a-z0-9_]).*"))
            {
                return body.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
            at = next + 2;
        }
        return null;
    }

    private static String bearer(HttpExchange ex)
    {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
    }

    // ---------------------------------------------------------------- routing

    private static State.ApiException notFound()
    {
        return new State.ApiException(404, "not_found");
    }

    private static void expect(boolean condition)
    {
        if (!condition)
        {
            throw new State.ApiException(405, "method_not_allowed");
        }
    }

    private Object route(HttpExchange ex)
    {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getRawPath();
        String[] p = path.replaceAll("^/+|/+$", "").split("/+");
        for (int i = 0; i < p.length; i++)
        {
            p[i] = decode(p[i]);
        }
        Map<String, String> q = query(ex);
        boolean get = method.equals("GET"), post = method.equals("POST"), put = method.equals("PUT"), delete = method.equals("DELETE");
        int n = p.length;

        switch (p[0])
        {
            case "authorize":
                expect(post);
                if (n == 2 && p[1].equals("token"))
                {
                    return state.newAnonymousToken();
                }
                if (n == 2 && p[1].equals("login"))
                {
                    return state.login(ex.getRequestHeaders().getFirst("Authorization"));
                }
                if (n == 2 && p[1].equals("renew"))
                {
                    return state.renew(bearer(ex));
                }
                throw notFound();
            case "account":
                expect(post);
                if (n == 2 && p[1].equals("password"))
                {
                    state.authenticate(bearer(ex), true);
                    return state.requestPasswordReset(json(ex));
                }
                if (n == 2 && p[1].equals("activation"))
                {
                    return state.requestAccountActivation(state.authenticate(bearer(ex), false));
                }
                throw notFound();
            case "users":
                if (n == 1 && post)
                {
                    state.authenticate(bearer(ex), true);
                    return state.createUser(json(ex));
                }
                break;
            case "uploads":
                if (n == 2 && get)
                {
                    return state.readUpload(p[1], q.get("access_token"), q.get("access_key"));
                }
                break;
            case "cards":
                if (n == 3 && get && p[2].equals("requestqrcode"))
                {
                    return state.requestQrCode(p[1], q.get("access_token"));
                }
                break;
            default:
                break;
        }

        String me = state.authenticate(bearer(ex), false);
        int skip = number(q, "skip", 0), limit = number(q, "limit", 10);
        switch (p[0])
        {
            case "users":
                if (n == 1 && get)
                {
                    if (q.containsKey("id"))
                    {
                        return state.publicUser(q.get("id"));
                    }
                    if (q.containsKey("find"))
                    {
                        return state.searchUsers(me, q.get("find"), skip, limit);
                    }
                    return state.sessionUser(me);
                }
                if (n == 1)
                {
                    expect(put);
                    return state.updateUser(me, json(ex));
                }
                if (n == 3 && p[2].equals("cards"))
                {
                    expect(get);
                    return state.userCards(me, p[1], q.get("filter"));
                }
                break;
            case "policy":
                if (n == 2)
                {
                    expect(get);
                    return state.policy(p[1], q.get("language"));
                }
                break;
            case "cards":
                if (n == 1)
                {
                    if (get)
                    {
                        return q.containsKey("by") ? state.receivedCards(me, q.get("by"), skip, limit) : state.myCards(me);
                    }
                    expect(post);
                    return state.createCard(me, json(ex));
                }
                if (n == 2)
                {
                    if (get)
                    {
                        return state.myCard(me, p[1]);
                    }
                    if (put)
                    {
                        return state.updateCard(me, p[1], json(ex));
                    }
                    expect(delete);
                    return state.deleteCard(me, p[1]);
                }
                if (n == 3)
                {
                    switch (p[2])
                    {
                        case "permissions":
                            expect(put);
                            return state.updatePermission(me, p[1], json(ex));
                        case "template":
                            expect(put);
                            return state.setTemplate(me, p[1], json(ex));
                        case "activation":
                            expect(post);
                            return state.requestCardActivation(me, p[1]);
                        case "notes":
                            expect(get || put);
                            return get ? state.cardNote(me, p[1]) : state.setCardNote(me, p[1], json(ex));
                        case "received":
                            expect(delete);
                            return state.deleteReceived(me, p[1]);
                        case "request":
                            expect(post);
                            return state.requestCard(me, p[1]);
                        default:
                            break;
                    }
                }
                break;
            case "templates":
                expect(get);
                if (n == 1)
                {
                    return state.templatesFor(q.get("email"));
                }
                if (n == 2)
                {
                    return state.templateContent(p[1]);
                }
                break;
            case "uploads":
                if (n == 1)
                {
                    expect(post);
                    return state.upload(me, filePart(ex));
                }
                break;
            case "events":
                if (n == 1)
                {
                    if (get)
                    {
                        return q.containsKey("name") ? state.searchEvents(me, q.get("name"), skip, limit)
                                : state.eventsByStatus(me, q.get("filter"));
                    }
                    expect(post);
                    return state.createEvent(me, json(ex));
                }
                if (n == 2)
                {
                    if (put)
                    {
                        return state.editEvent(me, p[1], json(ex));
                    }
                    expect(delete);
                    return state.deleteEvent(me, p[1]);
                }
                if (n == 3 && p[2].equals("guests"))
                {
                    expect(get);
                    return state.guests(me, p[1]);
                }
                if (n == 3)
                {
                    expect(post);
                    return p[2].equals("invite") ? state.invite(me, p[1], json(ex)) : state.rsvp(me, p[1], p[2]);
                }
                break;
            case "notifications":
                if (n == 1)
                {
                    expect(get);
                    return state.notifications(me);
                }
                expect(post);
                if (n == 2 && p[1].equalsIgnoreCase("subscribe"))
                {
                    return state.subscribe(me, json(ex));
                }
                if (n == 2 && p[1].equalsIgnoreCase("unsubscribe"))
                {
                    return state.unsubscribe(me, json(ex));
                }
                if (n == 3 && p[1].matches("\\d{1,9}"))
                {
                    return state.answerRequest(me, Integer.parseInt(p[1]), p[2].toLowerCase());
                }
                break;
            default:
                break;
        }
        throw notFound();
    }
}
