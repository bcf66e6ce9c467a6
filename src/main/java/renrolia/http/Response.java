package renrolia.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Synchronous answer of the {@link renrolia.http.renrolia.MobbRestClient}: status code and body.
 */
public class Response {

    private final int code;

    private final Body body;

    public Response(int code, byte[] bytes) {
        this.code = code;
        this.body = new Body(bytes);
    }

    /**
     * @return true for a 2xx status code
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    public Body body() {
        return body;
    }

    /**
     * Body of the response, already read from the connection.
     */
    public static class Body {

        private final byte[] bytes;

        Body(byte[] bytes) {
            this.bytes = bytes;
        }

        public InputStream byteStream() {
            return new java.io.ByteArrayInputStream(bytes);
        }

        public String string() throws IOException {
            return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
