// Stand-in for the app's REST server: in-memory data and the rules of each call.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

final class State
{
    static final ObjectMapper JSON = new ObjectMapper();

    static final String AES_KEY = "YOUR_AES_KEY";
    static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    static final long ACCESS_TOKEN_TTL_MS = 30 * 60 * 1000L;
    /** Cards a user may own on the free plan; POST /cards past it answers 402. */
    static final int FREE_CARD_LIMIT = 3;
    static final String POLICY_ACCEPT_USAGE = "accept_usage";

    private static final long CREATE_REPEAT_MS = 30_000L;
    private static final List<String> CARD_FIELDS = List.of(
            "name", "occupation", "emails", "phones", "address", "sites", "company", "additionalInfo");
    private static final List<String> USER_FIELDS = List.of("username", "name", "birthday", "avatar");
    private static final Set<String> EVENT_SERVER_FIELDS = Set.of("id", "owner", "status");
    private static final String[][] FACES = {{"private", "front"}, {"private", "back"}, {"public", "front"}};

    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, String> requestTokens = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, Template> templates = new LinkedHashMap<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final Map<String, CardRequest> cardRequests = new HashMap<>();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<Integer, Notice> notices = new LinkedHashMap<>();
    private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    private final Map<String, Long> resetRequests = new HashMap<>();
    private final Map<String, Long> activationRequests = new HashMap<>();
    private final Map<String, Object[]> lastCreate = new HashMap<>();
    private int nextNoticeId = 1;

    static final class ApiException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        final int status;

