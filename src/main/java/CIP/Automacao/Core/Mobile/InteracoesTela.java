/*
 * Wraps one remote automation session behind screen-interaction helpers, keeping the driver in
 * static fields so every instance shares that session. The first constructed instance picks a log
 * file if none is set yet, reads the platformName capability to choose Android, iOS or a generic
 * remote driver, and creates it through FabricaDriverMobile. Later instances reuse that driver
 * until FecharAplicativo quits it and clears the field. Element helpers all go through
 * ObterElemento, which turns a locator type and string into a By, searches with the driver named
 * by PlataformaAtual and reports absence through the Existe flag instead of throwing. Most
 * failures are caught, stored in MensagemErro and logged, while swipe gestures build TouchAction
 * sequences from window size or element position and act only for Android and iOS.
 */
package CIP.Automacao.Core.Mobile;

import CIP.Automacao.Core.Mobile.Entidades.HostExecucao;
import CIP.Automacao.Core.Mobile.Enumeradores.LocalizaPor;
import CIP.Automacao.Core.Mobile.Enumeradores.Plataforma;
import CIP.Automacao.Core.Mobile.Util.FabricaDriverMobile;
import CIP.Automacao.Core.Mobile.Util.Log;

import io.appium.java_client.TouchAction;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.touch.WaitOptions;
import io.appium.java_client.touch.offset.PointOption;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Instances differ only in how they set up the log; all session state lives in static fields, so
 * behaviour depends on which driver was created first, not on the instance used.
 */
public class InteracoesTela {
	
	/**
	 * Generic remote driver, filled only when PlataformaAtual is Qualquer; static, so one value is
	 * shared by every instance and reset to null only by FecharAplicativo.
	 */
	public static RemoteWebDriver WebDriver = null;
	/**
	 * DefinirDriverPlataforma fills at most one of the three driver fields, because it acts only
	 * while all three are null.
	 */
	public static IOSDriver<WebElement> IOSDriver = null;
    public static AndroidDriver<WebElement> AndroidDriver = null;
    
    /**
     * Selects which driver field every helper uses; set together with the first driver and not
     * reset by FecharAplicativo, so it keeps naming the closed platform.
     */
    public static Plataforma PlataformaAtual = null;
    
    /**
     * Text of the most recent caught exception; each failure overwrites it and success never
     * clears it, so it can still hold an error from an earlier call.
     */
    public static String MensagemErro; 
    /**
     * Capabilities of the host that created the driver; InserirTexto and RecolherTeclado read
     * platformName from here rather than from PlataformaAtual.
     */
    public static Map<String, String> _capabilities;
    
    /**
     * Uses a timestamped default log name and creates the platform-specific driver.
     */
    public InteracoesTela(HostExecucao hostAutomacao)
    {
    	DefinirArquivoLog();
    	DefinirDriverPlataforma(hostAutomacao, true);
    }
    
    /**
     * Passing false skips the platformName lookup and creates a generic remote driver.
     */
    public InteracoesTela(HostExecucao hostAutomacao, boolean defineDriverPlataformaEspecifica)
    {
    	DefinirArquivoLog();
    	DefinirDriverPlataforma(hostAutomacao, defineDriverPlataformaEspecifica);
    }
    
    /**
     * Sets the log folder but passes a null name to Log.DefinirLocalAquivoLog.
     */
    public InteracoesTela(HostExecucao hostAutomacao, boolean defineDriverPlataformaEspecifica, String caminhoArquivoLog)
    {
    	DefinirArquivoLog(caminhoArquivoLog, null);
    	DefinirDriverPlataforma(hostAutomacao, defineDriverPlataformaEspecifica);
    }
    
    /**
     * Both log folder and name come from the caller; as with the other constructors, they take
     * effect only if no log file name is set yet.
     */
    public InteracoesTela(HostExecucao hostAutomacao, boolean defineDriverPlataformaEspecifica, String caminhoArquivoLog, String nomeArquivoLog)
    {
    	DefinirArquivoLog(caminhoArquivoLog, nomeArquivoLog);
    	DefinirDriverPlataforma(hostAutomacao, defineDriverPlataformaEspecifica);
    }

