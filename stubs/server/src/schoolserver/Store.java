/*
 * A stand-in for the school REST server, written for this project's tests and start.
 *
 * Store is its in-memory model: schools, accounts, classes, attendance records, uploaded files,
 * session tokens and the one-time codes it "mails". Every answer is computed here from that
 * state; SchoolServer only carries requests in and JSON out.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The state and the rules of the stand-in server. Every public operation is synchronized, so the
 * HTTP threads see one consistent store. An operation that cannot answer 200 throws {@link Fail}.
 */
public class Store {

    static final String SUPER_ADMIN = "super-admin";
    static final String ADMIN = "admin";
    static final String TEACHER = "teacher";
    static final String STUDENT = "student";

    private static final long HOUR = 60L * 60L * 1000L;

    /** An answer other than 200: the HTTP code and the message sent as {"message": ...}. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A file part of a multipart request; filename is empty when the app sent no file. */
    public static class Upload {
        String filename = "";
        String contentType = "application/octet-stream";
        byte[] bytes = new byte[0];
    }

    /** A school; customization is the JSON text with "custom_fields_customization". */
    static class School {
        int id;
        String uuid;
        String name;
        String email;
        String phoneNumber;
        String logo = "";
        String customization = "{}";
        long createdDate;
    }

    /** An account of any role; extraFields is the JSON text the app sent (students keep class_id there). */
    static class User {
        int id;
        String uuid;
        int schoolId;
        String role;
        String email;
        String password;
        String firstName = "";
        String lastName = "";
        String phoneNumber = "";
        String logo = "";
        String extraFields = "{}";
        String rollNumber = "";
        long createdDate;
    }

    /** A class; teacherId is -1 when it has no class teacher. */
    static class SchoolClass {
        int id;
        String uuid;
        int schoolId;
        String name;
        int teacherId = -1;
        long createdDate;
    }

    /** One class's attendance for one day; day is the start of that day in epoch milliseconds. */
    static class Attendance {
        int schoolId;
        int classId;
        long day;
        long takenAt;
        List<Integer> present = new ArrayList<Integer>();
        List<Integer> absent = new ArrayList<Integer>();
    }

    /** An uploaded file, served back at files/&lt;name&gt;. */
    static class StoredFile {
        String contentType;
        byte[] bytes;
    }

    private final List<School> schools = new ArrayList<School>();
    private final List<User> users = new ArrayList<User>();
    private final List<SchoolClass> classes = new ArrayList<SchoolClass>();
    private final List<Attendance> attendance = new ArrayList<Attendance>();
    private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, String> otps = new HashMap<String, String>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final Map<String, String> lastPasswords = new HashMap<String, String>();
    private final List<String> seededSignIns = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private boolean forceUpdate = false;
    private String appVersion = "1.0";

