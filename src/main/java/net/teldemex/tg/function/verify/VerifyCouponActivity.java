/*
 * Lets the user enter a coupon number and password on an on-screen digit pad and checks them
 * against the server. Pad buttons call onButtonClick. It sends digits to appendDigit or
 * deleteDigit for whichever field has focus. On verify, it passes both values, with spaces
 * stripped, to a CouponVerifyTask. inputBuffer is shared scratch space: onButtonClick empties it,
 * then the edit methods copy the field's text into it, change it and write it back through
 * CommonUtils.formatCode. The task calls the API off the main thread, and its result either opens
 * VerifyCouponResultActivity or shows a toast. Returning from that activity clears both fields.
 */
package net.teldemex.tg.function.verify;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.response.CouponVerifyResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import net.teldemex.tg.api.ApiFacade;

public class VerifyCouponActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnLongClickListener {
    private EditText couponEdit;
    private Button clearCodeButton;
    private EditText passwordEdit;
    private Button clearPasswordButton;
    /**
     * Reused on every key press. It must be emptied before appendDigit or deleteDigit fills it,
     * otherwise the previous field text would be prepended to the new one.
     */
    private StringBuilder inputBuffer = new StringBuilder();

    /**
     * Not cancelable, so the user cannot dismiss it while a verification request runs. Only
     * CouponVerifyTask.showResult closes it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.verify_coupon);
        showTitleRes(R.string.verify_coupon);
        // 屏蔽系统软键盘，使用自定义数字键盘
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        initViews();
    }

    private void initViews() {
        couponEdit = (EditText) this.findViewById(R.id.coupon_code);
        couponEdit.setOnFocusChangeListener(this);
        clearCodeButton = (Button) this.findViewById(R.id.btn_digit_delete);
        clearCodeButton.setOnLongClickListener(this);
        clearPasswordButton = (Button) this.findViewById(R.id.btn_digit_delete_2);
        clearPasswordButton.setOnLongClickListener(this);
        passwordEdit = (EditText) this.findViewById(R.id.coupon_password);
        passwordEdit.setOnFocusChangeListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    @Override
    protected void handleAction(int actionId) {
        // Action id 4 closes the screen; any other id is ignored.
        if (actionId == 4) {
            this.finish();
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request and result code, including a cancelled return from the confirm
        // screen. Both fields are emptied each time and focus returns to the coupon number.
        couponEdit.setText("");
        couponEdit.requestFocus();
        passwordEdit.setText("");
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 键盘点击事件
    public void onButtonClick(View v) {
        // The shared buffer is emptied first, because appendDigit and deleteDigit append the
        // field's current text to it and would otherwise build on stale content.
        inputBuffer.delete(0, inputBuffer.length());
        if (v != null) {
            // The cast requires every view passed in to be a Button. Its label is the digit used
            // by the default branch.
            Button btn = (Button) v;
            int buttonId = v.getId();

            // Any id not listed below is treated as a digit key, so a new non-digit button needs
            // its own case here.
            switch (buttonId) {
            case R.id.btn_digit_delete: // 删除
                deleteDigit(couponEdit);
                break;
            case R.id.btn_digit_delete_2:
                deleteDigit(passwordEdit);
                break;
            case R.id.btn_digit_verify: // 验证
                // Both fields must be non-empty. The number is checked first, so with both empty
                // only the number prompt appears.
                if ("".equals(couponEdit.getText().toString())) {
                    CommonUtils.showToast(this, "请输入团购券编号", Toast.LENGTH_LONG);
                } else if ("".equals(passwordEdit.getText().toString())) {
                    CommonUtils.showToast(this, "请输入团购券密码", Toast.LENGTH_LONG);
                } else {
                    // The dialog is shown before the task starts and stays up until showResult
                    // cancels it on the main thread.
                    progressDialog.show();
                    progressDialog.setMessage("正在验证团购券，请稍候...");
                    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                    // Spaces shown in the field are removed, so the request carries the values
                    // without them.
                    paramsList.add(new BasicNameValuePair("number", couponEdit.getText().toString().replace(" ", "")));
                    paramsList.add(new BasicNameValuePair("password", passwordEdit.getText().toString().replace(" ", "")));

                    new CouponVerifyTask(this).execute(paramsList);
                }
                break;
            default: // 数字
                appendDigit(btn.getText().toString());
                break;

            }
        }
    }

    /**
     * Inserts digit at the caret of the focused field, reformats the whole value and moves the
     * caret past the new digit. Any focused view other than couponEdit is treated as passwordEdit.
     * Input stops once the field holds 12 characters, not counting spaces.
     */
    private void appendDigit(String digit) {
        EditText currentEdit;
        if (this.getCurrentFocus().equals(couponEdit)) {
            currentEdit = couponEdit;
        } else {
            currentEdit = passwordEdit;
        }
        int cursor = currentEdit.getSelectionStart();
        String text = currentEdit.getText().toString();
        inputBuffer.append(currentEdit.getText().toString());
        // cursor is a position in the displayed text, spaces included. It is checked against the
        // buffer, which at this point holds that same text.
        if (cursor >= 0 && cursor <= inputBuffer.length() && text.replace(" ", "").length() < 12) {
            inputBuffer.insert(cursor, digit);
            // Spaces are dropped first, so formatCode receives only the bare characters.
            currentEdit.setText(CommonUtils.formatCode(inputBuffer.toString().replace(" ", "")));
            // The caret jump depends on the old position: at 3, 8 or 13 it moves by 3 (3 becomes
            // 6); at 4, 9 or 14 by 2 (4 becomes 6); anywhere else by 1 (0 becomes 1).
            if (cursor == 3 || cursor == 8 || cursor == 13) {
                currentEdit.setSelection(cursor + 3);
            } else if (cursor == 4 || cursor == 9 || cursor == 14) {
                currentEdit.setSelection(cursor + 2);
            } else {
                currentEdit.setSelection(cursor + 1);
            }
        }
    }

