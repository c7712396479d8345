package com.brimevel.dnd.client.v3;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/** Handle details of connecting via HTTP as a client transferring images to the server */
public class HTTPClient {
	/** Whether to halt the uploading process */
	private volatile boolean halt = false;
	/** The object to monitor upload progress */
	private HTTPProgressMonitor progressMonitor = null;
	/** The session ID shared with the server */
	private String session_id = null;
	
	/** Check if HTTP connection is posible
	 * @return Whether connection is working at the given HTTP port
	 */
	public static boolean checkConnection() {
		try {
			/* Generate URL */
			URL url = new URL("http://"+Settings.getHTTPHost()+":"+Settings.getHTTPPort()+Settings.getHTTPBlankPath());
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestProperty("User-agent", Settings.getHTTPUserAgent());
			conn.setRequestMethod("HEAD");
			conn.connect();
			
			/* Check response */
			int reply = conn.getResponseCode();
			if(reply == HttpURLConnection.HTTP_OK) {
				return true;
			}else {
				System.err.println("HTTP response code: "+reply);
				return false;
			}
		}catch(Exception e) {
			System.err.println(e);
			return false;
		}
	}
	
	/** Attempt to get authenticated with server
	 * @param username The username for the account
	 * @param password The association password
	 * @throws IOException If authentication went wrong
	 */
	public void authenticate(String username, String password) throws IOException {
		halt = false;
		String data = URLEncoder.encode("username", "UTF-8")+"="+URLEncoder.encode(username, "UTF-8");
		data += "&"+URLEncoder.encode("password", "UTF-8")+"="+URLEncoder.encode(password, "UTF-8");
		
		/* Create connection */
		URL url = new URL("http://"+Settings.getHTTPHost()+":"+Settings.getHTTPPort()+Settings.getHTTPAuthenticatePath());
		URLConnection conn = url.openConnection();
		conn.setRequestProperty("User-agent", Settings.getHTTPUserAgent());
		conn.setDoOutput(true);
		OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
		
		/* Send and receive data */
		writer.write(data);
		writer.flush();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line = reader.readLine();
		writer.close();
		reader.close();
		
		/* Error if no reply code */
		if(line == null) {
			throw new IOException("No Session ID returned");
		}
		
		/* Set session ID */
		session_id = line;
		System.out.println("Session ID received");
	}
	
