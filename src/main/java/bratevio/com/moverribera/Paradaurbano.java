/*
 * Plain holder for a stop: id, name and sequence string are set by the constructor, while the
 * Vector of Horaurbano stays null until setparadas() is called.
 */
package bratevio.com.moverribera;

import java.util.Vector;

 public class Paradaurbano {
	
	int id;
	String nombre;
	String secuencia;
	Vector<Horaurbano> horas;
	
	public Paradaurbano(int id, String nombre, String secuencia){
		this.id=id;
		this.nombre=nombre;
		this.secuencia=secuencia;
	}
	
	public int getidparada(){
		return this.id;
	}
	
	public String getnombre(){
		return this.nombre;
	}
	
	public String getsecuencia(){
		return this.secuencia;
	}
	
	public void setparadas(Vector<Horaurbano> horas){
		this.horas=horas;
	}
	
	public Vector<Horaurbano> getparadas(){
		return this.horas;
	}
}
