// Stands in for the app's backend server and its object stores (Alibaba OSS, CTYun S3), which
// can't be had here (DESIGN.md §4). State lives in memory, seeded from app-server-data.json;
// every answer is computed from that state and the request. SMS codes are printed, not sent.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

public class AppServer {

    private static final String DATA = "app-server-data.json";
    private static final String EXPIRED = "用户信息过期，请重新登录";
    /** Calls that need the member token in header "token". */
    private static final Set<String> LOGGED_IN = new HashSet<>(Arrays.asList(
            "GET /api/member/info", "GET /api/member/sign", "POST /api/member/sign", "GET /api/member/star_foot",
            "GET /api/message/list", "POST /api/member/auth", "POST /api/member/bind_mobile", "POST /api/feedback",
            "GET /api/member/star_list", "GET /api/member/footprint_list"));

    /** mockwebserver logs every request at INFO: kept quiet (a held reference keeps the level) */
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer server = new MockWebServer();
    private final Random random = new Random();
    private JsonObject data;
    /** mobile -> code not yet used; mobile -> last code sent */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sent = new HashMap<>();
    private final Map<String, Integer> downloads = new HashMap<>();
    private final JsonArray feedback = new JsonArray();
    /** "uploads/name" or "bucket/key" -> bytes, and their content types */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();

    public static AppServer start() throws IOException {
        return start(0);
    }

