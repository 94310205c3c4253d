/*
 * Holds the HTTP proxy a session goes through: its host and port, and the domain, login and
 * password of the proxy's user.
 */
package CIP.Automacao.Core.Mobile.Util;

public class ConexaoViaProxy
{
    public String HostName = "";
    public int HostPort;
    public String UserDomain;
    public String UserLogin;
    public String UserPassword;
}
