/*
 * Builds Appium Android, iOS or generic remote WebDriver sessions from a HostExecucao, which
 * supplies the server URL, a capability map and optional proxy settings. Each Criar method logs
 * the target and its capabilities, then either connects straight to the URL or, when a proxy host
 * name is set, goes through ObterConexaoViaProxy. That method builds an Apache HTTP client routed
 * through the proxy, with NT credentials for the proxy and basic credentials taken from the URL.
 * MontarCapabilities turns the string map into DesiredCapabilities for all three drivers.
 */
package CIP.Automacao.Core.Mobile.Util;

import CIP.Automacao.Core.Mobile.Entidades.HostExecucao;

import io.appium.java_client.MobileCommand;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.HttpCommandExecutor;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.http.HttpClient;
import org.openqa.selenium.remote.internal.ApacheHttpClient;

public class FabricaDriverMobile {


    public AndroidDriver<WebElement> CriarAndroidDriver(HostExecucao hostExecucao) throws MalformedURLException
	{
		AndroidDriver<WebElement> retorno = null;
        // The proxy path is chosen when Proxy is non-null and HostName is anything but the empty
        // string; a null HostName also passes this check.
        Boolean conexaoViaProxy = hostExecucao.Proxy!=null && !"".equals(hostExecucao.Proxy.HostName);

        Log.LogarInfo("Instanciando o Android Driver"+(conexaoViaProxy?" via Proxy":""));
        Log.LogarInfo("Servidor Appium --> " + hostExecucao.Url);
        // ListarCapabilities reads the map before any connection is made, so the log shows the
        // exact keys and values sent.
        Log.LogarInfo("Capabilities --> " + this.ListarCapabilities(hostExecucao.Capabilities));

        // On the direct path, a malformed Url throws a checked MalformedURLException, which
        // reaches the caller.
        if(!conexaoViaProxy)
            retorno = new AndroidDriver<WebElement>(new URL(hostExecucao.Url), MontarCapabilities(hostExecucao.Capabilities));
        else
        {
            Log.LogarInfo("Proxy Host --> " +hostExecucao.Proxy.HostName);
            Log.LogarInfo("Proxy Porta  --> " + hostExecucao.Proxy.HostPort);
            Log.LogarInfo("Proxy Usuario Dominio --> " + hostExecucao.Proxy.UserDomain);
            Log.LogarInfo("Proxy Usuario Login --> " + hostExecucao.Proxy.UserLogin);
            // The password is printed as a fixed mask, so its real value never reaches the log.
            Log.LogarInfo("Proxy Usuario Senha --> " + "***********");
            // On the proxy path, a malformed Url is wrapped in a RuntimeException inside
            // ObterConexaoViaProxy instead of the checked exception.
            retorno = new AndroidDriver<WebElement>(ObterConexaoViaProxy(hostExecucao),MontarCapabilities(hostExecucao.Capabilities));
        }

		return retorno;
	}
    /**
     * Follows the same steps as CriarAndroidDriver but returns an IOSDriver.
     */
    public IOSDriver<WebElement> CriarIOSDriver(HostExecucao hostExecucao) throws MalformedURLException
	{
		IOSDriver<WebElement> retorno = null;
        Boolean conexaoViaProxy = hostExecucao.Proxy!=null && !"".equals(hostExecucao.Proxy.HostName);

        Log.LogarInfo("Instanciando o IOS Driver"+(conexaoViaProxy?" via Proxy":""));
        Log.LogarInfo("Servidor Appium --> " + hostExecucao.Url);
        Log.LogarInfo("Capabilities --> " + this.ListarCapabilities(hostExecucao.Capabilities));

        if(!conexaoViaProxy)
            retorno = new IOSDriver<WebElement>(new URL(hostExecucao.Url), MontarCapabilities(hostExecucao.Capabilities));
        else
        {
            Log.LogarInfo("Proxy Host --> " +hostExecucao.Proxy.HostName);
            Log.LogarInfo("Proxy Porta  --> " + hostExecucao.Proxy.HostPort);
            Log.LogarInfo("Proxy Usuario Dominio --> " + hostExecucao.Proxy.UserDomain);
            Log.LogarInfo("Proxy Usuario Login --> " + hostExecucao.Proxy.UserLogin);
            Log.LogarInfo("Proxy Usuario Senha --> " + "***********");
            retorno = new IOSDriver<WebElement>(ObterConexaoViaProxy(hostExecucao),MontarCapabilities(hostExecucao.Capabilities));
        }

		return retorno;
	}
    /**
     * Follows the same steps for a plain RemoteWebDriver, using the same URL and capability
     * handling.
     */
    public RemoteWebDriver CriarWebDriver(HostExecucao hostExecucao) throws MalformedURLException
	{
		RemoteWebDriver retorno = null;
        Boolean conexaoViaProxy = hostExecucao.Proxy!=null && !"".equals(hostExecucao.Proxy.HostName);

        Log.LogarInfo("Instanciando o Web Driver"+(conexaoViaProxy?" via Proxy":""));
        Log.LogarInfo("Servidor Appium --> " + hostExecucao.Url);
        Log.LogarInfo("Capabilities --> " + this.ListarCapabilities(hostExecucao.Capabilities));

        if(!conexaoViaProxy)
            retorno = new RemoteWebDriver(new URL(hostExecucao.Url), MontarCapabilities(hostExecucao.Capabilities));
        else
        {
            Log.LogarInfo("Proxy Host --> " +hostExecucao.Proxy.HostName);
            Log.LogarInfo("Proxy Porta  --> " + hostExecucao.Proxy.HostPort);
            Log.LogarInfo("Proxy Usuario Dominio --> " + hostExecucao.Proxy.UserDomain);
            Log.LogarInfo("Proxy Usuario Login --> " + hostExecucao.Proxy.UserLogin);
            Log.LogarInfo("Proxy Usuario Senha --> " + "***********");
            retorno = new RemoteWebDriver(ObterConexaoViaProxy(hostExecucao),MontarCapabilities(hostExecucao.Capabilities));
        }

		return retorno;
	}