	/**
	 * Creates the shared driver only when none of the three exists; otherwise the call changes
	 * nothing, so a second instance built with a different host keeps the first session, platform
	 * and capabilities.
	 */
	private void DefinirDriverPlataforma(HostExecucao hostAutomacao, boolean defineDriverPlataformaEspecifica) {
		
		if(AndroidDriver == null && IOSDriver == null && WebDriver == null) {
			// With the flag on, the platform comes from the platformName capability; with it off,
			// Qualquer is forced and the generic driver is used even for a phone.
			PlataformaAtual = (defineDriverPlataformaEspecifica ? this.ObterPlataforma(hostAutomacao.Capabilities) : Plataforma.Qualquer);
			
			// Stored before creation, so the capability map is kept even if the factory throws.
			_capabilities = hostAutomacao.Capabilities;
			
			try {
				switch (PlataformaAtual)
	            {            
	                case Android:            
	                	AndroidDriver = new FabricaDriverMobile().CriarAndroidDriver(hostAutomacao);
	                    break;
	                case iOS:
	                	IOSDriver = new FabricaDriverMobile().CriarIOSDriver(hostAutomacao);
	                    break;
	                case Qualquer:
	                	WebDriver = new FabricaDriverMobile().CriarWebDriver(hostAutomacao);
	                    break;            
	            }
			} catch (Exception ex) {
	    		// A failed creation leaves every driver null; construction still completes, and
	    		// the error goes to standard output and to the log, so later calls work against a
	    		// missing driver.
	    		MensagemErro = ex.toString();
	    		
	    		System.out.println(MensagemErro);
	    		Log.LogarErro(MensagemErro);
	    	}
		}
	}
	
	/**
	 * Applies a caller-chosen log location only when Log has no non-blank file name yet, so the
	 * first instance decides the log for the whole run.
	 */
	private void DefinirArquivoLog(String caminhoArquivoLog, String nomeArquivoLog)
    {
        if (Log.ArquivoLogNome == null || "".equals(Log.ArquivoLogNome.trim()))
        {
            Log.DefinirLocalAquivoLog(caminhoArquivoLog, nomeArquivoLog);
        }
    }
	
	private void DefinirArquivoLog()
    {
        if (Log.ArquivoLogNome == null || "".equals(Log.ArquivoLogNome.trim()))
        {
        	
            // Name is the package prefix plus year, month, day, hours, minutes, seconds and
            // milliseconds (padded to at least two digits by the SS pattern); no folder is passed.
            String nomeLog = "CIP.Automacao.Core.Mobile_"
            				.concat(new SimpleDateFormat("yyyyMMddHHmmssSS").format(new Date()))
            				.concat(".log");
           Log.DefinirLocalAquivoLog(null, nomeLog);
        }
    }
	
	/**
	 * Central lookup for every element helper: the returned Elemento starts with Existe true and
	 * is set to false only when the search throws, so a missing element, a null driver or an
	 * unusable locator all read as absent instead of propagating.
	 */
	protected Elemento ObterElemento(LocalizaPor tipoLocalizador, String localizador)
	{
		Elemento retorno = new Elemento();
		
		try {
			Log.LogarInfo(MessageFormat.format(
	        		"Buscando elemento --> Tipo Localizador: {0}. Localizador: {1}.",
	        		tipoLocalizador, localizador));
			
			//criterio de pesquisa 
			By criterioPesquisa = null;
            // Xpath maps to By.xpath and AcessibilityId to By.id; any other LocalizaPor value
            // leaves the criterion null.
            switch (tipoLocalizador)
            {
                case Xpath:
                    criterioPesquisa = By.xpath(localizador);
                    break;
                case AcessibilityId:
                    criterioPesquisa = By.id(localizador);
                    break;
            }
            
            // findElement throws when nothing matches, and the catch below turns that into Existe
            // false.
            switch (PlataformaAtual)
            {            
                case Android:            
                	retorno.Instancia = AndroidDriver.findElement(criterioPesquisa);
                    break;
                case iOS:
                	retorno.Instancia = IOSDriver.findElement(criterioPesquisa);
                    break;
                case Qualquer:
                	retorno.Instancia = WebDriver.findElement(criterioPesquisa);
                    break;            
            }
            
		} catch (Exception ex) {
			// Instancia stays null here, so callers must test Existe before using it.
			retorno.Existe = false;
			MensagemErro = ex.toString();
			Log.LogarErro(MensagemErro);
		}
		
		// Logged on both paths; ObterSessionId catches its own failures, so this line does not
		// throw when the driver is missing.
		Log.LogarInfo(MessageFormat.format("Elemento encontrado: {0} | Session ID: {1}", retorno.Existe.toString(), ObterSessionId()));
		return retorno;
	}
	
