/*
 * Holds where and how a test runs: the Appium server's URL, the capabilities sent when the session
 * is created (platformName picks the driver) and, when needed, the HTTP proxy to go through.
 */
package CIP.Automacao.Core.Mobile.Entidades;

import CIP.Automacao.Core.Mobile.Util.ConexaoViaProxy;

import java.util.HashMap;
import java.util.Map;

public class HostExecucao {

    public String Url;

    public Map<String, String> Capabilities = new HashMap<String, String>();

    public ConexaoViaProxy Proxy = null;
}
