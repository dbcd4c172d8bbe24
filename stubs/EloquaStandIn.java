// Stand-in for the Eloqua service (its login host with /id and OAuth, the REST 2.0/1.0 and Bulk 2.0
// APIs), for tests and trials on this machine. A small HTTP server on the JDK only: entities live in
// memory and every reply is computed from the store and the request.
// Run: java stubs/EloquaStandIn.java 8099   (then point the driver at it with
// -Deloqua.loginUrl=http://127.0.0.1:8099). Tests: new EloquaStandIn(0).start(), port(), stop().
// Collections are named by their REST path after the version, singular: "data/contact",
// "data/account", "assets/campaign", "assets/contact/list", "system/user", "assets/customObject"
// (custom objects), "data/customObject/7" (records of custom object 7); "activities" for activities.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class EloquaStandIn {
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, List<Map<String, Object>>> store = new HashMap<>();
    private final Map<String, Map<String, Object>> exports = new HashMap<>();
    private final Map<String, Map<String, Object>> syncs = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> staged = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private long nextId = 1;
    private final String company = "Acme", user = "ann", password = "pw";
    private final String clientId = "client", clientSecret = "secret";
    private volatile boolean failNextData;
    private volatile long delayMillis;

    /** Thrown to answer with an HTTP error. */
    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public EloquaStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public static void main(String[] args) throws IOException {
        EloquaStandIn s = new EloquaStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8099).start();
        System.out.println("Eloqua stand-in on " + s.base() + " (Basic Acme\\ann:pw, OAuth client client:secret)");
    }

    public EloquaStandIn start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    // ---- test hooks -------------------------------------------------------------------------

    /** Makes the next Bulk data request answer HTTP 500. */
    public void failNextData() {
        failNextData = true;
    }

    /** Every request waits this long before it is answered (0: none). */
    public void setDelay(long millis) {
        delayMillis = millis;
    }

    /** A fresh bearer token, as the token endpoint would issue it. */
    public synchronized String issueToken() {
        String t = UUID.randomUUID().toString();
        accessTokens.add(t);
        return t;
    }

    /** Stores an entity (keeping its id, or giving it one) and returns the stored map. */
    public synchronized Map<String, Object> put(String collection, Map<String, Object> entity) {
        Object id = entity.get("id") == null ? nextId++ : entity.get("id");
        if (id.toString().matches("\\d{1,18}")) {
            nextId = Math.max(nextId, Long.parseLong(id.toString()) + 1);
        }
        Map<String, Object> e = obj("id", id.toString());
        entity.forEach((k, v) -> e.putIfAbsent(k, v));
        List<Map<String, Object>> rows = rows(collection);
        rows.removeIf(r -> r.get("id").equals(e.get("id")));
        rows.add(e);
        return e;
    }

    /** Removes every entity of a collection. */
    public synchronized void clear(String collection) {
        rows(collection).clear();
    }

    public synchronized List<Map<String, Object>> all(String collection) {
        return new ArrayList<>(rows(collection));
    }

    private List<Map<String, Object>> rows(String collection) {
        List<Map<String, Object>> l = store.get(collection);
        if (l == null) {
            store.put(collection, l = new ArrayList<>());
        }
        return l;
    }

    // ---- dispatch ---------------------------------------------------------------------------

    private void handle(HttpExchange x) throws IOException {
        try {
            if (delayMillis > 0) {
                Thread.sleep(delayMillis);
            }
            String m = x.getRequestMethod(), p = x.getRequestURI().getPath();
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            String body = read(x.getRequestBody());
            synchronized (this) {
                route(x, m, p, q, body);
            }
        } catch (Fail f) {
            send(x, f.code, obj("error", f.getMessage()));
        } catch (IllegalArgumentException | ClassCastException | IndexOutOfBoundsException e) {
            send(x, 400, obj("error", String.valueOf(e.getMessage())));
        } catch (Exception e) {
            send(x, 500, obj("error", e.toString()));
        }
    }

    private void route(HttpExchange x, String m, String p, Map<String, String> q, String body) throws IOException {
        if (p.equals("/auth/oauth2/token") && m.equals("POST")) {
            token(x, body);
            return;
        }
        if (p.equals("/auth/oauth2/authorize") && m.equals("GET")) {
            authorize(x, q);
            return;
        }
        if (!authorized(x.getRequestHeaders().getFirst("Authorization"))) {
            throw new Fail(401, "Not authenticated.");
        }
        if (p.equals("/id") && m.equals("GET")) {
            String b = base();
            send(x, 200, obj("site", obj("id", 1, "name", company), "user", obj("id", 1, "username", user),
                    "urls", obj("base", b, "apis", obj("rest", obj("standard", b + "/API/REST/{version}/",
                            "bulk", b + "/API/Bulk/{version}/")))));
            return;
        }
        int v = p.indexOf('/', 10);
        if (p.startsWith("/API/REST/") && v > 0) {
            rest(x, m, trim(p.substring(v + 1)), q, body);
        } else if (p.startsWith("/API/Bulk/") && v > 0) {
            bulk(x, m, trim(p.substring(v)), q, body);
        } else {
            throw new Fail(404, "No such endpoint: " + p);
        }
    }

    private boolean authorized(String header) {
        if (header == null || header.indexOf(' ') < 0) {
            return false;
        }
        String scheme = header.substring(0, header.indexOf(' ')), value = header.substring(header.indexOf(' ') + 1).trim();
        if (scheme.equalsIgnoreCase("bearer")) {
            return accessTokens.contains(value);
        }
        return scheme.equalsIgnoreCase("basic") && basic(value).equals(company + "\\" + user + ":" + password);
    }

    private static String basic(String value) {
        try {
            return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    // ---- REST -------------------------------------------------------------------------------

    private void rest(HttpExchange x, String m, String p, Map<String, String> q, String body) throws IOException {
        String[] s = p.split("/");
        if (p.startsWith("data/activities/contact/") && s.length == 5 && m.equals("GET")) {
            long start = lng(q.get("startat"), 0), end = lng(q.get("endat"), Long.MAX_VALUE);
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> a : rows("activities")) {
                Object at = field(a, "activityDate") != null ? field(a, "activityDate") : field(a, "createdAt");
                long t = lng(at == null ? null : at.toString(), start);
                if (s[3].equals(str(field(a, "contactId"))) && s[4].equalsIgnoreCase(str(field(a, "type")))
                        && t >= start && t <= end) {
                    l.add(a);
                }
            }
            list(x, l, q);
            return;
        }
        boolean records = p.startsWith("data/customObject/") && s.length == 3;
        String last = s[s.length - 1], id = null, coll = p;
        if (!records && last.matches("\\d+")) {
            id = last;
            coll = p.substring(0, p.lastIndexOf('/'));
        }
        // Every unknown path under the version still answers. A GET lists an empty collection, and
        // a POST creates that collection on the spot. Eloqua itself answers 404 for an endpoint it
        // does not have.
        if (id == null && m.equals("GET")) {
            list(x, rows(records ? coll : singular(coll)), q);
        } else if (id == null && m.equals("POST")) {
            // The body is stored as sent, with no required field. Eloqua refuses some bodies, for
            // instance a contact without emailAddress.
            Map<String, Object> e = map(parseJson(body));
            e.remove("id");
            String now = now();
            e.put("createdAt", now);
            e.put("updatedAt", now);
            send(x, 201, put(coll, e));
        } else if (id != null) {
            Map<String, Object> e = find(coll, id);
            if (e == null) {
                throw new Fail(404, "There is no " + coll + " with id " + id + ".");
            }
            if (m.equals("GET")) {
                send(x, 200, view(e, q.get("depth")));
            } else if (m.equals("PUT")) {
                Map<String, Object> b = map(parseJson(body));
                b.remove("id");
                e.putAll(b);
                e.put("updatedAt", now());
                send(x, 200, e);
            } else if (m.equals("DELETE")) {
                rows(coll).remove(e);
                send(x, 200, null);
            } else {
                throw new Fail(405, m + " is not allowed here.");
            }
        } else {
            throw new Fail(405, m + " is not allowed here.");
        }
    }

    private void list(HttpExchange x, List<Map<String, Object>> all, Map<String, String> q) throws IOException {
        List<Map<String, Object>> l = new ArrayList<>(all);
        String search = q.get("search");
        if (search != null && !search.trim().isEmpty()) {
            l.removeIf(filter(search).negate());
        }
        sort(l, q.containsKey("orderby") ? q.get("orderby") : q.get("sort"));
        int count = (int) Math.max(1, Math.min(1000, lng(q.get("count"), 1000)));
        int page = (int) Math.max(1, lng(q.get("page"), 1));
        List<Object> elements = new ArrayList<>();
        for (int i = (page - 1) * count; i < Math.min(l.size(), page * count); i++) {
            elements.add(view(l.get(i), q.get("depth")));
        }
        send(x, 200, obj("elements", elements, "page", page, "pageSize", count, "total", l.size()));
    }

    /** Sorts by "name [ASC|DESC], ..." (REST orderby/sort, Bulk orderBy). */
    private void sort(List<? extends Map<String, Object>> l, String order) {
        if (order != null && !order.trim().isEmpty()) {
            Comparator<Map<String, Object>> c = null;
            for (String item : order.split(",")) {
                String[] w = item.trim().split("\\s+");
                Comparator<Map<String, Object>> one = (a, b) -> cmp(str(field(a, w[0])), str(field(b, w[0])));
                if (w.length > 1 && w[1].equalsIgnoreCase("DESC")) {
                    one = one.reversed();
                }
                c = c == null ? one : c.thenComparing(one);
            }
            l.sort(c);
        }
    }

    /** depth=minimal keeps the identifying fields; other depths give the whole entity. */
    private static Map<String, Object> view(Map<String, Object> e, String depth) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (Map.Entry<String, Object> f : e.entrySet()) {
            if (!"minimal".equalsIgnoreCase(depth) || f.getKey().matches("type|id|name|createdAt|updatedAt")) {
                v.put(f.getKey(), f.getValue());
            }
        }
        if (depth != null) {
            v.put("depth", depth.toLowerCase());
        }
        return v;
    }

    private Map<String, Object> find(String coll, String id) {
        for (Map<String, Object> e : rows(coll)) {
            if (id.equals(e.get("id"))) {
                return e;
            }
        }
        return null;
    }

    private static String singular(String p) {
        return p.endsWith("ies") ? p.substring(0, p.length() - 3) + "y" : p.endsWith("s") ? p.substring(0, p.length() - 1) : p;
    }

    // ---- Bulk -------------------------------------------------------------------------------

    private void bulk(HttpExchange x, String m, String p, Map<String, String> q, String body) throws IOException {
        if (p.equals("/syncs") && m.equals("POST")) {
            String target = str(field(map(parseJson(body)), "syncedInstanceUri"));
            if (!exports.containsKey(target)) {
                throw new Fail(400, "syncedInstanceUri does not name an export: " + target);
            }
            String uri = "/syncs/" + nextId++;
            Map<String, Object> s = obj("uri", uri, "syncedInstanceUri", target, "status", "pending",
                    "createdAt", Instant.now().toString(), "createdBy", user);
            syncs.put(uri, s);
            send(x, 201, s);
            return;
        }
        if (p.startsWith("/syncs/") && m.equals("GET")) {
            Map<String, Object> s = syncs.get(p);
            if (s == null) {
                throw new Fail(404, "No such sync: " + p);
            }
            // Pending at the first poll, then success: the data is staged when the sync ends.
            int polls = (Integer) s.getOrDefault("polls", 0) + 1;
            s.put("polls", polls);
            // Eloqua also reports a sync as active while it runs, and can end it in warning or
            // error. This stub always goes from pending to success on the second poll, whatever
            // the export holds.
            if (polls > 1 && "pending".equals(s.get("status"))) {
                String target = (String) s.get("syncedInstanceUri");
                staged.put(target, compute(exports.get(target)));
                s.put("status", "success");
                s.put("syncEndedAt", Instant.now().toString());
            }
            Map<String, Object> r = new LinkedHashMap<>(s);
            r.remove("polls");
            send(x, 200, r);
            return;
        }
        if (p.matches("/(contacts|accounts|customObjects/\\d+)/fields") && m.equals("GET")) {
            // The Bulk fields, each with its statement: the field assets of contacts or accounts, or
            // the fields of a custom object.
            String kind = p.substring(1, p.indexOf("s/")), co = p.split("/")[2];
            Map<String, Object> owner = kind.equals("customObject") ? find("assets/customObject", co) : null;
            if (kind.equals("customObject") && owner == null) {
                throw new Fail(404, "No such custom object: " + co);
            }
            List<Object> items = new ArrayList<>();
            for (Object o : owner != null ? (List<?>) owner.get("fields") : rows("assets/" + kind + "/field")) {
                Map<String, Object> f = map(o);
                items.add(obj("name", f.get("name"), "internalName", f.get("internalName"), "dataType", f.get("dataType"),
                        "statement", owner != null ? "{{CustomObject[" + co + "].Field[" + f.get("id") + "]}}"
                                : "{{" + kind.substring(0, 1).toUpperCase() + kind.substring(1) + ".Field(" + f.get("internalName") + ")}}",
                        "uri", p + "/" + f.get("id")));
            }
            // Limit and offset are ignored here. Every field always comes back in one response
            // with hasMore false, while Eloqua's Bulk API pages this list like its other
            // collections.
            send(x, 200, obj("items", items, "totalResults", items.size(), "count", items.size(), "hasMore", false));
            return;
        }
        int i = p.indexOf("/exports");
        if (i < 0) {
            throw new Fail(404, "No such endpoint: " + p);
        }
        String entity = p.substring(0, i), rest = p.substring(i + 8);
        if (rest.isEmpty() && m.equals("POST")) {
            if (collectionOf(entity) == null) {
                throw new Fail(404, "Exports of " + entity + " are not supported.");
            }
            Map<String, Object> b = map(parseJson(body));
            Object fields = field(b, "fields");
            if (!(fields instanceof Map) || ((Map<?, ?>) fields).isEmpty()) {
                throw new Fail(400, "An export needs fields.");
            }
            // The field statements and the filter are stored without any check, and a statement
            // this stub cannot read later resolves to null. Eloqua validates the definition when
            // the export is created and refuses it if a statement is invalid.
            String uri = entity + "/exports/" + nextId++, now = Instant.now().toString();
            Map<String, Object> d = obj("name", field(b, "name"), "fields", fields, "filter", field(b, "filter"),
                    "autoDeleteDuration", field(b, "autoDeleteDuration"),
                    "dataRetentionDuration", field(b, "dataRetentionDuration"), "uri", uri,
                    "createdBy", user, "createdAt", now, "updatedBy", user, "updatedAt", now);
            exports.put(uri, d);
            send(x, 201, d);
            return;
        }
        boolean data = rest.endsWith("/data");
        String uri = entity + "/exports" + (data ? rest.substring(0, rest.length() - 5) : rest);
        if (!rest.matches("/\\d+(/data)?") || !exports.containsKey(uri)) {
            throw new Fail(404, "No such export: " + p);
        }
        if (m.equals("DELETE")) {
            staged.remove(uri);
            if (!data) {
                exports.remove(uri);
            }
            send(x, 204, null);
        } else if (m.equals("GET") && !data) {
            send(x, 200, exports.get(uri));
        } else if (m.equals("GET")) {
            if (failNextData) {
                failNextData = false;
                throw new Fail(500, "Internal server error (test hook).");
            }
            List<Map<String, Object>> l = new ArrayList<>(staged.containsKey(uri) ? staged.get(uri) : new ArrayList<>());
            sort(l, q.get("orderby"));
            int limit = (int) Math.max(1, Math.min(50000, lng(q.get("limit"), 1000)));
            int offset = (int) Math.max(0, lng(q.get("offset"), 0));
            List<Object> items = new ArrayList<>(l.subList(Math.min(offset, l.size()), Math.min(l.size(), offset + limit)));
            send(x, 200, obj("totalResults", l.size(), "limit", limit, "offset", offset, "count", items.size(),
                    "hasMore", offset + items.size() < l.size(), "items", items));
        } else {
            throw new Fail(405, m + " is not allowed here.");
        }
    }

    private static String collectionOf(String entity) {
        if (entity.matches("/customObjects/\\d+")) {
            return "data/customObject/" + entity.substring(15);
        }
        String[][] names = {{"/contacts", "data/contact"}, {"/accounts", "data/account"},
                {"/activities", "activities"}, {"/emailGroups", "assets/email/group"}};
        for (String[] n : names) {
            if (n[0].equals(entity)) {
                return n[1];
            }
        }
        return null;
    }

    /** The rows of an export: entities its filter accepts, each with the fields' statements resolved. */
    private List<Map<String, Object>> compute(Map<String, Object> export) {
        String uri = (String) export.get("uri");
        Object f = export.get("filter");
        Predicate<Map<String, Object>> keep = f == null || f.toString().trim().isEmpty() ? e -> true : filter(f.toString());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : rows(collectionOf(uri.substring(0, uri.indexOf("/exports"))))) {
            if (keep.test(e)) {
                Map<String, Object> item = new LinkedHashMap<>();
                for (Map.Entry<?, ?> fe : ((Map<?, ?>) export.get("fields")).entrySet()) {
                    Object v = statement(e, String.valueOf(fe.getValue()));
                    item.put(fe.getKey().toString(), v == null ? null : str(v));
                }
                out.add(item);
            }
        }
        return out;
    }

    // ---- OAuth ------------------------------------------------------------------------------

    private void authorize(HttpExchange x, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri");
        if (!clientId.equals(q.get("client_id")) || redirect == null || redirect.isEmpty()) {
            throw new Fail(400, "invalid_request");
        }
        // Stands in for the sign-in page: the user is taken as signed in and sent back with a code.
        String code = UUID.randomUUID().toString();
        codes.put(code, redirect);
        String state = q.get("state");
        x.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code)
                + (state == null ? "" : "&state=" + enc(state)));
        send(x, 302, null);
    }

    private void token(HttpExchange x, String body) throws IOException {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)
                || !basic(auth.substring(6).trim()).equals(clientId + ":" + clientSecret)) {
            throw new Fail(401, "invalid_client");
        }
        Map<String, Object> f = body.trim().startsWith("{") ? map(parseJson(body)) : new HashMap<>(query(body));
        String grant = str(f.get("grant_type"));
        boolean ok;
        if (grant.equals("password")) {
            ok = (company + "\\" + user).equals(str(f.get("username"))) && password.equals(str(f.get("password")));
        } else if (grant.equals("authorization_code")) {
            String redirect = codes.remove(str(f.get("code")));
            ok = redirect != null && (f.get("redirect_uri") == null || redirect.equals(str(f.get("redirect_uri"))));
        } else if (grant.equals("refresh_token")) {
            ok = refreshTokens.remove(str(f.get("refresh_token")));
        } else {
            throw new Fail(400, "unsupported_grant_type");
        }
        if (!ok) {
            throw new Fail(400, "invalid_grant");
        }
        String refresh = UUID.randomUUID().toString();
        refreshTokens.add(refresh);
        // The stub never expires an access token, although it reports expires_in as 28800 seconds.
        // Eloqua's access tokens stop working once that time has passed.
        send(x, 200, obj("access_token", issueToken(), "token_type", "bearer", "expires_in", 28800, "refresh_token", refresh));
    }

    // ---- search= and Bulk filters: comparisons joined by AND / OR, with or without parentheses -

    Predicate<Map<String, Object>> filter(String text) {
        List<String> t = tokens(text);
        int[] i = {0};
        Predicate<Map<String, Object>> p = or(t, i);
        if (i[0] != t.size()) {
            throw new IllegalArgumentException("Cannot read the filter at '" + t.get(i[0]) + "': " + text);
        }
        return p;
    }

    private Predicate<Map<String, Object>> or(List<String> t, int[] i) {
        Predicate<Map<String, Object>> p = and(t, i);
        while (i[0] < t.size() && t.get(i[0]).equalsIgnoreCase("OR")) {
            i[0]++;
            p = p.or(and(t, i));
        }
        return p;
    }

    private Predicate<Map<String, Object>> and(List<String> t, int[] i) {
        Predicate<Map<String, Object>> p = atom(t, i);
        while (i[0] < t.size() && t.get(i[0]).equalsIgnoreCase("AND")) {
            i[0]++;
            p = p.and(atom(t, i));
        }
        return p;
    }

    private Predicate<Map<String, Object>> atom(List<String> t, int[] i) {
        if (i[0] < t.size() && t.get(i[0]).equals("(")) {
            i[0]++;
            Predicate<Map<String, Object>> p = or(t, i);
            if (i[0] >= t.size() || !t.get(i[0]++).equals(")")) {
                throw new IllegalArgumentException("A ')' is missing in the filter.");
            }
            return p;
        }
        if (i[0] + 3 > t.size() || !t.get(i[0] + 1).matches("!=|<>|<=|>=|=|<|>")) {
            throw new IllegalArgumentException("Expected a comparison in the filter.");
        }
        String left = t.get(i[0]), op = t.get(i[0] + 1), right = t.get(i[0] + 2);
        i[0] += 3;
        String lit = right.startsWith("'") ? right.substring(1) : right;
        boolean stmt = left.startsWith("'{{");
        String name = left.startsWith("'") ? left.substring(1) : left;
        return e -> compare(stmt ? statement(e, name) : field(e, name), op, lit);
    }

    /** Tokens: ( ) operators, words, and quoted strings kept with one leading ' as a mark. */
    private static List<String> tokens(String s) {
        List<String> t = new ArrayList<>();
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '(' || c == ')') {
                t.add(String.valueOf(c));
                i++;
            } else if ("=<>!".indexOf(c) >= 0) {
                int j = i + 1 < n && "=>".indexOf(s.charAt(i + 1)) >= 0 && c != '=' ? i + 2 : i + 1;
                t.add(s.substring(i, j));
                i = j;
            } else if (c == '\'' || c == '"') {
                StringBuilder b = new StringBuilder("'");
                for (i++; i < n; i++) {
                    char d = s.charAt(i);
                    if (d == '\\' && i + 1 < n) {
                        b.append(s.charAt(++i));
                    } else if (d == c && i + 1 < n && s.charAt(i + 1) == c) {
                        b.append(c);
                        i++;
                    } else if (d == c) {
                        break;
                    } else {
                        b.append(d);
                    }
                }
                i++;
                t.add(b.toString());
            } else {
                int j = i;
                while (j < n && !Character.isWhitespace(s.charAt(j)) && "()=<>!'\"".indexOf(s.charAt(j)) < 0) {
                    j++;
                }
                t.add(s.substring(i, j));
                i = j;
            }
        }
        return t;
    }

    private static boolean compare(Object value, String op, String lit) {
        String s = value == null ? "" : str(value);
        if (op.equals("=") || op.equals("!=") || op.equals("<>")) {
            boolean eq = lit.contains("*")
                    ? Pattern.compile(("\\Q" + lit + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE).matcher(s).matches()
                    : cmp(s, lit) == 0;
            return op.equals("=") == eq;
        }
        int c = cmp(s, lit);
        return op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
    }

    /** Numbers and dates (as epoch seconds) compare by value, other text ignoring case. */
    private static int cmp(String a, String b) {
        Double x = num(a), y = num(b);
        return x != null && y != null ? Double.compare(x, y) : a.compareToIgnoreCase(b);
    }

    private static Double num(String s) {
        String d = s.trim().replace(' ', 'T');
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            // not a number: try a date
        }
        try {
            return (double) Instant.parse(d).getEpochSecond();
        } catch (RuntimeException e) {
            // not an instant
        }
        try {
            return (double) LocalDateTime.parse(d).toEpochSecond(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            // not a date-time
        }
        try {
            return (double) LocalDate.parse(d).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A field by name, ignoring case: a top-level key, else an entry of a list of {id|key, value}
     * pairs (fieldValues, details), named by its id or by the internalName of the contact field or
     * custom object field of that id; internal names like C_FirstName also find firstName.
     */
    Object field(Map<String, Object> e, String name) {
        for (int pass = 0; pass < 2; pass++) {
            if (topLevelField(e, name) != null) {
                return topLevelField(e, name);
            }
            for (Object l : e.values()) {
                if (l instanceof List) {
                    for (Object o : (List<?>) l) {
                        if (o instanceof Map) {
                            Map<String, Object> pair = map(o);
                            Object k = topLevelField(pair, "id") != null ? topLevelField(pair, "id") : topLevelField(pair, "key");
                            if (k != null && (name.equalsIgnoreCase(k.toString()) || name.equalsIgnoreCase(internalName(str(k))))) {
                                return topLevelField(pair, "value");
                            }
                        }
                    }
                }
            }
            if (name.length() < 3 || name.charAt(1) != '_') {
                break;
            }
            name = name.substring(2);
        }
        return null;
    }

    /** The internalName of the contact field or custom object field with this id ("" when none has it). */
    private String internalName(String id) {
        List<Object> fields = new ArrayList<>(rows("assets/contact/field"));
        for (Map<String, Object> co : rows("assets/customObject")) {
            if (co.get("fields") instanceof List) {
                fields.addAll((List<?>) co.get("fields"));
            }
        }
        for (Object f : fields) {
            if (id.equals(str(map(f).get("id")))) {
                return str(map(f).get("internalName"));
            }
        }
        return "";
    }

    private static Object topLevelField(Map<String, Object> e, String name) {
        for (Map.Entry<String, Object> f : e.entrySet()) {
            if (f.getKey().equalsIgnoreCase(name)) {
                return f.getValue();
            }
        }
        return null;
    }

    /** A Bulk statement such as {{Contact.Field(C_FirstName)}}, {{CustomObject[7].Field[50]}}, {{Activity.Asset.Name}}. */
    Object statement(Map<String, Object> e, String s) {
        s = s.replace("{{", "").replace("}}", "").trim();
        String p = s.indexOf('.') < 0 ? s : s.substring(s.indexOf('.') + 1);
        if (p.matches("Field[(\\[].*[)\\]]")) {
            return field(e, p.substring(6, p.length() - 1));
        }
        return field(e, p.replace(".", ""));
    }

    // ---- small helpers: JSON, HTTP ----------------------------------------------------------

    static Object parseJson(String s) {
        int[] i = {0};
        Object v = value(s, i);
        ws(s, i);
        if (i[0] != s.length()) {
            throw new IllegalArgumentException("Unexpected text after JSON at " + i[0]);
        }
        return v;
    }

    private static void ws(String s, int[] i) {
        while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) {
            i[0]++;
        }
    }

    private static Object value(String s, int[] i) {
        ws(s, i);
        if (i[0] >= s.length()) {
            throw new IllegalArgumentException("JSON ends too early");
        }
        char c = s.charAt(i[0]);
        if (c == '{' || c == '[') {
            boolean obj = c == '{';
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            i[0]++;
            ws(s, i);
            if (i[0] < s.length() && s.charAt(i[0]) == (obj ? '}' : ']')) {
                i[0]++;
                return obj ? m : l;
            }
            while (true) {
                if (obj) {
                    String k = (String) value(s, i);
                    ws(s, i);
                    if (i[0] >= s.length() || s.charAt(i[0]++) != ':') {
                        throw new IllegalArgumentException("':' expected in JSON at " + i[0]);
                    }
                    m.put(k, value(s, i));
                } else {
                    l.add(value(s, i));
                }
                ws(s, i);
                char d = i[0] < s.length() ? s.charAt(i[0]++) : 0;
                if (d == (obj ? '}' : ']')) {
                    return obj ? m : l;
                } else if (d != ',') {
                    throw new IllegalArgumentException("',' expected in JSON at " + i[0]);
                }
            }
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (i[0]++; s.charAt(i[0]) != '"'; i[0]++) {
                char d = s.charAt(i[0]);
                if (d == '\\') {
                    d = s.charAt(++i[0]);
                    if (d == 'u') {
                        d = (char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16);
                        i[0] += 4;
                    } else {
                        d = "bfnrt".indexOf(d) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(d)) : d;
                    }
                }
                b.append(d);
            }
            i[0]++;
            return b.toString();
        }
        int j = i[0];
        while (j < s.length() && ",}] \t\r\n".indexOf(s.charAt(j)) < 0) {
            j++;
        }
        String w = s.substring(i[0], j);
        i[0] = j;
        if (w.equals("true") || w.equals("false")) {
            return Boolean.valueOf(w);
        } else if (w.equals("null")) {
            return null;
        }
        return w.matches("-?\\d{1,18}") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
    }

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        json(v, b);
        return b.toString();
    }

    private static void json(Object v, StringBuilder b) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else if (v instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(b.charAt(b.length() - 1) == '{' ? "" : ",");
                json(String.valueOf(e.getKey()), b);
                b.append(':');
                json(e.getValue(), b);
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            for (Object o : (Collection<?>) v) {
                b.append(b.charAt(b.length() - 1) == '[' ? "" : ",");
                json(o, b);
            }
            b.append(']');
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        if (!(o instanceof Map)) {
            throw new IllegalArgumentException("A JSON object is expected.");
        }
        return (Map<String, Object>) o;
    }

    private static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o) && !Double.isInfinite((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? "" : o instanceof String ? (String) o : json(o);
    }

    private static long lng(String s, long dflt) {
        Double d = s == null ? null : num(s);
        return d == null ? dflt : d.longValue();
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String trim(String p) {
        return p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    /** Query or form parameters, names in lower case. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int e = kv.indexOf('=');
                if (!kv.isEmpty()) {
                    q.put(dec(e < 0 ? kv : kv.substring(0, e)).toLowerCase(), e < 0 ? "" : dec(kv.substring(e + 1)));
                }
            }
        }
        return q;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange x, int code, Object body) throws IOException {
        byte[] b = body == null ? new byte[0] : json(body).getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            x.getResponseHeaders().set("Content-Type", "application/json");
        }
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream o = x.getResponseBody()) {
                o.write(b);
            }
        }
        x.close();
    }
}
