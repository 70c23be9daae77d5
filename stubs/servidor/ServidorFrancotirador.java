/*
 * Stand-in for the game's score server (serverFrancotirador.php), which can't be had here: a plain
 * SOAP 1.1 server on loopback, with the JDK alone, that keeps the scores in memory.
 * Run it by itself with `java stubs/servidor/ServidorFrancotirador.java 8080`; the tests start it
 * in-process. The app reaches it through the JVM's proxy settings (see the README).
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServidorFrancotirador {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** One kept score: nick, points and flag file name. */
	public record Puntuacion(String nick, int puntos, String bandera) {
	}

	public final List<Puntuacion> puntuaciones = new ArrayList<>();
	private final HttpServer server;

	public ServidorFrancotirador(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::atender);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Score server on 127.0.0.1:" + new ServidorFrancotirador(Integer.parseInt(args[0])).port());
	}

	private void atender(HttpExchange exchange) throws IOException {
		int code = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element metodo = hijo((Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0), null);
			String respuesta;
			switch (metodo.getLocalName()) {
			case "InsertarPuntuacion":
				synchronized (puntuaciones) {
					puntuaciones.add(new Puntuacion(texto(metodo, "nick"), Integer.parseInt(texto(metodo, "puntos").trim()),
							texto(metodo, "bandera")));
				}
				respuesta = "OK";
				break;
			case "MostrarRankingPrimeros":
				synchronized (puntuaciones) {
					respuesta = puntuaciones.stream().sorted(Comparator.comparingInt(Puntuacion::puntos).reversed()).limit(10)
							.map(p -> p.nick() + "###" + p.puntos() + "###" + p.bandera()).collect(Collectors.joining("###"));
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown method " + metodo.getLocalName());
			}
			body = "<ns1:" + metodo.getLocalName() + "Response xmlns:ns1=\"" + escape(metodo.getNamespaceURI())
					+ "\"><return xsi:type=\"xsd:string\">" + escape(respuesta) + "</return></ns1:" + metodo.getLocalName()
					+ "Response>";
		} catch (Exception e) {
			code = 500;
			body = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></SOAP-ENV:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV
				+ "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The first child element, or the first one with this local name. */
	private static Element hijo(Element padre, String nombre) {
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (nombre == null || nombre.equals(n.getLocalName())))
				return (Element) n;
		throw new IllegalArgumentException("Missing " + (nombre == null ? "method" : nombre));
	}

	private static String texto(Element metodo, String nombre) {
		return hijo(metodo, nombre).getTextContent();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
