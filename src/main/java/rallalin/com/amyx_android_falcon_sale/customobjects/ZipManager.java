package rallalin.com.amyx_android_falcon_sale.customobjects;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip archive (used for the database backup sent from the error viewer).
 */
public class ZipManager {
    private static final int BUFFER = 8192;

    /**
     * Writes zipFile holding each of files, stored under its own file name (no directories). An
     * existing zipFile is replaced. A file that cannot be read aborts the whole archive.
     */
    public void zip(String[] files, String zipFile) throws Exception {
        File target = new File(zipFile);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new Exception("No se pudo crear el directorio " + parent.getPath());
        }

        byte[] data = new byte[BUFFER];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            for (String file : files) {
                File source = new File(file);
                try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(source), BUFFER)) {
                    out.putNextEntry(new ZipEntry(source.getName()));
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                    out.closeEntry();
                }
            }
        } catch (Exception ex) {
            target.delete();
            throw ex;
        }
    }
}
