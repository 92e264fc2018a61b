// Part of the stand-in for the app's web server (see StandInServer): the in-memory data and the work behind each call.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Tables are JSON arrays loaded from the seed directory (one file per table, rows keyed by the app's Java field names).
 * Keys starting with "$" are the server's own (links, change times, status) and never leave the server.
 * Every public method takes the request body and returns the "data" of the answer, or throws Refusal.
 */
final class Store {

    /** A refusal: answered as isSuccessful false with this description. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String description) {
            super(description);
        }
    }

    static final int PAGE_SIZE = 500;
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern APP_DATE_TEXT = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** Pulled tables (sync contract §4): TableId -> {scope kind A(ccount)/C(ompany)/K (catalog), row key holding Table.id}. */
    static final Map<String, String[]> PULLED = new HashMap<>();
    /** Row identity of the tables the app writes to (pushes and per-screen sends). */
    private static final Map<String, String> KEYS = new HashMap<>();

    static {
        for (String t : "AccountSettingValues:A:accountSettingId Administrators:A:accountId AdministratorsByUsers:C:companyId Users:C:companyId UsersScheduleByClients:C:companyId Clients:C:companyId ClientsByEmail:C:$companyId ClientsByUser:C:companyId DiscountByClientsByStockItems:C:$companyId CompanyFiles:C:companyId CompanyFilesByUsers:C:companyId CompanyFileTypes:C:companyId DiscountByInvoice:C:companyId DiscountByStockCategoriesByClients:C:$companyId ShippingCostByInvoice:C:companyId Warehouses:C:companyId WarehousesDetails:C:$companyId WarehousesByUsers:C:companyId CashBoxes:C:companyId CreditLines:C:companyId PaymentTypesByCompanies:C:companyId StockCategories:K:catalogId StockItems:K:catalogId StockItemRelationals:K:catalogId StockItemHeaderFeatures:K:catalogId StockItemFeatures:K:$catalogId DiscountByStockItems:K:$catalogId StockItemListPrices:K:catalogId StockItemListPriceDetails:K:$catalogId StockItemListPricesByClients:K:$catalogId".split(" ")) {
            String[] p = t.split(":");
            PULLED.put(p[0], new String[]{p[1], p[2]});
        }
        for (String t : "Clients:clientId ClientsByEmail:emailId ClientsByUser:clientId,username Orders:orderId UserTrackByClients:userTrackByClientId CashBoxes:cashBoxId PreliminaryListPrices:preliminaryListPriceId EmailToSendStocks:emailToSendStockId ClientsByUsersToDo:clientByUserToDoId ClientFilesByUsers:clientFileId CatalogStatistics:StatisticID CatalogSettings:catalogSettingId ClientByStockItemCompares:compareId".split(" ")) {
            String[] p = t.split(":");
            KEYS.put(p[0], p[1]);
        }
    }

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** Devices seen at login: uuid -> {accountId, lastLogin, confirmedAt, clearedAt}. */
    private final Map<String, JsonObject> devices = new HashMap<>();
    /** E-mails the server was asked to send (it records them; nothing is mailed). */
    private final List<JsonObject> outbox = new ArrayList<>();
    private final Set<String> deletedCatalogSettings = new HashSet<>();

