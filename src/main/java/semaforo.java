/**
 * Semaforo binario: p() aspetta che sia libero e lo prende, v() lo libera.
 */
class semaforo {
private boolean libero;
public semaforo(boolean libero)
{
	this.libero=libero;
}
public synchronized void p()
{
	while(!libero)
		try {
			wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	libero=false;
}
public synchronized void v()
{
	libero=true;
	notify();
}
}
