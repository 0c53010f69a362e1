import java.awt.Container;

/**
 * Container astratto che definisce un'entrata e un'uscita del componente.
 * Both abstract methods may return no Thread, so callers must check the result for null.
 */
abstract class componentFigo extends Container {
    private static final long serialVersionUID = 1L;

    /**
     * Gestisce l'uscita del componente.
     * 
     * @return un Thread opzionale
     */
    public abstract Thread uscitaFiga();

    /**
     * Gestisce l'entrata del componente.
     * 
     * @return un Thread opzionale
     */    
    public abstract Thread entrataFiga();
}
