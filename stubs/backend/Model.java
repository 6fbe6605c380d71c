// Stand-in for the app's backend, for tests and local runs: the in-memory state the StubBackend
// serves (companies, departments, users, cars, trips with their steps and tracks, questions) and
// its seed. Not the real server; nothing here is persisted.
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Model {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static final class Company {
        public final int id;
        public final String name;
        Company(int id, String name) { this.id = id; this.name = name; }
    }

    public static final class Project {
        public final int id, companyId;
        public final String name;
        Project(int id, int companyId, String name) { this.id = id; this.companyId = companyId; this.name = name; }
    }

    public static final class User {
        public int id, companyId, projectId;
        /** "Normal", "Admin" or "Driver", as LoginActivity routes. */
        public String role, name, email, mobile, password;
        /** 1 = may approve applications (LoginBean.approve). */
        public int approve;
        /** Seed users log in from any machine; the others need the SMS check once per machine. */
        public boolean anyMachine;
        public final Set<String> machines = new LinkedHashSet<>();
        /** Machine of the last login refused with code 42; validation-admin confirms it. */
        public String pendingMachine;
        public int credit, quizCredit;
        public LocalDate lastSignin;
        public String lastVersion;
        /** question id -> last letter answered. */
        public final Map<Integer, String> answers = new LinkedHashMap<>();
    }

    public static final class Point {
        public final LocalDateTime time;
        public final double lat, lon;
        Point(LocalDateTime time, double lat, double lon) { this.time = time; this.lat = lat; this.lon = lon; }
    }

    public static final class Car {
        public int id, companyId;
        public String plate;
        /** 1 生产用车, 2 公务用车. */
        public int purpose;
        /** 1 空闲, 2 任务中, 3 故障, 4 报废, 5 停用 (CarsAdapter). */
        public int status = 1;
        public final List<Integer> driverIds = new ArrayList<>();
        public int defaultDriverId;
        /** Odometer in km. */
        public int odometer;
        public double lat, lon, yardLat, yardLon;
        public final List<Point> track = new ArrayList<>();
    }

    public static final class Step {
        public final String op, from, to;
        public final LocalDateTime time;
        Step(String op, String from, String to, LocalDateTime time) { this.op = op; this.from = from; this.to = to; this.time = time; }
    }

    public static final class Question {
        public final int id;
        public final String title;
        public final String[] options;
        /** "A".."D". */
        public final String answer;
        Question(int id, String title, String answer, String... options) { this.id = id; this.title = title; this.answer = answer; this.options = options; }
    }

    public static final class Trip {
        public int id, companyId, applyUserId, projectId, carUserCount, taskType, applyReasonId, purpose;
        public String number, carUser, reportLocation, destLocation, remark, phone, useCarCompany;
        public LocalDateTime preBeginTime, preEndTime, createdAt, updatedAt, beginTime, backTime;
        /** StatusUtils: 0 已派车, 1 待出车, 2 任务中, 3 已完成, 4 已取消, 10 待审批, 11 待派车, 12 已拒绝. */
        public int status = 10;
        /** Current approver while 10; last approver after. */
        public int approverId;
        /** Dispatch stage while 11: 0 pending, 1 pre-dispatched, 2 pre-rejected. */
        public int stage;
        /** Pre-dispatch / dispatch group: the id of the group's first trip, 0 when none. */
        public int group;
        public int carId, driverId, dispatcherId;
        public String dispatchRemark = "", rejectReason = "";
        public int startOdometer;
        public Integer endOdometer, mileage;
        public String returnRemark = "";
        public final List<String> returnImages = new ArrayList<>();
        public final List<String> signImages = new ArrayList<>();
        public boolean rated;
        public double stars;
        public final List<String> ratingTags = new ArrayList<>();
        public String ratingContent = "";
        public final List<Step> steps = new ArrayList<>();
    }

    public final List<Company> companies = new ArrayList<>();
    public final List<Project> projects = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<Car> cars = new ArrayList<>();
    public final List<Trip> trips = new ArrayList<>();
    public final List<Question> questions = new ArrayList<>();
    /** Shown by RefuseActivity. */
    public final List<String> rejectReasons = List.of("车辆不足", "申请信息不完整", "非工作需要", "时间冲突，请调整时间");
    /** RatingTagBean keys "1".."4". */
    public final List<String> ratingTags = List.of("准时守约", "驾驶平稳", "服务热情", "车内整洁");
    /** ApplyInfoBean "reasons" keys "1".."3": the app shows them as the task type (task_type 1..3). */
    public final List<String> taskTypes = List.of("市内用车", "长途用车", "接送站");
    /** ApplyInfoBean "tasktype" list: the app shows it as the apply reason (apply_reason_id). */
    public final Map<Integer, String> applyReasons = new LinkedHashMap<>();
    /** token -> user id. */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** mobile -> last SMS code sent. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** stored uploads by file name, served at /api/files/NAME. */
    public final Map<String, byte[]> files = new HashMap<>();
    int nextUserId = 1, nextTripId = 1;

    Model() {
        companies.add(new Company(1, "示例能源有限公司"));
        companies.add(new Company(2, "示例物流有限公司"));
        projects.add(new Project(1, 1, "生产部"));
        projects.add(new Project(2, 1, "工程部"));
        projects.add(new Project(3, 1, "综合办公室"));
        projects.add(new Project(4, 2, "运输部"));
        applyReasons.put(1, "现场作业");
        applyReasons.put(2, "客户接待");
        applyReasons.put(3, "会议公务");
        applyReasons.put(4, "物资运输");

        User normal = user("Normal", "张三", "normal@example.com", "13800000001", 1, 1, true);
        user("Admin", "李四", "admin@example.com", "13800000002", 3, 1, true);
        User d1 = user("Driver", "王师傅", "driver@example.com", "13800000003", 1, 0, true);
        User d2 = user("Driver", "赵师傅", "driver2@example.com", "13800000004", 1, 0, true);
        user("Normal", "钱经理", "manager@example.com", "13800000005", 2, 1, true);
        user("Normal", "孙七", "sms@example.com", "13800000006", 2, 0, false);

        Car c1 = car("京A·12345", 1, 1, 52310, d1.id);
        Car c2 = car("京A·23456", 1, 1, 80125, d2.id);
        car("京B·34567", 2, 1, 15020, d2.id, d1.id);
        car("京B·45678", 2, 3, 120400, d1.id);

        questions.add(new Question(1, "驾驶机动车在道路上行驶，遇前方车辆停车排队时，应当？", "B",
                "从右侧超越", "依次停车排队", "鸣喇叭催促", "借对向车道通行"));
        questions.add(new Question(2, "雨天行车，车速应当如何控制？", "C",
                "保持原速", "适当加速", "降低车速，加大跟车距离", "紧跟前车"));
        questions.add(new Question(3, "出车前必须检查的项目不包括？", "D",
                "轮胎气压", "刹车性能", "灯光信号", "车载音响"));
        questions.add(new Question(4, "驾驶人连续驾驶不得超过多长时间？", "A",
                "4小时", "6小时", "8小时", "10小时"));
        questions.add(new Question(5, "高速公路上发生故障停车，警告标志应设置在车后多少米以外？", "C",
                "50米", "100米", "150米", "20米"));

        // The seeded trips are dated from today (3 and 2 days back), so their times shift with
        // each run.
        LocalDateTime day = LocalDate.now().minusDays(3).atTime(8, 30);
        completedTrip(normal, c1, d1, "公司总部", "第三作业区", day, 42, 5, List.of(0, 1));
        completedTrip(normal, c2, d2, "公司总部", "市会议中心", day.plusDays(1), 18, 0, List.of());
    }

    private User user(String role, String name, String email, String mobile, int project, int approve, boolean anyMachine) {
        User u = new User();
        u.id = nextUserId++;
        u.companyId = project(project).companyId;
        u.projectId = project;
        u.role = role;
        u.name = name;
        u.email = email;
        u.mobile = mobile;
        u.password = "123456";
        u.approve = approve;
        u.anyMachine = anyMachine;
        u.credit = 10;
        users.add(u);
        return u;
    }

    private Car car(String plate, int purpose, int status, int odometer, int... drivers) {
        Car c = new Car();
        c.id = cars.size() + 1;
        c.companyId = 1;
        c.plate = plate;
        c.purpose = purpose;
        c.status = status;
        c.odometer = odometer;
        for (int d : drivers) c.driverIds.add(d);
        c.defaultDriverId = drivers[0];
        c.yardLat = c.lat = 39.9042 + c.id * 0.0011;
        c.yardLon = c.lon = 116.4074 + c.id * 0.0013;
        cars.add(c);
        return c;
    }

    private void completedTrip(User applicant, Car car, User driver, String from, String to, LocalDateTime begin,
                               int km, int stars, List<Integer> tags) {
        Trip t = newTrip(applicant, begin.minusDays(1));
        t.carUser = applicant.name;
        t.carUserCount = 2;
        t.taskType = 1;
        t.applyReasonId = 1;
        t.purpose = car.purpose;
        t.reportLocation = from;
        t.destLocation = to;
        t.preBeginTime = begin;
        t.preEndTime = begin.plusHours(4);
        t.remark = "";
        t.phone = applicant.mobile;
        t.useCarCompany = company(applicant.companyId).name;
        User approver = users.get(1);
        t.approverId = approver.id;
        t.steps.add(new Step("提交申请", applicant.name, approver.name, t.createdAt));
        t.steps.add(new Step("同意", approver.name, "派车员", t.createdAt.plusHours(1)));
        t.group = t.id;
        t.carId = car.id;
        t.driverId = driver.id;
        t.dispatcherId = approver.id;
        t.steps.add(new Step("派车", approver.name, driver.name, t.createdAt.plusHours(2)));
        t.beginTime = begin;
        t.backTime = begin.plusHours(3);
        t.startOdometer = car.odometer - km;
        t.endOdometer = car.odometer;
        t.mileage = km;
        t.steps.add(new Step("确认任务", driver.name, applicant.name, begin.minusHours(12)));
        t.steps.add(new Step("出车", driver.name, applicant.name, begin));
        t.steps.add(new Step("还车", driver.name, applicant.name, t.backTime));
        // This track is computed by path from the destination name, not recorded by a device.
        car.track.addAll(path(car, t.destLocation, t.beginTime, t.backTime));
        t.status = 3;
        if (stars > 0) {
            t.rated = true;
            t.stars = stars;
            for (int i : tags) t.ratingTags.add(ratingTags.get(i));
            t.ratingContent = "司机很专业";
            t.steps.add(new Step("评价", applicant.name, driver.name, t.backTime.plusHours(1)));
        }
        t.updatedAt = t.backTime;
    }

    Trip newTrip(User applicant, LocalDateTime now) {
        Trip t = new Trip();
        t.id = nextTripId++;
        t.companyId = applicant.companyId;
        t.applyUserId = applicant.id;
        t.projectId = applicant.projectId;
        t.createdAt = t.updatedAt = now;
        t.number = "YC" + now.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", t.id);
        trips.add(t);
        return t;
    }

    /** A deterministic destination point for a place name, within ~10 km of the car's yard. */
    double[] destPoint(Car car, String place) {
        int h = place == null ? 0 : place.hashCode();
        return new double[]{car.yardLat + ((h & 0xff) / 255.0 - 0.5) * 0.2,
                car.yardLon + (((h >> 8) & 0xff) / 255.0 - 0.5) * 0.2};
    }

    /** Out to the destination and back, timestamped evenly from begin to back. */
    List<Point> path(Car car, String place, LocalDateTime begin, LocalDateTime back) {
        double[] d = destPoint(car, place);
        List<Point> out = new ArrayList<>();
        int n = 20;
        long millis = Math.max(0, java.time.Duration.between(begin, back).toMillis());
        for (int i = 0; i <= n; i++) {
            double f = i <= n / 2 ? i / (n / 2.0) : (n - i) / (n / 2.0);
            double wobble = Math.sin(i * 0.9) * 0.002;
            out.add(new Point(begin.plusNanos(millis * i / n * 1_000_000L),
                    car.yardLat + (d[0] - car.yardLat) * f + wobble, car.yardLon + (d[1] - car.yardLon) * f));
        }
        return out;
    }

    Company company(int id) { return companies.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    Project project(int id) { return projects.stream().filter(p -> p.id == id).findFirst().orElse(null); }
    User user(int id) { return users.stream().filter(u -> u.id == id).findFirst().orElse(null); }
    Car car(int id) { return cars.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    Trip trip(int id) { return trips.stream().filter(t -> t.id == id).findFirst().orElse(null); }

    static String fmt(LocalDateTime t) { return t == null ? "" : t.format(TIME); }

    private static final Pattern TIME_IN = Pattern.compile(
            "(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");

    /** Lenient "yyyy-M-d[ H:m[:s]]"; null when it does not parse. */
    static LocalDateTime parseTime(String s) {
        if (s == null) return null;
        Matcher m = TIME_IN.matcher(s.trim());
        if (!m.matches()) return null;
        try {
            return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                    m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        } catch (java.time.DateTimeException e) {
            return null;
        }
    }
}
