package mellevex.dotcom;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for a peer server of the hierarchy (the outside server that SetStudyPrp and
 * StudyRemover reach over HTTP); not the product's code. It holds the studies it is given, each
 * with its properties, and answers /cases/changestudyprp.jsp?study=...&amp;oper=...: "nosuchstudy"
 * for a study it doesn't hold, else it applies the operation ("nuke" removes the study, any
 * other sets the property oper to the timestamp, or "true") and answers "true".
 *
 * <pre>java mellevex.dotcom.PeerStandIn &lt;port&gt; [study uid ...]</pre>
 */
public class PeerStandIn implements HttpHandler
{
	/** the studies held, with their properties */
	public final Map<String, Properties> studies = new ConcurrentHashMap<String, Properties>();

	/** serves on this machine's loopback address at the port (0: any free one) */
	public HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/cases/changestudyprp.jsp", this);
		server.start();
		return server;
	}

	public void handle(HttpExchange ex) throws IOException
	{
		Properties q = new Properties();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&"))
			if (pair.indexOf('=') > 0)
				q.setProperty(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		String study = q.getProperty("study"), oper = q.getProperty("oper");
		String answer;
		if (study == null || oper == null)
			answer = "false";
		else if (!studies.containsKey(study))
			answer = "nosuchstudy";
		else
		{
			if ("nuke".equals(oper))
				studies.remove(study);
			else
				studies.get(study).setProperty(oper, q.getProperty("timestamp", "true"));
			answer = "true";
		}
		System.out.println("peer: " + oper + " " + study + " -> " + answer);
		byte[] body = answer.getBytes("UTF-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException
	{
		PeerStandIn peer = new PeerStandIn();
		for (String study : Arrays.copyOfRange(args, 1, args.length))
			peer.studies.put(study, new Properties());
		HttpServer server = peer.start(Integer.parseInt(args[0]));
		System.out.println("peer stand-in on " + server.getAddress() + " holding " + peer.studies.keySet());
	}
}