	/**
	 * Quits the current platform's driver and nulls its static field, which lets the next
	 * constructor create a fresh session; the result says whether a driver existed when quit was
	 * called.
	 */
	public boolean FecharAplicativo()
    {
        boolean retorno = false;

        try
        {
        	Log.LogarInfo("Fechando o aplicativo.");
        	
            switch (PlataformaAtual)
            {
                case Android:
                    // Computed before quit: a null driver makes quit throw and leaves false, while
                    // a driver whose quit throws still yields true and, since the null assignment
                    // is skipped, stays in the field.
                    retorno = AndroidDriver != null;
                    AndroidDriver.quit();
                    AndroidDriver = null;
                    break;
                case iOS:
                    retorno = IOSDriver != null;
                    IOSDriver.quit();
                    IOSDriver = null;
                    break;
                case Qualquer:
                    retorno = WebDriver != null;
                    WebDriver.quit();
                    WebDriver = null;
                    break;
            }
        }
        catch (Exception ex)
        {
        	MensagemErro = ex.toString();
        	Log.LogarErro(MensagemErro);
        }

        return retorno;
    }
	
	/**
	 * Blocking pause of segundos * 1000 ms on the calling thread, e.g. 3 gives 3000 ms; an
	 * interruption or a negative value, which Thread.sleep rejects, is logged instead of thrown.
	 */
	public void AguardarPor(long segundos)
    {
        try {
        	Log.LogarInfo(MessageFormat.format("Aguardando por: {0} segundo(s).", Long.toString(segundos)));
        	Thread.sleep(segundos * 1000);
		} catch (Exception ex) {
			MensagemErro = ex.toString();
			Log.LogarErro(MensagemErro);
		}
    }
	
	/**
	 * Counts matches instead of requiring one: findElements returns an empty list when nothing
	 * matches, so 0 means absent, and 0 is also returned when the search itself fails.
	 */
	protected int ContarElementos(LocalizaPor tipoLocalizador, String localizador)
	{
		List<WebElement> elementos = null;
		
		int retorno = 0;
		try {
			Log.LogarInfo(MessageFormat.format(
	        		"Buscando elemento --> Tipo Localizador: {0}. Localizador: {1}.",
	        		tipoLocalizador, localizador));
			
			//criterio de pesquisa 
			By criterioPesquisa = null;
            switch (tipoLocalizador)
            {
                case Xpath:
                    criterioPesquisa = By.xpath(localizador);
                    break;
                case AcessibilityId:
                    criterioPesquisa = By.id(localizador);
                    break;
            }
            
            switch (PlataformaAtual)
            {            
                case Android:            
                	elementos = AndroidDriver.findElements(criterioPesquisa);
                    break;
                case iOS:
                	elementos = IOSDriver.findElements(criterioPesquisa);
                    break;
                case Qualquer:
                	elementos = WebDriver.findElements(criterioPesquisa);
                    break;            
            }
            
            // Guards the count against a list that was never assigned.
            if(elementos != null) {
            	retorno = elementos.size(); 
            }
            
            Log.LogarInfo(MessageFormat.format(
	        		"Quantidade elementos encontrados: {0}.", 
	        		String.valueOf(retorno)));
            
		} catch (Exception ex) {
			MensagemErro = ex.toString();
			Log.LogarErro(MensagemErro);
		}
		
		// Existence is derived from the count here, e.g. 2 matches logs true and 0 logs false.
		Log.LogarInfo(MessageFormat.format("Elemento encontrado: {0} | Session ID: {1}", 
				String.valueOf(retorno > 0), ObterSessionId()));
		return retorno;
	}
	
	/**
	 * Polls ObterElemento with one immediate check, then up to tentativas further checks, each
	 * after a pause of segundos. For tentativas 3 and segundos 2, an element that never appears
	 * costs 4 lookups and 6 seconds of sleep plus each lookup's own time; tentativas 0 means a
	 * single check.
	 */
	protected boolean AguardarPorExistencia(LocalizaPor tipoLocalizador, String localizador, int tentativas, long segundos)
    {
		Log.LogarInfo(MessageFormat.format(
				"Aguardando existencia elemento --> Tipo Localizador: {0}; Localizador: {1}; tentativas: {2}; segundos: {3}.",
				tipoLocalizador, localizador, Integer.toString(tentativas), Long.toString(segundos)));
        
		boolean retorno = ObterElemento(tipoLocalizador, localizador).Existe;
		Log.LogarInfo("Elemento encontrado apos pausa: ".concat(Boolean.toString(retorno)));
		
		// The loop always runs tentativas times, but once the element is found the remaining
		// iterations skip both pause and lookup, so success returns without further waiting.
		for (int i = 0; tentativas > i; i++) {
			if (!retorno) {
				AguardarPor(segundos);
				retorno = ObterElemento(tipoLocalizador, localizador).Existe;
				Log.LogarInfo("Elemento encontrado apos pausa: ".concat(Boolean.toString(retorno)));
			}
		}

		return retorno;
    }
	
