package com.mitetro.nanobot;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Takes care of the settings.
 */
public class Settings {
	
	private Properties file;
	
	public Settings(File prop) {
		// File Loading
		this.loadFile(prop);
	}
	
	/**
	 * Like Integer.parseInt() but if the String is not a an Integer it will return the default.
	 * 
	 * @param txt text that could be numeric
	 * @param ifNot the value that you would like to set if the text is not numeric
	 * @return the number or the ifNot value
	 */
	public static int stringToInt(String txt, int ifNot) {
		try {
			// Integer.parseInt throws NumberFormatException on null too, so a null txt returns
			// ifNot.
			return Integer.parseInt(txt);
		} catch (NumberFormatException e) {
			return ifNot;
		}
	}
	
	/**
	 * Loads the given file.
	 * 
	 * @param prop the file that you want to have loaded
	 */
	public void loadFile(File prop) {
		try (FileInputStream stream = new FileInputStream(prop)) {
			loadFile(stream);
		} catch (IOException e) {
			// A missing file is only reported, and earlier settings stay in place. On the first
			// load that leaves file null, so every getter returns its default.
			System.out.println("Can't load the file \"" + prop.getName() + "\"");
		}
	}
	
	/**
	 * Loads the settings from the given stream.
	 * 
	 * @param stream the stream that you want to have loaded
	 */
	public void loadFile(InputStream stream) {
		try {
			// A fresh Properties is assigned before reading, so a failed read leaves an empty or
			// partial set rather than the previous values.
			file = new Properties();
			file.load(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True if the file is loaded.
	 * 
	 * @return if the file is loaded
	 */
	public boolean isLoaded() {
		// A file with no entries also counts as not loaded.
		if (file == null) {
			return false;
		} else if (file.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * If something is not loaded or file not valid default result will be used.
	 * 
	 * @return the data in the file or the defaultResult
	 */
	public String getSetting(String key, String defaultResult) {
		if (file != null) {
			return file.getProperty(key, defaultResult);
		} else {
			return defaultResult;
		}
	}
	
	/**
	 * If something is not loaded or file not valid default result will be used.
	 * 
	 * @return the data in the file or the defaultResult
	 */
	public int getSetting(String key, int defaultResult) {
		int give = defaultResult;
		
		if (file != null) {
			// The default is passed as a string so a missing key parses back to it. A non-numeric
			// value also falls back to the default.
			give = stringToInt(file.getProperty(key, defaultResult + ""), defaultResult);
		}
		
		return give;
	}
	
	/**
	 * If something is not loaded or file not valid default result will be used.
	 * 
	 * @return the data in the file or the defultResult
	 */
	public boolean getSetting(String key, boolean defultResult) {
		String d;
		
		if (defultResult) {
			d = "true";
		} else {
			d = "false";
		}
		
		if (file != null) {
			// Only "true" or "false", in any case, are accepted; any other value gives the
			// default.
			if (file.getProperty(key, d).equalsIgnoreCase("true")) {
				return true;
			} else if (file.getProperty(key, d).equalsIgnoreCase("false")) {
				return false;
			}
		}
		
		return defultResult;
	}
}
