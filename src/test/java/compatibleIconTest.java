/*
 * Drives a real compatibleIcon with java.awt.Robot, so it needs a screen. A left click 16 pixels
 * inside the icon must fire its action listeners, and a right click must show the popup, counted
 * by an overridden show. After Escape and setImage, a second right click must show the menu again,
 * for two shows in all.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.PopupMenu;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.Test;

public class compatibleIconTest {
int mostrato;

static void clic(Robot robot,int tasto)
{
	robot.mousePress(tasto);
	robot.mouseRelease(tasto);
	robot.waitForIdle();
}

@Test
public void clicEMenu() throws Exception
{
	PopupMenu menu=new PopupMenu(){
		@Override
		public void show(Component origine,int x,int y)
		{
			super.show(origine,x,y);
			mostrato++;
		}
	};
	menu.add("voce");
	compatibleIcon icona=new compatibleIcon("fb.gif",menu);
	boolean[] cliccato={false};
	icona.addActionListener(e->cliccato[0]=true);
	Robot robot=new Robot();
	robot.setAutoDelay(100);
	Thread.sleep(500);
	robot.mouseMove(icona.getX()+16,icona.getY()+16);
	clic(robot,InputEvent.BUTTON1_DOWN_MASK);
	assertTrue(cliccato[0]);
	clic(robot,InputEvent.BUTTON3_DOWN_MASK);
	robot.keyPress(KeyEvent.VK_ESCAPE);
	robot.keyRelease(KeyEvent.VK_ESCAPE);
	icona.setImage("fb.gif");
	clic(robot,InputEvent.BUTTON3_DOWN_MASK);
	assertEquals(2,mostrato);
	icona.dispose();
}
}
