/*
 * Collects the text values and files of a POST in LinkedHashMaps, so MobbRestClient's multipart
 * post adds them as form fields in the order they were put; putting a key again replaces its
 * earlier entry.
 */
package renrolia.http.renrolia.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a POST request: text values and files, sent as a multipart form.
 */
public class HttpParams {

    private final Map<String, String> values = new LinkedHashMap<>();

    private final Map<String, File> files = new LinkedHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * A null Boolean becomes the text "null" and is sent, whereas a null String from put(String,
     * String) is left out by the multipart post.
     */
    public void put(String key, Boolean value) {
        values.put(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        files.put(key, file);
    }

    public Map<String, String> getValues() {
        return values;
    }

    public Map<String, File> getFiles() {
        return files;
    }
}
