/* Replacement for the vendor helper's WebView JavaScript bridge: the page calls demo.onresponse() when it is done. */
package desire;

import android.webkit.JavascriptInterface;

public class Web2Java {
    private OnWebResponse onWebResponse;
    private final Bridge bridge = new Bridge();

    public void setOnWebResponse(OnWebResponse onWebResponse) {
        this.onWebResponse = onWebResponse;
    }

    /** The object to hand to WebView.addJavascriptInterface. */
    public Object getObj() {
        return bridge;
    }

    public interface OnWebResponse {
        void onresponse();
    }

    /** Seen by the page's script; its calls arrive on the WebView's bridge thread. */
    public class Bridge {
        @JavascriptInterface
        public void onresponse() {
            OnWebResponse listener = onWebResponse;
            if (listener != null) {
                listener.onresponse();
            }
        }
    }
}
