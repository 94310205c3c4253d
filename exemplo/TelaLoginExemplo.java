/*
 * Example of a caller's page class: against an Appium server (the stand-in of stubs/ here) it opens
 * a session, logs in, reads the message, counts the list's rows, swipes, takes a screenshot, prints
 * what it got and closes the app. Arguments: the server's URL and the platform.
 */
import CIP.Automacao.Core.Mobile.Entidades.HostExecucao;
import CIP.Automacao.Core.Mobile.Enumeradores.LocalizaPor;
import CIP.Automacao.Core.Mobile.InteracoesTela;

public class TelaLoginExemplo extends InteracoesTela {

    public TelaLoginExemplo(HostExecucao host) {
        super(host);
    }

    public static void main(String[] args) {
        HostExecucao host = new HostExecucao();
        host.Url = args.length > 0 ? args[0] : "http://127.0.0.1:4723/wd/hub";
        host.Capabilities.put("platformName", args.length > 1 ? args[1] : "Android");
        host.Capabilities.put("deviceName", "Exemplo");

        TelaLoginExemplo tela = new TelaLoginExemplo(host);
        if (MensagemErro != null) {
            System.out.println("Falha ao abrir a sessao: " + MensagemErro);
            return;
        }
        System.out.println("Sessao: " + tela.ObterSessionId());
        tela.InserirTexto(LocalizaPor.AcessibilityId, "usuario", "ana");
        tela.InserirTexto(LocalizaPor.Xpath, "//EditText[@id='senha']", "segredo");
        tela.ClicarElemento(LocalizaPor.AcessibilityId, "entrar");
        System.out.println("Mensagem: " + tela.ObterTexto(LocalizaPor.AcessibilityId, "mensagem"));
        System.out.println("Linhas da lista: " + tela.ContarElementos(LocalizaPor.Xpath, "//ListItem"));
        System.out.println("Deslizou para cima: " + tela.DeslizarParaCima());
        System.out.println("Print: " + tela.CapturarPrint());
        System.out.println("Aplicativo fechado: " + tela.FecharAplicativo());
    }
}
