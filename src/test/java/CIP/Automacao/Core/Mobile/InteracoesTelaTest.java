/*
 * Tests of what InteracoesTela and FabricaDriverMobile do: a test page class extends
 * InteracoesTela and runs against the stand-in Appium server of stubs/, started in this JVM on a
 * free port; each test checks what the library returned and what the stand-in saw.
 */
package CIP.Automacao.Core.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import CIP.Automacao.Core.Mobile.Entidades.HostExecucao;
import CIP.Automacao.Core.Mobile.Enumeradores.LocalizaPor;
import CIP.Automacao.Core.Mobile.Enumeradores.Plataforma;
import CIP.Automacao.Core.Mobile.Util.ConexaoViaProxy;
import CIP.Automacao.Core.Mobile.Util.Log;

import appium.ServidorAppium;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class InteracoesTelaTest {

    /** Page class of a caller's, as the library is meant to be used. */
    static class TelaTeste extends InteracoesTela {
        /**
         * With true the library is expected to build the platform's own driver (AndroidDriver or
         * IOSDriver); with false, only the generic WebDriver, whatever the host's platformName
         * says.
         */
        TelaTeste(HostExecucao host, boolean plataformaEspecifica) {
            super(host, plataformaEspecifica);
        }

        TelaTeste(HostExecucao host, String pasta, String nome) {
            super(host, true, pasta, nome);
        }
    }

    private static ServidorAppium servidor;
    private static Path pastaLog;

    @BeforeClass
    public static void IniciarServidor() throws Exception {
        // Port 0 lets the system pick a free port, which Host reads back through Porta(). The
        // screen file path is relative, so the tests must run from the folder that holds stubs/.
        servidor = new ServidorAppium(0, "stubs/tela-login.xml");
        pastaLog = Files.createTempDirectory("log");
        // The library's log goes to a fresh temporary folder under a generated name.
        // FalhaAoAbrirSessaoFicaEmMensagemErroENoLog finds that file again through
        // Log.ArquivoLogNome.
        Log.DefinirLocalAquivoLog(pastaLog.toString(), null);
    }

    @AfterClass
    public static void PararServidor() {
        servidor.Parar();
    }

    @Before
    public void LimparAcoes() {
        servidor.Acoes.clear();
        InteracoesTela.MensagemErro = null;
    }

    @After
    public void FecharSessao() {
        // The drivers are static: the next test opens its own session
        if (InteracoesTela.AndroidDriver != null || InteracoesTela.IOSDriver != null || InteracoesTela.WebDriver != null)
            new TelaTeste(Host("Android"), true).FecharAplicativo();
    }

    private static HostExecucao Host(String plataforma) {
        HostExecucao host = new HostExecucao();
        host.Url = "http://127.0.0.1:" + servidor.Porta() + "/wd/hub";
        host.Capabilities.put("platformName", plataforma);
        host.Capabilities.put("noReset", "true");
        return host;
    }

    private static List<String> Acoes() {
        return List.copyOf(servidor.Acoes);
    }

    @Test
    public void AbreSessaoAndroidEAposFecharAbreOutra() {
        // The platform names vary in case across the tests ("android", "iOS", "IOS"), so each test
        // expects platformName to be recognised without regard to case.
        TelaTeste tela = new TelaTeste(Host("android"), true);

        assertEquals(Plataforma.Android, InteracoesTela.PlataformaAtual);
        assertNotNull(InteracoesTela.AndroidDriver);
        String sessao = tela.ObterSessionId();
        assertTrue(servidor.Sessoes.containsKey(sessao));
        // Gson reads a JSON boolean as Boolean.TRUE, so this passes only if the library sent
        // noReset as a boolean rather than as the string.
        assertEquals(Boolean.TRUE, servidor.Sessoes.get(sessao).get("noReset"));

        // Closing is expected to end the server session and null the static driver, so the next
        // constructor opens a new session instead of reusing this one.
        assertTrue(tela.FecharAplicativo());
        assertNull(InteracoesTela.AndroidDriver);
        assertFalse(servidor.Sessoes.containsKey(sessao));

        TelaTeste nova = new TelaTeste(Host("Android"), true);
        assertNotEquals(sessao, nova.ObterSessionId());
        assertTrue(servidor.Sessoes.containsKey(nova.ObterSessionId()));
    }

    @Test
    public void AbreSessaoIos() {
        TelaTeste tela = new TelaTeste(Host("iOS"), true);

        assertEquals(Plataforma.iOS, InteracoesTela.PlataformaAtual);
        assertNotNull(InteracoesTela.IOSDriver);
        assertEquals("iOS", servidor.Sessoes.get(tela.ObterSessionId()).get("platformName"));
    }

    @Test
    public void AbreSessaoGenericaSemPlataformaEspecifica() {
        TelaTeste tela = new TelaTeste(Host("Android"), false);

        assertEquals(Plataforma.Qualquer, InteracoesTela.PlataformaAtual);
        assertNotNull(InteracoesTela.WebDriver);
        assertNull(InteracoesTela.AndroidDriver);
        assertTrue(servidor.Sessoes.containsKey(tela.ObterSessionId()));
    }

    @Test
    public void AbreSessaoViaProxyComUrlQueSoOProxyAlcanca() {
        HostExecucao host = Host("Android");
        host.Url = "http://appium.invalid:4723/wd/hub";
        host.Proxy = new ConexaoViaProxy();
        host.Proxy.HostName = "127.0.0.1";
        host.Proxy.HostPort = servidor.Porta();
        host.Proxy.UserDomain = "DOMINIO";
        host.Proxy.UserLogin = "usuario";
        host.Proxy.UserPassword = "senha";

        TelaTeste tela = new TelaTeste(host, true);

        assertNull(InteracoesTela.MensagemErro);
        assertTrue(servidor.Sessoes.containsKey(tela.ObterSessionId()));
        // The Appium commands go through the proxied session too
        assertTrue(tela.RecolherTeclado(tela.ObterElemento(LocalizaPor.AcessibilityId, "usuario")));
        assertTrue(tela.DeslizarParaCima());
        assertEquals(List.of("Teclado recolhido", "Gesto: press(540,1536) wait(500 ms) moveTo(540,384) release"),
                Acoes().subList(1, 3));
    }

    @Test
    public void FalhaAoAbrirSessaoFicaEmMensagemErroENoLog() throws Exception {
        int portaFechada;
        // The port is free at this moment and nothing listens on it once the socket closes, so the
        // session request finds no server.
        try (ServerSocket socket = new ServerSocket(0)) {
            portaFechada = socket.getLocalPort();
        }
        HostExecucao host = Host("Android");
        host.Url = "http://127.0.0.1:" + portaFechada + "/wd/hub";

        new TelaTeste(host, true);

        assertNull(InteracoesTela.AndroidDriver);
        assertNotNull(InteracoesTela.MensagemErro);
        String log = Files.readString(pastaLog.resolve(Log.ArquivoLogNome));
        // The message may span several lines, but the log entry has only its first line right
        // after the level, so only that line is searched for.
        assertTrue(log.contains("[ERRO] " + InteracoesTela.MensagemErro.split("\n")[0]));

        // MensagemErro is not cleared between the two constructions, so this checks that the
        // second failure replaces the first message.
        host.Url = "endereco sem protocolo";
        new TelaTeste(host, true);
        assertTrue(InteracoesTela.MensagemErro, InteracoesTela.MensagemErro.startsWith("java.net.MalformedURLException"));
    }

    @Test
    public void EncontraContaEAguardaElementosPorXpathEId() {
        TelaTeste tela = new TelaTeste(Host("Android"), true);

        assertTrue(tela.ValidarExistencia(LocalizaPor.Xpath, "//Button[@text='Entrar']"));
        assertTrue(tela.ValidarExistencia(LocalizaPor.AcessibilityId, "mensagem"));
        // A missing element is expected to give false and to leave the NoSuchElementException text
        // in MensagemErro, not to throw.
        assertFalse(tela.ValidarExistencia(LocalizaPor.AcessibilityId, "inexistente"));
        assertTrue(InteracoesTela.MensagemErro.contains("NoSuchElementException"));

        assertEquals(2, tela.ContarElementos(LocalizaPor.Xpath, "//ListItem"));
        assertEquals(1, tela.ContarElementos(LocalizaPor.AcessibilityId, "item2"));
        assertEquals(0, tela.ContarElementos(LocalizaPor.Xpath, "//Switch"));

        assertTrue(tela.AguardarPorExistencia(LocalizaPor.AcessibilityId, "entrar", 3, 5));
        long inicio = System.currentTimeMillis();
        // Waiting with 2 as the first number for an element that never appears must take at least
        // 2000 ms before it gives false.
        assertFalse(tela.AguardarPorExistencia(LocalizaPor.Xpath, "//Switch", 2, 1));
        assertTrue(System.currentTimeMillis() - inicio >= 2000);
    }

    @Test
    public void ClicaLeLimpaDigitaERecolheTecladoNoAndroid() {
        TelaTeste tela = new TelaTeste(Host("Android"), true);

        assertTrue(tela.ClicarElemento(LocalizaPor.AcessibilityId, "entrar"));
        assertFalse(tela.ClicarElemento(LocalizaPor.AcessibilityId, "inexistente"));
        assertEquals("Bem-vindo", tela.ObterTexto(LocalizaPor.Xpath, "//TextView"));
        assertEquals("", tela.ObterTexto(LocalizaPor.AcessibilityId, "inexistente"));

        assertTrue(tela.InserirTexto(LocalizaPor.AcessibilityId, "usuario", "ana"));
        assertEquals("ana", tela.ObterTexto(LocalizaPor.AcessibilityId, "usuario"));
        assertTrue(tela.LimparCampoTexto(LocalizaPor.Xpath, "//EditText[@id='usuario']"));
        assertEquals("", tela.ObterTexto(LocalizaPor.AcessibilityId, "usuario"));
        assertFalse(tela.LimparCampoTexto(LocalizaPor.AcessibilityId, "inexistente"));
        assertFalse(tela.InserirTexto(LocalizaPor.AcessibilityId, "inexistente", "x"));

        assertTrue(tela.RecolherTeclado(tela.ObterElemento(LocalizaPor.AcessibilityId, "usuario")));
        // Lookups and text reads leave no entry in Acoes, so these four actions follow the session
        // line in exactly this order.
        assertEquals(List.of("Clique: entrar", "Texto digitado em usuario: ana", "Campo limpo: usuario",
                "Teclado recolhido"), Acoes().subList(1, 5));
    }

    @Test
    public void NoIosOTextoTerminaComNovaLinha() {
        TelaTeste tela = new TelaTeste(Host("iOS"), true);

        assertTrue(tela.InserirTexto(LocalizaPor.AcessibilityId, "senha", "segredo"));
        assertTrue(tela.RecolherTeclado(tela.ObterElemento(LocalizaPor.AcessibilityId, "senha")));

        assertEquals(List.of("Texto digitado em senha: segredo\\n", "Teclado recolhido"), Acoes().subList(1, 3));
    }

    @Test
    public void DriverGenericoComHostIosDigitaNovaLinhaEmVezDeRecolherTeclado() {
        TelaTeste tela = new TelaTeste(Host("IOS"), false);

        tela.InserirTexto(LocalizaPor.AcessibilityId, "usuario", "ana");
        // With the generic driver and an iOS host, closing the keyboard is expected to type a lone
        // newline and return false instead of sending hide_keyboard. Swiping is expected to give
        // false as well.
        assertFalse(tela.RecolherTeclado(tela.ObterElemento(LocalizaPor.AcessibilityId, "usuario")));

        assertEquals(List.of("Texto digitado em usuario: ana\\n", "Texto digitado em usuario: \\n"), Acoes().subList(1, 3));
        assertFalse(tela.DeslizarParaCima());
    }

    @Test
    public void CapturaPrintDoTamanhoDaJanela() throws Exception {
        TelaTeste tela = new TelaTeste(Host("Android"), true);

        String caminho = tela.CapturarPrint();

        BufferedImage imagem = ImageIO.read(new File(caminho));
        assertEquals(1080, imagem.getWidth());
        assertEquals(1920, imagem.getHeight());
    }

    @Test
    public void DeslizaATelaNasQuatroDirecoes() {
        for (String plataforma : List.of("Android", "iOS")) {
            TelaTeste tela = new TelaTeste(Host(plataforma), true);
            servidor.Acoes.clear();

            assertTrue(tela.DeslizarParaCima());
            assertTrue(tela.DeslizarParaBaixo());
            assertTrue(tela.DeslizarParaEsquerda());
            assertTrue(tela.DeslizarParaDireita());

            // The points follow from the 1080 by 1920 window. Vertical swipes run along x = 540
            // between 80% and 20% of the height (1536 and 384). Horizontal swipes run along y =
            // 960 between 90% and 10% of the width (972 and 108).
            assertEquals(plataforma, List.of(
                    "Gesto: press(540,1536) wait(500 ms) moveTo(540,384) release",
                    "Gesto: press(540,384) wait(500 ms) moveTo(540,1536) release",
                    "Gesto: press(972,960) wait(500 ms) moveTo(108,960) release",
                    "Gesto: press(108,960) wait(500 ms) moveTo(972,960) release"), Acoes());
            // Each pass closes its session inside the loop so the iOS pass opens its own;
            // FecharSessao runs only once, after the whole test.
            tela.FecharAplicativo();
        }
    }

    @Test
    public void DeslizaAPartirDoElementoNasQuatroDirecoes() {
        for (String plataforma : List.of("Android", "iOS")) {
            TelaTeste tela = new TelaTeste(Host(plataforma), true);
            servidor.Acoes.clear();

            // Each swipe starts at the element's location, (90,800) in the screen file. The number
            // is the end point as a percent of the window along the swipe: 20% of 1920 gives y =
            // 384, 10% of 1080 gives x = 108. The other coordinate is kept.
            assertTrue(tela.DeslizarParaCima(LocalizaPor.AcessibilityId, "entrar", 20));
            assertTrue(tela.DeslizarParaBaixo(LocalizaPor.Xpath, "//Button", 80));
            assertTrue(tela.DeslizarParaEsquerda(LocalizaPor.AcessibilityId, "entrar", 10));
            assertTrue(tela.DeslizarParaDireita(LocalizaPor.AcessibilityId, "entrar", 90));
            assertFalse(tela.DeslizarParaCima(LocalizaPor.AcessibilityId, "inexistente", 20));

            assertEquals(plataforma, List.of(
                    "Gesto: press(90,800) wait(500 ms) moveTo(90,384) release",
                    "Gesto: press(90,800) wait(500 ms) moveTo(90,1536) release",
                    "Gesto: press(90,800) wait(500 ms) moveTo(108,800) release",
                    "Gesto: press(90,800) wait(500 ms) moveTo(972,800) release"), Acoes());
            tela.FecharAplicativo();
        }
    }

    @Test
    public void ConstrutorComPastaENomeGravaInfoEErroDaSessaoNoLog() throws Exception {
        Path pasta = Files.createTempDirectory("log");
        // Log is global, so the finally block restores the class-wide folder and name even when
        // the session fails, letting later tests keep logging into pastaLog.
        String nomeAnterior = Log.ArquivoLogNome;
        Log.ArquivoLogNome = null;
        try {
            TelaTeste tela = new TelaTeste(Host("Android"), pasta.toString(), "sessao.log");
            tela.ValidarExistencia(LocalizaPor.AcessibilityId, "inexistente");
            tela.FecharAplicativo();
        } finally {
            Log.DefinirLocalAquivoLog(pastaLog.toString(), nomeAnterior);
        }

        String log = Files.readString(pasta.resolve("sessao.log"));
        assertTrue(log.contains("[INFO] Instanciando o Android Driver"));
        assertTrue(log.contains("[ERRO] org.openqa.selenium.NoSuchElementException"));
        assertTrue(log.contains("[INFO] Fechando o aplicativo."));
    }
}
