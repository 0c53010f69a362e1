// Stand-in per il server della chat, che qui non si puo' avere: tiene in memoria gli utenti dati
// come argomenti (ognuno contatto di tutti gli altri) e le code dei loro eventi.
// Avvio: java stubs/serverChat.java PORTA ID=NOME ...   es. java stubs/serverChat.java 8080 1=Primo 2=Secondo
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class serverChat {
static class utente {
	String nome;
	LinkedList<String> eventi=new LinkedList<String>();
	long ultimaRichiesta;
}

public static void main(String[] args) throws IOException
{
	avvia(Integer.parseInt(args[0]),Arrays.copyOfRange(args,1,args.length));
	System.out.println("serverChat in ascolto sulla porta "+args[0]);
}

static HttpServer avvia(int porta,String... argomenti) throws IOException
{
	LinkedHashMap<Long,utente> utenti=new LinkedHashMap<Long,utente>();
	for(String a:argomenti)
	{
		utente u=new utente();
		u.nome=a.split("=",2)[1];
		utenti.put(Long.valueOf(a.split("=",2)[0]),u);
	}
	HttpServer server=HttpServer.create(new InetSocketAddress(porta),0);
	server.createContext("/",scambio->{
		HashMap<String,String> p=parametri(scambio);
		String percorso=scambio.getRequestURI().getPath();
		synchronized(utenti)
		{
			long id=Long.parseLong(p.getOrDefault(p.containsKey("a") ? "a" : "id","0"));
			utente u=utenti.get(id);
			if(u==null)
				rispondi(scambio,404,"{\"esito\": \""+escape("Utente "+id+" sconosciuto")+"\"}");
			else if(percorso.equals("/immagine"))
				immagine(scambio,id,u.nome);
			else if(percorso.equals("/contatti"))
			{
				StringBuilder s=new StringBuilder();
				for(long altro:utenti.keySet())
					if(altro!=id)
						s.append("{\"id\": \""+altro+"\", \"nome\": \""+escape(utenti.get(altro).nome)+"\", \"immagine\": \"http://"+scambio.getRequestHeaders().getFirst("Host")+"/immagine?id="+altro+"\"}\n");
				rispondi(scambio,200,s.toString());
			}
			else if(percorso.equals("/eventi"))
			{
				u.ultimaRichiesta=System.currentTimeMillis();
				String eventi=String.join("\n",u.eventi);
				u.eventi.clear();
				rispondi(scambio,200,eventi);
			}
			else if(percorso.equals("/scrive"))
			{
				u.eventi.add("{\"tipo\": \"scrive\", \"da\": \""+p.get("da")+"\", \"stato\": \""+p.get("stato")+"\"}");
				rispondi(scambio,200,"{\"esito\": \"\"}");
			}
			else if(percorso.equals("/manda"))
			{
				u.eventi.add("{\"tipo\": \"messaggio\", \"da\": \""+p.get("da")+"\", \"id\": \""+p.get("id")+"\", \"time\": \""+p.get("time")+"\", \"testo\": \""+escape(p.get("testo"))+"\"}");
				boolean connesso=System.currentTimeMillis()-u.ultimaRichiesta<5000;
				rispondi(scambio,200,"{\"esito\": \""+(connesso ? "" : escape(u.nome+" non \u00e8 connesso: ricever\u00e0 il messaggio al prossimo accesso"))+"\"}");
			}
			else
				rispondi(scambio,404,"{\"esito\": \"Richiesta sconosciuta\"}");
		}
	});
	server.start();
	return server;
}

/**
 * I parametri della query e del corpo form-encoded UTF-8.
 */
static HashMap<String,String> parametri(HttpExchange scambio) throws IOException
{
	HashMap<String,String> p=new HashMap<String,String>();
	String query=scambio.getRequestURI().getRawQuery();
	String testo=new String(scambio.getRequestBody().readAllBytes(),StandardCharsets.UTF_8)+"&"+(query==null ? "" : query);
	for(String coppia:testo.split("&"))
		if(coppia.contains("="))
			p.put(URLDecoder.decode(coppia.split("=",2)[0],StandardCharsets.UTF_8),URLDecoder.decode(coppia.split("=",2)[1],StandardCharsets.UTF_8));
	return p;
}

/**
 * " e \ e ogni carattere non ASCII (o di controllo) diventano \\uXXXX.
 */
static String escape(String testo)
{
	StringBuilder s=new StringBuilder();
	for(char c:testo.toCharArray())
		s.append(c<32 || c>126 || c=='"' || c=='\\' ? String.format("\\u%04x",(int)c) : ""+c);
	return s.toString();
}

static void rispondi(HttpExchange scambio,int codice,String testo) throws IOException
{
	byte[] corpo=testo.getBytes(StandardCharsets.UTF_8);
	scambio.sendResponseHeaders(codice,corpo.length==0 ? -1 : corpo.length);
	scambio.getResponseBody().write(corpo);
	scambio.close();
}

/**
 * Un'immagine generata per l'utente: un quadrato colorato con l'iniziale del nome.
 */
static void immagine(HttpExchange scambio,long id,String nome) throws IOException
{
	BufferedImage immagine=new BufferedImage(50,50,BufferedImage.TYPE_INT_RGB);
	Graphics g=immagine.getGraphics();
	g.setColor(Color.getHSBColor(id*0.27f,0.6f,0.9f));
	g.fillRect(0,0,50,50);
	g.setColor(Color.WHITE);
	g.drawString(nome.substring(0,1),21,30);
	ByteArrayOutputStream png=new ByteArrayOutputStream();
	ImageIO.write(immagine,"png",png);
	scambio.getResponseHeaders().set("Content-Type","image/png");
	scambio.sendResponseHeaders(200,png.size());
	scambio.getResponseBody().write(png.toByteArray());
	scambio.close();
}
}