    /**
     * Irá obter a conexão via proxy
     * @param hostAppium
     * @return HttpCommandExecutor
     */
    private HttpCommandExecutor ObterConexaoViaProxy(HostExecucao hostAppium) {
        Log.LogarInfo("Iniciando a conexao via Proxy");

        URL url;
		try {
			// Failure is logged and rethrown unchecked because this method declares no checked
			// exceptions.
			url = new URL(hostAppium.Url);
		} catch (MalformedURLException ex) {
			Log.LogarErro(ex.toString());
			throw new RuntimeException(ex.getMessage(), ex);
		}

        HttpClientBuilder builder = HttpClientBuilder.create();

        CredentialsProvider credsProvider = new BasicCredentialsProvider();
        // Proxy credentials are scoped to the proxy host and port only, with the workstation name
        // from getWorkstation.
        credsProvider.setCredentials(
                new AuthScope(hostAppium.Proxy.HostName, hostAppium.Proxy.HostPort),
                new NTCredentials(hostAppium.Proxy.UserLogin
                        , hostAppium.Proxy.UserPassword
                        , getWorkstation()
                        , hostAppium.Proxy.UserDomain));

        // If the Url carries user info such as "user:pass@host", basic credentials are registered
        // for the server itself.
        if (url.getUserInfo() != null && !url.getUserInfo().isEmpty()) {
            credsProvider.setCredentials(
                    new AuthScope(url.getHost(), url.getPort() > 0
                            ? url.getPort() : url.getDefaultPort()),
                    new UsernamePasswordCredentials(url.getUserInfo()));
        }

        builder.setProxy(new HttpHost(hostAppium.Proxy.HostName, hostAppium.Proxy.HostPort));
        builder.setDefaultCredentialsProvider(credsProvider);

        // Appium's commands (session details, keyboard, touch) are added to the standard ones; the
        // factory supplies the proxied client that replaces the default one.
        return new HttpCommandExecutor(MobileCommand.commandRepository, url, new FabricaHttpClient(builder));
    }
    /**
     * Checks COMPUTERNAME first, then HOSTNAME, then a local host lookup; the result is "Unknown"
     * if the lookup fails, so it never returns without a value.
     */
    private String getWorkstation() {
        Map<String, String> env = System.getenv();

        if (env.containsKey("COMPUTERNAME")) {
            return env.get("COMPUTERNAME");
        } else if (env.containsKey("HOSTNAME")) {
            return env.get("HOSTNAME");
        } else {
            try {
                return InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException ex) {
                Log.LogarErro(ex.toString());
                return "Unknown";
            }
        }
    }
    /**
     * Adapts the configured HttpClientBuilder to the factory interface that HttpCommandExecutor
     * expects.
     */
    private class FabricaHttpClient implements HttpClient.Factory
    {
        final HttpClientBuilder builder;

        public FabricaHttpClient(HttpClientBuilder builder){
            this.builder = builder;
        }

        @Override
        public HttpClient createClient(URL url) {
            // Every call builds a new client from the same builder, so each one gets the proxy and
            // the credentials.
            return new ApacheHttpClient(builder.build(), url);
        }
    }

    /**
     * Adiciona no objeto DesiredCapabilities as chaves capabilities passadas como parâmetro
     * @param capabilities Lista de chaves no formato Nome,Valor
     * @return O objeto DesiredCapabilities com as chaves adicionadas
     */
    private DesiredCapabilities MontarCapabilities(Map<String, String> capabilities)
    {
        DesiredCapabilities retorno = new DesiredCapabilities();
        for(Map.Entry<String, String> capability : capabilities.entrySet())
        {
            // Only the exact lowercase strings "true" and "false" become booleans; "True" or "10"
            // stay strings, so {"noReset":"true","platformVersion":"10"} yields the Boolean true
            // and the String "10".
            if("true".equals(capability.getValue()))
                retorno.setCapability(capability.getKey(), true);
            else if("false".equals(capability.getValue()))
                retorno.setCapability(capability.getKey(), false);
            else
                retorno.setCapability(capability.getKey(), capability.getValue());
        }
        return retorno;
    }

    /**
     * Devolve um string com a lista das capabilities
     * @param capabilities Lista de chaves no formato Nome,Valor
     * @return String com a lista das capabilities utilizada para criar o DesiredCapabilities
     */
    private String ListarCapabilities(Map<String, String> capabilities)
    {
        StringBuilder retorno = new StringBuilder();
        for(Map.Entry<String, String> capability : capabilities.entrySet())
            retorno.append(capability.getKey() + ": " + capability.getValue() + " | ");

        return retorno.toString();
    }
}
