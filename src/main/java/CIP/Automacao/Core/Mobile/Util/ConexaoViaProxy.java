/*
 * Declares an empty class with no fields or methods.
 */
package CIP.Automacao.Core.Mobile.Util;

public class ConexaoViaProxy
{
}