	/**
	 * A single check with no waiting; returns the boxed Existe flag from ObterElemento.
	 */
	protected Boolean ValidarExistencia(LocalizaPor tipoLocalizador, String localizador)
    {
		Log.LogarInfo(MessageFormat.format(
				"Validando existencia elemento --> Tipo Localizador: {0}; Localizador: {1}.",
				tipoLocalizador, localizador));        
        return ObterElemento(tipoLocalizador, localizador).Existe;
    }
	
	/**
	 * Clicks only when the lookup succeeded; the result tells whether a click was attempted, and
	 * an exception from click itself is not caught here.
	 */
	protected Boolean ClicarElemento(LocalizaPor tipoLocalizador, String localizador)
    {
		Elemento elemento = ObterElemento(tipoLocalizador, localizador);
		Log.LogarInfo(MessageFormat.format(
				"Clicando no elemento --> Tipo Localizador: {0}; Localizador: {1}.",
				tipoLocalizador, localizador)); 
		
		if (elemento.Existe) {
			elemento.Instancia.click();
        }
		
		return elemento.Existe;
    }
	
	/**
	 * Called from the search logging; without a driver for the current platform (its creation
	 * failed or the app was closed) the error is logged and "" is returned.
	 */
	public String ObterSessionId() {
		String retorno = "";
		try {
			// getSessionId belongs to RemoteWebDriver, so the three branches differ only in which
			// static field they read.
			switch (PlataformaAtual)
	        {            
	            case Android:
	                retorno = AndroidDriver.getSessionId().toString();
	                break;
	            case iOS:
	                retorno = IOSDriver.getSessionId().toString();
	                break;
	            case Qualquer:
	                retorno = WebDriver.getSessionId().toString();
	                break;            
	        }
		} catch (Exception ex) {
			MensagemErro = ex.toString();
			Log.LogarErro(MensagemErro);
		}
		
		return retorno;
	}
	
	/**
	 * Returns the element's text trimmed of surrounding whitespace, or "" when the element is
	 * missing; the log records the untrimmed text.
	 */
	protected String ObterTexto(LocalizaPor tipoLocalizador, String localizador)
    {
		Elemento elemento = ObterElemento(tipoLocalizador, localizador);
		
		String retorno = "";
		Log.LogarInfo(MessageFormat.format(
				"Obtendo texto do elemento --> Tipo Localizador: {0}; Localizador: {1}.",
				tipoLocalizador, localizador));
		        
		if (elemento.Existe) {
			retorno = elemento.Instancia.getText();
        }
		
		Log.LogarInfo("Texto obtido: ".concat(retorno));
		return retorno.trim();
	}
	
	/**
	 * Clears the field only when it is found; the result says whether the element existed, not
	 * whether clearing changed anything.
	 */
	protected boolean LimparCampoTexto(LocalizaPor tipoLocalizador, String localizador)
    {
		Elemento elemento = ObterElemento(tipoLocalizador, localizador);		
		Log.LogarInfo(MessageFormat.format(
				"Removendo texto do elemento --> Tipo Localizador: {0}; Localizador: {1}.",
				tipoLocalizador, localizador));
		
		if (elemento.Existe) {
			elemento.Instancia.clear();
        }
		        
		return elemento.Existe;
    }
	
	/**
	 * The newline suffix is decided from the stored capabilities, not from PlataformaAtual, so it
	 * is also added when a generic driver runs against an iOS platformName. Returns whether the
	 * element existed.
	 */
	protected Boolean InserirTexto(LocalizaPor tipoLocalizador, String localizador, String texto)
    {
		Elemento elemento = ObterElemento(tipoLocalizador, localizador);		
		Log.LogarInfo(MessageFormat.format(
				"Inserindo texto no elemento --> Tipo Localizador: {0}; Localizador: {1}.",
				tipoLocalizador, localizador));
		
		if (elemento.Existe) {
			// no iOS o texto e confirmado com uma quebra de linha
			elemento.Instancia.sendKeys((Plataforma.iOS.equals(ObterPlataforma(_capabilities))) ? texto.concat("\n") : texto);			
        }
		
		// Logs the caller's text, without the newline suffix that iOS receives.
		Log.LogarInfo("Texto inserido: ".concat(texto));        
		return elemento.Existe;
    }

	/**
	 * Not wrapped in try, so driver errors propagate. Android and iOS call hideKeyboard and return
	 * true; for the generic driver a newline is sent to the given element only when capabilities
	 * name iOS, and false is returned even then.
	 */
	protected boolean RecolherTeclado(Elemento elemento) {
		boolean retorno = false;
		
		 switch (PlataformaAtual)
            {            
		 		case Android:
		 			AndroidDriver.hideKeyboard();
		 			retorno = true;
	                break;
                case iOS:
                	IOSDriver.hideKeyboard();
                	retorno = true;
                    break;
                case Qualquer:
                	if(elemento.Existe && Plataforma.iOS.equals(ObterPlataforma(_capabilities))) {
						elemento.Instancia.sendKeys("\n");						
					}
                    break;            
            }
		
		return retorno;
	}

