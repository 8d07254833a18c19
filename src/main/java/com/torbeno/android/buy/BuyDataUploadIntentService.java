/*
 * Checks over HTTP whether the site may upload, then sends each selected purchase record and its
 * detail rows over an XMPP chat and waits for per-record replies. onHandleIntent reads the
 * connection settings and ID lists from the intent, runs startUploadData, then polls every two
 * seconds until isAlive is cleared. callBack handles JSON replies: it marks confirmed records as
 * uploaded, removes them from serialIDset, and clears isAlive once the set is empty. The shared
 * counter count moves on every sent detail row and every reply, so the poll loop gives up only
 * when nothing has happened for five polls in a row. All status reaches the UI through
 * sendBroadcast.
 */
package com.torbeno.android.buy;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.BuyStock;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.util.HttpUtil;
import com.torbeno.core.util.OmUtil;
import com.torbeno.core.util.XmppCallBack;
import com.torbeno.core.util.XmppUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;

/**
 * Implements XmppCallBack so that the XmppUtil built with this instance has a callBack method for
 * reply messages.
 */
public class BuyDataUploadIntentService extends IntentService implements XmppCallBack {
	/**
	 * IntentService 網路作業
	 */
	private static final String TAG = "LikSysCoreDataUploadIntentService";
    private final XmppUtil xmppUtil = new XmppUtil(this);
    public static final String RESULT = "DATA";
    public static final String OM_PACKAGE_NAME="com.torbeno.android.om.";
	public static final String RESULT_CONNECT_ERROR="INFO:CONNECT ERROR";
	public static final String LIKSYS_COREDATA_UPLOAD_ACTION = "LIKSYS_COREDATA_UPLOAD_ACTION";
    /**
     * Volatile because the flag is cleared outside the polling loop, in callBack and onDestroy,
     * while onHandleIntent reads it.
     */
    private volatile boolean isAlive = true;
    /**
     * Activity counter shared by the send loop and callBack. Only whether it changes between polls
     * matters, never its value.
     */
    private final AtomicInteger count = new AtomicInteger();
    /**
     * Starts at -1 so the first poll never counts as a stall, because count starts at 0.
     */
    private int countLast =-1;
    /**
     * Maps each serialID to its display name so that reply broadcasts can name the record.
     */
    TreeMap<String,String> tm = new TreeMap<String,String>();
    private static final int SLEEP_INTERVAL = 2000;
    private static final int LOOP_BEFORE_STOP = 5;
    int totalSize=0;
    /**
     * Serial IDs still awaiting a confirmed reply. It starts with every requested ID, and the
     * upload is finished when it is empty.
     */
    HashSet <String> serialIDset = new HashSet <String>();
    private LikDBAdapter DBAdapter;
    String ip,siteName,accountNo,httpPort,XMPPPort,ProcessVerifyValidTabletURI,serialIDs,names;
    List<Map<String,String>> data;

    public BuyDataUploadIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reads the adapter from a static field of BuyMainMenuActivity, so that field must be set
        // before this intent is handled.
        DBAdapter = BuyMainMenuActivity.DBAdapter;
        ip = intent.getStringExtra("ip");
        siteName = intent.getStringExtra("siteName");
        httpPort = intent.getStringExtra("http_Port");
        XMPPPort = intent.getStringExtra("xmpp_port");
        ProcessVerifyValidTabletURI = intent.getStringExtra("ProcessVerifyValidTabletURI");
        accountNo = intent.getStringExtra("accountNo");
        serialIDs = intent.getStringExtra("serialIDs");
        names = intent.getStringExtra("names");
        try {
        	startUploadData();
            int waitingCount = 0;
            // Stall detection: if no uploads are confirmed, count stays 0, and waitingCount
            // reaches 5 on the sixth poll. That is about 12 seconds, although the log text
            // computes 5*2000/1000 = 10.
            while (isAlive) {
                Thread.sleep(SLEEP_INTERVAL);
                if (count.get() == countLast) {
                    waitingCount++;
                    if (waitingCount >= LOOP_BEFORE_STOP) {
                        Log.d(TAG,"Warning, data upload not finished in last "+LOOP_BEFORE_STOP*SLEEP_INTERVAL/1000+" seconds!, ending service loop...");
                        isAlive = false;
                        sendBroadcast("1000:"+this.getBaseContext().getResources().getString(R.string.Message17));
                    }
                }
                else {
                    waitingCount = 0;
                }
                countLast = count.get();
            }
        }
        catch (Exception e) {
        	// Any exception from the HTTP check, the XMPP connection, a send or the sleep ends the
        	// handler with the connect-error broadcast. String.valueOf makes a null message print
        	// as "null".
        	Log.e(TAG,String.valueOf(e.getMessage()));
        	sendBroadcast(RESULT_CONNECT_ERROR);
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the flag ends the polling loop, and the XMPP connection is closed only if it is
        // still open.
        isAlive = false;
        super.onDestroy();
        Log.i(TAG, "onDestroy called");
        if (xmppUtil != null && xmppUtil.isConnect()) {
            xmppUtil.disConnectViaXMPP();
        }
    }
    
