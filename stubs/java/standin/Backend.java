// Stand-in for the app's backend (not the real server): the endpoints' logic. Every reply is computed from
// the State (accounts, logs, customers, e-PIN stock); shapes and codes are those the app reads.
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.State.Account;

final class Backend {
    /** A refusal: becomes {"response":{"error_code":code,"error_message":message}}. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code, String message) { super(message); this.code = code; }
    }

    private final State state;
    private Map<String, String> params;   // params of the request being handled (handlers run one at a time)

    Backend(State state) { this.state = state; }

    /** Answers one request; null when the endpoint is unknown. Callers synchronize on the State. */
    JSONObject handle(String endpoint, Map<String, String> params) throws Exception {
        this.params = params;
        try {
            switch (endpoint) {
                case "login_check": return loginCheck();
                case "notification_log": return notificationLog();
                case "message_read": return messageRead();
                case "user_balance": return userBalance();
                case "Addindividualclient": return addIndividualClient();
                case "change_password": return changePassword();
                case "distribution_channel": return distributionChannel();
                case "addclient": return addClient();
                case "modify_client": return modifyClient();
                case "enable_client": return setStatus("1");
                case "disable_client": return setStatus("2");
                case "reset_password": return resetPassword();
                case "find_group_commission_rate": return findGroupCommissionRate();
                case "edit_commission_rate": return editCommissionRate();
                case "commission": return commission();
                case "fund_transfer_a": return fundTransfer();
                case "fund_transfer_log": return fundTransferLog();
                case "top_up_log": return topUpLog();
                case "list_for_fund_request": return listForFundRequest();
                case "request_fund": return requestFund();
                case "fund_request_send_log": return requestLog("request_sender", "No fund requests sent.");
                case "fund_request_received_log": return requestLog("request_receiver", "No fund requests received.");
                case "response_fund_request_a": return approveRequest();
                case "Response_fund_request_deny": return denyRequest();
                case "top_up": return topUp();
                case "epay_ncell": return epayNcell();
                case "epay_check_epin_option": return epinOptions();
                case "epay_check_epin_option_trigger": return epinBuy();
                case "epay_check_merotv_due": return meroTvDue();
                case "epay_merotv": return meroTvPay();
                case "epay_check_worldlink_due_testing": return worldlinkDue();
                case "epay_check_worldlink_due_trigger_testing": return worldlinkPay();
                case "epay_subisu": return subisuPay();
                case "nea_balance_check": return neaDue();
                case "nea_payment": return neaPay();
                default: return null;
            }
        } catch (Fail f) {
            JSONObject e = err(f.code, f.getMessage());
            // SimTV (epay_ncell) and the e-PIN purchase read "epin" before the code: every reply carries it.
            if (endpoint.equals("epay_ncell") || endpoint.equals("epay_check_epin_option_trigger")) {
                e.getJSONObject("response").put("epin", "");
            }
            return e;
        }
    }

    // ---- reply shapes -------------------------------------------------------------------------

    static JSONObject wrap(Object inner) throws Exception { return new JSONObject().put("response", inner); }

    static JSONObject err(String code, String message) throws Exception {
        return wrap(new JSONObject().put("error_code", code).put("error_message", message));
    }

    /** Success: {"response":{"error_code":"400","error_message":message}}; extra key/value pairs are added to the inner object. */
    static JSONObject ok(String message, String... extra) throws Exception {
        JSONObject r = new JSONObject().put("error_code", "400").put("error_message", message);
        for (int i = 0; i + 1 < extra.length; i += 2) r.put(extra[i], extra[i + 1]);
        return wrap(r);
    }

    /** A list reply {"response":[rows]}, or the refusal 1001 when there is nothing to list. */
    static JSONObject list(List<JSONObject> rows, String noneMessage) throws Exception {
        if (rows.isEmpty()) throw new Fail("1001", noneMessage);
        JSONArray a = new JSONArray();
        for (JSONObject o : rows) a.put(o);
        return wrap(a);
    }

    // ---- param and account helpers --------------------------------------------------------------

    /** Param value; a missing param or the literal "null" gives null. */
    private String opt(String key) {
        String v = params.get(key);
        return v == null || v.equals("null") ? null : v.trim();
    }

    private String req(String key) throws Fail {
        String v = opt(key);
        if (v == null || v.isEmpty()) throw new Fail("1000", "Missing parameter: " + key);
        return v;
    }

    private Account account(String username, String code) throws Fail {
        Account a = username == null ? null : state.accounts.get(username);
        if (a == null) throw new Fail(code, "User " + username + " not found.");
        return a;
    }

