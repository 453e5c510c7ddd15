/*
 * Holds the server endpoint URLs the app posts to, each built from one shared base plus the path
 * of a PHP script. The base is read once, when the class loads, from the system property
 * dortatec.server (falling back to a fixed default) with /access/data appended, then PUERTO_HOST,
 * which is empty. Because every constant is computed at class load, changing the property
 * afterwards has no effect on these values.
 */
package com.dortatec.dortatec.dortatec;

/**
 * Clase que se encarga de almacenar las rutas, puertos e IP estaticas para realizar las peticiones al
 * servidor.
 *
 */
public class constantes {

	/* Host or IP server: the setting -Ddortatec.server=http://host:port points the app at another server */
	private static final String IP = System.getProperty("dortatec.server", "https://quizdata.example") + "/access/data";

	/* Host port            */
	private static final String PUERTO_HOST = "";

	/* Method post GET ->            */
	public static final String GET_DBPAPUSP1_face = IP + PUERTO_HOST + "/db_get_DBPAPUSP1_face.php";
	public static final String INSERT_DBPAPUSP1 = IP + PUERTO_HOST + "/db_inst_DBPAPUSP1.php";
	public static final String INSERT_DBPAPBLG1 = IP + PUERTO_HOST + "/db_inst_DBPAPBLG1.php";
	public static final String GET_DBPAPUSP1 = IP + PUERTO_HOST + "/db_get_DBPAPUSP1.php";
	public static final String ACTIVE_USER_DBPAPUSP1 = IP + PUERTO_HOST + "/db_active_DBPAPUSP1.php";
	public static final String GET_INFO_FRIENDS = IP + PUERTO_HOST + "/db_get_DBPAPUSP1_DBPAPPIN1.php";
	public static final String UPDATE_PROFILE = IP + PUERTO_HOST + "/db_updt_DBPAPUSP1.php";
	public static final String UPDATE_INTEREST_PROFILE = IP + PUERTO_HOST + "/db_updt_DBPAPPIN1.php";

	/**
	 * Notify_Service posts user_email here and reads quest_ready from the first object of the JSON
	 * array it gets back.
	 */
	public static final String GET_DBPAPQPQ1 = IP + PUERTO_HOST + "/db_get_DBPAPQPQ1.php";
	public static final String INSERT_DBPAPQPQ1 = IP + PUERTO_HOST + "/db_inst_DBPAPQPQ1.php";

	public static final String GET_DBPAPQSA1 = IP + PUERTO_HOST + "/db_get_DBPAPQSA1.php";
	public static final String INSERT_DBPAPQSA1 = IP + PUERTO_HOST + "/db_inst_DBPAPQSA1.php";

	public static final String CHECKNEWS_DBPAPNEW1 = IP + PUERTO_HOST + "/db_get_DBPAPNEW1.php";

	/**
	 * Despite the CHECKNEWS prefix, this constant resolves to the db_inst_DBPAPREP1.php script,
	 * not a db_get one.
	 */
	public static final String CHECKNEWS_DBPAPREP1 = IP + PUERTO_HOST + "/db_inst_DBPAPREP1.php";
	/**
	 * The three mail constants share the same base and differ only in the script name.
	 */
	public static final String SENDMAIL_PASSWD = IP + PUERTO_HOST + "/db_SENDMAILPASSW.php";
	public static final String SENDMAIL_CONTACT = IP + PUERTO_HOST + "/db_SENDMAILCONTACT.php";
	public static final String SENDMAIL_INVITE = IP + PUERTO_HOST + "/db_SENDMAILINVITE.php";

	public static final String GET_DBPAPFRP1 = IP + PUERTO_HOST + "/db_get_DBPAPFRP1.php";
	public static final String GET_DBPAPSHP1 = IP + PUERTO_HOST + "/db_get_DBPAPSHP1.php";
	public static final String GET_DIS_DBPAPSHP1 = IP + PUERTO_HOST + "/db_get_dis_DBPAPSHP1.php";

	public static final String UPDATE_PHOTO_PROFILE = IP + PUERTO_HOST + "/db_updt_PhotoProfile.php";
	public static final String DELETE_DBPAPUSP1 = IP + PUERTO_HOST + "/db_del_DBPAPUSP1.php";
	public static final String INSERT_DBPAPPRV1 = IP + PUERTO_HOST + "/db_inst_DBPAPPRV1.php";

}