	/**
	 * Returns the absolute path of the file the driver writes for the FILE output type, or "" if
	 * capture fails.
	 */
	public String CapturarPrint() {
		String retorno = "";
		
		try
        {   
            switch (PlataformaAtual)
            {            
                case Android:                 
                	retorno = AndroidDriver.getScreenshotAs(OutputType.FILE).getAbsolutePath();
                    break;
                case iOS:                	
                	retorno = IOSDriver.getScreenshotAs(OutputType.FILE).getAbsolutePath();
                    break;
                case Qualquer:
                	retorno = WebDriver.getScreenshotAs(OutputType.FILE).getAbsolutePath();
                    break;            
            }

            Log.LogarInfo("Capturando print --> ".concat(retorno));
        }
        catch (Exception ex)
        {
        	// Failure writes two log entries but leaves MensagemErro untouched, unlike the other
        	// helpers.
        	Log.LogarErro("Falha ao tentar capturar print.");
        	Log.LogarErro(ex.toString());
        }
		return retorno;
	}
	
	/**
	 * Full-screen swipe dispatcher; for the generic driver no branch runs and false is returned
	 * with no gesture. Not wrapped in try, so a missing driver throws to the caller.
	 */
	public boolean DeslizarParaCima()
    {
        boolean retorno = false;
        
        Log.LogarInfo("Deslizando para cima.");
        
        switch (PlataformaAtual)
        {            
            case Android:
                retorno = DeslizarParaCimaAndroid();
                break;
            case iOS:
                retorno = DeslizarParaCimaIos();
                break;
        }
        
        return retorno;
    }
	
	private boolean DeslizarParaCimaAndroid() {
		
		// The swipe runs along the screen's centre column: a 1080x1920 window gives x 540, a press
		// at y 1536 (80%) and a release at y 384 (20%), pulling content upward.
		int eixoX = AndroidDriver.manage().window().getSize().width / 2;
		int eixoY = AndroidDriver.manage().window().getSize().height;
		
		new TouchAction(AndroidDriver)
		.press(PointOption.point(eixoX, (int)(eixoY * 0.8)))
		.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
		.moveTo(PointOption.point(eixoX, (int)(eixoY * 0.2)))
		.release()
		.perform();
		
		return true;
	}
	
	/**
	 * Same gesture as the Android version, measured on the iOS driver's window.
	 */
	private boolean DeslizarParaCimaIos() {
		
		int eixoX = IOSDriver.manage().window().getSize().width / 2;
		int eixoY = IOSDriver.manage().window().getSize().height;
		
		new TouchAction(IOSDriver)
		.press(PointOption.point(eixoX, (int)(eixoY * 0.8)))
		.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
		.moveTo(PointOption.point(eixoX, (int)(eixoY * 0.2)))
		.release()
		.perform();
		
		return true;
	}
	
	/**
	 * Element-anchored swipe: false for the generic driver, otherwise whether the element was
	 * found.
	 */
	protected boolean DeslizarParaCima(LocalizaPor tipoLocalizador, String localizador, int percentualAvancoEixoY)
    {
        boolean retorno = false;
        
        Log.LogarInfo("Deslizando para cima.");
        
        switch (PlataformaAtual)
        {            
            case Android:
                retorno = DeslizarParaCimaAndroid(tipoLocalizador, localizador, percentualAvancoEixoY);
                break;
            case iOS:
                retorno = DeslizarParaCimaIos(tipoLocalizador, localizador, percentualAvancoEixoY);
                break;
        }
        
        return retorno;
    }
	
	/**
	 * Presses at the element's location, which Selenium reports as its top-left corner, and drags
	 * vertically to percentualAvancoEixoY percent of window height using integer division. E.g.
	 * height 2000 and 30 gives target y 600, so an element at y 1500 is dragged up by 900.
	 */
	private boolean DeslizarParaCimaAndroid(LocalizaPor tipoLocalizador, String localizador, int percentualAvancoEixoY) {
		int eixoY = AndroidDriver.manage().window().getSize().height;
		Elemento elemento = ObterElemento(tipoLocalizador, localizador);
		
		if (elemento.Existe) {
			new TouchAction(AndroidDriver)
			.press(PointOption.point(elemento.Instancia.getLocation().x, elemento.Instancia.getLocation().y))
			.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
			.moveTo(PointOption.point(elemento.Instancia.getLocation().x, (eixoY * percentualAvancoEixoY / 100)))
			.release()
			.perform();
		}
		
		return elemento.Existe;
	}
	
