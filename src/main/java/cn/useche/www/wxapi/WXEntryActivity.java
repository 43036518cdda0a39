/*
 * WeChat starts this screen with its reply in the intent. handleIntent parses that intent and
 * calls onResp on the same thread, so any broadcast has gone out before finish closes the screen.
 * A reply that reaches an instance that is already running comes through onNewIntent, which reuses
 * the api built in onCreate.
 */
package cn.useche.www.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat returns here after a sign-in request. A granted sign-in's code goes to LoginActivity as
 * an ACTION_WXLOGIN_OK broadcast; a refused or cancelled one sends nothing. The screen closes
 * at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api is built only to parse intents that come back. This screen sends nothing to
        // WeChat, so no app id is passed.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest reply, not the one that first started
        // the screen.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 is a granted request
        if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
            Intent intent = new Intent("net.teldemex.tg.action.ACTION_WXLOGIN_OK");
            intent.putExtra("net.teldemex.tg.intent.extra.CODE", ((SendAuth.Resp) resp).code);
            sendBroadcast(intent);
        }
    }
}
