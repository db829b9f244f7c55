/*
 * Wraps the card-recognition engine for scanning tickets, with one process-wide instance holding
 * the engine and a Context. startSweepTicket starts the engine and builds the Intent for the scan
 * screen. setTicketInfo turns a returned Intent carrying the "cardinfo" extra into a TicketInfo,
 * adding the captured image if the scan screen kept one.
 */
package com.selterex.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.idcard.CardInfo;
import com.idcard.TFieldID;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.selterex.bean.TicketInfo;
import com.ui.card.TRCardScan;

public class TicketUtil {
    private  TRECAPIImpl engineDemo;
    private Context context;
    private TengineID tengineID;
    /**
     * Created lazily by getInstance. The Context from the first call is kept, and the Contexts
     * passed to later calls are ignored.
     */
    private static TicketUtil ticketUtil = null;


    private TicketUtil(Context context) {
        this.context = context;
        tengineID = TengineID.TIDTICKET;
        engineDemo = new TRECAPIImpl();
    }

    public static TicketUtil getInstance(Context con) {
        if (ticketUtil == null) {
            ticketUtil = new TicketUtil(con);
        }
        return ticketUtil;
    }

    /**
     * Returns null when the engine fails to start, so callers must check the result before
     * launching it.
     */
    public Intent startSweepTicket() {
        Intent intent = null;
        boolean status = getStatus();
        if (status) {
            // These static settings on TRCardScan are made before the Intent is built, so the scan
            // screen reads them when it opens.
            TRCardScan.isOpenProgress = true;
            TRCardScan.SetEngineType(tengineID);
            intent = new Intent(context, TRCardScan.class);
            // The same engine object is handed to the scan screen as an extra.
            intent.putExtra("engine", engineDemo);
        }
        return intent;

    }

    public TicketInfo setTicketInfo(Intent data) {
        CardInfo cardInfo = (CardInfo) data.getSerializableExtra("cardinfo");
        TicketInfo ticketInfo = new TicketInfo();
        ticketInfo.setEndPlace(cardInfo.getFieldString(TFieldID.TIC_END));
        ticketInfo.setStartPlace(cardInfo.getFieldString(TFieldID.TIC_START));
        ticketInfo.setPersonName(cardInfo.getFieldString(TFieldID.TIC_NAME));
        ticketInfo.setSeatNum(cardInfo.getFieldString(TFieldID.TIC_SEAT));
        ticketInfo.setTrainNum(cardInfo.getFieldString(TFieldID.TIC_NUM));
        ticketInfo.setTime(cardInfo.getFieldString(TFieldID.TIC_TIME));

        // The image comes from a static field of the scan screen. It is Base64-encoded only when
        // present; otherwise imageBase is left unset.
        if(TRCardScan.TakeBitmap!=null){
            String bitmapBase64 = BitmapUtil.imgToBase64("", TRCardScan.TakeBitmap, "");
            ticketInfo.setImageBase(bitmapBase64);
        }
       return ticketInfo;
    }

     /**
      * Starts the engine on every call. A timeout or a failure shows a short toast and returns
      * false, and every other status counts as success.
      */
     public boolean getStatus() {
        TStatus tStatus = engineDemo.TR_StartUP();
        boolean status = false;
        if (tStatus == TStatus.TR_TIME_OUT) {
            Toast.makeText(context, "引擎过期", Toast.LENGTH_SHORT).show();
        } else if (tStatus == TStatus.TR_FAIL) {
            Toast.makeText(context, "引擎初始化失败", Toast.LENGTH_SHORT).show();
        } else {
            status = true;
        }
        return status;

    }


}