    Store(Path seedDir) throws IOException {
        if (!Files.isDirectory(seedDir))
            throw new IOException("Seed directory not found: " + seedDir.toAbsolutePath() + " (set -Dstandin.seed=<dir>)");
        long now = System.currentTimeMillis();
        // the seed is older than any sync: the app asks for changes since a time given to the second
        long seededAt = (now / 1000 - 1) * 1000;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(seedDir, "*.json")) {
            for (Path file : files) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    JsonObject row = e.getAsJsonObject();
                    if (row.has("$daysAgo")) { // seed orders are dated relative to the start, so history screens have recent data
                        String date = iso(Instant.ofEpochMilli(now).minus(row.get("$daysAgo").getAsLong(), ChronoUnit.DAYS));
                        for (String k : new String[]{"orderDate", "realOrderDate", "__createdAt"}) row.addProperty(k, date);
                        for (JsonElement d : arr(row, "orderDetails")) d.getAsJsonObject().addProperty("lineOrderDate", date);
                    }
                    row.addProperty("$changedAt", seededAt);
                    rows.add(row);
                }
                tables.put(file.getFileName().toString().replaceFirst("\\.json$", ""), rows);
            }
        }
    }

    // ---------------------------------------------------------------- /Master, /Account

    synchronized JsonElement masterAuthenticate(JsonObject req) {
        String user = Objects.toString(str(req, "masterUsername"), "").trim();
        JsonObject master = first("Masters", r -> user.equalsIgnoreCase(str(r, "masterUsername")));
        if (master == null || !Objects.equals(str(master, "password"), str(req, "password")))
            throw new Refusal("Usuario maestro o clave incorrectos.");
        return new JsonPrimitive("Usuario maestro autenticado.");
    }

    synchronized JsonElement accountAuthenticate(JsonObject req) {
        String email = Objects.toString(str(req, "email"), "").trim();
        if (email.isEmpty()) throw new Refusal("Debe indicar el correo de la cuenta.");
        JsonObject account = first("Accounts", r -> email.equalsIgnoreCase(str(r, "email")));
        if (account == null) throw new Refusal("La cuenta " + email + " no está registrada.");
        if (!Objects.equals(str(account, "password"), str(req, "password")))
            throw new Refusal("La clave de la cuenta no es correcta.");
        if (!bool(account, "isActive")) throw new Refusal("La cuenta " + email + " está inactiva.");
        device(req, account).addProperty("lastLogin", iso(Instant.now()));

        List<JsonObject> companies = companies(account);
        Set<String> companyIds = companies.stream().map(c -> str(c, "companyID")).collect(Collectors.toSet());
        List<JsonObject> catalogs = rows("Catalogs", c -> companyIds.contains(str(c, "companyID")));
        String firstCatalog = catalogs.isEmpty() ? "" : str(catalogs.get(0), "catalogID");
        JsonArray values = new JsonArray();
        for (JsonObject v : rows("CatalogSettingValues", v -> firstCatalog.equals(str(v, "catalogId")))) values.add(out(v, null));

        JsonObject data = new JsonObject();
        data.add("account", out(account, "Update"));
        data.add("accounts", list(List.of(account), "Update"));
        data.add("companies", list(companies, "Update"));
        data.add("catalogs", list(catalogs, "Update"));
        data.add("catalogSettingValues", values);
        return data;
    }

    synchronized JsonElement confirmInfo(JsonObject req) {
        JsonObject account = account(req);
        device(req, account).addProperty("confirmedAt", iso(Instant.now()));
        return new JsonPrimitive("Información confirmada.");
    }

    synchronized JsonElement demoAccounts() {
        return list(rows("Accounts", a -> bool(a, "isDemo") && bool(a, "isActive")), "Update");
    }

    // ---------------------------------------------------------------- /CatalogSetting

    synchronized JsonElement catalogSettingGet(JsonObject req) {
        String accountId = str(account(req), "accountId");
        return list(rows("CatalogSettings", s -> accountId.equals(str(s, "accountId"))), null);
    }

    synchronized JsonElement catalogSettingGetValues(JsonObject req) {
        JsonArray values = arr(existingSetting(req), "catalogSettingValues");
        JsonObject list = new JsonObject();
        list.add("list", values.deepCopy());
        list.addProperty("totalList", values.size());
        return list;
    }

    synchronized JsonElement catalogSettingInsert(JsonObject req) {
        JsonObject account = account(req);
        JsonObject sent = obj(req, "catalogSetting");
        String id = str(sent, "catalogSettingId");
        String description = Objects.toString(str(sent, "description"), "").trim();
        if (id == null || id.isEmpty()) throw new Refusal("La configuración no tiene identificador.");
        if (description.isEmpty()) throw new Refusal("La configuración debe tener una descripción.");
        JsonObject held = first("CatalogSettings", h -> id.equals(str(h, "catalogSettingId")));
        if (held != null && !str(account, "accountId").equals(str(held, "accountId")))
            throw new Refusal("Ya existe otra configuración con el mismo identificador.");
        JsonObject setting = sent.deepCopy();
        setting.addProperty("accountId", str(account, "accountId"));
        setting.add("catalogSettingValues", values(sent, id));
        upsert("CatalogSettings", setting);
        return new JsonPrimitive("Configuración registrada.");
    }

    synchronized JsonElement catalogSettingExportValues(JsonObject req) {
        JsonObject setting = existingSetting(req);
        JsonObject sent = obj(req, "catalogSetting");
        setting.add("catalogSettingValues", values(sent, str(setting, "catalogSettingId")));
        if (str(sent, "adminUsername") != null) setting.addProperty("adminUsername", str(sent, "adminUsername"));
        touch(setting);
        return new JsonPrimitive("Valores exportados: " + arr(setting, "catalogSettingValues").size() + ".");
    }

    synchronized JsonElement catalogSettingUpdate(JsonObject req) {
        JsonObject setting = existingSetting(req);
        JsonObject sent = obj(req, "catalogSetting");
        String description = Objects.toString(str(sent, "description"), "").trim();
        if (description.isEmpty()) throw new Refusal("La configuración debe tener una descripción.");
        setting.addProperty("description", description);
        setting.addProperty("isActive", bool(sent, "isActive"));
        touch(setting);
        return new JsonPrimitive("Configuración actualizada.");
    }

    synchronized JsonElement catalogSettingDelete(JsonObject req) {
        String id = str(obj(req, "catalogSetting"), "catalogSettingId");
        account(req);
        if (deletedCatalogSettings.contains(id)) return new JsonPrimitive("Configuración eliminada."); // a retried delete
        JsonObject setting = existingSetting(req);
        table("CatalogSettings").remove(setting);
        deletedCatalogSettings.add(id);
        return new JsonPrimitive("Configuración eliminada.");
    }

    private JsonObject existingSetting(JsonObject req) {
        String accountId = str(account(req), "accountId");
        String id = str(obj(req, "catalogSetting"), "catalogSettingId");
        JsonObject setting = first("CatalogSettings", s -> Objects.equals(id, str(s, "catalogSettingId")) && accountId.equals(str(s, "accountId")));
        if (setting == null) throw new Refusal("La configuración solicitada no existe en el servidor.");
        return setting;
    }

    private static JsonArray values(JsonObject setting, String settingId) {
        JsonArray values = new JsonArray();
        for (JsonElement e : arr(setting, "catalogSettingValues")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.addProperty("catalogSettingId", settingId);
            values.add(v);
        }
        return values;
    }

    // ---------------------------------------------------------------- /Sync: device, pull

    synchronized JsonElement clear(JsonObject req) {
        JsonObject account = account(req);
        JsonObject device = device(req, account);
        device.addProperty("clearedAt", iso(Instant.now()));
        device.remove("confirmedAt");
        return new JsonPrimitive("Estado de sincronización del dispositivo reiniciado.");
    }

    synchronized JsonElement sendEmailError(JsonObject req) {
        JsonObject account = account(req);
        JsonArray errors = arr(req, "errors");
        mail("soporte@servidor.test", "Errores del dispositivo " + str(req, "uuid"), errors.size() + " error(es) de " + str(account, "email"), errors);
        return new JsonPrimitive("Se recibieron " + errors.size() + " error(es).");
    }

    synchronized JsonElement pull(JsonObject req) {
        JsonObject account = account(req);
        String tableId = str(req, "tableId");
        String[] scope = PULLED.get(tableId);
        if (scope == null) throw new Refusal("La tabla " + tableId + " no se sincroniza desde el servidor.");
        String id = Objects.toString(str(req, "id"), "");
        boolean owned = scope[0].equals("A") ? id.equals(str(account, "accountId"))
                : scope[0].equals("C") ? companyIds(account).contains(id) : catalogIds(account).contains(id);
        if (!owned) throw new Refusal("La cuenta no tiene acceso a " + tableId + " de " + id + ".");
        String since = str(req, "lastDateSync");
        long from = since == null || since.isEmpty() ? -1 : LocalDateTime.parse(since, APP_DATE).toInstant(ZoneOffset.UTC).toEpochMilli();
        List<JsonObject> changed = rows(tableId, r -> id.equals(str(r, scope[1])), true).stream()
                .filter(r -> from < 0 ? !bool(r, "$deleted") : r.get("$changedAt").getAsLong() >= from).collect(Collectors.toList());
        int page = Math.max(1, req.has("pageIndex") ? req.get("pageIndex").getAsInt() : 1);
        JsonArray list = new JsonArray();
        for (JsonObject r : changed.subList(Math.min(changed.size(), (page - 1) * PAGE_SIZE), Math.min(changed.size(), page * PAGE_SIZE))) {
            JsonObject row = out(r, bool(r, "$deleted") ? "Delete" : "Update");
            String changedAt = iso(Instant.ofEpochMilli(r.get("$changedAt").getAsLong()));
            if (!row.has("__updatedAt") || row.get("__updatedAt").isJsonNull()) row.addProperty("__updatedAt", changedAt);
            if (!row.has("__createdAt") || row.get("__createdAt").isJsonNull()) row.addProperty("__createdAt", changedAt);
            list.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("totalList", changed.size());
        return result;
    }

    // ---------------------------------------------------------------- /Sync: pushes

    synchronized JsonElement pushOrders(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        boolean isOrder = bool(req, "isOrder");
        JsonArray numbers = new JsonArray();
        List<String> mailed = new ArrayList<>();
        List<String> notMailed = new ArrayList<>();
        for (JsonElement e : arr(req, "orders")) {
            JsonObject order = normalized(e.getAsJsonObject());
            String orderId = str(order, "orderId");
            if (orderId == null) throw new Refusal("Se recibió un pedido sin identificador.");
            JsonObject held = byKey("Orders", orderId);
            boolean assigned = held != null && bool(held, "$numberAssigned");
            String number = assigned ? str(held, "orderNumber") : str(order, "orderNumber");
            if (isOrder && (number == null || number.trim().isEmpty() || number.trim().equals("0"))) {
                number = String.valueOf(nextOrderNumber(companyId));
                assigned = true;
            }
            order.addProperty("orderNumber", number);
            if (str(order, "companyId") == null) order.addProperty("companyId", companyId);
            if (str(order, "username") == null) order.addProperty("username", str(req, "username"));
            order.addProperty("$isOrder", isOrder);
            order.addProperty("$numberAssigned", assigned);
            order.addProperty("$uuid", str(req, "uuid"));
            order.addProperty("$integrationStatusId", held != null ? str(held, "$integrationStatusId") : "REC");
            order.addProperty("$integrationStatus", held != null ? str(held, "$integrationStatus") : "Recibido");
            upsert("Orders", order);
            if (assigned) {
                JsonObject n = new JsonObject();
                n.addProperty("orderId", orderId);
                n.addProperty("orderNumber", number);
                numbers.add(n);
            }
            if (bool(order, "__isSendInvoice")) {
                List<String> to = recipients(str(order, "clientId"), str(order, "clientEmailCaptured"));
                String name = documentName(order);
                if (to.isEmpty()) notMailed.add(name);
                else {
                    mail(String.join(",", to), name, orderText(order), order);
                    mailed.add(name);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("isSendingEmail", !mailed.isEmpty());
        result.addProperty("sendingEmailDescription", (mailed.isEmpty() ? "" : "Se envió por correo: " + String.join(", ", mailed) + ". ")
                + (notMailed.isEmpty() ? "" : "Sin correo del cliente: " + String.join(", ", notMailed) + "."));
        result.add("orderNumberResults", numbers);
        return result;
    }

    synchronized JsonElement pushClients(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        String username = str(req, "username");
        int n = 0;
        for (JsonElement e : arr(req, "clients")) {
            JsonObject client = normalized(e.getAsJsonObject());
            if (str(client, "companyId") == null) client.addProperty("companyId", companyId);
            if ("Delete".equals(str(client, "action"))) delete("Clients", client);
            else if (upsert("Clients", client) && username != null) {
                JsonObject link = new JsonObject(); // a client created on the device belongs to its user
                link.addProperty("clientId", str(client, "clientId"));
                link.addProperty("companyId", str(client, "companyId"));
                link.addProperty("username", username);
                upsert("ClientsByUser", link);
            }
            n++;
        }
        for (JsonElement e : arr(req, "clientsByEmail")) {
            JsonObject email = normalized(e.getAsJsonObject());
            email.addProperty("$companyId", companyId);
            if ("Delete".equals(str(email, "action"))) delete("ClientsByEmail", email);
            else upsert("ClientsByEmail", email);
            n++;
        }
        return received(n);
    }

    synchronized JsonElement pushRows(JsonObject req, String table, String listKey) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        JsonArray rows = arr(req, listKey);
        for (JsonElement e : rows) {
            JsonObject row = normalized(e.getAsJsonObject());
            row.addProperty("$companyId", companyId);
            row.addProperty("$username", str(req, "username"));
            if (req.has("catalogId")) row.addProperty("$catalogId", str(req, "catalogId"));
            if ("Delete".equals(str(row, "action")) || bool(row, "__deleted")) delete(table, row);
            else upsert(table, row);
        }
        return received(rows.size());
    }

    synchronized JsonElement pushEmailToSendStocks(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        List<String> sentTo = new ArrayList<>();
        for (JsonElement e : arr(req, "emailToSendStocks")) {
            JsonObject email = normalized(e.getAsJsonObject());
            email.addProperty("$companyId", companyId);
            boolean isNew = byKey("EmailToSendStocks", str(email, "emailToSendStockId")) == null;
            upsert("EmailToSendStocks", email);
            if (!isNew) continue; // a retried batch is not mailed twice
            StringBuilder text = new StringBuilder("Productos:\n");
            for (JsonElement i : arr(email, "emailToSendStockByStockItems")) {
                JsonObject item = itemById(str(i.getAsJsonObject(), "stockItemId"));
                text.append("- ").append(item == null ? str(i.getAsJsonObject(), "stockItemId") : str(item, "code") + " " + str(item, "name"))
                        .append(" x ").append(num(i.getAsJsonObject(), "quantity")).append('\n');
            }
            for (JsonElement c : arr(email, "emailToSendStockByClients")) {
                List<String> to = recipients(str(c.getAsJsonObject(), "clientId"), str(c.getAsJsonObject(), "clientEmailCaptured"));
                if (to.isEmpty()) continue;
                mail(String.join(",", to), "Productos de " + companyName(companyId), text.toString(), email);
                sentTo.addAll(to);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("isSendingEmail", !sentTo.isEmpty());
        result.addProperty("sendingEmailDescription", sentTo.isEmpty() ? "No hay correos de clientes a los que enviar." : "Correo enviado a " + String.join(", ", sentTo) + ".");
        return result;
    }

    // ---------------------------------------------------------------- /Sync: per-screen calls

    synchronized JsonElement orderHistoryByClient(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        String clientId = str(req, "clientId");
        Instant begin = appDate(str(req, "beginDate")), end = appDate(str(req, "endDate"));
        String number = str(req, "orderNumber");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : sales(companyId, o -> Objects.equals(clientId, str(o, "clientId")))) {
            Instant date = appDate(str(order, "orderDate"));
            if (begin != null && date.isBefore(begin.truncatedTo(ChronoUnit.DAYS))) continue;
            if (end != null && date.isAfter(end.truncatedTo(ChronoUnit.DAYS).plus(1, ChronoUnit.DAYS))) continue;
            if (number != null && !number.isEmpty() && !number.equals(str(order, "orderNumber"))) continue;
            int line = 0;
            for (JsonElement d : arr(order, "orderDetails")) {
                JsonObject detail = d.getAsJsonObject();
                line++;
                if (!matches(detail, str(req, "name"), str(req, "code"))) continue;
                double qty = num(detail, "quantity"), price = num(detail, "price");
                double sale = price * (1 - num(detail, "discountPercentage") / 100);
                JsonObject h = historyRow(order, detail, line);
                h.addProperty("quantity", qty);
                h.addProperty("priceUnit", price);
                h.addProperty("priceSale", round(sale));
                h.addProperty("lineAmount", round(sale * qty));
                rows.add(h);
            }
        }
        rows.sort(Comparator.comparing((JsonObject h) -> str(h, "orderDate")).reversed());
        return list(rows, null);
    }

    synchronized JsonElement orderHistorySuggested(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        String clientId = str(req, "clientId");
        List<JsonObject> orders = sales(companyId, o -> Objects.equals(clientId, str(o, "clientId")));
        orders.sort(Comparator.comparing(o -> str(o, "orderDate")));
        Map<String, double[]> byItem = new LinkedHashMap<>(); // stockItemId -> {times bought, total quantity}
        Map<String, JsonObject[]> last = new HashMap<>();      // stockItemId -> {last order, its line}
        for (JsonObject order : orders)
            for (JsonElement d : arr(order, "orderDetails")) {
                JsonObject detail = d.getAsJsonObject();
                if (!matches(detail, str(req, "name"), str(req, "code"))) continue;
                double[] acc = byItem.computeIfAbsent(str(detail, "stockItemId"), k -> new double[2]);
                acc[0]++;
                acc[1] += num(detail, "quantity");
                last.put(str(detail, "stockItemId"), new JsonObject[]{order, detail});
            }
        List<JsonObject> rows = new ArrayList<>();
        byItem.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue()[0], a.getValue()[0])).forEach(en -> {
            JsonObject[] l = last.get(en.getKey());
            JsonObject item = itemById(en.getKey());
            double qty = Math.max(1, Math.round(en.getValue()[1] / en.getValue()[0])); // average quantity per purchase
            double price = item != null ? num(item, "price") : num(l[1], "price");
            JsonObject h = historyRow(l[0], l[1], 1);
            h.addProperty("quantity", qty);
            h.addProperty("priceUnit", price);
            h.addProperty("priceSale", price);
            h.addProperty("lineAmount", round(price * qty));
            rows.add(h);
        });
        return list(rows, null);
    }

    synchronized JsonElement consignmentByClient(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        JsonObject client = byKey("Clients", str(req, "clientId"));
        String code = client == null ? null : str(client, "clientCode");
        return list(rows("Consignments", c -> companyId.equals(str(c, "companyId")) && code != null && code.equals(str(c, "erpClientId"))
                && contains(str(c, "erpStockItemName"), str(req, "name")) && contains(str(c, "erpStockItemId"), str(req, "code"))), null);
    }

    synchronized JsonElement sendConsignmentEmail(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        JsonArray consignments = arr(req, "consignments");
        if (consignments.size() == 0) throw new Refusal("Debe seleccionar al menos una consignación.");
        List<String> to = recipients(str(req, "clientId"), null);
        if (to.isEmpty()) throw new Refusal("El cliente no tiene un correo registrado.");
        StringBuilder text = new StringBuilder();
        for (JsonElement c : consignments)
            text.append("- ").append(str(c.getAsJsonObject(), "erpOrderId")).append(' ').append(str(c.getAsJsonObject(), "erpStockItemName")).append('\n');
        mail(String.join(",", to), "Consignaciones de " + companyName(companyId), text.toString(), consignments);
        return new JsonPrimitive("Correo enviado a " + String.join(", ", to) + ".");
    }

    synchronized JsonElement clientByStockItemCompares(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        return list(rows("ClientByStockItemCompares", c -> Objects.equals(str(req, "clientId"), str(c, "clientId"))
                && companyId.equals(Objects.toString(str(c, "companyId"), str(c, "$companyId")))), null);
    }

    synchronized JsonElement sendClientByStockItemCompare(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        JsonObject compare = normalized(obj(req, "clientByStockItemCompare"));
        if (str(compare, "compareId") == null) throw new Refusal("La comparación no tiene identificador.");
        if (str(compare, "companyId") == null) compare.addProperty("companyId", companyId);
        JsonObject item = itemById(str(compare, "stockItemId")); // the list shows the product's name, which the app does not send
        if (str(compare, "stockItemName") == null && item != null) compare.addProperty("stockItemName", str(item, "name"));
        upsert("ClientByStockItemCompares", compare);
        return new JsonPrimitive("Comparación registrada.");
    }

    synchronized JsonElement customerBalance(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        String username = str(req, "username");
        Map<String, List<YearMonth>> months = new HashMap<>(); // clientId -> months with an order (of this user's sales, when a user is given)
        for (JsonObject o : sales(companyId, o -> username == null || username.equalsIgnoreCase(str(o, "username"))))
            months.computeIfAbsent(str(o, "clientId"), k -> new ArrayList<>()).add(YearMonth.from(appDate(str(o, "orderDate")).atZone(ZoneId.systemDefault())));
        List<JsonObject> rows = new ArrayList<>();
        YearMonth now = YearMonth.now();
        for (int i = 0; i < 6; i++) {
            YearMonth m = now.minusMonths(i);
            int total = 0, fresh = 0, back = 0, lost = 0;
            for (List<YearMonth> ms : months.values()) {
                boolean inMonth = ms.contains(m), inPrevious = ms.contains(m.minusMonths(1));
                boolean before = ms.stream().anyMatch(x -> x.isBefore(m));
                if (inMonth) total++;
                if (inMonth && !before) fresh++;
                if (inMonth && before && !inPrevious && !ms.contains(m.minusMonths(2))) back++;
                if (!inMonth && inPrevious) lost++;
            }
            JsonObject s = new JsonObject();
            s.addProperty("datetime", iso(m.atDay(1).atStartOfDay(ZoneId.systemDefault()).toInstant()));
            s.addProperty("datetimeFormat", m.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.forLanguageTag("es"))));
            s.addProperty("total", total);
            s.addProperty("newCustomer", fresh);
            s.addProperty("reactivatedCustomer", back);
            s.addProperty("lostCustomer", lost);
            rows.add(s);
        }
        return list(rows, null);
    }

    synchronized JsonElement commissionByUser(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        String username = str(req, "username");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rule : rows("StockItemCommissions", r -> companyId.equals(str(r, "$companyId")))) {
            JsonObject item = itemByCode(companyId, str(rule, "stockItemCode"));
            String name = item == null ? str(rule, "stockItemCode") : str(item, "name");
            if (!contains(name, str(req, "name")) || !contains(str(rule, "stockItemCode"), str(req, "code"))) continue;
            double sold = 0;
            for (JsonObject o : sales(companyId, o -> username != null && username.equalsIgnoreCase(str(o, "username"))))
                for (JsonElement d : arr(o, "orderDetails"))
                    if (Objects.equals(str(rule, "stockItemCode"), str(d.getAsJsonObject(), "stockItemCode")))
                        sold += num(d.getAsJsonObject(), "quantity") * num(d.getAsJsonObject(), "price");
            JsonObject c = new JsonObject();
            c.addProperty("name", name);
            c.addProperty("commission", round(sold * num(rule, "percentage") / 100));
            c.addProperty("meta", num(rule, "meta"));
            rows.add(c);
        }
        return list(rows, null);
    }

    synchronized JsonElement stockItemBonuses(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        JsonArray bonuses = new JsonArray(), results = new JsonArray();
        for (JsonElement e : arr(req, "stockItems")) {
            JsonObject asked = e.getAsJsonObject();
            for (JsonObject rule : rows("StockItemBonuses", r -> companyId.equals(str(r, "$companyId")) && Objects.equals(str(r, "stockItemCode"), str(asked, "stockItemCode")))) {
                long times = (long) Math.floor(num(asked, "stockItemQuantity") / Math.max(1, num(rule, "multiple")));
                if (times <= 0) continue;
                bonuses.add(out(rule, null));
                JsonObject gift = itemByCode(companyId, str(rule, "stockItemCodeBonuses"));
                JsonObject r = new JsonObject();
                r.addProperty("stockItemCodeBonuses", str(rule, "stockItemCodeBonuses"));
                r.addProperty("stockItemNameBonuses", str(rule, "stockItemNameBonuses"));
                r.addProperty("stockItemDescriptionBonuses", qty(times * num(rule, "bonusesQuantity")) + " de regalo por " + qty(num(asked, "stockItemQuantity")) + " " + str(asked, "stockItemName"));
                r.addProperty("stockItemIdBonuses", gift == null ? null : str(gift, "stockItemId"));
                r.addProperty("stockItemPrice", gift == null ? 0 : num(gift, "price"));
                r.addProperty("stockItemPayTax", gift != null && bool(gift, "payTax"));
                r.addProperty("stockItemQuantityBonuses", times * num(rule, "bonusesQuantity"));
                results.add(r);
            }
        }
        JsonObject data = new JsonObject();
        data.add("bonuses", bonuses);
        data.add("bonusesResult", results);
        return data;
    }

    synchronized JsonElement isValidToReturnProducts(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        String invoice = str(req, "invoiceNumber");
        List<JsonObject> found = orders(companyId, o -> Objects.equals(str(req, "clientId"), str(o, "clientId")) && Objects.equals(invoice, str(o, "orderNumber")) && bool(o, "$isOrder"));
        if (found.isEmpty()) throw new Refusal("La factura " + invoice + " no existe para este cliente.");
        for (JsonElement e : arr(req, "stockItems")) {
            JsonObject asked = e.getAsJsonObject();
            double bought = 0;
            for (JsonElement d : arr(found.get(0), "orderDetails"))
                if (Objects.equals(str(asked, "stockItemId"), str(d.getAsJsonObject(), "stockItemId")) || Objects.equals(str(asked, "stockItemCode"), str(d.getAsJsonObject(), "stockItemCode")))
                    bought += num(d.getAsJsonObject(), "quantity");
            if (bought == 0) throw new Refusal("El producto " + str(asked, "stockItemCode") + " no está en la factura " + invoice + ".");
            if (num(asked, "stockItemQuantity") > bought)
                throw new Refusal("No se pueden devolver " + qty(num(asked, "stockItemQuantity")) + " de " + str(asked, "stockItemCode") + ": la factura " + invoice + " tiene " + qty(bought) + ".");
        }
        return new JsonPrimitive("Devolución válida.");
    }

    synchronized JsonElement stockItemTopSales(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        String clientId = str(req, "clientId");
        Map<String, Double> sold = new HashMap<>();
        Set<String> boughtByClient = new HashSet<>();
        for (JsonObject o : sales(companyId, o -> true))
            for (JsonElement d : arr(o, "orderDetails")) {
                String code = str(d.getAsJsonObject(), "stockItemCode");
                sold.merge(code, num(d.getAsJsonObject(), "quantity"), Double::sum);
                if (Objects.equals(clientId, str(o, "clientId"))) boughtByClient.add(code);
            }
        List<JsonObject> rows = new ArrayList<>();
        sold.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue(), a.getValue())).forEach(en -> {
            JsonObject item = itemByCode(companyId, en.getKey());
            if (item == null || !contains(str(item, "name"), str(req, "description")) || !contains(str(item, "code"), str(req, "code"))) return;
            JsonObject t = new JsonObject();
            t.addProperty("code", str(item, "code"));
            t.addProperty("name", str(item, "name"));
            t.addProperty("indicator", boughtByClient.contains(en.getKey()) ? "GREEN" : "RED"); // RED: a best seller this client has not bought
            t.add("stockItem", out(item, null));
            rows.add(t);
        });
        return list(rows, null);
    }

    synchronized JsonElement orderReturnAndSamples(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        String username = str(req, "username");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : orders(companyId, o -> ("DEV".equals(str(o, "orderTypeId")) || "MUE".equals(str(o, "orderTypeId"))) && (username == null || username.equalsIgnoreCase(str(o, "username")))))
            rows.add(invoiceHistory(o));
        rows.sort(Comparator.comparing((JsonObject h) -> str(h, "orderDate")).reversed());
        return list(rows, null);
    }

    synchronized JsonElement integrationStatus(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(req, "orders")) {
            String orderId = str(e.getAsJsonObject(), "orderId");
            JsonObject o = byKey("Orders", orderId);
            boolean held = o != null && !bool(o, "$deleted") && companyId.equals(str(o, "companyId"));
            JsonObject s = new JsonObject();
            s.addProperty("orderId", orderId);
            s.addProperty("orderNumber", held ? str(o, "orderNumber") : str(e.getAsJsonObject(), "orderNumber"));
            s.addProperty("integrationStatusId", held ? str(o, "$integrationStatusId") : "NRE");
            s.addProperty("integrationStatus", held ? str(o, "$integrationStatus") : "No recibido");
            rows.add(s);
        }
        return list(rows, null);
    }

    synchronized JsonElement sendOrderEmail(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        String email = Objects.toString(str(req, "email"), "").trim();
        JsonObject o = byKey("Orders", str(req, "orderId"));
        JsonObject result = new JsonObject();
        if (o == null || bool(o, "$deleted") || !companyId.equals(str(o, "companyId"))) {
            result.addProperty("isSendingEmail", false);
            result.addProperty("sendingEmailDescription", "El pedido todavía no se ha sincronizado con el servidor.");
        } else if (!EMAIL.matcher(email).matches()) {
            result.addProperty("isSendingEmail", false);
            result.addProperty("sendingEmailDescription", "El correo " + email + " no es válido.");
        } else {
            mail(email, documentName(o), orderText(o), o);
            result.addProperty("isSendingEmail", true);
            result.addProperty("sendingEmailDescription", documentName(o) + " se envió a " + email + ".");
        }
        return result;
    }

    synchronized JsonElement history(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        String username = str(req, "username");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : orders(companyId, o -> bool(o, "$isOrder") && username != null && username.equalsIgnoreCase(str(o, "username")))) {
            JsonObject order = out(o, "Update");
            if (str(order, "realOrderDate") == null) order.addProperty("realOrderDate", str(o, "orderDate")); // OrderProvider.InsertHistories reads it
            if (str(order, "realDeliveryDate") == null) order.addProperty("realDeliveryDate", Objects.toString(str(o, "deliveryDate"), str(o, "orderDate"))); // and OrderProvider.GetByPK needs it
            rows.add(order);
        }
        return list(rows, null);
    }

    synchronized JsonElement transportAndBranchOffices(JsonObject req) {
        JsonObject account = account(req);
        String companyId = company(account, req);
        JsonObject data = new JsonObject();
        data.add("transports", list(rows("Transports", r -> companyId.equals(str(r, "$companyId"))), null).get("list"));
        data.add("branchOffices", list(rows("BranchOffices", r -> companyId.equals(str(r, "$companyId"))), null).get("list"));
        return data;
    }

    /** The shared order link (GET /Sync/DownloadOrder): a small HTML page, or null when the order is not held. */
    synchronized String orderPage(String accountId, String orderId) {
        JsonObject account = first("Accounts", a -> Objects.equals(accountId, str(a, "accountId")));
        JsonObject o = byKey("Orders", orderId);
        if (account == null || o == null || bool(o, "$deleted") || !companyIds(account).contains(str(o, "companyId"))) return null;
        return "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><title>" + esc(documentName(o))
                + "</title></head><body><h1>" + esc(companyName(str(o, "companyId"))) + "</h1><pre>" + esc(orderText(o)) + "</pre></body></html>";
    }

    /** What the app has sent so far (for tests): a copy of one table's live rows, or of the e-mail outbox ("Outbox"). */
    synchronized List<JsonObject> snapshot(String table) {
        List<JsonObject> src = table.equals("Outbox") ? outbox : rows(table, r -> true);
        return src.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- helpers: accounts and scope

    private JsonObject account(JsonObject req) {
        String id = str(req, "accountId");
        JsonObject account = first("Accounts", a -> Objects.equals(id, str(a, "accountId")));
        if (account == null || !Objects.equals(str(account, "password"), str(req, "password")))
            throw new Refusal("Las credenciales de la cuenta no son válidas.");
        if (!bool(account, "isActive")) throw new Refusal("La cuenta está inactiva.");
        return account;
    }

    /** Whether the account owns the company (file paths accountId/companyId/...). */
    synchronized boolean ownsCompany(String accountId, String companyId) {
        JsonObject account = first("Accounts", a -> Objects.equals(accountId, str(a, "accountId")));
        return account != null && companyIds(account).contains(companyId);
    }

    private String company(JsonObject account, JsonObject req) {
        String companyId = str(req, "companyId");
        if (!companyIds(account).contains(companyId)) throw new Refusal("La compañía indicada no pertenece a la cuenta.");
        return companyId;
    }

    private JsonObject device(JsonObject req, JsonObject account) {
        String uuid = Objects.toString(str(req, "uuid"), "");
        JsonObject device = devices.computeIfAbsent(uuid, k -> new JsonObject());
        device.addProperty("accountId", str(account, "accountId"));
        return device;
    }

    private Set<String> companyIds(JsonObject account) {
        Set<String> ids = new HashSet<>();
        for (JsonElement e : arr(account, "$companies")) ids.add(e.getAsString());
        return ids;
    }

    private List<JsonObject> companies(JsonObject account) {
        Set<String> ids = companyIds(account);
        return rows("Companies", c -> ids.contains(str(c, "companyID")));
    }

    private Set<String> catalogIds(JsonObject account) {
        Set<String> companies = companyIds(account);
        return rows("Catalogs", c -> companies.contains(str(c, "companyID"))).stream().map(c -> str(c, "catalogID")).collect(Collectors.toSet());
    }

    private String companyName(String companyId) {
        JsonObject c = first("Companies", r -> Objects.equals(companyId, str(r, "companyID")));
        return c == null ? "" : str(c, "name");
    }

    // ---------------------------------------------------------------- helpers: orders, items, mail

    private List<JsonObject> orders(String companyId, Predicate<JsonObject> filter) {
        return rows("Orders", o -> companyId.equals(str(o, "companyId")) && filter.test(o));
    }

    /** Sales: orders (not preforms) of type ORD. */
    private List<JsonObject> sales(String companyId, Predicate<JsonObject> filter) {
        return orders(companyId, o -> bool(o, "$isOrder") && "ORD".equals(Objects.toString(str(o, "orderTypeId"), "ORD")) && filter.test(o));
    }

    private long nextOrderNumber(String companyId) {
        long max = 1000;
        for (JsonObject o : orders(companyId, o -> true))
            try {
                max = Math.max(max, Long.parseLong(str(o, "orderNumber").trim()));
            } catch (RuntimeException notANumber) {
                // numbers made on the device (cash-box series) may carry letters
            }
        return max + 1;
    }

    private JsonObject itemById(String stockItemId) {
        return first("StockItems", i -> Objects.equals(stockItemId, str(i, "stockItemId")));
    }

    private JsonObject itemByCode(String companyId, String code) {
        Set<String> catalogs = rows("Catalogs", c -> companyId.equals(str(c, "companyID"))).stream().map(c -> str(c, "catalogID")).collect(Collectors.toSet());
        return first("StockItems", i -> Objects.equals(code, str(i, "code")) && catalogs.contains(str(i, "catalogId")));
    }

    private JsonObject historyRow(JsonObject order, JsonObject detail, int line) {
        JsonObject client = byKey("Clients", str(order, "clientId"));
        JsonObject item = itemById(str(detail, "stockItemId"));
        JsonObject h = new JsonObject();
        h.addProperty("orderDetailHistoryId", str(order, "orderId") + "-" + line);
        h.addProperty("clientCode", client == null ? null : str(client, "clientCode"));
        long number;
        try {
            number = Long.parseLong(Objects.toString(str(order, "orderNumber"), "0").trim());
        } catch (NumberFormatException e) {
            number = 0;
        }
        h.addProperty("orderNumber", number);
        h.addProperty("lineNumber", line);
        h.addProperty("orderDate", str(order, "orderDate"));
        h.addProperty("lineOrderDate", Objects.toString(str(detail, "lineOrderDate"), str(order, "orderDate")));
        h.addProperty("stockItemCode", item == null ? str(detail, "stockItemCode") : str(item, "code"));
        h.addProperty("stockItemName", item == null ? str(detail, "stockItemName") : str(item, "name"));
        h.addProperty("username", str(order, "username"));
        if (item != null) h.add("stockItem", out(item, null));
        return h;
    }

    private JsonObject invoiceHistory(JsonObject o) {
        JsonObject client = byKey("Clients", str(o, "clientId"));
        JsonObject h = new JsonObject();
        for (String k : new String[]{"orderId", "orderNumber", "orderDate", "deliveryDate", "realOrderDate", "clientId", "clientNameCaptured", "username",
                "orderTypeId", "purchaseOrderNumber", "orderStatusId", "comment", "moneyTypeId", "companyId", "discountTypeId", "shippingCostTypeId"})
            if (o.has(k)) h.add(k, o.get(k));
        for (String k : new String[]{"total", "discountAmount", "discountPercentage", "taxes", "totalTaxes", "shippingCost", "totalShippingCost",
                "totalDiscount", "totalDiscountByStocks", "totalDiscountByDiscountTypeId", "totalToPay", "clientCredit"})
            h.addProperty(k, num(o, k));
        String type = str(o, "orderTypeId");
        h.addProperty("orderType", "DEV".equals(type) ? "Devolución" : "MUE".equals(type) ? "Muestra" : "Pedido");
        h.addProperty("orderStatus", "Sincronizado");
        h.addProperty("integrationStatusId", str(o, "$integrationStatusId"));
        h.addProperty("integrationStatus", str(o, "$integrationStatus"));
        h.addProperty("__isInvoice", bool(o, "$isOrder"));
        h.addProperty("isCreditClose", bool(o, "isCreditClose"));
        if (client != null) {
            h.addProperty("clientCode", str(client, "clientCode"));
            h.addProperty("clientName", str(client, "name"));
            h.addProperty("clientAddress", str(client, "address"));
            h.addProperty("clientPhone", str(client, "phone"));
        }
        String sign = "USD".equals(str(o, "moneyTypeId")) ? "$" : "₡";
        h.addProperty("totalToPayFormatted", sign + fmt(num(o, "totalToPay")));
        h.addProperty("totalToPayNegativeFormatted", "-" + sign + fmt(num(o, "totalToPay")));
        JsonArray items = new JsonArray();
        for (JsonElement d : arr(o, "orderDetails")) {
            JsonObject detail = d.getAsJsonObject();
            JsonObject item = itemById(str(detail, "stockItemId"));
            JsonObject i = item == null ? new JsonObject() : out(item, null);
            i.addProperty("stockItemId", str(detail, "stockItemId"));
            i.addProperty("code", Objects.toString(str(detail, "stockItemCode"), item == null ? null : str(item, "code")));
            i.addProperty("name", Objects.toString(str(detail, "stockItemName"), item == null ? null : str(item, "name")));
            i.addProperty("quantity", num(detail, "quantity"));
            i.addProperty("price", num(detail, "price"));
            items.add(i);
        }
        h.add("stockItems", items);
        return h;
    }

    /** "Pedido 1006" or "Proforma ...": an unnumbered preform is named by its client, else by its id. */
    private String documentName(JsonObject o) {
        String number = str(o, "orderNumber");
        JsonObject client = byKey("Clients", str(o, "clientId"));
        String name = number != null && !number.trim().isEmpty() ? number
                : client != null ? str(client, "name") : Objects.toString(str(o, "clientNameCaptured"), str(o, "orderId"));
        return (bool(o, "$isOrder") ? "Pedido " : "Proforma ") + name;
    }

    private String orderText(JsonObject o) {
        JsonObject client = byKey("Clients", str(o, "clientId"));
        StringBuilder t = new StringBuilder(documentName(o)).append("\nCliente: ")
                .append(client == null ? Objects.toString(str(o, "clientNameCaptured"), "") : str(client, "clientCode") + " " + str(client, "name"))
                .append("\nFecha: ").append(str(o, "orderDate")).append("\nVendedor: ").append(str(o, "username")).append('\n');
        double total = 0;
        for (JsonElement d : arr(o, "orderDetails")) {
            JsonObject detail = d.getAsJsonObject();
            JsonObject item = itemById(str(detail, "stockItemId"));
            double amount = num(detail, "quantity") * num(detail, "price") * (1 - num(detail, "discountPercentage") / 100);
            total += amount;
            t.append(qty(num(detail, "quantity"))).append(" x ").append(item == null ? str(detail, "stockItemId") : str(item, "code") + " " + str(item, "name"))
                    .append(" @ ").append(fmt(num(detail, "price")))
                    .append(" = ").append(fmt(amount)).append('\n');
        }
        return t.append("Total: ").append(fmt(total)).append('\n').toString();
    }

    /** A client's e-mail addresses: the one typed on the order, else the ones registered for the client. */
    private List<String> recipients(String clientId, String captured) {
        if (captured != null && EMAIL.matcher(captured.trim()).matches()) return List.of(captured.trim());
        return rows("ClientsByEmail", e -> Objects.equals(clientId, str(e, "clientId"))).stream()
                .map(e -> str(e, "email")).filter(e -> e != null && EMAIL.matcher(e).matches()).collect(Collectors.toList());
    }

    private void mail(String to, String subject, String text, JsonElement attachment) {
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("subject", subject);
        m.addProperty("text", text);
        m.addProperty("at", iso(Instant.now()));
        m.add("about", attachment == null ? JsonNull.INSTANCE : attachment.deepCopy());
        outbox.add(m);
    }

    private static JsonPrimitive received(int n) {
        return new JsonPrimitive("Se recibieron " + n + " registro(s).");
    }

    private static boolean matches(JsonObject detail, String name, String code) {
        return contains(str(detail, "stockItemName"), name) && contains(str(detail, "stockItemCode"), code);
    }

    private static boolean contains(String value, String filter) {
        return filter == null || filter.trim().isEmpty() || (value != null && value.toLowerCase(Locale.ROOT).contains(filter.trim().toLowerCase(Locale.ROOT)));
    }

    // ---------------------------------------------------------------- helpers: tables

    private List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private List<JsonObject> rows(String name, Predicate<JsonObject> filter) {
        return rows(name, filter, false);
    }

    private List<JsonObject> rows(String name, Predicate<JsonObject> filter, boolean withDeleted) {
        return table(name).stream().filter(r -> (withDeleted || !bool(r, "$deleted")) && filter.test(r)).collect(Collectors.toList());
    }

    private JsonObject first(String name, Predicate<JsonObject> filter) {
        return rows(name, filter).stream().findFirst().orElse(null);
    }

    private static String key(String table, JsonObject row) {
        StringBuilder k = new StringBuilder();
        for (String f : KEYS.get(table).split(",")) k.append(str(row, f)).append('|');
        return k.toString();
    }

    /** The row with this (single-field) key, deleted or not. */
    private JsonObject byKey(String table, String id) {
        return table(table).stream().filter(r -> (id + "|").equals(key(table, r))).findFirst().orElse(null);
    }

    /** Inserts or replaces the row with the same key; true when it is new. */
    private boolean upsert(String table, JsonObject row) {
        String k = key(table, row);
        List<JsonObject> t = table(table);
        touch(row);
        for (int i = 0; i < t.size(); i++)
            if (k.equals(key(table, t.get(i)))) {
                boolean wasDeleted = bool(t.get(i), "$deleted");
                t.set(i, row);
                return wasDeleted;
            }
        t.add(row);
        return true;
    }

    /** Keeps a deleted row as a tombstone, so later pulls send it with action Delete. */
    private void delete(String table, JsonObject row) {
        JsonObject held = table(table).stream().filter(r -> key(table, r).equals(key(table, row))).findFirst().orElse(null);
        if (held == null) table(table).add(held = row);
        held.addProperty("$deleted", true);
        touch(held);
    }

    private static void touch(JsonObject row) {
        row.addProperty("$changedAt", System.currentTimeMillis());
    }

    /** A copy for the wire: server keys removed, action set (when given). */
    private static JsonObject out(JsonObject row, String action) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet())
            if (!e.getKey().startsWith("$")) copy.add(e.getKey(), e.getValue() instanceof JsonObject ? out((JsonObject) e.getValue(), null) : e.getValue().deepCopy());
        if (action != null) copy.addProperty("action", action);
        return copy;
    }

    private static JsonObject list(List<JsonObject> rows, String action) {
        JsonArray list = new JsonArray();
        for (JsonObject r : rows) list.add(out(r, action));
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("totalList", rows.size());
        return result;
    }

    // ---------------------------------------------------------------- helpers: JSON values and dates

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() && (o.get(key).getAsJsonPrimitive().isBoolean() ? o.get(key).getAsBoolean() : "true".equalsIgnoreCase(o.get(key).getAsString()));
    }

    private static double num(JsonObject o, String key) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonObject obj(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonObject()) throw new Refusal("Falta el dato " + key + ".");
        return o.getAsJsonObject(key);
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String iso(Instant instant) {
        return DateTimeFormatter.ISO_INSTANT.format(instant.truncatedTo(ChronoUnit.SECONDS));
    }

    /** A date as the app sends it ("yyyy-MM-dd HH:mm:ss", device time; the server takes its own zone) or as the server stores it (ISO). */
    private static Instant appDate(String s) {
        if (s == null || s.isEmpty()) return null;
        if (APP_DATE_TEXT.matcher(s).matches()) return LocalDateTime.parse(s, APP_DATE).atZone(ZoneId.systemDefault()).toInstant();
        if (s.length() == 10) return LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toInstant();
        return OffsetDateTime.parse(s).toInstant();
    }

    /** A copy of a pushed row with every app date turned into ISO with zone, the form a plain Gson reads back. */
    private static JsonObject normalized(JsonObject row) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) copy.add(e.getKey(), normalized(e.getValue()));
        return copy;
    }

    private static JsonElement normalized(JsonElement e) {
        if (e.isJsonObject()) return normalized(e.getAsJsonObject());
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(normalized(x));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && APP_DATE_TEXT.matcher(e.getAsString()).matches())
            return new JsonPrimitive(iso(appDate(e.getAsString())));
        return e.deepCopy();
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String fmt(double v) {
        return String.format(Locale.US, "%,.2f", v);
    }

    private static String qty(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : fmt(v);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
