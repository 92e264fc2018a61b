// Seeds the local Azure Storage emulator (Azurite, started by stubs/azurite/start.sh) with the stand-in's seed, laid out as
// the app's blob-storage mode reads it (CustomAzureStorageManager with the file server blank; APISyncProvider.PullAzureFiles).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/**
 * One container per account (its accountId), holding for every pulled table and scope id (sync contract §3)
 * {@code <id>/SyncTables/<TableId>/01-FirstTime.json} + {@code 01-FirstTime/0001.json...} (every live row now) and
 * {@code <yyyyMMdd>/0001/0001.json...} (the rows changed this UTC day), 500 rows a file, as the stand-in's /Sync/Pull answers
 * them; and the seed's files of the account and of its companies under their own paths (companyId/catalogId/StockItemImages/...).
 * Also the container of the error log's database upload, 00-database-files. Run: mvn test-compile exec:java
 * -Dexec.mainClass=standin.BlobSeed -Dexec.classpathScope=test [-Dexec.args=connection-string] (start.sh does).
 */
public final class BlobSeed {
    /** The emulator's account (start.sh gives Azurite this name and key) at its host-style blob endpoint on loopback. */
    public static final String CONNECTION = "DefaultEndpointsProtocol=http;AccountName=falconlocal;"
            + "AccountKey=ZmFsY29uLWxvY2FsLWVtdWxhdG9yLWtleS1mb3ItdGVzdHMtb25seQ==;BlobEndpoint=http://falconlocal.blob.localhost:10000";

    private BlobSeed() {
    }

    public static void main(String[] args) throws Exception {
        Path seed = Paths.get(System.getProperty("standin.seed", "stubs/server/seed"));
        Store store = new Store(seed);
        CloudBlobClient client = CloudStorageAccount.parse(args.length > 0 ? args[0] : CONNECTION).createCloudBlobClient();
        client.getContainerReference("00-database-files").createIfNotExists();
        Instant now = Instant.now();
        String day = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneOffset.UTC).format(now);
        String dayStart = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(now.truncatedTo(ChronoUnit.DAYS));
        int blobs = 0;
        for (JsonObject account : store.snapshot("Accounts")) {
            String accountId = Store.str(account, "accountId");
            List<String> companies = new ArrayList<>();
            account.getAsJsonArray("$companies").forEach(e -> companies.add(e.getAsString()));
            List<String> catalogs = new ArrayList<>();
            for (JsonObject c : store.snapshot("Catalogs"))
                if (companies.contains(Store.str(c, "companyID"))) catalogs.add(Store.str(c, "catalogID"));
            CloudBlobContainer container = client.getContainerReference(accountId);
            container.createIfNotExists();

            for (Map.Entry<String, String[]> table : Store.PULLED.entrySet()) {
                String kind = table.getValue()[0];
                for (String id : kind.equals("A") ? List.of(accountId) : kind.equals("C") ? companies : catalogs) {
                    String prefix = id + "/SyncTables/" + table.getKey() + "/";
                    List<JsonArray> snapshot = pages(store, account, table.getKey(), id, null);
                    JsonObject firstTime = new JsonObject();
                    firstTime.addProperty("date", Store.iso(now));
                    firstTime.addProperty("totalFiles", snapshot.size());
                    container.getBlockBlobReference(prefix + "01-FirstTime.json").uploadText(firstTime.toString());
                    for (int i = 0; i < snapshot.size(); i++)
                        container.getBlockBlobReference(prefix + "01-FirstTime/" + number(i + 1)).uploadText(snapshot.get(i).toString());
                    List<JsonArray> changes = pages(store, account, table.getKey(), id, dayStart);
                    for (int i = 0; i < changes.size(); i++)
                        container.getBlockBlobReference(prefix + day + "/0001/" + number(i + 1)).uploadText(changes.get(i).toString());
                    blobs += 1 + snapshot.size() + changes.size();
                }
            }

            Path files = seed.resolve("files");
            List<Path> owned = new ArrayList<>();
            try (Stream<Path> walk = Files.walk(files)) {
                walk.filter(Files::isRegularFile).forEach(owned::add);
            }
            for (Path file : owned) {
                String name = files.relativize(file).toString().replace('\\', '/');
                String top = name.substring(0, name.indexOf('/'));
                if (!top.equals(accountId) && !companies.contains(top)) continue;
                container.getBlockBlobReference(name).uploadFromFile(file.toString());
                blobs++;
            }
        }
        System.out.println("Blob storage seeded: " + blobs + " blobs, sync day " + day);
    }

    /** The rows /Sync/Pull answers for the table and id (all live rows when since is null), one array per page. */
    private static List<JsonArray> pages(Store store, JsonObject account, String tableId, String id, String since) {
        List<JsonArray> pages = new ArrayList<>();
        for (int page = 1; ; page++) {
            JsonObject req = new JsonObject();
            req.addProperty("accountId", Store.str(account, "accountId"));
            req.addProperty("password", Store.str(account, "password"));
            req.addProperty("tableId", tableId);
            req.addProperty("id", id);
            req.addProperty("lastDateSync", since);
            req.addProperty("pageIndex", page);
            JsonArray list = store.pull(req).getAsJsonObject().getAsJsonArray("list");
            if (list.size() == 0) return pages;
            pages.add(list);
        }
    }

    private static String number(int n) {
        return String.format(Locale.US, "%04d", n) + ".json";
    }
}
