import java.util.LinkedList;

/**
 * Lista ordinata di coppie di stringhe.
 */
class coppie {
private LinkedList<String[]> lista=new LinkedList<String[]>();
public void aggiungiCoppia(String primo,String secondo)
{
	lista.add(new String[]{primo,secondo});
}
/**
 * Le coppie in ordine di inserimento: [i][0] la prima stringa, [i][1] la seconda.
 */
public String[][] toArray()
{
	return lista.toArray(new String[0][]);
}
}
