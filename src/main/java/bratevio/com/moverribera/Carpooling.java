/*
 * Holds one carpooling route offer: its origin and destination, the offering user, the number of
 * seats, the dates and times, the smoker flag, the mode and a weekly repeat pattern. All fields
 * are set once through the constructor and then read through getters. Most getters return the
 * stored value as it is. The time getters trim the seconds, and getPeriodicidadString turns the
 * digit pattern into a list of Spanish weekday names.
 */
package bratevio.com.moverribera;

public class Carpooling {
		int idRuta, idorigen, iddestino, idUsuario, tipo, nro_plazas, fumador, modalidad;
		String origen, destino, usuario, otros, fecha_inicio, fecha_fin, hora_ida, hora_vuelta, periodicidad;

		public Carpooling(int idRuta, int idorigen, int iddestino, String origen,
				String destino, int idUsuario, String usuario, int tipo,
				String otros, int nro_plazas, String fecha_inicio,
				String fecha_fin, String hora_ida, String hora_vuelta,
				int fumador, int modalidad, String periodicidad) {
			this.idRuta = idRuta;
			this.idorigen = idorigen;
			this.origen = origen;
			this.iddestino = iddestino;
			this.destino = destino;
			this.idUsuario = idUsuario;
			this.usuario = usuario;
			this.tipo = tipo;
			this.otros = otros;
			this.nro_plazas = nro_plazas;
			this.fecha_inicio = fecha_inicio;
			this.fecha_fin = fecha_fin;
			this.hora_ida = hora_ida;
			this.hora_vuelta = hora_vuelta;
			this.fumador = fumador;
			this.modalidad = modalidad;
			this.periodicidad = periodicidad;
			
		}
        public int getidRuta(){
            return idRuta;
        }
        public String getorigen(){
            return origen;
        }
        public String getdestino(){
            return destino;
        }
        public int getidorigen(){
            return idorigen;
        }
        public int getiddestino(){
        	 return iddestino;
        }
        public int getidUsuario(){
            return idUsuario;
        }
        public String getusuario(){
            return usuario;
        }
        public int gettipo(){
            return tipo;
        }
        public String getotros(){
            return otros;
        }
        public int getnro_plazas(){
       	 return nro_plazas;
       }
        public String getfecha_inicio(){
            return fecha_inicio;
        }
        public String getfecha_fin(){
            return fecha_fin;
        }
        public String gethora_ida(){
            // Drops the last three characters, so "08:30:00" becomes "08:30". A value shorter than
            // three characters throws StringIndexOutOfBoundsException.
            return hora_ida.substring(0,hora_ida.length()-3);
        }
        public String gethora_vuelta(){
            // Trims the return time the same way as gethora_ida.
            return hora_vuelta.substring(0,hora_vuelta.length()-3);
        }
        public int getfumador(){
            return fumador;
        }
        public int getmodalidad(){
            return modalidad;
        }

        //1-LUNES,2-MARTES,3-MIERCOLES,4-JUEVES, 5-VIERNES, 6-SABADO, 7-DOMINGO 
        public String getPeriodicidad() {
        	return periodicidad;
        }
        /**
         * Each digit from 1 to 7 found anywhere in the pattern adds its day. Days always appear in
         * Monday-to-Sunday order, whatever the order or repetition of the digits, so "531" and
         * "1355" both give "Lunes, Miercoles, Viernes." An empty pattern returns "" with no
         * period.
         */
        public String getPeriodicidadString() {
        	String salida = "";
     	    if(!periodicidad.equals("")){
	     	   if(periodicidad.contains("1")) salida += "Lunes"; 
	     	   if(periodicidad.contains("2")) salida += ", Martes"; 
	     	   if(periodicidad.contains("3")) salida += ", Miercoles"; 
	     	   if(periodicidad.contains("4")) salida += ", Jueves"; 
	     	   if(periodicidad.contains("5")) salida += ", Viernes"; 
	     	   if(periodicidad.contains("6")) salida += ", Sabado"; 
	     	   if(periodicidad.contains("7")) salida += ", Domingo";
	     	   // When Monday is absent, the list starts with ", ". Removing only the comma leaves
	     	   // a leading space, so "36" becomes " Miercoles, Sabado.".
	     	   if(salida.startsWith(",")) salida = salida.substring(1);
	     	   salida += ".";
     	   }
        	return salida;
        }
}
