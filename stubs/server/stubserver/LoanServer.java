// Stand-in for the app's loan server (http://203.0.113.10 and http://203.0.113.1: the calls under /mobile/api/,
// the loan agreement page /index/jkxy, the uploaded ID photos and the update download), kept in memory, for runs
// and tests. It listens on 127.0.0.1; the app reaches it only through the JVM proxy setting
// (http.proxyHost=127.0.0.1, http.proxyPort=port()) and it answers by path, whatever the Host.
// Every answer of /mobile/api/ is {"code":200,"msg":"...","data":...,"token":"..."}; a refusal is another code
// (400, 401 "请先登录" without a live login or with a token that is no longer live, 404 for an unknown call) with a
// short Chinese msg. Its own prices: credit 2000 yuan per account; interest 0.1% of the amount a day; a service fee
// of 10% of the amount, kept back at payout (the repay money is known from then on); a renewal moves the deadline
// by the loan's duration for 5% of the amount plus the interest of those days. Amounts in yuan, durations in days.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class LoanServer {
    public static final int CREDIT = 2000;
    public static final double INTEREST_PER_DAY = 0.001;
    public static final double FEE_RATE = 0.10;
    public static final double RENEWAL_RATE = 0.05;
    private static final int VERIFY_TOTAL = 5;
    private static final String PHONE = "\\d{11}";
    private static final String NO_CARD = "暂未绑定银行卡";
    private static final String DOWN_URL = "http://203.0.113.10/download/app.apk";
    private static final List<String> OPEN = Arrays.asList("sendMsgCode", "reg", "login", "forgetPwd", "version", "webIndex");
    private static final JSONObject TRADES = obj("1", "IT/互联网", "2", "金融", "3", "教育/培训", "4", "医疗/卫生",
            "5", "制造业", "6", "批发/零售", "7", "餐饮/住宿", "8", "建筑/房地产", "9", "交通/物流", "10", "政府/事业单位", "11", "其他");
    private static final JSONObject BANKS = obj("ICBC", "工商银行", "ABC", "农业银行", "BOC", "中国银行", "CCB", "建设银行",
            "BOCOM", "交通银行", "CMB", "招商银行", "PSBC", "邮政储蓄银行");
    private static final byte[] APK = apkBytes();

    private final HttpServer http;
    private final Sms sms = new Sms();
    private final Random random = new Random();
    private final Map<String, User> usersByPhone = new HashMap<String, User>();
    private final Map<String, User> usersById = new HashMap<String, User>();
    private final Map<String, User> sessions = new HashMap<String, User>(); // token -> user
    private final Map<String, Loan> loans = new HashMap<String, Loan>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>(); // "/uploads/..." -> jpeg
    private final List<JSONObject> feedback = new ArrayList<JSONObject>();
    private int lastId;
    private int version = 1;

    static class User {
        String id, phone, password, inviter;
        String realName = "", idNum = "", cardImg = "", cardbackImg = "";
        boolean face, phoneAuth;
        JSONObject work, live, relation;
        String bankNum = "", bankKey = "", bankPhone = "", bankCity = "";
        String qq = "", wx = "", email = "", tb = "", tbPassword = "";
        final List<JSONObject> msgs = new ArrayList<JSONObject>();
        final List<JSONObject> coupons = new ArrayList<JSONObject>();
        final List<Loan> loans = new ArrayList<Loan>();
    }

    static class Loan {
        String id, status = "0", addTime, verifyTime = "", loanTime = "", repayTime = "", bankName, bankNum;
        User user;
        int money, days, renewDays;
        double repayMoney;
        LocalDate deadline;
        JSONObject transfer; // the latest post_repay_log not yet confirmed
    }

    /** The SMS stand-in: prints each code and keeps the latest one per phone. */
    static class Sms {
        private final Map<String, String> last = new HashMap<String, String>();

        void send(String phone, String code) {
            last.put(phone, code);
            System.out.println("SMS " + phone + " " + code);
        }

        String last(String phone) {
            return last.get(phone);
        }
    }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public LoanServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- for tests and runs: the SMS box, the update version and the back office ----

    public synchronized String lastSmsCode(String phone) {
        return sms.last(phone);
    }

    public synchronized void setVersion(int code) {
        version = code;
    }

    /** The id of the newest loan of the account registered with this phone, or null. */
    public synchronized String latestLoanId(String phone) {
        User u = usersByPhone.get(phone);
        return u == null || u.loans.isEmpty() ? null : u.loans.get(u.loans.size() - 1).id;
    }

    public synchronized void approve(String loanId) {
        Loan l = loan(loanId, "0");
        l.status = "1";
        l.verifyTime = now();
        msg(l.user, "借款审核通过", "您申请的借款" + money(l.money) + "元已审核通过，正在放款，请留意到账信息。");
    }

    public synchronized void payOut(String loanId) {
        Loan l = loan(loanId, "1");
        l.status = "2";
        l.loanTime = now();
        l.deadline = LocalDate.now().plusDays(l.days);
        l.repayMoney = l.money + interest(l.money, l.days);
        msg(l.user, "放款成功", "借款已打到您" + l.bankName + "尾号为" + l.bankNum + "的账户，到账" + money(l.money - fee(l.money))
                + "元，请于" + l.deadline + "前还款" + money(l.repayMoney) + "元。");
    }

    /** Confirms the latest transfer logged by post_repay_log: type 0 repays the loan, type 1 renews it. */
    public synchronized void confirmTransfer(String loanId) {
        Loan l = loan(loanId, "2");
        if (l.transfer == null) throw new IllegalStateException("no transfer logged for loan " + loanId);
        if (l.transfer.getString("type").equals("0")) {
            repaid(l);
        } else {
            l.deadline = l.deadline.plusDays(l.renewDays);
            msg(l.user, "续期成功", "您的借款已续期" + l.renewDays + "天，新的还款日期为" + l.deadline + "。");
            l.renewDays = 0;
        }
        l.transfer = null;
    }

    private Loan loan(String id, String status) {
        Loan l = loans.get(id);
        if (l == null || !l.status.equals(status)) {
            throw new IllegalStateException("loan " + id + " is not in status " + status);
        }
        return l;
    }

    // ---- HTTP ----

    private synchronized void answer(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/mobile/api/")) {
                query.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                JSONObject out = obj("code", 200, "msg", "成功", "data", null, "token", "");
                try {
                    out.put("data", api(path.substring("/mobile/api/".length()), ex, query, out));
                } catch (Refusal r) {
                    out.put("code", r.code);
                    out.put("msg", r.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    out.put("code", 500);
                    out.put("msg", "服务器错误");
                }
                send(ex, 200, "application/json;charset=utf-8",
                        JSON.toJSONString(out, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
            } else if (uploads.containsKey(path)) {
                send(ex, 200, "image/jpeg", uploads.get(path));
            } else if (path.equals("/download/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", APK);
            } else if (path.equals("/index/jkxy")) {
                send(ex, 200, "text/html;charset=utf-8", agreement(query).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain;charset=utf-8", "404".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private Object api(String name, HttpExchange ex, Map<String, String> p, JSONObject out) {
        String token = ex.getRequestHeaders().getFirst("token");
        User u = sessions.get(token);
        if (u != null && !u.id.equals(ex.getRequestHeaders().getFirst("uid"))) u = null;
        if (u == null && (!OPEN.contains(name) || token != null && !token.isEmpty())) throw new Refusal(401, "请先登录");
        switch (name) {
            case "sendMsgCode": return sendMsgCode(p, out);
            case "reg": return reg(p, out);
            case "login": return login(p, out);
            case "loginout": sessions.remove(token); out.put("msg", "退出成功"); return null;
            case "forgetPwd": return forgetPwd(p);
            case "resetPwd": return resetPwd(u, p);
            case "version": return obj("new_version", "" + version, "down_url", DOWN_URL);
            case "webIndex": return webIndex(u == null ? new User() : u, arg(p, "id"));
            case "couponList": return page(u.coupons, p);
            case "userMsgList": return page(u.msgs, p);
            case "userMsgDetail": return message(u, arg(p, "id"));
            case "authCenter": return obj("id_status", u.realName.isEmpty() ? "未提交" : "已认证",
                    "info_status", infoDone(u) ? "已完成" : "未完成", "phone_status", u.phoneAuth ? "已认证" : "未认证");
            case "postIdCard": return postIdCard(u, p);
            case "postIdCardPage": return obj("real_name", u.realName, "idcard", u.idNum, "card_img", u.cardImg,
                    "cardback_img", u.cardbackImg, "face_status", u.face ? "1" : "0");
            case "face_compare": return faceCompare(u, p);
            case "phoneAuth": return phoneAuth(u, p);
            case "workPage": return workPage(u);
            case "postWork": return postWork(u, p);
            case "bankPage": return obj("bank", BANKS, "user_data", obj("bank_num", u.bankNum, "bank_name", bankName(u),
                    "bank_city", u.bankCity, "bank_phone", u.bankPhone));
            case "postBank": return postBank(u, p);
            case "postLive": u.live = fields(p, "请将地址信息填写完整", "live_city", "address", "live_time"); return null;
            case "postRelation": u.relation = fields(p, "请将联系人信息填写完整", "relation", "name", "phone"); return null;
            case "infoPostPage": return obj("user_data", obj("address", u.live == null ? "" : u.live.getString("address"),
                    "relation_state", flag(u.relation != null), "work_state", flag(u.work != null),
                    "bank_state", flag(!u.bankNum.isEmpty())));
            case "postOtherInfo": return postOtherInfo(u, p);
            case "postOtherPage": return obj("qq", u.qq, "wx", u.wx, "email", u.email);
            case "postTbInfo": return postTbInfo(u, p);
            case "postTbPage": return obj("tb", u.tb, "tb_password", u.tbPassword);
            case "postQuesion": return postQuesion(u, p, out);
            case "borrowPage": return borrowPage(u, p);
            case "borrowAct": return borrowAct(u, p, out);
            case "borrowList": return borrowList(u, p);
            case "borrowDetail": return borrowDetail(u, p);
            case "renewal": return renewal(u, p);
            case "actRenewal": return actRenewal(u, p, out);
            case "post_repay_log": return postRepayLog(u, p, out);
            case "repayAct": return repayAct(u, p, out);
            default: throw new Refusal(404, "接口不存在");
        }
    }

    // ---- accounts ----

    private Object sendMsgCode(Map<String, String> p, JSONObject out) {
        String phone = arg(p, "phone");
        need(phone.matches(PHONE), "请输入正确的手机号");
        sms.send(phone, String.format("%06d", random.nextInt(1000000)));
        out.put("msg", "验证码已发送");
        return null;
    }

    private Object reg(Map<String, String> p, JSONObject out) {
        String phone = arg(p, "phone");
        need(phone.matches(PHONE), "请输入正确的手机号");
        need(!usersByPhone.containsKey(phone), "该手机号已注册");
        need(!arg(p, "password").isEmpty(), "请设置密码");
        checkCode(phone, arg(p, "code"));
        User u = new User();
        u.id = nextId();
        u.phone = phone;
        u.password = arg(p, "password");
        u.inviter = arg(p, "expandnum");
        usersByPhone.put(phone, u);
        usersById.put(u.id, u);
        msg(u, "注册成功", "欢迎注册！新人礼券已放入您的账户，可在“我的礼券”中查看。");
        u.coupons.add(obj("id", nextId(), "coupon_info", "20元", "coupon_name", "新人礼券", "coupon_des", "新用户注册赠送",
                "add_time", now(), "end_time", LocalDate.now().plusDays(30).toString(), "state", "未使用"));
        out.put("msg", "注册成功");
        return null;
    }

    private Object login(Map<String, String> p, JSONObject out) {
        User u = usersByPhone.get(arg(p, "username"));
        need(u != null, "该手机号尚未注册");
        need(u.password.equals(arg(p, "userpass")), "密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        out.put("token", token);
        out.put("msg", "登录成功");
        return obj("user_id", u.id);
    }

    private Object forgetPwd(Map<String, String> p) {
        User u = usersByPhone.get(arg(p, "phone"));
        need(u != null, "该手机号尚未注册");
        need(!arg(p, "new_pass").isEmpty(), "请输入新密码");
        checkCode(u.phone, arg(p, "code"));
        newPassword(u, arg(p, "new_pass"));
        return null;
    }

    private Object resetPwd(User u, Map<String, String> p) {
        need(u.password.equals(arg(p, "old_pass")), "原密码错误");
        need(!arg(p, "new_pass").isEmpty(), "请输入新密码");
        newPassword(u, arg(p, "new_pass"));
        return null;
    }

    private void newPassword(User u, String password) {
        u.password = password;
        for (Iterator<User> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next() == u) it.remove();
        }
    }

    private void checkCode(String phone, String code) {
        need(!code.isEmpty() && code.equals(sms.last(phone)), "验证码错误");
    }

    // ---- profile ----

    private Object postIdCard(User u, Map<String, String> p) {
        String name = arg(p, "realname");
        String num = arg(p, "idnum").toUpperCase();
        need(!name.isEmpty(), "请填写真实姓名");
        need(num.matches("\\d{17}[\\dX]|\\d{15}"), "身份证号码格式不正确");
        byte[] front = photo(arg(p, "idcard"), u.cardImg, "正面");
        byte[] back = photo(arg(p, "cardback"), u.cardbackImg, "反面");
        if (front != null) u.cardImg = upload("uploads/" + u.id + "_front.jpg", front);
        if (back != null) u.cardbackImg = upload("uploads/" + u.id + "_back.jpg", back);
        u.realName = name;
        u.idNum = num;
        return null;
    }

    /** The photo of a "data:image/jpg;base64,..." field, or null to keep the saved one when none was sent. */
    private byte[] photo(String dataUrl, String saved, String side) {
        String base64 = dataUrl.substring(dataUrl.indexOf(',') + 1);
        if (base64.isEmpty() || base64.equals("null")) {
            need(!saved.isEmpty(), "请上传身份证" + side + "照片");
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Refusal(400, "身份证" + side + "照片格式不正确");
        }
    }

    private String upload(String path, byte[] jpeg) {
        uploads.put("/" + path, jpeg);
        return path;
    }

    private Object faceCompare(User u, Map<String, String> p) {
        need(!u.realName.isEmpty(), "请先完成身份验证");
        need(!arg(p, "image").isEmpty(), "人脸识别失败");
        u.face = true;
        return null;
    }

    private Object phoneAuth(User u, Map<String, String> p) {
        need(arg(p, "phone").matches(PHONE), "请输入正确的手机号");
        checkCode(arg(p, "phone"), arg(p, "code"));
        u.phoneAuth = true;
        return null;
    }

    private Object workPage(User u) {
        JSONObject page = obj("all_trade", TRADES);
        for (String key : new String[]{"trade", "work", "company", "cprovince", "ccity", "carea", "caddress", "cphone"}) {
            page.put(key, u.work == null ? "" : u.work.getString(key));
        }
        return page;
    }

    private Object postWork(User u, Map<String, String> p) {
        JSONObject work = fields(p, "请将工作信息填写完整", "trade", "work", "company", "cprovince", "ccity", "caddress", "cphone");
        need(TRADES.containsValue(work.getString("trade")), "请选择所属行业");
        work.put("carea", arg(p, "carea"));
        u.work = work;
        return null;
    }

    private Object postBank(User u, Map<String, String> p) {
        JSONObject bank = fields(p, "请将收款信息填写完整", "banknum", "bank_name", "bphone", "bprovince", "bcity");
        String num = bank.getString("banknum").replace(" ", "");
        need(BANKS.containsKey(bank.getString("bank_name")), "请选择开户银行");
        need(num.matches("\\d{12,19}"), "银行卡号格式不正确");
        need(bank.getString("bphone").matches(PHONE), "请输入正确的预留手机号");
        u.bankNum = num;
        u.bankKey = bank.getString("bank_name");
        u.bankPhone = bank.getString("bphone");
        u.bankCity = bank.getString("bprovince") + " " + bank.getString("bcity");
        return null;
    }

    private Object postOtherInfo(User u, Map<String, String> p) {
        String qq = arg(p, "qq"), wx = arg(p, "wx"), email = arg(p, "email");
        need(!(qq + wx + email).isEmpty(), "请至少填写一项");
        need(email.isEmpty() || email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "邮箱格式不正确");
        u.qq = qq;
        u.wx = wx;
        u.email = email;
        return null;
    }

    private Object postTbInfo(User u, Map<String, String> p) {
        JSONObject tb = fields(p, "请填写淘宝账号和密码", "tb", "tb_password");
        u.tb = tb.getString("tb");
        u.tbPassword = tb.getString("tb_password");
        return null;
    }

    private static boolean infoDone(User u) {
        return u.live != null && u.relation != null && u.work != null && !u.bankNum.isEmpty();
    }

    /** Steps done of the five: identity, face, personal information, phone, other information. */
    private static int verified(User u) {
        boolean[] steps = {!u.realName.isEmpty(), u.face, infoDone(u), u.phoneAuth, !(u.qq + u.wx + u.email).isEmpty()};
        int n = 0;
        for (boolean step : steps) if (step) n++;
        return n;
    }

    private static String bankName(User u) {
        return u.bankKey.isEmpty() ? "" : BANKS.getString(u.bankKey);
    }

    // ---- messages, feedback ----

    private void msg(User u, String title, String content) {
        u.msgs.add(obj("id", nextId(), "title", title, "add_time", now(), "content", content));
    }

    private Object message(User u, String id) {
        for (JSONObject m : u.msgs) if (m.getString("id").equals(id)) return m;
        throw new Refusal(400, "消息不存在");
    }

    private Object postQuesion(User u, Map<String, String> p, JSONObject out) {
        need(!arg(p, "content").isEmpty(), "请填写反馈内容");
        feedback.add(obj("user_id", u.id, "type", arg(p, "type"), "content", arg(p, "content"), "add_time", now()));
        out.put("msg", "提交成功");
        return null;
    }

    // ---- loans ----

    private Object webIndex(User u, String loanId) {
        Loan shown = u.loans.isEmpty() ? null : u.loans.get(u.loans.size() - 1);
        if (loans.containsKey(loanId) && loans.get(loanId).user == u) shown = loans.get(loanId);
        int paidOut = 0;
        for (Loan l : u.loans) if (!l.loanTime.isEmpty()) paidOut++;
        return obj("has_verify", verified(u), "verify_total", VERIFY_TOTAL, "leftcredit", "" + leftCredit(u),
                "borrow_count", "" + paidOut, "bank", u.bankNum.isEmpty() ? NO_CARD : u.bankNum,
                "borrow_status", shown == null ? new JSONObject() : status(shown));
    }

    private JSONObject status(Loan l) {
        long leftDays = l.deadline == null ? 0 : Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), l.deadline));
        return obj("id", l.id, "status", l.status, "add_time", l.addTime, "borrow_money", money(l.money),
                "borrow_duration", "" + l.days, "borrow_fee", money(fee(l.money)), "loan_time", l.loanTime,
                "bank_name", l.bankName, "bank_num", l.bankNum,
                "repay_money", l.loanTime.isEmpty() ? "" : money(l.repayMoney),
                "repay_time", l.deadline == null ? "" : l.deadline.toString(), "left_days", "" + leftDays);
    }

    private static Loan open(User u) {
        for (Loan l : u.loans) if ("012".contains(l.status)) return l;
        return null;
    }

    private static int leftCredit(User u) {
        Loan l = open(u);
        return CREDIT - (l == null ? 0 : l.money);
    }

    private Object borrowPage(User u, Map<String, String> p) {
        int money = amount(p), days = duration(p);
        return obj("bank_money", money(money), "bank_duration", "" + days, "borrow_interest", money(interest(money, days)),
                "borrow_fee", money(fee(money)), "arrive_money", money(money - fee(money)),
                "bank_name", u.bankNum.isEmpty() ? NO_CARD : bankName(u), "bank_num", last4(u.bankNum));
    }

    private Object borrowAct(User u, Map<String, String> p, JSONObject out) {
        need(!u.realName.isEmpty(), "请先完成实名认证");
        need(!u.bankNum.isEmpty(), "请先绑定银行卡");
        need(open(u) == null, "您还有未结清的借款");
        int money = amount(p), days = duration(p);
        need(money <= leftCredit(u), "借款金额超出可借额度");
        Loan l = new Loan();
        l.id = nextId();
        l.user = u;
        l.money = money;
        l.days = days;
        l.addTime = now();
        l.bankName = bankName(u);
        l.bankNum = last4(u.bankNum);
        loans.put(l.id, l);
        u.loans.add(l);
        msg(u, "借款申请已提交", "您申请借款" + money(money) + "元，期限" + days + "天，请耐心等待审核。");
        out.put("msg", "借款申请已提交");
        return null;
    }

    private static int amount(Map<String, String> p) {
        try {
            double money = Double.parseDouble(arg(p, "borrow_money"));
            if (money > 0 && money == Math.floor(money)) return (int) money;
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal(400, "借款金额不正确");
    }

    private static int duration(Map<String, String> p) {
        try {
            int days = Integer.parseInt(arg(p, "duration"));
            if (days > 0) return days;
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal(400, "借款期限不正确");
    }

    private Object borrowList(User u, Map<String, String> p) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Loan l : u.loans) {
            items.add(obj("id", l.id, "borrow_info", "借款" + l.money + "元/" + l.days + "天", "verify_time", l.verifyTime));
        }
        return page(items, p);
    }

    private Object borrowDetail(User u, Map<String, String> p) {
        Loan l = userLoan(u, p);
        return obj("id", l.id, "status", l.status, "borrow_money", money(l.money), "duration", "" + l.days,
                "add_time", l.addTime, "loan_time", l.loanTime, "deadline", l.deadline == null ? "" : l.deadline.toString(),
                "repay_time", l.repayTime);
    }

    private Loan userLoan(User u, Map<String, String> p) {
        String id = p.containsKey("borrow_id") ? arg(p, "borrow_id") : arg(p, "id");
        Loan l = loans.get(id);
        need(l != null && l.user == u, "借款不存在");
        return l;
    }

    private Object renewal(User u, Map<String, String> p) {
        Loan l = userLoan(u, p);
        need(l.status.equals("2"), "当前借款不能续期");
        return obj("days", "" + l.days, "renewal_fee", money(renewalFee(l)));
    }

    private Object actRenewal(User u, Map<String, String> p, JSONObject out) {
        Loan l = userLoan(u, p);
        need(l.status.equals("2"), "当前借款不能续期");
        l.renewDays = l.days;
        msg(u, "续期申请已提交", "请转账续期费用" + money(renewalFee(l)) + "元，确认后还款日期顺延" + l.days + "天。");
        out.put("msg", "续期申请已提交");
        return null;
    }

    private Object postRepayLog(User u, Map<String, String> p, JSONObject out) {
        Loan l = userLoan(u, p);
        String type = arg(p, "type");
        need(l.status.equals("2"), "该借款当前无需还款");
        need(type.equals("0") || type.equals("1"), "转账类型不正确");
        need(type.equals("0") || l.renewDays > 0, "请先申请续期");
        JSONObject t = fields(p, "请填写开户行和转账流水号", "bank_name", "serial_number");
        t.put("type", type);
        t.put("add_time", now());
        l.transfer = t;
        msg(u, "转账信息已提交", (type.equals("0") ? "还款" : "续期费用") + "转账信息已提交，等待审核中。");
        out.put("msg", "提交成功");
        return null;
    }

    private Object repayAct(User u, Map<String, String> p, JSONObject out) {
        checkCode(u.bankPhone, arg(p, "code"));
        Loan l = userLoan(u, p);
        need(l.status.equals("2"), "该借款当前无需还款");
        repaid(l);
        out.put("msg", "还款成功");
        return null;
    }

    private void repaid(Loan l) {
        l.status = "4";
        l.repayTime = now();
        msg(l.user, "还款成功", "您的借款" + money(l.money) + "元已还清（还款" + money(l.repayMoney) + "元），感谢您的使用。");
    }

    private static double interest(int money, int days) {
        return money * INTEREST_PER_DAY * days;
    }

    private static double fee(int money) {
        return money * FEE_RATE;
    }

    private static double renewalFee(Loan l) {
        return l.money * RENEWAL_RATE + interest(l.money, l.days);
    }

    private String agreement(Map<String, String> q) {
        User u = usersById.get(arg(q, "uid"));
        String who = u == null ? "" : u.realName.isEmpty() ? u.phone : u.realName;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>借款协议</title></head><body>"
                + "<h3>借款协议</h3>"
                + "<p>借款人：" + esc(who) + "（用户编号：" + esc(arg(q, "uid")) + "）</p>"
                + "<p>借款金额：" + esc(arg(q, "borrow_money")) + "元</p>"
                + "<p>借款期限：" + esc(arg(q, "borrow_duration")) + "天</p>"
                + "<p>日利率" + pct(INTEREST_PER_DAY) + "，按借款天数计息，到期一次还本付息；服务费为借款金额的" + pct(FEE_RATE)
                + "，放款时扣除。</p>"
                + "<p>借款人可在到期前申请续期一次一个借款期限，续期费用为借款金额的" + pct(RENEWAL_RATE) + "加续期天数的利息。</p>"
                + "</body></html>";
    }

    // ---- helpers ----

    private String nextId() {
        return "" + (++lastId);
    }

    /** Newest first, 10 a page; page numbers start at 1. */
    private static JSONArray page(List<JSONObject> items, Map<String, String> p) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(arg(p, "page")));
        } catch (NumberFormatException e) {
            // first page
        }
        JSONArray out = new JSONArray();
        for (int i = items.size() - 1 - (page - 1) * 10; i >= 0 && out.size() < 10; i--) out.add(items.get(i));
        return out;
    }

    private static JSONObject fields(Map<String, String> p, String refusal, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String key : keys) {
            need(!arg(p, key).isEmpty(), refusal);
            o.put(key, arg(p, key));
        }
        return o;
    }

    private static void need(boolean ok, String refusal) {
        if (!ok) throw new Refusal(400, refusal);
    }

    private static String arg(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static String last4(String card) {
        return card.length() <= 4 ? card : card.substring(card.length() - 4);
    }

    private static String money(double yuan) {
        return String.format(Locale.ROOT, "%.2f", yuan);
    }

    private static String pct(double rate) {
        return BigDecimal.valueOf(rate).movePointRight(2).stripTrailingZeros().toPlainString() + "%";
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> p = new HashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) return p;
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                p.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The update file: 64 KB that are not a signed build of the app (not even an archive). */
    private static byte[] apkBytes() {
        byte[] line = "stand-in update file, not a signed build of the app\n".getBytes(StandardCharsets.UTF_8);
        byte[] apk = new byte[64 * 1024];
        for (int i = 0; i < apk.length; i++) apk[i] = line[i % line.length];
        return apk;
    }
}
