/*
 * Builds a place from one text record by pulling the quoted values after three keys. fromString
 * keeps only records whose parsing throws nothing, so one with a non-numeric code is dropped.
 */
import java.util.LinkedList;

class citta {
String nome;
String comune;
int codice;
public citta(String stringa)
{
	nome=cerca.decodeUTF8(cerca.tuttoTraTag(stringa, "\"nome_localita\": \"", "\""));
	comune=cerca.decodeUTF8(cerca.tuttoTraTag(stringa, "\"provincia_sigla\": \"", "\""));
	codice=Integer.parseInt(cerca.tuttoTraTag(stringa, "\"istat_localita\": \"", "\""));
}
public String toString()
{
	return nome+" ("+comune+")";
}
public static citta[] fromString(String[] stringhe)
{
	LinkedList<citta> li=new LinkedList<citta>();
	for(int i=0; i<stringhe.length;i++)
	{
		citta temp;
		try{
			temp=new citta(stringhe[i]);
		}
		catch(Exception e)
		{
			temp=null; //errore, quindi non esiste
		}
		if(temp!=null)
		li.add(temp);
	}
	citta[] fine=new citta[0];
	fine=li.toArray(fine);
	return fine;
}
}
