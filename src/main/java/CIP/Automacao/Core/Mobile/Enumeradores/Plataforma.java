/*
 * Lists the platforms a test can target: Android, iOS, or either one.
 */
package CIP.Automacao.Core.Mobile.Enumeradores;

/** 
 A Classe ambiente que está sendo testado
*/
public enum Plataforma {
    Android 
	,iOS
	,Qualquer
}