    /**
     * Loads the seed file. Dates in it are whole days back from today, so the attendance always
     * ends today whenever the server starts.
     */
    static Store load(InputStream in) {
        Store store = new Store();
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        long today = dayStart(System.currentTimeMillis());
        for (JsonElement e : seed.getAsJsonArray("schools")) {
            JsonObject o = e.getAsJsonObject();
            School s = new School();
            s.id = o.get("id").getAsInt();
            s.uuid = UUID.randomUUID().toString();
            s.name = o.get("name").getAsString();
            s.email = o.get("email").getAsString();
            s.phoneNumber = str(o, "phone_number");
            s.customization = o.has("extra_fields") ? o.get("extra_fields").toString() : "{}";
            s.createdDate = addDays(today, -o.get("created_days_ago").getAsInt()) + 9 * HOUR;
            store.schools.add(s);
            store.nextId = Math.max(store.nextId, s.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.uuid = UUID.randomUUID().toString();
            u.schoolId = o.get("school_id").getAsInt();
            u.role = o.get("role").getAsString();
            u.email = o.get("email").getAsString();
            u.password = o.get("password").getAsString();
            u.firstName = str(o, "first_name");
            u.lastName = str(o, "last_name");
            u.phoneNumber = str(o, "phone_number");
            u.rollNumber = str(o, "roll_number");
            u.extraFields = o.has("extra_fields") ? o.get("extra_fields").toString() : "{}";
            u.createdDate = addDays(today, -o.get("created_days_ago").getAsInt()) + 10 * HOUR;
            store.users.add(u);
            store.nextId = Math.max(store.nextId, u.id + 1);
            store.seededSignIns.add(String.format("%-12s %-34s %-11s %s %s", u.role, u.email, u.password,
                    u.firstName, u.lastName).trim());
        }
        for (JsonElement e : seed.getAsJsonArray("classes")) {
            JsonObject o = e.getAsJsonObject();
            SchoolClass c = new SchoolClass();
            c.id = o.get("id").getAsInt();
            c.uuid = UUID.randomUUID().toString();
            c.schoolId = o.get("school_id").getAsInt();
            c.name = o.get("name").getAsString();
            c.teacherId = o.has("teacher_id") ? o.get("teacher_id").getAsInt() : -1;
            c.createdDate = addDays(today, -o.get("created_days_ago").getAsInt()) + 11 * HOUR;
            store.classes.add(c);
            store.nextId = Math.max(store.nextId, c.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("attendance")) {
            JsonObject o = e.getAsJsonObject();
            Attendance a = new Attendance();
            a.classId = o.get("class_id").getAsInt();
            a.schoolId = store.findClass(a.classId).schoolId;
            a.day = addDays(today, -o.get("days_ago").getAsInt());
            a.takenAt = a.day + 9 * HOUR;
            for (JsonElement id : o.getAsJsonArray("present")) {
                a.present.add(id.getAsInt());
            }
            for (JsonElement id : o.getAsJsonArray("absent")) {
                a.absent.add(id.getAsInt());
            }
            store.attendance.add(a);
        }
        return store;
    }

    /** One line per seeded account: role, email, password and name. */
    synchronized List<String> seededSignIns() {
        return new ArrayList<String>(seededSignIns);
    }

    /** The last one-time code mailed to this email, or null. */
    synchronized String lastCode(String email) {
        return lastCodes.get(email.toLowerCase());
    }

    /** The sign-in password mailed to this email when an account was created for it, or null. */
    synchronized String lastPassword(String email) {
        return lastPasswords.get(email.toLowerCase());
    }

    /** The android_app_settings sent with attendance answers (tests change them). */
    synchronized void setAndroidAppSettings(boolean forceUpdate, String version) {
        this.forceUpdate = forceUpdate;
        this.appVersion = version;
    }

    /** An uploaded file by its served name, or null. */
    synchronized StoredFile file(String name) {
        return files.get(name);
    }

    // ---------------------------------------------------------------- sign-in and passwords

    /**
     * POST login {username, password, id?}. When several accounts share the email and password and
     * no id is sent, the first one is signed in and all of them are listed in "users".
     */
    synchronized JsonObject login(JsonObject body, String fileBase) {
        String username = str(body, "username").trim();
        String password = str(body, "password");
        if (username.isEmpty() || password.isEmpty()) {
            throw new Fail(400, "Please enter your email and password");
        }
        List<User> matches = new ArrayList<User>();
        for (User u : users) {
            if (u.email.equalsIgnoreCase(username) && u.password.equals(password)) {
                matches.add(u);
            }
        }
        if (matches.isEmpty()) {
            throw new Fail(400, "Invalid email or password");
        }
        User chosen = matches.get(0);
        boolean withId = body.has("id") && !body.get("id").isJsonNull();
        if (withId) {
            int id = intOf(body.get("id"), "id");
            chosen = null;
            for (User u : matches) {
                if (u.id == id) {
                    chosen = u;
                }
            }
            if (chosen == null) {
                throw new Fail(400, "These credentials do not belong to account " + id);
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, chosen.id);
        JsonObject out = new JsonObject();
        out.addProperty("message", "Welcome " + fullName(chosen));
        out.addProperty("token", token);
        out.add("role", roleJson(chosen.role));
        out.add("user", userJson(chosen, fileBase));
        if (!withId && matches.size() > 1) {
            JsonArray list = new JsonArray();
            for (User u : matches) {
                JsonObject row = new JsonObject();
                row.addProperty("id", u.id);
                row.addProperty("first_name", u.firstName);
                row.addProperty("last_name", u.lastName);
                row.add("role", roleJson(u.role));
                list.add(row);
            }
            out.add("users", list);
        }
        return out;
    }

    /** POST users/forgot_password {email}: makes a one-time code and "mails" it. */
    synchronized JsonObject forgotPassword(JsonObject body) {
        String email = str(body, "email").trim();
        if (email.isEmpty()) {
            throw new Fail(400, "Please enter your email");
        }
        if (usersByEmail(email).isEmpty()) {
            throw new Fail(400, "No account found with email " + email);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(email.toLowerCase(), code);
        lastCodes.put(email.toLowerCase(), code);
        mail(email, "Your one-time code", code);
        return message("A one-time code was sent to " + email);
    }

    /**
     * POST users/reset_password {email, otp, password}: with the code last mailed to that email,
     * sets the new password of every account that signs in with the email.
     */
    synchronized JsonObject resetPassword(JsonObject body) {
        String email = str(body, "email").trim();
        String otp = str(body, "otp").trim();
        String password = str(body, "password");
        if (email.isEmpty() || otp.isEmpty()) {
            throw new Fail(400, "Please enter the email and the one-time code");
        }
        if (password.isEmpty()) {
            throw new Fail(400, "Please enter a new password");
        }
        String expected = otps.get(email.toLowerCase());
        if (expected == null || !expected.equals(otp)) {
            throw new Fail(400, "The one-time code is wrong or has expired");
        }
        otps.remove(email.toLowerCase());
        for (User u : usersByEmail(email)) {
            u.password = password;
        }
        return message("Your password has been reset. Please sign in with the new password.");
    }

    /** POST users/{uuid}/reset_password {old_password, password}: the signed-in user's own password. */
    synchronized JsonObject changePassword(String token, String uuid, JsonObject body) {
        User me = auth(token);
        if (!me.uuid.equals(uuid)) {
            throw new Fail(403, "You can only change your own password");
        }
        String oldPassword = str(body, "old_password");
        String password = str(body, "password");
        if (!me.password.equals(oldPassword)) {
            throw new Fail(400, "The old password is not correct");
        }
        if (password.isEmpty()) {
            throw new Fail(400, "Please enter a new password");
        }
        me.password = password;
        return message("Your password has been changed");
    }

    // ---------------------------------------------------------------- super-admin

    /** GET accounts: every school, for the super-admin. */
    synchronized JsonObject accounts(String token, String fileBase) {
        requireRole(auth(token), SUPER_ADMIN);
        JsonArray data = new JsonArray();
        for (School s : schools) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("uuid", s.uuid);
            o.addProperty("name", s.name);
            o.addProperty("email", s.email);
            o.addProperty("phone_number", s.phoneNumber);
            o.addProperty("logo", url(fileBase, s.logo));
            o.addProperty("created_date", s.createdDate);
            data.add(o);
        }
        return list(data);
    }

    /**
     * POST register (multipart email, name, phone_number, extra_fields, file): creates the school
     * and its admin account, gives every customization item a uuid, and mails the admin's password.
     */
    synchronized JsonObject register(String token, Map<String, String> fields, Upload file) {
        requireRole(auth(token), SUPER_ADMIN);
        String name = field(fields, "name");
        String email = field(fields, "email");
        if (name.isEmpty()) {
            throw new Fail(400, "Please enter the school name");
        }
        checkEmail(email);
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email) && ADMIN.equals(u.role)) {
                throw new Fail(400, "A school with email " + email + " is already registered");
            }
        }
        String customization = "{}";
        if (!field(fields, "extra_fields").isEmpty()) {
            JsonObject root = jsonObject(field(fields, "extra_fields"), "extra_fields");
            if (root.has("custom_fields_customization")) {
                for (JsonElement role : root.getAsJsonArray("custom_fields_customization")) {
                    JsonObject roleObject = role.getAsJsonObject();
                    if (!roleObject.has("customization")) {
                        continue;
                    }
                    for (JsonElement item : roleObject.getAsJsonArray("customization")) {
                        JsonObject itemObject = item.getAsJsonObject();
                        if (!itemObject.has("uuid")) {
                            itemObject.addProperty("uuid", UUID.randomUUID().toString());
                        }
                    }
                }
            }
            customization = root.toString();
        }
        School s = new School();
        s.id = nextId++;
        s.uuid = UUID.randomUUID().toString();
        s.name = name;
        s.email = email;
        s.phoneNumber = field(fields, "phone_number");
        s.customization = customization;
        s.logo = saveFile(file);
        s.createdDate = System.currentTimeMillis();
        schools.add(s);

        User admin = newUser(s.id, ADMIN, email);
        admin.firstName = name;
        admin.phoneNumber = s.phoneNumber;
        admin.logo = s.logo;
        users.add(admin);
        return message("School " + name + " is registered. The admin's sign-in details were mailed to " + email);
    }

