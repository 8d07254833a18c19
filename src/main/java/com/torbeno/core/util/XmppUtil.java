/*
 * Opens one XMPP session per instance. connectViaXMPP must run first: it connects, logs in using
 * the user name as both name and password, registers a listener that passes each non-null message
 * body to the callback, and opens a chat with the backoffice account on the server's service name.
 * Until it runs, getChat returns null and isConnect returns false.
 */
package com.torbeno.core.util;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 與後台的 XMPP 連線: 每台平板以 siteName 為帳號(密碼同帳號)登入, 與後台帳號 backoffice 對話;
 * 收到的每則訊息內容都交給 XmppCallBack.
 */
public class XmppUtil {

	/** 後台的帳號 (JID 為 backoffice@服務名稱) */
	private static final String BACKOFFICE_USER = "backoffice";

	private final XmppCallBack xmppCallBack;
	private XMPPConnection connection;
	private Chat chat;

	public XmppUtil(XmppCallBack xmppCallBack) {
		this.xmppCallBack = xmppCallBack;
	}

	/**
	 * 連線並登入
	 * @param host 伺服器
	 * @param port XMPP 埠號
	 * @param user 帳號 (siteName)
	 * @param secure true: 伺服器提供時使用 TLS; false: 不加密
	 */
	public void connectViaXMPP(String host, int port, String user, boolean secure) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		config.setSecurityMode(secure ? ConnectionConfiguration.SecurityMode.enabled
				: ConnectionConfiguration.SecurityMode.disabled);
		connection = new XMPPConnection(config);
		connection.connect();
		connection.login(user, user);
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				String body = ((Message) packet).getBody();
				// Messages that carry no body are dropped instead of being passed to the callback.
				if (body != null)
					xmppCallBack.callBack(body);
			}
		}, new PacketTypeFilter(Message.class));
		// The chat listener is null because incoming replies already reach the callback through
		// the packet listener above.
		chat = connection.getChatManager().createChat(BACKOFFICE_USER + "@" + connection.getServiceName(), null);
	}

	public Chat getChat() {
		return chat;
	}

	public boolean isConnect() {
		return connection != null && connection.isConnected();
	}

	public void disConnectViaXMPP() {
		// Does nothing if connectViaXMPP was never called.
		if (connection != null)
			connection.disconnect();
	}
}
