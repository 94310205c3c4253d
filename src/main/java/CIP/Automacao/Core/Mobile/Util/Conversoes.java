/*
 * Provides a static helper that converts text to an integer with Integer.parseInt.
 */
package CIP.Automacao.Core.Mobile.Util;

/**
 * Classe com metodos estaticos utilitarios
 */
public class Conversoes {

	/**
	 * Metodo usado para converter um string para inteiro
	 * @param texto Um string qualquer
	 * @return int com o valor do string
	 */
	public static int ConverterInteiro(String texto)
	{
	    int retorno=0;

	    // Null, blank or non-numeric text throws a NumberFormatException, which reaches the
	    // caller.
	    retorno = Integer.parseInt(texto);
	    
	    return retorno;
	}
}
