/*
 * Chat client over HTTP. The constructor asks the server for the user's contacts, and only once
 * they are fully loaded does it start a daemon thread that polls for new events every half second
 * and routes each one to a chat window. Every request goes through chiedi as a form-encoded POST.
 * Replies are read as one JSON-like object per line and picked apart with cerca.tuttoTraTag rather
 * than a parser. Open windows are kept per contact id in finestre: the polling thread reads it,
 * while apri and chiudiChat, synchronized on this object, add and remove entries.
 */
import java.awt.Color;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client della chat: legge i contatti dal server, riceve in un thread i nuovi eventi e li passa
 * alle finestre di chat, e manda al server messaggi e stato di scrittura.
 */
class FaceBook {
private String server;
private long mioId;
LinkedHashMap<Long,identita> contatti=new LinkedHashMap<Long,identita>();
/**
 * Concurrent because the polling thread reads it in evento without taking the lock that guards
 * apri and chiudiChat.
 */
ConcurrentHashMap<Long,chatFacebook> finestre=new ConcurrentHashMap<Long,chatFacebook>();

public FaceBook(String server,long mioId) throws IOException
{
	this.server=server;
	this.mioId=mioId;
	for(String riga:chiedi("contatti","id",""+mioId).split("\n"))
		if(riga.contains("\"id\""))
		{
			long id=Long.parseLong(cerca.tuttoTraTag(riga,"\"id\": \"","\""));
			contatti.put(id,new identita(id,normalizza(cerca.tuttoTraTag(riga,"\"nome\": \"","\"")),normalizza(cerca.tuttoTraTag(riga,"\"immagine\": \"","\""))));
		}
	Thread ricevi=new Thread(new Runnable(){
		public void run()
		{
			// Polls until interrupted. A reply with no events is an empty string, whose single
			// empty line matches neither event type in evento.
			while(true)
			{
				try {
					for(String riga:chiedi("eventi","id",""+mioId).split("\n"))
						evento(riga);
					Thread.sleep(500);
				} catch (IOException e) {
					System.err.println("Server non raggiungibile, riprovo: "+e);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
						return;
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	});
	// Daemon, so this endless loop does not by itself keep the JVM running.
	ricevi.setDaemon(true);
	ricevi.start();
}

private void evento(String riga)
{
	String da=cerca.tuttoTraTag(riga,"\"da\": \"","\"");
	// Incoming messages are shown in blue with sound. A message from a contact with no open window
	// opens one through apri.
	if(riga.contains("\"tipo\": \"messaggio\""))
		mostraMessaggio(Long.parseLong(da),Long.parseLong(cerca.tuttoTraTag(riga,"\"id\": \"","\"")),cerca.tuttoTraTag(riga,"\"testo\": \"","\""),true,false);
	else if(riga.contains("\"tipo\": \"scrive\""))
	{
		// Typing notices only update a window that is already open and never open one.
		chatFacebook finestra=finestre.get(Long.parseLong(da));
		if(finestra!=null)
			finestra.staScrivendo(riga.contains("\"stato\": \"true\""));
	}
}

/**
 * Manda una richiesta form-encoded al server e ne da' la risposta.
 */
private String chiedi(String percorso,String... parametri) throws IOException
{
	StringBuilder corpo=new StringBuilder();
	// Arguments are name/value pairs, e.g. chiedi("scrive","da","1","a","2","stato","true") sends
	// da=1&a=2&stato=true. Only the values are URL-encoded, so names must already be valid in a
	// form body.
	for(int i=0;i<parametri.length;i+=2)
		corpo.append(i==0 ? "" : "&").append(parametri[i]).append('=').append(URLEncoder.encode(parametri[i+1],StandardCharsets.UTF_8));
	HttpURLConnection connessione=(HttpURLConnection)new URL(server+"/"+percorso).openConnection();
	connessione.setDoOutput(true);
	connessione.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
	connessione.getOutputStream().write(corpo.toString().getBytes(StandardCharsets.UTF_8));
	// A status of 400 or above reads the error stream, so the server's error body comes back as an
	// ordinary reply instead of an exception.
	try(InputStream risposta=connessione.getResponseCode()<400 ? connessione.getInputStream() : connessione.getErrorStream())
	{
		return new String(risposta.readAllBytes(),StandardCharsets.UTF_8);
	}
}

public void stoScrivendo(identita contatto,boolean stato)
{
	try {
		chiedi("scrive","da",""+mioId,"a",""+contatto.id,"stato",""+stato);
	} catch (IOException e) {
		e.printStackTrace();
	}
}

/**
 * @return "" se il messaggio e' stato consegnato, altrimenti l'avviso del server
 */
public String mandaMessaggio(identita contatto,String testo,int id,long time) throws IOException
{
	// The value of "esito" in the reply: empty when delivered, otherwise the server's notice, and
	// null if the reply has no esito field.
	return cerca.tuttoTraTag(chiedi("manda","da",""+mioId,"a",""+contatto.id,"id",""+id,"time",""+time,"testo",testo),"\"esito\": \"","\"");
}

/**
 * Rimette i caratteri al posto delle sequenze \\uXXXX delle risposte del server.
 */
public static String normalizza(String testo)
{
	return Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(testo).replaceAll(m->Matcher.quoteReplacement(""+(char)Integer.parseInt(m.group(1),16)));
}

/**
 * La finestra aperta con quel contatto, o una nuova.
 */
synchronized chatFacebook apri(long contatto)
{
	// Synchronized so two threads asking for the same contact cannot each create a window.
	chatFacebook finestra=finestre.get(contatto);
	if(finestra==null)
	{
		finestra=new chatFacebook(contatti.get(contatto),this);
		finestre.put(contatto,finestra);
	}
	return finestra;
}

public void mostraMessaggio(long contatto,long idMessaggio,String testo,boolean ricevuto,boolean senzaAudio)
{
	// ricevuto picks the colour: blue for received, black for sent.
	apri(contatto).add(testo,idMessaggio,ricevuto ? Color.BLUE : Color.BLACK,senzaAudio);
}

public synchronized void chiudiChat(long contatto,boolean chiudi)
{
	// Once the entry is removed, the next message from this contact opens a new window. With
	// chiudi false, the window itself is left as it is.
	chatFacebook finestra=finestre.remove(contatto);
	if(chiudi && finestra!=null)
		finestra.chiudiSenzaSegnalare();
}

/**
 * Argomenti: l'URL del server e l'id dell'utente.
 */
public static void main(String[] args) throws IOException
{
	// args[0] is the server URL and args[1] is this user's id.
	final FaceBook fac=new FaceBook(args[0],Long.parseLong(args[1]));
	PopupMenu menu=new PopupMenu();
	// One menu item per contact, in the order the server listed them. Choosing an item opens that
	// contact's window, or reuses it if it is already open.
	for(final identita contatto:fac.contatti.values())
	{
		MenuItem voce=new MenuItem(contatto.nome);
		voce.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evento)
			{
				fac.apri(contatto.id);
			}
		});
		menu.add(voce);
	}
	new compatibleIcon("fb.gif",menu);
}
}