	/**
	 * iOS counterpart with the same arithmetic on the iOS window height.
	 */
	private boolean DeslizarParaCimaIos(LocalizaPor tipoLocalizador, String localizador, int percentualAvancoEixoY) {
		int eixoY = IOSDriver.manage().window().getSize().height;
		Elemento elemento = ObterElemento(tipoLocalizador, localizador);
		
		if (elemento.Existe) {
			new TouchAction(IOSDriver)
			.press(PointOption.point(elemento.Instancia.getLocation().x, elemento.Instancia.getLocation().y))
			.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
			.moveTo(PointOption.point(elemento.Instancia.getLocation().x, (eixoY * percentualAvancoEixoY / 100)))
			.release()
			.perform();
		}
		
		return elemento.Existe;
	}
	
	/**
	 * Mirror of DeslizarParaCima with start and end heights swapped; also does nothing and returns
	 * false for the generic driver.
	 */
	public boolean DeslizarParaBaixo()
    {
        boolean retorno = false;
        
        Log.LogarInfo("Deslizando para baixo.");
        
        switch (PlataformaAtual)
        {            
            case Android:
                retorno = DeslizarParaBaixoAndroid();
                break;
            case iOS:
                retorno = DeslizarParaBaixoIos();
                break;
        }
        
        return retorno;
    }
	
	private boolean DeslizarParaBaixoAndroid() {
		
		// Press at 20% of height and release at 80%; height 1920 goes from y 384 to y 1536 on the
		// centre column.
		int eixoX = AndroidDriver.manage().window().getSize().width / 2;
		int eixoY = AndroidDriver.manage().window().getSize().height;
		
		new TouchAction(AndroidDriver)
		.press(PointOption.point(eixoX, (int)(eixoY * 0.2)))
		.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
		.moveTo(PointOption.point(eixoX, (int)(eixoY * 0.8)))
		.release()
		.perform();
		
		return true;
	}
	
	private boolean DeslizarParaBaixoIos() {
		
		int eixoX = IOSDriver.manage().window().getSize().width / 2;
		int eixoY = IOSDriver.manage().window().getSize().height;
		
		new TouchAction(IOSDriver)
		.press(PointOption.point(eixoX, (int)(eixoY * 0.2)))
		.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
		.moveTo(PointOption.point(eixoX, (int)(eixoY * 0.8)))
		.release()
		.perform();
		
		return true;
	}
	
	/**
	 * The target is computed exactly as in the upward variant, so the finger moves down only when
	 * percentualAvancoEixoY percent of the height lies below the element's top edge.
	 */
	protected boolean DeslizarParaBaixo(LocalizaPor tipoLocalizador, String localizador, int percentualAvancoEixoY)
    {
        boolean retorno = false;
        
        Log.LogarInfo("Deslizando para baixo.");
        
        switch (PlataformaAtual)
        {            
            case Android:
                retorno = DeslizarParaBaixoAndroid(tipoLocalizador, localizador, percentualAvancoEixoY);
                break;
            case iOS:
                retorno = DeslizarParaBaixoIos(tipoLocalizador, localizador, percentualAvancoEixoY);
                break;
        }
        
        return retorno;
    }
	
	/**
	 * E.g. height 2000 and 90 gives target y 1800, so an element at y 400 is dragged down by 1400.
	 */
	private boolean DeslizarParaBaixoAndroid(LocalizaPor tipoLocalizador, String localizador, int percentualAvancoEixoY) {
		int eixoY = AndroidDriver.manage().window().getSize().height;
		Elemento elemento = ObterElemento(tipoLocalizador, localizador);
		
		if (elemento.Existe) {
			new TouchAction(AndroidDriver)
			.press(PointOption.point(elemento.Instancia.getLocation().x, elemento.Instancia.getLocation().y))
			.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
			.moveTo(PointOption.point(elemento.Instancia.getLocation().x, (eixoY * percentualAvancoEixoY / 100)))
			.release()
			.perform();
		}
		
		return elemento.Existe;
	}
	
	/**
	 * iOS counterpart with the same arithmetic on the iOS window height.
	 */
	private boolean DeslizarParaBaixoIos(LocalizaPor tipoLocalizador, String localizador, int percentualAvancoEixoY) {
		int eixoY = IOSDriver.manage().window().getSize().height;
		Elemento elemento = ObterElemento(tipoLocalizador, localizador);
		
		if (elemento.Existe) {
			new TouchAction(IOSDriver)
			.press(PointOption.point(elemento.Instancia.getLocation().x, elemento.Instancia.getLocation().y))
			.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
			.moveTo(PointOption.point(elemento.Instancia.getLocation().x, (eixoY * percentualAvancoEixoY / 100)))
			.release()
			.perform();
		}
		
		return elemento.Existe;
	}
	
