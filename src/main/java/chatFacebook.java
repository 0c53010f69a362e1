/*
 * A chat window for one contact, described by an identita, that shows the conversation and sends
 * and receives messages through a shared FaceBook object. Text typed in the field goes into
 * messageSender's queue. One background thread sends each queued message with up to three attempts
 * and reports progress in the bottom label. Incoming messages arrive through add, which drops
 * repeats, alerts when the window is unfocused and turns emoticons into tags before appending to
 * chat. Keystrokes drive a thread that reports typing on and off, and closing the window asks the
 * FaceBook object to close the chat instead of disposing directly.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

class chatFacebook extends JFrame {
	
private static final long serialVersionUID = 1L;
chat chat;
identita ID;
/**
 * Reference to this frame, used from the anonymous and inner classes where this means the inner
 * object.
 */
private chatFacebook questo;
private FaceBook fac;
private JLabel scrivendo;
/**
 * Shared between the key listener and the typing thread: each keystroke sets it and the thread
 * clears it every 3 seconds, so it stays true only while typing continues.
 */
private boolean stoScrivendo=false;
private Thread scrivo;
private messageSender send;
private JLabel messaggi;
private String questoNo;

public chatFacebook(final identita id,FaceBook f)
{
this.setResizable(false);
this.send=new messageSender();
this.fac=f;
this.ID=id;
this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
questo=this;
this.setIconImage(new ImageIcon(ClassLoader.getSystemResource("fb.gif")).getImage());
this.setTitle(ID.nome+"");

// On Windows 7 the frame is made 7 pixels wider and taller; every component keeps the same bounds.
if(System.getProperty("os.name").toLowerCase().contains("windows 7"))
	this.setSize(607, 307);
else
this.setSize(600,300);
// Null layout: every component is placed by the absolute bounds set below, which is why resizing
// is disabled above.
this.setLayout(null);
chat=new chat(0, 53, 600,157,Color.WHITE);
BackgroundPanel pan=new BackgroundPanel(ID.immagine);
pan.setBounds(0,0,50,50);
this.add(pan);
JLabel testo=new JLabel(ID.nome+"");
System.out.println(ID.nome);
testo.setBounds(60, 7, 500, 30);
testo.setFont(new Font("Arial", Font.PLAIN, 30));
this.add(testo);
this.add(chat);
scrivendo=new JLabel();
scrivendo.setBounds(0,200,600,20);
add(scrivendo);
JTextField t=new JTextField();
t.setBounds(0,218,600,33);
add(t);
messaggi=new JLabel();
messaggi.setBounds(3,250,600,20);
add(messaggi);
t.addKeyListener(new KeyListener(){

	@Override
	public void keyPressed(KeyEvent evento) {
			
	}

	@Override
	public void keyReleased(KeyEvent evento) {
		
	}

	@Override
	public void keyTyped(KeyEvent evento) {
		// The text is read before the typed character goes in. A field left empty by Enter or a
		// deletion clears the flag, so a running typing thread ends at its next check; no new
		// thread starts.
		if(((JTextField)evento.getSource()).getText().equals("") && Character.isISOControl(evento.getKeyChar()))
			{
			stoScrivendo=false;
			return;
			}
		
		// Only one typing thread runs at a time; later keystrokes just set the flag, which keeps
		// that thread in its loop.
		if(scrivo==null)
		{
			stoScrivendo=true;
			scrivo=new Thread(new Runnable(){
				public void run()
				{
					fac.stoScrivendo(ID,true);
					// Each pass clears the flag and sleeps 3 seconds, and the loop ends when no
					// key set it again meanwhile. For example, keys at 0 s and 2 s keep typing
					// reported as on until about 6 s, when false is sent.
					while(stoScrivendo)
					{
						stoScrivendo=false;
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					fac.stoScrivendo(ID,false);
					// Cleared last, so the next keystroke starts a fresh thread that reports
					// typing again.
					scrivo=null;
				}
			});
			scrivo.start();
		}
		else
			{
			stoScrivendo=true;
			}	
	}

});
// Enter queues the field's text for sending and empties the field; the sending itself happens on
// the sender thread.
t.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent evento) {
		send.mandaMessaggio(((JTextField)evento.getSource()).getText());
		((JTextField)evento.getSource()).setText("");
	}
});
questo.setVisible(true);
questo.validate();
questo.repaint();
System.out.println("ho ho finito di aprirla");
}

    /**
     * The next message passed to add with exactly this text is discarded and the stored text is
     * cleared, so only one copy is suppressed.
     */
    public void questoNo(String messaggio) {
	questoNo = messaggio;
    }

    /**
     * Setting coda to 1 keeps the dot animation in visualizza running; it stops only when coda
     * returns to 0, which finita does when a sender thread finds the queue empty.
     */
    public void provaVideo(String messaggio) {
	send.coda = 1;
	send.visualizza(messaggio);
    }

    /**
     * Queue-backed sender: mandaMessaggio adds under the object's lock and starts the thread, and
     * run drains the queue one message at a time. coda counts the messages of the current burst
     * and ora the one being sent.
     */
    class messageSender implements Runnable {
	int coda, ora;

	public messageSender() {
	    coda = 0;
	    ora = 0;
	    codaMessaggi = new LinkedList<String>();
	}

	private Thread mio;
	LinkedList<String> codaMessaggi; // coda in stringa dei messaggi da
					 // spedire.

	@Override
	public void run() {
	    while (!finita()) {
		ora++;
		visualizza("Spedizione del messaggio " + ora + " di " + coda + " in corso");
		String mex = null;
		String risp = null;
		boolean done = true;
		int count = 0;
		synchronized (this) {
		    // Removal takes the same lock as the add in mandaMessaggio and the check in finita, so
		    // the list is changed by one thread at a time.
		    mex = codaMessaggi.remove();
		}
		// The id and time are chosen once per message and reused by every retry of it.
		int id = (int) (Math.random() * Integer.MAX_VALUE);
		long time = System.currentTimeMillis();
		// At most three attempts: each failure raises count to 1, 2, then 3, and the loop stops at
		// 3 or at the first success.
		do {
		    try {
			risp = fac.mandaMessaggio(questo.ID, mex, id, time);
			done = true;
		    } catch (IOException e) {
			// A failure counts as sent when add has already recorded this id as lastID; otherwise
			// another attempt follows.
			if (lastID != id) {
			    done = false;
			    count++;
			    visualizza("Invio Fallito! Tentativo di rinvio " + count + "/3 del messaggio " + ora
				    + " di " + coda + " in corso");
			} else
			    done = true;
		    }
		} while (!done && count < 3);
		// count is 3 only when every attempt failed, and risp is then null, so neither display
		// branch below runs. The 1-second pause keeps the error text in the status label before
		// the next message's status replaces it.
		if (count == 3) {
		    visualizza("Errore nell'invio del messaggio!");
		    chat.add("Impossibile mandare il messaggio " + mex, Color.RED);
		    try {
			Thread.sleep(1000);
		    } catch (InterruptedException e) {
			e.printStackTrace();
		    }
		}
		// A non-empty reply is shown, normalized, ahead of the message. Otherwise a sent message is
		// shown locally with a random id in 0..999999.
		if (risp != null && !risp.equals("")) {
		    risp = FaceBook.normalizza(risp);
		    chat.add(risp, Color.RED);
		    chat.add(mex, Color.RED);
		} else if (done) {
		    System.out.println("Mostro il messaggio come un idiota!");
		    fac.mostraMessaggio(ID.id, (long) (Math.random() * 1000000), mex, false, true);
		}
	    }
	}

	/**
	 * The counters reset only when the queue is empty, so "n of m" counts across a whole burst of
	 * sends. The check and the reset hold the lock of mandaMessaggio, so a message queued after the
	 * check finds mio cleared and starts a new sender.
	 */
	private synchronized boolean finita() {
	    if (!codaMessaggi.isEmpty())
		return false;
	    ora = 0;
	    coda = 0;
	    mio = null;
	    return true;
	}

	private Thread spedente = null;
	private String testo;

	/**
	 * One animator thread shows the latest testo with a dot in three positions, 300 ms each, while
	 * coda is above 0, then empties the label. Later calls only replace testo, which the thread
	 * reads on every frame.
	 */
	public void visualizza(String text) {
	    if (spedente == null) {
		spedente = new Thread(new Runnable() {
		    @Override
		    public void run() {
			while (coda > 0) {

			    messaggi.setText(testo + ".");
			    messaggi.repaint();
			    try {
				Thread.sleep(300);
			    } catch (InterruptedException e) {
				e.printStackTrace();
			    }
			    messaggi.setText(testo + " .");
			    messaggi.repaint();
			    try {
				Thread.sleep(300);
			    } catch (InterruptedException e) {
				e.printStackTrace();
			    }
			    messaggi.setText(testo + "  .");
			    messaggi.repaint();
			    try {
				Thread.sleep(300);
			    } catch (InterruptedException e) {
				e.printStackTrace();
			    }
			}
			messaggi.setText("");
			spedente = null;
		    }
		});
		spedente.start();
	    }
	    testo = text;
	}

	public synchronized void mandaMessaggio(String mex) {
	    codaMessaggi.add(mex);
	    coda++;
	    // The progress is shown before the sender updates ora, so on an idle sender this reads "0
	    // di 1" until run raises ora to 1.
	    visualizza("Spedizione del messaggio " + ora + " di " + coda + " in corso");
	    // A new sender is started only when none is alive; a running one picks the new message up
	    // from the queue.
	    if (mio == null || !mio.isAlive()) {
		mio = new Thread(this);
		mio.start();
	    }
	}
    }

    /**
     * Id of the last message accepted by add; only a repeat of this one id is dropped, and run
     * also compares its send id against it.
     */
    private long lastID = -1;

    public void add(final String messaggio, long id, Color color, boolean forceNoAudio) {
	if (questoNo != null && questoNo.equals(messaggio)) {
	    questoNo = null;
	    return;
	}
	// Only consecutive duplicates are caught: ids 5, 7, 5 show all three messages, while 5, 5
	// shows one.
	if (id == lastID)
	    return;
	else
	    lastID = id;
	
	String mess = FaceBook.normalizza(messaggio);
	// When the window is unfocused the title flashes and a sound plays; forceNoAudio skips both.
	if (!isFocused() && !forceNoAudio) {
	    flash("Nuovo Messaggio!");
	    new AePlayWave("fb.wav", "interno").start();
	}
	mess = elaboraEmoticon(mess);
	chat.add(mess, color);
    }

