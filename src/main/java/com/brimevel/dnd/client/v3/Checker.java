package com.brimevel.dnd.client.v3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Checker implements Runnable{

	private volatile Vector<File> files = null;
	private GUIInterface gui = null;

	public Checker(){}

	public void setGUI(GUIInterface guiInterface){
		this.gui = guiInterface;
	}

	public void setFiles(Vector<File> newFiles){
		this.files = newFiles;
	}

	public void run(){

		try {
			System.out.println("ok! running");
			// This is the list of stats that are to be retrieved for each file
			String toBeRetrieved = "%s,%w,%h,%C,%z,%m,%y,%x,%r,%[exif:xresolution],%[colorspace],%[Exif:Compression],%Q";

			// Get the directory of the identify command, if one is given
			String identify_path = System.getProperty("identify.path");
			System.out.println("identify_path: " + identify_path);

			if (identify_path == null) {
				identify_path = "";
			}

			// the last element is replaced by each file name
			String[] commands_array = {
				 identify_path + "identify",
				 "-format",
				toBeRetrieved + "\\n",
				 "",
			};

			for(int k = 0; k < commands_array.length; k++){
				System.err.println(commands_array[k]);
			}
			boolean is_uploadable = false;

			for(int i = 0; i < files.size(); i ++){

				String fileName = files.get(i).getPath();
				System.out.println(fileName);
				commands_array[3] = fileName;

				gui.changeStatus(i, "Checking...");
				gui.changeConformity(i, "Checking...");

				// identify's warnings go to this program's error output, so a full pipe cannot stall it
				Process child = new ProcessBuilder(commands_array).redirectError(ProcessBuilder.Redirect.INHERIT).start();
				ArrayList<String> lines = new ArrayList<String>();
				InputStream input = child.getInputStream();
				int c;
				String buf = "";

				while((c = input.read()) != -1){
					if(c == '\n'){
						lines.add(buf);
						buf = "";
					}else{
						buf += (char)c;
					}
				}

				input.close();

				for (int j = 0; j < lines.size(); j++) {

					System.out.println(lines.get(j));
					String[] fields = lines.get(j).trim().split(",");
					String[] patterns = toBeRetrieved.split(",");

					HashMap<String, String> values = new HashMap<String,String>();

					for(int k = 0; k < patterns.length; k++){
						String value;
						// leave blank if there is no value for this metadata field
						if( k >= fields.length ){
							value = "";
						}else{
							value = fields[k];
						}
						values.put(patterns[k], value);
					}

					//Check for conformance

					// if any of the values are missing or incorrect, add the failure to this list and
					// continue.
					ArrayList<String> checkErrors = new ArrayList<String>();

					// Validate JPEG or TIFF
					String imageType = values.get("%m");
					if( !( imageType.equals("TIFF") || imageType.equals("JPEG") )){
						checkErrors.add("Image type must be JPEG or TIFF" );
					}

					// Validate 8 bit
					String bitDepth = values.get("%z");
					if( ! ( bitDepth.equals("8") )){
						checkErrors.add("Image must be 8 bits. Found " + bitDepth + " bits" );
					}

					// Compression level
					try{
						int levelCompression = Integer.valueOf(values.get("%Q"));
						if( (levelCompression>0) && (levelCompression < 93 ) && imageType.equals("JPEG")){
							checkErrors.add("JPEG compression level is too great(" + levelCompression + "%). Must be > 95%" );
						}
					}catch(Exception ex){
						System.err.println("Could not find compression level: " + ex.toString());
					}

					// Validate greyscale or RGB
					String colorSpace  = values.get("%r");
					if( !( colorSpace.trim().equals("") || colorSpace.contains("RGB") || colorSpace.contains("Gray") ) ){
						checkErrors.add("Image colorspace must be RGB or Grayscale. Found " + colorSpace );
					}
					
					// Only checked for images that are not TIFF
					String foundResolution = null;
					int foundResolutionInt = 0;
					// Resolution must be 300ppi +- 25
					if( !imageType.equals("TIFF") ){
						
						boolean goodRes = false;
						
						foundResolution = values.get("%[exif:resolution]");
						
						if(foundResolution != null){
							foundResolutionInt = Integer.parseInt(foundResolution);
							if( ! (foundResolutionInt < 275 || foundResolutionInt > 325 )){
								goodRes = true;
							}
						}
						
						if( !goodRes ){
							foundResolution = values.get("%x");
							// split on space
							foundResolution = foundResolution.split(" ")[0];
							// identify may give a fraction (e.g. 299.9 from EXIF); an unreadable value counts as 0
							try{
								foundResolutionInt = (int)Math.round(Double.parseDouble(foundResolution));
							}catch(NumberFormatException ex){
								System.err.println("Could not read resolution: " + ex.toString());
							}
							if( foundResolutionInt < 275 || foundResolutionInt > 325  ){
								checkErrors.add("Image resolution is "  + foundResolution + " ppi. Must be 300 ppi" );									
							}
						}

					}

					int width = Integer.parseInt(values.get("%w"));
					int height = Integer.parseInt(values.get("%h"));

					// Validate size - the shortest edge must be at minimum 1750
					int shortestDim = Math.min(width, height);
					if(shortestDim < 1750){
						checkErrors.add("Shortest image dimension must be at least 1750 px. Found " + width + "x" + height + " px");
					}
					
										
					// minimum number of pixels
					if( ((width * height )  < 4300000) ){
						checkErrors.add("Image must be larger than 4.3 Mpx (megapixels). Found " + (width * height / 1000000) + " Mpx");
					}
					

					// Minimum file size (small files shouldn't be accepted)
					long fileLength = new File(fileName).length();
					long fileLengthKB = Math.abs(fileLength / 1024);
					long fileLengthMB = Math.abs(fileLength / 1048576);
					if(fileLength < 819200 /* 800kB */){
						checkErrors.add("Image too small. Found " + fileLengthKB + " kB");
					}

					// Max file size
					if( fileLength > 104857600 ){
						checkErrors.add("Image should be smaller than 100 MB. Found " + fileLengthMB + " MB" );
					}

					// if there were no errors, set the upload flag
					if( checkErrors.size() == 0 ){
						gui.changeConformity(i, "Validated");
						gui.changeStatus(i, "OK to upload");
						System.out.println(i + " Validated");
						is_uploadable = true;
					}else{
						String errors = "";
						for(int k = 0; k < checkErrors.size(); k++){
							errors += ( k > 0?" | ":"" ) + checkErrors.get(k);
						}
						gui.changeConformity(i, errors);
						gui.changeStatus(i, "Amend file");
						System.out.println(i + " " + errors);
					}
				}
				System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			}
			
			if(is_uploadable){
				gui.setUploadButtonEnabled(true);
			}
			gui.setCheckButtonEnabled(true);			

		}catch(IOException ex){
			System.err.println("oooopss! " + ex.toString());
			gui.setDetail("Files could not be checked: " + ex.getMessage());
			gui.setCheckButtonEnabled(true);
		}

	}
}