    /** The active account given by the user/password params (1001 wrong, 1002 disabled). */
    private Account login(String userKey, String passKey) throws Fail {
        String u = req(userKey), pw = req(passKey);
        Account a = state.accounts.get(u);
        if (a == null || !a.password.equals(pw)) throw new Fail("1001", "Invalid username or password.");
        if (!a.active()) throw new Fail("1002", "Your account has been disabled.");
        return a;
    }

    private Account login() throws Fail { return login("username", "password"); }

    /** The "amount" param as a positive number (1003 otherwise). */
    private BigDecimal amount(String key) throws Fail {
        BigDecimal v = State.number(opt(key));
        if (v == null || v.signum() <= 0) throw new Fail("1003", "Invalid amount.");
        return v;
    }

    private static boolean same(BigDecimal a, String b) {
        BigDecimal n = State.number(b);
        return n != null && a.compareTo(n) == 0;
    }

    /** A commission rate param: missing keeps the fallback; must be a number from 0 to 100. */
    private String rate(String key, String fallback) throws Fail {
        String v = opt(key);
        if (v == null || v.isEmpty()) return fallback;
        BigDecimal n = State.number(v);
        if (n == null || n.signum() < 0 || n.compareTo(BigDecimal.valueOf(100)) > 0) {
            throw new Fail("1005", "Invalid commission rate for " + key + ".");
        }
        return v;
    }

    private static JSONObject rates(Account a) throws Exception {
        JSONObject o = new JSONObject().put("username", a.username);
        for (String k : State.RATE_KEYS) o.put(k, a.rates.get(k));
        return o;
    }

    /** Newest first, cut to the lower_limit..upper_limit window when given. */
    private List<JSONObject> window(List<JSONObject> oldestFirst) {
        List<JSONObject> l = new ArrayList<>(oldestFirst);
        Collections.reverse(l);
        int lo = intParam("lower_limit", 0), hi = intParam("upper_limit", l.size());
        lo = Math.max(0, Math.min(lo, l.size()));
        hi = Math.max(lo, Math.min(hi, l.size()));
        return l.subList(lo, hi);
    }

    private int intParam(String key, int fallback) {
        try { return Integer.parseInt(opt(key)); } catch (Exception e) { return fallback; }
    }

    // ---- login and dashboards ---------------------------------------------------------------------

    private JSONObject loginCheck() throws Exception {
        Account a = login();
        if (a.firstLogin) throw new Fail("1007", "Please change your password before the first login.");
        return ok("Login successful.", "usertype", a.usertype);
    }

