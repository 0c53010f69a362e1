/*
 * Counts each character in first-seen order by linear search; adding 'a', 'b', 'a' makes toString
 * return "a 2 \nb 1 \n".
 */
import java.util.Iterator;
import java.util.LinkedList;

class coppiaConta {
LinkedList<carCont> coppie;
class carCont
{
	public char c;
	public int i;
	public String toString()
	{
		return c+" "+i+" ";
	}
}
public coppiaConta()
{
	coppie=new LinkedList<carCont>();
}
public void add(char carattere)
{
	Iterator<carCont> c= coppie.iterator();
	while(c.hasNext())
	{
		carCont next=c.next();
		if(next.c==carattere)
		{
			next.i=next.i+1;
			return;
		}		
	}
	carCont next= new carCont();
	next.c=carattere;
	next.i=1;
	coppie.add(next);
}
public String toString()
{
	Iterator<carCont> c= coppie.iterator();
	StringBuilder s=new StringBuilder();
	while(c.hasNext())
	{
		s.append(c.next().toString()+"\n");
	}
	return s.toString();
}
}
