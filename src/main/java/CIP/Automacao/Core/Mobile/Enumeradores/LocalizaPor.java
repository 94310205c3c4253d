/*
 * Lists the ways an element can be located: by XPath or by accessibility id.
 */
package CIP.Automacao.Core.Mobile.Enumeradores;

public enum LocalizaPor {
    Xpath
    ,AcessibilityId
}
