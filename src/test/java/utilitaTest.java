/*
 * Unit tests for the citta, cookie and coppiaConta helpers.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.LinkedList;

import org.junit.Test;

public class utilitaTest {
@Test
public void cittaSaltaLeVociSbagliate()
{
	// The third entry, whose istat_localita is not a number, is expected to be dropped. The second
	// name holds UTF-8 bytes read as Latin-1 and must come out as Forlì.
	citta[] c=citta.fromString(new String[]{
		"{\"nome_localita\": \"Roma\", \"provincia_sigla\": \"RM\", \"istat_localita\": \"58091\"}",
		"{\"nome_localita\": \"Forl\u00c3\u00ac\", \"provincia_sigla\": \"FC\", \"istat_localita\": \"40012\"}",
		"{\"nome_localita\": \"Nessuna\", \"provincia_sigla\": \"XX\", \"istat_localita\": \"abc\"}"});
	assertEquals(2,c.length);
	assertEquals("Roma (RM)",c[0].toString());
	assertEquals("Forl\u00ec (FC)",c[1].toString());
}

@Test
@SuppressWarnings("unchecked")
public void cookieScadeETogliLaVoce() throws Exception
{
	cookie k=new cookie();
	coppie valore=new coppie();
	k.aggiungiCoppia("vecchio",valore);
	assertSame(valore,k.dammiCoppie("vecchio"));
	assertEquals(0,k.dammiCoppie("altro").toArray().length);
	Field campo=cookie.class.getDeclaredField("coppie");
	campo.setAccessible(true);
	LinkedList<cookie.cookio> lista=(LinkedList<cookie.cookio>)campo.get(k);
	// Moves the entry's timeout back by more than expiresTime so that it counts as expired. The
	// next lookup must then give a new coppie and leave the list empty.
	lista.get(0).timeOut-=cookie.expiresTime+1;
	assertNotSame(valore,k.dammiCoppie("vecchio"));
	assertTrue(lista.isEmpty());
}

@Test
public void coppiaContaContaInOrdine()
{
	coppiaConta c=new coppiaConta();
	c.add('a');
	c.add('b');
	c.add('a');
	// Counts keep first-seen order: adding a, b, a gives "a 2 \nb 1 \n".
	assertEquals("a 2 \nb 1 \n",c.toString());
}
}
