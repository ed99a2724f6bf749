/*
 * Holds one urban bus line: seven values fixed by the constructor, plus a list of stops attached
 * later through setparadas. localidad and imagen2 are stored but have no getter.
 */
package bratevio.com.moverribera;

import java.util.Vector;

public class Lineaurbano {
	
	int id;
	String nombre;
	String localidad;
	String imagen1;
	String imagen2;
	String ruta;
	String observaciones;
	Vector<Paradaurbano> paradas;
	
	public Lineaurbano(int id, String nombre, String localidad, String imagen1, String imagen2, String ruta, String observaciones){
		this.id=id;
		this.nombre=nombre;
		this.localidad=localidad;
		this.imagen1=imagen1;
		this.imagen2=imagen2;
		this.ruta=ruta;
		this.observaciones=observaciones;
	}
	
	public int getid(){
		return this.id;
	}
	
	public String getnombre(){
		return this.nombre;
	}
	
	public String getimagen1(){
		return this.imagen1;
	}
	
	public String getruta(){
		return this.ruta;
	}
	
	public String getobservaciones(){
		return this.observaciones;
	}
	
	/**
	 * Keeps the given Vector itself, so later changes to it show through getparadas; until this is
	 * called, paradas is null.
	 */
	public void setparadas(Vector<Paradaurbano> paradas){
		this.paradas=paradas;
	}
	
	public Vector<Paradaurbano> getparadas(){
		return this.paradas;
	}
}