    // ---------------------------------------------------------------- users of a school

    /** GET users?role_name=teacher|student[&amp;extra_fields.class_id=N]: the school's accounts of that role. */
    synchronized JsonObject listUsers(String token, Map<String, String> query, String fileBase) {
        User me = member(token);
        String role = query.containsKey("role_name") ? query.get("role_name") : "";
        if (!TEACHER.equals(role) && !STUDENT.equals(role)) {
            throw new Fail(400, "role_name must be teacher or student");
        }
        int classId = -2;
        if (query.containsKey("extra_fields.class_id")) {
            classId = parseInt(query.get("extra_fields.class_id"), "extra_fields.class_id");
        }
        JsonArray data = new JsonArray();
        for (User u : users) {
            if (u.schoolId == me.schoolId && role.equals(u.role) && (classId == -2 || classIdOf(u) == classId)) {
                data.add(userJson(u, fileBase));
            }
        }
        return list(data);
    }

    /** GET users/{uuid}: {data: the account}, extra_fields as JSON text. */
    synchronized JsonObject getUser(String token, String uuid, String fileBase) {
        User me = member(token);
        JsonObject out = new JsonObject();
        out.add("data", userJson(userInSchool(me, uuid), fileBase));
        return out;
    }

    /**
     * POST users (multipart first_name, last_name, email, type, phone_number, extra_fields,
     * roll_number, file): a teacher or student of the admin's school; the password is mailed.
     */
    synchronized JsonObject createUser(String token, Map<String, String> fields, Upload file) {
        User me = admin(token);
        String role = field(fields, "type");
        if (!TEACHER.equals(role) && !STUDENT.equals(role)) {
            throw new Fail(400, "type must be teacher or student");
        }
        String firstName = field(fields, "first_name");
        String email = field(fields, "email");
        if (firstName.isEmpty()) {
            throw new Fail(400, "Please enter the first name");
        }
        checkEmail(email);
        checkEmailFree(email, role, null);
        String extra = fields.containsKey("extra_fields") && !field(fields, "extra_fields").isEmpty()
                ? jsonObject(field(fields, "extra_fields"), "extra_fields").toString() : "{}";
        String rollNumber = STUDENT.equals(role) ? field(fields, "roll_number") : "";
        if (STUDENT.equals(role)) {
            User probe = new User();
            probe.id = -1;
            probe.schoolId = me.schoolId;
            probe.extraFields = extra;
            probe.rollNumber = rollNumber;
            checkStudentClass(probe);
        }
        User u = newUser(me.schoolId, role, email);
        u.firstName = firstName;
        u.lastName = field(fields, "last_name");
        u.phoneNumber = field(fields, "phone_number");
        u.extraFields = extra;
        u.rollNumber = rollNumber;
        u.logo = saveFile(file);
        users.add(u);
        return message(capital(role) + " " + fullName(u) + " is created. The sign-in details were mailed to " + email);
    }

