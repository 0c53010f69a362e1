/*
 * Keeps coppie under string descriptors, each expiring 180000 ms (3 minutes) after its insertion
 * or last lookup, with a semaforo guarding the list. dammiCoppie refreshes a hit's time and
 * returns an empty coppie on a miss.
 */
import java.util.Iterator;
import java.util.LinkedList;

class cookie {
private semaforo mutex = new semaforo(true);
final public static long expiresTime=180000;
private LinkedList<cookio> coppie;
public cookie()
{
coppie=new LinkedList<cookio>();
}
public void aggiungiCoppia(String descrittore,coppie valore)
{
	mutex.p();
	cookio x=new cookio(descrittore,valore);
	coppie.add(x);
	mutex.v();
}
public coppie dammiCoppie(String descrittore)
{
	mutex.p();
	Iterator<cookio> e=coppie.iterator();
	LinkedList<cookio> rimuovi=new LinkedList<cookio>();
	while(e.hasNext())
	{
		cookio temp=e.next();
		// Expired entries met before a hit are removed, but the scan stops at the first live
		// match, so entries past it wait for a later call. With duplicate descriptors the earliest
		// live one wins.
		if(temp.timeOut+expiresTime<System.currentTimeMillis())
			{
			System.out.println("rimuovo temp");
			rimuovi.add(temp);
			}
		else
			if(temp.descrittore.equals(descrittore))
				{
				e=null;
				temp.timeOut=System.currentTimeMillis();
				coppie.removeAll(rimuovi); //togliamo dalla lista i cookio scaduti
				mutex.v();
				return temp.coppie;
				}
	}
	e=null;
	coppie.removeAll(rimuovi); //togliamo dalla lista i cookio scaduti
	mutex.v();
	return new coppie();
}
class cookio
{
	String descrittore;
	long timeOut;
	coppie coppie;
	public cookio(String Descrittore,coppie Coppie)
	{
		descrittore=Descrittore;
		coppie=Coppie;
		timeOut=System.currentTimeMillis();
	}
}
}
