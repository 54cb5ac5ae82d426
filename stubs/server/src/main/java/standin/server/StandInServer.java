// Stands in for the institution's REST server (not to be had): answers the app's REST contract from standin-server.json.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.server.StandInData.Recipient;
import standin.server.StandInData.TagGroup;
import standin.server.StandInData.User;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A small working replacement for the institution's server: sign-in (a plain stand-in: passwords,
 * PINs and NemID ids from the data file, challenge codes printed on the console), recipients, tags,
 * photo authority, theme and portrait uploads (stored in an uploads folder) and portraits.
 * Start: main() (port from PORT, default 8080) or, in tests, {@link #start(int)} with 0 for a free port.
 */
public final class StandInServer {
    private static final Gson GSON = new Gson();
    private static final int MAX_ATTEMPTS = 4;
    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final Set<String> MEDIA_TYPES = Set.of("Photo", "Video", "Sound", "PhotoSound");

    private final StandInData data = StandInData.load(GSON);
    private final Path uploadsDir;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Integer> wrongAttempts = new HashMap<>();
    private final Set<String> lockedOut = new HashSet<>();
    private final Map<Integer, byte[]> portraits = new HashMap<>();
    private final List<JsonObject> uploads = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextPortraitId;

    private record Reply(int status, String type, byte[] body) { }

    private record Part(String filename, String contentType, byte[] bytes) {
        String text() { return new String(bytes, UTF_8); }
    }

    private StandInServer(int port, Path uploadsDir) throws IOException {
        this.uploadsDir = Files.createDirectories(uploadsDir);
        data.portraitColours.forEach((id, colour) -> portraits.put(id, png(colour)));
        nextPortraitId = portraits.keySet().stream().max(Integer::compare).orElse(0) + 1;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on the port (0: a free one) with a new temp folder for uploads. */
    public static StandInServer start(int port) throws IOException {
        return start(port, Files.createTempDirectory("standin-uploads"));
    }

    public static StandInServer start(int port, Path uploadsDir) throws IOException {
        return new StandInServer(port, uploadsDir);
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://localhost:" + port() + "/api"; }

    public Path uploadsDir() { return uploadsDir; }

    /** The code of the user's last challenge request, or null (used or none). */
    public synchronized String lastChallengeCode(String username) {
        User u = user(username);
        return u == null ? null : u.challengeCode;
    }

    /** The fields of each upload so far, with "kind" (theme/portrait), "file" (name in uploadsDir), "size". */
    public synchronized List<JsonObject> uploads() { return new ArrayList<>(uploads); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        String port = System.getProperty("PORT", System.getenv().getOrDefault("PORT", "8080"));
        String dir = System.getProperty("UPLOADS", System.getenv("UPLOADS"));
        StandInServer server = dir == null ? start(Integer.parseInt(port)) : start(Integer.parseInt(port), Paths.get(dir));
        System.out.println("Stand-in institution server (" + server.data.customer + ") at " + server.baseUrl()
                + ", uploads in " + server.uploadsDir + "; Ctrl-C stops it");
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (RuntimeException e) {
            reply = text(400, "bad request: " + e);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex, byte[] body) {
        String path = ex.getRequestURI().getPath().substring("/api".length());
        String call = ex.getRequestMethod() + " " + path;
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonObject in = !contentType.startsWith("multipart/") && body.length > 0
                ? JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject() : new JsonObject();
        Matcher portrait = Pattern.compile("GET /portraits/(\\d+)").matcher(call);
        switch (call) {
            case "POST /login/challenge": return postChallenge(in);
            case "PUT /login/challenge": return putChallenge(in);
            case "POST /login": return login(in);
            case "POST /nemid/login": return nemIdLogin(in);
            case "GET /password/reset": return passwordReset(query(ex).get("username"));
            case "GET /instanceguid": return json(UUID.randomUUID().toString());
            case "POST /instanceguid": return registerInstanceGuid(in);
            default:
                if (portrait.matches()) return portrait(Integer.parseInt(portrait.group(1)));
        }

        // The app's calls: only with a token issued at login
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        User u = tokens.get(auth.replaceFirst("^Bearer ", ""));
        if (u == null) return text(401, "no valid token");
        Matcher institution = Pattern.compile("GET /institutions/(\\d+)/(recipients|tags)").matcher(call);
        if (institution.matches()) {
            int id = Integer.parseInt(institution.group(1));
            if (!u.institutions.contains(id)) return text(403, "not an institution of " + u.username);
            return institution.group(2).equals("recipients") ? json(data.recipients.get(id)) : tags(id);
        }
        switch (call) {
            case "GET /employees/me": return profile(u, ex.getRequestHeaders().getFirst("Host"));
            case "PUT /pincode": return setPincode(u, str(in, "pincode"));
            case "POST /photoauthority": return photoAuthority(str(in, "ChildrenList"));
            case "POST /media/theme": return theme(u, multipart(contentType, body));
            case "POST /media/portrait": return uploadPortrait(u, multipart(contentType, body));
            default: return text(404, "no such call: " + call);
        }
    }

    // ---- sign-in (plain stand-in) ----

    private Reply postChallenge(JsonObject in) {
        String username = str(in, "username");
        User u = user(username);
        if (isLockedOut(username)) return text(403, "locked out");
        if (u == null || !isPasswordOrPin(u, str(in, "password"))) return wrongAttempt(username);
        wrongAttempts.remove(username.toLowerCase());
        String type = in.has("asEmail") && in.get("asEmail").getAsBoolean() ? "Email" : u.twoFactor;
        if (type.equals("Sms") && u.status == 402) return text(402, "SMS is not available for " + u.username);
        String to = type.equals("Email") ? u.email : type.equals("Sms") ? u.phone : "";
        if (to == null) return text(406, "no contact info for " + type);
        u.challengeCode = String.format("%06d", random.nextInt(1_000_000));
        u.challengeTime = System.currentTimeMillis();
        System.out.println("Challenge code for " + u.username + ": " + u.challengeCode
                + (to.isEmpty() ? "" : " (sent by " + type + " to " + to + ")"));
        JsonObject reply = new JsonObject();
        reply.addProperty("ActivationType", type);
        return json(reply);
    }

    private Reply putChallenge(JsonObject in) {
        String username = str(in, "username");
        User u = user(username);
        if (isLockedOut(username)) return text(403, "locked out");
        if (u == null || !isPasswordOrPin(u, str(in, "password"))) return wrongAttempt(username);
        if (u.challengeCode == null || System.currentTimeMillis() - u.challengeTime > CODE_LIFETIME_MS) return text(410, "code expired");
        if (!u.challengeCode.equals(str(in, "code"))) return text(403, "wrong code");
        u.challengeCode = null;
        return signedIn(u);
    }

    /** A challenge takes the PIN as well: after a 409 on a quick login the app asks for one with the PIN just typed. */
    private static boolean isPasswordOrPin(User u, String secret) {
        return u.password.equals(secret) || (u.pincode != null && u.pincode.equals(secret));
    }

    /** rememberMe: the password field carries the PIN and the device GUID must be the registered one. */
    private Reply login(JsonObject in) {
        String username = str(in, "username"), guid = str(in, "instanceGuid");
        boolean remember = in.has("rememberMe") && in.get("rememberMe").getAsBoolean();
        User u = user(username);
        if (isLockedOut(username)) return text(403, "locked out");
        if (u != null && (guid != null ? !guid.equals(u.instanceGuid) : remember || !u.twoFactor.equals("None"))) {
            return text(409, "device not registered for " + u.username);
        }
        String secret = u == null ? null : remember ? u.pincode : u.password;
        if (secret == null || !secret.equals(str(in, "password"))) return wrongAttempt(username);
        return signedIn(u);
    }

    private Reply nemIdLogin(JsonObject in) {
        for (User u : data.users) {
            if (u.nemId != null && u.nemId.equals(str(in, "userId")) && u.nemIdPassword.equals(str(in, "password"))) return signedIn(u);
        }
        return text(401, "wrong NemID or password");
    }

    private Reply signedIn(User u) {
        wrongAttempts.remove(u.username.toLowerCase());
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return json(token);
    }

    /** Counts a wrong password/PIN in a row; the MAX_ATTEMPTS-th locks the username out for the server's run. */
    private Reply wrongAttempt(String username) {
        String key = String.valueOf(username).toLowerCase();
        int attempts = wrongAttempts.merge(key, 1, Integer::sum);
        if (attempts < MAX_ATTEMPTS) return text(401, String.valueOf(attempts));
        lockedOut.add(key);
        System.out.println(key + " is locked out");
        return text(403, "locked out");
    }

    private boolean isLockedOut(String username) {
        return lockedOut.contains(String.valueOf(username).toLowerCase());
    }

    private Reply passwordReset(String username) {
        User u = user(username);
        if (u == null || (u.email == null && u.phone == null)) return text(406, "unknown user or no contact info");
        System.out.println("Password reset for " + u.username + " sent to " + (u.email != null ? u.email : u.phone));
        return json("ok");
    }

    private Reply registerInstanceGuid(JsonObject in) {
        int userId = in.get("userId").getAsInt();
        User u = data.users.stream().filter(x -> x.id == userId).findFirst().orElse(null);
        if (u == null) return text(404, "no user " + userId);
        u.instanceGuid = str(in, "instanceGuid");
        System.out.println("Device " + str(in, "deviceName") + " registered for " + u.username);
        return json(u.instanceGuid);
    }

    private Reply profile(User u, String host) {
        if (u.status == 575 || u.status == 576) return text(u.status, u.status == 575 ? "customer payment missing" : "user type not valid for the app");
        Recipient own = recipient(u.recipientId);
        JsonObject p = new JsonObject();
        p.addProperty("id", u.id);
        p.addProperty("username", u.username);
        p.addProperty("name", u.name);
        p.addProperty("initials", u.initials);
        p.addProperty("profileImageUrl", own == null || own.portraitId == 0 ? ""
                : "http://" + (host != null ? host : "localhost:" + port()) + "/api/portraits/" + own.portraitId);
        p.addProperty("hasPincode", u.pincode != null);
        p.addProperty("pincodeLength", u.pincodeLength);
        p.addProperty("previouslySelectedInstitutionId", u.previouslySelectedInstitutionId);
        p.add("institutions", GSON.toJsonTree(data.institutions.stream().filter(i -> u.institutions.contains(i.institutionId)).toList()));
        return json(p);
    }

    private Reply setPincode(User u, String pin) {
        if (u.pincode != null) return text(403, "PIN already set");
        if (pin == null || !pin.matches("\\d+")) return text(406, "PIN must be digits only");
        if (pin.length() != u.pincodeLength) return text(411, "PIN must have " + u.pincodeLength + " digits");
        u.pincode = pin;
        System.out.println("PIN set for " + u.username);
        return json("ok");
    }

    // ---- the app's data ----

    private Reply tags(int institutionId) {
        JsonArray tags = new JsonArray();
        for (TagGroup group : data.tags.getOrDefault(institutionId, List.of())) {
            for (StandInData.Tag t : group.tags) {
                JsonObject tag = new JsonObject();
                tag.addProperty("name", t.name);
                tag.addProperty("description", t.description);
                tag.add("tagCategoryDTO", GSON.toJsonTree(group.category));
                tag.addProperty("id", t.id);
                tag.addProperty("type", 0);
                tags.add(tag);
            }
        }
        return json(tags);
    }

    private Reply photoAuthority(String childrenList) {
        JsonArray missing = new JsonArray();
        for (String id : String.valueOf(childrenList).split(",")) {
            if (id.isBlank() || !data.childrenWithoutPhotoAuthority.contains(Integer.parseInt(id.trim()))) continue;
            JsonObject child = new JsonObject();
            child.addProperty("UserId", Integer.parseInt(id.trim()));
            missing.add(child);
        }
        return json(missing);
    }

    private Reply portrait(int id) {
        byte[] image = portraits.get(id);
        if (image == null) return text(404, "no portrait " + id);
        return new Reply(200, image[0] == (byte) 0x89 ? "image/png" : "image/jpeg", image);
    }

    private Reply theme(User u, Map<String, Part> parts) {
        Part mediaType = parts.get("mediaType");
        if (mediaType == null || !MEDIA_TYPES.contains(mediaType.text())) return text(400, "mediaType must be one of " + MEDIA_TYPES);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", store("theme", u, parts, null));
        return json(reply);
    }

    /** The recipient gets a new portrait id, so it leaves the list of recipients without a portrait. */
    private Reply uploadPortrait(User u, Map<String, Part> parts) {
        Recipient r = recipient(Integer.parseInt(parts.get("recipientId").text().trim()));
        if (r == null) return text(404, "no such recipient");
        if (parts.get("file") == null) return text(400, "no file part");
        r.portraitId = nextPortraitId++;
        portraits.put(r.portraitId, parts.get("file").bytes());
        store("portrait", u, parts, r.portraitId);
        JsonObject reply = new JsonObject();
        reply.addProperty("RecipientPortraitImageId", r.portraitId);
        return json(reply);
    }

    /** Writes the file part and the text fields (as <id>.json) to the uploads folder; returns the upload id. */
    private String store(String kind, User u, Map<String, Part> parts, Integer portraitId) {
        Part file = parts.get("file");
        if (file == null || file.filename() == null) throw new IllegalArgumentException("no file part");
        String id = String.format("%04d", uploads.size() + 1);
        JsonObject fields = new JsonObject();
        parts.forEach((name, part) -> { if (part.filename() == null) fields.addProperty(name, part.text()); });
        fields.addProperty("id", id);
        fields.addProperty("kind", kind);
        fields.addProperty("userId", u.id);
        fields.addProperty("file", id + "-" + file.filename().replaceAll("[^\\w.-]", "_"));
        fields.addProperty("filename", file.filename());
        fields.addProperty("contentType", file.contentType());
        fields.addProperty("size", file.bytes().length);
        if (portraitId != null) fields.addProperty("RecipientPortraitImageId", portraitId);
        try {
            Files.write(uploadsDir.resolve(fields.get("file").getAsString()), file.bytes());
            Files.writeString(uploadsDir.resolve(id + ".json"), GSON.toJson(fields));
        } catch (IOException e) {
            throw new IllegalStateException("upload not stored", e);
        }
        uploads.add(fields);
        System.out.println("Stored " + kind + " upload " + id + " (" + file.bytes().length + " bytes) in " + uploadsDir);
        return id;
    }

    // ---- helpers ----

    private User user(String username) {
        return data.users.stream().filter(u -> u.username.equalsIgnoreCase(username)).findFirst().orElse(null);
    }

    private Recipient recipient(int id) {
        return data.recipients.values().stream().flatMap(List::stream).filter(r -> r.id == id).findFirst().orElse(null);
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return query;
    }

    /** multipart/form-data by name; bytes are carried through ISO-8859-1 strings unchanged. */
    private static Map<String, Part> multipart(String contentType, byte[] body) {
        Matcher b = Pattern.compile("multipart/form-data.*boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) throw new IllegalArgumentException("not multipart/form-data");
        Map<String, Part> parts = new LinkedHashMap<>();
        for (String chunk : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int headEnd = chunk.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = chunk.substring(0, headEnd);
            String content = chunk.substring(headEnd + 4, chunk.length() - (chunk.endsWith("\r\n") ? 2 : 0));
            String filename = attribute(head, "filename"), type = attribute(head, "Content-Type");
            parts.put(attribute(head, "name"), new Part(filename == null ? null : new String(filename.getBytes(ISO_8859_1), UTF_8),
                    type, content.getBytes(ISO_8859_1)));
        }
        return parts;
    }

    private static String attribute(String head, String name) {
        Matcher m = Pattern.compile(name.equals("Content-Type") ? "(?i)content-type:\\s*([^\\s;]+)" : "[;\\s]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** A plain square in the colour (#RRGGBB). */
    private static byte[] png(String colour) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), Integer.parseInt(colour.substring(1), 16));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(UTF_8));
    }

    private static Reply text(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(UTF_8));
    }
}
