/*
 * Checks chatFacebook.add with no client: a repeated message id is shown once, and after
 * questoNo("no") the "no" with id 2 is dropped while the one with id 3 is shown.
 */
import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class chatFacebookTest {
@Test
public void addMostraEmoteEScartaDoppioni() throws Exception
{
	chatFacebook f=new chatFacebook(new identita(2,"Secondo","fb.gif"),null);
	f.add("ciao :)",1,Color.BLUE,true);
	f.add("ciao :)",1,Color.BLUE,true);
	f.questoNo("no");
	f.add("no",2,Color.BLUE,true);
	f.add("no",3,Color.BLUE,true);
	assertEquals("ciao [http://emoticons.example/emote/fb_smile.png] \nno \n",FaceBookTest.contenuto(f));
	f.chiudiSenzaSegnalare();
}
}
