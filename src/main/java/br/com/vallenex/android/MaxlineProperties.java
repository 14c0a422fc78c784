/*
 * Keeps one shared Properties object in a static field. Call startMaxlineProperties first, because
 * getMaxlineProperty dereferences the stored field and throws NullPointerException until then.
 */
package br.com.vallenex.android;

import java.util.Properties;

public class MaxlineProperties {

	private static final String TAG = "MaxlineProperties";
	
	private static Properties properties;
	
	public static void startMaxlineProperties(Properties propriedades){
		properties = propriedades;
	}
	
	public static Properties getMaxlineProperties(){
		return properties;
	}
	
	public static String getMaxlineProperty(String propertyName){
		return properties.getProperty(propertyName);
	}
	
}
