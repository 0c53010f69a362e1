/*
 * Integration tests that run serverChat on a free port (0) with four users and drive two real
 * clients, ids 1 and 2, through their chat windows. The helpers read a window's styled text back
 * as a plain string, find its input field, submit it as if Enter were pressed, and poll for
 * asynchronous results, since every delivery passes through a client's half-second polling thread.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class FaceBookTest {
static String server;
static FaceBook uno, due;

@BeforeClass
public static void avvia() throws Exception
{
	server="http://localhost:"+serverChat.avvia(0,"1=Primo","2=Secondo","3=Terzo","4=Quarto").getAddress().getPort();
	uno=new FaceBook(server,1);
	due=new FaceBook(server,2);
	// Gives both polling threads time to make their first request, so the server counts them as
	// connected when messages arrive.
	Thread.sleep(1000);
}

/** Il testo della chat: ogni emoticon come [URL], "!" davanti alle righe rosse. */
static String contenuto(chatFacebook f) throws Exception
{
	StyledDocument doc=((JTextPane)f.chat.getViewport().getView()).getStyledDocument();
	String testo=doc.getText(0,doc.getLength());
	StringBuilder s=new StringBuilder();
	for(int i=0;i<testo.length();i++)
	{
		AttributeSet stile=doc.getCharacterElement(i).getAttributes();
		// A line is judged red by its first character, so "!" marks each red line once, e.g.
		// "!ehi\n".
		if((i==0 || testo.charAt(i-1)=='\n') && StyleConstants.getForeground(stile).equals(Color.RED))
			s.append('!');
		Icon icona=StyleConstants.getIcon(stile);
		s.append(icona==null ? ""+testo.charAt(i) : "["+((ImageIcon)icona).getDescription()+"]");
	}
	return s.toString();
}

static void aspetta(Callable<Boolean> condizione) throws Exception
{
	// Waits up to about ten seconds (100 tries of 100 ms) and never fails by itself; the assertion
	// after each call reports a timeout.
	for(int i=0;i<100 && !condizione.call();i++)
		Thread.sleep(100);
}

static JTextField campo(chatFacebook f)
{
	for(Component c:f.getContentPane().getComponents())
		if(c instanceof JTextField)
			return (JTextField)c;
	return null;
}

static void manda(FaceBook fac,long contatto,String testo)
{
	JTextField campo=campo(fac.apri(contatto));
	campo.setText(testo);
	// Fires the field's action listeners, as pressing Enter would.
	campo.postActionEvent();
}

@Test
public void messaggioScritturaEChiusura() throws Exception
{
	manda(uno,2,"ciao :) citt\u00e0");
	String atteso="ciao [http://emoticons.example/emote/fb_smile.png] citt\u00e0 \n";
	// The window lookup sits inside the condition because due's window only appears once its
	// polling thread delivers the message.
	aspetta(()->due.finestre.get(1L)!=null && contenuto(due.finestre.get(1L)).equals(atteso));
	chatFacebook f2=due.finestre.get(1L);
	assertEquals(atteso,contenuto(f2));
	assertEquals(atteso,contenuto(uno.apri(2)));

	JTextField campo=campo(uno.apri(2));
	campo.setText("sto");
	// A key typed in uno's field must make client 2 show the typing notice. The test takes
	// component 3 of the window's content pane to be that label.
	campo.dispatchEvent(new KeyEvent(campo,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,KeyEvent.VK_UNDEFINED,'o'));
	JLabel scrivendo=(JLabel)f2.getContentPane().getComponent(3);
	aspetta(()->scrivendo.getText().equals("Primo sta scrivendo un messaggio"));
	assertEquals("Primo sta scrivendo un messaggio",scrivendo.getText());

	// Closing client 2's window must drop it from finestre, and the next message must open a new
	// window rather than reuse the disposed one.
	f2.dispatchEvent(new WindowEvent(f2,WindowEvent.WINDOW_CLOSING));
	aspetta(()->!f2.isDisplayable());
	assertNull(due.finestre.get(1L));
	manda(uno,2,"ancora");
	aspetta(()->due.finestre.get(1L)!=null);
	assertNotSame(f2,due.finestre.get(1L));
}

@Test
public void avvisoSeIlContattoNonEConnesso() throws Exception
{
	// User 4 never polls, so the server answers with a not-connected notice, which is expected as
	// a red line before the red message.
	manda(uno,4,"ehi");
	aspetta(()->contenuto(uno.apri(4)).endsWith("!ehi\n"));
	assertTrue(contenuto(uno.apri(4)).matches("!Quarto non .*\n!ehi\n"));
}

@Test
public void serverGiu() throws Exception
{
	HttpServer spento=serverChat.avvia(0,"1=Primo","2=Secondo");
	FaceBook fac=new FaceBook("http://localhost:"+spento.getAddress().getPort(),1);
	// The server is stopped after the constructor has loaded the contacts, so only the send fails.
	spento.stop(0);
	manda(fac,2,"giu");
	aspetta(()->contenuto(fac.apri(2)).endsWith("giu\n"));
	// The extra wait checks that nothing else is appended: the whole chat must be the single red
	// failure line.
	Thread.sleep(1500);
	assertEquals("!Impossibile mandare il messaggio giu\n",contenuto(fac.apri(2)));
}

@Test
public void avvioConIconaEMenu() throws Exception
{
	FaceBook.main(new String[]{server,"3"});
	compatibleIcon icona=null;
	for(Frame f:Frame.getFrames())
		if(f instanceof compatibleIcon && f.isShowing())
			icona=(compatibleIcon)f;
	Field campo=compatibleIcon.class.getDeclaredField("pop");
	campo.setAccessible(true);
	PopupMenu menu=(PopupMenu)campo.get(icona);
	// User 3 is left out of its own contacts, leaving Primo, Secondo and Quarto in server order.
	// The menu is read from compatibleIcon's private field pop.
	assertEquals(3,menu.getItemCount());
	assertEquals("Primo",menu.getItem(0).getLabel());
	assertEquals("Quarto",menu.getItem(2).getLabel());
	int prima=finestre("Secondo");
	// Choosing Secondo must show exactly one more window for that contact.
	menu.getItem(1).dispatchEvent(new ActionEvent(menu.getItem(1),ActionEvent.ACTION_PERFORMED,""));
	assertEquals(prima+1,finestre("Secondo"));
	icona.dispose();
}

static int finestre(String nome)
{
	int n=0;
	for(Frame f:Frame.getFrames())
		if(f instanceof chatFacebook && f.isShowing() && ((chatFacebook)f).ID.nome.equals(nome))
			n++;
	return n;
}
}
