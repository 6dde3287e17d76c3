// Stand-in for the app's backend (not the real server): the in-memory state (accounts, logs, service
// customers, e-PIN stock), loaded once from the data file, plus small money/time helpers.
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class State {
    /** The nine commission-rate keys, in the order the app sends them. */
    static final String[] RATE_KEYS = {"ntcomm", "ncellcomm", "wlinkcomm", "blinkcomm", "simtvcomm",
            "dhomecomm", "utlcomm", "smartcomm", "subisucomm"};

    static final class Account {
        String username, password, fullname, company, address, mobile, phone, usertype, status, creator;
        BigDecimal balance;
        boolean firstLogin;
        final Map<String, String> rates = new LinkedHashMap<>();

        boolean active() { return "1".equals(status); }

        BigDecimal rate(String key) {
            if (key == null) return BigDecimal.ZERO;
            BigDecimal r = number(rates.get(key));
            return r == null ? BigDecimal.ZERO : r;
        }
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<String> messages = new ArrayList<>();
    final List<JSONObject> notifications = new ArrayList<>();
    final List<JSONObject> epins = new ArrayList<>();      // {service, amount, pins:[...]}
    final List<JSONObject> merotv = new ArrayList<>();     // {cas_id, customer_name, balance, open_plan_id, title, summ, plan_id}
    final List<JSONObject> worldlink = new ArrayList<>();  // {userid, fullclientname, pay_type, packages:[...]}
    final List<JSONObject> nea = new ArrayList<>();        // {scno, consumerid, office_code, customer_name, total_due_amount, service_charge}
    final List<JSONObject> transfers = new ArrayList<>();  // oldest first
    final List<JSONObject> topups = new ArrayList<>();
    final List<JSONObject> requests = new ArrayList<>();
    String storeVersion;

    /** Data file: system property standin.data, else stubs/data.json relative to the working directory. */
    static Path defaultDataFile() {
        return Path.of(System.getProperty("standin.data", "stubs/data.json"));
    }

    static State load(Path file) throws Exception {
        JSONObject d = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        State s = new State();
        s.storeVersion = d.getString("storeVersion");
        JSONArray msgs = d.getJSONArray("messages");
        for (int i = 0; i < msgs.length(); i++) s.messages.add(msgs.getString(i));
        JSONArray accs = d.getJSONArray("accounts");
        for (int i = 0; i < accs.length(); i++) {
            JSONObject o = accs.getJSONObject(i);
            Account a = new Account();
            a.username = o.getString("username");
            a.password = o.getString("password");
            a.fullname = o.optString("fullname");
            a.company = o.optString("company");
            a.address = o.optString("address");
            a.mobile = o.optString("mobile");
            a.phone = o.optString("phone");
            a.usertype = o.getString("usertype");
            a.status = o.optString("status", "1");
            a.creator = o.optString("creator");
            a.balance = number(o.optString("balance", "0"));
            a.firstLogin = o.optBoolean("firstLogin", false);
            for (String k : RATE_KEYS) a.rates.put(k, o.optString(k, "0"));
            s.accounts.put(a.username, a);
        }
        fill(s.notifications, d, "notifications");
        fill(s.epins, d, "epins");
        fill(s.merotv, d, "merotv");
        fill(s.worldlink, d, "worldlink");
        fill(s.nea, d, "nea");
        fill(s.transfers, d, "transfers");
        fill(s.topups, d, "topups");
        fill(s.requests, d, "requests");
        return s;
    }

    private static void fill(List<JSONObject> list, JSONObject d, String key) throws Exception {
        JSONArray arr = d.optJSONArray(key);
        if (arr == null) return;
        for (int i = 0; i < arr.length(); i++) list.add(arr.getJSONObject(i));
    }

    /** Next id for a log: one more than the largest numeric id in it. */
    static String nextId(List<JSONObject> log) {
        long max = 0;
        for (JSONObject o : log) {
            try { max = Math.max(max, Long.parseLong(o.optString("id"))); } catch (NumberFormatException ignored) { }
        }
        return Long.toString(max + 1);
    }

    /** First element whose key equals value (null if none). */
    static JSONObject find(List<JSONObject> list, String key, String value) {
        if (value == null) return null;
        for (JSONObject o : list) if (value.equals(o.optString(key))) return o;
        return null;
    }

    /** Parses a money/rate string ("500", "Rs. 500", "1,250.00"); null when absent or not a number. */
    static BigDecimal number(String s) {
        if (s == null) return null;
        String t = s.trim().replaceFirst("^(?i)rs\\.?\\s*", "").replace(",", "");
        if (t.isEmpty()) return null;
        try { return new BigDecimal(t); } catch (NumberFormatException e) { return null; }
    }

    /** Two decimals, e.g. "100000.00". */
    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
