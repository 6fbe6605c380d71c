// Stand-in for the app's backend, for tests and local runs: a small working HTTP server on the
// loopback address that answers http://127.0.0.1:PORT/api/mobile/<name> the way the app's callers
// expect (app.common.ApiUrls, the beans of com.soldero.beans), computing every reply from its
// in-memory Model. Not the real server.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import backend.Model.Car;
import backend.Model.Point;
import backend.Model.Question;
import backend.Model.Step;
import backend.Model.Trip;
import backend.Model.User;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubBackend {
    static final int PAGE_SIZE = 10;
    /** Endpoints answered without a token. */
    static final Set<String> OPEN = Set.of("login", "register", "smscode", "validation-admin", "reset-password",
            "company-list", "app-latest-version");

    /** The latest app version app-latest-version reports; raise versionCode to offer an update. */
    public volatile int versionCode = 1;
    public volatile String versionName = "1.0.0";
    /** Print one line per request (main sets it). */
    public volatile boolean log;

    private final Model m = new Model();
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Random random = new Random();

    private StubBackend(int port) throws IOException {
        // The server listens only on the loopback interface, so only processes on the same machine
        // can reach it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubBackend start(int port) {
        try {
            return new StubBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    /** "http://127.0.0.1:PORT/api", the value for ApiUrls.baseUrl. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api"; }

    public void stop() { server.stop(0); }

    // ---- state for tests -------------------------------------------------------------------
    public synchronized List<Trip> trips() { return new ArrayList<>(m.trips); }
    public synchronized List<User> users() { return new ArrayList<>(m.users); }
    public synchronized List<Car> cars() { return new ArrayList<>(m.cars); }
    public synchronized Trip trip(int id) { return m.trip(id); }
    public synchronized User user(String email) {
        return m.users.stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }
    /** The last SMS code sent to this mobile (also printed when log is on), or null. */
    public synchronized String smsCode(String mobile) { return m.smsCodes.get(mobile); }

    public static void main(String[] args) {
        StubBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        b.log = true;
        System.out.println("Stub backend (stand-in for the app's backend) at " + b.baseUrl());
        System.out.println("Accounts (password 123456): normal@example.com (Normal, approver), admin@example.com (Admin),"
                + " driver@example.com / driver2@example.com (Driver), manager@example.com (Normal, approver),"
                + " sms@example.com (Normal, mobile 13800000006, needs the SMS check on each new machine)");
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }

    // ---- HTTP ------------------------------------------------------------------------------
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    record Upload(String field, String filename, byte[] data) {}

    /** One request: query, form, multipart and JSON/Base64-JSON body fields merged into p. */
    static final class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        String raw = "", token;
        User user;

        String str(String... names) {
            for (String n : names) {
                String v = p.get(n);
                if (v != null && !v.trim().isEmpty()) return v.trim();
            }
            return "";
        }

        int num(String name, String what) {
            String v = str(name);
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new Fail(1, v.isEmpty() ? "缺少参数：" + what : what + "格式不正确");
            }
        }

        List<Integer> ids(String... names) {
            String v = str(names);
            List<Integer> out = new ArrayList<>();
            for (String s : v.split("[,，\\s]+")) {
                if (s.isEmpty()) continue;
                try {
                    out.add(Integer.parseInt(s));
                } catch (NumberFormatException e) {
                    throw new Fail(1, "编号格式不正确：" + s);
                }
            }
            if (out.isEmpty()) throw new Fail(1, "请先选择要操作的申请");
            return out;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        try {
            if (path.startsWith("/api/files/")) {
                byte[] f;
                synchronized (this) {
                    f = m.files.get(path.substring("/api/files/".length()));
                }
                if (f == null) {
                    status = 404;
                    out = "not found".getBytes(UTF_8);
                    type = "text/plain";
                } else {
                    out = f;
                    type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
                }
            } else if (path.startsWith("/api/mobile/")) {
                String name = path.substring("/api/mobile/".length()).replaceAll("/+$", "");
                Req r = parse(ex);
                Object reply;
                synchronized (this) {
                    reply = call(name, r);
                }
                if (reply == null) {
                    status = 404;
                    reply = reply(404, "接口不存在：" + name);
                }
                out = gson.toJson(reply).getBytes(UTF_8);
                if (log) System.out.println("[stub-backend] " + ex.getRequestMethod() + " " + name + " " + r.p.keySet()
                        + (r.files.isEmpty() ? "" : " files=" + r.files.keySet()) + " -> " + new String(out, UTF_8));
            } else {
                status = 404;
                out = gson.toJson(reply(404, "接口不存在")).getBytes(UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = gson.toJson(reply(500, "服务器内部错误：" + e)).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (ct.startsWith("multipart/")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE)
                    .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            if (b.find()) multipart(body, b.group(1), r);
        } else {
            r.raw = new String(body, UTF_8);
            if (ct.contains("x-www-form-urlencoded")) form(r.raw, r.p);
            else mergeJson(json(r.raw), r.p);
        }
        // The login blob (Base64 of a JSON object) under an empty name, or as the raw body.
        for (String cand : Arrays.asList(r.p.get(""), r.raw)) {
            JsonObject o = blob(cand);
            if (o != null) {
                mergeJson(o, r.p);
                break;
            }
        }
        r.token = ex.getRequestHeaders().getFirst("token");
        if (r.token == null || r.token.isEmpty()) r.token = r.p.get("token");
        return r;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try {
                p.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
            } catch (IllegalArgumentException e) {
                p.put(k, v);
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end - 1 >= start && body[end - 1] == '\n') end--;
            int skip = 4, he = indexOf(body, "\r\n\r\n".getBytes(UTF_8), start);
            if (he < 0 || he > end) {
                skip = 2;
                he = indexOf(body, "\n\n".getBytes(UTF_8), start);
            }
            if (he >= 0 && he <= end) {
                String headers = new String(body, start, he - start, UTF_8);
                byte[] data = Arrays.copyOfRange(body, Math.min(he + skip, end), end);
                String name = attr(headers, "name"), filename = attr(headers, "filename");
                if (name == null) name = "";
                if (filename != null) r.files.put(name, new Upload(name, filename, data));
                else r.p.put(name, new String(data, UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher q = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(headers);
        if (q.find()) return q.group(1).replace("\\\"", "\"");
        Matcher u = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=([^;\\s]+)").matcher(headers);
        return u.find() ? u.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static JsonObject json(String s) {
        if (s == null) return null;
        s = s.trim();
        if (!s.startsWith("{")) return null;
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A JSON object, or the Base64 of one (whitespace, newlines, URL-encoding, a leading '=' tolerated). */
    static JsonObject blob(String s) {
        if (s == null || s.isBlank()) return null;
        List<String> variants = new ArrayList<>(List.of(s));
        if (s.contains("%")) {
            try {
                variants.add(URLDecoder.decode(s.replace("+", "%2B"), UTF_8));
            } catch (IllegalArgumentException ignored) {
            }
        }
        for (String v : variants) {
            v = v.trim().replaceAll("^=+", "");
            JsonObject o = json(v);
            if (o != null) return o;
            String b = v.replace(' ', '+').replaceAll("\\s", "");
            for (Base64.Decoder d : List.of(Base64.getDecoder(), Base64.getUrlDecoder(), Base64.getMimeDecoder())) {
                try {
                    o = json(new String(d.decode(b), UTF_8));
                    if (o != null) return o;
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return null;
    }

    private static void mergeJson(JsonObject o, Map<String, String> p) {
        if (o == null) return;
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            p.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    // ---- replies ---------------------------------------------------------------------------
    static Map<String, Object> reply(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> r = reply(0, msg);
        if (data != null) r.put("data", data);
        return r;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }

    static <T> List<T> page(List<T> all, Req r) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(r.str("page")));
        } catch (NumberFormatException ignored) {
        }
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private Object call(String name, Req r) {
        try {
            if (!OPEN.contains(name)) {
                Integer uid = r.token == null ? null : m.tokens.get(r.token);
                r.user = uid == null ? null : m.user(uid);
                if (r.user == null) return reply(2, "登录已失效，请重新登录");
            }
            return switch (name) {
                case "login" -> login(r);
                case "smscode" -> smsCode(r);
                case "validation-admin" -> validate(r);
                case "register" -> register(r);
                case "reset-password" -> resetPassword(r);
                case "company-list" -> ok("获取成功", m.companies.stream().map(c -> obj("id", c.id, "name", c.name)).toList());
                case "app-latest-version" -> ok("获取成功", obj("version", versionName, "version_code", "" + versionCode,
                        "download", apkUrl()));
                case "me" -> me(r);
                case "signin" -> signin(r);
                case "delete-me" -> deleteMe(r);
                case "rankings" -> rankings(r);
                case "apply-info" -> applyInfo(r);
                case "apply-schedule" -> apply(r);
                case "schedule-list" -> scheduleList(r);
                case "schedule", "task-detail" -> ok("获取成功", detail(visibleTrip(r, r.num("id", "申请编号"))));
                case "steps-schedule" -> steps(r);
                case "partner-list" -> partners(r);
                case "cancel-schedule" -> cancel(r);
                case "approval-list" -> ok("获取成功", sorted(t -> t.status == 10 && t.approverId == r.user.id)
                        .stream().map(this::listRow).toList());
                case "approval" -> approval(r);
                case "next-level-users" -> ok("获取成功", approvers(r.user, r.user.id).stream()
                        .map(u -> obj("id", u.id, "name", u.name)).toList());
                case "rejectreason" -> ok("获取成功", m.rejectReasons.stream().map(s -> obj("name", s)).toList());
                case "rating-tags" -> ok("获取成功", tagsObject());
                case "rating" -> rating(r);
                case "admin-remind-list" -> remindCounts(r);
                case "schedule-type" -> scheduleType(r);
                case "precar-list" -> precarList(r);
                case "pre-dispatch" -> preDispatch(r);
                case "undo-dispatch" -> undoDispatch(r);
                case "dispatch-car" -> dispatchCar(r);
                case "car-purpose", "car-driver" -> carsOf(r);
                case "car-bind-driver" -> carDrivers(r);
                case "tasking-list" -> ok("获取成功", carStatusRows(r.user, r.str("type"), ""));
                case "search" -> search(r);
                case "gps" -> gps(r);
                case "track" -> track(r);
                case "driver-task" -> driverTask(r);
                case "confirm-task" -> driverStep(r, 0, 1, "确认任务", "已确认任务");
                case "begin-task" -> driverStep(r, 1, 2, "出车", "出车成功，祝您一路平安");
                case "complete-task" -> completeTask(r);
                case "cal-mileage" -> calMileage(r);
                case "upload-sign" -> uploadSign(r);
                case "driver-question-list" -> questionList();
                case "driver-answer" -> answer(r);
                default -> null;
            };
        } catch (Fail f) {
            return reply(f.code, f.getMessage());
        }
    }

    // ---- account ---------------------------------------------------------------------------
    private Object login(Req r) {
        String email = r.str("email", "username", "mobile"), pwd = r.str("password", "pwd"), machine = r.str("machine");
        if (email.isEmpty() || pwd.isEmpty()) return reply(1, "请输入账号和密码");
        User u = m.users.stream().filter(x -> x.email.equalsIgnoreCase(email) || x.mobile.equals(email)).findFirst().orElse(null);
        if (u == null || !u.password.equals(pwd)) return reply(1, "账号或密码错误");
        if (!u.anyMachine && !u.machines.contains(machine)) {
            u.pendingMachine = machine;
            return reply(42, "您在新设备上登录，请先进行短信验证");
        }
        u.machines.add(machine);
        u.lastVersion = r.str("version");
        String token = UUID.randomUUID().toString().replace("-", "");
        m.tokens.put(token, u.id);
        return ok("登录成功", obj("id", u.id, "name", u.name, "role", u.role, "approve", u.approve, "token", token));
    }

    private Object smsCode(Req r) {
        String mobile = r.str("mobile", "phone");
        if (!mobile.matches("1\\d{10}")) return reply(1, "请输入正确的手机号");
        // No SMS leaves the process: the code is only kept in smsCodes and printed when log is on.
        String code = String.format("%06d", random.nextInt(1_000_000));
        m.smsCodes.put(mobile, code);
        if (log) System.out.println("[stub-backend] SMS code for " + mobile + ": " + code);
        return reply(0, "验证码已发送，请注意查收");
    }

    private void checkCode(String mobile, String code) {
        if (mobile.isEmpty()) throw new Fail(1, "请填写手机号");
        String sent = m.smsCodes.get(mobile);
        if (sent == null) throw new Fail(1, "请先获取验证码");
        if (!sent.equals(code)) throw new Fail(1, "验证码错误");
        m.smsCodes.remove(mobile);
    }

    private Object validate(Req r) {
        String mobile = r.str("mobile", "phone");
        User u = m.users.stream().filter(x -> x.mobile.equals(mobile)).findFirst().orElse(null);
        if (u == null) return reply(1, "该手机号未注册");
        checkCode(mobile, r.str("code", "sms_code", "smscode"));
        if (u.pendingMachine != null) u.machines.add(u.pendingMachine);
        u.pendingMachine = null;
        return reply(0, "验证成功，请重新登录");
    }

    private Object register(Req r) {
        String name = r.str("name", "username"), email = r.str("email"), mobile = r.str("mobile", "phone"),
                pwd = r.str("password", "pwd");
        if (name.isEmpty()) return reply(1, "请填写姓名");
        if (!email.contains("@")) return reply(1, "请填写正确的邮箱");
        if (!mobile.matches("1\\d{10}")) return reply(1, "请输入正确的手机号");
        if (pwd.length() < 6) return reply(1, "密码至少6位");
        int companyId = r.num(r.str("company").isEmpty() ? "company_id" : "company", "公司");
        if (m.company(companyId) == null) return reply(1, "公司不存在");
        if (m.users.stream().anyMatch(x -> x.email.equalsIgnoreCase(email))) return reply(1, "该邮箱已注册");
        if (m.users.stream().anyMatch(x -> x.mobile.equals(mobile))) return reply(1, "该手机号已注册");
        User u = new User();
        u.id = m.nextUserId++;
        u.companyId = companyId;
        u.projectId = m.projects.stream().filter(p -> p.companyId == companyId).mapToInt(p -> p.id).findFirst().orElse(0);
        u.role = "Normal";
        u.name = name;
        u.email = email;
        u.mobile = mobile;
        u.password = pwd;
        m.users.add(u);
        return reply(0, "注册成功，请登录");
    }

    private Object resetPassword(Req r) {
        String mobile = r.str("mobile", "phone"), pwd = r.str("password", "new_password", "pwd");
        User u = m.users.stream().filter(x -> x.mobile.equals(mobile)).findFirst().orElse(null);
        if (u == null) return reply(1, "该手机号未注册");
        if (pwd.length() < 6) return reply(1, "密码至少6位");
        checkCode(mobile, r.str("code", "sms_code", "smscode"));
        u.password = pwd;
        return reply(0, "密码已重置，请使用新密码登录");
    }

    private Object me(Req r) {
        User u = r.user;
        String project = m.company(u.companyId).name + (m.project(u.projectId) == null ? "" : "·" + m.project(u.projectId).name);
        return ok("获取成功", obj("name", u.name, "project", project, "credit", "" + u.credit));
    }

    private Object signin(Req r) {
        LocalDate today = LocalDate.now();
        if (today.equals(r.user.lastSignin)) return reply(1, "今天已经签到过了");
        r.user.lastSignin = today;
        r.user.credit += 1;
        return ok("签到成功，积分+1", obj("credit", "" + r.user.credit));
    }

    private Object deleteMe(Req r) {
        m.users.remove(r.user);
        m.tokens.values().removeIf(id -> id == r.user.id);
        return reply(0, "账号已注销");
    }

    // ---- apply, approve, cancel, rate ---------------------------------------------------------
    private List<User> approvers(User me, int exceptId) {
        return m.users.stream().filter(u -> u.companyId == me.companyId && u.approve == 1 && u.id != exceptId).toList();
    }

    private Object applyInfo(Req r) {
        Map<String, Object> reasons = new LinkedHashMap<>();
        for (int i = 0; i < m.taskTypes.size(); i++) reasons.put("" + (i + 1), m.taskTypes.get(i));
        List<Object> types = new ArrayList<>();
        m.applyReasons.forEach((id, n) -> types.add(obj("id", id, "name", n, "car_purpose", id == 4 ? 1 : 2,
                "created_at", "2024-01-01 00:00:00", "updated_at", "2024-01-01 00:00:00", "remark", "",
                "number", String.format("R%03d", id))));
        return ok("获取成功", obj("name", r.user.name, "phone", r.user.mobile, "reasons", reasons,
                "approver_user", approvers(r.user, r.user.id).stream().map(u -> obj("id", u.id, "name", u.name)).toList(),
                "tasktype", types,
                "projects", m.projects.stream().filter(p -> p.companyId == r.user.companyId)
                        .map(p -> obj("id", p.id, "name", p.name)).toList()));
    }

    private Object apply(Req r) {
        User u = r.user;
        if (u.role.equals("Driver")) return reply(1, "司机账号不能申请用车");
        int project = r.num("project", "用车部门");
        if (m.project(project) == null || m.project(project).companyId != u.companyId) return reply(1, "用车部门不存在");
        if (r.str("car_user").isEmpty()) return reply(1, "请填写用车人");
        int count = r.num("car_user_count", "乘车人数");
        if (count < 1) return reply(1, "乘车人数至少为1");
        int taskType = r.num("task_type", "任务类型");
        if (taskType < 1 || taskType > m.taskTypes.size()) return reply(1, "任务类型不存在");
        if (r.str("report_location").isEmpty()) return reply(1, "请填写报到地点");
        if (r.str("dest_location").isEmpty()) return reply(1, "请填写目的地");
        LocalDateTime begin = Model.parseTime(r.str("begin_time")), end = Model.parseTime(r.str("pre_end_time"));
        if (begin == null) return reply(1, "出车时间格式不正确");
        if (end == null) return reply(1, "预计结束时间格式不正确");
        if (end.isBefore(begin)) return reply(1, "预计结束时间不能早于出车时间");
        int reason = r.num("apply_reason_id", "用车事由");
        if (!m.applyReasons.containsKey(reason)) return reply(1, "用车事由不存在");
        int leader = r.num("leader_id", "审批人");
        User approver = m.user(leader);
        if (approver == null || approver.approve != 1 || approver.companyId != u.companyId) return reply(1, "审批人不存在");
        int purpose = r.str("purpose").isEmpty() ? 1 : r.num("purpose", "用车类型");
        if (purpose != 1 && purpose != 2) return reply(1, "用车类型不正确");
        Trip t = m.newTrip(u, LocalDateTime.now());
        t.projectId = project;
        t.carUser = r.str("car_user");
        t.carUserCount = count;
        t.taskType = taskType;
        t.reportLocation = r.str("report_location");
        t.destLocation = r.str("dest_location");
        t.preBeginTime = begin;
        t.preEndTime = end;
        t.applyReasonId = reason;
        t.remark = r.str("remark");
        t.approverId = leader;
        t.purpose = purpose;
        t.phone = r.str("phone").isEmpty() ? u.mobile : r.str("phone");
        t.useCarCompany = r.str("use_car_company");
        step(t, "提交申请", u.name, approver.name);
        return reply(0, "申请已提交，等待" + approver.name + "审批");
    }

    private Object approval(Req r) {
        String action = r.str("action");
        if (!List.of("agree", "reject", "next").contains(action)) return reply(1, "操作类型不正确");
        List<Trip> ts = new ArrayList<>();
        for (int id : r.ids("ids")) {
            Trip t = m.trip(id);
            if (t == null || t.companyId != r.user.companyId) return reply(1, "申请不存在：" + id);
            if (t.status != 10) return reply(1, "申请" + t.number + "已处理（" + statusText(t.status) + "）");
            if (t.approverId != r.user.id) return reply(1, "您不是申请" + t.number + "的审批人");
            ts.add(t);
        }
        User next = null;
        if (action.equals("next")) {
            next = m.user(r.num("next_id", "上一级审批人"));
            if (next == null || next.approve != 1 || next.companyId != r.user.companyId || next.id == r.user.id)
                return reply(1, "上一级审批人不存在");
        }
        for (Trip t : ts) {
            switch (action) {
                case "agree" -> {
                    t.status = 11;
                    t.stage = 0;
                    step(t, "同意", r.user.name, "派车员");
                }
                case "reject" -> {
                    t.status = 12;
                    t.rejectReason = r.str("reason");
                    step(t, "拒绝" + (t.rejectReason.isEmpty() ? "" : "：" + t.rejectReason), r.user.name, name(t.applyUserId));
                }
                default -> {
                    t.approverId = next.id;
                    step(t, "同意并提交上一级审批", r.user.name, next.name);
                }
            }
        }
        String what = switch (action) {
            case "agree" -> "已同意";
            case "reject" -> "已拒绝";
            default -> "已同意并提交" + next.name + "审批";
        };
        return reply(0, what + "，共" + ts.size() + "条申请");
    }

    private Object cancel(Req r) {
        List<Trip> ts = new ArrayList<>();
        for (int id : r.ids("ids", "id")) {
            Trip t = m.trip(id);
            if (t == null) return reply(1, "申请不存在：" + id);
            if (t.applyUserId != r.user.id) return reply(1, "只能取消自己的申请");
            if (!List.of(10, 11, 0, 1).contains(t.status)) return reply(1, "申请" + t.number + "当前状态（" + statusText(t.status) + "）不能取消");
            ts.add(t);
        }
        for (Trip t : ts) {
            if (t.status == 11) {   // never dispatched: drop any pre-dispatch
                t.stage = t.group = t.carId = t.driverId = 0;
            }
            t.status = 4;
            step(t, "取消申请", r.user.name, t.driverId != 0 ? name(t.driverId) : name(t.approverId));
        }
        return reply(0, "已取消申请");
    }

    private Object rating(Req r) {
        Trip t = visibleTrip(r, r.num("schedule_id", "行程编号"));
        if (t.applyUserId != r.user.id) return reply(1, "只能评价自己的行程");
        if (t.status != 3) return reply(1, "行程完成后才能评价");
        if (t.rated) return reply(1, "该行程已评价");
        double stars;
        try {
            stars = Double.parseDouble(r.str("store", "star", "score"));
        } catch (NumberFormatException e) {
            return reply(1, "请先打分");
        }
        if (stars <= 0 || stars > 5) return reply(1, "评分应在1到5之间");
        List<String> tags = new ArrayList<>();
        for (String s : r.str("tags").split(",")) {
            try {
                int i = Integer.parseInt(s.trim());
                if (i >= 0 && i < m.ratingTags.size()) tags.add(m.ratingTags.get(i));
            } catch (NumberFormatException ignored) {
            }
        }
        t.rated = true;
        t.stars = stars;
        t.ratingTags.clear();
        t.ratingTags.addAll(tags);
        t.ratingContent = r.str("content");
        step(t, "评价 " + stars + "星", r.user.name, name(t.driverId));
        return reply(0, "评价成功，感谢您的反馈");
    }

    private Map<String, Object> tagsObject() {
        Map<String, Object> tags = new LinkedHashMap<>();
        for (int i = 0; i < m.ratingTags.size(); i++) tags.put("" + (i + 1), m.ratingTags.get(i));
        return tags;
    }

    // ---- lists -----------------------------------------------------------------------------
    private List<Trip> sorted(Predicate<Trip> p) {
        return m.trips.stream().filter(p)
                .sorted(Comparator.comparing((Trip t) -> t.createdAt).thenComparingInt(t -> t.id).reversed()).toList();
    }

    private Object scheduleList(Req r) {
        User u = r.user;
        List<Trip> mine = u.role.equals("Driver") ? sorted(t -> t.driverId == u.id && t.status != 11 && t.status != 10)
                : sorted(t -> t.applyUserId == u.id);
        return ok("获取成功", page(mine, r).stream().map(t -> obj("id", t.id, "status", t.status,
                "status_desc", statusText(t.status), "dest_location", t.destLocation, "report_location", t.reportLocation,
                "driver_phone", t.driverId == 0 ? "" : m.user(t.driverId) == null ? "" : m.user(t.driverId).mobile,
                "pre_begin_time", Model.fmt(t.preBeginTime), "begin_time", Model.fmt(t.beginTime))).toList());
    }

    /** Rows of ApproveListBean / MsgBean (MsgBean adds status_desc). */
    private Map<String, Object> listRow(Trip t) {
        return obj("car_user", t.carUser, "id", t.id, "time", t.preBeginTime.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm")),
                "dest_location", t.destLocation, "report_location", t.reportLocation, "status", t.status,
                "status_desc", statusText(t.status),
                "month_day", t.preBeginTime.format(java.time.format.DateTimeFormatter.ofPattern("MM-dd")),
                "days", days(t), "car_user_count", "" + t.carUserCount);
    }

    private static String days(Trip t) {
        long hours = Math.max(1, Duration.between(t.preBeginTime, t.preEndTime).toHours());
        return Math.max(1, (hours + 23) / 24) + "天";
    }

    private Object scheduleType(Req r) {
        int type = r.str("type").isEmpty() ? -1 : r.num("type", "类型");
        List<Trip> ts = sorted(t -> t.companyId == r.user.companyId && (type == -1 || t.status == type));
        return ok("获取成功", page(ts, r).stream().map(this::listRow).toList());
    }

    private Object remindCounts(Req r) {
        Map<Integer, Long> n = m.trips.stream().filter(t -> t.companyId == r.user.companyId)
                .collect(Collectors.groupingBy(t -> t.status, Collectors.counting()));
        return ok("获取成功", obj("wait_approve", n.getOrDefault(10, 0L), "approve", n.getOrDefault(11, 0L),
                "dispatch_car", n.getOrDefault(0, 0L), "tasking", n.getOrDefault(2, 0L), "completed", n.getOrDefault(3, 0L),
                "cancel", n.getOrDefault(4, 0L), "reject", n.getOrDefault(12, 0L), "unconfirmed", n.getOrDefault(1, 0L)));
    }

    private Trip visibleTrip(Req r, int id) {
        Trip t = m.trip(id);
        if (t == null || t.companyId != r.user.companyId) throw new Fail(1, "用车申请不存在：" + id);
        return t;
    }

    private Map<String, Object> detail(Trip t) {
        User applicant = m.user(t.applyUserId), approver = m.user(t.approverId), driver = m.user(t.driverId);
        Car car = m.car(t.carId);
        String signed = !t.signImages.isEmpty() ? "1" : (t.status == 2 || t.status == 3) ? "0" : "";
        return obj("id", t.id, "number", t.number, "status", t.status, "sub_status", t.stage,
                "apply_user_id", t.applyUserId, "apply_user_name", applicant == null ? "" : applicant.name,
                "phone", t.phone, "project", t.projectId,
                "project_name", m.project(t.projectId) == null ? "" : m.project(t.projectId).name,
                "company", t.companyId, "use_car_company", t.useCarCompany, "car_user", t.carUser,
                "car_user_count", "" + t.carUserCount, "task_type", m.taskTypes.get(t.taskType - 1),
                "report_location", t.reportLocation, "dest_location", t.destLocation,
                "start_date", Model.fmt(t.preBeginTime), "begin_time", Model.fmt(t.beginTime),
                "pre_end_time", Model.fmt(t.preEndTime), "back_time", Model.fmt(t.backTime), "days", days(t),
                "apply_reason_id", "" + t.applyReasonId, "apply_reason", m.applyReasons.get(t.applyReasonId),
                "remark", t.remark, "approve_user_id", "" + t.approverId, "approve_user_name", approver == null ? "" : approver.name,
                "driver", t.driverId, "driver_name", driver == null ? "" : driver.name, "driver_phone", driver == null ? "" : driver.mobile,
                "car", t.carId, "plate_number", car == null ? "" : car.plate, "scheduler", t.dispatcherId,
                "partner_id", t.group == 0 || t.group == t.id ? "" : "" + t.group, "partner_count", partnersOf(t).size(),
                "mileage", t.mileage == null ? "" : "" + t.mileage, "carmilage", t.endOdometer == null ? 0 : t.endOdometer,
                "current_totalmilage", car == null ? "" : "" + car.odometer,
                "rate", t.rated ? 1 : 0, "all_signed", signed, "sign_images", t.signImages,
                "image", t.returnImages.isEmpty() ? "" : t.returnImages.get(0),
                "task_string", t.rejectReason.isEmpty() ? statusText(t.status) : statusText(t.status) + "：" + t.rejectReason,
                "created_at", Model.fmt(t.createdAt), "updated_at", Model.fmt(t.updatedAt));
    }

    private List<Trip> partnersOf(Trip t) {
        if (t.group == 0) return List.of();
        return m.trips.stream().filter(o -> o != t && o.group == t.group && o.status != 4).toList();
    }

    private Object partners(Req r) {
        Trip t = visibleTrip(r, r.ids("id", "ids", "schedule_id", "pre_id").get(0));
        return ok("获取成功", partnersOf(t).stream().map(o -> obj("id", o.id, "status", o.status,
                "status_desc", statusText(o.status), "dest_location", o.destLocation, "report_location", o.reportLocation,
                "driver_phone", m.user(o.driverId) == null ? "" : m.user(o.driverId).mobile,
                "pre_begin_time", Model.fmt(o.preBeginTime), "begin_time", Model.fmt(o.beginTime))).toList());
    }

    private Object steps(Req r) {
        Trip t = visibleTrip(r, r.ids("id", "ids", "schedule_id", "pre_id").get(0));
        return ok("获取成功", t.steps.stream().map(s -> obj("op", s.op, "from_name", s.from, "to_name", s.to,
                "datetime", Model.fmt(s.time))).toList());
    }

    private Object rankings(Req r) {
        List<User> drivers = m.users.stream().filter(u -> u.companyId == r.user.companyId && u.role.equals("Driver")).toList();
        List<Trip> done = m.trips.stream().filter(t -> t.status == 3).toList();
        Map<Integer, Integer> mileage = new HashMap<>(), outings = new HashMap<>(), good = new HashMap<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Trip t : done) {
            if (seen.add(t.driverId + "/" + (t.group == 0 ? -t.id : t.group))) {   // a merged group is one outing
                mileage.merge(t.driverId, t.mileage == null ? 0 : t.mileage, Integer::sum);
                outings.merge(t.driverId, 1, Integer::sum);
            }
            if (t.rated && t.stars >= 4) good.merge(t.driverId, 1, Integer::sum);
        }
        List<Object> mile = drivers.stream().sorted(Comparator.comparingInt((User u) -> -mileage.getOrDefault(u.id, 0)))
                .map(u -> (Object) obj("driver", u.name, "total_mileage", "" + mileage.getOrDefault(u.id, 0))).toList();
        List<Object> count = drivers.stream().sorted(Comparator.comparingInt((User u) -> -outings.getOrDefault(u.id, 0)))
                .map(u -> (Object) obj("driver", u.name, "count", "" + outings.getOrDefault(u.id, 0))).toList();
        List<Object> goods = drivers.stream().sorted(Comparator.comparingInt((User u) -> -good.getOrDefault(u.id, 0)))
                .map(u -> (Object) obj("name", u.name, "value", "" + good.getOrDefault(u.id, 0))).toList();
        List<Object> quiz = drivers.stream().sorted(Comparator.comparingInt((User u) -> -u.quizCredit))
                .map(u -> (Object) obj("name", u.name, "credit", "" + u.quizCredit)).toList();
        return ok("获取成功", obj("mile-list", mile, "drive-car-list", count, "good-list", goods, "choice-qst-list", quiz));
    }

    // ---- dispatch --------------------------------------------------------------------------
    private void requireAdmin(Req r) {
        if (!r.user.role.equals("Admin")) throw new Fail(1, "只有派车员可以操作");
    }

    private Object precarList(Req r) {
        requireAdmin(r);
        List<Trip> waiting = m.trips.stream().filter(t -> t.status == 11 && t.companyId == r.user.companyId)
                .sorted(Comparator.comparing((Trip t) -> t.preBeginTime).thenComparingInt(t -> t.id)).toList();
        List<Object> rows = new ArrayList<>();
        for (Trip t : waiting) if (t.stage == 0) rows.add(preRow(t, "待派车", ""));
        waiting.stream().filter(t -> t.stage == 1).map(t -> t.group).distinct().forEach(g -> {
            // the group's first trip (id == group) leads with an empty partner_id, so its header shows
            for (Trip t : waiting.stream().filter(t -> t.stage == 1 && t.group == g)
                    .sorted(Comparator.comparingInt((Trip t) -> t.id == g ? 0 : 1)).toList()) {
                Car car = m.car(t.carId);
                String title = "预派车：" + (car == null ? "" : car.plate) + " " + name(t.driverId)
                        + (t.dispatchRemark.isEmpty() ? "" : "（" + t.dispatchRemark + "）");
                rows.add(preRow(t, title, t.id == g ? "" : "" + g));
            }
        });
        for (Trip t : waiting) if (t.stage == 2) rows.add(preRow(t, "预拒绝：" + t.rejectReason, ""));
        return ok("获取成功", rows);
    }

    /** PreCarListBean row: status and sub_status both carry the dispatch stage (0 pending, 1 pre-dispatched, 2 pre-rejected). */
    private Map<String, Object> preRow(Trip t, String title, String partnerId) {
        Map<String, Object> row = listRow(t);
        row.remove("car_user");
        row.remove("car_user_count");
        row.remove("status_desc");
        row.put("passenger", t.carUser);
        row.put("count", "" + t.carUserCount);
        row.put("status", t.stage);
        row.put("sub_status", t.stage);
        row.put("title", title);
        row.put("partner_id", partnerId);
        row.put("pre_begin_time", Model.fmt(t.preBeginTime));
        row.put("pre_end_time", Model.fmt(t.preEndTime));
        return row;
    }

    private List<Trip> waitingTrips(Req r, List<Integer> ids, int stage) {
        List<Trip> ts = new ArrayList<>();
        for (int id : ids) {
            Trip t = m.trip(id);
            if (t == null || t.companyId != r.user.companyId) throw new Fail(1, "申请不存在：" + id);
            if (t.status != 11) throw new Fail(1, "申请" + t.number + "不在待派车状态（" + statusText(t.status) + "）");
            if (stage >= 0 && t.stage != stage) throw new Fail(1, "申请" + t.number + (t.stage == 0 ? "尚未预派车或预拒绝" : "已预处理，请先撤销"));
            ts.add(t);
        }
        return ts;
    }

    private Object preDispatch(Req r) {
        requireAdmin(r);
        List<Trip> ts = waitingTrips(r, r.ids("ids"), 0);
        if (r.str("action").equals("reject")) {
            String reason = r.str("reason");
            if (reason.isEmpty()) return reply(1, "请填写拒绝理由");
            for (Trip t : ts) {
                t.stage = 2;
                t.rejectReason = reason;
                t.group = 0;
            }
            return reply(0, "已预拒绝" + ts.size() + "条申请");
        }
        Car car = m.car(r.num("car_id", "车辆"));
        if (car == null || car.companyId != r.user.companyId) return reply(1, "车辆不存在");
        if (car.status >= 3) return reply(1, car.plate + "当前不可用");
        User driver = m.user(r.num("driver_id", "司机"));
        if (driver == null || !driver.role.equals("Driver") || driver.companyId != r.user.companyId) return reply(1, "司机不存在");
        int group = ts.stream().mapToInt(t -> t.id).min().orElse(0);
        for (Trip t : ts) {
            t.stage = 1;
            t.group = group;
            t.carId = car.id;
            t.driverId = driver.id;
            t.dispatchRemark = r.str("remark");
        }
        return reply(0, (ts.size() > 1 ? "合并预派车成功" : "预派车成功") + "：" + car.plate + " " + driver.name);
    }

    private Object undoDispatch(Req r) {
        requireAdmin(r);
        Trip one = waitingTrips(r, r.ids("id", "ids"), -1).get(0);
        if (one.stage == 0) return reply(1, "该申请尚未预派车或预拒绝");
        List<Trip> group = one.stage == 1 ? m.trips.stream().filter(t -> t.status == 11 && t.stage == 1 && t.group == one.group).toList()
                : List.of(one);
        for (Trip t : group) {
            t.stage = 0;
            t.group = 0;
            t.carId = t.driverId = 0;
            t.dispatchRemark = t.rejectReason = "";
        }
        return reply(0, "已撤销，" + group.size() + "条申请回到待派车");
    }

    private Object dispatchCar(Req r) {
        requireAdmin(r);
        List<Trip> ts = waitingTrips(r, r.ids("ids"), -1);
        for (Trip t : ts) if (t.stage == 0) return reply(1, "申请" + t.number + "尚未预派车或预拒绝");
        int sent = 0, rejected = 0;
        for (Trip t : ts) {
            t.dispatcherId = r.user.id;
            if (t.stage == 1) {
                t.status = 0;
                sent++;
                step(t, "派车：" + m.car(t.carId).plate, r.user.name, name(t.driverId));
            } else {
                t.status = 12;
                rejected++;
                step(t, "拒绝派车：" + t.rejectReason, r.user.name, name(t.applyUserId));
            }
        }
        return reply(0, "操作成功：派车" + sent + "条，拒绝" + rejected + "条");
    }

    private Object carsOf(Req r) {
        int purpose = r.str("purpose").isEmpty() ? 0 : r.num("purpose", "用车类型");
        return ok("获取成功", m.cars.stream().filter(c -> c.companyId == r.user.companyId && (purpose == 0 || c.purpose == purpose))
                .map(c -> obj("id", c.id, "plate_number", c.plate, "status", c.status)).toList());
    }

    private Object carDrivers(Req r) {
        Car c = m.car(r.num("id", "车辆"));
        if (c == null || c.companyId != r.user.companyId) return reply(1, "车辆不存在");
        return ok("获取成功", obj("driver", "" + c.defaultDriverId, "drivers",
                c.driverIds.stream().map(id -> obj("id", id, "name", name(id))).toList()));
    }

    // ---- car status, map -------------------------------------------------------------------
    static String carStatusText(int s) {
        return switch (s) {
            case 1 -> "空闲";
            case 2 -> "任务中";
            case 3 -> "故障";
            case 4 -> "报废";
            case 5 -> "停用";
            default -> "";
        };
    }

    private Trip running(Car c) {
        return m.trips.stream().filter(t -> t.carId == c.id && t.status == 2).findFirst().orElse(null);
    }

    /** type "" (or all): one row per car, id = its running trip when on a task; "2"/running: trips on a task; "3"/completed: finished trips. */
    private List<Object> carStatusRows(User u, String type, String keyword) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (type.isEmpty() || type.equals("all")) {
            for (Car c : m.cars) {
                if (c.companyId != u.companyId) continue;
                Trip t = running(c);
                rows.add(obj("id", t == null ? c.id : t.id, "plate_number", c.plate,
                        "driver_name", name(t == null ? c.defaultDriverId : t.driverId), "status", c.status,
                        "status_desc", carStatusText(c.status), "pre_begin_time", t == null ? "" : Model.fmt(t.beginTime),
                        "back_time", "", "dest_location", t == null ? "" : t.destLocation));
            }
        } else {
            int status = type.equals("2") || type.equals("running") ? 2 : type.equals("3") || type.equals("completed") ? 3 : -1;
            for (Trip t : sorted(t -> t.companyId == u.companyId && t.status == status)) {
                Car c = m.car(t.carId);
                rows.add(obj("id", t.id, "plate_number", c == null ? "" : c.plate, "driver_name", name(t.driverId),
                        "status", t.status, "status_desc", statusText(t.status), "pre_begin_time", Model.fmt(t.beginTime),
                        "pre_end_time", Model.fmt(t.preEndTime), "back_time", Model.fmt(t.backTime), "dest_location", t.destLocation));
            }
        }
        String k = keyword.toLowerCase();
        return rows.stream().filter(row -> k.isEmpty() || Set.of("plate_number", "driver_name", "dest_location").stream()
                .anyMatch(f -> String.valueOf(row.get(f)).toLowerCase().contains(k))).map(x -> (Object) x).toList();
    }

    private Object search(Req r) {
        return ok("获取成功", page(carStatusRows(r.user, r.str("type"), r.str("keyword")), r));
    }

    private Car carByPlate(Req r) {
        String plate = r.str("plate_number");
        Car c = m.cars.stream().filter(x -> x.plate.equalsIgnoreCase(plate) && x.companyId == r.user.companyId).findFirst().orElse(null);
        if (c == null) throw new Fail(1, "未找到车辆：" + plate);
        return c;
    }

    private Object gps(Req r) {
        Car c = carByPlate(r);
        Trip t = running(c);
        if (t != null) {   // on a task: on its way to the destination, 30 minutes out
            double[] d = m.destPoint(c, t.destLocation);
            // The position is interpolated from the time since begin and reaches the destination
            // after 1800 s, rather than reported by the car.
            double f = Math.min(1, Duration.between(t.beginTime, LocalDateTime.now()).getSeconds() / 1800.0);
            c.lat = c.yardLat + (d[0] - c.yardLat) * f;
            c.lon = c.yardLon + (d[1] - c.yardLon) * f;
            c.track.add(new Point(LocalDateTime.now(), c.lat, c.lon));
        }
        return ok("获取成功", obj("latitude", String.format("%.6f", c.lat), "longitude", String.format("%.6f", c.lon)));
    }

    private Object track(Req r) {
        Car c = carByPlate(r);
        LocalDateTime from = Model.parseTime(r.str("begin_time")), to = Model.parseTime(r.str("back_time"));
        if (to == null) to = LocalDateTime.now();
        final LocalDateTime a = from, b = to;
        return ok("获取成功", c.track.stream().filter(p -> (a == null || !p.time.isBefore(a)) && !p.time.isAfter(b))
                .map(p -> obj("Latitude", String.format("%.6f", p.lat), "Longitude", String.format("%.6f", p.lon))).toList());
    }

    // ---- driver ----------------------------------------------------------------------------
    private Trip driverTrip(Req r, int id) {
        if (!r.user.role.equals("Driver")) throw new Fail(1, "只有司机可以操作");
        Trip t = m.trip(id);
        if (t == null || t.driverId != r.user.id) throw new Fail(1, "任务不存在：" + id);
        return t;
    }

    /** The trip and its merged partners that share its status and driver. */
    private List<Trip> withPartners(Trip t) {
        List<Trip> all = new ArrayList<>(List.of(t));
        for (Trip o : partnersOf(t)) if (o.status == t.status && o.driverId == t.driverId) all.add(o);
        return all;
    }

    private Object driverTask(Req r) {
        if (!r.user.role.equals("Driver")) return reply(1, "只有司机有出车任务");
        for (int s : new int[]{2, 1, 0}) {
            Trip t = m.trips.stream().filter(x -> x.driverId == r.user.id && x.status == s)
                    .min(Comparator.comparing((Trip x) -> x.preBeginTime).thenComparingInt(x -> x.id)).orElse(null);
            if (t != null) return ok("获取成功", detail(t));
        }
        return reply(1, "暂无出车任务");
    }

    private Object driverStep(Req r, int from, int to, String op, String msg) {
        Trip t = driverTrip(r, r.num("id", "任务编号"));
        if (t.status != from) return reply(1, "任务当前状态为" + statusText(t.status) + "，不能" + op);
        Car car = m.car(t.carId);
        if (to == 2 && car != null && running(car) != null) return reply(1, car.plate + "正在执行其他任务");
        for (Trip x : withPartners(t)) {
            x.status = to;
            if (to == 2) {
                x.beginTime = LocalDateTime.now();
                x.startOdometer = car == null ? 0 : car.odometer;
            }
            step(x, op, r.user.name, name(x.applyUserId));
        }
        if (to == 2 && car != null) {
            car.status = 2;
            car.track.add(new Point(LocalDateTime.now(), car.yardLat, car.yardLon));
        }
        return reply(0, msg);
    }

    private int odometer(Req r, String field, Trip t) {
        try {
            int km = (int) Math.round(Double.parseDouble(r.str(field)));
            if (km < t.startOdometer) throw new Fail(1, "里程表读数不能小于出车时的" + t.startOdometer + "公里");
            return km;
        } catch (NumberFormatException e) {
            throw new Fail(1, "请输入正确的里程数");
        }
    }

    private Object calMileage(Req r) {
        Trip t = driverTrip(r, r.num("id", "任务编号"));
        if (t.status != 2) return reply(1, "任务不在进行中");
        return ok("计算成功", obj("milage", "" + (odometer(r, "total_mileage", t) - t.startOdometer)));
    }

    private Object completeTask(Req r) {
        Trip t = driverTrip(r, r.num("id", "任务编号"));
        if (t.status != 2) return reply(1, "任务当前状态为" + statusText(t.status) + "，不能还车");
        int km = odometer(r, "milage", t);
        if (r.files.isEmpty()) return reply(1, "请上传还车照片");
        List<String> urls = new ArrayList<>();
        for (Upload f : r.files.values()) urls.add(store("return" + t.id + "-" + urls.size(), f));
        Car car = m.car(t.carId);
        LocalDateTime now = LocalDateTime.now();
        for (Trip x : withPartners(t)) {
            x.status = 3;
            x.backTime = now;
            x.endOdometer = km;
            x.mileage = km - x.startOdometer;
            x.returnRemark = r.str("remark");
            x.returnImages.addAll(urls);
            step(x, "还车，行驶" + x.mileage + "公里", r.user.name, name(x.applyUserId));
        }
        if (car != null) {
            car.odometer = km;
            car.track.removeIf(p -> !p.time.isBefore(t.beginTime));
            car.track.addAll(m.path(car, t.destLocation, t.beginTime, now));
            car.lat = car.yardLat;
            car.lon = car.yardLon;
            if (running(car) == null) car.status = 1;
        }
        return reply(0, "还车成功，本次行驶" + t.mileage + "公里");
    }

    private Object uploadSign(Req r) {
        Trip t = visibleTrip(r, r.num("id", "行程编号"));
        if (t.driverId != r.user.id && t.applyUserId != r.user.id) return reply(1, "无权为该行程签字");
        Upload f = r.files.get("signin_image");
        if (f == null || f.data().length == 0) return reply(1, "请先签字");
        t.signImages.add(store("sign" + t.id + "-" + t.signImages.size() + ".png", f));
        step(t, "签字", r.user.name, "");
        return reply(0, "签字已上传");
    }

    private Object questionList() {
        return ok("共" + m.questions.size() + "道题，请认真作答", m.questions.stream().map(q -> obj("id", q.id,
                "choice_title", q.title, "choice_op1", q.options[0], "choice_op2", q.options[1],
                "choice_op3", q.options[2], "choice_op4", q.options[3])).toList());
    }

    private Object answer(Req r) {
        int id = r.num("question_id", "题目编号");
        Question q = m.questions.stream().filter(x -> x.id == id).findFirst().orElse(null);
        if (q == null) return reply(1, "题目不存在：" + id);
        String a = r.str("answer_id").toUpperCase();
        if (!a.matches("[A-D]")) return reply(1, "请先选择答案");
        boolean firstRight = !q.answer.equals(r.user.answers.get(id));
        r.user.answers.put(id, a);
        if (!q.answer.equals(a)) return reply(1, "回答错误，正确答案是" + q.answer);
        if (firstRight) {
            r.user.quizCredit += 1;
            r.user.credit += 1;
        }
        return reply(0, "回答正确" + (firstRight ? "，积分+1" : ""));
    }

    // ---- helpers ---------------------------------------------------------------------------
    private String store(String name, Upload f) {
        String ext = f.filename() != null && f.filename().matches(".*\\.[A-Za-z0-9]{1,5}") && !name.contains(".")
                ? f.filename().substring(f.filename().lastIndexOf('.')) : "";
        String file = name + ext;
        // Uploads live only in memory and are served by this server under /api/files/, so they are
        // gone once it stops.
        m.files.put(file, f.data());
        return baseUrl() + "/files/" + file;
    }

    private String apkUrl() {
        String file = "soldero-" + versionName + "-" + versionCode + ".apk";
        // The download is a short text, not an installable APK.
        m.files.putIfAbsent(file, ("stand-in apk " + versionName + " (" + versionCode + ")").getBytes(UTF_8));
        return baseUrl() + "/files/" + file;
    }

    private void step(Trip t, String op, String from, String to) {
        t.updatedAt = LocalDateTime.now();
        t.steps.add(new Step(op, from, to, t.updatedAt));
    }

    private String name(int userId) {
        User u = m.user(userId);
        return u == null ? "" : u.name;
    }

    static String statusText(int s) {
        return switch (s) {
            case 0 -> "已派车";
            case 1 -> "待出车";
            case 2 -> "任务中";
            case 3 -> "已完成";
            case 4 -> "已取消";
            case 10 -> "待审批";
            case 11 -> "待派车";
            case 12 -> "已拒绝";
            default -> "";
        };
    }
}
