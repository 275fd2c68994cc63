package cn.braverex.ucmap;

import java.util.Vector;

/**
 * One local search result. lat and lon hold the parsed coordinates; the text fields hold the
 * response strings.
 */
public class OpenSourceMapLayer$POI {

	private OpenSourceMapLayer layer;
	public float lat, lon;
	public String title;
	public String address;
	public String city, region, country;

	@SuppressWarnings("rawtypes")
	public Vector phoneNumbers;
	
	@SuppressWarnings("rawtypes")
	public OpenSourceMapLayer$POI(OpenSourceMapLayer layer) {
		this.layer = layer;
		title = null;
		address = null;
		city = region = country = null;
		phoneNumbers = new Vector();
	}
	
	@SuppressWarnings("rawtypes")
	public void clear() {
		title = null;
		address = null;
		city = region = country = null;
		phoneNumbers = new Vector();
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public OpenSourceMapLayer$POI clone() {
		OpenSourceMapLayer$POI duplicate = new OpenSourceMapLayer$POI(this.layer);
		
		duplicate.lon = lon;
		duplicate.lat = lat;
		duplicate.title = title;
		duplicate.address = address;
		duplicate.city = city;
		duplicate.region = region;
		duplicate.country = country;
					
		int count = phoneNumbers.size();

		for(int i = 0; i < count; i++)
			duplicate.phoneNumbers.addElement(phoneNumbers.get(i));
		
		return duplicate;
	}
}
