/*
 * Tests of the log file: the lines logged land in the named file, in the given folder, or under a
 * generated timestamped name.
 */
package CIP.Automacao.Core.Mobile.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class LogTest {

    @After
    public void Limpar() {
        // Log's state is static, so this reset keeps one test's file name out of the next test's
        // checks.
        Log.ArquivoLogNome = null;
    }

    @Test
    public void GravaInfoEErroNoArquivoDaPastaENomeDados() throws Exception {
        // The sub folder does not exist yet, so the test also shows that logging creates missing
        // parent folders.
        Path pasta = Files.createTempDirectory("log").resolve("sub");
        Log.DefinirLocalAquivoLog(pasta.toString(), "execucao.log");

        Log.LogarInfo("primeira linha");
        Log.LogarErro("segunda linha");

        List<String> linhas = Files.readAllLines(pasta.resolve("execucao.log"));
        assertEquals(2, linhas.size());
        assertTrue(linhas.get(0), linhas.get(0).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3} \\[INFO\\] primeira linha"));
        assertTrue(linhas.get(1), linhas.get(1).endsWith("[ERRO] segunda linha"));
    }

    @Test
    public void SemNomeGeraUmNomeComDataEHora() throws Exception {
        Path pasta = Files.createTempDirectory("log");
        // A blank name counts as none. The generated name has 14 digits for date and time plus 2
        // or 3 for milliseconds, since the SS pattern pads only to two digits: 5 ms gives 05 and
        // 123 ms gives 123.
        Log.DefinirLocalAquivoLog(pasta.toString(), " ");

        Log.LogarInfo("mensagem");

        assertTrue(Log.ArquivoLogNome, Log.ArquivoLogNome.matches("CIP\\.Automacao\\.Core\\.Mobile_\\d{16,17}\\.log"));
        assertTrue(Files.readString(pasta.resolve(Log.ArquivoLogNome)).contains("[INFO] mensagem"));
    }
}
