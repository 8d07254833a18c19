/*
 * XMPP side of the back-office stand-in (stubs/src/BackOffice.java), on Apache Vysper 0.7, which can't be had
 * otherwise.
 * BackOffice compiles and starts it, in a class loader of its own (so it uses BackOffice's public members only),
 * when the setting xmpp.port is given; it needs vysper-core 0.7, slf4j-api and slf4j-simple 1.7.36 and smack 3.2.1
 * on the class path (the project's test class path has them).
 * - listens on 127.0.0.1 only, TLS 1.2 with a key store made at start (keytool, JKS);
 * - one account per registered tablet (BackOffice.tablets), name and password = siteName, and the account
 *   "backoffice" (password made at start), logged in here, that collects each framed document
 *   (ROOTHEADER … ROOTFOOTER) of a tablet, stores it in BackOffice's upload store like an HTTP upload and answers
 *   {"UPLOADRESPONSE":"<serialID>"}, or "<serialID>-E1003" when the store refuses it;
 * - Vysper's two relay thread pools are replaced by single threads, so one sender's messages stay in order.
 */
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.SimpleUserAuthorization;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XmppBackOffice {
	static final String DOMAIN = "127.0.0.1", BACKOFFICE = "backoffice", BACKOFFICE_PW = UUID.randomUUID().toString();
	static final Map<String, List<String>> open = new HashMap<>(); // sender -> lines of the document it is sending

	/** Starts the server on 127.0.0.1:port (0 = a free one) and logs the back office in; returns the port taken. */
	public static int start(int port) throws Exception {
		System.setProperty("jdk.tls.server.protocols", "TLSv1.2");
		System.setProperty("jdk.tls.client.protocols", "TLSv1.2");
		System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", System.getProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn"));
		File ks = File.createTempFile("backoffice", ".jks");
		ks.delete();
		ks.deleteOnExit();
		String ksPw = UUID.randomUUID().toString();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "xmpp",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + DOMAIN, "-validity", "3650", "-storetype", "JKS",
				"-keystore", ks.getPath(), "-storepass", ksPw, "-keypass", ksPw)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		if (p.waitFor() != 0) throw new IOException("keytool failed");

		OpenStorageProviderRegistry registry = new OpenStorageProviderRegistry();
		registry.add(new SimpleUserAuthorization() {
			@Override
			public boolean verifyCredentials(Entity jid, String password, Object credentials) {
				return password != null && password.equals(password(jid.getNode()));
			}

			@Override
			public boolean verifyCredentials(String user, String password, Object credentials) {
				return verifyCredentials(EntityImpl.parseUnchecked(user), password, credentials);
			}

			@Override
			public boolean verifyAccountExists(Entity jid) {
				return password(jid.getNode()) != null;
			}
		});
		registry.add(new MemoryRosterManager());
		XMPPServer server = new XMPPServer(DOMAIN);
		server.setStorageProviderRegistry(registry);
		server.setTLSCertificateInfo(ks, ksPw);
		LoopbackEndpoint endpoint = new LoopbackEndpoint();
		server.addEndpoint(endpoint);
		endpoint.port = port;
		server.start();
		Object context = server.getServerRuntimeContext();
		singleThread(get(get(context, "stanzaRelay"), "internalRelay"));
		singleThread(get(context, "stanzaProcessor"));
		port = ((InetSocketAddress) endpoint.acceptor.getLocalAddress()).getPort();

		XMPPConnection bo = new XMPPConnection(new ConnectionConfiguration(DOMAIN, port));
		bo.connect();
		bo.login(BACKOFFICE, BACKOFFICE_PW);
		bo.addPacketListener(m -> receive(bo, (Message) m), new PacketTypeFilter(Message.class));
		return port;
	}

	/** The account's password: the registered siteName (Smack sends the name in lower case), or the back office's. */
	static String password(String node) {
		if (BACKOFFICE.equals(node)) return BACKOFFICE_PW;
		synchronized (BackOffice.class) {
			for (String t : BackOffice.tablets)
				if (t.equalsIgnoreCase(node)) return t;
		}
		return null;
	}

	/** Collects one sender's lines from ROOTHEADER to ROOTFOOTER, then stores the document and answers. */
	static void receive(XMPPConnection bo, Message m) {
		String body = m.getBody(), from = m.getFrom();
		if (body == null) return;
		if (body.startsWith("ROOTHEADER:")) open.put(from, new ArrayList<>());
		List<String> doc = open.get(from);
		if (doc == null) return;
		doc.add(body);
		if (!body.startsWith("ROOTFOOTER:")) return;
		open.remove(from);
		String serial = doc.get(0).substring("ROOTHEADER:".length());
		Message reply = new Message(from, Message.Type.chat);
		reply.setBody("{\"UPLOADRESPONSE\":\"" + serial + (store(password(StringUtils.parseName(from)), doc) ? "" : "-E1003") + "\"}");
		bo.sendPacket(reply);
	}

	/**
	 * Stores the document in the HTTP upload's form: DetailSize = the count its detail HEADER announced, the stock
	 * lines as the head, each BUYDETAIL line as a Detail. True when the store takes it.
	 */
	static boolean store(String site, List<String> doc) {
		StringBuilder head = new StringBuilder(), details = new StringBuilder();
		for (String line : doc) {
			String fields = line.replaceFirst("^<Root[^>]*>\\s*<DetailSize>\\d*</DetailSize>", "").replaceFirst("</Root>\\s*$", "");
			if (line.startsWith("HEADER:") && head.length() == 0)
				head.append("<DetailSize>").append(line.substring(line.lastIndexOf('=') + 1)).append("</DetailSize>\n");
			else if (line.startsWith("<Root TableName='BUYDETAIL'>"))
				details.append("<Detail>").append(fields).append("</Detail>\n");
			else if (line.startsWith("<Root TableName='BUYSTOCK'>"))
				head.append(fields);
		}
		synchronized (BackOffice.class) {
			try {
				return BackOffice.upload(site, BackOffice.fields(head.toString()).get("UserNO"), "",
						head + "<DetailList TableName='PDABUYDETAIL'>\n" + details + "</DetailList>\n").startsWith("0000");
			} catch (RuntimeException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	static Object get(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void singleThread(Object o) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField("executor");
		f.setAccessible(true);
		((ExecutorService) f.get(o)).shutdown();
		f.set(o, Executors.newSingleThreadExecutor());
	}

	/** Vysper's TCPEndpoint without its logging filter, bound to 127.0.0.1 only. */
	static class LoopbackEndpoint implements Endpoint {
		ServerRuntimeContext context;
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		int port;

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		public void start() throws IOException {
			DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
			chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			acceptor.setFilterChainBuilder(chain);
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
			handler.setServerRuntimeContext(context);
			acceptor.setHandler(handler);
			acceptor.bind(new InetSocketAddress(DOMAIN, port));
		}

		public void stop() {
			acceptor.dispose();
		}
	}
}
