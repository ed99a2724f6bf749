/*
 * Replacement for the app's server (WS/server.php): the data it keeps and the methods the app
 * calls, each worked out from the data file and the parameters. The file holds one record a line,
 * fields split by "|", the first field naming the kind (see the file's own comments).
 */
package servidor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Datos {
    /** Letter of each service in a locality's record, by the app's "entrada" code (1 to 5). */
    static final String SERVICIOS = "cbitr";

    private final Map<String, List<String[]>> registros = new LinkedHashMap<String, List<String[]>>();

    Datos(Path fichero) throws IOException {
        for (String linea : Files.readAllLines(fichero, StandardCharsets.UTF_8)) {
            if (!linea.isBlank() && !linea.startsWith("#")) {
                String[] campos = linea.split("\\|", -1);
                de(campos[0]).add(campos);
            }
        }
    }

    List<String[]> de(String tipo) {
        return registros.computeIfAbsent(tipo, t -> new ArrayList<String[]>());
    }

    private String[] buscar(String tipo, int campo, String valor) {
        for (String[] r : de(tipo)) {
            if (r[campo].equals(valor)) {
                return r;
            }
        }
        return null;
    }

    static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String e(String etiqueta, String texto) {
        return "<" + etiqueta + ">" + escapar(texto) + "</" + etiqueta + ">";
    }

    /** The colour of the line whose imagen1 or imagen2 is this path, or null. */
    String colorImagen(String ruta) {
        for (String[] l : de("linea")) {
            if (ruta.equals(l[4]) || ruta.equals(l[5])) {
                return l[8];
            }
        }
        return null;
    }

    // localidad|id|nombre|servicios (c carpooling, b bici, i bus interurbano, t taxi, r tren)
    public String buscarLocalidades(Map<String, String> p) {
        char servicio = SERVICIOS.charAt(Integer.parseInt(p.get("entrada").trim()) - 1);
        List<String[]> localidades = new ArrayList<String[]>();
        for (String[] l : de("localidad")) {
            if (l[3].indexOf(servicio) >= 0) {
                localidades.add(l);
            }
        }
        Collator orden = Collator.getInstance(new Locale("es", "ES"));
        localidades.sort(Comparator.comparing((String[] l) -> l[2], orden));
        StringBuilder s = new StringBuilder("<localidades>");
        for (String[] l : localidades) {
            s.append("<localidad>").append(e("id", l[1])).append(e("nombre", l[2])).append("</localidad>");
        }
        return s.append("</localidades>").toString();
    }

    // bici|localidad|dato  and  bicinota|localidad|html
    public String buscarBici(Map<String, String> p) {
        StringBuilder s = new StringBuilder();
        for (String[] b : de("bici")) {
            if (b[1].equals(p.get("localidad"))) {
                s.append(e("dato", b[2]));
            }
        }
        if (s.length() == 0) {
            return "<bicis/>";
        }
        s.insert(0, "<bicis><bici>").append("</bici>");
        for (String[] n : de("bicinota")) {
            if (n[1].equals(p.get("localidad"))) {
                s.append(e("observacion", n[2]));
            }
        }
        return s.append("</bicis>").toString();
    }

    // linea|id|nombre|localidad|imagen1|imagen2|ruta|observaciones|color de su imagen
    private static String linea(String[] l) {
        return "<linea>" + e("id", l[1]) + e("nombre", l[2]) + e("localidad", l[3]) + e("imagen1", l[4])
                + e("imagen2", l[5]) + e("ruta", l[6]) + e("observaciones", l[7]) + "</linea>";
    }

    public String getLineasBusUrbano(Map<String, String> p) {
        StringBuilder s = new StringBuilder("<lineas>");
        for (String[] l : de("linea")) {
            s.append(linea(l));
        }
        return s.append("</lineas>").toString();
    }

    // parada|id|linea|nombre|secuencia
    public String buscarBusUrbano(Map<String, String> p) {
        String[] l = buscar("linea", 1, p.get("id"));
        if (l == null) {
            return "<bus/>";
        }
        List<String[]> paradas = new ArrayList<String[]>();
        for (String[] parada : de("parada")) {
            if (parada[2].equals(l[1])) {
                paradas.add(parada);
            }
        }
        paradas.sort(Comparator.comparingInt((String[] parada) -> Integer.parseInt(parada[4])));
        StringBuilder s = new StringBuilder("<bus>").append(linea(l));
        for (String[] parada : paradas) {
            s.append("<parada>").append(e("id", parada[1])).append(e("nombre", parada[3])).append(e("secuencia", parada[4])).append("</parada>");
        }
        return s.append("</bus>").toString();
    }

    // hora|parada|HH:MM|nota|color (verde, amarillo, naranja, morado o nada)
    public String buscarHorasPasoBusUrbano(Map<String, String> p) {
        List<String[]> horas = new ArrayList<String[]>();
        for (String[] h : de("hora")) {
            if (h[1].equals(p.get("id"))) {
                horas.add(h);
            }
        }
        horas.sort(Comparator.comparing((String[] h) -> h[2]));
        StringBuilder s = new StringBuilder("<horas>");
        for (String[] h : horas) {
            s.append("<hora>").append(e("horapaso", h[2])).append(e("nota", h[3])).append(e("color", h[4])).append("</hora>");
        }
        return s.append("</horas>").toString();
    }

    /**
     * The legs from origen to destino on one service each, of the given kind, running on that
     * day (1 Monday to 7 Sunday) and calling at origen before destino, by departure: each leg is
     * {leaves origen, reaches destino, company, service id}.
     */
    // servicio|tipo (bus o tren)|id|empresa|dias (digitos 1-7)|nota  and  paso|servicio|localidad|HH:MM, in the order of the calls
    List<String[]> tramos(String tipo, String origen, String destino, String dia) {
        List<String[]> tramos = new ArrayList<String[]>();
        for (String[] s : de("servicio")) {
            if (!s[1].equals(tipo) || !s[4].contains(dia)) {
                continue;
            }
            String sale = null;
            for (String[] paso : de("paso")) {
                if (!paso[1].equals(s[2])) {
                    continue;
                }
                if (paso[2].equals(origen)) {
                    sale = paso[3];
                } else if (paso[2].equals(destino) && sale != null) {
                    tramos.add(new String[] {sale, paso[3], s[3], s[2]});
                    break;
                }
            }
        }
        tramos.sort(Comparator.comparing((String[] t) -> t[0]));
        return tramos;
    }

    /**
     * The direct journeys, or with none and "transbordo", the journeys with one change: each leg
     * from origen to a locality X paired with the first leg from X to destino that leaves X at or
     * after the first gets there. No journey: no rutas at all. Then the notes of the services used.
     */
    List<List<String[]>> viajes(String tipo, String origen, String destino, String dia, boolean transbordo) {
        List<List<String[]>> rutas = new ArrayList<List<String[]>>();
        List<String[]> directos = tramos(tipo, origen, destino, dia);
        if (!directos.isEmpty()) {
            rutas.add(directos);
        } else if (transbordo) {
            List<String[][]> pares = new ArrayList<String[][]>();
            for (String[] x : de("localidad")) {
                if (x[1].equals(origen) || x[1].equals(destino)) {
                    continue;
                }
                List<String[]> segundos = tramos(tipo, x[1], destino, dia);
                for (String[] primero : tramos(tipo, origen, x[1], dia)) {
                    for (String[] segundo : segundos) {
                        if (segundo[0].compareTo(primero[1]) >= 0) {
                            pares.add(new String[][] {primero, segundo});
                            break;
                        }
                    }
                }
            }
            pares.sort(Comparator.comparing((String[][] par) -> par[0][0]));
            if (!pares.isEmpty()) {
                rutas.add(new ArrayList<String[]>());
                rutas.add(new ArrayList<String[]>());
                for (String[][] par : pares) {
                    rutas.get(0).add(par[0]);
                    rutas.get(1).add(par[1]);
                }
            }
        }
        return rutas;
    }

    private String viaje(String tipo, Map<String, String> p, boolean transbordo) {
        StringBuilder s = new StringBuilder("<interurbano>");
        Set<String> usados = new LinkedHashSet<String>();
        for (List<String[]> ruta : viajes(tipo, p.get("origen"), p.get("destino"), p.get("dia"), transbordo)) {
            s.append("<rutas>");
            for (String[] t : ruta) {
                s.append("<ruta>").append(e("sale", t[0])).append(e("entra", t[1])).append(e("empresa", t[2])).append("</ruta>");
                usados.add(t[3]);
            }
            s.append("</rutas>");
        }
        for (String servicio : usados) {
            String nota = buscar("servicio", 2, servicio)[5];
            if (!nota.isEmpty()) {
                s.append(e("observacion", nota));
            }
        }
        return s.append("</interurbano>").toString();
    }

    public String buscarBusInterurbano(Map<String, String> p) {
        return viaje("bus", p, true);
    }

    public String buscarTren(Map<String, String> p) {
        return viaje("tren", p, false);
    }

    // taxi|id|nombre|telefono|plazas|dias|horariodiurno|horarionocturno|discotecas|adaptado|observaciones|localidad
    public String buscarTaxi(Map<String, String> p) {
        StringBuilder s = new StringBuilder("<taxis>");
        for (String[] t : de("taxi")) {
            if ((p.get("localidad").isEmpty() || t[11].equals(p.get("localidad")))
                    && (p.get("adaptado").isEmpty() || t[9].equals(p.get("adaptado")))) {
                s.append("<taxi>").append(e("identecsa_moverribera_taxi", t[1])).append(e("nombre", t[2])).append(e("telefono", t[3]))
                        .append(e("plazas", t[4])).append(e("dias", t[5])).append(e("horariodiurno", t[6])).append(e("horarionocturno", t[7]))
                        .append(e("discotecas", t[8])).append(e("adaptado", t[9])).append(e("observaciones", t[10]))
                        .append(e("nombrelocalidad", buscar("localidad", 1, t[11])[2])).append("</taxi>");
            }
        }
        return s.append("</taxis>").toString();
    }

    private String nuevoId(String tipo) {
        int id = 0;
        for (String[] r : de(tipo)) {
            id = Math.max(id, Integer.parseInt(r[1]));
        }
        return String.valueOf(id + 1);
    }

    // usuario|id|nombre|username|password|email|telefono|mostrar (0 hasta que una ruta lo diga)
    public String registroUsuario(Map<String, String> p) {
        String mensaje = null;
        if (!p.get("password").equals(p.get("password2"))) {
            mensaje = "Las contraseñas no coinciden.";
        } else if (!p.get("email").contains("@")) {
            mensaje = "El email no es válido.";
        } else if (buscar("usuario", 3, p.get("username")) != null) {
            mensaje = "El nombre de usuario <b>" + escapar(p.get("username")) + "</b> ya está registrado.";
        } else if (buscar("usuario", 5, p.get("email")) != null) {
            mensaje = "El email <b>" + escapar(p.get("email")) + "</b> ya está registrado.";
        }
        if (mensaje != null) {
            return "<registro>" + mensaje + "</registro>";
        }
        de("usuario").add(new String[] {"usuario", nuevoId("usuario"), p.get("name"), p.get("username"), p.get("password"),
                p.get("email"), p.get("tlf"), "0"});
        return "<registro>OK</registro>";
    }

    public String comprobarUsuario(Map<String, String> p) {
        String[] u = buscar("usuario", 3, p.get("user"));
        boolean ok = u != null && u[4].equals(p.get("password"));
        return "<usuario>" + e("autenticacion", ok ? "OK" : "KO") + e("id_usuario", ok ? u[1] : "")
                + e("nombre_usuario", ok ? u[2] : "") + e("email", ok ? u[5] : "") + "</usuario>";
    }

    public String datosUsuario(Map<String, String> p) {
        String[] u = buscar("usuario", 1, p.get("id_user"));
        return u == null ? "<usuario/>" : "<usuario>" + e("telefono", u[6]) + e("mostrar_datos", u[7]) + e("email", u[5]) + "</usuario>";
    }

    // ruta|id|origen|destino|usuario|tipo|otros|estado|nro_plazas|fecha_inicio|fecha_fin|hora_ida|hora_vuelta|fumador|modalidad|periodicidad
    static final String[] CAMPOS_RUTA = {"origen", "destino", "usuario", "tipo", "otros", "estado", "nro_plazas", "fecha_inicio",
        "fecha_fin", "hora_ida", "hora_vuelta", "fumador", "modalidad", "periodicidad"};

    private static String resultado(String resultado) {
        return "<?xml version=\"1.0\"?><xml><Resultado>" + resultado + "</Resultado></xml>";
    }

    /** A date as stored, yyyy-MM-dd, from 2026-1-5 or 20/12/2026; anything else is 0000-00-00. */
    static String fecha(String texto) {
        for (String patron : new String[] {"uuuu-M-d", "d/M/uuuu"}) {
            try {
                return LocalDate.parse(texto, DateTimeFormatter.ofPattern(patron).withResolverStyle(ResolverStyle.STRICT)).toString();
            } catch (RuntimeException e) {
                // the next form
            }
        }
        return "0000-00-00";
    }

    /** A time as stored, HH:MM:SS, from 7:05 or 07:05:00; anything else is 00:00:00. */
    static String hora(String texto) {
        try {
            return LocalTime.parse(texto, DateTimeFormatter.ofPattern("H:mm[:ss]")).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        } catch (RuntimeException e) {
            return "00:00:00";
        }
    }

    /** The days L M X J V S D as the digits 1 to 7. */
    static String dias(String letras) {
        StringBuilder digitos = new StringBuilder();
        for (char c : letras.toCharArray()) {
            if ("LMXJVSD".indexOf(c) >= 0) {
                digitos.append("LMXJVSD".indexOf(c) + 1);
            }
        }
        return digitos.toString();
    }

    /** Stores the route's fields in their stored forms, and its contact data as its user's. */
    private String guardarRuta(Map<String, String> p, String[] ruta) {
        String[] u = buscar("usuario", 1, p.get("usuario"));
        if (u == null || buscar("localidad", 1, p.get("origen")) == null || buscar("localidad", 1, p.get("destino")) == null) {
            return resultado("KO");
        }
        for (int i = 0; i < CAMPOS_RUTA.length; i++) {
            ruta[i + 2] = p.get(CAMPOS_RUTA[i]);
        }
        ruta[9] = fecha(ruta[9]);
        ruta[10] = fecha(ruta[10]);
        ruta[11] = hora(ruta[11]);
        ruta[12] = hora(ruta[12]);
        ruta[15] = dias(ruta[15]);
        u[6] = p.get("telefono");
        u[7] = p.get("mostrar");
        de("ruta").remove(ruta);
        de("ruta").add(ruta);
        return resultado("OK");
    }

    public String insertarRutaCarpooling(Map<String, String> p) {
        String[] ruta = new String[16];
        ruta[0] = "ruta";
        ruta[1] = nuevoId("ruta");
        return guardarRuta(p, ruta);
    }

    public String editarRutaCarpooling(Map<String, String> p) {
        String[] ruta = buscar("ruta", 1, p.get("ruta"));
        return ruta == null || !ruta[4].equals(p.get("usuario")) ? resultado("KO") : guardarRuta(p, ruta);
    }

    private String rutas(List<String[]> rutas) {
        StringBuilder s = new StringBuilder("<rutas>");
        for (String[] r : rutas) {
            s.append("<ruta>").append(e("id", r[1])).append(e("origen", buscar("localidad", 1, r[2])[2])).append(e("idorigen", r[2]))
                    .append(e("destino", buscar("localidad", 1, r[3])[2])).append(e("iddestino", r[3])).append(e("id_usuario", r[4]))
                    .append(e("usuario", buscar("usuario", 1, r[4])[2]));
            for (int i = 5; i < r.length; i++) {
                if (i != 7) {
                    s.append(e(CAMPOS_RUTA[i - 2], r[i]));
                }
            }
            s.append("</ruta>");
        }
        return s.append("</rutas>").toString();
    }

    /** The routes still offered (estado 1) between origen and destino; "0" is any. */
    public String buscarRutaCarpooling(Map<String, String> p) {
        List<String[]> encontradas = new ArrayList<String[]>();
        for (String[] r : de("ruta")) {
            if (r[7].equals("1") && (p.get("origen").equals("0") || r[2].equals(p.get("origen")))
                    && (p.get("destino").equals("0") || r[3].equals(p.get("destino")))) {
                encontradas.add(r);
            }
        }
        return rutas(encontradas);
    }

    /** The route that the user saved last. */
    public String buscarRutaCreadaCarpooling(Map<String, String> p) {
        String[] ultima = null;
        for (String[] r : de("ruta")) {
            if (r[4].equals(p.get("id_user"))) {
                ultima = r;
            }
        }
        return rutas(ultima == null ? new ArrayList<String[]>() : List.<String[]>of(ultima));
    }
}
