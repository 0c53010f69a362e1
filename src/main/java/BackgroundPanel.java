import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Pannello che dipinge un'immagine su tutta la sua superficie.
 */
class BackgroundPanel extends JPanel {
private static final long serialVersionUID = 1L;
Image background;
/**
 * Carica l'immagine dalla risorsa con quel nome, altrimenti dalla stringa come URL.
 */
public BackgroundPanel(String immagine)
{
	URL risorsa=ClassLoader.getSystemResource(immagine);
	try {
		background=ImageIO.read(risorsa!=null ? risorsa : new URL(immagine));
	} catch (IOException e) {
		e.printStackTrace();
	}
}
@Override
protected void paintComponent(Graphics g)
{
	super.paintComponent(g);
	g.drawImage(background,0,0,getWidth(),getHeight(),this);
}
}
