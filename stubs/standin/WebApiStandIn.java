package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the web API and the app's push registration server, on 127.0.0.1, holding its
 * data in memory: UpdateClientVisits signs in the visits that its caller adds, CheckoutShoppingCart
 * prices the cart from the services that its caller adds and checks that the payments cover it,
 * and /gcm/register and /gcm/unregister keep device IDs per gym.
 */
public class WebApiStandIn {
    private static final String NAMESPACE = "http://clients.mindbodyonline.com/api/0_5";

    /** Name and start (yyyy-MM-ddTHH:mm:ss) of each known visit. */
    private final Map<Long, String[]> visits = new ConcurrentHashMap<>();
    private final Map<Long, BigDecimal> prices = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
    private final HttpServer server;

    public WebApiStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void addVisit(long id, String name, String startDateTime) {
        visits.put(id, new String[]{name, startDateTime});
    }

    public void addService(long id, String price) {
        prices.put(id, new BigDecimal(price));
    }

    public Set<String> getDevices(String gymId) {
        return devices.computeIfAbsent(gymId, k -> ConcurrentHashMap.newKeySet());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.startsWith("/gcm/")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            Set<String> ids = getDevices(json.get("gymId").getAsString());
            String id = json.get("registrationId").getAsString();
            if (path.equals("/gcm/register")) {
                ids.add(id);
                answer = "true";
            } else {
                answer = String.valueOf(ids.remove(id));
            }
        } else if (find(body, "<SiteIDs><int>(\\d+)</int>") == null) {
            answer = soap(exchange, "Result", failure("Invalid site credentials"));
        } else if (path.equals("/0_5/ClientService.asmx")) {
            answer = soap(exchange, "UpdateClientVisits", updateClientVisits(body));
        } else {
            answer = soap(exchange, "CheckoutShoppingCart", checkoutShoppingCart(body));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String updateClientVisits(String body) {
        long id = Long.parseLong(find(body, "<Visit><ID>(\\d+)</ID>"));
        String[] visit = visits.get(id);
        if (visit == null) {
            return failure("Visit " + id + " not found");
        }
        return success() + "<Visits><Visit><ID>" + id + "</ID><Name>" + visit[0] + "</Name><StartDateTime>"
                + visit[1] + "</StartDateTime><SignedIn>true</SignedIn></Visit></Visits>";
    }

    private String checkoutShoppingCart(String body) {
        BigDecimal total = BigDecimal.ZERO;
        Matcher items = Pattern.compile("<Item xsi:type=\"Service\"><ID>(\\d+)</ID>").matcher(body);
        while (items.find()) {
            BigDecimal price = prices.get(Long.parseLong(items.group(1)));
            if (price == null) {
                return failure("Service " + items.group(1) + " not found");
            }
            total = total.add(price);
        }
        BigDecimal paid = BigDecimal.ZERO;
        Matcher amounts = Pattern.compile("<Amount>([\\d.]+)</Amount>").matcher(body);
        while (amounts.find()) {
            paid = paid.add(new BigDecimal(amounts.group(1)));
        }
        if (paid.compareTo(total) < 0) {
            return failure("Payments of " + paid + " do not cover the cart's total of " + total);
        }
        return success() + "<ShoppingCart><SubTotal>" + total + "</SubTotal><GrandTotal>" + total
                + "</GrandTotal></ShoppingCart>";
    }

    private static String find(String body, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(body);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String success() {
        return "<Status>Success</Status><ErrorCode>200</ErrorCode>";
    }

    private static String failure(String message) {
        return "<Status>FailedAction</Status><ErrorCode>201</ErrorCode><Message>" + message + "</Message>";
    }

    private static String soap(HttpExchange exchange, String operation, String result) {
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + operation + "Response xmlns=\"" + NAMESPACE + "\"><" + operation + "Result>"
                + result + "</" + operation + "Result></" + operation + "Response></soap:Body></soap:Envelope>";
    }
}