	/** Upload a single file
	 * @param file The file to upload
	 * @throws IOException If there was an error transferring the file
	 */
	public void upload(File file) throws IOException {
		halt = false;
		
		if(progressMonitor == null) { //Check if there's a progress monitor
			throw new IOException("No progress monitor set");
		}
		 
		String lineEnd = "\r\n"; //HTTP specific CRLF
		String twoHyphens = "--"; //HTTP specific two hyphens
		String boundary = "*****fafjkdsie4rnwrn43rnIUHGFSDGNIU98ni"; //Multipart boundary
		int maxBufferSize = 65536; 
		 
		BufferedInputStream fileInputStream = new BufferedInputStream(new FileInputStream(file)); //Stream for input
		Socket socket = new Socket(Settings.getHTTPHost(), Settings.getHTTPPort()); //Create socket connection
		BufferedOutputStream clientOutputStream = new BufferedOutputStream(socket.getOutputStream()); //Stream for output
		BufferedInputStream clientInputStream = new BufferedInputStream(socket.getInputStream()); //Stream for input
		
		System.out.println("POST "+Settings.getHTTPUploadPath()+" HTTP/1.1");
		clientOutputStream.write(("POST "+Settings.getHTTPUploadPath()+" HTTP/1.1"+lineEnd).getBytes());
		clientOutputStream.write(("Host: "+Settings.getHTTPHost()+lineEnd).getBytes());
		clientOutputStream.write(("User-Agent: "+Settings.getHTTPUserAgent()+lineEnd).getBytes());
		clientOutputStream.write(("Connection: close"+lineEnd).getBytes());
		clientOutputStream.write(("Content-Type: multipart/form-data;boundary="+boundary+lineEnd).getBytes());
		 
		String sessionBody = lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"PHPSESSID\";"+lineEnd + lineEnd + session_id;
		String startFile = lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"upload\";"+" filename=\""+file.getName()+"\""+lineEnd + lineEnd;
		String endBody = lineEnd + twoHyphens + boundary + twoHyphens + lineEnd;

		//The leading CRLF of the session part ends the headers, so it is not counted in the body
		long bodySize = sessionBody.getBytes().length + startFile.getBytes().length + file.length() + endBody.getBytes().length - 2;
		 
		clientOutputStream.write(("Content-Length: "+bodySize+lineEnd).getBytes());
		clientOutputStream.write(sessionBody.getBytes());
		clientOutputStream.write(startFile.getBytes());
		 
		byte[] data = new byte[maxBufferSize];
		int bytesRead;
		long byteCount = 0;
		while ((bytesRead = fileInputStream.read(data)) > 0) {
			if(halt) { //Haltable here
				fileInputStream.close(); //Close input
				clientOutputStream.close(); //Close output
				socket.close(); //Close connection
				throw new IOException("Transfer Canceled");
			}
			clientOutputStream.write(data, 0, bytesRead);
			byteCount += bytesRead;
			progressMonitor.bytesTransferred(byteCount);
			System.out.print(".");
		}
		System.out.println();
		fileInputStream.close(); //Close input
		 
		clientOutputStream.write(endBody.getBytes());
		clientOutputStream.flush();
		if(halt) { //Haltable here
			fileInputStream.close(); //Close input
			clientOutputStream.close(); //Close output
			socket.close(); //Close connection
			throw new IOException("Transfer Canceled");
		}
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(clientInputStream)); //Stream for input
		String line = null;
		while ((line = reader.readLine()) != null) {
			if(halt) { //Haltable here
				fileInputStream.close(); //Close input
				clientOutputStream.close(); //Close output
				reader.close();
				socket.close(); //Close connection
				throw new IOException("Transfer Canceled");
			}
			if(line.equals("HTTP/1.1 500 Internal Error") || line.equals("ERROR-----")) { //Check for an error
				fileInputStream.close(); //Close input
				clientOutputStream.close(); //Close output
				reader.close();
				socket.close(); //Close connection
				throw new IOException("Server Error during upload");
			}
		}
		reader.close();
		clientOutputStream.close(); //Close output
		socket.close(); //Close connection
	}
	
	/** Confirm with the server that the upload for a given file is complete
	 * @param file The file that should have been uploaded
	 * @return The status of the file's upload
	 * @throws IOException If there where problems confirming the upload
	 */
	public String confirmUpload(File file) throws IOException {
		String data = URLEncoder.encode("PHPSESSID", "UTF-8")+"="+URLEncoder.encode(session_id, "UTF-8"); //Encode session details
		data += "&"+URLEncoder.encode("filename", "UTF-8")+"="+URLEncoder.encode(file.getName(), "UTF-8"); //Encode filename of the file
		
		/* Create connection */
		URL url = new URL("http://"+Settings.getHTTPHost()+":"+Settings.getHTTPPort()+Settings.getHTTPProcessPath());
		URLConnection conn = url.openConnection();
		conn.setRequestProperty("User-agent", Settings.getHTTPUserAgent());
		conn.setDoOutput(true);
		OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
		
		/* Send and receive data */
		writer.write(data);
		writer.flush();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line = null;
		String ret = ""; //The return text
		while ((line = reader.readLine()) != null) {
			System.out.println(":"+line);
			ret += line+" "; //Append new line from server
	    }
		reader.close();
		writer.close();
		return ret.trim(); //Return trimmed down text
	}
	
	/** Ask the server to end the session */
	public void quit() throws IOException {
		System.out.println("Ending the session...");
		halt = true;
		if(session_id == null) { //Quit before there was a session
			return;
		}
		String data = URLEncoder.encode("PHPSESSID", "UTF-8")+"="+URLEncoder.encode(session_id, "UTF-8"); //Encode session details
		
		/* Create connection */
		URL url = new URL("http://"+Settings.getHTTPHost()+":"+Settings.getHTTPPort()+Settings.getHTTPDestroyPath());
		URLConnection conn = url.openConnection();
		conn.setRequestProperty("User-agent", Settings.getHTTPUserAgent());
		conn.setDoOutput(true);
		OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
		
		/* Send and receive data */
		writer.write(data);
		writer.flush();
		session_id = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		writer.close();
		reader.close();
	}
	
	/** Set the progress monitor
	 * @param monitor The monitor to use
	 */
	public void setProgressMonitor(HTTPProgressMonitor monitor) {
		progressMonitor = monitor;
	}
	
	/** Cancel the current data transfer */
	public void cancelTransfer() {
		halt = true; //Set the cancel marker
	}
	
	public static void main(String args[]) throws Exception {
		System.out.println(checkConnection());
	}
}
