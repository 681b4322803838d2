// Stand-in for the lol API server, which these machines can't reach. Run from the project's folder:
// java stubs/LolServer.java. On 127.0.0.1 port 80 it answers GET /xml/category/SITE/lol/random with
// a lol picked at random among SITE's in stubs/lols.txt (site|image URL|caption a line), 404 for other sites.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class LolServer {

	public static void main(String[] args) throws Exception {
		List<String[]> lols = new ArrayList<>();
		for (String line : Files.readAllLines(Path.of("stubs/lols.txt"))) {
			lols.add(line.split("\\|"));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			List<String[]> found = new ArrayList<>();
			for (String[] lol : lols) {
				if (exchange.getRequestURI().getPath().equals("/xml/category/" + lol[0] + "/lol/random")) {
					found.add(lol);
				}
			}
			if (found.isEmpty()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				String[] lol = found.get(new Random().nextInt(found.size()));
				byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Lol><LolImageUrl>" + escape(lol[1])
						+ "</LolImageUrl><FullText>" + escape(lol[2]) + "</FullText></Lol>").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, xml.length);
				exchange.getResponseBody().write(xml);
			}
			exchange.close();
		});
		server.start();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
