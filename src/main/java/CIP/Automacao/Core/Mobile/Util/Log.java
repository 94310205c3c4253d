/*
 * Writes the run's log file: each call appends one line with the date, the time, the level and the
 * message to the file set by DefinirLocalAquivoLog (the working folder and a timestamped name when
 * none is given).
 */
package CIP.Automacao.Core.Mobile.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {

    public static String ArquivoLogNome = null;

    private static Path ArquivoLog = null;

    /**
     * Define a pasta e o nome do arquivo de log
     * @param caminho Pasta do arquivo; nulo ou vazio para a pasta de trabalho
     * @param nome Nome do arquivo; nulo ou vazio para um nome com data e hora
     */
    public static synchronized void DefinirLocalAquivoLog(String caminho, String nome)
    {
        if (nome == null || "".equals(nome.trim()))
            nome = "CIP.Automacao.Core.Mobile_"
                    .concat(new SimpleDateFormat("yyyyMMddHHmmssSS").format(new Date()))
                    .concat(".log");

        ArquivoLogNome = nome;
        ArquivoLog = (caminho == null || "".equals(caminho.trim())) ? Paths.get(nome) : Paths.get(caminho, nome);
    }

    public static void LogarInfo(String mensagem)
    {
        Logar("INFO", mensagem);
    }

    public static void LogarErro(String mensagem)
    {
        Logar("ERRO", mensagem);
    }

    private static synchronized void Logar(String nivel, String mensagem)
    {
        // Without a file set yet (a driver built straight from FabricaDriverMobile), the default
        // name in the working folder is used.
        if (ArquivoLog == null)
            DefinirLocalAquivoLog(null, null);

        String linha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
                + " [" + nivel + "] " + mensagem + System.lineSeparator();
        try {
            if (ArquivoLog.getParent() != null)
                Files.createDirectories(ArquivoLog.getParent());
            Files.write(ArquivoLog, linha.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ex) {
            System.out.println("Falha ao gravar o log: " + ex);
        }
    }
}