    /**
     * PUT users/{uuid} (multipart): changes the parts that were sent; a file part with a name
     * replaces the photo, and extra_fields replaces the stored JSON text.
     */
    synchronized JsonObject updateUser(String token, String uuid, Map<String, String> fields, Upload file) {
        User me = admin(token);
        User u = userInSchool(me, uuid);
        if (!TEACHER.equals(u.role) && !STUDENT.equals(u.role)) {
            throw new Fail(400, "Only teachers and students can be changed here");
        }
        String firstName = fields.containsKey("first_name") ? field(fields, "first_name") : u.firstName;
        String email = fields.containsKey("email") ? field(fields, "email") : u.email;
        if (firstName.isEmpty()) {
            throw new Fail(400, "Please enter the first name");
        }
        checkEmail(email);
        checkEmailFree(email, u.role, u);
        String extra = u.extraFields;
        if (fields.containsKey("extra_fields") && !field(fields, "extra_fields").isEmpty()) {
            extra = jsonObject(field(fields, "extra_fields"), "extra_fields").toString();
        }
        String rollNumber = fields.containsKey("roll_number") ? field(fields, "roll_number") : u.rollNumber;
        if (STUDENT.equals(u.role)) {
            User probe = new User();
            probe.id = u.id;
            probe.schoolId = u.schoolId;
            probe.extraFields = extra;
            probe.rollNumber = rollNumber;
            checkStudentClass(probe);
        }
        u.firstName = firstName;
        u.email = email;
        if (fields.containsKey("last_name")) {
            u.lastName = field(fields, "last_name");
        }
        if (fields.containsKey("phone_number")) {
            u.phoneNumber = field(fields, "phone_number");
        }
        u.extraFields = extra;
        u.rollNumber = rollNumber;
        String logo = saveFile(file);
        if (!logo.isEmpty()) {
            u.logo = logo;
        }
        return message(capital(u.role) + " " + fullName(u) + " is updated");
    }

    /**
     * DELETE users/{uuid}?force_execution=: a class teacher or a student with attendance is only
     * deleted with force; without it the answer is a warning and nothing changes.
     */
    synchronized JsonObject deleteUser(String token, String uuid, boolean force) {
        User me = admin(token);
        User u = userInSchool(me, uuid);
        if (TEACHER.equals(u.role)) {
            List<String> names = new ArrayList<String>();
            for (SchoolClass c : classes) {
                if (c.teacherId == u.id) {
                    names.add(c.name);
                }
            }
            if (!names.isEmpty() && !force) {
                return warning(fullName(u) + " is the class teacher of " + join(names) + ". Delete anyway? "
                        + (names.size() == 1 ? "The class" : "Those classes") + " will have no class teacher.");
            }
            for (SchoolClass c : classes) {
                if (c.teacherId == u.id) {
                    c.teacherId = -1;
                }
            }
        } else if (STUDENT.equals(u.role)) {
            int days = 0;
            for (Attendance a : attendance) {
                if (a.present.contains(u.id) || a.absent.contains(u.id)) {
                    days++;
                }
            }
            if (days > 0 && !force) {
                return warning(fullName(u) + " has attendance on " + days + (days == 1 ? " day" : " days")
                        + ". Delete anyway? The student is removed from those records.");
            }
            for (Iterator<Attendance> it = attendance.iterator(); it.hasNext(); ) {
                Attendance a = it.next();
                a.present.remove(Integer.valueOf(u.id));
                a.absent.remove(Integer.valueOf(u.id));
                if (a.present.isEmpty() && a.absent.isEmpty()) {
                    it.remove();
                }
            }
        } else {
            throw new Fail(400, "Only teachers and students can be deleted");
        }
        users.remove(u);
        tokens.values().removeAll(Collections.singleton(u.id));
        JsonObject out = message(capital(u.role) + " " + fullName(u) + " is deleted");
        out.addProperty("warning", false);
        return out;
    }

