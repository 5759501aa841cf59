package app.file;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Packs the file at namePath and the files at srcPaths (each once, at the top level of the
     * archive) into a zip in the cache folder, named after namePath with the extension ".zip".
     * Returns the zip's path. Entries with the same name get a number: "a.dwg", "a(1).dwg".
     */
    public static String zipFiles(String namePath, String[] srcPaths) throws IOException {
        String zipName = ZWString.deletePathExtension(ZWString.lastPathComponent(namePath)) + ".zip";
        String zipPath = ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getCacheDirectory(), zipName);

        Set<String> files = new LinkedHashSet<>();
        if (new File(namePath).isFile()) {
            files.add(namePath);
        }
        if (srcPaths != null) {
            for (String path : srcPaths) {
                if (path != null && new File(path).isFile()) {
                    files.add(path);
                }
            }
        }

        Set<String> names = new HashSet<>();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            byte[] buffer = new byte[8192];
            for (String path : files) {
                String name = ZWString.lastPathComponent(path);
                String base = ZWString.deletePathExtension(name);
                String ext = ZWString.pathExtension(name);
                for (int i = 1; !names.add(name.toLowerCase()); i++) {
                    name = base + "(" + i + ")" + (ext.isEmpty() ? "" : "." + ext);
                }
                out.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(path);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
        return zipPath;
    }
}
