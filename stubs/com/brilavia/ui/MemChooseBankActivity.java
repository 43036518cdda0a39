/* Stand-in for the 99bill (快钱) SDK's bank chooser: no bank list here; it closes at once with no bank chosen. */
package com.brilavia.ui;

import android.app.Activity;
import android.os.Bundle;

public class MemChooseBankActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
