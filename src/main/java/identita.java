/**
 * Un contatto: id, nome e immagine (un URL o il nome di una risorsa).
 */
class identita {
long id;
String nome;
String immagine;
public identita(long id,String nome,String immagine)
{
	this.id=id;
	this.nome=nome;
	this.immagine=immagine;
}
}
