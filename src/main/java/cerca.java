import java.nio.charset.StandardCharsets;

/**
 * Funzioni di ricerca nel testo delle risposte.
 */
class cerca {
/**
 * Il testo tra il primo inizio e il fine che lo segue; null se uno dei due manca.
 */
public static String tuttoTraTag(String testo,String inizio,String fine)
{
	int a=testo.indexOf(inizio);
	if(a<0)
		return null;
	a+=inizio.length();
	int b=testo.indexOf(fine,a);
	return b<0 ? null : testo.substring(a,b);
}
/**
 * Testo i cui caratteri sono i byte di un testo UTF-8 (letto come ISO-8859-1): "CittÃ " diventa "Città".
 */
public static String decodeUTF8(String testo)
{
	return new String(testo.getBytes(StandardCharsets.ISO_8859_1),StandardCharsets.UTF_8);
}
}
