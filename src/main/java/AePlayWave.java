import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Thread che suona una volta un file WAV: "interno" lo cerca tra le risorse, altrimenti e' un
 * percorso.
 */
class AePlayWave extends Thread {
private String file;
private String dove;
public AePlayWave(String file,String dove)
{
	this.file=file;
	this.dove=dove;
}
@Override
public void run()
{
	try {
		AudioInputStream audio=dove.equals("interno") ? AudioSystem.getAudioInputStream(ClassLoader.getSystemResource(file)) : AudioSystem.getAudioInputStream(new File(file));
		SourceDataLine linea=AudioSystem.getSourceDataLine(audio.getFormat());
		linea.open(audio.getFormat());
		linea.start();
		byte[] dati=audio.readAllBytes();
		linea.write(dati,0,dati.length);
		linea.drain();
		linea.close();
	} catch (Exception e) {
		e.printStackTrace();
	}
}
}