    // ---------------------------------------------------------------- classes

    /** GET class[?teacher_id=N]: the school's classes, or those whose class teacher is N. */
    synchronized JsonObject listClasses(String token, Map<String, String> query) {
        User me = member(token);
        int teacherId = -2;
        if (query.containsKey("teacher_id")) {
            teacherId = parseInt(query.get("teacher_id"), "teacher_id");
        }
        JsonArray data = new JsonArray();
        for (SchoolClass c : classes) {
            if (c.schoolId == me.schoolId && (teacherId == -2 || c.teacherId == teacherId)) {
                data.add(classJson(c));
            }
        }
        return list(data);
    }

    /** POST class {name, teacher_id?}. */
    synchronized JsonObject createClass(String token, JsonObject body) {
        User me = admin(token);
        SchoolClass c = new SchoolClass();
        c.schoolId = me.schoolId;
        c.name = str(body, "name").trim();
        c.teacherId = body.has("teacher_id") && !body.get("teacher_id").isJsonNull()
                ? intOf(body.get("teacher_id"), "teacher_id") : -1;
        checkClass(c, null);
        c.id = nextId++;
        c.uuid = UUID.randomUUID().toString();
        c.createdDate = System.currentTimeMillis();
        classes.add(c);
        return message("Class " + c.name + " is created");
    }

    /** PUT class/{uuid} {name, teacher_id?}; without teacher_id the class teacher stays. */
    synchronized JsonObject updateClass(String token, String uuid, JsonObject body) {
        User me = admin(token);
        SchoolClass c = classInSchool(me, uuid);
        SchoolClass probe = new SchoolClass();
        probe.schoolId = c.schoolId;
        probe.name = str(body, "name").trim();
        probe.teacherId = body.has("teacher_id") && !body.get("teacher_id").isJsonNull()
                ? intOf(body.get("teacher_id"), "teacher_id") : c.teacherId;
        checkClass(probe, c);
        c.name = probe.name;
        c.teacherId = probe.teacherId;
        return message("Class " + c.name + " is updated");
    }

    /**
     * DELETE class/{uuid}?force_execution=: a class with students is only deleted with force; its
     * students are then left without a class and its attendance records go with it.
     */
    synchronized JsonObject deleteClass(String token, String uuid, boolean force) {
        User me = admin(token);
        SchoolClass c = classInSchool(me, uuid);
        List<User> students = studentsOf(c.id);
        if (!students.isEmpty() && !force) {
            return warning("Class " + c.name + " has " + students.size()
                    + (students.size() == 1 ? " student" : " students")
                    + ". Delete anyway? They will be left without a class.");
        }
        for (User s : students) {
            JsonObject extra = parseOrEmpty(s.extraFields);
            extra.addProperty("class_id", -1);
            s.extraFields = extra.toString();
        }
        for (Iterator<Attendance> it = attendance.iterator(); it.hasNext(); ) {
            if (it.next().classId == c.id) {
                it.remove();
            }
        }
        classes.remove(c);
        JsonObject out = message("Class " + c.name + " is deleted");
        out.addProperty("warning", false);
        return out;
    }

    // ---------------------------------------------------------------- attendance

    /** POST attendance {class_id, present[], absent[]}: today's record of the class, replacing an earlier one. */
    synchronized JsonObject takeAttendance(String token, JsonObject body) {
        User me = member(token);
        if (!ADMIN.equals(me.role) && !TEACHER.equals(me.role)) {
            throw new Fail(403, "Only teachers and the admin can take attendance");
        }
        if (!body.has("class_id")) {
            throw new Fail(400, "class_id is required");
        }
        SchoolClass c = findClass(intOf(body.get("class_id"), "class_id"));
        if (c == null || c.schoolId != me.schoolId) {
            throw new Fail(400, "Class not found");
        }
        List<Integer> present = ids(body, "present");
        List<Integer> absent = ids(body, "absent");
        if (present.isEmpty() && absent.isEmpty()) {
            throw new Fail(400, "No students were marked");
        }
        Set<Integer> inClass = new LinkedHashSet<Integer>();
        for (User s : studentsOf(c.id)) {
            inClass.add(s.id);
        }
        for (Integer id : present) {
            if (absent.contains(id)) {
                throw new Fail(400, "Student " + id + " is marked both present and absent");
            }
        }
        List<Integer> all = new ArrayList<Integer>(present);
        all.addAll(absent);
        for (Integer id : all) {
            if (!inClass.contains(id)) {
                throw new Fail(400, "Student " + id + " is not in class " + c.name);
            }
        }
        long now = System.currentTimeMillis();
        long today = dayStart(now);
        for (Iterator<Attendance> it = attendance.iterator(); it.hasNext(); ) {
            Attendance a = it.next();
            if (a.classId == c.id && a.day == today) {
                it.remove();
            }
        }
        Attendance a = new Attendance();
        a.schoolId = c.schoolId;
        a.classId = c.id;
        a.day = today;
        a.takenAt = now;
        a.present.addAll(present);
        a.absent.addAll(absent);
        attendance.add(a);
        return message("Attendance of class " + c.name + " is saved: " + present.size() + " present, "
                + absent.size() + " absent");
    }

