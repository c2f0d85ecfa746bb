// Stand-in for the servers the app reaches: the RSS feeds' server (the files of a folder) and the
// push backend (register.php). Listens on 127.0.0.1:80; stubs/hosts points their host names here.
package serveur;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServeurStub {

	// Appareils enregistrés par le backend push : "app device_id"
	public static final List<String> appareils = new ArrayList<String>();

	public static HttpServer demarrer(File dossier) throws IOException {
		HttpServer serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		serveur.createContext("/", echange -> {
			File fichier = new File(dossier, echange.getRequestURI().getPath());
			if (fichier.isFile()) {
				repondre(echange, 200, "application/rss+xml; charset=UTF-8", Files.readAllBytes(fichier.toPath()));
			} else {
				repondre(echange, 404, "text/plain", "introuvable".getBytes("UTF-8"));
			}
		});
		serveur.createContext("/php/pushapns/android_API/register.php", echange -> {
			Map<String, String> params = new HashMap<String, String>();
			for (String param : String.valueOf(echange.getRequestURI().getQuery()).split("&")) {
				String[] cleValeur = param.split("=", 2);
				params.put(cleValeur[0], cleValeur.length > 1 ? cleValeur[1] : "");
			}
			String app = params.getOrDefault("app", ""), appareil = app + " " + params.getOrDefault("device_id", "");
			boolean ok = !app.isEmpty() && !appareil.endsWith(" ");
			if (ok) {
				appareils.add(appareil);
				System.out.println("Appareil enregistré : " + appareil);
			}
			repondre(echange, 200, "application/json; charset=UTF-8", String.format("{\"resultat\":\"%s\",\"message\":\"%s\"}",
					ok ? "OK" : "KO", ok ? "Appareil enregistré" : "device_id et app requis").getBytes("UTF-8"));
		});
		serveur.start();
		return serveur;
	}

	public static void repondre(HttpExchange echange, int code, String type, byte[] corps) throws IOException {
		echange.getResponseHeaders().set("Content-Type", type);
		echange.sendResponseHeaders(code, corps.length);
		try (OutputStream sortie = echange.getResponseBody()) {
			sortie.write(corps);
		}
	}
}
