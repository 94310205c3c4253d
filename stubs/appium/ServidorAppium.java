/*
 * Stand-in Appium server, for the tests and the example only: no real Appium server and no phone
 * can run here. It speaks the JSON Wire Protocol under /wd/hub on 127.0.0.1, reads the screen from
 * an XML file like a page source (the root holds the window's width and height, each element an id,
 * a text, x and y), and answers the commands the library sends from that screen and the session.
 * Each thing the phone would have done is printed on one line and kept in Acoes.
 */
package appium;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServidorAppium {

    /** Cada acao que o telefone teria feito, na ordem em que chegou. */
    public final List<String> Acoes = Collections.synchronizedList(new ArrayList<String>());

    /** Sessoes abertas, pelo id, com as capabilities recebidas. */
    public final Map<String, Map<String, Object>> Sessoes = new ConcurrentHashMap<String, Map<String, Object>>();

    private final HttpServer servidor;
    private final Element raiz;
    private final List<Element> elementos = new ArrayList<Element>();
    // Texto digitado ou limpo em cada sessao, pelo indice do elemento
    private final Map<String, Map<Integer, String>> textos = new ConcurrentHashMap<String, Map<Integer, String>>();
    private final Gson gson = new Gson();

    public ServidorAppium(int porta, String arquivoTela) throws Exception {
        raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(arquivoTela)).getDocumentElement();
        elementos.add(raiz);
        NodeList todos = raiz.getElementsByTagName("*");
        for (int i = 0; i < todos.getLength(); i++)
            elementos.add((Element) todos.item(i));

        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidor.createContext("/wd/hub", this::Atender);
        servidor.start();
    }

    public int Porta() {
        return servidor.getAddress().getPort();
    }

    public void Parar() {
        servidor.stop(0);
    }

    /** Argumentos: porta (4723) e arquivo da tela (stubs/tela-login.xml). */
    public static void main(String[] args) throws Exception {
        ServidorAppium servidor = new ServidorAppium(args.length > 0 ? Integer.parseInt(args[0]) : 4723,
                args.length > 1 ? args[1] : "stubs/tela-login.xml");
        System.out.println("Servidor Appium substituto em http://127.0.0.1:" + servidor.Porta() + "/wd/hub (Ctrl-C para parar)");
    }

    /** Erro do protocolo: o status do JSON Wire Protocol e a mensagem. */
    private static class ErroProtocolo extends RuntimeException {
        final int Status;

        ErroProtocolo(int status, String mensagem) {
            super(mensagem);
            Status = status;
        }
    }

    private void Atender(HttpExchange troca) throws IOException {
        // Um pedido via proxy traz a URI absoluta; so o caminho conta
        String[] partes = troca.getRequestURI().getPath().substring("/wd/hub".length()).replaceAll("^/+|/+$", "").split("/");
        String sessaoId = partes.length > 1 ? partes[1] : null;
        Map<String, Object> resposta = new LinkedHashMap<String, Object>();
        int codigoHttp = 200;
        try {
            Object valor;
            if (partes.length == 1 && "session".equals(partes[0]) && "POST".equals(troca.getRequestMethod())) {
                sessaoId = UUID.randomUUID().toString();
                valor = NovaSessao(sessaoId, LerCorpo(troca));
            } else if (partes.length > 1 && "session".equals(partes[0])) {
                valor = Executar(troca.getRequestMethod(), partes, LerCorpo(troca));
            } else {
                throw new ErroProtocolo(9, "Comando desconhecido: " + troca.getRequestMethod() + " " + troca.getRequestURI());
            }
            resposta.put("sessionId", sessaoId);
            resposta.put("status", 0);
            resposta.put("value", valor);
        } catch (ErroProtocolo ex) {
            codigoHttp = 500;
            resposta.put("sessionId", sessaoId);
            resposta.put("status", ex.Status);
            resposta.put("value", Collections.singletonMap("message", ex.getMessage()));
        }

        byte[] corpo = gson.toJson(resposta).getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(codigoHttp, corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> LerCorpo(HttpExchange troca) throws IOException {
        try (InputStream entrada = troca.getRequestBody()) {
            Map<String, Object> retorno = gson.fromJson(new String(entrada.readAllBytes(), StandardCharsets.UTF_8), Map.class);
            return retorno == null ? new HashMap<String, Object>() : retorno;
        }
    }

    @SuppressWarnings("unchecked")
    private Object NovaSessao(String sessaoId, Map<String, Object> corpo) {
        Map<String, Object> capabilities = (Map<String, Object>) corpo.get("desiredCapabilities");
        if (capabilities == null)
            capabilities = new HashMap<String, Object>();
        Sessoes.put(sessaoId, capabilities);
        textos.put(sessaoId, new ConcurrentHashMap<Integer, String>());
        Registrar("Sessao aberta: " + sessaoId + " " + capabilities);
        return capabilities;
    }

    private Object Executar(String metodo, String[] partes, Map<String, Object> corpo) {
        String sessaoId = partes[1];
        Map<Integer, String> textosSessao = textos.get(sessaoId);
        if (textosSessao == null)
            throw new ErroProtocolo(6, "Sessao desconhecida: " + sessaoId);

        // O comando sem a sessao, com o id do elemento ou da janela trocado por :id
        List<String> resto = new ArrayList<String>(List.of(partes).subList(2, partes.length));
        if (resto.size() > 2 && ("element".equals(resto.get(0)) || "window".equals(resto.get(0))))
            resto.set(1, ":id");
        String comando = metodo + " " + String.join("/", resto);
        Element elemento = resto.size() > 2 && "element".equals(resto.get(0)) ? ObterElemento(partes[3]) : null;

        switch (comando) {
            case "DELETE ":
                Sessoes.remove(sessaoId);
                textos.remove(sessaoId);
                Registrar("Sessao fechada: " + sessaoId);
                return null;
            case "GET ":
                return Sessoes.get(sessaoId);
            case "POST element": {
                List<Map<String, String>> encontrados = Buscar(corpo);
                if (encontrados.isEmpty())
                    throw new ErroProtocolo(7, "Elemento nao encontrado: " + corpo.get("using") + " " + corpo.get("value"));
                return encontrados.get(0);
            }
            case "POST elements":
                return Buscar(corpo);
            case "POST element/:id/click":
                Registrar("Clique: " + elemento.getAttribute("id"));
                return null;
            case "POST element/:id/clear":
                textosSessao.put(elementos.indexOf(elemento), "");
                Registrar("Campo limpo: " + elemento.getAttribute("id"));
                return null;
            case "POST element/:id/value": {
                StringBuilder digitado = new StringBuilder();
                for (Object tecla : (List<?>) corpo.get("value"))
                    digitado.append(tecla);
                textosSessao.put(elementos.indexOf(elemento), Texto(textosSessao, elemento) + digitado);
                Registrar("Texto digitado em " + elemento.getAttribute("id") + ": " + digitado.toString().replace("\n", "\\n"));
                return null;
            }
            case "GET element/:id/text":
                return Texto(textosSessao, elemento);
            case "GET element/:id/location":
                return Map.of("x", Integer.parseInt(elemento.getAttribute("x")), "y", Integer.parseInt(elemento.getAttribute("y")));
            case "GET window/:id/size":
                return Map.of("width", Largura(), "height", Altura());
            case "GET screenshot":
                return CapturarTela();
            // A real server hides the device keyboard; here the call is only recorded.
            case "POST appium/device/hide_keyboard":
                Registrar("Teclado recolhido");
                return null;
            // The gesture is only recorded, with coordinates rounded to whole numbers. Nothing on
            // the screen moves afterwards, so locations and texts stay as in the file, unlike a
            // real device, where a swipe can scroll elements.
            case "POST touch/perform": {
                StringBuilder gesto = new StringBuilder("Gesto:");
                for (Object acao : (List<?>) corpo.get("actions")) {
                    Map<?, ?> passo = (Map<?, ?>) acao;
                    Map<?, ?> opcoes = passo.get("options") == null ? Map.of() : (Map<?, ?>) passo.get("options");
                    gesto.append(' ').append(passo.get("action"));
                    if (opcoes.containsKey("x"))
                        gesto.append('(').append(Numero(opcoes.get("x"))).append(',').append(Numero(opcoes.get("y"))).append(')');
                    if (opcoes.containsKey("ms"))
                        gesto.append('(').append(Numero(opcoes.get("ms"))).append(" ms)");
                }
                Registrar(gesto.toString());
                return null;
            }
            default:
                throw new ErroProtocolo(9, "Comando desconhecido: " + comando);
        }
    }

    /** Busca por xpath, avaliado na tela, ou por id, o atributo id do elemento. */
    private List<Map<String, String>> Buscar(Map<String, Object> corpo) {
        String tipo = String.valueOf(corpo.get("using"));
        String valor = String.valueOf(corpo.get("value"));
        List<Map<String, String>> retorno = new ArrayList<Map<String, String>>();

        if ("xpath".equals(tipo)) {
            NodeList nos;
            try {
                nos = (NodeList) XPathFactory.newInstance().newXPath().evaluate(valor, raiz.getOwnerDocument(), XPathConstants.NODESET);
            } catch (XPathExpressionException ex) {
                throw new ErroProtocolo(32, "XPath invalido: " + valor);
            }
            for (int i = 0; i < nos.getLength(); i++)
                if (elementos.contains(nos.item(i)))
                    retorno.add(Map.of("ELEMENT", String.valueOf(elementos.indexOf(nos.item(i)))));
        } else if ("id".equals(tipo)) {
            for (int i = 0; i < elementos.size(); i++)
                if (valor.equals(elementos.get(i).getAttribute("id")))
                    retorno.add(Map.of("ELEMENT", String.valueOf(i)));
        } else {
            throw new ErroProtocolo(32, "Tipo de busca nao suportado: " + tipo);
        }
        return retorno;
    }

    private Element ObterElemento(String id) {
        try {
            return elementos.get(Integer.parseInt(id));
        } catch (RuntimeException ex) {
            throw new ErroProtocolo(10, "Elemento desconhecido: " + id);
        }
    }

    private String Texto(Map<Integer, String> textosSessao, Element elemento) {
        return textosSessao.getOrDefault(elementos.indexOf(elemento), elemento.getAttribute("text"));
    }

    private int Largura() {
        return Integer.parseInt(raiz.getAttribute("width"));
    }

    private int Altura() {
        return Integer.parseInt(raiz.getAttribute("height"));
    }

    /** Um PNG em branco do tamanho da janela, em base64. */
    private String CapturarTela() {
        // A real Appium server returns a capture of the device screen. Here every capture is the
        // same, so a test can check only its size and format.
        BufferedImage imagem = new BufferedImage(Largura(), Altura(), BufferedImage.TYPE_INT_RGB);
        Graphics2D pincel = imagem.createGraphics();
        pincel.setColor(Color.WHITE);
        pincel.fillRect(0, 0, Largura(), Altura());
        pincel.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(imagem, "png", png);
        } catch (IOException ex) {
            throw new ErroProtocolo(13, ex.toString());
        }
        Registrar("Captura de tela " + Largura() + "x" + Altura());
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static String Numero(Object numero) {
        return String.valueOf(Math.round(((Number) numero).doubleValue()));
    }

    private void Registrar(String acao) {
        System.out.println(acao);
        Acoes.add(acao);
    }
}
