/*
 * Tests of the text to int conversion.
 */
package CIP.Automacao.Core.Mobile.Util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConversoesTest {

    @Test
    public void ConverteTextoEmInteiro() {
        assertEquals(42, Conversoes.ConverterInteiro("42"));
    }

    /**
     * Text that is not a number must raise NumberFormatException instead of turning into a default
     * value.
     */
    @Test(expected = NumberFormatException.class)
    public void TextoQueNaoENumeroLancaExcecao() {
        Conversoes.ConverterInteiro("abc");
    }
}
