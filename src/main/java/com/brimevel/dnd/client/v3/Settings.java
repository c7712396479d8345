package com.brimevel.dnd.client.v3;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class Settings
{
	/**
	 * brimeVel-DND client version
	 */
	private static volatile float VERSION = 3.1f;
	
	
	private static volatile java.awt.Dimension LOGIN_DIMENSION = new Dimension(400, 280);
	
	
	/**
	 * main JFrame dimensions on open
	 */
	private static volatile java.awt.Dimension MAIN_DIMENSION = new Dimension(800, 600);
	
	
	/**
	 * main JFrame location on open
	 */
	private static volatile java.awt.Point DEFAULT_LOCATION = new Point(0, 0);
	
	
	/**
	 * help file dimensions
	 */
	private static volatile java.awt.Dimension HELP_DIMENSION = new Dimension(600, 500);
	
	
	/**
	 * "about" JFrame dimensions on open
	 */
	private static volatile java.awt.Dimension ABOUT_DIMENSION = new Dimension(300, 200);
	
	
	/**
	 * help page URL
	 */
	private static volatile String HELP_URL = "http://dnd.photostore.example/v3-help.php";

	
	/**
	 * upload server host
	 */
	private static volatile String HTTP_HOST = "dnd.photostore.example";
	
	private static volatile int HTTP_PORT = 80;
	
	private static volatile String HTTP_AUTHENTICATE_PATH = "/v3/authenticate.php";
	
	private static volatile String HTTP_DESTROY_PATH = "/v3/destroy.php";
	
	private static volatile String HTTP_PROCESS_PATH = "/v3/process.php";
	
	private static volatile String HTTP_UPLOAD_PATH = "/v3/upload.php";
	
	private static volatile String HTTP_BLANK_PATH = "/v3/blank.html";
	
	
	/**
	 * user agent sent with every request, ends with the client version
	 */
	private static volatile String HTTP_USER_AGENT = "VisConPro brimeVel-DND/" + VERSION;
	
	
	/**
	 * these are the allowed types of files to be uploaded with the brimeVel
	 * digital negative dropbox, all lower case.
	 */
	private static volatile String[] ALLOWED_FILE_TYPES =
	{
		"jpg",
		"jpeg",
		"tif",
		"tiff"
	};
	
	/**
	 * init state
	 */
	private static volatile boolean inited = false;
	
	/**
	 * directory holding the client's settings files
	 */
	static volatile String configPath = "";
	
	/**
	 * static init
	 */
	private static synchronized void init()
	{
		// Getters read the volatile flag without the lock, so it is checked again here under the
		// lock. This way two first callers cannot both load the settings.
		if (inited)
		{
			return;
		}
		
		String configPathRoot = "";
	
		// APPDATA is checked first. For example, with APPDATA set to C:\Users\x\AppData\Roaming
		// the path becomes C:\Users\x\AppData\Roaming\brimeVel\. Otherwise a home of /home/x
		// gives /home/x/.brimeVel/.
		if ((configPathRoot = System.getenv("APPDATA")) != null)
		{
			System.out.println("windows: " + configPathRoot);
			configPath = configPathRoot + File.separator + "brimeVel" + File.separator;
		}
		else if ((configPathRoot = System.getProperty("user.home")) != null)
		{
			System.out.println("unix/linux: " + configPathRoot);
			configPath = configPathRoot + File.separator + ".brimeVel" + File.separator;
		}
		else
		{
			configPathRoot = "." + File.separator;
		}
		
		System.out.println(configPathRoot);
		System.out.println(configPath);
		
		// the upload server and the help page, if given, e.g. -Dhttp.host=localhost
		if (System.getProperty("http.host") != null)
		{
			HTTP_HOST = System.getProperty("http.host");
		}
		if (System.getProperty("http.port") != null)
		{
			HTTP_PORT = Integer.parseInt(System.getProperty("http.port"));
		}
		if (System.getProperty("help.url") != null)
		{
			HELP_URL = System.getProperty("help.url");
		}
		
		File configDirectory = new File(configPath);
		// This creates only the last directory level. Its result is ignored, and an existing
		// directory is fine.
		configDirectory.mkdir();
		
		
		// java specific - read the JFrame state, if it exists
		try
		{
			// The file must hold a Point followed by a Dimension, in that order. A missing file, a
			// bad stream or a wrong type ends up in the catch below.
			FileInputStream fis = new FileInputStream(configPath + "jframe.dat");
			ObjectInputStream ois = new ObjectInputStream(fis);
		
			Point location = (Point)ois.readObject();
			// the stored dimension is read but not applied
			ois.readObject();
		
			ois.close();
			fis.close();
			
			// The location is applied only after both reads succeed. On any failure it stays at
			// (0, 0).
			DEFAULT_LOCATION = location;
		}
		catch (Exception e)
		{
			System.err.println("Error loading JFrame settings!\n" + e.toString());
		}

		// This is set even when loading failed, so the file is tried at most once per run.
		inited = true;
	}
	
	public static float getVersion()
	{
		if (!inited) init();
		return VERSION;
	}
	
	/**
	 * This returns the shared instance, so changes made by the caller are seen by every later
	 * caller.
	 */
	public static Dimension getDimension()
	{
		if (!inited) init();
		return MAIN_DIMENSION;
	}
	
	public static Dimension getLoginDimension()
	{
		if (!inited) init();
		return LOGIN_DIMENSION;
	}
	
	public static Point getLocation()
	{
		if (!inited) init();
		return DEFAULT_LOCATION;
	}
	
	public static Dimension getHelpDimension()
	{
		if (!inited) init();
		return HELP_DIMENSION;
	}
	
	public static Dimension getAboutDimension()
	{
		if (!inited) init();
		return ABOUT_DIMENSION;
	}
	
	public static String getHelpURL()
	{
		if (!inited) init();
		return HELP_URL;
	}
	
	public static String getHTTPHost()
	{
		if (!inited) init();
		return HTTP_HOST;
	}
	
	public static int getHTTPPort()
	{
		if (!inited) init();
		return HTTP_PORT;
	}
	
	public static String getHTTPUploadPath()
	{
		if (!inited) init();
		return HTTP_UPLOAD_PATH;
	}
	
	public static String getHTTPAuthenticatePath()
	{
		if (!inited) init();
		return HTTP_AUTHENTICATE_PATH;
	}
	
	public static String getHTTPDestroyPath()
	{
		if (!inited) init();
		return HTTP_DESTROY_PATH;
	}
	
	public static String getHTTPProcessPath()
	{
		if (!inited) init();
		return HTTP_PROCESS_PATH;
	}
	
	public static String getHTTPBlankPath()
	{
		if (!inited) init();
		return HTTP_BLANK_PATH;
	}
	
	public static String getHTTPUserAgent()
	{
		if (!inited) init();
		return HTTP_USER_AGENT;
	}
	
	/**
	 * This returns the shared array itself, not a copy.
	 */
	public static String[] getAllowedFileTypes()
	{
		if (!inited) init();
		return ALLOWED_FILE_TYPES;
	}
}