    private void startUploadData() throws IOException, XMPPException {
        Chat chat = null;
        Log.d(TAG,"host:"+ip);
        Log.d(TAG,"siteName:"+siteName);
        Log.d(TAG,"XMPPPort:"+XMPPPort);
        Log.d(TAG,"accountNo:"+accountNo);
        Log.d(TAG,"serialIDs:"+serialIDs);
        Log.d(TAG,"names:"+names);
        String uploadHTTPResult = HttpUtil.httpConnect("http://" + ip + ":" + httpPort+ ProcessVerifyValidTabletURI+"?siteName="+siteName+"&systemNo="+this.getResources().getText(R.string.app_code).toString());
        Log.d(TAG,"HTTP result:"+uploadHTTPResult);
        // A result beginning with "0000" means the site was accepted. Otherwise no XMPP connection
        // is made, and the poll loop later stops through stall detection.
        if (uploadHTTPResult.startsWith("0000")) {
       	    xmppUtil.connectViaXMPP(ip,Integer.parseInt(XMPPPort),siteName,true);
       	    chat = xmppUtil.getChat();
       	    Log.i(TAG,"XMPP connected!");
            // The two lists are split in parallel, so index i pairs each ID with its name.
            String serialID[] = serialIDs.split(",");
            String name[]     = names.split(",");
            totalSize = serialID.length;
            for (int i = 0; i < serialID.length; i++) {
                // Resets the progress display to 0 before each record.
                sendBroadcast("Progress:" + 0);
                tm.put(serialID[i], name[i]);
                serialIDset.add(serialID[i]);
                BuyStock buyStock = new BuyStock();
                buyStock.setSerialID(Long.parseLong(serialID[i]));
                buyStock.queryBySerialID(DBAdapter);
                // Records that the query does not find (negative rid) are skipped without sending
                // anything, but their IDs stay in serialIDset.
                if (buyStock.getRid() >= 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("ROOTHEADER").append(":").append(buyStock.getSerialID());
                    chat.sendMessage(sb.toString());
                    Log.i(TAG,sb.toString());

                    //BuyDetail
                    BuyDetail buyDetail = new BuyDetail();
                    buyDetail.setCompanyID(buyStock.getCompanyID());
                    buyDetail.setUserNO(buyStock.getUserNO());
                    buyDetail.setPdaID(buyStock.getPdaID());
                    buyDetail.setBuyID(buyStock.getBuyID());
                    List <BuyDetail> buyDetailList = buyDetail.queryByBuyStock(DBAdapter);

                    StringBuffer sb1 = new StringBuffer();
                    // Message order per record: ROOTHEADER:serial, HEADER:site=n, n detail rows,
                    // FOOTER:site=n, HEADER:site=1, the stock row, FOOTER:site=1,
                    // ROOTFOOTER:site=serial. With 3 details, 9 messages are sent.
                    sb1.append("HEADER").append(":").append(siteName).append("=").append(buyDetailList.size());
                    chat.sendMessage(sb1.toString());
                    Log.i(TAG,sb1.toString());
                    for (BuyDetail bd : buyDetailList) {
                        // Each row is stamped with siteName as its tablet serial number before
                        // toString builds the text sent.
                        bd.setTabletSerialNO(siteName);
                        chat.sendMessage(bd.toString());
                        Log.i(TAG,bd.toString());
                        // Counting each sent row keeps the poll loop from treating a long send as
                        // a stall.
                        count.incrementAndGet();
                    }

                    StringBuffer sb2 = new StringBuffer();
                    sb2.append("FOOTER").append(":").append(siteName).append("=").append(buyDetailList.size());
                    chat.sendMessage(sb2.toString());
                    Log.i(TAG,sb2.toString());

                    //BuyStock
                    StringBuffer sb3 = new StringBuffer();
                    sb3.append("HEADER").append(":").append(siteName).append("=").append(1);
                    chat.sendMessage(sb3.toString());
                    Log.i(TAG,sb3.toString());
                    buyStock.setTabletSerialNO(siteName);
                    chat.sendMessage(buyStock.toString());
                    Log.i(TAG,buyStock.toString());

                    StringBuffer sb4 = new StringBuffer();
                    sb4.append("FOOTER").append(":").append(siteName).append("=").append(1);
                    chat.sendMessage(sb4.toString());
                    Log.i(TAG,sb4.toString());

                    StringBuffer sb5 = new StringBuffer();
                    sb5.append("ROOTFOOTER").append(":").append(siteName).append("=").append(buyStock.getSerialID());
                    chat.sendMessage(sb5.toString());
                    Log.i(TAG,sb5.toString());
                }
            }
        }
        else {
            sendBroadcast(this.getBaseContext().getResources().getString(R.string.Message35));
        }
    }
    /**
     * Every status string goes out under LIKSYS_COREDATA_UPLOAD_ACTION in the "DATA" extra.
     * Formats include "Progress:n", "0000:…", "1000:…", "1001:…", RESULT_CONNECT_ERROR, or a
     * record name followed by a message.
     */
    private void sendBroadcast(String result) {
        Intent localIntent = new Intent();
        localIntent.putExtra(RESULT, result);
        localIntent.setAction(LIKSYS_COREDATA_UPLOAD_ACTION);
        getBaseContext().sendBroadcast(localIntent);
    }

