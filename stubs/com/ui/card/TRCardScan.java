// Stand-in for the ticket/ID-card recognition SDK's scan screen (com.ui.card.TRCardScan). The
// engine it is given (extra "engine", a TRECAPIImpl) has expired, so this plain screen says so and
// finishes at once with RESULT_CANCELED: no "cardinfo" extra and no TakeBitmap. Must be declared
// in the app's manifest. Written from the app's callers.
package com.ui.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;

public class TRCardScan extends Activity {
    /** Whether to show progress while recognising; set before the screen is started. */
    public static boolean isOpenProgress;
    /** The photo of the last recognised card, or null. */
    public static Bitmap TakeBitmap;

    private static TengineID engineType;

    /** Which engine the next scan runs; set before the screen is started. */
    public static void SetEngineType(TengineID type) {
        engineType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TakeBitmap = null;
        TRECAPIImpl engine = (TRECAPIImpl) getIntent().getSerializableExtra("engine");
        if (engine == null) {
            engine = new TRECAPIImpl();
        }
        String message = engine.TR_StartUP() == TStatus.TR_TIME_OUT ? "识别引擎已过期" : "识别引擎不可用";
        TextView textView = new TextView(this);
        textView.setText(message);
        setContentView(textView);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
