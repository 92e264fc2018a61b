// Stand-in for the app's web server: the back end the sales app reaches at ConfigSetting.Uri() (/Master, /Account,
// /CatalogSetting, /Sync) and at ConfigSetting.UriFiles() (the company, catalog and account files in the HTTP layout of
// CustomAzureStorageManager). It answers from its own seed data (stubs/server/seed) and keeps in memory what the app sends.
// It is not the licence server and answers no licence call. JDK HttpServer and gson only; binds to 127.0.0.1.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class StandInServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Path files;
    private final Map<String, Function<JsonObject, JsonElement>> routes = new HashMap<>();
    private volatile boolean verbose;

    private StandInServer(int port, Path seedDir) throws IOException {
        store = new Store(seedDir);
        files = seedDir.resolve("files").toAbsolutePath().normalize();
        routes.put("/Master/Authenticate", store::masterAuthenticate);
        routes.put("/Account/Authenticate", store::accountAuthenticate);
        routes.put("/Account/ConfirmInfo", store::confirmInfo);
        routes.put("/Account/Testing", req -> new JsonPrimitive("Conexión con el servidor correcta."));
        routes.put("/Account/GetDemoAccounts", req -> store.demoAccounts());
        routes.put("/CatalogSetting/Get", store::catalogSettingGet);
        routes.put("/CatalogSetting/GetValues", store::catalogSettingGetValues);
        routes.put("/CatalogSetting/Insert", store::catalogSettingInsert);
        routes.put("/CatalogSetting/ExportValues", store::catalogSettingExportValues);
        routes.put("/CatalogSetting/Update", store::catalogSettingUpdate);
        routes.put("/CatalogSetting/Delete", store::catalogSettingDelete);
        routes.put("/Sync/Clear", store::clear);
        routes.put("/Sync/SendEmailError", store::sendEmailError);
        routes.put("/Sync/Pull", store::pull);
        routes.put("/Sync/PushOrders", store::pushOrders);
        routes.put("/Sync/PushClients", store::pushClients);
        routes.put("/Sync/PushClientsByEmail", store::pushClients); // the app sends the e-mails apart (clientsByEmail only)
        routes.put("/Sync/PushUserTrackByClients", req -> store.pushRows(req, "UserTrackByClients", "userTrackByClients"));
        routes.put("/Sync/PushCashBoxes", req -> store.pushRows(req, "CashBoxes", "cashBoxes"));
        routes.put("/Sync/PushPreliminaryListPrices", req -> store.pushRows(req, "PreliminaryListPrices", "preliminaryListPrices"));
        routes.put("/Sync/PushEmailToSendStocks", store::pushEmailToSendStocks);
        routes.put("/Sync/PushClientsByUsersToDo", req -> store.pushRows(req, "ClientsByUsersToDo", "clientsByUsersToDo"));
        routes.put("/Sync/PushClientFilesByUsers", req -> store.pushRows(req, "ClientFilesByUsers", "clientFilesByUsers"));
        routes.put("/Sync/PushCatalogStatistics", req -> store.pushRows(req, "CatalogStatistics", "catalogStatistics"));
        routes.put("/Sync/GetOrderHistoryByClient", store::orderHistoryByClient);
        routes.put("/Sync/GetOrderHistorySuggestedByClient", store::orderHistorySuggested);
        routes.put("/Sync/GetConsignmentByClient", store::consignmentByClient);
        routes.put("/Sync/SendConsignmentEmail", store::sendConsignmentEmail);
        routes.put("/Sync/GetClientByStockItemCompares", store::clientByStockItemCompares);
        routes.put("/Sync/SendClientByStockItemCompare", store::sendClientByStockItemCompare);
        routes.put("/Sync/GetCustomerBalance", store::customerBalance);
        routes.put("/Sync/GetStockItemCommissionByUser", store::commissionByUser);
        routes.put("/Sync/GetStockItemBonuses", store::stockItemBonuses);
        routes.put("/Sync/IsValidToReturnProducts", store::isValidToReturnProducts);
        routes.put("/Sync/GetStockItemTopSales", store::stockItemTopSales);
        routes.put("/Sync/GetOrderReturnAndSamples", store::orderReturnAndSamples);
        routes.put("/Sync/GetIntegrationStatus", store::integrationStatus);
        routes.put("/Sync/SendOrderEmail", store::sendOrderEmail);
        routes.put("/Sync/GetHistory", store::history);
        routes.put("/Sync/GetTransportAndBranchOffices", store::transportAndBranchOffices);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port, see getPort) with the seed of -Dstandin.seed (default stubs/server/seed). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, Paths.get(System.getProperty("standin.seed", "stubs/server/seed")));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** What the app has sent (e.g. "Orders", "Clients", "UserTrackByClients", or "Outbox" for the e-mails it asked to send). */
    public List<JsonObject> rows(String table) {
        return store.snapshot(table);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.verbose = true;
        System.out.println("Stand-in server on http://127.0.0.1:" + s.getPort() + " (files under /files), seed "
                + Paths.get(System.getProperty("standin.seed", "stubs/server/seed")).toAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            // "//a/b" (an empty virtual path) reaches us as authority "a" and path "/b"
            String path = (uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
            String method = ex.getRequestMethod();
            if (method.equals("POST")) {
                Function<JsonObject, JsonElement> route = routes.get(path);
                if (route == null) {
                    send(ex, 404, "application/json", envelope(false, "Método no encontrado: " + path, null));
                    return;
                }
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                String answer;
                try {
                    answer = envelope(true, "", route.apply(req));
                } catch (Store.Refusal refusal) {
                    answer = envelope(false, refusal.getMessage(), null);
                }
                if (verbose) System.out.println("POST " + path + " -> " + answer.substring(0, Math.min(160, answer.length())));
                send(ex, 200, "application/json; charset=utf-8", answer);
            } else if (method.equals("GET") && path.equals("/Sync/DownloadOrder")) {
                Map<String, String> q = query(uri.getRawQuery());
                String page = store.orderPage(q.get("accountId"), q.get("orderId"));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "<p>Pedido no encontrado.</p>" : page);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                serveFile(ex, path, method.equals("HEAD"));
            } else {
                send(ex, 405, "text/plain", "");
            }
        } catch (RuntimeException e) {
            send(ex, 200, "application/json; charset=utf-8", envelope(false, "Error del servidor.", null, e.toString()));
        } finally {
            ex.close();
        }
    }

    /**
     * Files as the app asks for them: UriFiles() + "/" + [accountId/]companyId/... (CustomAzureStorageManager, HTTP mode).
     * The seed keeps them once per company (files/companyId/...), so "accountId/companyId/x" is served from "companyId/x"
     * when the account owns the company; other paths (files/accountId/AccountProfileImages/..., files/testing/...) as they are.
     * Empty segments (from "//") and a first segment "files" (the suggested virtual path) are ignored.
     */
    private void serveFile(HttpExchange ex, String rawPath, boolean head) throws IOException {
        List<String> parts = new ArrayList<>();
        for (String p : rawPath.split("/"))
            if (!p.isEmpty()) parts.add(URLDecoder.decode(p, StandardCharsets.UTF_8));
        if (!parts.isEmpty() && parts.get(0).equals("files")) parts.remove(0);
        Path file = resolve(parts);
        if (file == null && parts.size() > 2 && store.ownsCompany(parts.get(0), parts.get(1))) file = resolve(parts.subList(1, parts.size()));
        if (file == null) {
            if (head) {
                ex.sendResponseHeaders(404, -1);
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
            return;
        }
        long length = Files.size(file);
        ex.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, length == 0 ? -1 : length);
        try (InputStream in = Files.newInputStream(file); OutputStream out = ex.getResponseBody()) {
            in.transferTo(out);
        }
    }

    private Path resolve(List<String> parts) {
        if (parts.isEmpty()) return null;
        Path p = files.resolve(String.join("/", parts)).normalize();
        return p.startsWith(files) && Files.isRegularFile(p) ? p : null;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    private static String envelope(boolean ok, String description, JsonElement data) {
        return envelope(ok, description, data, "");
    }

    private static String envelope(boolean ok, String description, JsonElement data, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccessful", ok);
        o.addProperty("description", description);
        o.addProperty("descriptionDetail", detail);
        o.add("data", data);
        // ASCII only (other characters as JSON escapes): the app reads the body with the platform charset, which is not always UTF-8 on a JVM
        StringBuilder json = new StringBuilder();
        for (char c : o.toString().toCharArray()) {
            if (c < 128) json.append(c);
            else json.append(String.format("\\u%04x", (int) c));
        }
        return json.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
    }
}