	/**
	 * Element-anchored horizontal dispatcher; false for the generic driver, otherwise whether the
	 * element was found.
	 */
	protected boolean DeslizarParaEsquerda(LocalizaPor tipoLocalizador, String localizador, int percentualAvancoEixoX)
    {
        boolean retorno = false;
        
        Log.LogarInfo("Deslizando para esquerda.");
        
        switch (PlataformaAtual)
        {            
            case Android:
                retorno = DeslizarParaEsquerdaAndroid(tipoLocalizador, localizador, percentualAvancoEixoX);
                break;
            case iOS:
                retorno = DeslizarParaEsquerdaIos(tipoLocalizador, localizador, percentualAvancoEixoX);
                break;
        }
        
        return retorno;
    }
	
	/**
	 * Drags horizontally from the element's top-left corner to percentualAvancoEixoX percent of
	 * window width, keeping its y; width 1080 and 10 gives x 108, and the move is leftward only if
	 * that x is smaller than the element's x.
	 */
	private boolean DeslizarParaEsquerdaAndroid(LocalizaPor tipoLocalizador, String localizador, int percentualAvancoEixoX) {
		int eixoX = AndroidDriver.manage().window().getSize().width;
		Elemento elemento = ObterElemento(tipoLocalizador, localizador);
		
		if (elemento.Existe) {
			new TouchAction(AndroidDriver)
			.press(PointOption.point(elemento.Instancia.getLocation().x, elemento.Instancia.getLocation().y))
			.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
			.moveTo(PointOption.point((eixoX * percentualAvancoEixoX / 100), elemento.Instancia.getLocation().y))
			.release()
			.perform();
		}
		
		return elemento.Existe;
	}
	
	private boolean DeslizarParaEsquerdaIos(LocalizaPor tipoLocalizador, String localizador, int percentualAvancoEixoX) {
		int eixoX = IOSDriver.manage().window().getSize().width;
		Elemento elemento = ObterElemento(tipoLocalizador, localizador);
		
		if (elemento.Existe) {
			new TouchAction(IOSDriver)
			.press(PointOption.point(elemento.Instancia.getLocation().x, elemento.Instancia.getLocation().y))
			.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
			.moveTo(PointOption.point((eixoX * percentualAvancoEixoX / 100), elemento.Instancia.getLocation().y))
			.release()
			.perform();
		}
		
		return elemento.Existe;
	}
	
	/**
	 * Full-screen dispatcher; the generic driver gets no gesture and false.
	 */
	public boolean DeslizarParaEsquerda()
    {
        boolean retorno = false;
        
        Log.LogarInfo("Deslizando para esquerda.");
        
        switch (PlataformaAtual)
        {            
            case Android:
                retorno = DeslizarParaEsquerdaAndroid();
                break;
            case iOS:
                retorno = DeslizarParaEsquerdaIos();
                break;
        }
        
        return retorno;
    }
	
	/**
	 * Swipe at mid-height from 90% to 10% of width; a 1080x1920 window presses at (972, 960) and
	 * releases at (108, 960).
	 */
	private boolean DeslizarParaEsquerdaAndroid() {
		
		int eixoX = AndroidDriver.manage().window().getSize().width;
		int eixoY = AndroidDriver.manage().window().getSize().height / 2;
		
		new TouchAction(AndroidDriver)
		.press(PointOption.point((int)(eixoX * 0.9), eixoY))
		.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
		.moveTo(PointOption.point((int)(eixoX * 0.1), eixoY))
		.release()
		.perform();
		
		return true;
	}
	
	private boolean DeslizarParaEsquerdaIos() {
		
		int eixoX = IOSDriver.manage().window().getSize().width;
		int eixoY = IOSDriver.manage().window().getSize().height / 2;
		
		new TouchAction(IOSDriver)
		.press(PointOption.point((int)(eixoX * 0.9), eixoY))
		.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
		.moveTo(PointOption.point((int)(eixoX * 0.1), eixoY))
		.release()
		.perform();
		
		return true;
	}
	
	/**
	 * Full-screen dispatcher; the generic driver gets no gesture and false.
	 */
	public boolean DeslizarParaDireita()
    {
        boolean retorno = false;
        
        Log.LogarInfo("Deslizando para direita.");
        
        switch (PlataformaAtual)
        {            
            case Android:
                retorno = DeslizarParaDireitaAndroid();
                break;
            case iOS:
                retorno = DeslizarParaDireitaIos();
                break;
        }
        
        return retorno;
    }
	
