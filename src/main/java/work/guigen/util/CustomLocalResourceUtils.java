package work.guigen.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

public class CustomLocalResourceUtils {

    /**
     * Reads the file as UTF-8. Returns null when the file does not exist, so the caller can report it.
     */
    public static String getContentFromFile(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
