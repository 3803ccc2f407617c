package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A stand-in for the app's time-and-attendance REST server (utility/APIHandler.base_url), written
 * from the app's callers, not from the real server. It keeps its data in memory, seeded from
 * stubs/server/seed.json (or the file named by -Dstub.seed), and changes it as the app asks.
 * Only the endpoints the app calls exist. Run: java -cp android-all.jar:classes stubserver.StubServer [port]
 */
public class StubServer {

    private static final String PATH = "/TNAManagement/api/v1/";
    private static final List<String> MASTER = List.of("customers", "projects", "sites", "jobtypes", "users", "equipments");

    private final HttpServer server;
    private final JSONObject db;
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1000;

    private StubServer(HttpServer server, JSONObject db) throws JSONException {
        this.server = server;
        this.db = db;
        JSONObject seedFiles = db.optJSONObject("files");
        if (seedFiles != null) {
            for (Iterator<String> it = seedFiles.keys(); it.hasNext(); ) {
                String name = it.next();
                files.put(name, Base64.getDecoder().decode(seedFiles.getString(name)));
            }
        }
    }

    public static StubServer start(int port) throws IOException {
        String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
        StubServer stub;
        try {
            stub = new StubServer(HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0),
                    new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        stub.server.createContext(PATH, stub::handle);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The rows of one table (users, customers, jobs, reports, reportImages, ...), live. */
    public synchronized JSONArray table(String name) {
        JSONArray rows = db.optJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            try {
                db.put(name, rows);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return rows;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int http = 200;
        String out;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().substring(PATH.length());
            if (method.equals("GET") && path.startsWith("files/")) {
                byte[] data = files.get(path.substring(6));
                if (data == null) send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            JSONObject reply;
            if (method.equals("POST") && path.equals("users")) reply = login(new JSONObject(body));
            else if (!authorised(ex.getRequestHeaders())) reply = reply(path.equals("jobs/search") ? 406 : 401, "Invalid SecretKey");
            else if (method.equals("PUT") && path.equals("users/resetpassword")) reply = resetPassword(new JSONObject(body));
            else if (method.equals("GET") && path.startsWith("userpermission/")) reply = permission(path.substring(15));
            else if (method.equals("GET") && MASTER.contains(path)) reply = master(path, query);
            else if (method.equals("POST") && path.equals("dutyinoutdetails")) reply = duty(new JSONObject(body));
            else if (method.equals("POST") && path.equals("datausagedetails")) reply = dataUsage(new JSONArray(body.isEmpty() ? "[]" : body));
            else if (method.equals("POST") && path.equals("jobs")) reply = createJob(new JSONObject(body));
            else if (method.equals("POST") && path.equals("jobs/search")) reply = searchJobs(new JSONObject(body));
            else if (method.equals("POST") && path.equals("jobs/cancel")) reply = cancelJob(new JSONObject(body));
            else if (method.equals("PUT") && path.startsWith("jobs/toschedule/")) reply = toSchedule(Integer.parseInt(path.substring(16)), new JSONObject(body));
            else if (method.equals("PUT") && path.startsWith("jobs/")) reply = updateMembers(Integer.parseInt(path.substring(5)), new JSONObject(body));
            else if (method.equals("POST") && path.equals("punchingdetails/multiple")) reply = punch(new JSONArray(body));
            else if (method.equals("POST") && path.equals("reports/search")) reply = searchReports(query);
            else if (method.equals("POST") && path.equals("reports")) reply = postReport(new JSONObject(body));
            else reply = reply(404, "Not Found");
            int code = reply.getInt("response_code");
            if (code == 404) http = code;
            out = reply.toString();
        } catch (Exception e) {
            http = 500;
            out = "{\"response_code\":500,\"response_message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        send(ex, http, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- users

    private JSONObject login(JSONObject in) throws Exception {
        JSONObject user = find("users", "employeeId", in.optString("employeeId"));
        if (user == null || !user.optString("password").equals(in.optString("password"))) {
            return reply(401, "Invalid Employee Id or Password");
        }
        user.put("apikey", UUID.randomUUID().toString().replace("-", ""));
        user.put("firebase_token", in.optString("firebase_token")).put("device_id", in.optString("device_id"));
        JSONObject out = pick(user, "userId", "employeeId", "userName", "email", "phoneNumber", "designation", "department", "dutyStatus", "isFirst");
        out.put("profilePicture", user.optString("profilePicture").isEmpty() ? "" : baseUrl() + user.getString("profilePicture"));
        return reply(200, "Login Successful").put("apikey", user.getString("apikey")).put("users", out);
    }

    private JSONObject resetPassword(JSONObject in) throws Exception {
        JSONObject user = find("users", "employeeId", in.optString("EmployeeId"));
        if (user == null || !user.optString("password").equals(in.optString("password"))) {
            return reply(401, "Old Password is Incorrect");
        }
        user.put("password", in.getString("resetpassword")).put("isFirst", 0);
        return reply(200, "Password Changed Successfully");
    }

    private JSONObject permission(String userId) throws Exception {
        JSONObject user = find("users", "userId", userId);
        if (user == null) return reply(204, "No User Found");
        return reply(200, "Success").put("userPermission", user.getJSONArray("permissions"))
                .put("dutystatus", new JSONObject().put("rrStaus", user.getString("dutyStatus")))
                .put("mapPermission", new JSONObject().put("rrMap", user.getString("map")));
    }

    private JSONObject duty(JSONObject in) throws Exception {
        JSONObject user = find("users", "userId", in.optString("UserId"));
        String status = user.optString("dutyStatus").equals("ACTIVE") ? "INACTIVE" : "ACTIVE";
        user.put("dutyStatus", status);
        table("dutyinoutdetails").put(in.put("Status", status));
        return reply(200, "Duty Status Changed").put("status", status);
    }

    private JSONObject dataUsage(JSONArray rows) throws Exception {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i).put("dataUsageDetailsId", nextId++);
            table("datausagedetails").put(row);
            ids.put(new JSONObject().put("localId", row.opt("localId")).put("dataUsageDetailsId", row.get("dataUsageDetailsId")));
        }
        return reply(200, "Success").put("data_usage_details", ids);
    }

    /** GET customers|projects|sites|jobtypes|users|equipments?Page=&PageSize=[&ModifiedFrom=]. */
    private JSONObject master(String name, Map<String, String> query) throws Exception {
        int page = Integer.parseInt(query.getOrDefault("Page", "1"));
        int size = Integer.parseInt(query.getOrDefault("PageSize", "200"));
        String from = query.get("ModifiedFrom");
        JSONArray rows = table(name), hits = new JSONArray(), pageRows = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (from == null || row.optString("modifiedDate").compareTo(from) >= 0) {
                hits.put(name.equals("users") ? pick(row, "userId", "employeeId", "userName", "modifiedDate") : row);
            }
        }
        for (int i = (page - 1) * size; i < Math.min(hits.length(), page * size); i++) pageRows.put(hits.get(i));
        return reply(200, "Success").put("page", page).put("pagesize", size).put("records", pageRows.length())
                .put("recordsTotal", hits.length()).put(name, pageRows);
    }

    // ---------------------------------------------------------------- jobs

    private JSONObject createJob(JSONObject in) throws Exception {
        String status = in.optString("JobStatus", "SCHEDULED");
        JSONObject job = new JSONObject().put("jobId", nextId++).put("jobOwnerId", in.getInt("JobOwnerId"))
                .put("customerId", in.getInt("CustomerId")).put("projectId", in.getInt("ProjectId")).put("siteId", in.getInt("SiteId"))
                .put("customersName", name("customers", "customersId", in.get("CustomerId"), "customersName"))
                .put("projectsName", name("projects", "projectsId", in.get("ProjectId"), "projectsName"))
                .put("siteName", name("sites", "siteId", in.get("SiteId"), "siteName"))
                .put("jobType", in.getInt("JobType")).put("jobDescription", in.optString("JobDescription")).put("jobStatus", status)
                .put("scheduleStartDate", in.getLong("ScheduleStartDate") / 1000).put("scheduleEndDate", in.getLong("ScheduleEndDate") / 1000)
                .put("createdBy", in.optInt("CreatedBy"));
        JSONObject entry = new JSONObject().put("jobs", job).put("jobMembers", new JSONArray()).put("jobEquipments", new JSONArray());
        addMember(entry, in.getInt("JobOwnerId"), 1, status);
        JSONArray members = in.optJSONArray("JobMembers"), equipments = in.optJSONArray("JobEquipments");
        for (int i = 0; members != null && i < members.length(); i++) {
            addMember(entry, members.getJSONObject(i).getInt("MemberId"), 2, status);
        }
        for (int i = 0; equipments != null && i < equipments.length(); i++) {
            entry.getJSONArray("jobEquipments").put(new JSONObject().put("equipmentId", equipments.getJSONObject(i).getInt("EquipmentId")));
        }
        table("jobs").put(entry);
        return reply(200, "Job Created Successfully").put("jobId", job.getInt("jobId"));
    }

    /**
     * By JobId, or by the member UserId, the member's jobStatus list and the day of
     * scheduleStartDate against the first 10 characters (yyyy-MM-dd) of ScheduleStartFrom/To.
     */
    private JSONObject searchJobs(JSONObject in) throws Exception {
        int jobId = in.optInt("JobId");
        List<String> statuses = List.of(in.optString("JobStatus").split(","));
        String from = day(in.optString("ScheduleStartFrom")), to = day(in.optString("ScheduleStartTo"));
        JSONArray jobs = table("jobs"), hits = new JSONArray();
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject entry = jobs.getJSONObject(i), job = entry.getJSONObject("jobs");
            JSONObject member = member(entry, in.optInt("UserId"));
            String start = new SimpleDateFormat("yyyy-MM-dd").format(new Date(job.getLong("scheduleStartDate") * 1000));
            if (jobId > 0 ? job.getInt("jobId") == jobId
                    : member != null && statuses.contains(member.getString("jobStatus"))
                    && (from.isEmpty() || start.compareTo(from) >= 0) && (to.isEmpty() || start.compareTo(to) <= 0)) {
                hits.put(entry);
            }
        }
        return reply(hits.length() > 0 ? 200 : 204, hits.length() > 0 ? "Success" : "No Jobs Found").put("jobs", hits);
    }

    private JSONObject cancelJob(JSONObject in) throws Exception {
        JSONObject entry = job(in.getInt("JobId"));
        if (entry == null || entry.getJSONObject("jobs").getInt("jobOwnerId") != in.optInt("JobUserId")) {
            return reply(403, "Only the Job Owner can cancel this Job");
        }
        entry.getJSONObject("jobs").put("jobStatus", "CANCELLED");
        JSONArray members = entry.getJSONArray("jobMembers");
        for (int i = 0; i < members.length(); i++) members.getJSONObject(i).put("jobStatus", "CANCELLED");
        return reply(200, "Job Cancelled");
    }

    private JSONObject toSchedule(int jobId, JSONObject in) throws Exception {
        JSONObject entry = job(jobId);
        if (entry == null || entry.getJSONObject("jobs").getInt("jobOwnerId") != in.optInt("UserId")) {
            return reply(403, "Only the Job Owner can schedule this Job");
        }
        entry.getJSONObject("jobs").put("jobStatus", "SCHEDULED").put("scheduleStartDate", in.getLong("ScheduleStartDate") / 1000)
                .put("scheduleEndDate", in.getLong("ScheduleEndDate") / 1000);
        JSONArray members = entry.getJSONArray("jobMembers");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("jobStatus").equals("UNSCHEDULED")) members.getJSONObject(i).put("jobStatus", "SCHEDULED");
        }
        return reply(200, "Job Scheduled");
    }

    /**
     * PUT jobs/{jobId}: JobMembers with Status "" are added, with "DISABLED" removed; JobEquipments
     * (keys read either case, as the app sends the job's own and the picker's entries) becomes the
     * job's equipment.
     */
    private JSONObject updateMembers(int jobId, JSONObject in) throws Exception {
        JSONObject entry = job(jobId);
        if (entry == null) return reply(404, "Not Found");
        String status = entry.getJSONObject("jobs").getString("jobStatus");
        JSONArray changes = in.getJSONArray("JobMembers"), members = entry.getJSONArray("jobMembers"), lines = new JSONArray();
        for (int i = 0; i < changes.length(); i++) {
            int userId = changes.getJSONObject(i).getInt("MemberId");
            String name = name("users", "userId", userId, "userName");
            if (changes.getJSONObject(i).optString("Status").equals("DISABLED")) {
                JSONObject member = member(entry, userId);
                for (int j = 0; j < members.length(); j++) if (members.get(j) == member) members.remove(j);
                lines.put(name + (member != null ? " removed from the Job" : " is not a member of the Job"));
            } else {
                lines.put(name + (addMember(entry, userId, 2, status) ? " added to the Job" : " is already a member of the Job"));
            }
        }
        JSONArray equipments = in.optJSONArray("JobEquipments"), held = new JSONArray();
        for (int i = 0; equipments != null && i < equipments.length(); i++) {
            JSONObject piece = equipments.getJSONObject(i);
            int equipmentId = piece.has("EquipmentId") ? piece.getInt("EquipmentId") : piece.getInt("equipmentId");
            if (find(entry.getJSONArray("jobEquipments"), "equipmentId", equipmentId) == null) {
                lines.put(name("equipments", "equipmentId", equipmentId, "equipmentName") + " added to the Job");
            }
            held.put(new JSONObject().put("equipmentId", equipmentId));
        }
        if (equipments != null) entry.put("jobEquipments", held);
        return reply(200, "Job Updated").put("member_response", lines);
    }

    /**
     * IN and RESUME make the member PROGRESSING, PAUSE makes it PAUSE, OUT makes it COMPLETED when
     * the job's report is CLOSED and UNREPORTED otherwise. The owner's OUT while another member is
     * PROGRESSING or PAUSE answers 405 unless IsForceOutAll is 1, which punches those out too.
     */
    private JSONObject punch(JSONArray punches) throws Exception {
        for (int i = 0; i < punches.length(); i++) {
            JSONObject in = punches.getJSONObject(i), entry = job(in.getInt("JobId"));
            JSONObject member = entry == null ? null : find(entry.getJSONArray("jobMembers"), "jobUserId", in.optInt("JobUserId"));
            if (member == null && entry != null) member = member(entry, in.optInt("UserId"));
            if (member == null) return reply(404, "Not Found");
            String type = in.getString("PunchingType");
            if (type.equals("OUT")) {
                JSONObject report = find("reports", "jobId", in.getInt("JobId"));
                String done = report != null && report.optString("reportStatus").equals("CLOSED") ? "COMPLETED" : "UNREPORTED";
                JSONArray members = entry.getJSONArray("jobMembers");
                for (int j = 0; member.getInt("roleId") == 1 && j < members.length(); j++) {
                    JSONObject other = members.getJSONObject(j);
                    if (other != member && List.of("PROGRESSING", "PAUSE").contains(other.getString("jobStatus"))) {
                        if (in.optInt("IsForceOutAll") != 1) {
                            return reply(405, "Other members are still working on this Job. Do you want to punch out all of them?");
                        }
                        other.put("jobStatus", done);
                    }
                }
                member.put("jobStatus", done);
            } else {
                member.put("jobStatus", type.equals("PAUSE") ? "PAUSE" : "PROGRESSING");
            }
            table("punchingdetails").put(in);
        }
        return reply(200, "Punching Saved Successfully");
    }

    // ---------------------------------------------------------------- reports

    /** POST reports/search?JobId=&MemberId=&SynchedDate=: images changed after SynchedDate (ms). */
    private JSONObject searchReports(Map<String, String> query) throws Exception {
        JSONObject report = find("reports", "jobId", query.get("JobId"));
        JSONArray response = new JSONArray();
        if (report != null) {
            long since;
            try {
                since = Long.parseLong(query.get("SynchedDate"));
            } catch (NumberFormatException e) {
                since = 0;
            }
            JSONArray images = table("reportImages"), changed = new JSONArray();
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                if (image.getInt("reportId") == report.getInt("reportId") && image.getLong("modifiedDate") > since) changed.put(image);
            }
            response.put(new JSONObject().put("report", report).put("reportImages", changed));
        }
        return reply(200, "Success").put("response", response);
    }

    private JSONObject postReport(JSONObject in) throws Exception {
        JSONObject fields = in.getJSONObject("Report");
        long now = System.currentTimeMillis();
        JSONObject report = find("reports", "jobId", fields.getInt("JobId"));
        if (report == null) {
            report = new JSONObject().put("reportId", nextId++).put("jobId", fields.getInt("JobId")).put("createdDate", now);
            table("reports").put(report);
        }
        report.put("memberId", fields.optInt("MemberId")).put("description", fields.optString("Description"))
                .put("reportStatus", fields.optString("ReportStatus")).put("modifiedDate", now);
        JSONArray changes = in.optJSONArray("ReportsImages"), done = new JSONArray();
        String message = report.getString("reportStatus").equals("CLOSED") ? "Report Closed" : "Report Submitted";
        for (int i = 0; changes != null && i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            String action = change.optString("Action");
            JSONObject image = action.equals("INSERT") ? null : find("reportImages", "imageId", change.optInt("ImageId"));
            if (image == null) {
                if (action.equals("DELETE")) continue;
                image = new JSONObject().put("imageId", nextId++).put("reportId", report.getInt("reportId")).put("createdDate", now);
                image.put("file", baseUrl() + "files/image" + image.getInt("imageId") + ".jpg");
                table("reportImages").put(image);
            }
            image.put("mobLocId", change.has("MobLocId") ? change.getInt("MobLocId") : change.optInt("LocalId")).put("modifiedDate", now);
            if (action.equals("DELETE")) {
                image.put("status", -1);
                message = "Image Deleted";
            } else {
                image.put("status", 1).put("imageClass", change.optString("ImageClass")).put("tagName", change.optString("TagName"));
                if (!change.optString("File").isEmpty()) {
                    files.put("image" + image.getInt("imageId") + ".jpg", Base64.getMimeDecoder().decode(change.getString("File")));
                }
            }
            done.put(image);
        }
        JSONObject entry = job(report.getInt("jobId"));
        if (entry != null && report.getString("reportStatus").equals("CLOSED")) {
            JSONArray members = entry.getJSONArray("jobMembers");
            for (int i = 0; i < members.length(); i++) {
                if (members.getJSONObject(i).getString("jobStatus").equals("UNREPORTED")) members.getJSONObject(i).put("jobStatus", "COMPLETED");
            }
        }
        return reply(200, message).put("report", report).put("reportImages", done);
    }

    // ---------------------------------------------------------------- helpers

    /** SecretKey must be the lower-case hex MD5 of the user's apikey + TimeStamp + UserId. */
    private boolean authorised(Headers headers) throws Exception {
        JSONObject user = find("users", "userId", headers.getFirst("UserId"));
        String key = user == null ? null : user.optString("apikey", null);
        if (key == null) return false;
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest((key + headers.getFirst("TimeStamp") + headers.getFirst("UserId")).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5)).equals(headers.getFirst("SecretKey"));
    }

    private JSONObject job(int jobId) throws JSONException {
        JSONArray jobs = table("jobs");
        for (int i = 0; i < jobs.length(); i++) {
            if (jobs.getJSONObject(i).getJSONObject("jobs").getInt("jobId") == jobId) return jobs.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject member(JSONObject entry, int userId) throws JSONException {
        return find(entry.getJSONArray("jobMembers"), "memberId", userId);
    }

    private boolean addMember(JSONObject entry, int userId, int roleId, String status) throws JSONException {
        if (member(entry, userId) != null) return false;
        entry.getJSONArray("jobMembers").put(new JSONObject().put("jobUserId", nextId++).put("memberId", userId)
                .put("jobStatus", status).put("roleId", roleId));
        return true;
    }

    private JSONObject find(String table, String key, Object value) throws JSONException {
        return find(table(table), key, value);
    }

    private static JSONObject find(JSONArray rows, String key, Object value) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(String.valueOf(value))) return rows.getJSONObject(i);
        }
        return null;
    }

    private String name(String table, String key, Object value, String field) throws JSONException {
        JSONObject row = find(table, key, value);
        return row == null ? "" : row.optString(field);
    }

    private static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) out.put(key, row.opt(key));
        return out;
    }

    private static String day(String date) {
        return date.length() >= 10 ? date.substring(0, 10) : "";
    }

    private static JSONObject reply(int code, String message) throws JSONException {
        return new JSONObject().put("response_code", code).put("response_message", message);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