    /**
     * GET attendance?days=N[&amp;class_id=C | &amp;student_id=S]: the last N days (today included), per
     * class, oldest day first; a day without a record is left out. data's totals are today's
     * figures for the scope, and total_students is the scope's current number of students.
     */
    synchronized JsonObject getAttendance(String token, Map<String, String> query) {
        User me = member(token);
        int days = query.containsKey("days") ? parseInt(query.get("days"), "days") : 7;
        if (days < 1) {
            throw new Fail(400, "days must be 1 or more");
        }
        long today = dayStart(System.currentTimeMillis());
        long from = addDays(today, -(days - 1));
        List<Attendance> window = new ArrayList<Attendance>();
        for (Attendance a : attendance) {
            if (a.schoolId == me.schoolId && a.day >= from && a.day <= today) {
                window.add(a);
            }
        }
        Collections.sort(window, new Comparator<Attendance>() {
            @Override
            public int compare(Attendance x, Attendance y) {
                return Long.compare(x.day, y.day);
            }
        });
        JsonArray details = new JsonArray();
        int totalPresent = 0;
        int totalAbsent = 0;
        int totalStudents = 0;
        if (query.containsKey("student_id")) {
            User s = findUser(parseInt(query.get("student_id"), "student_id"));
            if (s == null || s.schoolId != me.schoolId || !STUDENT.equals(s.role)) {
                throw new Fail(400, "Student not found");
            }
            JsonArray stats = new JsonArray();
            for (Attendance a : window) {
                int p = a.present.contains(s.id) ? 1 : 0;
                int ab = a.absent.contains(s.id) ? 1 : 0;
                if (p + ab == 0) {
                    continue;
                }
                stats.add(stat(a.day, p, ab, 1));
                if (a.day == today) {
                    totalPresent += p;
                    totalAbsent += ab;
                }
            }
            totalStudents = 1;
            addDetails(details, classIdOf(s), stats);
        } else if (query.containsKey("class_id")) {
            SchoolClass c = findClass(parseInt(query.get("class_id"), "class_id"));
            if (c == null || c.schoolId != me.schoolId) {
                throw new Fail(400, "Class not found");
            }
            int[] todayCounts = new int[2];
            addDetails(details, c.id, classStats(c.id, window, today, todayCounts));
            totalPresent = todayCounts[0];
            totalAbsent = todayCounts[1];
            totalStudents = studentsOf(c.id).size();
        } else {
            for (SchoolClass c : classes) {
                if (c.schoolId != me.schoolId) {
                    continue;
                }
                int[] todayCounts = new int[2];
                addDetails(details, c.id, classStats(c.id, window, today, todayCounts));
                totalPresent += todayCounts[0];
                totalAbsent += todayCounts[1];
            }
            for (User u : users) {
                if (u.schoolId == me.schoolId && STUDENT.equals(u.role)) {
                    totalStudents++;
                }
            }
        }
        JsonObject settings = new JsonObject();
        settings.addProperty("force_update", forceUpdate);
        settings.addProperty("version", appVersion);
        JsonObject data = new JsonObject();
        data.addProperty("total_students", totalStudents);
        data.addProperty("total_present", totalPresent);
        data.addProperty("total_absent", totalAbsent);
        data.add("details", details);
        JsonObject out = new JsonObject();
        out.add("android_app_settings", settings);
        out.add("data", data);
        return out;
    }

    /** The daily stats of one class in the window; today's present and absent go into todayOut. */
    private JsonArray classStats(int classId, List<Attendance> window, long today, int[] todayOut) {
        JsonArray stats = new JsonArray();
        for (Attendance a : window) {
            if (a.classId != classId) {
                continue;
            }
            stats.add(stat(a.day, a.present.size(), a.absent.size(), a.present.size() + a.absent.size()));
            if (a.day == today) {
                todayOut[0] = a.present.size();
                todayOut[1] = a.absent.size();
            }
        }
        return stats;
    }

