/*
 * Stand-in for the app's server, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver with Gson) on localhost:8080. It keeps its state in memory, seeded from
 * stubs/data.json and the images in stubs/files, and answers each call from the request and that
 * state. Every answer is {"resCode": 0 | 401 | other, "resMsg": ..., "result": ...}.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class StubServer {
    public static final int PORT = 8080;
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final JsonObject data;
    private final JsonObject students;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> student idNo, or "admin:" + userId
    private final Map<String, String> codes = new HashMap<>(); // idNo -> the code last sent
    private final SecureRandom random = new SecureRandom();

    public StubServer() throws IOException {
        data = GSON.fromJson(Files.readString(new File("stubs/data.json").toPath()), JsonObject.class);
        students = data.getAsJsonObject("students");
        for (File file : new File("stubs/files").listFiles()) {
            files.put(file.getName(), Files.readAllBytes(file.toPath()));
        }
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new StubServer().start();
        System.out.println("[stub] listening on http://localhost:" + PORT + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent to this student, as the WeChat account would deliver it. */
    public synchronized String code(String idNo) {
        return codes.get(idNo);
    }

    /** A student as stored now, or null. */
    public synchronized JsonObject student(String idNo) {
        return students.getAsJsonObject(idNo);
    }

    /** A stored image, by the path the server gave for it ("files/..."). */
    public synchronized byte[] file(String path) {
        return files.get(path.substring(path.lastIndexOf('/') + 1));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        byte[] out;
        if (path.startsWith("files/")) {
            out = file(path);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            String host = exchange.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                out = GSON.toJson(answer(path, params, body, exchange.getRequestHeaders().getFirst("token"), host))
                        .getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            if (out != null) {
                stream.write(out);
            }
        }
    }

    private JsonObject answer(String path, Map<String, String> p, byte[] body, String token, String host) {
        JsonObject admin = data.getAsJsonObject("admin");
        String who = token == null ? null : tokens.get(token);
        switch (path) {
            case "admin/login": {
                if (!admin.get("userId").getAsString().equals(p.get("userId"))
                        || !admin.get("password").getAsString().equals(p.get("password"))) {
                    return reply(1, "账号或密码错误", null);
                }
                JsonObject result = account(admin, "userId", "name");
                result.addProperty("token", newToken("admin:" + p.get("userId")));
                return reply(0, "登录成功", result);
            }
            case "admin/info":
                return ("admin:" + admin.get("userId").getAsString()).equals(who)
                        ? reply(0, "", account(admin, "userId", "name")) : reply(401, "请重新登录", null);
            case "user/login": {
                JsonObject student = students.getAsJsonObject(String.valueOf(p.get("idNo")));
                if (student == null || !student.get("password").getAsString().equals(p.get("password"))) {
                    return reply(1, "证件号码或密码错误", null);
                }
                JsonObject result = account(student, "name", "userType");
                result.addProperty("idNo", p.get("idNo"));
                result.addProperty("hasPhoto", student.has("photo"));
                result.addProperty("token", newToken(p.get("idNo")));
                return reply(0, "登录成功", result);
            }
            case "code/send": {
                if (!students.has(String.valueOf(p.get("idNo")))) {
                    return reply(1, "该证件号码未注册", null);
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(p.get("idNo"), code);
                System.out.println("[stub] WeChat code for " + p.get("idNo") + ": " + code);
                return reply(0, "验证码已发送到驾校微信公众号", null);
            }
            case "password/reset": {
                String code = codes.get(p.get("idNo"));
                if (code == null || !code.equals(p.get("code"))) {
                    return reply(1, "验证码错误", null);
                }
                codes.remove(p.get("idNo"));
                students.getAsJsonObject(p.get("idNo")).addProperty("password", p.get("password"));
                return reply(0, "修改成功", null);
            }
            case "user/register":
                return register(p, body, host);
            default:
        }
        if (path.startsWith("dict/")) {
            JsonElement list = data.getAsJsonObject("dicts").get(path.substring(5));
            return list == null ? reply(1, "没有这个列表", null) : reply(0, "", list);
        }
        JsonObject student = who == null ? null : students.getAsJsonObject(who);
        if (student == null) {
            return reply(401, "请重新登录", null);
        }
        switch (path) {
            case "user/photo":
                student.addProperty("photo", store("photo_" + who + ".jpg", body));
                return reply(0, "上传成功", null);
            case "study/site":
            case "study/net":
            case "study/order": {
                JsonObject study = student.getAsJsonObject("study");
                JsonArray list = study == null ? null : study.getAsJsonArray(path.substring(6));
                return reply(0, "", list == null || list.size() == 0 ? null : list);
            }
            case "trainRecord":
                return reply(0, "", trainRecord(who, student));
            case "signature":
                student.addProperty("signature", store("signature_" + who + ".png", body));
                return reply(0, "签名已保存", null);
            case "signature/url":
                return student.has("signature")
                        ? reply(0, "", signatureUrl(student, host)) : reply(1, "尚未签名", null);
            case "trainRecord/submit":
                if (!student.has("signature") || !signatureUrl(student, host).equals(p.get("signatureUrl"))) {
                    return reply(1, "签名无效，请重新签名", null);
                }
                student.addProperty("table", store("table_" + who + ".png", body));
                return reply(0, "提交成功", null);
            default:
                return reply(404, "未知请求 " + path, null);
        }
    }

    /** Stores a new student; the chosen study type is their userType. */
    private JsonObject register(Map<String, String> p, byte[] avatar, String host) {
        String idNo = p.get("idNo");
        if (idNo == null || students.has(idNo)) {
            return reply(1, "该证件号码已注册", null);
        }
        JsonObject student = new JsonObject();
        for (String key : new String[]{"password", "name", "sex", "phone", "address", "carType", "idType", "school", "dept", "payType"}) {
            student.addProperty(key, p.get(key));
        }
        student.addProperty("userType", p.get("studyType"));
        student.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        student.addProperty("avatar", store("avatar_" + idNo + ".jpg", avatar));
        students.add(idNo, student);
        JsonArray result = new JsonArray();
        result.add(idNo);
        result.add("2".equals(p.get("payType")) ? "http://" + host + "/pay?idNo=" + idNo : null);
        return reply(0, "注册成功", result);
    }

    /** The student's record table: their registration data and the school's sign images. */
    private JsonObject trainRecord(String idNo, JsonObject student) {
        JsonObject record = data.getAsJsonObject("signs").deepCopy();
        record.add("username", student.get("name"));
        record.add("sex", data.getAsJsonObject("sexes").get(student.get("sex").getAsString()));
        record.addProperty("sfzmhm", idNo);
        record.add("createDate", student.get("createDate"));
        record.add("personalPhotoPath", student.get("photo"));
        record.add("zsdz", student.get("address"));
        record.add("lxdh", student.get("phone"));
        record.add("zjcx", student.get("carType"));
        record.add("userType", student.get("userType"));
        return record;
    }

    private static String signatureUrl(JsonObject student, String host) {
        return "http://" + host + "/" + student.get("signature").getAsString();
    }

    private String store(String name, byte[] bytes) {
        files.put(name, bytes);
        return "files/" + name;
    }

    private String newToken(String who) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, who);
        return token;
    }

    private static JsonObject account(JsonObject source, String... keys) {
        JsonObject result = new JsonObject();
        for (String key : keys) {
            result.add(key, source.get(key));
        }
        return result;
    }

    private static JsonObject reply(int code, String message, Object result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resCode", code);
        reply.addProperty("resMsg", message);
        reply.add("result", GSON.toJsonTree(result));
        return reply;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