        ApiException(int status, String message)
        {
            super(message);
            this.status = status;
        }
    }

    record Binary(String contentType, byte[] bytes)
    {
    }

    private static final class User
    {
        String id, username, email, sign, salt, passwordHash, birthday, avatar, socialAvatarUrl;
        JsonNode name;
        boolean enabled;
        final Set<String> acceptedTerms = new HashSet<>();
    }

    private record Token(String userId, long expiresAt)
    {
    }

    private static final class Upload
    {
        String id, ownerId, contentType, fileToken, cardId;
        byte[] bytes;
        boolean isPrivate;
    }

    private static final class Template
    {
        String id, thumb, emailDomain;
        JsonNode customizePermissions, fonts;
        List<ObjectNode> contents;
    }

    private static final class Card
    {
        String id, ownerId, accessKey, templateId, permission = "notify";
        ObjectNode data = JSON.createObjectNode();
        List<ObjectNode> contents;
        List<ObjectNode> thumbs = new ArrayList<>();
    }

    private static final class Share
    {
        String cardId, recipientId, notes;
        long receivedAt;
    }

    private static final class CardRequest
    {
        String id, cardId, requesterId;
    }

    private static final class Event
    {
        String id, ownerId;
        ObjectNode data;
        final Map<String, String> guests = new LinkedHashMap<>();
    }

    private static final class Notice
    {
        int id;
        String recipientId, type, issuerId, message, cardRequestId;
        ObjectNode content;
        boolean handled;
    }

    private static final class Subscription
    {
        String userId, deviceId, registrationId, endpointArn;
    }

    State()
    {
        loadTemplates();
    }

    // ---------------------------------------------------------------- envelopes and helpers

    static ObjectNode envelope(List<? extends JsonNode> contents, int count)
    {
        ObjectNode root = JSON.createObjectNode();
        root.put("status", 200);
        root.put("count", count);
        root.putArray("contents").addAll(contents);
        return root;
    }

    static ObjectNode one(JsonNode content)
    {
        return envelope(List.of(content), 1);
    }

    static ObjectNode empty()
    {
        return envelope(List.of(), 0);
    }

    private static <T extends JsonNode> ObjectNode page(List<T> all, int skip, int limit)
    {
        int from = Math.min(Math.max(skip, 0), all.size());
        int to = Math.min(from + Math.max(limit, 0), all.size());
        return envelope(all.subList(from, to), all.size());
    }

    private static String text(JsonNode node, String field)
    {
        JsonNode value = node == null ? null : node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    private static boolean blank(String s)
    {
        return s == null || s.isBlank();
    }

    private static String fold(String s)
    {
        String n = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD);
        return n.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private String newId()
    {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private String newToken()
    {
        byte[] b = new byte[32];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static ApiException notFound()
    {
        return new ApiException(404, "not_found");
    }

    private User user(String id)
    {
        User u = users.get(id);
        if (u == null)
        {
            throw notFound();
        }
        return u;
    }

    private Card card(String id)
    {
        Card c = cards.get(id);
        if (c == null)
        {
            throw notFound();
        }
        return c;
    }

    private Card ownCard(String userId, String cardId)
    {
        Card c = card(cardId);
        if (!c.ownerId.equals(userId))
        {
            throw new ApiException(403, "not_owner");
        }
        return c;
    }

    private Event event(String id)
    {
        Event e = events.get(id);
        if (e == null)
        {
            throw notFound();
        }
        return e;
    }

    private static String shareKey(String cardId, String userId)
    {
        return cardId + "/" + userId;
    }

    private String displayName(User u)
    {
        String given = text(u.name, "givenName");
        String family = text(u.name, "familyName");
        String full = ((given == null ? "" : given) + " " + (family == null ? "" : family)).trim();
        return full.isEmpty() ? u.username : full;
    }

    // ---------------------------------------------------------------- tokens

    private String issueAccessToken(String userId)
    {
        String token = newToken();
        accessTokens.put(token, new Token(userId, System.currentTimeMillis() + ACCESS_TOKEN_TTL_MS));
        return token;
    }

    private String issueRequestToken(String userId)
    {
        String token = newToken();
        requestTokens.put(token, userId);
        return token;
    }

    /** Returns the user id of a valid access token, or null for an anonymous one when allowed. */
    synchronized String authenticate(String token, boolean anonymousAllowed)
    {
        Token t = token == null ? null : accessTokens.get(token);
        if (t == null || (t.userId() == null && !anonymousAllowed) || (t.userId() != null && !users.containsKey(t.userId())))
        {
            throw new ApiException(401, "invalid_token");
        }
        if (t.expiresAt() <= System.currentTimeMillis())
        {
            throw new ApiException(401, "token_expired");
        }
        return t.userId();
    }

    synchronized void expireAccessTokens()
    {
        accessTokens.replaceAll((k, t) -> new Token(t.userId(), 0L));
    }

    synchronized ObjectNode newAnonymousToken()
    {
        ObjectNode c = JSON.createObjectNode();
        c.put("accessToken", issueAccessToken(null));
        c.putNull("requestToken");
        return one(c);
    }

    synchronized ObjectNode renew(String requestToken)
    {
        String userId = requestToken == null ? null : requestTokens.get(requestToken);
        if (userId == null || !users.containsKey(userId))
        {
            throw new ApiException(401, "invalid_request_token");
        }
        ObjectNode c = JSON.createObjectNode();
        c.put("accessToken", issueAccessToken(userId));
        c.put("requestToken", issueRequestToken(userId));
        return one(c);
    }

    // ---------------------------------------------------------------- account

    private String hash(String password, String salt)
    {
        try
        {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10_000, 256);
            return HexFormat.of().formatHex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String decryptSign(String sign)
    {
        try
        {
            byte[] all = Base64.getDecoder().decode(sign.trim());
            byte[] key = MessageDigest.getInstance("SHA-256").digest(AES_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(all, 16)));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException | ArrayIndexOutOfBoundsException e)
        {
            throw new ApiException(401, "invalid_signature");
        }
    }

    private ObjectNode userJson(User u)
    {
        ObjectNode n = JSON.createObjectNode();
        n.put("id", u.id);
        n.put("username", u.username);
        n.put("email", u.email);
        n.put("sign", u.sign);
        n.set("name", u.name);
        n.put("birthday", u.birthday);
        n.put("avatar", u.avatar);
        n.put("socialAvatarUrl", u.socialAvatarUrl);
        n.put("enabled", u.enabled);
        return n;
    }

    private ObjectNode profileJson(User u)
    {
        ObjectNode n = JSON.createObjectNode();
        n.put("id", u.id);
        n.put("username", u.username);
        n.set("name", u.name);
        n.put("avatar", u.avatar);
        return n;
    }

    private ObjectNode loginJson(User u, String accessToken, String requestToken)
    {
        ObjectNode c = JSON.createObjectNode();
        c.set("user", userJson(u));
        if (accessToken != null)
        {
            c.put("accessToken", accessToken);
            c.put("requestToken", requestToken);
        }
        c.put("cardCount", (int) cards.values().stream().filter(k -> k.ownerId.equals(u.id)).count());
        c.put("acceptPolicyTerm", u.acceptedTerms.contains(POLICY_ACCEPT_USAGE));
        return one(c);
    }

    private User findByLogin(String login)
    {
        String l = login.trim().toLowerCase(Locale.ROOT);
        return users.values().stream()
                .filter(u -> u.username.equals(l) || u.email.equalsIgnoreCase(l))
                .findFirst().orElse(null);
    }

    synchronized ObjectNode login(String authorization)
    {
        if (authorization == null || !authorization.startsWith("Sign "))
        {
            throw new ApiException(401, "invalid_signature");
        }
        String[] f = decryptSign(authorization.substring(5)).split(":", -1);
        if (f.length < 5 || !CONSUMER_KEY.equals(f[f.length - 2]))
        {
            throw new ApiException(401, "invalid_signature");
        }
        String password = String.join(":", Arrays.asList(f).subList(1, f.length - 3));
        User u = findByLogin(f[0]);
        if (u == null || !u.passwordHash.equals(hash(password, u.salt)))
        {
            throw new ApiException(401, "invalid_credentials");
        }
        return loginJson(u, issueAccessToken(u.id), issueRequestToken(u.id));
    }

    synchronized ObjectNode createUser(JsonNode body)
    {
        String username = text(body, "username");
        String email = text(body, "email");
        String password = text(body, "password");
        if (blank(username) || blank(password) || blank(email) || !email.contains("@")
                || username.trim().chars().anyMatch(Character::isWhitespace))
        {
            throw new ApiException(400, "invalid_user");
        }
        String name = username.trim().toLowerCase(Locale.ROOT);
        String mail = email.trim();
        if (users.values().stream().anyMatch(u -> u.username.equals(name) || u.email.equalsIgnoreCase(mail)))
        {
            throw new ApiException(400, "duplicate_key");
        }
        User u = new User();
        u.id = newId();
        u.username = name;
        u.email = mail;
        u.sign = blank(text(body, "sign")) ? "BINK" : text(body, "sign");
        u.salt = newToken();
        u.passwordHash = hash(password, u.salt);
        u.name = body.hasNonNull("name") ? body.get("name") : JSON.createObjectNode().put("givenName", name);
        u.birthday = text(body, "birthday");
        u.socialAvatarUrl = text(body, "socialAvatarUrl");
        users.put(u.id, u);
        activationRequests.put(u.id, System.currentTimeMillis());
        return loginJson(u, issueAccessToken(u.id), issueRequestToken(u.id));
    }

    synchronized ObjectNode sessionUser(String userId)
    {
        return loginJson(user(userId), null, null);
    }

    synchronized ObjectNode publicUser(String id)
    {
        return one(JSON.createObjectNode().set("user", profileJson(user(id))));
    }

    synchronized ObjectNode searchUsers(String userId, String find, int skip, int limit)
    {
        String q = fold(find).trim();
        List<ObjectNode> found = users.values().stream()
                .filter(u -> !u.id.equals(userId))
                .filter(u -> fold(u.username).contains(q) || fold(displayName(u)).contains(q))
                .sorted(Comparator.comparing(u -> u.username))
                .map(this::profileJson)
                .collect(Collectors.toList());
        return page(found, skip, limit);
    }

    synchronized ObjectNode updateUser(String userId, JsonNode body)
    {
        User u = user(userId);
        String username = text(body, "username");
        if (username != null)
        {
            String name = username.trim().toLowerCase(Locale.ROOT);
            if (name.isEmpty() || name.chars().anyMatch(Character::isWhitespace))
            {
                throw new ApiException(400, "invalid_user");
            }
            if (users.values().stream().anyMatch(o -> o != u && o.username.equals(name)))
            {
                throw new ApiException(400, "duplicate_key");
            }
            u.username = name;
        }
        if (body.hasNonNull("name"))
        {
            u.name = body.get("name");
        }
        if (body.hasNonNull("birthday"))
        {
            u.birthday = text(body, "birthday");
        }
        if (body.hasNonNull("avatar"))
        {
            u.avatar = text(body, "avatar");
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = body.fields(); it.hasNext(); )
        {
            Map.Entry<String, JsonNode> field = it.next();
            if (!USER_FIELDS.contains(field.getKey()) && POLICY_ACCEPT_USAGE.equals(field.getValue().asText(null)))
            {
                u.acceptedTerms.add(POLICY_ACCEPT_USAGE);
            }
        }
        ObjectNode c = JSON.createObjectNode();
        c.put("username", u.username);
        c.set("name", u.name);
        c.put("birthday", u.birthday);
        c.put("avatar", u.avatar);
        return one(c);
    }

    synchronized ObjectNode policy(String slug, String language)
    {
        if (!POLICY_ACCEPT_USAGE.equals(slug))
        {
            throw notFound();
        }
        String lang = language == null || language.length() < 2 ? "en" : language.substring(0, 2).toLowerCase(Locale.ROOT);
        String html = resource("policy/" + slug + "_" + lang + ".html");
        if (html == null)
        {
            html = resource("policy/" + slug + "_en.html");
        }
        return one(JSON.createObjectNode().put("term", html));
    }

    synchronized ObjectNode requestPasswordReset(JsonNode body)
    {
        String email = text(body, "email");
        User u = blank(email) ? null : findByLogin(email);
        if (u == null)
        {
            throw notFound();
        }
        resetRequests.put(u.id, System.currentTimeMillis());
        return empty();
    }

    synchronized ObjectNode requestAccountActivation(String userId)
    {
        activationRequests.put(user(userId).id, System.currentTimeMillis());
        return empty();
    }

    // ---------------------------------------------------------------- uploads and images

    private static String sniff(byte[] b)
    {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
        {
            return "image/png";
        }
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff)
        {
            return "image/jpeg";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8')
        {
            return "image/gif";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P')
        {
            return "image/webp";
        }
        if (b.length > 2 && b[0] == 'B' && b[1] == 'M')
        {
            return "image/bmp";
        }
        return null;
    }

    private Upload store(String ownerId, byte[] bytes, String contentType, String cardId, boolean isPrivate)
    {
        Upload up = new Upload();
        up.id = newId();
        up.ownerId = ownerId;
        up.bytes = bytes;
        up.contentType = contentType;
        up.fileToken = newToken();
        up.cardId = cardId;
        up.isPrivate = isPrivate;
        uploads.put(up.id, up);
        return up;
    }

    synchronized ObjectNode upload(String userId, byte[] bytes)
    {
        String type = bytes == null ? null : sniff(bytes);
        if (type == null)
        {
            throw new ApiException(415, "unsupported_media_type");
        }
        Upload up = store(userId, bytes, type, null, false);
        ObjectNode c = JSON.createObjectNode();
        c.put("id", up.id);
        c.putObject("metadata").put("accessToken", up.fileToken);
        return one(c);
    }

    synchronized Binary readUpload(String id, String accessToken, String accessKey)
    {
        Upload up = uploads.get(id);
        if (up == null)
        {
            throw notFound();
        }
        if (up.fileToken.equals(accessToken) && !up.isPrivate)
        {
            return new Binary(up.contentType, up.bytes);
        }
        String userId = authenticate(accessToken, false);
        if (up.isPrivate)
        {
            Card c = cards.get(up.cardId);
            boolean allowed = c != null && c.accessKey.equals(accessKey)
                    && (c.ownerId.equals(userId) || shares.containsKey(shareKey(c.id, userId)));
            if (!allowed)
            {
                throw new ApiException(403, "forbidden");
            }
        }
        return new Binary(up.contentType, up.bytes);
    }

    synchronized Binary requestQrCode(String cardId, String accessToken)
    {
        authenticate(accessToken, false);
        return new Binary("image/png", Images.qr("/cards/" + card(cardId).id + "/request", 400));
    }

    private BufferedImage uploadedImage(String html, String elementId)
    {
        String uploadId = Images.uploadIdInStyle(html, elementId);
        Upload up = uploadId == null ? null : uploads.get(uploadId);
        return up == null ? null : Images.decode(up.bytes);
    }

    private byte[] renderFace(ObjectNode data, String access, String side, String html)
    {
        List<String> lines = new ArrayList<>();
        String company = text(data.get("company"), "name");
        if ("back".equals(side))
        {
            JsonNode emails = data.get("emails");
            if (emails != null && emails.size() > 0)
            {
                lines.add(emails.get(0).asText());
            }
            JsonNode phones = data.get("phones");
            for (int i = 0; phones != null && i < phones.size() && i < 3; i++)
            {
                String number = text(phones.get(i), "number");
                if (!blank(number))
                {
                    lines.add(number);
                }
            }
            JsonNode sites = data.get("sites");
            if (sites != null && sites.size() > 0 && !blank(text(sites.get(0), "url")))
            {
                lines.add(text(sites.get(0), "url"));
            }
            JsonNode address = data.get("address");
            if (address != null && address.size() > 0)
            {
                JsonNode a = address.get(0);
                String line = List.of("address", "number", "city", "state", "country").stream()
                        .map(k -> text(a, k)).filter(s -> !blank(s)).collect(Collectors.joining(", "));
                if (!line.isEmpty())
                {
                    lines.add(line);
                }
            }
            String jobTitle = text(data.get("company"), "jobTitle");
            String work = List.of(company == null ? "" : company, jobTitle == null ? "" : jobTitle).stream()
                    .filter(s -> !s.isBlank()).collect(Collectors.joining(" - "));
            if (!work.isEmpty())
            {
                lines.add(work);
            }
        }
        else if ("private".equals(access) && !blank(company))
        {
            lines.add(company);
        }
        Images.Face face = new Images.Face();
        face.back = "back".equals(side);
        face.publicSide = "public".equals(access);
        face.title = text(data, "name");
        face.subtitle = text(data, "occupation");
        face.lines = lines;
        face.background = Images.styleColor(html, Images.byId("card"), "background-color");
        face.color = Images.styleColor(html, Images.FIELDS, "color");
        face.backgroundImage = html == null ? null : uploadedImage(html, "card");
        face.logo = html == null ? null : uploadedImage(html, "postion_logo");
        return Images.card(face);
    }

    private void renderThumbs(Card c)
    {
        for (ObjectNode t : c.thumbs)
        {
            uploads.remove(t.get("fileId").asText());
        }
        c.thumbs = new ArrayList<>();
        for (String[] f : FACES)
        {
            Upload up = store(c.ownerId, renderFace(c.data, f[0], f[1], contentValue(c.contents, f[0], f[1])), "image/png",
                    c.id, "private".equals(f[0]));
            ObjectNode t = JSON.createObjectNode();
            t.put("fileId", up.id);
            t.put("access", f[0]);
            t.put("side", f[1]);
            c.thumbs.add(t);
        }
    }

    private static String contentValue(List<ObjectNode> contents, String access, String side)
    {
        if (contents == null)
        {
            return null;
        }
        return contents.stream().filter(n -> access.equals(text(n, "access")) && side.equals(text(n, "side")))
                .map(n -> text(n, "value")).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- templates

    private static String resource(String name)
    {
        try (InputStream in = State.class.getResourceAsStream("/stubserver/" + name))
        {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private void loadTemplates()
    {
        try
        {
            for (JsonNode seed : JSON.readTree(resource("templates.json")))
            {
                Template t = new Template();
                t.id = text(seed, "id");
                t.emailDomain = text(seed, "emailDomain");
                t.customizePermissions = seed.get("customizePermissions");
                t.fonts = seed.get("fonts");
                t.contents = new ArrayList<>();
                for (String[] f : FACES)
                {
                    String html = resource("templates/" + f[0] + "-" + f[1] + ".html")
                            .replace("%BACKGROUND%", text(seed, "background"))
                            .replace("%COLOR%", text(seed, "color"))
                            .replace("%FONT%", text(seed, "font"));
                    ObjectNode c = JSON.createObjectNode();
                    c.put("side", f[1]);
                    c.put("access", f[0]);
                    c.put("value", html);
                    t.contents.add(c);
                }
                ObjectNode sample = JSON.createObjectNode();
                sample.put("name", "Your Name");
                sample.put("occupation", "Occupation");
                sample.putObject("company").put("name", "Company");
                t.thumb = store(null, renderFace(sample, "private", "front", contentValue(t.contents, "private", "front")),
                        "image/png", null, false).id;
                templates.put(t.id, t);
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** The templates for any domain and those of the e-mail's own; an e-mail without a domain has none. */
    synchronized ObjectNode templatesFor(String email)
    {
        String domain = email == null || !email.contains("@") ? null : email.substring(email.lastIndexOf('@') + 1).trim();
        List<ObjectNode> list = templates.values().stream()
                .filter(t -> domain != null && (t.emailDomain == null || t.emailDomain.equalsIgnoreCase(domain)))
                .map(t ->
                {
                    ObjectNode n = JSON.createObjectNode();
                    n.put("id", t.id);
                    n.put("thumb", t.thumb);
                    n.set("customizePermissions", t.customizePermissions);
                    n.set("fonts", t.fonts);
                    return n;
                })
                .collect(Collectors.toList());
        return envelope(list, list.size());
    }

    synchronized ObjectNode templateContent(String id)
    {
        Template t = templates.get(id);
        if (t == null)
        {
            throw notFound();
        }
        ObjectNode c = JSON.createObjectNode();
        c.putArray("cardContents").addAll(t.contents);
        return one(c);
    }

    // ---------------------------------------------------------------- cards

    private enum View
    {
        OWNER, HOLDER, PUBLIC
    }

    private ObjectNode cardJson(Card c, View view, String viewerId)
    {
        ObjectNode n = JSON.createObjectNode();
        n.put("id", c.id);
        n.put("owner", c.ownerId);
        n.put("ownerPicture", user(c.ownerId).avatar);
        if (view == View.PUBLIC)
        {
            n.set("name", c.data.get("name"));
            n.set("occupation", c.data.get("occupation"));
            n.putArray("thumbs").add(c.thumbs.get(2));
            n.put("accessKey", "");
        }
        else
        {
            n.setAll(c.data);
            n.putArray("thumbs").addAll(c.thumbs);
            n.put("accessKey", c.accessKey);
        }
        n.put("enabled", isEnabled(c));
        if (view == View.HOLDER)
        {
            n.put("notes", shares.get(shareKey(c.id, viewerId)).notes);
        }
        if (view == View.OWNER)
        {
            ObjectNode template = n.putObject("template");
            template.put("id", c.templateId);
            if (c.contents != null)
            {
                template.putArray("contents").addAll(c.contents);
            }
            ObjectNode permission = n.putArray("permissions").addObject();
            permission.put("type", "request_card");
            permission.put("status", c.permission);
        }
        return n;
    }

    private ObjectNode wrapped(Card c, View view, String viewerId)
    {
        return one(JSON.createObjectNode().set("card", cardJson(c, view, viewerId)));
    }

    private boolean isEnabled(Card c)
    {
        JsonNode emails = c.data.get("emails");
        return emails != null && emails.size() > 0 && emails.get(0).asText().trim().equalsIgnoreCase(user(c.ownerId).email);
    }

    private void applyCardData(Card c, JsonNode body)
    {
        ObjectNode data = JSON.createObjectNode();
        for (String field : CARD_FIELDS)
        {
            if (body.hasNonNull(field))
            {
                data.set(field, body.get(field));
            }
        }
        JsonNode emails = data.get("emails");
        if (emails == null || !emails.isArray() || emails.size() == 0 || blank(emails.get(0).asText()))
        {
            throw new ApiException(400, "invalid_card");
        }
        c.data = data;
    }

    synchronized ObjectNode myCards(String userId)
    {
        List<ObjectNode> list = cards.values().stream().filter(c -> c.ownerId.equals(userId))
                .map(c -> cardJson(c, View.OWNER, userId)).collect(Collectors.toList());
        return envelope(list, list.size());
    }

    synchronized ObjectNode myCard(String userId, String cardId)
    {
        Card c = ownCard(userId, cardId);
        return envelope(List.of(cardJson(c, View.OWNER, userId)), 1);
    }

    synchronized ObjectNode createCard(String userId, JsonNode body)
    {
        // A retried POST (Volley resends on timeout) gets the card the first one created.
        Object[] last = lastCreate.get(userId);
        if (last != null && last[0].equals(body.toString()) && System.currentTimeMillis() - (Long) last[1] < CREATE_REPEAT_MS
                && cards.containsKey((String) last[2]))
        {
            return wrapped(cards.get((String) last[2]), View.OWNER, userId);
        }
        if (cards.values().stream().filter(c -> c.ownerId.equals(userId)).count() >= FREE_CARD_LIMIT)
        {
            throw new ApiException(402, "card_limit_reached");
        }
        Card c = new Card();
        applyCardData(c, body);
        c.id = newId();
        c.ownerId = userId;
        c.accessKey = newToken();
        renderThumbs(c);
        cards.put(c.id, c);
        lastCreate.put(userId, new Object[]{body.toString(), System.currentTimeMillis(), c.id});
        return wrapped(c, View.OWNER, userId);
    }

    synchronized ObjectNode updateCard(String userId, String cardId, JsonNode body)
    {
        Card c = ownCard(userId, cardId);
        applyCardData(c, body);
        renderThumbs(c);
        return wrapped(c, View.OWNER, userId);
    }

    synchronized ObjectNode updatePermission(String userId, String cardId, JsonNode body)
    {
        Card c = ownCard(userId, cardId);
        String status = text(body, "status");
        status = status == null ? null : status.toLowerCase(Locale.ROOT);
        if (!List.of("allow", "notify", "restrict").contains(status))
        {
            throw new ApiException(400, "invalid_permission");
        }
        c.permission = status;
        return wrapped(c, View.OWNER, userId);
    }

    synchronized ObjectNode deleteCard(String userId, String cardId)
    {
        Card c = ownCard(userId, cardId);
        cards.remove(c.id);
        c.thumbs.forEach(t -> uploads.remove(t.get("fileId").asText()));
        shares.values().removeIf(s -> s.cardId.equals(c.id));
        cardRequests.values().removeIf(r -> r.cardId.equals(c.id));
        notices.values().stream().filter(n -> c.id.equals(text(n.content, "cardId"))).forEach(n -> n.handled = true);
        return empty();
    }

    synchronized ObjectNode setTemplate(String userId, String cardId, JsonNode body)
    {
        Card c = ownCard(userId, cardId);
        JsonNode template = body.hasNonNull("template") ? body.get("template") : body;
        List<ObjectNode> contents = new ArrayList<>();
        for (JsonNode n : template.path("contents"))
        {
            ObjectNode content = JSON.createObjectNode();
            content.put("side", String.valueOf(text(n, "side")).toLowerCase(Locale.ROOT));
            content.put("access", String.valueOf(text(n, "access")).toLowerCase(Locale.ROOT));
            content.put("value", text(n, "value"));
            contents.add(content);
        }
        for (String[] f : FACES)
        {
            if (blank(contentValue(contents, f[0], f[1])))
            {
                throw new ApiException(400, "invalid_template");
            }
        }
        c.templateId = text(template, "id");
        c.contents = contents;
        renderThumbs(c);
        return wrapped(c, View.OWNER, userId);
    }

    synchronized ObjectNode requestCardActivation(String userId, String cardId)
    {
        activationRequests.put(ownCard(userId, cardId).id, System.currentTimeMillis());
        return empty();
    }

    private Share heldShare(String userId, String cardId)
    {
        card(cardId);
        Share s = shares.get(shareKey(cardId, userId));
        if (s == null)
        {
            throw new ApiException(403, "not_received");
        }
        return s;
    }

    private ObjectNode noteJson(Share s)
    {
        ObjectNode card = JSON.createObjectNode();
        card.put("id", s.cardId);
        card.put("notes", s.notes);
        return one(JSON.createObjectNode().set("card", card));
    }

    synchronized ObjectNode cardNote(String userId, String cardId)
    {
        return noteJson(heldShare(userId, cardId));
    }

    synchronized ObjectNode setCardNote(String userId, String cardId, JsonNode body)
    {
        Share s = heldShare(userId, cardId);
        s.notes = text(body, "notes");
        return noteJson(s);
    }

    synchronized ObjectNode receivedCards(String userId, String by, int skip, int limit)
    {
        List<Share> mine = shares.values().stream().filter(s -> s.recipientId.equals(userId)).collect(Collectors.toList());
        switch (by)
        {
            case "thumbs":
            case "occupation":
                Comparator<Share> order = "thumbs".equals(by)
                        ? Comparator.comparingLong((Share s) -> -s.receivedAt)
                        : Comparator.comparing((Share s) -> fold(text(cards.get(s.cardId).data, "occupation")))
                                .thenComparing(s -> fold(text(cards.get(s.cardId).data, "name")));
                return page(mine.stream().sorted(order).map(s -> cardJson(cards.get(s.cardId), View.HOLDER, userId))
                        .collect(Collectors.toList()), skip, limit);
            case "contacts":
                return page(mine.stream().map(s -> cards.get(s.cardId).ownerId).distinct().map(this::user)
                        .sorted(Comparator.comparing(u -> fold(displayName(u))))
                        .map(this::profileJson).collect(Collectors.toList()), skip, limit);
            default:
                throw new ApiException(400, "invalid_filter");
        }
    }

    synchronized ObjectNode userCards(String userId, String ownerId, String filter)
    {
        user(ownerId);
        Predicate<Card> held = c -> shares.containsKey(shareKey(c.id, userId));
        List<ObjectNode> list;
        if ("received".equals(filter))
        {
            list = cards.values().stream().filter(c -> c.ownerId.equals(ownerId) && held.test(c))
                    .map(c -> cardJson(c, View.HOLDER, userId)).collect(Collectors.toList());
        }
        else if ("not_received".equals(filter))
        {
            list = cards.values().stream().filter(c -> c.ownerId.equals(ownerId) && !held.test(c) && isEnabled(c))
                    .map(c -> cardJson(c, View.PUBLIC, userId)).collect(Collectors.toList());
        }
        else
        {
            throw new ApiException(400, "invalid_filter");
        }
        return envelope(list, list.size());
    }

    synchronized ObjectNode deleteReceived(String userId, String cardId)
    {
        if (shares.remove(shareKey(cardId, userId)) == null)
        {
            throw notFound();
        }
        return empty();
    }

    private void share(Card c, String recipientId)
    {
        Share s = new Share();
        s.cardId = c.id;
        s.recipientId = recipientId;
        s.receivedAt = System.nanoTime();
        shares.put(shareKey(c.id, recipientId), s);
    }

    private Notice addNotice(String recipientId, String type, String issuerId, String message, String key, String value)
    {
        Notice n = new Notice();
        n.id = nextNoticeId++;
        n.recipientId = recipientId;
        n.type = type;
        n.issuerId = issuerId;
        n.message = message;
        n.content = JSON.createObjectNode().put(key, value);
        notices.put(n.id, n);
        return n;
    }

    synchronized ObjectNode requestCard(String userId, String cardId)
    {
        Card c = card(cardId);
        if (c.ownerId.equals(userId))
        {
            return wrapped(c, View.OWNER, userId);
        }
        if (shares.containsKey(shareKey(c.id, userId)))
        {
            return wrapped(c, View.HOLDER, userId);
        }
        User requester = user(userId);
        switch (c.permission)
        {
            case "allow":
                share(c, userId);
                addNotice(c.ownerId, "card_received", userId, displayName(requester) + " received your card", "cardId", c.id);
                return wrapped(c, View.HOLDER, userId);
            case "notify":
                boolean pending = cardRequests.values().stream().anyMatch(r -> r.cardId.equals(c.id) && r.requesterId.equals(userId));
                if (!pending)
                {
                    CardRequest r = new CardRequest();
                    r.id = newId();
                    r.cardId = c.id;
                    r.requesterId = userId;
                    cardRequests.put(r.id, r);
                    addNotice(c.ownerId, "card_request", userId, displayName(requester) + " requested your card", "cardId", c.id)
                            .cardRequestId = r.id;
                }
                return wrapped(c, View.PUBLIC, userId);
            default:
                throw new ApiException(403, "card_request_restricted");
        }
    }

    // ---------------------------------------------------------------- notifications

    synchronized ObjectNode notifications(String userId)
    {
        List<ObjectNode> list = new ArrayList<>();
        for (Notice n : notices.values())
        {
            if (n.recipientId.equals(userId) && !n.handled)
            {
                ObjectNode j = JSON.createObjectNode();
                j.put("id", n.id);
                j.put("type", n.type);
                j.put("issuerId", n.issuerId);
                j.put("message", n.message);
                j.putArray("contents").add(n.content);
                list.add(0, j);
            }
        }
        return envelope(list, list.size());
    }

    synchronized ObjectNode answerRequest(String userId, int noticeId, String action)
    {
        Notice n = notices.get(noticeId);
        if (n == null || !n.recipientId.equals(userId) || !"card_request".equals(n.type))
        {
            throw notFound();
        }
        if (!"accept".equals(action) && !"refuse".equals(action))
        {
            throw new ApiException(400, "invalid_action");
        }
        CardRequest r = cardRequests.remove(n.cardRequestId);
        n.handled = true;
        if (r != null && "accept".equals(action) && cards.containsKey(r.cardId) && users.containsKey(r.requesterId))
        {
            share(cards.get(r.cardId), r.requesterId);
            addNotice(r.requesterId, "card_received", userId, displayName(user(userId)) + " shared a card with you", "cardId", r.cardId);
        }
        return empty();
    }

    synchronized ObjectNode subscribe(String userId, JsonNode body)
    {
        String deviceId = text(body, "deviceId");
        Subscription s = subscriptions.values().stream()
                .filter(o -> o.userId.equals(userId) && deviceId != null && deviceId.equals(o.deviceId))
                .findFirst().orElse(null);
        if (s == null)
        {
            s = new Subscription();
            s.userId = userId;
            s.deviceId = deviceId;
            s.endpointArn = "arn:aws:sns:local:000000000000:endpoint/GCM/bink/" + newId();
            subscriptions.put(s.endpointArn, s);
        }
        s.registrationId = text(body, "registrationId");
        return one(JSON.createObjectNode().put("endpointArn", s.endpointArn));
    }

    synchronized Set<String> subscriptions()
    {
        return new HashSet<>(subscriptions.keySet());
    }

    synchronized ObjectNode unsubscribe(String userId, JsonNode body)
    {
        Subscription s = subscriptions.get(String.valueOf(text(body, "endpointArn")));
        if (s != null && s.userId.equals(userId))
        {
            subscriptions.remove(s.endpointArn);
        }
        return empty();
    }

    // ---------------------------------------------------------------- events

    private ObjectNode eventJson(Event e, String viewerId)
    {
        ObjectNode n = JSON.createObjectNode();
        n.put("id", e.id);
        n.setAll(e.data);
        n.put("owner", e.ownerId);
        n.put("status", e.guests.get(viewerId));
        return n;
    }

    private static boolean isPublic(Event e)
    {
        return !"private".equalsIgnoreCase(text(e.data, "visibility"));
    }

    private void applyEventData(Event e, JsonNode body)
    {
        ObjectNode data = JSON.createObjectNode();
        for (Iterator<Map.Entry<String, JsonNode>> it = body.fields(); it.hasNext(); )
        {
            Map.Entry<String, JsonNode> f = it.next();
            if (!EVENT_SERVER_FIELDS.contains(f.getKey()) && !f.getValue().isNull())
            {
                data.set(f.getKey(), f.getValue());
            }
        }
        if (blank(text(data, "name")))
        {
            throw new ApiException(400, "invalid_event");
        }
        e.data = data;
    }

    private Event ownEvent(String userId, String eventId)
    {
        Event e = event(eventId);
        if (!e.ownerId.equals(userId))
        {
            throw new ApiException(403, "not_owner");
        }
        return e;
    }

    synchronized ObjectNode eventsByStatus(String userId, String filter)
    {
        String f = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
        if (!List.of("accept", "invite", "decline").contains(f))
        {
            throw new ApiException(400, "invalid_filter");
        }
        List<ObjectNode> list = new ArrayList<>();
        for (Event e : events.values())
        {
            if (f.equals(e.guests.get(userId)))
            {
                list.add(0, eventJson(e, userId));
            }
        }
        return envelope(list, list.size());
    }

    synchronized ObjectNode searchEvents(String userId, String name, int skip, int limit)
    {
        String q = fold(name).trim();
        List<ObjectNode> list = events.values().stream()
                .filter(e -> isPublic(e) && fold(text(e.data, "name")).contains(q))
                .sorted(Comparator.comparing(e -> fold(text(e.data, "name"))))
                .map(e -> eventJson(e, userId)).collect(Collectors.toList());
        return page(list, skip, limit);
    }

    synchronized ObjectNode createEvent(String userId, JsonNode body)
    {
        Event e = new Event();
        applyEventData(e, body);
        e.id = newId();
        e.ownerId = userId;
        e.guests.put(userId, "accept");
        events.put(e.id, e);
        return one(eventJson(e, userId));
    }

    synchronized ObjectNode editEvent(String userId, String eventId, JsonNode body)
    {
        Event e = ownEvent(userId, eventId);
        applyEventData(e, body);
        return one(eventJson(e, userId));
    }

    synchronized ObjectNode deleteEvent(String userId, String eventId)
    {
        Event e = ownEvent(userId, eventId);
        events.remove(e.id);
        notices.values().stream().filter(n -> e.id.equals(text(n.content, "eventId"))).forEach(n -> n.handled = true);
        return empty();
    }

    synchronized ObjectNode guests(String userId, String eventId)
    {
        Event e = event(eventId);
        if (!isPublic(e) && !e.guests.containsKey(userId))
        {
            throw new ApiException(403, "forbidden");
        }
        List<ObjectNode> list = new ArrayList<>();
        e.guests.forEach((id, status) ->
        {
            User u = users.get(id);
            if (u != null)
            {
                list.add(profileJson(u).put("status", status));
            }
        });
        return envelope(list, list.size());
    }

    synchronized ObjectNode rsvp(String userId, String eventId, String answer)
    {
        Event e = event(eventId);
        String a = answer.toLowerCase(Locale.ROOT);
        if (!"accept".equals(a) && !"decline".equals(a))
        {
            throw notFound();
        }
        if (!isPublic(e) && !e.guests.containsKey(userId))
        {
            throw new ApiException(403, "not_invited");
        }
        if (!e.ownerId.equals(userId))
        {
            e.guests.put(userId, a);
        }
        notices.values().stream()
                .filter(n -> n.recipientId.equals(userId) && "event_invite".equals(n.type) && e.id.equals(text(n.content, "eventId")))
                .forEach(n -> n.handled = true);
        return one(eventJson(e, userId));
    }

    synchronized ObjectNode invite(String userId, String eventId, JsonNode body)
    {
        Event e = ownEvent(userId, eventId);
        String issuer = displayName(user(userId));
        for (JsonNode id : body.path("usersId"))
        {
            String guest = id.asText();
            if (users.containsKey(guest) && !e.guests.containsKey(guest))
            {
                e.guests.put(guest, "invite");
                addNotice(guest, "event_invite", userId, issuer + " invited you to " + text(e.data, "name"), "eventId", e.id);
            }
        }
        return one(eventJson(e, userId));
    }
}
