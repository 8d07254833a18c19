/*
 * Posts each purchase header named in the intent, with its grouped detail lines, as one XML
 * document per header over HTTP, and marks the local record uploaded when the reply starts with
 * "0000". Progress and results are broadcast with action LIKSYS_COREDATA_UPLOAD_ACTION and a
 * string under "DATA". Messages start with "Progress:", "0000:", "1000:" or "1001-", or with a
 * supplier name. onHandleIntent reads the extras and then runs startUploadData on the service's
 * worker thread. Shared fields record which serial IDs are still unconfirmed.
 */
package com.torbeno.android.buy;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.torbeno.android.buy.om.BuyDetail;
import com.torbeno.android.buy.om.BuyStock;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.util.OmUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BuyUploadService extends IntentService {
	private static final String TAG = BuyUploadService.class.getName();
	public static final String OM_PACKAGE_NAME = "com.torbeno.android.om.";
	public static final String LIKSYS_COREDATA_UPLOAD_ACTION = "LIKSYS_COREDATA_UPLOAD_ACTION";
	public static final String RESULT = "DATA";
	public static final String RESULT_CONNECT_ERROR = "INFO:CONNECT ERROR";
	private static final int SLEEP_INTERVAL = 2000;
	private static final int LOOP_BEFORE_STOP = 5;
	private LikDBAdapter DBAdapter;
	/**
	 * Cleared by onDestroy, by the idle check and at the end of startUploadData; the wait loop in
	 * onHandleIntent runs while it is true.
	 */
	private boolean isAlive = true;
	String ip;
	String siteName;
	String httpPort;
	String XMPPPort;
	String processOrdersUpload;
	String accountNo;
	String serialIDs;//以逗號區隔
	String names;//以逗號區隔
	/**
	 * Counts detail lines written to XML across all headers; the wait loop compares it with
	 * countLast to detect progress.
	 */
	private int count = 0;
	private int countLast = -1;
	List<Map<String, String>> data;
	boolean needPurchaseMapping = false;
	/**
	 * Maps each serial ID string to the supplier name at the same index, for use in per-record
	 * messages.
	 */
	TreeMap<String, String> serialIDToName = new TreeMap<String, String>();
	int totalSize = 0;
	/**
	 * IDs not yet confirmed by the server; its size drives the progress percentage and the final
	 * partial-failure message.
	 */
	HashSet<String> serialIDset = new HashSet<String>();

	public BuyUploadService() {
		super(TAG);
	}

	public BuyUploadService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DBAdapter = BuyMainMenuActivity.DBAdapter;
		ip = intent.getStringExtra("ip");
		siteName = intent.getStringExtra("siteName");
		httpPort = intent.getStringExtra("http_Port");
		XMPPPort = intent.getStringExtra("xmpp_port");
		processOrdersUpload = intent.getStringExtra("processOrdersUpload");
		accountNo = intent.getStringExtra("accountNo");
		serialIDs = intent.getStringExtra("serialIDs");
		names = intent.getStringExtra("names");
		needPurchaseMapping = intent.getBooleanExtra("needPurchaseMapping", false);
		startUploadData();

		// wait until no more progress is seen for several intervals
		int idleCount = 0;
		while (isAlive) {
			try {
				Thread.sleep(SLEEP_INTERVAL);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (count == countLast) {
				if (idleCount >= LOOP_BEFORE_STOP) {
					Log.d(TAG,"Warning, data upload not finished in last 10 seconds!, ending service loop...");
					isAlive = false;
					sendBroadcast("1000:" + this.getBaseContext().getResources().getString(R.string.Message17));
				}
			} else {
				idleCount = 0;
			}
			countLast = count;
			idleCount++;
		}
	}

	@Override
	public void onDestroy() {
		this.isAlive = false;
		super.onDestroy();
		Log.i(TAG, "onDestroy called");
	}

	private void startUploadData() {
		Log.d(TAG, "host:"  + ip);
		Log.d(TAG, "siteName:" + siteName);
		Log.d(TAG, "XMPPPort:" + XMPPPort);
		Log.d(TAG, "accountNo:" + accountNo);
		Log.d(TAG, "serialIDs:" + serialIDs);
		Log.d(TAG, "names:" + names);
		Log.d(TAG, "needPurchaseMapping:" + needPurchaseMapping);

		// Index i in both arrays must refer to the same record, and names needs at least as many
		// entries as serialIDs, because tempNames[i] is read for every ID.
		String[] tempSerialIDs = serialIDs.split(",");
		String[] tempNames = names.split(",");
		totalSize = tempSerialIDs.length;
		for (int i = 0; i < tempSerialIDs.length; i++) {
			serialIDToName.put(tempSerialIDs[i], tempNames[i]);
			serialIDset.add(tempSerialIDs[i]);
		}
		// One client is used for every post in this run and is shut down after the loop.
		HttpClient httpClient = new DefaultHttpClient();
		sendBroadcast("Progress:0");
		for (int i = 0; i < tempSerialIDs.length; i++) {
			BuyStock omBuyStock=new BuyStock();
			//找出在View綁訂對應的PdaBuyStock
			omBuyStock.setSerialID(Long.parseLong(tempSerialIDs[i]));
			omBuyStock.queryBySerialID(DBAdapter);
			
			// A header that is no longer found is skipped with no message; it stays in
			// serialIDset, which triggers the final "1000:" message.
			if(omBuyStock.getRid()>=0){
				omBuyStock.setTabletSerialNO(siteName);
				StringBuffer tmpXML=new StringBuffer();
				tmpXML.append("<Root TableName='PDABUYSTOCK'>");
				tmpXML.append("\n");
				
				List<BuyDetail> ltDetail = new ArrayList<BuyDetail>();
				BuyDetail omDetail = new BuyDetail();
				omDetail.setCompanyID(omBuyStock.getCompanyID());
				omDetail.setUserNO(omBuyStock.getUserNO());
				omDetail.setPdaID(omBuyStock.getPdaID());
				omDetail.setBuyID(omBuyStock.getBuyID());
				
				// needPurchaseMapping chooses the grouping query, and the chosen query decides how
				// detail rows are combined before upload.
				if(needPurchaseMapping){
					ltDetail = omDetail.queryByBuyStockWithGroup3(DBAdapter);
				}else{
					ltDetail = omDetail.queryByBuyStockWithGroup2(DBAdapter);
				}
				// The document is Root, then DetailSize with the number of lines, then the
				// header's XML, then DetailList with one Detail element per line.
				tmpXML.append("<DetailSize>");
				tmpXML.append(ltDetail.size());
				tmpXML.append("</DetailSize>");
				tmpXML.append("\n");
				tmpXML.append(omBuyStock.toXML2());
				tmpXML.append("<DetailList TableName='PDABUYDETAIL'>");
				tmpXML.append("\n");
				
				for(BuyDetail omBuyDetail: ltDetail){
					omBuyDetail.setTabletSerialNO(siteName);
					tmpXML.append("<Detail>");
					tmpXML.append("\n");
					tmpXML.append(omBuyDetail.toXML2());
					tmpXML.append("</Detail>");
					tmpXML.append("\n");
					count++;
				}
				tmpXML.append("</DetailList>");
				tmpXML.append("\n");
				tmpXML.append("</Root>");
	
				final String xml = tmpXML.toString();
				Log.i(TAG, xml);
				Log.i(TAG, "start uploading ...");
	
				//設定http連線
				HttpPost httpRequest;
				try {
					StringBuffer urlStr = new StringBuffer();
					urlStr.append("http://");
					urlStr.append(ip);
					urlStr.append(":");
					urlStr.append(httpPort);
					urlStr.append(getText(R.string.processBuyUploadURI));
					urlStr.append("?siteName=");
					urlStr.append(siteName);
					urlStr.append("&userNo=");
					urlStr.append(accountNo);
					urlStr.append("&systemNo=");
					urlStr.append(getText(R.string.app_code));
					Log.i(TAG, "url=" + urlStr.toString());
					httpRequest = new HttpPost(urlStr.toString());
	
					HttpParams httpParams = httpRequest.getParams();
					// Connection and socket read timeouts are 10 seconds each; a timeout ends in
					// the IOException handler and a "1001-" broadcast.
					HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
					HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
	
					// The entity writes the XML bytes in the platform default charset. Its length
					// of -1 means unknown, and because it is not repeatable the client cannot
					// resend it automatically.
					httpRequest.setEntity(new AbstractHttpEntity() {
						@Override
						public InputStream getContent() throws IOException {
							throw new UnsupportedOperationException();
						}
	
						@Override
						public long getContentLength() {
							return -1;
						}
	
						@Override
						public boolean isRepeatable() {
							return false;
						}
	
						@Override
						public boolean isStreaming() {
							return false;
						}
	
						@Override
						public void writeTo(OutputStream outstream) throws IOException {
							outstream.write(xml.getBytes());
							outstream.flush();
						}
					});
					BasicResponseHandler responseHandler = new BasicResponseHandler();
					// BasicResponseHandler returns the body as a string for a 2xx status and
					// throws a ClientProtocolException for a status of 300 or more.
					String param = httpClient.execute(httpRequest, responseHandler);
					param = param.trim();
					Log.i(TAG, "result=" + param);
	
					OmUtil omUtil = OmUtil.getInstance();
					TreeMap<String, Map<String, String>> map = new TreeMap<String, Map<String, String>>();
					try {
						// A reply starting with "0000" means success; any other reply leaves the
						// record flagged "N".
						if (param != null && param.startsWith("0000")) {
							omUtil.toMap(map, param);
							omBuyStock.setUploadFlag("Y");
							omBuyStock.doUpdate(DBAdapter);
							if(omBuyStock.getRid()>=0){
								Log.i(TAG, "BuyStock serialID="+omBuyStock.getSerialID()+" updated!");
								sendBroadcast(serialIDToName.get(tempSerialIDs[i]) + this.getBaseContext().getResources().getString(R.string.Message18));
								serialIDset.remove(tempSerialIDs[i]);
								// For example, with totalSize 4 and one ID still unconfirmed, the
								// broadcast is (4-1)*100/4 = 75.
								sendBroadcast("Progress:" + (((totalSize-serialIDset.size()))*100)/totalSize);
							}
							// The "0000:" completion message is sent only after every ID has been
							// confirmed.
							if(serialIDset.size() == 0){
								sendBroadcast("0000:" + this.getBaseContext().getResources().getString(R.string.Message18));
								isAlive = false;
							}
						} else {
							sendBroadcast(serialIDToName.get(tempSerialIDs[i]) + "-" + this.getBaseContext().getResources().getString(R.string.Message18a));
						}
					} catch (IOException e) {
						e.printStackTrace();
						sendBroadcast("1001-" + e.getMessage());
					}
				} catch (ClientProtocolException e) {
					Log.e(TAG,e.fillInStackTrace().toString());
					sendBroadcast("1001-" + e.getMessage());
				} catch (IOException e) {
					Log.e(TAG,e.fillInStackTrace().toString());
					sendBroadcast("1001-" + e.getMessage());
				}
			}
		}
		// Any ID left here was skipped or rejected, or its post failed.
		if(serialIDset.size() != 0 ){
			sendBroadcast("1000:" + this.getBaseContext().getResources().getString(R.string.Message18b));
		}
		httpClient.getConnectionManager().shutdown();
		isAlive = false;
	}

	/**
	 * This private String overload wraps the message in an intent and passes it to
	 * Context.sendBroadcast.
	 */
	private void sendBroadcast(String response) {
		Intent intent = new Intent();
		intent.putExtra(RESULT, response);
		intent.setAction(LIKSYS_COREDATA_UPLOAD_ACTION);
		this.getBaseContext().sendBroadcast(intent);
	}

}