/**
 * Built on first use by generaEmote; each row holds a space-padded text form in column 0 and its
 * replacement address in column 1.
 */
String[][] emoticon; 
private String elaboraEmoticon(String stringa)
{
	if(emoticon==null)
		generaEmote();
	// Padding with spaces lets an emoticon at the very start or end match the space-delimited
	// keys, so ":) hi" matches " :) ".
	stringa=" "+stringa+" ";
	for(int i=0; i<emoticon.length; i++)
		{
		// Each key is replaced twice because a match consumes its surrounding spaces. In " :) :) "
		// the first pass takes the first emoticon and leaves ":) " with no leading space; the
		// replacement ends in a space, so the second pass catches it.
		stringa=stringa.replace(emoticon[i][0], " <emote>"+emoticon[i][1]+"</emote> ");
		stringa=stringa.replace(emoticon[i][0], " <emote>"+emoticon[i][1]+"</emote> ");
		}
	// Only the leading padding space is removed; the trailing one stays in the result.
	if(stringa.charAt(0)==' ')
		stringa=stringa.substring(1);
	return stringa;
}
	/**
	 * Shows or clears the typing notice above the input field.
	 */
	public void staScrivendo(boolean valore)
	{
		if(valore)
			scrivendo.setText(ID.nome+" sta scrivendo un messaggio");
		else
			scrivendo.setText("");
		this.validate();
		this.repaint();
	}
	private Thread t;
	/**
	 * At most one flashing thread runs: calls while one is alive are ignored.
	 */
	private void flash(final String mex)
	{
		if(t!=null && t.isAlive())
			return;
		t=new Thread(new Runnable(){
			public void run() {
				String testo=getTitle();
				// Alternates the title with mex every 700 ms while the window lacks focus. Each
				// pass ends by restoring the saved title, so the original title is back when the
				// loop stops.
				while(!isFocused())
				{
					questo.setTitle(mex);
					try {
						Thread.sleep(700);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					questo.setTitle(testo);
					try {
						Thread.sleep(700);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}});
		t.start();
	}
	/**
	 * Disposes the frame through the superclass, without the chiudiChat call of the overridden
	 * dispose.
	 */
	public void chiudiSenzaSegnalare()
	{
		super.dispose();
		System.out.println("La chiudo!");
	}
	@Override
	public void dispose() {
		Thread x=new Thread(new Runnable(){
			public void run() {
				fac.chiudiChat(ID.id,true);
				
			}});
		x.start();

		}
	
	/**
	 * Keys carry a space on each side to match the padding added by elaboraEmoticon, so a short
	 * form never matches inside a longer one: " :-O " is not found in " >:-O ".
	 */
	private void generaEmote()
	{
		coppie emote=new coppie();
		emote.aggiungiCoppia(" :putnam: ", "http://static.ak.fbcdn.net/images/emote/putnam.gif");
		emote.aggiungiCoppia(" >:O ","http://emoticons.example/emote/fb_upset.png");
		emote.aggiungiCoppia(" >:o ","http://emoticons.example/emote/fb_upset.png");
		emote.aggiungiCoppia(" O:) ", "http://emoticons.example/emote/fb_angel.png");
		emote.aggiungiCoppia(" O:-) ", "http://emoticons.example/emote/fb_angel.png");
		emote.aggiungiCoppia(" 3:) ", "http://emoticons.example/emote/fb_devil.png");
		emote.aggiungiCoppia(" 3:-) ", "http://emoticons.example/emote/fb_devil.png");
		emote.aggiungiCoppia(" >:-O ", "http://emoticons.example/emote/fb_upset.png");
		emote.aggiungiCoppia(" >:-o ", "http://emoticons.example/emote/fb_upset.png");
		emote.aggiungiCoppia(" >:( ", "http://emoticons.example/emote/fb_grumpy.png");
		emote.aggiungiCoppia(" >:-( ", "http://emoticons.example/emote/fb_grumpy.png");
		emote.aggiungiCoppia(" :-) ", "http://emoticons.example/emote/fb_smile.png");
		emote.aggiungiCoppia(" :) ", "http://emoticons.example/emote/fb_smile.png");
		emote.aggiungiCoppia(" :] ", "http://emoticons.example/emote/fb_smile.png");
		emote.aggiungiCoppia(" =) ", "http://emoticons.example/emote/fb_smile.png");
		emote.aggiungiCoppia(" :-( ", "http://emoticons.example/emote/fb_frown.png");
		emote.aggiungiCoppia(" :( ","http://emoticons.example/emote/fb_frown.png");
		emote.aggiungiCoppia(" :[ ", "http://emoticons.example/emote/fb_frown.png");
		emote.aggiungiCoppia(" =( ", "http://emoticons.example/emote/fb_frown.png");
		emote.aggiungiCoppia(" :-P ", "http://emoticons.example/emote/fb_tounge.png");
		emote.aggiungiCoppia(" :P ", "http://emoticons.example/emote/fb_tounge.png");
		emote.aggiungiCoppia(" :-p ", "http://emoticons.example/emote/fb_tounge.png");
		emote.aggiungiCoppia(" :p ", "http://emoticons.example/emote/fb_tounge.png");
		emote.aggiungiCoppia(" =P ", "http://emoticons.example/emote/fb_tounge.png");
		emote.aggiungiCoppia(" :-D ", "http://emoticons.example/emote/fb_grin.png");
		emote.aggiungiCoppia(" :D ", "http://emoticons.example/emote/fb_grin.png");
		emote.aggiungiCoppia(" =D ", "http://emoticons.example/emote/fb_grin.png");
		emote.aggiungiCoppia(" :-O ", "http://emoticons.example/emote/fb_gasp.png");
		emote.aggiungiCoppia(" :O ", "http://emoticons.example/emote/fb_gasp.png");
		emote.aggiungiCoppia(" :-o ", "http://emoticons.example/emote/fb_gasp.png");
		emote.aggiungiCoppia(" :o ", "http://emoticons.example/emote/fb_gasp.png");
		emote.aggiungiCoppia(" ;-) ", "http://emoticons.example/emote/fb_wink.png");
		emote.aggiungiCoppia(" ;) ", "http://emoticons.example/emote/fb_wink.png");
		emote.aggiungiCoppia(" 8-) ", "http://emoticons.example/emote/fb_glasses.png");
		emote.aggiungiCoppia(" 8) ", "http://emoticons.example/emote/fb_glasses.png");
		emote.aggiungiCoppia(" B-) ", "http://emoticons.example/emote/fb_glasses.png");
		emote.aggiungiCoppia(" B) ", "http://emoticons.example/emote/fb_glasses.png");
		emote.aggiungiCoppia(" 8-| ", "http://emoticons.example/emote/fb_sunglasses.png");
		emote.aggiungiCoppia(" 8| ", "http://emoticons.example/emote/fb_sunglasses.png");
		emote.aggiungiCoppia(" B-| ", "http://emoticons.example/emote/fb_sunglasses.png");
		emote.aggiungiCoppia(" B| ", "http://emoticons.example/emote/fb_sunglasses.png");
		emote.aggiungiCoppia(" :-/ ", "http://emoticons.example/emote/fb_unsure.png");
		emote.aggiungiCoppia(" :\\ ", "http://emoticons.example/emote/fb_unsure.png");
		emote.aggiungiCoppia(" :-\\ ", "http://emoticons.example/emote/fb_unsure.png");
		emote.aggiungiCoppia(" :'( ", "http://emoticons.example/emote/fb_cry.png");
		emote.aggiungiCoppia(" :-* ", "http://emoticons.example/emote/fb_kiss.png");
		emote.aggiungiCoppia(" :* ", "http://emoticons.example/emote/fb_kiss.png");	
		emote.aggiungiCoppia(" <3 ", "http://emoticons.example/emote/fb_heart.png");	
		emote.aggiungiCoppia(" ^_^ ", "http://emoticons.example/emote/fb_kiki.png");	
		emote.aggiungiCoppia(" -_- ", "http://emoticons.example/emote/fb_squint.png");	
		emote.aggiungiCoppia(" o.O ", "http://emoticons.example/emote/fb_confused.png");	
		emote.aggiungiCoppia(" O.o ", "http://emoticons.example/emote/fb_confused.png");		
		emote.aggiungiCoppia(" :v ", "http://emoticons.example/emote/fb_pacman.png");
		emote.aggiungiCoppia(" :|] ", "http://emoticons.example/emote/robot.gif");
		emote.aggiungiCoppia(" :3 ","http://emoticons.example/emote/fb_curlylips.png");
		emote.aggiungiCoppia(" <(') ","http://static.ak.fbcdn.net/images/emote/penguin.gif");
		emote.aggiungiCoppia(" (^^^) ","http://static.ak.fbcdn.net/images/emote/shark.gif");
		emoticon=emote.toArray();
	}
}