    private JSONObject notificationLog() throws Exception {
        String u = opt("username");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : state.notifications) if (n.optString("username").equals(u)) rows.add(n);
        Collections.reverse(rows);
        return list(rows, "No notifications found.");
    }

    private JSONObject messageRead() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (String m : state.messages) rows.add(new JSONObject().put("message", m));
        return list(rows, "No messages.");
    }

    private JSONObject userBalance() throws Exception {
        Account a = account(opt("username"), "1001");
        List<JSONObject> rows = new ArrayList<>();
        rows.add(new JSONObject().put("username", a.username).put("balance", State.money(a.balance)));
        return list(rows, "");
    }

    /** Sign-up from the login screen: a new retailer under the (first) admin. */
    private JSONObject addIndividualClient() throws Exception {
        String u = req("username"), pw = req("password"), name = req("fullname");
        if (state.accounts.containsKey(u)) throw new Fail("1001", "Username " + u + " already exists.");
        String admin = "";
        for (Account a : state.accounts.values()) if (a.usertype.equals("admin")) { admin = a.username; break; }
        Account a = newAccount(u, pw, name, "retailer", admin);
        for (String k : State.RATE_KEYS) a.rates.put(k, "0");
        return ok("User " + u + " added successfully.");
    }

    private Account newAccount(String u, String pw, String name, String type, String creator) {
        Account a = new Account();
        a.username = u;
        a.password = pw;
        a.fullname = name;
        a.company = orEmpty(opt("company"));
        a.address = orEmpty(opt("address"));
        a.mobile = orEmpty(opt("mobile"));
        a.phone = orEmpty(opt("phone"));
        a.usertype = type;
        a.status = "1";
        a.creator = creator;
        a.balance = BigDecimal.ZERO;
        state.accounts.put(u, a);
        return a;
    }

    private static String orEmpty(String v) { return v == null ? "" : v; }

    private JSONObject changePassword() throws Exception {
        String u = req("username"), old = req("old_password"), pw = req("new_password");
        Account a = account(u, "1001");
        if (!a.password.equals(old)) throw new Fail("1002", "Old password is incorrect.");
        if (old.equals(pw)) throw new Fail("1003", "Old password and new password cannot be same.");
        a.password = pw;
        a.firstLogin = false;
        return ok("Password changed successfully.");
    }

    // ---- client management ------------------------------------------------------------------------

    private JSONObject distributionChannel() throws Exception {
        String u = opt("username");
        List<JSONObject> rows = new ArrayList<>();
        for (Account a : state.accounts.values()) {
            if (u != null && u.equals(a.creator)) {
                rows.add(new JSONObject().put("company", a.company).put("username", a.username)
                        .put("address", a.address).put("mobile", a.mobile).put("phone", a.phone)
                        .put("fname", a.fullname).put("usertype", a.usertype).put("status", a.status));
            }
        }
        return list(rows, "No clients found.");
    }

    private JSONObject addClient() throws Exception {
        Account creator = login("creator", "creatorpassword");
        String type;
        switch (creator.usertype) {
            case "admin": type = "distributor"; break;
            case "distributor": case "subdistributor": type = "retailer"; break;
            default: throw new Fail("1003", "You are not allowed to add clients.");
        }
        String u = req("username"), pw = req("password");
        if (state.accounts.containsKey(u)) throw new Fail("1004", "Username " + u + " already exists.");
        String[] r = new String[State.RATE_KEYS.length];
        for (int i = 0; i < r.length; i++) r[i] = rate(State.RATE_KEYS[i], "0");
        Account a = newAccount(u, pw, orEmpty(opt("fullname")), type, creator.username);
        for (int i = 0; i < r.length; i++) a.rates.put(State.RATE_KEYS[i], r[i]);
        return ok("User " + u + " added successfully.");
    }

    private JSONObject modifyClient() throws Exception {
        Account a = account(req("username"), "1001");
        String company = opt("company"), address = opt("address"), mobile = opt("mobile"), phone = opt("phone");
        if (company != null) a.company = company;
        if (address != null) a.address = address;
        if (mobile != null) a.mobile = mobile;
        if (phone != null) a.phone = phone;
        return ok("User " + a.username + " updated successfully.");
    }

    private JSONObject setStatus(String status) throws Exception {
        Account a = account(req("username"), "1001");
        if (a.status.equals(status)) {
            throw new Fail("1002", "User " + a.username + " is already " + (status.equals("1") ? "active." : "disabled."));
        }
        if (status.equals("2") && a.usertype.equals("admin")) throw new Fail("1003", "Admin cannot be disabled.");
        a.status = status;
        return ok("User " + a.username + (status.equals("1") ? " enabled successfully." : " disabled successfully."));
    }

    private JSONObject resetPassword() throws Exception {
        Account a = account(req("username"), "1001");
        a.password = req("new_password");
        return ok("Password changed successfully.");
    }

    // ---- commission ---------------------------------------------------------------------------------

    private JSONObject findGroupCommissionRate() throws Exception {
        Account me;
        try { me = login(); } catch (Fail f) { throw new Fail("1000", f.getMessage()); }
        List<JSONObject> rows = new ArrayList<>();
        for (Account a : state.accounts.values()) if (me.username.equals(a.creator)) rows.add(rates(a));
        return list(rows, "No clients found.");
    }

    private JSONObject editCommissionRate() throws Exception {
        Account me = login();
        Account a = account(req("usernamecomm"), "1003");
        if (!me.usertype.equals("admin") && !me.username.equals(a.creator)) {
            throw new Fail("1004", "User " + a.username + " is not your client.");
        }
        String[] r = new String[State.RATE_KEYS.length];
        for (int i = 0; i < r.length; i++) r[i] = rate(State.RATE_KEYS[i], a.rates.get(State.RATE_KEYS[i]));
        for (int i = 0; i < r.length; i++) a.rates.put(State.RATE_KEYS[i], r[i]);
        return ok("Commission changed successfully.");
    }

    private JSONObject commission() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        rows.add(rates(account(opt("username"), "1001")));
        return list(rows, "");
    }

    // ---- fund transfers and requests --------------------------------------------------------------

    /** Moves money from one account to another and logs the transfer. */
    private void transfer(Account from, Account to, BigDecimal amt) throws Exception {
        if (amt.compareTo(from.balance) > 0) throw new Fail("1004", "Insufficient balance.");
        BigDecimal fromBefore = from.balance, toBefore = to.balance;
        from.balance = fromBefore.subtract(amt);
        to.balance = toBefore.add(amt);
        state.transfers.add(new JSONObject().put("id", State.nextId(state.transfers)).put("datetime", State.now())
                .put("username", from.username).put("receiver", to.username).put("amount", State.money(amt))
                .put("user_balance", State.money(fromBefore))
                .put("user_balance_after_transfer", State.money(from.balance))
                .put("receiver_balance", State.money(toBefore))
                .put("receiver_balance_after_transfer", State.money(to.balance))
                .put("commission", "0").put("status", "Success"));
    }

    private JSONObject fundTransfer() throws Exception {
        Account from = login();
        Account to = account(req("to"), "1006");
        if (to == from) throw new Fail("1005", "You cannot transfer to yourself.");
        if (!to.active()) throw new Fail("1007", "User " + to.username + " is disabled.");
        BigDecimal amt = amount("amount");
        transfer(from, to, amt);
        return ok("Rs." + State.money(amt) + " has been transferred to " + to.username + " successfully.");
    }

    private JSONObject fundTransferLog() throws Exception {
        String u = opt("username");
        String key = "incoming".equals(opt("type")) ? "receiver" : "username";
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : state.transfers) if (t.optString(key).equals(u)) rows.add(t);
        return list(window(rows), "No transactions found.");
    }

    private JSONObject topUpLog() throws Exception {
        String u = opt("username");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : state.topups) if (t.optString("username").equals(u)) rows.add(t);
        return list(window(rows), "No top-up transactions found.");
    }

    private JSONObject listForFundRequest() throws Exception {
        Account a = account(opt("username"), "1001");
        List<JSONObject> rows = new ArrayList<>();
        if (state.accounts.containsKey(a.creator)) rows.add(new JSONObject().put("username", a.creator));
        return list(rows, "No account to request funds from.");
    }

    private JSONObject requestFund() throws Exception {
        Account from = account(req("request_sender"), "1001");
        Account to = account(req("request_receiver"), "1002");
        BigDecimal amt = amount("amount");
        if (from == to) throw new Fail("1004", "You cannot request funds from yourself.");
        state.requests.add(new JSONObject().put("id", State.nextId(state.requests)).put("request_sender", from.username)
                .put("request_receiver", to.username).put("amount", State.money(amt))
                .put("datetime", State.now()).put("status", "Pending"));
        return ok("Fund request sent successfully.");
    }

    private JSONObject requestLog(String key, String none) throws Exception {
        String u = opt("username");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : state.requests) if (r.optString(key).equals(u)) rows.add(r);
        return list(window(rows), none);
    }

    private JSONObject approveRequest() throws Exception {
        JSONObject r = State.find(state.requests, "id", req("trans_id"));
        String u = req("username"), to = req("to");
        BigDecimal amt = amount("amount");
        if (r == null) throw new Fail("1001", "Request not found.");
        if (!r.optString("request_receiver").equals(u)) throw new Fail("1002", "This request is not addressed to you.");
        if (!r.optString("request_sender").equals(to)) throw new Fail("1003", "Request sender does not match.");
        if (!same(amt, r.optString("amount"))) throw new Fail("1004", "Amount does not match the request.");
        if (!r.optString("status").equals("Pending")) throw new Fail("1005", "Request already answered.");
        Account payer = account(u, "1006"), sender = account(to, "1006");
        try {
            transfer(payer, sender, amt);
        } catch (Fail f) {
            throw new Fail("1007", f.getMessage());
        }
        r.put("status", "Approved");
        return ok("Rs." + State.money(amt) + " has been transferred to " + sender.username + " successfully.");
    }

    private JSONObject denyRequest() throws Exception {
        JSONObject r = State.find(state.requests, "id", req("id"));
        String sender = req("request_sender");
        if (r == null || !r.optString("request_sender").equals(sender)) throw new Fail("1001", "Request not found.");
        if (!r.optString("status").equals("Pending")) throw new Fail("1002", "Request already answered.");
        r.put("status", "Denied");
        return ok("You have denied the refund request.");
    }

    // ---- top-ups and payments -------------------------------------------------------------------

    /**
     * Debits amount + extra from the payer, credits back the commission (amount x rate / 100, rate key
     * null = no commission) and logs a top-up record with status "60".
     */
    private JSONObject charge(Account a, BigDecimal amt, BigDecimal extra, String rateKey, String type,
                              String receiver) throws Exception {
        BigDecimal total = amt.add(extra);
        if (total.compareTo(a.balance) > 0) throw new Fail("1004", "Insufficient balance.");
        BigDecimal rate = a.rate(rateKey);
        BigDecimal comm = amt.multiply(rate).divide(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP);
        BigDecimal before = a.balance;
        a.balance = before.subtract(total).add(comm);
        JSONObject rec = new JSONObject().put("id", State.nextId(state.topups)).put("datetime", State.now())
                .put("username", a.username).put("trans_type", type).put("receiver", receiver)
                .put("amount", State.money(amt)).put("commission_amount", State.money(comm))
                .put("commission", rate.stripTrailingZeros().toPlainString())
                .put("user_balance", State.money(before))
                .put("user_balance_after_transfer", State.money(a.balance)).put("status", "60");
        state.topups.add(rec);
        return rec;
    }

    private JSONObject paid(String what, Account a, BigDecimal amt, String... extra) throws Exception {
        String[] kv = new String[extra.length + 2];
        kv[0] = "balance";
        kv[1] = State.money(a.balance);
        System.arraycopy(extra, 0, kv, 2, extra.length);
        return ok(what + " of Rs." + State.money(amt) + " succeeded.", kv);
    }

    private JSONObject topUp() throws Exception {
        Account a = login();
        String type = req("type");
        if (!List.of("1", "10", "11", "12", "13").contains(type)) throw new Fail("1007", "Invalid top-up type.");
        String number = req("mobile_number");
        BigDecimal amt = amount("amount");
        charge(a, amt, BigDecimal.ZERO, "ntcomm", "NTC", number);
        return paid("Topup", a, amt);
    }

    private JSONObject epayNcell() throws Exception {
        Account a = login();
        String service = req("service"), rateKey, type;
        switch (service) {
            case "222": rateKey = "ncellcomm"; type = "Ncell"; break;
            case "303": rateKey = "smartcomm"; type = "SmartCell"; break;
            case "274": rateKey = "dhomecomm"; type = "DishHome"; break;
            case "243": rateKey = "simtvcomm"; type = "SimTV"; break;
            default: throw new Fail("1007", "Unknown service " + service + ".");
        }
        String number = req("mobile_number");
        BigDecimal amt = amount("amount");
        charge(a, amt, BigDecimal.ZERO, rateKey, type, number);
        return paid("Topup", a, amt, "epin", "");
    }

    /** e-PIN services: service code → {rate key (null = no commission), trans_type}. */
    private static String[] epinService(String service) throws Fail {
        switch (service == null ? "" : service) {
            case "308": return new String[] {null, "NetTV"};
            case "194": return new String[] {"dhomecomm", "DishHome EPIN"};
            case "249": return new String[] {"utlcomm", "UTL"};
            case "205": return new String[] {"blinkcomm", "Broadlink"};
            default: throw new Fail("1007", "Unknown e-PIN service " + service + ".");
        }
    }

    private JSONObject epinOptions() throws Exception {
        String service = req("service");
        epinService(service);
        JSONArray amounts = new JSONArray();
        for (JSONObject e : state.epins) {
            if (e.optString("service").equals(service) && e.getJSONArray("pins").length() > 0) {
                amounts.put(e.optString("amount"));
            }
        }
        return wrap(amounts);
    }

    private JSONObject epinBuy() throws Exception {
        Account a = login();
        String service = req("service");
        String[] svc = epinService(service);
        BigDecimal amt = amount("amount");
        JSONArray pins = null;
        for (JSONObject e : state.epins) {
            if (e.optString("service").equals(service) && same(amt, e.optString("amount"))
                    && e.getJSONArray("pins").length() > 0) {
                pins = e.getJSONArray("pins");
                break;
            }
        }
        if (pins == null) throw new Fail("1006", "E-PIN of Rs." + State.money(amt) + " is out of stock.");
        String pin = pins.getString(0);
        charge(a, amt, BigDecimal.ZERO, svc[0], svc[1], pin);
        pins.remove(0);
        return paid("E-PIN purchase", a, amt, "epin", pin);
    }

    private JSONObject meroTvDue() throws Exception {
        JSONObject c = State.find(state.merotv, "cas_id", opt("mobile_number"));
        if (c == null) throw new Fail("1001", "User not found.");
        JSONObject r = new JSONObject().put("error_code", "400");
        if ("volume".equals(opt("type"))) {
            r.put("title", c.optString("title")).put("summ", c.optString("summ")).put("plan-id", c.optString("plan_id"));
        } else {
            r.put("customer-name", c.optString("customer_name")).put("balance", c.optString("balance"))
                    .put("open-plan-id", c.optString("open_plan_id"));
        }
        return wrap(r);
    }

    /** MeroTV: "volume" pays the customer's plan (amount must be its summ), "topup" any amount; both credit the customer's balance. */
    private JSONObject meroTvPay() throws Exception {
        Account a = login();
        JSONObject c = State.find(state.merotv, "cas_id", req("mobile_number"));
        if (c == null) throw new Fail("1005", "User not found.");
        BigDecimal amt = amount("amount");
        if ("volume".equals(opt("type"))) {
            if (!c.optString("plan_id").equals(opt("plan_id"))) throw new Fail("1007", "Invalid plan.");
            if (!same(amt, c.optString("summ"))) throw new Fail("1003", "Amount does not match the plan amount.");
        }
        charge(a, amt, BigDecimal.ZERO, null, "MeroTV", c.optString("cas_id"));
        BigDecimal bal = State.number(c.optString("balance"));
        c.put("balance", State.money((bal == null ? BigDecimal.ZERO : bal).add(amt)));
        return paid("Payment", a, amt);
    }

    private JSONObject worldlinkDue() throws Exception {
        JSONObject u = State.find(state.worldlink, "userid", opt("mobile_number"));
        if (u == null) throw new Fail("1001", "User not found.");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray pk = u.getJSONArray("packages");
        for (int i = 0; i < pk.length(); i++) {
            JSONObject k = pk.getJSONObject(i);
            rows.add(new JSONObject().put("fullclientname", u.optString("fullclientname"))
                    .put("pay_type", u.optString("pay_type")).put("title", k.optString("title"))
                    .put("plan-category-id", k.optString("plan-category-id")).put("rate", k.optString("rate"))
                    .put("message", k.optString("message")));
        }
        return list(rows, "User has no packages.");
    }

    private JSONObject worldlinkPay() throws Exception {
        Account a = login();
        JSONObject u = State.find(state.worldlink, "userid", req("mobile_number"));
        if (u == null) throw new Fail("1005", "User not found.");
        BigDecimal amt = amount("amount");
        charge(a, amt, BigDecimal.ZERO, "wlinkcomm", "WorldLink", u.optString("userid"));
        return paid("Payment", a, amt);
    }

    private JSONObject subisuPay() throws Exception {
        Account a = login();
        String service = opt("service");
        if (service != null && !service.equals("248")) throw new Fail("1007", "Unknown service " + service + ".");
        String account = req("account");
        req("mobile_number");
        BigDecimal amt = amount("amount");
        charge(a, amt, BigDecimal.ZERO, "subisucomm", "Subisu", account);
        return paid("Topup", a, amt);
    }

    /** NEA customer by consumer id (mobile_number) and scno, and office_code when given. */
    private JSONObject neaCustomer() {
        String office = opt("office_code");
        for (JSONObject c : state.nea) {
            if (c.optString("consumerid").equals(opt("mobile_number")) && c.optString("scno").equals(opt("scno"))
                    && (office == null || c.optString("office_code").equals(office))) return c;
        }
        return null;
    }

    private JSONObject neaDue() throws Exception {
        login();
        JSONObject c = neaCustomer();
        if (c == null) throw new Fail("1005", "Customer details not found.");
        return wrap(new JSONObject().put("error_code", "400").put("customer_name", c.optString("customer_name"))
                .put("scno", c.optString("scno")).put("mobile_number", c.optString("consumerid"))
                .put("office_code", c.optString("office_code"))
                .put("total_due_amount", c.optString("total_due_amount"))
                .put("service_charge", c.optString("service_charge")));
    }

    private JSONObject neaPay() throws Exception {
        Account a = login();
        JSONObject c = neaCustomer();
        if (c == null) throw new Fail("1005", "Customer details not found.");
        BigDecimal due = State.number(c.optString("total_due_amount"));
        if (due == null || due.signum() <= 0) throw new Fail("1008", "No due amount for the payment.");
        BigDecimal amt = amount("amount");
        if (amt.compareTo(due) != 0) throw new Fail("1003", "Amount does not match the due amount.");
        BigDecimal sc = State.number(c.optString("service_charge"));
        charge(a, amt, sc == null ? BigDecimal.ZERO : sc, null, "NEA", c.optString("scno"));
        c.put("total_due_amount", "0.00").put("service_charge", "0.00");
        return paid("Payment", a, amt);
    }
}