    private static AppServer start(int port) throws IOException {
        LOG.setLevel(Level.WARNING);
        AppServer app = new AppServer();
        app.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (app) {
                    return app.handle(request);
                }
            }
        });
        synchronized (app) { // no request is answered before the data is in
            app.server.start(InetAddress.getByName("127.0.0.1"), port);
            app.data = JsonParser.parseString(readData().replace("{base}", app.url())).getAsJsonObject();
        }
        return app;
    }

    public static void main(String[] args) throws IOException {
        AppServer app = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("AppServer listening at " + app.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    public synchronized String lastCode(String mobile) {
        return sent.get(mobile);
    }

    /** Test set-up: the upload_type the upload config answers; null leaves the key out. */
    public synchronized void setUploadType(String type) {
        JsonObject upload = data.getAsJsonObject("upload");
        upload.remove("upload_type");
        if (type != null) {
            upload.addProperty("upload_type", type);
        }
    }

    private static String readData() throws IOException {
        InputStream in = AppServer.class.getResourceAsStream(DATA);
        if (in != null) {
            try (InputStream stream = in) {
                return new Buffer().readFrom(stream).readUtf8();
            }
        }
        Path path = Paths.get("stubs", "standin", DATA);
        if (!Files.exists(path)) {
            // from target/classes back to the project folder
            try {
                Path classes = Paths.get(AppServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                path = classes.resolve("../../stubs/standin/" + DATA).normalize();
            } catch (Exception e) {
                throw new IOException("data file not found: " + DATA, e);
            }
        }
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    private MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String route = request.getMethod() + " " + path;
        byte[] body = request.getBody().readByteArray();
        try {
            if (path.startsWith("/api/")) {
                return api(route, request, params(url, request, body), body);
            }
            if (route.equals("GET /index.html")) {
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>首页</title></head>"
                                + "<body><h1>首页</h1><p>欢迎使用</p></body></html>");
            }
            String name = String.join("/", url.pathSegments());
            if (request.getMethod().equals("GET") && name.startsWith("uploads/")) {
                return serve(name);
            }
            if (request.getMethod().equals("GET") && name.startsWith("cdn/")) {
                return serve(name.substring(4));
            }
            int slash = name.indexOf('/');
            String accessKey = slash > 0 ? buckets().get(name.substring(0, slash)) : null;
            if (accessKey != null && request.getMethod().equals("GET")) {
                return serve(name);
            }
            if (accessKey != null && request.getMethod().equals("PUT")) {
                return putObject(request, name, accessKey, body);
            }
        } catch (IllegalArgumentException e) {
            return answer(400, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return answer(500, "服务器错误", null).setResponseCode(500);
        }
        return answer(404, "接口不存在: " + route, null).setResponseCode(404);
    }

    private MockResponse api(String route, RecordedRequest request, Map<String, String> p, byte[] body) {
        JsonObject me = memberBy("token", request.getHeader("token"));
        if (LOGGED_IN.contains(route) && me == null) {
            return answer(501, EXPIRED, null);
        }
        JsonObject out = new JsonObject();
        switch (route) {
            case "POST /api/download": {
                String type = required(p, "type");
                downloads.merge(type, 1, Integer::sum);
                out.addProperty("downloads", downloads.get(type));
                return answer(200, "success", out);
            }
            case "GET /api/member/page_one": {
                JsonElement page = data.get("page_one");
                if (page == null || !page.isJsonArray() || page.getAsJsonArray().size() == 0) {
                    return new MockResponse().setBody("[]");
                }
                out.addProperty("value", page.toString());
                return answer(200, "success", out);
            }
            case "GET /api/configs":
                out.add("data", data.get("configs"));
                return answer(200, "success", out);
            case "GET /api/adv": {
                JsonArray list = new JsonArray();
                for (JsonElement ad : data.getAsJsonArray("adv")) {
                    if (ad.getAsJsonObject().get("status").getAsInt() == 1) {
                        list.add(ad);
                    }
                }
                return answer(200, "success", list);
            }
            case "POST /api/sms/send": {
                String mobile = mobile(p);
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                sent.put(mobile, code);
                System.out.println("[AppServer] SMS code for " + mobile + ": " + code);
                return answer(200, "验证码已发送", null);
            }
            case "POST /api/member/login": {
                String mobile = mobile(p);
                checkCode(mobile, p);
                JsonObject member = memberBy("mobile", mobile);
                if (member == null) {
                    member = newMember(mobile, "用户" + mobile.substring(7), "");
                    member.addProperty("mobile", mobile);
                }
                return login(member);
            }
            case "POST /api/member/login_third": {
                String thirdId = required(p, "type") + ":" + required(p, "uid");
                JsonObject member = memberBy("third_id", thirdId);
                if (member == null) {
                    member = newMember(p.getOrDefault("member_name", ""), "", p.getOrDefault("head_pic", ""));
                    member.addProperty("third_id", thirdId);
                    member.addProperty("sex", p.getOrDefault("sex", ""));
                }
                return login(member);
            }
            case "GET /api/upload/config": {
                required(p, "random");
                JsonObject upload = data.getAsJsonObject("upload");
                if (upload.has("upload_type")) {
                    String type = upload.get("upload_type").getAsString();
                    out.addProperty("upload_type", type);
                    if (upload.has(type)) {
                        for (Map.Entry<String, JsonElement> key : upload.getAsJsonObject(type).entrySet()) {
                            out.add(key.getKey(), key.getValue());
                        }
                        out.addProperty(type.equals("oss") ? "Endpoint" : "ecloud_endpoint", url());
                    }
                }
                return answer(200, "success", out);
            }
            case "POST /api/upload/file": {
                Map<String, Part> parts = multipart(request.getHeader("Content-Type"), body);
                Part file = parts.get("file");
                if (file == null || file.bytes.length == 0 || file.filename == null || file.filename.isEmpty()) {
                    return answer(400, "上传的文件为空", null);
                }
                String name = "uploads/" + file.filename;
                files.put(name, file.bytes);
                fileTypes.put(name, file.contentType);
                out.addProperty("url", HttpUrl.get(url()).newBuilder().addPathSegment("uploads")
                        .addPathSegment(file.filename).build().toString());
                return answer(200, "上传成功", out);
            }
            case "GET /api/member/info": {
                JsonObject info = me.deepCopy();
                for (String key : new String[]{"token", "stars", "footprints", "sign_num", "sign_day", "third_id"}) {
                    info.remove(key);
                }
                return answer(200, "success", info);
            }
            case "POST /api/member/sign": {
                LocalDate today = LocalDate.now();
                String last = me.get("sign_day").getAsString();
                if (last.equals(today.toString())) {
                    return answer(400, "今天已经签到过了", null);
                }
                int num = last.equals(today.minusDays(1).toString()) ? me.get("sign_num").getAsInt() + 1 : 1;
                me.addProperty("sign_num", num);
                me.addProperty("sign_day", today.toString());
            }
            // falls through: answers the new sign state
            case "GET /api/member/sign":
                out.addProperty("isTodayIsSign", me.get("sign_day").getAsString().equals(LocalDate.now().toString()));
                out.addProperty("signNum", me.get("sign_num").getAsInt());
                return answer(200, "success", out);
            case "GET /api/member/star_foot":
                out.addProperty("starNum", me.getAsJsonArray("stars").size());
                out.addProperty("footprintNum", me.getAsJsonArray("footprints").size());
                return answer(200, "success", out);
            case "GET /api/message/list": {
                int page = Integer.parseInt(required(p, "page"));
                int size = Integer.parseInt(required(p, "size"));
                if (page < 1 || size < 1) {
                    return answer(400, "分页参数错误", null);
                }
                JsonArray all = data.getAsJsonArray("messages");
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                    list.add(all.get(i));
                }
                out.addProperty("total_page", (all.size() + size - 1) / size);
                out.add("list", list);
                return answer(200, "success", out);
            }
            case "POST /api/member/auth":
                for (String key : new String[]{"real_name", "pic_idcard_z", "pic_idcard_f"}) {
                    me.addProperty(key, required(p, key));
                }
                me.addProperty("idcard", p.getOrDefault("idcard", ""));
                me.addProperty("is_certification", 2);
                return answer(200, "提交成功", null);
            case "POST /api/member/bind_mobile": {
                String mobile = mobile(p);
                checkCode(mobile, p);
                JsonObject owner = memberBy("mobile", mobile);
                if (owner != null && owner != me) {
                    return answer(400, "该手机号已绑定其他账号", null);
                }
                me.addProperty("mobile", mobile);
                return answer(200, "绑定成功", null);
            }
            case "POST /api/feedback": {
                JsonObject item = new JsonObject();
                item.addProperty("member_code", me.get("member_code").getAsString());
                item.addProperty("content", required(p, "content"));
                feedback.add(item);
                return answer(200, "提交成功", null);
            }
            case "GET /api/member/star_list":
                out.add("list", me.get("stars"));
                return answer(200, "success", out);
            case "GET /api/member/footprint_list":
                out.add("list", me.get("footprints"));
                return answer(200, "success", out);
            default:
                return answer(404, "接口不存在: " + route, null).setResponseCode(404);
        }
    }

    private MockResponse login(JsonObject member) {
        JsonObject user = new JsonObject();
        for (String key : new String[]{"member_code", "member_name", "member_nickname", "head_pic", "point", "site_code"}) {
            user.add(key, member.get(key));
        }
        JsonObject out = new JsonObject();
        out.add("token", member.get("token"));
        out.add("member", user);
        return answer(200, "登录成功", out);
    }

    private JsonObject newMember(String name, String nickname, String headPic) {
        JsonArray members = data.getAsJsonArray("members");
        int number = 1001 + members.size();
        JsonObject m = new JsonObject();
        m.addProperty("member_code", "M" + number);
        m.addProperty("member_name", name);
        m.addProperty("member_nickname", nickname);
        m.addProperty("head_pic", headPic);
        m.addProperty("point", 0);
        m.add("site_code", data.get("site_code"));
        m.addProperty("token", UUID.randomUUID().toString());
        for (String key : new String[]{"mobile", "real_name", "idcard", "pic_idcard_z", "pic_idcard_f", "sign_day"}) {
            m.addProperty(key, "");
        }
        m.addProperty("is_certification", 0);
        m.addProperty("invite_code", "TM" + number);
        m.addProperty("sign_num", 0);
        m.add("stars", new JsonArray());
        m.add("footprints", new JsonArray());
        members.add(m);
        return m;
    }

    private JsonObject memberBy(String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement m : data.getAsJsonArray("members")) {
            JsonElement v = m.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    private static String mobile(Map<String, String> p) {
        String mobile = required(p, "mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new IllegalArgumentException("手机号格式错误");
        }
        return mobile;
    }

    /** A code is good once, for the mobile it was sent to. */
    private void checkCode(String mobile, Map<String, String> p) {
        if (!required(p, "code").equals(codes.get(mobile))) {
            throw new IllegalArgumentException("验证码错误");
        }
        codes.remove(mobile);
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException("缺少 " + key);
        }
        return value;
    }

    private static MockResponse answer(int code, String msg, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        if (data != null) {
            body.add("data", data);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    // ---- object stores (path-style /bucket/key) and served files

    /** bucket -> access key id that may write it */
    private Map<String, String> buckets() {
        JsonObject upload = data.getAsJsonObject("upload");
        Map<String, String> buckets = new HashMap<>();
        buckets.put(upload.getAsJsonObject("oss").get("bucket").getAsString(),
                upload.getAsJsonObject("oss").get("AccessKeyId").getAsString());
        buckets.put(upload.getAsJsonObject("osstyy").get("ecloud_Bucket").getAsString(),
                upload.getAsJsonObject("osstyy").get("ecloud_accessKeyId").getAsString());
        return buckets;
    }

    private MockResponse putObject(RecordedRequest request, String name, String accessKey, byte[] body) {
        String auth = request.getHeader("Authorization");
        if (auth == null || !auth.contains(accessKey)) {
            return storeError(403, "AccessDenied", "The access key does not match this bucket");
        }
        String sha = request.getHeader("x-amz-content-sha256");
        String encoding = request.getHeader("Content-Encoding");
        byte[] payload = (sha != null && sha.startsWith("STREAMING-"))
                || (encoding != null && encoding.contains("aws-chunked")) ? awsChunked(body) : body;
        files.put(name, payload);
        fileTypes.put(name, request.getHeader("Content-Type"));
        return new MockResponse().setHeader("ETag", "\"" + ByteString.of(payload).md5().hex() + "\"");
    }

    /** aws-chunked: "hex-size;chunk-signature=..\r\n" data "\r\n" ..., ending with size 0 */
    private static byte[] awsChunked(byte[] body) {
        Buffer in = new Buffer().write(body);
        Buffer out = new Buffer();
        try {
            long size;
            while ((size = Long.parseLong(in.readUtf8LineStrict().split(";")[0].trim(), 16)) > 0) {
                out.write(in, size);
                in.readUtf8LineStrict();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("aws-chunked body cut short");
        }
        return out.readByteArray();
    }

    private MockResponse serve(String name) {
        byte[] bytes = files.get(name);
        if (bytes == null) {
            return storeError(404, "NoSuchKey", "The specified key does not exist.");
        }
        String type = fileTypes.get(name);
        return new MockResponse().setHeader("Content-Type", type == null ? "application/octet-stream" : type)
                .setBody(new Buffer().write(bytes));
    }

    private static MockResponse storeError(int status, String code, String message) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/xml")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                        + message + "</Message></Error>");
    }

    // ---- request parsing

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** query parameters and url-encoded form fields */
    private static Map<String, String> params(HttpUrl url, RecordedRequest request, byte[] body) {
        Map<String, String> p = new HashMap<>();
        for (String name : url.queryParameterNames()) {
            p.put(name, url.queryParameter(name));
        }
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded") && body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return p;
    }

    private static class Part {
        String filename;
        String contentType;
        byte[] bytes;
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    /** multipart/form-data parts by name */
    private static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        ByteString delimiter = ByteString.encodeUtf8("\r\n--" + contentType.substring(at + 9).replace("\"", "").trim());
        Buffer in = new Buffer().writeUtf8("\r\n").write(body);
        try {
            long index = in.indexOf(delimiter);
            while (index >= 0) {
                in.skip(index + delimiter.size());
                if (in.rangeEquals(0, ByteString.encodeUtf8("--"))) {
                    break;
                }
                in.readUtf8LineStrict();
                Part part = new Part();
                String name = null;
                for (String line; !(line = in.readUtf8LineStrict()).isEmpty(); ) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        Matcher m = NAME.matcher(line);
                        name = m.find() ? m.group(1) : null;
                        Matcher f = FILENAME.matcher(line);
                        part.filename = f.find() ? f.group(1) : null;
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                long end = in.indexOf(delimiter);
                if (end < 0 || name == null) {
                    break;
                }
                part.bytes = in.readByteArray(end);
                parts.put(name, part);
                index = 0;
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("multipart body cut short");
        }
        return parts;
    }
}