	/**
	 * Reverse of the left swipe: 10% to 90% of width at mid-height, e.g. x 108 to x 972 on a
	 * 1080-wide window.
	 */
	private boolean DeslizarParaDireitaAndroid() {
		
		int eixoX = AndroidDriver.manage().window().getSize().width;
		int eixoY = AndroidDriver.manage().window().getSize().height / 2;
		
		new TouchAction(AndroidDriver)
		.press(PointOption.point((int)(eixoX * 0.1), eixoY))
		.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
		.moveTo(PointOption.point((int)(eixoX * 0.9), eixoY))
		.release()
		.perform();
		
		return true;
	}
	
	private boolean DeslizarParaDireitaIos() {
		
		int eixoX = IOSDriver.manage().window().getSize().width;
		int eixoY = IOSDriver.manage().window().getSize().height / 2;
		
		new TouchAction(IOSDriver)
		.press(PointOption.point((int)(eixoX * 0.1), eixoY))
		.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
		.moveTo(PointOption.point((int)(eixoX * 0.9), eixoY))
		.release()
		.perform();
		
		return true;
	}
	
	/**
	 * Same target formula as the element-anchored left swipe; the movement is rightward only when
	 * the target x exceeds the element's x.
	 */
	protected boolean DeslizarParaDireita(LocalizaPor tipoLocalizador, String localizador, int percentualAvancoEixoX)
    {
        boolean retorno = false;
        
        Log.LogarInfo("Deslizando para direita.");
        
        switch (PlataformaAtual)
        {            
            case Android:
                retorno = DeslizarParaDireitaAndroid(tipoLocalizador, localizador, percentualAvancoEixoX);
                break;
            case iOS:
                retorno = DeslizarParaDireitaIos(tipoLocalizador, localizador, percentualAvancoEixoX);
                break;
        }
        
        return retorno;
    }
	
	/**
	 * E.g. width 1080 and 90 gives target x 972, so an element at x 100 is dragged right by 872.
	 */
	private boolean DeslizarParaDireitaAndroid(LocalizaPor tipoLocalizador, String localizador, int percentualAvancoEixoX) {
		int eixoX = AndroidDriver.manage().window().getSize().width;
		Elemento elemento = ObterElemento(tipoLocalizador, localizador);
		
		if (elemento.Existe) {
			new TouchAction(AndroidDriver)
			.press(PointOption.point(elemento.Instancia.getLocation().x, elemento.Instancia.getLocation().y))
			.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
			.moveTo(PointOption.point((eixoX * percentualAvancoEixoX / 100), elemento.Instancia.getLocation().y))
			.release()
			.perform();
		}
				
		return elemento.Existe;
	}
	
	private boolean DeslizarParaDireitaIos(LocalizaPor tipoLocalizador, String localizador, int percentualAvancoEixoX) {
		int eixoX = IOSDriver.manage().window().getSize().width;
		Elemento elemento = ObterElemento(tipoLocalizador, localizador);
		
		if (elemento.Existe) {
			new TouchAction(IOSDriver)
			.press(PointOption.point(elemento.Instancia.getLocation().x, elemento.Instancia.getLocation().y))
			.waitAction(WaitOptions.waitOptions(Duration.ofMillis(500)))
			.moveTo(PointOption.point((eixoX * percentualAvancoEixoX / 100), elemento.Instancia.getLocation().y))
			.release()
			.perform();
		}
				
		return elemento.Existe;
	}
    
	/**
	 * Scans every entry for the exact key platformName and compares its value case-insensitively,
	 * so Android, ANDROID and android all give Android; any other value, or no such key, yields
	 * null.
	 */
	private Plataforma ObterPlataforma(Map<String, String> capabilities)
    {
        Plataforma retorno = null;

        for (Map.Entry<String, String> mapa : capabilities.entrySet()) {
            if ("platformName".equals(mapa.getKey()) && "android".equals(mapa.getValue().toLowerCase()))
            {
                retorno = Plataforma.Android;
            }
            else if ("platformName".equals(mapa.getKey()) && "ios".equals(mapa.getValue().toLowerCase()))
            {
                retorno = Plataforma.iOS;
            }
        }
        
        return retorno;
    }
    
	/**
	 * Non-static inner class returned by ObterElemento; Existe starts true and only a failed
	 * search sets it false, and Instancia is filled only on success.
	 */
	public class Elemento
	{
	    public Boolean Existe = true;
	    public WebElement Instancia = null;
	}
	
}
