/* Replacement for the vendor helper's refund-page JavaScript bridge: the page calls demo.closePage() to close the refund screen. */
package desire;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

public class RefundBack {
    private final Context context;
    private final Bridge bridge = new Bridge();

    public RefundBack(Context context) {
        this.context = context;
    }

    /** The object to hand to WebView.addJavascriptInterface. */
    public Object getObj() {
        return bridge;
    }

    /** Seen by the page's script; its calls arrive on the WebView's bridge thread. */
    public class Bridge {
        @JavascriptInterface
        public void closePage() {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
