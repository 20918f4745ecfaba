/*
 * Stand-in for the recharge web service, which can't be had here: POST <base>/OtherService.asmx with the
 * SOAP 1.2 envelope of the app's calls, answered from the small tables below. JDK only; runs alone as
 * `java stubs/service/rechargeservice/RechargeService.java PORT` (base /mRechargewsa/), or in-process
 * through start(port).
 */
package rechargeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers from fixed in-memory tables. One synchronized handler reads the SOAP method name and the
 * escaped sRequest field, answers from the static tables, and wraps the JSON reply back in a SOAP
 * envelope. Balances, last recharges and reference numbers live only in this instance, so they
 * reset on every start. Every reply, whether success or error, carries STCODE and STMSG inside
 * MRRESP.
 */
public class RechargeService {

    public static final String BASE = "/mRechargewsa/";

    /** Members: number, SMS pin, opening balance. */
    private static final String[][] MEMBERS = {{"9000000001", "1234", "1000.00"}, {"9000000002", "5678", "50.00"}};
    /** Number series: first four digits, operator, circle. */
    private static final String[][] SERIES = {{"9876", "Airtel", "Delhi"}, {"7012", "Jio", "Kerala"},
            {"9925", "Vodafone", "Gujarat"}, {"9447", "BSNL", "Other"}};
    private static final String[] CIRCLES = {"Delhi", "Gujarat", "Karnataka", "Kerala", "Mumbai"};
    /** Operators: service id, SMS code, name, R-offers, plans (amount:description|...). */
    private static final String[][] OPERATORS = {
            {"101", "RA", "Airtel", "299:2GB/day, 28 days, unlimited calls",
                    "199:1GB/day, 24 days|299:2GB/day, 28 days|719:1.5GB/day, 84 days"},
            {"102", "RJ", "Jio", "239:1.5GB/day, 28 days|666:1.5GB/day, 84 days",
                    "155:2GB, 28 days|239:1.5GB/day, 28 days|666:1.5GB/day, 84 days"},
            {"103", "RV", "VI", "269:1GB/day, 28 days|479:1.5GB/day, 56 days",
                    "179:2GB, 28 days|269:1GB/day, 28 days|479:1.5GB/day, 56 days"},
            {"108", "RB", "BSNL", "107:3GB, 35 days|197:2GB/day, 70 days",
                    "107:3GB, 35 days|197:2GB/day, 70 days|397:2GB/day, 150 days"}};

    private final HttpServer server;
    /**
     * Seeded from MEMBERS, and each successful MobileRecharge subtracts its amount: for example,
     * 1000.00 minus 299 leaves 701.00.
     */
    private final Map<String, Double> balances = new HashMap<>();
    private final Map<String, String> lastRecharge = new HashMap<>();
    private int nextRef = 1001;

    private RechargeService(int port) throws IOException {
        for (String[] m : MEMBERS) {
            balances.put(m[0], Double.parseDouble(m[2]));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE + "OtherService.asmx", this::handle);
    }

