package app.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Text and file parts of a multipart/form-data upload; StringBodyRequest writes getEntity() as its
 * body. A file that does not exist (callers put new File("") when no picture was chosen) is left
 * out.
 */
public class RequestParams {
    public Map<String, String> params = new LinkedHashMap<>();
    public Map<String, File> files = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void putFile(String key, File file) {
        files.put(key, file);
    }

    public HttpEntity getEntity() {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(StandardCharsets.UTF_8);
        ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addTextBody(entry.getKey(), entry.getValue() == null ? "" : entry.getValue(), text);
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            if (entry.getValue() != null && entry.getValue().isFile()) {
                builder.addBinaryBody(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return params + " " + files;
    }
}