    /**
     * Removes the character before the caret, plus neighbouring characters at fixed positions,
     * then reformats and moves the caret back by the number removed. Nothing happens when the
     * field is empty or the caret is at the start. Relies on onButtonClick having emptied
     * inputBuffer first.
     */
    private void deleteDigit(EditText currentEdit) {
        int cursor = currentEdit.getSelectionStart();
        String text = currentEdit.getText().toString();
        int len = text.length();
        inputBuffer.append(currentEdit.getText().toString());
        if (len > 0 && cursor > 0) {
            // At 4, 9 or 14 two characters go (caret 9 removes indexes 7 and 8 and lands on 7). At
            // 5, 6, 10, 11, 15 or 16 three go (caret 6 removes 3 to 5 and lands on 3). Any other
            // caret removes one.
            switch (cursor) {
            case 4:
            case 9:
            case 14:
                inputBuffer.delete(cursor - 2, cursor);
                currentEdit.setText(CommonUtils.formatCode(inputBuffer.toString().replace(" ", "")));
                currentEdit.setSelection(cursor - 2);
                break;
            case 5:
            case 6:
            case 10:
            case 11:
            case 15:
            case 16:
                inputBuffer.delete(cursor - 3, cursor);
                currentEdit.setText(CommonUtils.formatCode(inputBuffer.toString().replace(" ", "")));
                currentEdit.setSelection(cursor - 3);
                break;
            default:
                inputBuffer.delete(cursor - 1, cursor);
                currentEdit.setText(CommonUtils.formatCode(inputBuffer.toString().replace(" ", "")));
                currentEdit.setSelection(cursor - 1);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the focused field's delete key is visible. INVISIBLE keeps the key's space in the
        // layout, so the pad does not shift as focus moves.
        if (v.equals(couponEdit)) {
            if (hasFocus) {
                clearCodeButton.setVisibility(View.VISIBLE);
            } else {
                clearCodeButton.setVisibility(View.INVISIBLE);
            }
        } else if (v.equals(passwordEdit)) {
            if (hasFocus) {
                clearPasswordButton.setVisibility(View.VISIBLE);
            } else {
                clearPasswordButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == clearCodeButton) {
            couponEdit.setText("");
            couponEdit.setSelection(0);
        } else if (v == clearPasswordButton) {
            passwordEdit.setText("");
            passwordEdit.setSelection(0);
        }
        return false;
    }

    /**
     * Sends the verification request on a background thread and handles the outcome on the main
     * thread. The response is kept in a field because verifyCoupon returns only the message, and
     * showResult still needs the coupon or error code.
     */
    class CouponVerifyTask extends AsyncTask<List<NameValuePair>, Void, String> {

        private Context context;
        private CouponVerifyResponse response;

        public CouponVerifyTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(List<NameValuePair>... params) {

            return verifyCoupon(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected String verifyCoupon(List<NameValuePair>... params) {
            // Only the first list is used; with no argument, a null list is passed to the API.
            List<NameValuePair> paramsList = params.length > 0 ? params[0] : null;

            response = ApiFacade.getInstance(context).verifyCoupon(paramsList);
            return response.message;
        }

        protected void showResult(String status) {
            VerifyCouponActivity.this.progressDialog.cancel();
            // A message of "ok" means the lookup succeeded, and coupon.status decides what
            // happens. "0" opens the confirm screen with request code 0, so onActivityResult later
            // clears the inputs. "1" shows the use time. "2" and "3" each show their own notice.
            // Any other status only closes the dialog.
            if (status.equals("ok")) {
                if (response.coupon.status.equals("0")) {
                    Intent intent = new Intent(context, VerifyCouponResultActivity.class);
                    intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_COUPON", response.coupon);
                    VerifyCouponActivity.this.startActivityForResult(intent, 0);
                } else if (response.coupon.status.equals("1")) {
                    CommonUtils.showToast(
                            context,
                            "                 团购券已使用\n使用时间:" + response.coupon.usedTime + "",
                            Toast.LENGTH_LONG);
                } else if (response.coupon.status.equals("2")) {
                    CommonUtils.showToast(context, "团购券已过期", Toast.LENGTH_LONG);
                } else if (response.coupon.status.equals("3")) {
                    CommonUtils.showToast(context, "团购券已失效", Toast.LENGTH_LONG);
                }
            } else {
                // Here "server.netover" shows the network error string. Any other message is
                // turned into text from response.errorCode by ErrorMessages.
                if (status.equals("server.netover")) {
                    CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
                } else {
                    ErrorMessages em = new ErrorMessages();
                    CommonUtils.showToast(context, em.getMessage(response.errorCode), Toast.LENGTH_SHORT);

                }
            }

        }
    }
}