    public static RechargeService start(int port) throws IOException {
        RechargeService service = new RechargeService(port);
        service.server.start();
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Recharge service on http://127.0.0.1:" + start(Integer.parseInt(args[0])).port() + BASE);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<(\\w+) xmlns=\"http://tempuri.org/\">").matcher(body);
        // A request that is not a POST, or a body with no tempuri element, gets status 400 and a
        // reply wrapped in ErrorResponse and ErrorResult elements.
        int status = "POST".equals(exchange.getRequestMethod()) && m.find() ? 200 : 400;
        String method = status == 200 ? m.group(1) : "Error";
        String json = status == 200 ? answer(method, unescape(field(body, "sRequest"))) : reply(1, q("Bad request"));
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + escape(json)
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String method, String req) {
        switch (method) {
            case "MobileOperatorCheck": {
                String number = field(req, "MOBNO");
                String[] series = find(SERIES, 0, number.length() == 10 ? number.substring(0, 4) : "");
                return series == null ? reply(1, q("Operator not found for this number"))
                        : reply(0, "{\"OPER\":" + q(series[1]) + ",\"CIRC\":" + q(series[2]) + "}");
            }
            case "GetPrepaidROffer_Dynamic": {
                String[] opr = find(OPERATORS, 0, field(req, "SERID"));
                if (opr == null || !field(req, "MOBILE").matches("[6-9][0-9]{9}")) {
                    return reply(1, q("No offers for this number"));
                }
                List<String> offers = new ArrayList<>();
                for (String offer : opr[3].split("\\|")) {
                    String[] p = offer.split(":", 2);
                    offers.add("{\"RS\":" + q(p[0]) + ",\"DESC\":" + q(p[1]) + "}");
                }
                // A single offer comes back as a bare object rather than a one-element array, so
                // Airtel (101) yields {"RS":"299","DESC":...}.
                return reply(0, offers.size() == 1 ? offers.get(0) : "[" + String.join(",", offers) + "]");
            }
            case "GetSimplePlan": {
                String[] opr = find(OPERATORS, 0, field(req, "SERID"));
                String circle = field(req, "CIRCLE");
                if (opr == null || !List.of(CIRCLES).contains(circle)) {
                    return reply(1, q("No plans for this operator and circle"));
                }
                StringBuilder page = new StringBuilder("<html><body><h3>" + opr[2] + " - " + circle + "</h3><table>");
                for (String plan : opr[4].split("\\|")) {
                    String[] p = plan.split(":", 2);
                    page.append("<tr><td>").append(p[0]).append("</td><td>").append(p[1]).append("</td></tr>");
                }
                page.append("</table></body></html>");
                // Plans come as a Base64-encoded HTML table rather than as JSON.
                return reply(0, q(Base64.getEncoder().encodeToString(page.toString().getBytes(StandardCharsets.UTF_8))));
            }
            case "GetMplanCircleList": {
                List<String> circles = new ArrayList<>();
                for (String c : CIRCLES) {
                    circles.add("{\"CIRNM\":" + q(c) + "}");
                }
                return reply(0, "[" + String.join(",", circles) + "]");
            }
            case "MobileRecharge":
                return recharge(req);
            case "GetLastRechargeStatus": {
                String member = member(req);
                if (member == null) {
                    return reply(1, q("Invalid member or SMS pin"));
                }
                String last = lastRecharge.get(member);
                return last == null ? reply(1, q("No recharge found")) : reply(0, q(last));
            }
            default:
                return reply(1, q("Unknown method " + method));
        }
    }

    private String recharge(String req) {
        String member = member(req);
        String[] opr = find(OPERATORS, 1, field(req, "SERCODE"));
        String mobile = field(req, "CUSTMOBNO");
        double amount;
        try {
            amount = Double.parseDouble(field(req, "AMOUNT"));
        } catch (NumberFormatException e) {
            amount = -1;
        }
        if (member == null) {
            return reply(1, q("Invalid member or SMS pin"));
        } else if (opr == null) {
            return reply(1, q("Invalid operator"));
        } else if (!mobile.matches("[0-9]{10}")) {
            return reply(1, q("Invalid mobile number"));
        } else if (amount < 10 || amount > 10000) {
            return reply(1, q("Invalid amount"));
        } else if (balances.get(member) < amount) {
            return reply(1, q("Insufficient balance"));
        }
        double balance = balances.get(member) - amount;
        balances.put(member, balance);
        String type = "1".equals(field(req, "RCHTYPE")) ? "Scheme" : "Top-up";
        String message = String.format(Locale.US, "%s recharge of Rs %.2f to %s (%s) successful, ref %d",
                type, amount, mobile, opr[2], nextRef++);
        lastRecharge.put(member, message);
        return "{\"MRRESP\":{\"STCODE\":0,\"STMSG\":" + q(message) + ",\"BAL\":" + q(String.format(Locale.US, "%.2f", balance)) + "}}";
    }

    /** The member named by MOBILENO when SMSPWD is that member's pin, else null. */
    private static String member(String req) {
        String[] m = find(MEMBERS, 0, field(req, "MOBILENO"));
        return m != null && m[1].equals(field(req, "SMSPWD")) ? m[0] : null;
    }

    private static String[] find(String[][] table, int column, String value) {
        for (String[] row : table) {
            if (row[column].equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static String field(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String reply(int code, String stmsg) {
        return "{\"MRRESP\":{\"STCODE\":" + code + ",\"STMSG\":" + stmsg + "}}";
    }

    private static String q(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }
}