    @Override
    public void callBack(String jsonString){
        BuyStock buyStock = null;
        OmUtil omUtil = OmUtil.getInstance();
        Map <String,Map<String,String>> map = new TreeMap<String,Map<String,String>>();
        try {
        	// Incremented before parsing, so any reply, even one without UPLOADRESPONSE, resets
        	// the stall wait.
        	count.incrementAndGet();
            omUtil.toMap(map, jsonString);
            if (map.get("UPLOADRESPONSE") != null) {
                String uploadResponse    = map.get("UPLOADRESPONSE").get("UPLOADRESPONSE");
                Log.d(TAG, "upload response from XMPP:" + uploadResponse);
                // A reply such as "123-E1003" splits into the ID and the code. For that code the
                // record is not marked, its ID stays pending, and completion then comes only from
                // the stall timeout.
                String arr[] = uploadResponse.split("-");
                if (arr.length == 2 && arr[1].equals("E1003")) {  //第二個資料為 E1003 則不會更新
                    sendBroadcast(tm.get(arr[0])+":"+this.getBaseContext().getResources().getString(R.string.Message18a));
                    return;
                }
                
                //回覆內容即為serialID
                buyStock = new BuyStock();
                // A plain reply is the serialID itself, for example "123", which is parsed and
                // used to load and flag the record.
                buyStock.setSerialID(Long.parseLong(uploadResponse));
                buyStock.queryBySerialID(DBAdapter);
                buyStock.setUploadFlag("Y");
                buyStock.doUpdate(DBAdapter);
                if (buyStock.getRid() >= 0) {
                    Log.i(TAG, "BuyStock serialID=" + buyStock.getSerialID() + " updated!");
                    sendBroadcast(tm.get(uploadResponse)+this.getBaseContext().getResources().getString(R.string.Message18));
                    serialIDset.remove(uploadResponse);
                    // Shows the share confirmed so far, using integer division: with 4 IDs and 1
                    // left, 3*100/4 = 75.
                    sendBroadcast("Progress:" + (totalSize - serialIDset.size()) * 100 / totalSize);
                }
                // Clearing isAlive here lets onHandleIntent leave its loop at the next poll.
                if (serialIDset.size() == 0) {
                	//全部回覆成功...完成上傳
                    sendBroadcast("0000"+":"+this.getBaseContext().getResources().getString(R.string.Message18));
                    isAlive = false;
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            // Parse failures are reported with code 1001. The service keeps polling and does not
            // stop.
            sendBroadcast("1001:"+e.getMessage());
        }
    }
}
