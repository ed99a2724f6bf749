/*
 * Plain holder of an id and three strings (horapaso, nota, color) set in one constructor call;
 * only the three strings have getters.
 */
package bratevio.com.moverribera;

public class Horaurbano {
	
	int id;
	String horapaso;
	String nota;
	String color;
	
	public Horaurbano(int id, String horapaso, String nota, String color){
		this.id=id;
		this.horapaso=horapaso;
		this.nota=nota;
		this.color=color;
	}
	
	public String gethorapaso(){
		return this.horapaso;
	}
	
	public String getnota(){
		return this.nota;
	}
	
	public String getcolor(){
		return this.color;
	}
}
