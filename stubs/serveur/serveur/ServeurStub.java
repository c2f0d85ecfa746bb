// Stand-in for the servers the app reaches: the RSS feeds' server (the files of a folder) and,
// later, the push backend. Listens on 127.0.0.1:80; stubs/hosts points their host names here.
// Run: java stubs/serveur/serveur/ServeurStub.java stubs/flux
package serveur;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServeurStub {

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
		serveur.start();
		return serveur;
	}

	static void repondre(HttpExchange echange, int code, String type, byte[] corps) throws IOException {
		echange.getResponseHeaders().set("Content-Type", type);
		echange.sendResponseHeaders(code, corps.length);
		try (OutputStream sortie = echange.getResponseBody()) {
			sortie.write(corps);
		}
	}

	public static void main(String[] args) throws IOException {
		demarrer(new File(args.length > 0 ? args[0] : "stubs/flux"));
		System.out.println("Serveur stub sur http://127.0.0.1:80/");
	}
}
