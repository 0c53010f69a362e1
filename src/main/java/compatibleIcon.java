/*
 * Puts the image on a BackgroundPanel filling a small undecorated frame fixed to the top right of
 * the screen. The popup listener opens the given PopupMenu, and addActionListener forwards left
 * clicks to an ActionListener. setImage either swaps the image inside the current panel or
 * replaces the panel. The field last keeps only the most recent click listener.
 */
import java.awt.Dimension;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;

/**
 * Finestra senza bordi di 32x32 pixel nell'angolo in alto a destra dello
 * schermo che simula un'icona, con un menu popup e un listener per il click.
 */
class compatibleIcon extends JFrame {
    private static final long serialVersionUID = 1L;
    private BackgroundPanel background;
    private MouseListener last;
    private MouseListener popUp;
    private final PopupMenu pop;

    public compatibleIcon(String immagine, PopupMenu popup) {
	System.err.println(popup == null);
	pop = popup;
	add(pop);
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	int larghezza = (int) screenSize.getWidth();
	setBounds(larghezza - 32, 10, 32, 32);
	setLayout(null);
	setUndecorated(true);
	background = new BackgroundPanel(immagine);
	background.setBounds(0, 0, 32, 32);
	add(background);
	// Closing this frame ends the whole program.
	setDefaultCloseOperation(EXIT_ON_CLOSE);
	super.setVisible(true);

	class PopupListener extends MouseAdapter {
	    @Override
	    public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	    }

	    @Override
	    public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	    }

	    private void maybeShowPopup(MouseEvent e) {
		// Checked on both press and release because platforms differ on which of the two is the
		// popup trigger.
		if (e.isPopupTrigger()) {
		    pop.show(e.getComponent(), e.getX(), e.getY());
		}
	    }
	}
	popUp = new PopupListener();
	addMouseListener(popUp);

    }

    public void setImage(Image updatedImage) {
	this.background.background = updatedImage;
	repaint();
	validate();
    }

    public void setImage(String percorso) {
	remove(background);
	background = new BackgroundPanel(percorso);
	background.setBounds(0, 0, 32, 32);
	add(background);
	repaint();
	validate();
    }

    public void addActionListener(final ActionListener listener) {
	last = new MouseListener() {
	    public void mouseClicked(MouseEvent e) {

		if (e.getButton() == MouseEvent.BUTTON1) {
		    // The listener receives a null event, so it must not read from it.
		    listener.actionPerformed(null);

		}

	    }

	    public void mouseEntered(MouseEvent e) {

	    }

	    public void mouseExited(MouseEvent e) {

	    }

	    public void mousePressed(MouseEvent e) {

	    }

	    public void mouseReleased(MouseEvent e) {

	    }

	};
	addMouseListener(last);
    }

    public void removeActionListener(ActionListener action) {
	// The argument is ignored: the listener added last is removed, and earlier ones from repeated
	// addActionListener calls stay attached.
	removeMouseListener(last);
    }
}
