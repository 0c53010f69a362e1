import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Area dei messaggi che scorre: ogni add aggiunge una riga colorata, con l'immagine dell'URL al
 * posto di ogni <emote>URL</emote>.
 */
class chat extends JScrollPane {
private static final long serialVersionUID = 1L;
private JTextPane testo=new JTextPane();
public chat(int x,int y,int larghezza,int altezza,Color sfondo)
{
	setBounds(x,y,larghezza,altezza);
	testo.setEditable(false);
	testo.setBackground(sfondo);
	setViewportView(testo);
}
public void add(String messaggio,Color colore)
{
	StyledDocument doc=testo.getStyledDocument();
	// I pezzi dispari sono gli URL delle emoticon.
	String[] pezzi=(messaggio+"\n").split("<emote>|</emote>");
	try {
		for(int i=0;i<pezzi.length;i++)
		{
			SimpleAttributeSet stile=new SimpleAttributeSet();
			StyleConstants.setForeground(stile,colore);
			if(i%2==1)
				StyleConstants.setIcon(stile,new ImageIcon(new URL(pezzi[i])));
			doc.insertString(doc.getLength(),i%2==1 ? " " : pezzi[i],stile);
		}
	} catch (BadLocationException | MalformedURLException e) {
		e.printStackTrace();
	}
	testo.setCaretPosition(doc.getLength());
}
}
