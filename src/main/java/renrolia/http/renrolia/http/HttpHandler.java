package renrolia.http.renrolia.http;

import java.io.IOException;

/**
 * Callback of an asynchronous request of the MobbRestClient, called on the main thread.
 */
public interface HttpHandler {

    /**
     * The server answered, whatever its status code.
     */
    void onSuccess(String result, int statusCode);

    /**
     * The request could not be sent or its answer could not be read.
     */
    void onError(IOException e);
}
