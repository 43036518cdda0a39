/* Replacement for the vendor helper's HTTP callback type: the app's HttpHelper hands each response to onResponse.a. */
package desire.net;

import org.apache.http.HttpResponse;

public class HttpUtil {
    public interface onResponse {
        String a(HttpResponse response);
    }
}