    /** Adds {class_id, daily_stats} unless there are no stats. */
    private static void addDetails(JsonArray details, int classId, JsonArray stats) {
        if (stats.size() == 0) {
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("class_id", classId);
        o.add("daily_stats", stats);
        details.add(o);
    }

    private static JsonObject stat(long day, int present, int absent, int students) {
        JsonObject o = new JsonObject();
        o.addProperty("timestamp", day);
        o.addProperty("total_present", present);
        o.addProperty("total_absent", absent);
        o.addProperty("total_students", students);
        return o;
    }

    // ---------------------------------------------------------------- files

    /** Keeps an uploaded file and returns its served name, or "" when no file was sent. */
    private String saveFile(Upload file) {
        if (file == null || file.filename.isEmpty() || file.bytes.length == 0) {
            return "";
        }
        String ext = "";
        int dot = file.filename.lastIndexOf('.');
        if (dot >= 0 && file.filename.length() - dot <= 6) {
            ext = file.filename.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        }
        String name = UUID.randomUUID().toString() + ext;
        StoredFile stored = new StoredFile();
        stored.contentType = file.contentType.contains("*") ? guessType(ext) : file.contentType;
        stored.bytes = file.bytes;
        files.put(name, stored);
        return name;
    }

    private static String guessType(String ext) {
        String e = ext.toLowerCase();
        if (e.equals(".png")) {
            return "image/png";
        } else if (e.equals(".jpg") || e.equals(".jpeg")) {
            return "image/jpeg";
        } else if (e.equals(".gif")) {
            return "image/gif";
        } else if (e.equals(".webp")) {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- helpers

    /** The account behind a token; a missing or unknown token is a 403. */
    private User auth(String token) {
        if (token == null || token.isEmpty()) {
            throw new Fail(403, "Please sign in: no token was sent");
        }
        Integer id = tokens.get(token);
        User u = id == null ? null : findUser(id);
        if (u == null) {
            throw new Fail(403, "Your session has expired. Please sign in again.");
        }
        return u;
    }

    /** An account that belongs to a school (admin, teacher or student). */
    private User member(String token) {
        User u = auth(token);
        if (u.schoolId <= 0) {
            throw new Fail(403, "This account does not belong to a school");
        }
        return u;
    }

    /** The admin of a school. */
    private User admin(String token) {
        User u = member(token);
        requireRole(u, ADMIN);
        return u;
    }

    private static void requireRole(User u, String role) {
        if (!role.equals(u.role)) {
            throw new Fail(403, "Only the " + role + " can do this");
        }
    }

    /** A new account with a generated password, which is "mailed"; call it once the input is checked. */
    private User newUser(int schoolId, String role, String email) {
        User u = new User();
        u.id = nextId++;
        u.uuid = UUID.randomUUID().toString();
        u.schoolId = schoolId;
        u.role = role;
        u.email = email;
        u.password = newPassword();
        u.createdDate = System.currentTimeMillis();
        lastPasswords.put(email.toLowerCase(), u.password);
        mail(email, "Your " + role + " account: sign in with this email and the password", u.password);
        return u;
    }

    private String newPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** The stand-in for mail: the message goes to the console. */
    private static void mail(String to, String subject, String secret) {
        System.out.println("[mail] to " + to + " | " + subject + ": " + secret);
        System.out.flush();
    }

    private User findUser(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    private SchoolClass findClass(int id) {
        for (SchoolClass c : classes) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private User userInSchool(User me, String uuid) {
        for (User u : users) {
            if (u.uuid.equals(uuid) && u.schoolId == me.schoolId) {
                return u;
            }
        }
        throw new Fail(400, "User not found");
    }

    private SchoolClass classInSchool(User me, String uuid) {
        for (SchoolClass c : classes) {
            if (c.uuid.equals(uuid) && c.schoolId == me.schoolId) {
                return c;
            }
        }
        throw new Fail(400, "Class not found");
    }

    private List<User> usersByEmail(String email) {
        List<User> out = new ArrayList<User>();
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) {
                out.add(u);
            }
        }
        return out;
    }

    private List<User> studentsOf(int classId) {
        List<User> out = new ArrayList<User>();
        for (User u : users) {
            if (STUDENT.equals(u.role) && classIdOf(u) == classId) {
                out.add(u);
            }
        }
        return out;
    }

    /** A student's class_id from extra_fields (number or text), -1 when there is none. */
    private static int classIdOf(User u) {
        JsonObject extra = parseOrEmpty(u.extraFields);
        if (!extra.has("class_id") || !extra.get("class_id").isJsonPrimitive()) {
            return -1;
        }
        try {
            return (int) Double.parseDouble(extra.get("class_id").getAsString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The class_id of a student must name a class of the school, and a roll number is unique in its class. */
    private void checkStudentClass(User s) {
        int classId = classIdOf(s);
        if (classId == -1) {
            return;
        }
        SchoolClass c = findClass(classId);
        if (c == null || c.schoolId != s.schoolId) {
            throw new Fail(400, "Class not found");
        }
        if (s.rollNumber.isEmpty()) {
            return;
        }
        for (User other : studentsOf(classId)) {
            if (other.id != s.id && s.rollNumber.equals(other.rollNumber)) {
                throw new Fail(400, "Roll number " + s.rollNumber + " is already used in class " + c.name);
            }
        }
    }

    /** A class needs a name unique in its school, and teacher_id must be -1 or a teacher of the school. */
    private void checkClass(SchoolClass c, SchoolClass self) {
        if (c.name.isEmpty()) {
            throw new Fail(400, "Please enter the class name");
        }
        for (SchoolClass other : classes) {
            if (other != self && other.schoolId == c.schoolId && other.name.equalsIgnoreCase(c.name)) {
                throw new Fail(400, "Class " + c.name + " already exists");
            }
        }
        if (c.teacherId != -1) {
            User t = findUser(c.teacherId);
            if (t == null || t.schoolId != c.schoolId || !TEACHER.equals(t.role)) {
                throw new Fail(400, "Teacher not found");
            }
        }
    }

    private static void checkEmail(String email) {
        if (email.isEmpty()) {
            throw new Fail(400, "Please enter the email");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(400, "Please enter a valid email");
        }
    }

    /** Two accounts may share an email only if their roles differ. */
    private void checkEmailFree(String email, String role, User self) {
        for (User u : users) {
            if (u != self && u.email.equalsIgnoreCase(email) && u.role.equals(role)) {
                throw new Fail(400, "A " + role + " with email " + email + " already exists");
            }
        }
    }

    private JsonObject userJson(User u, String fileBase) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("uuid", u.uuid);
        o.addProperty("email", u.email);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("active", true);
        o.addProperty("type", u.role);
        String extra = u.extraFields;
        if (ADMIN.equals(u.role)) {
            for (School s : schools) {
                if (s.id == u.schoolId) {
                    extra = s.customization;
                }
            }
        }
        o.addProperty("extra_fields", extra);
        o.addProperty("phone_number", u.phoneNumber);
        o.addProperty("logo", url(fileBase, u.logo));
        o.addProperty("roll_number", u.rollNumber);
        o.addProperty("created_date", u.createdDate);
        return o;
    }

    private static JsonObject classJson(SchoolClass c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("uuid", c.uuid);
        o.addProperty("name", c.name);
        o.addProperty("created_date", c.createdDate);
        o.addProperty("teacher_id", c.teacherId);
        return o;
    }

    private static JsonObject roleJson(String role) {
        JsonObject o = new JsonObject();
        int id = SUPER_ADMIN.equals(role) ? 1 : ADMIN.equals(role) ? 2 : TEACHER.equals(role) ? 3 : 4;
        o.addProperty("id", id);
        o.addProperty("name", role);
        return o;
    }

    private static JsonObject list(JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("total", data.size());
        o.add("data", data);
        return o;
    }

    static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject warning(String message) {
        JsonObject o = message(message);
        o.addProperty("warning", true);
        return o;
    }

    private static String url(String fileBase, String name) {
        return name == null || name.isEmpty() ? "" : fileBase + name;
    }

    private static String fullName(User u) {
        return (u.firstName + " " + u.lastName).trim();
    }

    private static String capital(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String join(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sb.append(i == names.size() - 1 ? " and " : ", ");
            }
            sb.append(names.get(i));
        }
        return sb.toString();
    }

    /** A string member of a JSON body, "" when absent or null. */
    private static String str(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String field(Map<String, String> fields, String key) {
        String v = fields.get(key);
        return v == null ? "" : v.trim();
    }

    private static int intOf(JsonElement e, String key) {
        try {
            return (int) Double.parseDouble(e.getAsString());
        } catch (RuntimeException ex) {
            throw new Fail(400, key + " must be a number");
        }
    }

    private static int parseInt(String s, String key) {
        try {
            return (int) Double.parseDouble(s);
        } catch (RuntimeException ex) {
            throw new Fail(400, key + " must be a number");
        }
    }

    private static List<Integer> ids(JsonObject body, String key) {
        List<Integer> out = new ArrayList<Integer>();
        if (!body.has(key) || body.get(key).isJsonNull()) {
            return out;
        }
        if (!body.get(key).isJsonArray()) {
            throw new Fail(400, key + " must be a list of student ids");
        }
        for (JsonElement e : body.getAsJsonArray(key)) {
            int id = intOf(e, key);
            if (!out.contains(id)) {
                out.add(id);
            }
        }
        return out;
    }

    private static JsonObject jsonObject(String text, String key) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ex) {
            // reported below
        }
        throw new Fail(400, key + " must be a JSON object");
    }

    private static JsonObject parseOrEmpty(String text) {
        try {
            JsonElement e = JsonParser.parseString(text == null || text.isEmpty() ? "{}" : text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException ex) {
            return new JsonObject();
        }
    }

    /** The start (00:00) of the day of the given time, in this machine's time zone. */
    static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The start of the day that lies the given number of days from a day start. */
    static long addDays(long dayStart, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart);
        c.add(Calendar.DAY_OF_MONTH, days);
        return dayStart(c.getTimeInMillis());
    }
}
