/*
 * Finds the id of the first region polygon that contains a point, maps a heading in degrees to one
 * of eight arrow codes, and appends timestamped lines to a per-day log file on external storage.
 * Each region arrives as a string map holding a vertex count, up to eight longitude/latitude pairs
 * and an id. writeFile stamps each line through Now, which formats via dateToString. The methods
 * share no state.
 */
package com.yy.navi;

import android.os.Environment;

import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.so.SpatialOperator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 主要包含一些零散的业务方法类
 *
 */
public class UcmapBusiness {

	/**
	 * 取得地点代码
	 */
	public String getDcdm(HashMap<String, HashMap<String, String>> hm,Point p1){
		
		// Stays "0" when the map is empty or no region contains the point.
		String dcdm="0";
		SpatialOperator so = new SpatialOperator();
		// HashMap order decides which region is tested first, so with overlapping regions the
		// returned id depends on that order.
		for(Object o : hm.keySet()){
			
			HashMap<String, String> curHm=hm.get(o);
			// A missing or non-numeric count throws NumberFormatException, as does any missing
			// coordinate read below.
			int vertex_count= Integer.parseInt(curHm.get("vertex_count"));
			
			// One extra slot holds the closing point; e.g. a count of 4 gives 5 points, indices 0
			// to 3 for the vertices and index 4 repeating vertex 1.
			int pointCount=vertex_count+1; 
			LineString lineString1 = new LineString(pointCount,null); 
			
			lineString1.setPoint(0, new Point(Double.parseDouble(curHm.get("vertex1_long")),Double.parseDouble(curHm.get("vertex1_latitude"))));
			if(vertex_count>1){
				lineString1.setPoint(1, new Point(Double.parseDouble(curHm.get("vertex2_long")),Double.parseDouble(curHm.get("vertex2_latitude"))));
			}
			if(vertex_count>2){
				lineString1.setPoint(2, new Point(Double.parseDouble(curHm.get("vertex3_long")),Double.parseDouble(curHm.get("vertex3_latitude"))));
			}
			if(vertex_count>3){
				lineString1.setPoint(3, new Point(Double.parseDouble(curHm.get("vertex4_long")),Double.parseDouble(curHm.get("vertex4_latitude"))));
			}
			if(vertex_count>4){
				lineString1.setPoint(4, new Point(Double.parseDouble(curHm.get("vertex5_long")),Double.parseDouble(curHm.get("vertex5_latitude"))));
			}
			if(vertex_count>5){
				lineString1.setPoint(5, new Point(Double.parseDouble(curHm.get("vertex6_long")),Double.parseDouble(curHm.get("vertex6_latitude"))));
			}
			if(vertex_count>6){
				lineString1.setPoint(6, new Point(Double.parseDouble(curHm.get("vertex7_long")),Double.parseDouble(curHm.get("vertex7_latitude"))));
			}
			if(vertex_count>7){
				lineString1.setPoint(7, new Point(Double.parseDouble(curHm.get("vertex8_long")),Double.parseDouble(curHm.get("vertex8_latitude"))));
			}

			// close the ring with the first vertex
			lineString1.setPoint(vertex_count, new Point(Double.parseDouble(curHm.get("vertex1_long")),Double.parseDouble(curHm.get("vertex1_latitude"))));
						
			LinearRing lr=lineString1.toLinearRing();  
			
			Polygon polygon1 = new Polygon(lr); 
			// The first containing polygon wins and the loop stops.
			boolean b=so.contains(polygon1, p1);
			if(b){
				dcdm=curHm.get("id");
				break;
			}
			
		}
		
		return dcdm;
		
		
	}

	/**
	 * 根据方向确定箭头方向
	 */
	public static int getDireShow(Float direction){
		//1-向上  2-右上  3-向右  4-右下  5-向下  6-左下  7-向左  8-左上
		int direShow=0;
		// A null direction leaves the result at 0, outside the arrow codes 1 to 8.
		if(direction!=null){
			// Sectors are 45 degrees wide, centred on each compass point, with the upper bound
			// inclusive; e.g. 30 falls in (22.5, 67.5] and gives 2, while 350 or 10 gives 1.
			if(direction>337.5f || direction<=22.5f){
				direShow=1;
			}else if(direction>22.5f && direction<=67.5f){
				direShow=2;
			}else if(direction>67.5f && direction<=112.5f){
				direShow=3;
			}else if(direction>112.5f && direction<=157.5f){
				direShow=4;
			}else if(direction>157.5f && direction<=202.5f){
				direShow=5;
			}else if(direction>202.5f && direction<=247.5f){
				direShow=6;
			}else if(direction>247.5f && direction<=292.5f){
				direShow=7;
			}else if(direction>292.5f && direction<=337.5f){
				direShow=8;
			}
		}
		return direShow;
	}
	
    public static void writeFile(String str) {
        try {
        	// mkdir creates only the last directory level.
        	String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/AreaNavi/log";
        	File dirFile = new File(dir);
        	if(!dirFile.exists()){
        		dirFile.mkdir();
        	}
            // One file per calendar day, named in yyyy-MM-dd form.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dstr = sdf.format(new Date(System.currentTimeMillis()));
            File file = new File(dir,dstr+".txt");
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append mode adds to the day's file instead of overwriting it.
            FileWriter out = new FileWriter(file, true);
            BufferedWriter bw = new BufferedWriter(out);
            try {
                bw.write(Now()+"  "+str);
                bw.write("\r\n");
                bw.flush();
            } finally {
                // Closing in finally releases the file even if a write fails; that IOException
                // then reaches the outer catch, which only prints it, so callers never see logging
                // failures.
                bw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
    public static String Now() {
        return dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String dateToString(Date date, String pattern) {
        // A fresh formatter per call means concurrent callers never share one instance; it uses
        // the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }


}
