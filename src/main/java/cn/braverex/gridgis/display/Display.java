/*
 * Draws map geometries and labels onto an Android Canvas through one shared Paint. Map coordinates
 * become screen pixels either point by point through the display transformation or in bulk through
 * pathConverter, whose arrays hold a point count at index 0 followed by x,y pairs. Drawing calls
 * change the paint's color, style, width, shader and path effect, and later calls see whatever
 * settings were left. Labels avoid overlap by testing and marking rectangles in screenGrid; the
 * tableIndex variant of label also records placed labels in labelCache, so clearGrid with offsets
 * can shift, redraw or drop them after the view moves. Batched line drawing is only put on the
 * canvas by flushPending.
 */
package cn.braverex.gridgis.display;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.IPolygon;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.indexing.GridID;
import cn.braverex.gridgis.indexing.ScreenGrid;
import cn.braverex.gridgis.util.Image;
import cn.braverex.gridgis.util.LineStyle;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public final class Display implements IDisplay {
	/**
	 * Text size in pixels given to the paint by the constructor; setLabelSize later replaces it
	 * with a scaled value.
	 */
	public static int DEFAULT_FONT_SIZE = 16;
	/**
	 * Occupancy grid for label collision: getGrid tests whether a screen rectangle is taken and
	 * setGrid(true, ...) marks it. It is created in setDisplayTransformation, so that call has to
	 * come before any labelling or clearGrid call.
	 */
	private ScreenGrid screenGrid;
	private Canvas canvas;
	/**
	 * Single Paint shared by every drawing and labelling method; settings left by one call carry
	 * into the next, so a method that depends on a setting has to set it first.
	 */
	private Paint paint;
	private DisplayTransformation displayTransformation;
	/**
	 * labelColor colors label text; textHeight is the square cell size used for label boxes and
	 * character cells; textGap, a quarter of it, separates the two lines of a two-line label;
	 * labelSpacing is the step in path nodes between characters laid along a line.
	 */
	private int labelColor, textHeight,labelSpacing,textGap;
	/**
	 * Device size in pixels plus two sets of bounds derived from textHeight: grid* is the screen
	 * inset by half a cell and ext* the screen grown by half a cell. clearGrid with offsets uses
	 * the first to find labels that lay inside and the second to find labels still partly visible.
	 */
	private int deviceWidth, deviceHeight,gridMinX,gridMaxX,gridMinY,gridMaxY,extMinX,extMaxX,extMinY,extMaxY;
	/**
	 * Batch buffers for batchPolyline and batchPolylineAlt: up to 100 paths and 1000 points (2000
	 * floats) are held before they are drawn in one call.
	 */
	private Path[] pendingPaths = new Path[100];
	private int pendingPathCount = 0;
	private float[] pendingPoints = new float[2000];
	private int pendingPointCount = 0;
	/**
	 * Converts whole line strings to screen float arrays, working from the transformation loaded
	 * by beginDraw.
	 */
	private NewDisplayTransformation pathConverter;
	/**
	 * Color of the one-pixel halo drawn behind label text.
	 */
	private int labelShadowColor=-1;
	/**
	 * Placement mode for point labels; 2 centres the text below the point, any other value tries
	 * the right side and then the left side.
	 */
	private int labelLocation=0;
	/**
	 * Reused by fillGrid as the output of each map-to-screen conversion, so no point object is
	 * created per feature.
	 */
	private IPoint tempPoint=new Point();
	
	/**
	 * Maps a layer's tableIndex to a Hashtable from feature oid to the LabelElement placed for it;
	 * filled by label with tableIndex, emptied table by table by clearGrid() and pruned by
	 * clearGrid with offsets.
	 */
	private Hashtable labelCache=new Hashtable();
	
    /**
     * Tile origin offset in pixels for the bitmap shader of the SVG polygon fill; static, so one
     * value applies to every Display.
     */
    public static int OffsetX,OffsetY;

	public Display(Canvas dc, IDisplayTransformation dt) {
		
		canvas=dc;
		displayTransformation = (DisplayTransformation)dt;
		
		paint = new Paint(0);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);

		// setFlags replaces the flag set given to the constructor, leaving only anti-aliasing on.
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(DEFAULT_FONT_SIZE);

		// The converter holds no transformation until beginDraw loads one.
		pathConverter = new NewDisplayTransformation();
	}
	
	@Override
	public final void DrawCross(IPoint centerPoint){
		// Draws a plus sign with 5-pixel arms; the point is used as screen coordinates directly,
		// without the display transformation.
		paint.setColor(-0x10000);
		canvas.drawLine((int) centerPoint.getX()-5, (int) centerPoint.getY(), (int) centerPoint.getX()+5,
				(int) centerPoint.getY(), paint);
		canvas.drawLine((int) centerPoint.getX(), (int) centerPoint.getY()-5, (int)centerPoint.getX(), (int) centerPoint.getY()+5, paint);
	}
	
	@Override
	public final void DrawImage(IPoint centerPoint,Image image)
	{
		IPoint p=new Point();
		// The image is drawn with its bottom-left corner at the converted point, because its top
		// edge is moved up by the image height.
		displayTransformation.fromMapPoint(centerPoint, p);
		image.draw(canvas, (int)p.getX(), (int)p.getY()-image.getHeight(), paint);
	}
	
	@Override
	public final void DrawImageNoTrans(int x,int y,Image image)
	{
		// x and y are already screen pixels; as in DrawImage, the image's bottom-left corner lands
		// on them.
		image.draw(canvas, x, y-image.getHeight(), paint);
	}
	
	@Override
	public final void DrawImagePoint(IGeometry point, IPictureMarkerSymbol imageMarker){
		// Geometry code 8 is handled as a MultiPoint and drawn member by member through recursion;
		// after that only code 1 is drawn and any other type is ignored.
		if(point.getGeometryType()==8){
			MultiPoint pointSet=(MultiPoint)point;
			for(int i=0;i<pointSet.getNumGeometries();i++){
				DrawImagePoint(pointSet.getGeometry(i),imageMarker);
			}
		}else{
			if(point.getGeometryType()!=1) return;
			IPoint dp1=new Point();
			displayTransformation.fromMapPoint((IPoint)point, dp1);
			// Only a MarkerSymbol carries offsets; they are added in pixels after the
			// transformation, and the picture is then centred on the shifted point.
			if(imageMarker instanceof MarkerSymbol){
				if(((MarkerSymbol)imageMarker).getXOffset()!=0){
					dp1.setX(dp1.getX()+((MarkerSymbol) imageMarker).getXOffset());
				}
				if(((MarkerSymbol)imageMarker).getYOffset()!=0){
					dp1.setY(dp1.getY()+((MarkerSymbol) imageMarker).getYOffset());
				}
			}
			
			imageMarker.getPicture().draw(canvas, (int)dp1.getX()-imageMarker.getPicture().getWidth()/2,
					(int)dp1.getY()-imageMarker.getPicture().getHeight()/2, paint);
		}
	}
	
	@Override
	public final void DrawImagePoint(IGeometry point, Image image){
		if(point.getGeometryType()==8){
			MultiPoint pointSet=(MultiPoint)point;
			for(int i=0;i<pointSet.getNumGeometries();i++){
				DrawImagePoint(pointSet.getGeometry(i),image);
			}
		}else{
			// Same flow as the picture-marker overload, but with a bare Image that is centred on
			// the point without offsets.
			if(point.getGeometryType()!=1) return;
			IPoint dp1=new Point();
			displayTransformation.fromMapPoint((IPoint)point, dp1);
			
			image.draw(canvas, (int)dp1.getX()-image.getWidth()/2,
					(int)dp1.getY()-image.getHeight()/2, paint);
		}
	}
	
	@Override
	public final void DrawPoint(IGeometry point, IMarkerSymbol markerSymbol) {
		// Multipoints recurse; any other geometry is treated as a single IPoint.
		if(point.getGeometryType()==8){
			MultiPoint pointSet=(MultiPoint)point;
			for(int i=0;i<pointSet.getNumGeometries();i++){
				DrawPoint(pointSet.getGeometry(i),markerSymbol);
			}
		}else{
			IPoint dp1=new Point();
			displayTransformation.fromMapPoint((IPoint)point, dp1);
			
			if(markerSymbol.getXOffset()!=0){
				dp1.setX(dp1.getX()+markerSymbol.getXOffset());
			}
			if(markerSymbol.getYOffset()!=0){
				dp1.setY(dp1.getY()+markerSymbol.getYOffset());
			}
			// Draws a filled circle of diameter getSize in the symbol color, then a 1-pixel
			// outline of the same circle in a fixed outline color, and leaves the paint in FILL
			// style for the next call.
			paint.setColor(markerSymbol.getColor());
			final float radius=markerSymbol.getSize()/2.0F;
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle((float)dp1.getX(), (float)dp1.getY(), radius, paint);
			paint.setColor(-8388480);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			canvas.drawCircle((float)dp1.getX(), (float)dp1.getY(), radius, paint);
			paint.setStyle(Paint.Style.FILL);
		}
	}
	
	@Override
	public final void DrawPolygon(IGeometry polygon, IFillSymbol fillSymbol)
	{
		// Code 10 is treated as a MultiPolygon and each member polygon is drawn with the same
		// symbol.
		if(polygon.getGeometryType()==10){
			MultiPolygon polygonSet=(MultiPolygon)polygon;
			for(int i=0;i<polygonSet.getNumGeometries();i++){
				DrawPolygon(polygonSet.getGeometry(i),fillSymbol);
			}
		}else{
			IPolygon poly=(IPolygon)polygon;
			LineString poly1 = (LineString) (poly.getExteriorRing());

			this.paint.setColor(fillSymbol.getColor());
			this.paint.setStyle(Paint.Style.FILL);
			{
				// fs[0] is the point count and point i sits at fs[2i+1], fs[2i+2]. An exterior
				// ring of three or more screen points becomes a closed path; fewer are drawn as
				// one dot at the first coordinate.
				float[] fs=this.pathConverter.toScreenPoints(poly1);
				int len=(int)fs[0];
				if (len>2) {
					Path pa=new Path();
					pa.moveTo(fs[1], fs[2]);
					for(int i=1;i<len;i++){
						pa.lineTo(fs[(i<<1)+1], fs[(i<<1)+2]);
					}
					pa.close();
					// With holes the fill type becomes even-odd, so the interior rings appended to
					// the same path are cut out of the fill instead of painted over; holes with
					// fewer than two screen points are skipped.
					if(poly.getNumInteriorRing()>0){
						pa.setFillType(Path.FillType.EVEN_ODD);
						for(int h=0;h<poly.getNumInteriorRing();h++){
							LineString interiorRing=(LineString) poly.getInteriorRing(h);
							float[] fs1=this.pathConverter.toScreenPoints(interiorRing);
							int len1=(int)fs1[0];
							if (len1>1) {
								pa.moveTo(fs1[1], fs1[2]);
								for(int i=1;i<len1;i++){
									pa.lineTo(fs1[(i<<1)+1], fs1[(i<<1)+2]);
								}
								pa.close();
							}
						}
					}
					canvas.drawPath(pa, this.paint);
				} else {
					this.canvas.drawPoint(fs[1], fs[2],paint);
				}
			}
			// The outline is stroked separately, ring by ring, through DrawPolyline, which
			// switches the paint to STROKE with the outline's color and width; it is skipped when
			// there is no outline or its width is 0 or less.
			if (fillSymbol.getOutline()!=null&&fillSymbol.getOutline().getWidth()>0) {
				this.DrawPolyline((LineString) (poly.getExteriorRing()), fillSymbol.getOutline());
				for (int i2 = 0; i2 < poly.getNumInteriorRing(); i2++) {
					this.DrawPolyline((LineString) (poly.getInteriorRing(i2)),  fillSymbol.getOutline());
				}
		
			}
		}
	}
	
	@Override
	public final void DrawPolygon(IGeometry polygon, SVGFillSymbol fillSymbol) {
		if(polygon.getGeometryType()==10){
			MultiPolygon polygonSet=(MultiPolygon)polygon;
			for(int i=0;i<polygonSet.getNumGeometries();i++){
				DrawPolygon(polygonSet.getGeometry(i),fillSymbol);
			}
		}else{
			IPolygon poly=(IPolygon)polygon;
			LineString poly1 = (LineString) (poly.getExteriorRing());
			
			// The SVG image tiles the fill in both directions; the local matrix moves the tile
			// origin by OffsetX and OffsetY pixels.
			BitmapShader shader = new BitmapShader(fillSymbol.getSVGImage().getBitmap(), 
					Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);    
			Matrix matrix = new Matrix();    
			matrix.postTranslate(OffsetX, OffsetY);    
			shader.setLocalMatrix(matrix);    
			this.paint.setShader(shader);    
	
			this.paint.setStyle(Paint.Style.FILL);
			
			{
				float[] fs=this.pathConverter.toScreenPoints(poly1);
				int len=(int)fs[0];
				if (len>2) {
					Path pa=new Path();
					pa.moveTo(fs[1], fs[2]);
					for(int i=1;i<len;i++){
						pa.lineTo(fs[(i<<1)+1], fs[(i<<1)+2]);
					}
					pa.close();
					if(poly.getNumInteriorRing()>0){
						pa.setFillType(Path.FillType.EVEN_ODD);
						for(int h=0;h<poly.getNumInteriorRing();h++){
							LineString interiorRing=(LineString) poly.getInteriorRing(h);
							float[] fs1=this.pathConverter.toScreenPoints(interiorRing);
							int len1=(int)fs1[0];
							if (len1>1) {
								pa.moveTo(fs1[1], fs1[2]);
								for(int i=1;i<len1;i++){
									pa.lineTo(fs1[(i<<1)+1], fs1[(i<<1)+2]);
								}
								pa.close();
							}
						}
					}
					canvas.drawPath(pa, this.paint);
				} else {
					this.canvas.drawPoint(fs[1], fs[2],paint);
				}
			}
			// The shader has to be cleared before the outline, since DrawPolyline sets only color,
			// style and width and would otherwise paint the outline with the bitmap pattern.
			this.paint.setShader(null);
			if (fillSymbol.getOutline()!=null&&fillSymbol.getOutline().getWidth()>0) {
				this.DrawPolyline((LineString) (poly.getExteriorRing()), fillSymbol.getOutline());
				for (int i2 = 0; i2 < poly.getNumInteriorRing(); i2++) {
					this.DrawPolyline((LineString) (poly.getInteriorRing(i2)),  fillSymbol.getOutline());
				}
		
			}
		}
	}
	
	@Override
	public final void DrawPolyline(IGeometry polyline, ILineSymbol lineSymbol) {
		// Code 12 is a MultiLineString and each part recurses; anything else is cast to
		// LineString.
		if(polyline.getGeometryType()==12){
			MultiLineString polylineSet=(MultiLineString)polyline;
			for(int i=0;i<polylineSet.getNumGeometries();i++){
				DrawPolyline(polylineSet.getGeometry(i),lineSymbol);
			}
		}else{
			LineString poly1 = (LineString) polyline;
			this.paint.setColor(lineSymbol.getColor());
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setStrokeWidth(lineSymbol.getWidth());
			{
				// A line needs two screen points to form a path; a one-point result is drawn as a
				// dot. A path effect already on the paint applies here, which DrawSimpleline
				// relies on for its dashed styles.
				float[] fs=this.pathConverter.toScreenPoints(poly1);
				int len=(int)fs[0];
				if (len>1) {
					Path pa=new Path();
					pa.moveTo(fs[1], fs[2]);
					for(int i=1;i<len;i++){
						pa.lineTo(fs[(i<<1)+1], fs[(i<<1)+2]);
					}
					
					canvas.drawPath(pa, this.paint);
				} else {
					this.canvas.drawPoint(fs[1], fs[2],paint);
				}
			}
		}
	}
	
	@Override
	public final void	DrawPolyline(IGeometry polyline, MarkerLineSymbol markerLineSymbol){
		
		if(polyline.getGeometryType()==12){
			MultiLineString polylineSet=(MultiLineString)polyline;
			for(int i=0;i<polylineSet.getNumGeometries();i++){
				DrawPolyline(polylineSet.getGeometry(i),markerLineSymbol);
			}
		}else{
			// Only codes 3 and 4 are drawn as a single line here; other types are ignored.
			if(polyline.getGeometryType()==3||polyline.getGeometryType()==4){
				LineString poly1 = (LineString) polyline;
				float[] fs = this.pathConverter.toScreenPoints(poly1);
				int len=(int) fs[0];
				if (len > 1) {
					int pointNum = (int) fs[0] - 1;
					double len1 = 0;
					for (int i = 0; i < pointNum; i++) {
						len1 = len1 + Arithmetic.Distance(fs[(i << 1) + 1],
								fs[(i << 1) + 2], fs[(i << 1) + 3],
								fs[(i << 1) + 4]);
					}
					double markerInterval = markerLineSymbol.getInterval();
					WeightedPoint[] pp = new WeightedPoint[(int) (len1 / markerInterval) + 2];
					// flen is the distance from the start of the current segment to its next
					// marker; it starts at the symbol's offset and the remainder is carried past
					// each vertex. Example: segment length 25, interval 10, offset 3 puts markers
					// at 3, 13 and 23; flen reaches 33 and 8 carries into the next segment.
					double flen = markerLineSymbol.getOffset();
					int count = 0;
					for (int i = 0; i < (int) fs[0] - 1; i++) {
						double len2 = Arithmetic.Distance((double) fs[(i << 1) + 1], fs[(i << 1) + 2], fs[(i << 1) + 3], fs[(i << 1) + 4]);
						// dx holds the unit step in screen y and dy the unit step in screen x,
						// which is how DX and DY below use them.
						double dx = (fs[(i << 1) + 4] - fs[(i << 1) + 2]) / len2;
						double dy = (fs[(i << 1) + 3] - fs[(i << 1) + 1]) / len2;
						// Segment direction in degrees from its slope; atan only covers -90 to 90,
						// so 180 is added when the segment runs toward larger x to tell the two
						// directions apart. The angle travels with each marker as its weight.
						float a1 = (float) (Math.atan((fs[(i << 1) + 4] - fs[(i << 1) + 2])/ (fs[(i << 1) + 3] - fs[(i << 1) + 1])) * 180 /Math.PI);
						if (fs[(i << 1) + 3] > fs[(i << 1) + 1]) {
							a1 = a1 + 180F;
						}
						// place a marker every markerInterval pixels along this segment
						while (flen < len2) {
							double DX = dy * flen + fs[(i << 1) + 1];
							double DY = dx * flen + fs[(i << 1) + 2];
							pp[count] = new WeightedPoint(this, DX, DY, a1);
							flen = flen +markerInterval;
							count++;
						}
						flen = flen - len2;
					}
					 // Markers are drawn by symbol kind: picture markers, circle markers, or each
					 // layer of a MultiLayerSymbol. With getRotateMarker set, each marker's angle
					 // is set to minus the segment angle for its draw and the symbol's own angle
					 // is put back afterwards, so the caller's symbol keeps its angle.
					 ISymbol markerSymbol=markerLineSymbol.getMarker();
					 if(markerSymbol instanceof IPictureMarkerSymbol){
						 IPictureMarkerSymbol markerSymbol1=(IPictureMarkerSymbol)markerSymbol;
						 if(markerLineSymbol.getRotateMarker()){
							 // The rotated picture path casts the picture marker to MarkerSymbol
							 // to reach getAngle and setAngle.
							 MarkerSymbol markerSymbol2=(MarkerSymbol)markerSymbol;
							 float angle=markerSymbol2.getAngle();
							 for (int i = 0; i < count; i++) {
						  		 markerSymbol2.setAngle(-pp[i].weight);
						  		 drawPictureMarker((float)pp[i].x, (float)pp[i].y,markerSymbol1);
							 }
							 markerSymbol2.setAngle(angle);
						 }else{
							 for (int i = 0; i < count; i++) {
								 drawPictureMarker((float)pp[i].x, (float)pp[i].y,markerSymbol1);
							 }
						}
					 }else if(markerSymbol instanceof MarkerSymbol){
						 MarkerSymbol markerSymbol1=(MarkerSymbol)markerSymbol;
						 if(markerLineSymbol.getRotateMarker()){
							 float angle=markerSymbol1.getAngle();
							 for (int i = 0; i < count; i++) {
						  		 markerSymbol1.setAngle(-pp[i].weight);
						  		 drawMarker((float)pp[i].x, (float)pp[i].y,markerSymbol1);
							 }
							 markerSymbol1.setAngle(angle);
						 }else{
							 for (int i = 0; i < count; i++) {
								 drawMarker((float)pp[i].x, (float)pp[i].y,markerSymbol1);
							 }
						 }
					 }else{
						 // A marker of neither kind is cast to MultiLayerSymbol, each of whose
						 // layers has to be a MarkerSymbol; every layer is drawn at one position
						 // before moving to the next.
						 MultiLayerSymbol multiMarkerSymbol=(MultiLayerSymbol)markerSymbol;
						 for (int i = 0; i < count; i++){
							 int symbolCount=multiMarkerSymbol.getSymbolCount();
							 for(int s=0;s<symbolCount;s++){
								 MarkerSymbol symbol2=(MarkerSymbol)multiMarkerSymbol.getSymbol(s);
								 if(markerLineSymbol.getRotateMarker()){
									 float tempangle=symbol2.getAngle();
									 symbol2.setAngle(-pp[i].weight);
									 if(symbol2 instanceof IPictureMarkerSymbol){
										 drawPictureMarker((float)pp[i].x, (float)pp[i].y,(IPictureMarkerSymbol)symbol2);
									 }else{
										 drawMarker((float)pp[i].x, (float)pp[i].y,symbol2);
									 }
									 symbol2.setAngle(tempangle);
								 }else{
									 if(symbol2 instanceof IPictureMarkerSymbol){
										 drawPictureMarker((float)pp[i].x, (float)pp[i].y,(IPictureMarkerSymbol)symbol2);
									 }else{
										 drawMarker((float)pp[i].x, (float)pp[i].y,symbol2);
									 }
								 }
							 }
						} 
					}
				} else {
					this.canvas.drawPoint(fs[1], fs[2],paint);
				}
			}
		}
	}
	
	/**
	 * Screen-space form of DrawPoint used for line markers: adds the symbol offsets, then draws
	 * the filled circle and its outline, leaving the paint in FILL style; this method does not
	 * read the symbol's angle.
	 */
	private final void drawMarker(float x,float y,IMarkerSymbol markerSymbol)
	{
		x=x+markerSymbol.getXOffset();
		y=y+markerSymbol.getYOffset();
		paint.setColor(markerSymbol.getColor());
		final float radius=markerSymbol.getSize()/2.0F;
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(x, y, radius, paint);
		paint.setColor(-8388480);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		canvas.drawCircle(x, y, radius, paint);
		paint.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * x and y are already pixels; any MarkerSymbol offsets are added and the picture is centred on
	 * the result.
	 */
	private final void drawPictureMarker(float x,float y,IPictureMarkerSymbol imageMarker)
	{
		if (imageMarker instanceof MarkerSymbol) {
			if (((MarkerSymbol) imageMarker).getXOffset() != 0) {
				x = x + ((MarkerSymbol) imageMarker).getXOffset();
			}
			if (((MarkerSymbol) imageMarker).getYOffset() != 0) {
				y = y + ((MarkerSymbol) imageMarker).getYOffset();
			}
		}

		imageMarker.getPicture().draw(canvas, x - imageMarker.getPicture().getWidth()/2,
				y - imageMarker.getPicture().getHeight()/2, paint);
	}

	/**
	 * Strokes a line string with the paint exactly as it is currently set; DrawSimpleline style 1
	 * calls it twice over the same line with different settings.
	 */
	private final void drawLinePath(LineString line){
		float[] fs=pathConverter.toScreenPoints(line);
		int len=(int)fs[0];
		if(len>1){
			Path p=new Path();
			p.moveTo(fs[1], fs[2]);
			for(int i=1;i<len;i++){
				p.lineTo(fs[(i<<1)+1], fs[(i<<1)+2]);
			}
			this.canvas.drawPath(p, paint);
		}else{
			this.canvas.drawPoint(fs[1], fs[2],paint);
		}
	}
	
	@Override
	public final void DrawRectangle(IEnvelope envelope, ISymbol symbol) {
		// Line symbols give a stroked rectangle and fill symbols a filled one; any other symbol
		// draws nothing. The transformed corners are truncated to whole pixels.
		if(symbol instanceof ILineSymbol){
			ILineSymbol lineSymbol=(ILineSymbol)symbol;
			this.paint.setColor(lineSymbol.getColor());
			this.paint.setStyle(Paint.Style.STROKE);
			Envelope env=new Envelope();
			displayTransformation.TransformRect( envelope, env, false);
			canvas.drawRect((int)env.getXMin(),(int)env.getYMin(), (int)(env.getXMax()), (int)(env.getYMax()), paint);
			this.paint.setStyle(Paint.Style.FILL);
		}else if(symbol instanceof IFillSymbol){
			IFillSymbol fillSymbol=(IFillSymbol)symbol;
			paint.setColor(fillSymbol.getColor());
			Envelope env=new Envelope();
			displayTransformation.TransformRect( envelope, env, false);
			canvas.drawRect((int)env.getXMin(),(int)env.getYMin(), (int)(env.getXMax()), (int)(env.getYMax()), paint);
		}
	}

	@Override
	public final void DrawSimpleline(IGeometry polyline,ISimpleLineSymbol simpleLineSymbol) {
		// Multiparts recurse; only codes 3 and 4 are drawn, with the look chosen by getStyle. A
		// style value without a case draws nothing.
		if(polyline.getGeometryType()==12){
			MultiLineString polylineSet=(MultiLineString)polyline;
			for(int i=0;i<polylineSet.getNumGeometries();i++){
				DrawSimpleline(polylineSet.getGeometry(i),simpleLineSymbol);
			}
		}else{
			if(polyline.getGeometryType()==3||polyline.getGeometryType()==4){
				switch (simpleLineSymbol.getStyle()) {
				case 0: {
					// Style 0 draws a casing: the path stroked width+2 pixels wide in getColor2,
					// then width pixels in getColor on top, leaving a one-pixel border on each
					// side.
					ILineSymbol sls = (ILineSymbol) simpleLineSymbol;
					int width = (int)sls.getWidth();
					LineString poly1=(LineString)polyline;
					
					float[] fs=this.pathConverter.toScreenPoints(poly1);
					int len=(int)fs[0];
					if (len>1) {
						Path pa=new Path();
						pa.moveTo(fs[1], fs[2]);
						for(int i=1;i<len;i++){
							pa.lineTo(fs[(i<<1)+1], fs[(i<<1)+2]);
						}
						this.paint.setStyle(Paint.Style.STROKE);
						this.paint.setStrokeWidth(width + 2);
						this.paint.setColor(simpleLineSymbol.getColor2());
						canvas.drawPath(pa, this.paint);
						this.paint.setStrokeWidth(width);
						this.paint.setColor(sls.getColor());
						canvas.drawPath(pa, this.paint);
					} else {
						paint.setColor(simpleLineSymbol.getColor2());
						this.canvas.drawPoint(fs[1], fs[2],paint);
					}
					
					break;
				}
				case 1: {
					ILineSymbol sls = (ILineSymbol) simpleLineSymbol;
					int width = (int)sls.getWidth();
					// Style 1 needs a width of at least 3 so that the dashed inner pass, width-2
					// pixels wide, stays visible; the solid pass in the line color goes down first
					// and the 12-on, 12-off pass in color -1 over it.
					if (width < 3){
						break;
					}
					int pointNum = ((LineString)polyline).getNumPoints() - 1;
					if (pointNum <= 0) {
						break;
					}
					this.paint.setStyle(Paint.Style.STROKE);
					this.paint.setColor(sls.getColor());
					this.paint.setStrokeWidth(width);
					
					this.drawLinePath((LineString)polyline);
					
					this.paint.setColor(-1);
					this.paint.setStrokeWidth(width - 2);

					DashPathEffect dpe=new DashPathEffect(new float[]{12,12}, 1);
					this.paint.setPathEffect(dpe);

					this.drawLinePath((LineString)polyline);

					this.paint.setPathEffect(null);
					break;
				}
				case 2: {
					// Styles 2 and 3 only set a dash pattern and hand off to DrawPolyline, which
					// keeps the path effect; the cast requires the symbol to be a LineSymbol. The
					// effect is cleared afterwards so later draws are solid.
					DashPathEffect dpe=new DashPathEffect(new float[]{10,6,2,6}, 1);
					this.paint.setPathEffect(dpe);
					
					DrawPolyline(polyline, (LineSymbol) simpleLineSymbol);
					
					this.paint.setPathEffect(null);
					break;
				}
				case 3: {
					DashPathEffect dpe=new DashPathEffect(new float[]{8,6,8,6}, 1);
					this.paint.setPathEffect(dpe);
					
					DrawPolyline(polyline, (LineSymbol) simpleLineSymbol);
					
					this.paint.setPathEffect(null);
					break;
				}
				case 5:
				{
					// Styles 5 and 4 draw twice: a dotted pass with the symbol width forced to 5,
					// then a solid pass at the symbol's own width. The width is changed on the
					// symbol object itself, so it has to be restored, as done here, before the
					// solid pass.
					this.paint.setColor(((LineSymbol)simpleLineSymbol).getColor());
					DashPathEffect dpe=new DashPathEffect(new float[]{1,9}, 1);
					this.paint.setPathEffect(dpe);
					
					ILineSymbol dashlineSymbol=(ILineSymbol) simpleLineSymbol;
					float width=dashlineSymbol.getWidth();
					dashlineSymbol.setWidth(5);
					DrawPolyline(polyline, dashlineSymbol);
					
					this.paint.setPathEffect(null);
					dashlineSymbol.setWidth(width);
					DrawPolyline(polyline, dashlineSymbol);
					break;
				}
	
				case 4:
				{
					this.paint.setColor(((LineSymbol)simpleLineSymbol).getColor());
					DashPathEffect dpe=new DashPathEffect(new float[]{1,1.5f,1,15}, 1);
					this.paint.setPathEffect(dpe);
					
					ILineSymbol dashlineSymbol=(ILineSymbol) simpleLineSymbol;
					float width=dashlineSymbol.getWidth();
					dashlineSymbol.setWidth(5);
					DrawPolyline(polyline, dashlineSymbol);
					
					this.paint.setPathEffect(null);
					dashlineSymbol.setWidth(width);
					DrawPolyline(polyline, dashlineSymbol);
					break;
				}
				case 6:
				{
					LineString poly1 = (LineString) (polyline);
					float[] fs = this.pathConverter.toScreenPoints(poly1);
					int len = (int) fs[0];
					if (len > 1) {
						float fs1[] = new float[len << 1];
						float fs2[] = new float[len << 1];
						computeOffsetLines( fs, len,  fs1, fs2, 2);
						this.paint.setColor(((LineSymbol)simpleLineSymbol).getColor());
						this.paint.setStyle(Paint.Style.STROKE);
						DashPathEffect dpe = new DashPathEffect(new float[]{1,5}, 1);
						this.paint.setPathEffect(dpe);
						this.paint.setStrokeWidth(4);

						drawPointArray(fs1);
				
						dpe = new DashPathEffect(new float[] { 7, 11 }, 1);
						this.paint.setPathEffect(dpe);
						drawPointArray(fs2);
						this.paint.setPathEffect(null);
						this.paint.setStrokeWidth(1);
						drawPolyline(fs);
					} else {
						this.canvas.drawPoint(fs[1], fs[2],paint);
					}
				}
				}
			}
		}
	}

	/**
	 * Reads the converter layout (count at fs[0], then x,y pairs) and strokes all points as one
	 * open path; unlike drawLinePath it has no one-point fallback, so callers check the count
	 * first.
	 */
	private void drawPolyline(float[] fs){
	
		Path pa=new Path();
		pa.moveTo(fs[1], fs[2]);
		for(int i=1;i<(int)fs[0];i++){
			pa.lineTo(fs[(i<<1)+1], fs[(i<<1)+2]);
		}
		canvas.drawPath(pa, this.paint);
	}
	
	/**
	 * Reads a plain x,y array with no count header, as produced by computeOffsetLines, and strokes
	 * every pair; the whole array length is used, so the array has to be exactly filled.
	 */
	private final void drawPointArray(float[] fs2){
		Path pa=new Path();
		pa.moveTo(fs2[0], fs2[1]);
		for(int i=1;i<fs2.length/2;i++){
			pa.lineTo(fs2[(i<<1)], fs2[(i<<1)+1]);
		}
		canvas.drawPath(pa, this.paint);
	}
	
	/**
	 * Computes the two polylines running on either side of the screen polyline fs
	 * at a distance of offsetValue; pointCount is the number of points in fs.
	 */
	private static void computeOffsetLines(float[] fs, int pointCount,
			float[] fs1, float[] fs2, int offsetValue) {

		// Each vertex gets one point in fs1 and one in fs2: the first and last from the
		// perpendicular of their own segment, the ones between from the bisector of the two
		// segments meeting there. A cross-product sign test puts points on the same side of the
		// line into fs1, keeping fs1 and fs2 as two consistent parallel lines.
		int last = pointCount - 1;
		// ini keeps the slope angle of the previous segment so a middle vertex can combine it with
		// the next segment's angle.
		double ini = 0;
		int int1 = 0;
		int int2 = 0;
		for (int i = 0; i < last; i++) {
			double ini1;
			if (i == 0) {
				float x2 = fs[(i << 1) + 1];
				float y2 = fs[(i << 1) + 2];
				float x3 = fs[((i + 1) << 1) + 1];
				float y3 = fs[((i + 1) << 1) + 2];
				// A vertical segment is nudged by 0.0001 in x so the slope division feeding atan
				// is never by zero.
				if (x2 == x3){
					x2 = x2 + 0.0001f;
				}
				float dx = x2 - x3;
				float dy = y2 - y3;
				// (vx, vy) is the segment's unit normal scaled to offsetValue. Example: from (0,0)
				// to (10,0) with offset 2 gives vx 0 and vy 2, so candidates (0,2) and (0,-2); the
				// side test sends (0,-2) to fs1 and (0,2) to fs2, and the end vertex likewise
				// gives (10,-2) and (10,2).
				double len = Math.sqrt(dx * dx + dy * dy);
				float nx = x3 - x2;
				double vx = dy / len * offsetValue;
				double vy = offsetValue * (nx / len);
				float cx = (float) (x2 + vx);
				float cy = (float) (y2 + vy);
				float cx2 = (float) (x2 - vx);
				float cy2 = (float) (y2 - vy);
				if ((cx - x2) * (y3 - y2) - (cy - y2) * nx > 0.0) {
					fs1[(int1 << 1)] = cx;
					fs1[(int1 << 1) + 1] = cy;
					int1++;
					fs2[(int2 << 1)] = cx2;
					fs2[(int2 << 1) + 1] = cy2;
				} else {
					fs1[(int1 << 1)] = cx2;
					fs1[(int1 << 1) + 1] = cy2;
					int1++;
					fs2[(int2 << 1)] = cx;
					fs2[(int2 << 1) + 1] = cy;
				}
				int2++;
				ini1 = Math.atan((double) dy / dx);
			} else {
				float x1 = fs[((i - 1) << 1) + 1];
				float x2 = fs[(i << 1) + 1];
				float y2 = fs[(i << 1) + 2];
				float x3 = fs[((i + 1) << 1) + 1];
				float y3 = fs[((i + 1) << 1) + 2];
				// Both nudges keep the slope division away from zero and keep t2 from being zero.
				if (x1 == x2){
					x2 = x2 + 0.0001f;
				}
				if (x3 == x2)
					x3 = x3 + 0.0001f;
				float dy = y3 - y2;
				float dx = x3 - x2;
				ini1 = Math.atan((double) dy / dx);
				// t2 is positive when the previous and next vertices lie on the same side of this
				// vertex in x. Otherwise the bisector is the mean angle plus pi/2, the normal of
				// the mean direction, at offsetValue/cos of half the turn, the mitre length that
				// keeps both neighbouring offset segments at offsetValue; when t2 is positive one
				// atan angle is a half turn off, so the plain mean and a 1/sin factor take that
				// role.
				float t2 = (x1 - x2) * dx;
				// bisector of the two adjacent segments
				double ang = (t2 > 0) ? (ini1 + ini) / 2.0
						: (ini1 + ini + Math.PI) / 2.0;
				double abs1 = (t2 > 0) ? Math.abs(offsetValue / Math.sin((ini1 - ini) / 2.0))
						: offsetValue / Math.cos((ini1 - ini) / 2.0);
				float x = (float) (x2 + Math.cos(ang) * abs1);
				float y = (float) (y2 + Math.sin(ang) * abs1);
				float x4 = (float) (x2 - Math.cos(ang) * abs1);
				float y4 = (float) (y2 - abs1 * Math.sin(ang));
				if ((x - x2) * dy - (y - y2) * dx > 0.0) {
					fs1[(int1 << 1)] = x;
					fs1[(int1 << 1) + 1] = y;
					int1++;
					fs2[(int2 << 1)] = x4;
					fs2[(int2 << 1) + 1] = y4;
					int2++;
				} else {
					fs1[(int1 << 1)] = x4;
					fs1[(int1 << 1) + 1] = y4;
					fs2[(int2 << 1)] = x;
					fs2[(int2 << 1) + 1] = y;
					int2++;
					int1++;
				}
			}
			// The last vertex is placed on the final pass, after its middle-vertex work, from the
			// perpendicular of the last segment, mirroring the first vertex. With two points, i=0
			// writes both ends and nothing else.
			if (i == last - 1) {
				float x2 = fs[(i << 1) + 1];
				float y2 = fs[(i << 1) + 2];
				float x3 = fs[((i + 1) << 1) + 1];
				float y3 = fs[((i + 1) << 1) + 2];
				if (x2 == x3)
					x2 = x2 + 0.0001f;

				float dx = x2 - x3;
				float dy = y2 - y3;
				double len = Math.sqrt(dx * dx + dy * dy);
				float nx = x3 - x2;
				double vx = dy / len * offsetValue;
				double vy = offsetValue * (nx / len);
				float cx = (float) (x3 + vx);
				float cy = (float) (y3 + vy);
				float cx2 = (float) (x3 - vx);
				float cy2 = (float) (y3 - vy);
				if ((cx - x3) * (y3 - y2) - (cy - y3) * nx > 0.0) {
					fs1[(int1 << 1)] = cx;
					fs1[(int1 << 1) + 1] = cy;
					int1++;
					fs2[(int2 << 1)] = cx2;
					fs2[(int2 << 1) + 1] = cy2;
					int2++;
				} else {
					fs1[(int1 << 1)] = cx2;
					fs1[(int1 << 1) + 1] = cy2;
					fs2[(int2 << 1)] = cx;
					fs2[(int2 << 1) + 1] = cy;
					int2++;
					int1++;
				}
			}
			ini = ini1;
		}
	}
	
	/**
	 * Draws a halo by stamping the text one pixel left, up, down and right in labelShadowColor,
	 * then the text itself in color on top; x,y is the baseline start as in Canvas.drawText.
	 */
	private void drawLabelText(String text,int x,int y,int color){
		paint.setColor(labelShadowColor);
		canvas.drawText(text, x-1, y, paint);
		canvas.drawText(text, x, y-1, paint);
		canvas.drawText(text, x, y+1, paint);
		canvas.drawText(text, x+1, y, paint);
		paint.setColor(color);
		canvas.drawText(text, x, y, paint);
	}
	
	/**
	 * Two-line label around y: first line on baseline y-textGap, a 1-pixel rule at y as wide as
	 * the wider line, second line on baseline y+textHeight-textGap+4, with the narrower line
	 * centred over the wider one. Example: textHeight 16, textGap 4, y 100 gives baselines 96 and
	 * 116 and the rule at 100.
	 */
	private void drawTwoLineLabel(String text1,String text2,int x,int y,int color,int width1,int width2){
		int y1=y-textGap;
		if(width1>width2){
			paint.setColor(labelShadowColor);
			canvas.drawText(text1, x-1, y1, paint);
			canvas.drawText(text1, x, y1-1, paint);
			canvas.drawText(text1, x, y1+1, paint);
			canvas.drawText(text1, x+1, y1, paint);
			paint.setColor(color);
			canvas.drawText(text1, x, y1, paint);
			y1=y1+textGap;
			paint.setStrokeWidth(1);
			canvas.drawLine(x, y1, x+width1, y1, paint);
			
			y1=y1+textHeight-textGap+4;
			int x1=(width1-width2)/2+x;
			paint.setColor(labelShadowColor);
			canvas.drawText(text2, x1-1, y1, paint);
			canvas.drawText(text2, x1, y1-1, paint);
			canvas.drawText(text2, x1, y1+1, paint);
			canvas.drawText(text2, x1+1, y1, paint);
			paint.setColor(color);
			canvas.drawText(text2, x1, y1, paint);
		}else{
			int x1=(width2-width1)/2+x;
			paint.setColor(labelShadowColor);
			canvas.drawText(text1, x1-1, y1, paint);
			canvas.drawText(text1, x1, y1-1, paint);
			canvas.drawText(text1, x1, y1+1, paint);
			canvas.drawText(text1, x1+1, y1, paint);
			paint.setColor(color);
			canvas.drawText(text1, x1, y1, paint);
			y1=y1+textGap;
			paint.setStrokeWidth(1);
			canvas.drawLine(x, y1, x+width2, y1, paint);
			
			y1=y1+textHeight-textGap+4;
			paint.setColor(labelShadowColor);
			canvas.drawText(text2, x-1, y1, paint);
			canvas.drawText(text2, x, y1-1, paint);
			canvas.drawText(text2, x, y1+1, paint);
			canvas.drawText(text2, x+1, y1, paint);
			paint.setColor(color);
			canvas.drawText(text2, x, y1, paint);
		}
	}


	@Override
	public final void DrawText(IGeometry point, TextAttributes textAttr) {
		// Only IPoint geometries are drawn; subtracting the font metrics' bottom and top, top
		// being negative, lowers the baseline so the text hangs below the point. Example: top -15
		// and bottom 4 put the baseline 11 pixels below it.
		if(point instanceof IPoint){
			IPoint dp1=(IPoint)point;
			IPoint p=new Point();
			displayTransformation.fromMapPoint(dp1, p);
			paint.setColor(textAttr.getColor());
			canvas.drawText(textAttr.getText(),(int) p.getX(),
					(int) p.getY() -paint.getFontMetrics().bottom-paint.getFontMetrics().top, paint);
		}
	}

	@Override
	public final void DrawPolyline(IPoint[] points, Canvas c, float lineWidth,
			int color) {
		// Draws onto the canvas passed in, not the Display's own canvas, joining successive
		// transformed points with segments; fewer than two points draw nothing. p1 carries the
		// previous screen point so each map point is transformed once, and the stroke width is set
		// back to 1 at the end.
		int len = points.length - 1;
		if (len <= 0)
			return;

		this.paint.setColor(color);

		IPoint p1 = (new Point());
		IPoint p2 = (new Point());
		displayTransformation.fromMapPoint(points[0], p1);
		paint.setStrokeWidth(lineWidth);
		for (int i = 0; i < len; i++) {

			displayTransformation.fromMapPoint(points[i + 1], p2);
			c.drawLine((int) p1.getX(), (int) p1.getY(), (int) p2.getX(),
					(int) p2.getY(), this.paint);
			p1.setX(p2.getX());
			p1.setY(p2.getY());
		}
		paint.setStrokeWidth(1);
	}
	
	@Override
	public void	DrawPolyline(IGeometry polyline, SVGLineSymbol simpleLineSymbol){
		if(polyline.getGeometryType()==12){
			MultiLineString polylineSet=(MultiLineString)polyline;
			for(int i=0;i<polylineSet.getNumGeometries();i++){
				DrawPolyline(polylineSet.getGeometry(i),simpleLineSymbol);
			}
		}else{
			// Each LineStyle of the symbol is one stroke pass, in array order. A pass whose color
			// equals the symbol's original color uses the symbol's current color instead, so the
			// symbol can be recoloured without changing its styles.
			if(polyline.getGeometryType()==3||polyline.getGeometryType()==4){
				LineString poly1 = (LineString) (polyline);
				float[] fs = this.pathConverter.toScreenPoints(poly1);
				int len = (int) fs[0];
				if (len > 1) {
					// fs1 and fs2 are shared by every pass; each computeOffsetLines call
					// overwrites all len*2 floats of both.
					float fs1[] = new float[len << 1];
					float fs2[] = new float[len << 1];
					LineStyle[] friendly=simpleLineSymbol.getLineStyles();
					int num=friendly.length;
					this.paint.setStyle(Paint.Style.STROKE);
					
					for (int i = 0; i < num; i++) {
						// Offset 0 strokes the centre line itself with this style's color, dash
						// and width.
						int offset=friendly[i].offset;
						if(offset==0){
							int color=friendly[i].color;
							int color2=simpleLineSymbol.getOriginalColor();
							this.paint.setColor((color==color2?simpleLineSymbol.getColor():color));
							if(friendly[i].dash!=null){
								DashPathEffect dpe = new DashPathEffect (friendly[i].dash,  1);
								this.paint.setPathEffect(dpe);
							}else{
								this.paint.setPathEffect(null);
							}
							this.paint.setStrokeWidth(friendly[i].width);
							drawPolyline(fs);
						} else{
							// With a friendStyle the pass draws both parallel lines at this
							// offset: fs1 with this style and fs2 with the friend's color, dash
							// and width.
							if (friendly[i].friendStyle!=null) {
								computeOffsetLines(fs, len, fs1, fs2, offset);
								int color=friendly[i].color;
								int color2=simpleLineSymbol.getOriginalColor();
								this.paint.setColor(((color==color2)?simpleLineSymbol.getColor():color));
								DashPathEffect dpe;
								if(friendly[i].dash!=null){
									dpe = new DashPathEffect(friendly[i].dash, 1);
									this.paint.setPathEffect(dpe);
								}else{
									this.paint.setPathEffect(null);
								}
								this.paint.setStrokeWidth(friendly[i].width);
								
								drawPointArray(fs1);
								
								int color3=friendly[i].friendStyle.color;
								this.paint.setColor((color3==simpleLineSymbol.getOriginalColor())?simpleLineSymbol.getColor():color3);
								if(friendly[i].friendStyle.dash!=null){
									dpe = new DashPathEffect(friendly[i].friendStyle.dash, 1);
									this.paint.setPathEffect(dpe);
								}else{
									this.paint.setPathEffect(null);
								}
								this.paint.setStrokeWidth(friendly[i].friendStyle.width);
								
								drawPointArray(fs2);
							}else{
								computeOffsetLines(fs, len, fs1, fs2, offset);
								this.paint.setColor(friendly[i].color != simpleLineSymbol.getOriginalColor()
											? friendly[i].color: simpleLineSymbol.getColor());
								DashPathEffect dpe=null;
								if(friendly[i].dash!=null){
									dpe = new DashPathEffect(friendly[i].dash, 1);
								}
								this.paint.setPathEffect(dpe);
								this.paint.setStrokeWidth(friendly[i].width);

								// Without a friend only one side is drawn. computeOffsetLines
								// sorts points by side, so the offset's sign does not move them;
								// it only chooses fs1 for positive offsets and fs2 otherwise, at a
								// distance equal to its magnitude.
								if (offset > 0) {
									drawPointArray(fs1);
								} else {
									drawPointArray(fs2);
								}
							}
						}
					}
					
				} else {
					this.canvas.drawPoint(fs[1], fs[2],paint);
				}
			}
		}
	}
	
	/**
	 * setDisplayTransformation does not touch pathConverter; this is where it receives the current
	 * transformation used by the toScreenPoints-based draws.
	 */
	public void beginDraw(){
		this.pathConverter.loadTransformation(displayTransformation);
	}
	
	/**
	 * Batched drawing: the path goes into pendingPaths and every 100 paths are merged into one
	 * Path and drawn in a single call; a line of one screen point goes into pendingPoints instead.
	 * Drawing uses the paint as it is at flush time, so lines batched together share one look, set
	 * beforehand with applySymbolPaint and finished with flushPending.
	 */
	final void batchPolyline(IGeometry polyline, ILineSymbol lineSymbol) {
		if(polyline.getGeometryType()==12){
			MultiLineString polylineSet=(MultiLineString)polyline;
			for(int i=0;i<polylineSet.getNumGeometries();i++){
				batchPolyline(polylineSet.getGeometry(i),lineSymbol);
			}
		}else{
			LineString poly1 = (LineString) polyline;
		
			float[] fs=this.pathConverter.toScreenPointsPlain(poly1);
			int len=(int)fs[0];
			if (len>1) {
				Path pa=new Path(); 
				pa.moveTo(fs[1], fs[2]);
				for(int i=1;i<len;i++){
					pa.lineTo(fs[(i<<1)+1], fs[(i<<1)+2]);
				}
				
				// Slots are nulled as they are merged so the buffer drops drawn paths; the check
				// runs right after each add, so indices stay within 0 to 99.
				this.pendingPaths[this.pendingPathCount++]=pa;
				if(this.pendingPathCount>99){
					Path p=new Path();
					for(int i=0;i<pendingPathCount;i++){
    					p.addPath(pendingPaths[i]);
						this.pendingPaths[i]=null;
    				}
					canvas.drawPath(p, this.paint);
					pendingPathCount=0;
				}
			}else{
				// The count rises by two per point and stays even, so the check fires exactly when
				// it reaches 2000, the array length.
				pendingPoints[pendingPointCount++]=fs[1];
				pendingPoints[pendingPointCount++]=fs[2];
				if(pendingPointCount>1999){
					canvas.drawPoints(pendingPoints, 0, pendingPointCount, paint);
					pendingPointCount=0;
				}
			}
		}
	}
	
	/**
	 * Same batching as batchPolyline, but the coordinates come from toRotatedScreenPoints instead
	 * of toScreenPointsPlain.
	 */
	final void batchPolylineAlt(IGeometry polyline, ILineSymbol lineSymbol) {
		if(polyline.getGeometryType()==12){
			MultiLineString polylineSet=(MultiLineString)polyline;
			for(int i=0;i<polylineSet.getNumGeometries();i++){
				batchPolylineAlt(polylineSet.getGeometry(i),lineSymbol);
			}
		}else{
			LineString poly1 = (LineString) polyline;
		
			float[] fs=this.pathConverter.toRotatedScreenPoints(poly1);
			int len=(int)fs[0];
			if (len>1) {
				Path pa=new Path(); 
				pa.moveTo(fs[1], fs[2]);
				for(int i=1;i<len;i++){
					pa.lineTo(fs[(i<<1)+1], fs[(i<<1)+2]);
				}
				
				this.pendingPaths[this.pendingPathCount++]=pa;
				if(this.pendingPathCount>99){
					Path p=new Path();
					for(int i=0;i<pendingPathCount;i++){
    					p.addPath(pendingPaths[i]);
						this.pendingPaths[i]=null;
    				}
					canvas.drawPath(p, this.paint);
					pendingPathCount=0;
				}
			}else{
				pendingPoints[pendingPointCount++]=fs[1];
				pendingPoints[pendingPointCount++]=fs[2];
				if(pendingPointCount>1999){
					canvas.drawPoints(pendingPoints, 0, pendingPointCount, paint);
					pendingPointCount=0;
				}
			}
		}
	}
	
	/**
	 * Draws whatever the batch methods still hold and resets both counts; the last up to 99 paths
	 * and 999 points are drawn only here.
	 */
	void flushPending(){
		if(this.pendingPathCount>0){
			Path p=new Path();
			for(int i=0;i<pendingPathCount;i++){
				p.addPath(pendingPaths[i]);
				this.pendingPaths[i]=null;
			}
			canvas.drawPath(p, this.paint);
			pendingPathCount=0;
		}
		if(pendingPointCount>0){
			canvas.drawPoints(pendingPoints, 0, pendingPointCount, paint);
			pendingPointCount=0;
		}
	}
	
	/**
	 * Prepares the shared paint for batched lines with color, STROKE style and width from a line
	 * symbol; null or any other symbol leaves the paint unchanged.
	 */
	void applySymbolPaint(ISymbol symbol){
		if(symbol!=null&&symbol instanceof ILineSymbol){
			ILineSymbol lineSymbol=(ILineSymbol)symbol;
			this.paint.setColor(lineSymbol.getColor());
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setStrokeWidth(lineSymbol.getWidth());
		}
	}
	
	/**
	 * Replaces the drawing target; labelFeatureClass uses it to label onto another canvas and then
	 * put the previous one back.
	 */
	public void setCanvas(Canvas dc) {
		this.canvas = dc;
	}

	@Override
	public final IDisplayTransformation getDisplayTransformation() {
		return displayTransformation;
	}

	@Override
	public final void setDisplayTransformation(
			IDisplayTransformation displayTrans) {
		// Label metrics come from the paint's current text size: textHeight is the measured width
		// of one CJK character, used as a square cell, and textGap a quarter of it. Example: 16
		// pixels gives textGap 4, inner bounds 8 to width-8 and outer bounds -8 to width+8. A new
		// ScreenGrid sized to the device frame replaces the old one, dropping all marked cells.
		this.displayTransformation = (DisplayTransformation) displayTrans;
		
		this.textHeight =(int)paint.measureText("国");
		this.textGap=textHeight/4;
		deviceWidth = (int) displayTrans.getDeviceFrame().getXMax();
		deviceHeight = (int) displayTrans.getDeviceFrame().getYMax();
		
		this.gridMinX=textHeight/2;
		this.gridMaxX=this.deviceWidth-textHeight/2;
		this.gridMinY=textHeight/2;
		this.gridMaxY=this.deviceHeight-textHeight/2;
		
		this.extMinX=-textHeight/2;
		this.extMaxX=deviceWidth+textHeight/2;
		this.extMinY=-textHeight/2;
		extMaxY=deviceHeight+textHeight/2;
		
		this.labelSpacing=textHeight;
		screenGrid = new ScreenGrid((int) displayTrans.getDeviceFrame().getWidth(),
				(int) displayTrans.getDeviceFrame().getHeight());
	}

	@Override
	public Canvas getCanvas() {
		return canvas;
	}


	@Override
	public final void clearGrid() {
		// Empties the occupancy grid and every cached label table; the tables stay in labelCache
		// under their tableIndex.
		this.screenGrid.clearGrid();
		Enumeration e=labelCache.elements();
		Hashtable item;
		while(e.hasMoreElements()){
			item=(Hashtable)e.nextElement();
			item.clear();
		}
	} 

	/**
	 * Moves the cached labels by the given offset, redraws those that come into view
	 * and drops the ones that left the visible area.
	 */
	@Override
	public final void clearGrid(int offsetX, int offsetY, int width, int height){
		// Starts from an empty grid and marks two strips textHeight thick next to the offset,
		// along the top and the left edge, as occupied so new labels keep clear of them.
		this.screenGrid.clearGrid();
		this.screenGrid.setGrid(true,offsetX, offsetY, offsetX + width, textHeight);
		this.screenGrid.setGrid(true,offsetX, offsetY, textHeight, offsetY + height);
		
		this.paint.setStyle(Paint.Style.FILL);
		Enumeration ht=this.labelCache.elements();
		while(ht.hasMoreElements()){
			Hashtable elements=(Hashtable)ht.nextElement();
			// All labels of one table are drawn at one text size, taken from the table's first
			// element; empty tables are skipped.
			if(elements.isEmpty()) continue;
			this.paint.setTextSize(((LabelElement)elements.elements().nextElement()).size);
			Iterator it=elements.entrySet().iterator();
			while(it.hasNext()){
				LabelElement tLabel=(LabelElement)((Map.Entry)it.next()).getValue();
				if(!tLabel.usesPath){
					int width1=(int)paint.measureText(tLabel.text);
					
					if(tLabel.fontName==null){
						
						// A label that lay inside the inner bounds before the move is not redrawn,
						// only shifted and its box re-marked. Any other label is shifted and, if
						// its box still reaches the outer bounds, redrawn with its halo and
						// marked; labels that pass neither test reach it.remove() and leave the
						// cache.
						if((tLabel.x>=gridMinX)
								&&tLabel.y-tLabel.size>=gridMinY
								&&tLabel.x+width1<=gridMaxX
								&&tLabel.y<=gridMaxY){
							tLabel.x+=offsetX;
							tLabel.y+=offsetY;
							this.screenGrid.setGrid(true, tLabel.x, tLabel.y-tLabel.size,tLabel.x +width1,  tLabel.y);
							continue;
						}
						tLabel.x+=offsetX;
						tLabel.y+=offsetY;
						if(!(tLabel.x>extMaxX||tLabel.y-tLabel.size>extMaxY
								||tLabel.x+width1<extMinX||tLabel.y<extMinY)){
						
							this.paint.setColor(labelShadowColor);
							canvas.drawText(tLabel.text, tLabel.x-1, tLabel.y, paint);
							canvas.drawText(tLabel.text, tLabel.x, tLabel.y-1, paint);
							canvas.drawText(tLabel.text, tLabel.x, tLabel.y+1, paint);
							canvas.drawText(tLabel.text, tLabel.x+1, tLabel.y, paint);
							paint.setColor(tLabel.color);
							canvas.drawText(tLabel.text, tLabel.x, tLabel.y, paint);
							this.screenGrid.setGrid(true, tLabel.x, tLabel.y-tLabel.size,tLabel.x +width1,  tLabel.y);
							continue;
						}
					}else{
						// Two-line entries draw fontName as the second line; style is taken off
						// the box's top and bottom the way textGap is in label, and the box is as
						// wide as the wider line.
						int width2=(int)paint.measureText(tLabel.fontName);
						int maxwidth=width1>width2?width1:width2;
						if((tLabel.x>=gridMinX)
								&&tLabel.y-tLabel.size-tLabel.style>=gridMinY
								&&tLabel.x+maxwidth<=gridMaxX
								&&tLabel.y+tLabel.size-tLabel.style<=gridMaxY){
							tLabel.x+=offsetX;
							tLabel.y+=offsetY;
							this.screenGrid.setGrid(true, tLabel.x, tLabel.y-tLabel.size-tLabel.style,tLabel.x +maxwidth,  tLabel.y+tLabel.size-tLabel.style);
							continue;
						}
						tLabel.x+=offsetX;
						tLabel.y+=offsetY;
						if(!(tLabel.x>extMaxX||tLabel.y-tLabel.size-tLabel.style>extMaxY
								||tLabel.x+maxwidth<extMinX||tLabel.y+tLabel.size-tLabel.style<extMinY)){
							
							drawTwoLineLabel(tLabel.text,tLabel.fontName,tLabel.x,tLabel.y,tLabel.color,width1,width2);
							this.screenGrid.setGrid(true, tLabel.x, tLabel.y-tLabel.size-tLabel.style,tLabel.x +maxwidth,  tLabel.y+tLabel.size-tLabel.style);
							continue;
						}
					}
				}else{
					// Path labels keep one Integer x,y pair per character node. indexLater is set
					// if any node lay outside the inner bounds before the move, flag if any node
					// is within the outer bounds after it.
					int pointcount=tLabel.path.size()/2;
					boolean flag=false;
					boolean indexLater=false;
					for(int i=0;i<pointcount;i++){
						int x=((Integer)tLabel.path.elementAt(i<<1)).intValue();
						int y=((Integer)tLabel.path.elementAt((i<<1)+1)).intValue();
						if(x<gridMinX
								||y-tLabel.size<gridMinY
								||tLabel.size+x>gridMaxX
								||y>gridMaxY){
							indexLater=true;
						}
						x+=offsetX;
						y+=offsetY;
						tLabel.path.set(i<<1, x);
						tLabel.path.set((i<<1)+1, y);
						if(!(x>extMaxX||y-tLabel.size>extMaxY
								||x+tLabel.size<extMinX||y<extMinY)){
							flag=true;
						}
					}
					// With both set the label is redrawn, per character rotated about each node or
					// as one string from the first node, and one cell per node is marked; with
					// only flag set the nodes are just re-marked; without flag the label falls
					// through to it.remove().
					if(flag){
						if(indexLater){
							for(int i=0;i<pointcount;i++){
								int x=((Integer)tLabel.path.elementAt(i<<1)).intValue()-tLabel.size/2;
								int y=((Integer)tLabel.path.elementAt((i<<1)+1)).intValue()+tLabel.size/2;
								if(tLabel.charByChar){
									this.canvas.save();
									this.canvas.rotate((float)tLabel.angle,((Integer)tLabel.path.elementAt(i<<1)).intValue() ,((Integer)tLabel.path.elementAt((i<<1)+1)).intValue());
									paint.setColor(labelShadowColor);
									canvas.drawText(tLabel.text,i,i+1, x-1, y, paint);
									canvas.drawText(tLabel.text,i,i+1, x, y-1, paint);
									canvas.drawText(tLabel.text,i,i+1, x, y+1, paint);
									canvas.drawText(tLabel.text,i,i+1, x+1, y, paint);
									paint.setColor(tLabel.color);
									canvas.drawText(tLabel.text,i,i+1, x, y, paint);
									this.canvas.restore();
									
								}
								this.screenGrid.setGrid(true, x, y-tLabel.size, x+tLabel.size, y);
							}
							if(!tLabel.charByChar){
								int x=((Integer)tLabel.path.elementAt(0)).intValue()-tLabel.size/2;
								int y=((Integer)tLabel.path.elementAt(1)).intValue()+tLabel.size/2;
								this.canvas.save();
								this.canvas.rotate((float)tLabel.angle,((Integer)tLabel.path.elementAt(0)).intValue() ,((Integer)tLabel.path.elementAt(1)).intValue());
								paint.setColor(labelShadowColor);
								canvas.drawText(tLabel.text, x-1, y, paint);
								canvas.drawText(tLabel.text, x, y-1, paint);
								canvas.drawText(tLabel.text, x, y+1, paint);
								canvas.drawText(tLabel.text, x+1, y, paint);
								paint.setColor(tLabel.color);
								canvas.drawText(tLabel.text, x, y, paint);
								this.canvas.restore();
							}
						}else{
							for(int i=0;i<pointcount;i++){
								int x=((Integer)tLabel.path.elementAt(i<<1)).intValue()-tLabel.size/2;
								int y=((Integer)tLabel.path.elementAt((i<<1)+1)).intValue()+tLabel.size/2;
								this.screenGrid.setGrid(true, x, y-tLabel.size, x+tLabel.size, y);
							}
						}
						continue;
					}
				}
				// Reached only by labels no longer within the outer bounds; removing through the
				// iterator keeps the iteration valid.
				it.remove();
			}
		}
	}

	@Override
	public final void fillGrid(IFeatureClass dfs, int square) {
		// Only point layers (shape type 1) reserve space. Each point marks a square of half-side
		// square/2 around it so later labels keep clear of the points; square 10 marks 5 pixels
		// each way. In GridID, gridy is the horizontal screen coordinate and gridx the vertical
		// one, here and throughout this class.
		if (dfs.getShapeType() != 1) return;
		int count = dfs.getFeatureCount();
		square=square/2;
		for (int i = 0; i < count; i++) {
			IFeature feature = dfs.getFeature(i);
			this.displayTransformation.fromMapPoint((IPoint) feature
					.getShape(), tempPoint);
			GridID grdid = this.screenGrid
					.ptIndex(tempPoint);
			this.screenGrid.setGrid(true, grdid.gridy-square,grdid.gridx-square,grdid.gridy+square,grdid.gridx+square);
		}
	}

	@Override
	public void label(IFeatureClass dfs, int fieldIndex, int square) {
		// Nothing is labelled without a layer or with a field index past the last field; -1
		// selects the feature name instead of a field value.
		if (dfs == null) {
			return;
		}
		if (fieldIndex != -1) {
			if (fieldIndex >= dfs.getFields().length) {
				return;
			}
		}
		try {

			// The label color set here is reapplied by the halo helpers after each shadow pass.
			paint.setColor(labelColor);
			paint.setStyle(Paint.Style.FILL);
			String label;
			switch (dfs.getShapeType()) {
			// Point layers: each label takes its first free position and marks it in screenGrid,
			// so features earlier in the layer win when places collide.
			case 1: {
				int count = dfs.getFeatureCount();
				Point point = new Point();
				for (int i = 0; i < count; i++) {
					IFeature feature = dfs.getFeature(i);
					if (fieldIndex == -1) {
						label=feature.getName();
					}else{
						label=feature.getValue(fieldIndex);
					}
					if (label == null||label.length() == 0) {
						continue;
					}
					IPoint centerPoint = (IPoint) feature
							.getShape();
					this.displayTransformation.fromMapPoint(centerPoint, point);

					this.screenGrid.ptIndex(point);
					String otherLabel=feature.getName2();
					int width1=(int)paint.measureText(label);
					// Mode 2 centres the single text under the point, its baseline textHeight plus
					// square/2 below it; if that box is taken the feature gets no label, and a
					// second name line is not drawn in this mode.
					if(labelLocation==2){
						int x=(int)point.getX()-width1/2;
						int y=(int)point.getY()+textHeight+square/2;
						if(!this.screenGrid.getGrid(x, y-textHeight, x+width1, y)){
							
							this.paint.setColor(labelShadowColor);
							canvas.drawText(label, x-1, y, paint);
							canvas.drawText(label, x, y-1, paint);
							canvas.drawText(label, x, y+1, paint);
							canvas.drawText(label, x+1, y, paint);
							
							paint.setColor(labelColor);
							canvas.drawText(label,x,y,paint);
							this.screenGrid.setGrid(true, x, y-textHeight,x+width1, y);
						}
						continue;
					}
					// Otherwise the right side is tried first, starting square/2 past the point. A
					// single line's baseline sits (textHeight-textGap)/2 below the point: with
					// textHeight 16 and textGap 4 the box runs from 10 above to 6 below. A feature
					// with getName2 gets a two-line label whose box spans textHeight+textGap above
					// and textHeight-textGap below.
					int x=(int)point.getX()+square/2;
					int y=(int)point.getY();
					if(otherLabel==null){
						int y1=(textHeight-textGap)/2+y;
						if(!this.screenGrid.getGrid(x,y1-textHeight,x+width1,y1)){
							drawLabelText(label, x, y1, labelColor);
							this.screenGrid.setGrid(true, x, y1-textHeight,x+width1, y1);
							continue;
						}
					}else{
						int width2=(int)paint.measureText(otherLabel);
						int maxwidth=width1>width2?width1:width2;
						if(!this.screenGrid.getGrid(x, y-textHeight-textGap, x+maxwidth, textHeight+y-textGap)){
							
							drawTwoLineLabel(label, otherLabel, x, y, labelColor, width1, width2);
							this.screenGrid.setGrid(true, x, y-textHeight-textGap, x+maxwidth, y+textHeight-textGap);
							continue;
						}
					}
					
					// no room on the right: try the left side of the point
					if(otherLabel==null){
						int x2=(int)point.getX()-square/2-width1;
						int y2=(int)point.getY()+(textHeight-textGap)/2;
						if(!this.screenGrid.getGrid(x2,y2-textHeight,x2+width1,y2)){
							drawLabelText(label, x2, y2, labelColor);
							this.screenGrid.setGrid(true, x2, y2-textHeight, x2+width1, y2);
						}
					}else{
						int width2=(int)paint.measureText(otherLabel);
						int maxwidth=width1>width2?width1:width2;
						
						int x2=(int)point.getX()-square/2-maxwidth;
						int y2=(int)point.getY();
						if(!this.screenGrid.getGrid(x2,y2-textHeight-textGap,x2+maxwidth,textHeight+y2-textGap)){
							drawTwoLineLabel(label, otherLabel, x2, y2, labelColor, width1, width2);
							this.screenGrid.setGrid(true, x2, y2-textHeight-textGap, x2+maxwidth, y2+textHeight-textGap);
						}
					}
				}
				break;
			}
			// Line layers: each line is converted to screen points, clipped to the device frame,
			// and its label laid along the middle of each visible piece that has room, one node
			// every labelSpacing nodes per character.
			case 3:{
				int count = dfs.getFeatureCount();
				char[] cs;
				boolean writeChar;
				for(int i=0;i<count;i++){
					IFeature feature = dfs.getFeature(i);
					if (fieldIndex == -1) {
						label=feature.getName();
					}else{
						label=feature.getValue(fieldIndex);
					}
					if (label == null||label.length() == 0) {
						continue;
					}
					// MultiLineString shapes are passed to labelFeature rather than laid out here.
					if(feature.getShape().getGeometryType()==12){
						labelFeature(feature,fieldIndex);
						continue;
					}
					LineString poly1 = (LineString) feature.getShape();
					float[] fs = this.pathConverter.toScreenPoints(poly1);
					// Lines with fewer than two screen points get no label.
					if((int)fs[0]<2) continue;
					int len=label.length();
					// The visible pieces come back as vectors of Point; each piece is tried on its
					// own, so a line crossing the screen edge several times can be labelled on
					// several pieces.
					Vector vl=clipPolyline(fs);
					for(int i1=0;i1<vl.size();i1++){
						Vector poly =(Vector)vl.elementAt(i1);
						
						// A piece needs more than labelSpacing nodes per character; the count is
						// checked before plIndex builds the node list, and the same test is
						// repeated on its result.
						if(this.screenGrid.getPlIndexNodeCount(poly)>labelSpacing*len){
							Vector pl =this.screenGrid.plIndex(poly);
							
							if (pl == null || pl.size() <= label.length()*labelSpacing){
								continue;
							}
							
							cs = label.toCharArray();
							
							writeChar=false;
							for (int h1 = 0; h1 < len; h1++) {

								// writeChar becomes true at the first ASCII letter or digit, and
								// then the label is drawn as one rotated string at the first node
								// instead of per node.
								if (('a' <= cs[h1]) && (cs[h1] <= 'z')
										|| ('A' <= cs[h1]) && (cs[h1] <= 'Z')
										|| ('0' <= cs[h1]) && (cs[h1] <= '9')) {

									writeChar=true;
									break;
								}
							}

							Vector sl=new Vector(label.length());
							
							int x1;
							int y1;
							GridID gridID = (GridID) pl.elementAt(0);
							GridID gridID1 = (GridID) pl.elementAt(pl.size()-1);
							boolean gridFull=false;
							// The piece counts as mostly horizontal when its end nodes span more
							// in x than in y. Nodes are taken around the middle: the span starts
							// at the middle index minus half the label's length in steps of
							// labelSpacing. Example: 100 nodes, 3 characters, spacing 16 gives
							// nodes 34, 50 and 66. A piece running right to left, or upward, is
							// walked backward from the far end so characters come out left to
							// right or top to bottom.
							if(Math.abs(gridID1.gridy - gridID.gridy)>Math.abs(gridID1.gridx - gridID.gridx)){
								if(gridID.gridy>gridID1.gridy){
									for (int h1=pl.size()/2+(int)(((len-1)/2.0F)*labelSpacing); h1 >= 0;h1-=labelSpacing) {
										
										if(--len<0) break;

										GridID node2 = (GridID) pl.elementAt(h1);
										x1 = node2.gridy - textHeight/2;
										y1 = node2.gridx + textHeight/2;
										// Each loop counts len down, so it stops after one node
										// per character; an occupied cell sets gridFull and
										// abandons this piece.
										gridFull=this.screenGrid.getGrid(x1,y1-textHeight,textHeight+x1, y1);
										if (gridFull) {
											break;
										}
										sl.addElement(node2);
									}
								}else{	
									for (int h1 = pl.size()/2-(int)(((label.length()-1)/2.0F)*labelSpacing); h1<pl.size() && --len>=0; h1+=labelSpacing) {
										GridID node2 = (GridID) pl.elementAt(h1);
										x1 = node2.gridy - textHeight/2;
										y1 = node2.gridx + textHeight/2;
										gridFull=this.screenGrid.getGrid(x1,y1-textHeight,textHeight+x1, y1);
										if (gridFull) {
											break;
										}
										sl.addElement(node2);
									}
								}
							}else{
								if(gridID.gridx>gridID1.gridx){
									for (int h1 = pl.size()/2+(int)(((label.length()-1)/2.0F)*labelSpacing); h1 >= 0 && --len>=0;h1-=labelSpacing) {
										GridID node2 = (GridID) pl.elementAt(h1);
										x1 = node2.gridy - textHeight/2;
										y1 = node2.gridx + textHeight/2;
										gridFull=this.screenGrid.getGrid(x1,y1-textHeight,textHeight+x1, y1);
										if (gridFull) {
											break;
										}
										sl.addElement(node2);
									}
								}else{
									for (int h1 = pl.size()/2-(int)(((label.length()-1)/2.0F)*labelSpacing); h1<pl.size() && --len>=0; h1+=labelSpacing) {
										GridID node2 = (GridID) pl
												.elementAt(h1);
										x1 = node2.gridy - textHeight/2;
										y1 = node2.gridx + textHeight/2;
										gridFull=this.screenGrid.getGrid(x1,y1-textHeight,textHeight+x1, y1);
										if (gridFull) {
											break;
										}
										sl.addElement(node2);
									}
								}
							}
							// len is reset to the number of collected nodes, since the loops
							// counted it down. tempangle is the slope in degrees between the first
							// and last chosen nodes; the canvas is rotated about each drawing
							// node.
							if(!gridFull){
								len=sl.size();
								
								gridID = (GridID) sl.get(0);
								gridID1 = (GridID) sl.get(len-1);
								
								double tempangle=Math.atan(((double)(gridID1.gridx-gridID.gridx))/(gridID1.gridy-gridID.gridy))/Math.PI*180.0;
								// When the first node lies right of and above the last, the node
								// order is reversed before drawing.
								if(gridID.gridy>gridID1.gridy&&gridID.gridx<gridID1.gridx){
									Collections.reverse(sl);
								}
								
								for (int i2 = 0; i2<len; i2++) {
									gridID = (GridID) sl.elementAt(i2);
									x1 = gridID.gridy - textHeight/2;
									y1 = gridID.gridx +textHeight/2;

									this.paint.setColor(labelShadowColor);
									String character=label.substring(i2,i2+1);
									// labels without latin letters or digits are drawn character by character
									if(!writeChar){	
										if(tempangle!=0){
											this.canvas.save();
											this.canvas.rotate((float)tempangle, gridID.gridy, gridID.gridx);	
										}

										canvas.drawText(character, x1-1, y1, paint);
										canvas.drawText(character, x1, y1-1, paint);
										canvas.drawText(character, x1, y1+1, paint);
										canvas.drawText(character, x1+1, y1, paint);
										
										paint.setColor(labelColor);
										canvas.drawText(character,	x1, y1,	paint);
										
										if(tempangle!=0){
											this.canvas.restore();
										}
										
									}
									// Every character's cell is marked, also when the label is
									// drawn as one string.
									this.screenGrid.setGrid(true, x1,y1-textHeight,x1+textHeight,y1);
								}
								if(writeChar){
										
									gridID = (GridID) sl.elementAt(0);
									x1 = gridID.gridy - textHeight/2;
									y1 = gridID.gridx + textHeight/2;
									
									this.paint.setColor(labelShadowColor);
								
									if(tempangle!=0){
										this.canvas.save();
										this.canvas.rotate((float)tempangle, gridID.gridy, gridID.gridx);	
									}

									canvas.drawText(label, x1-1, y1, paint);
									canvas.drawText(label, x1, y1-1, paint);
									canvas.drawText(label, x1, y1+1, paint);
									canvas.drawText(label, x1+1, y1, paint);
									
									paint.setColor(labelColor);
									canvas.drawText(label,x1, y1,paint);
									
									if(tempangle!=0){										
										this.canvas.restore();
									}
									
								}
								
								sl.removeAllElements();
							}
						}
					}
				}
				break;
			}
			// Polygon layers: the anchor is found in map units on the exterior ring. Two crossings
			// of the horizontal midline from collectTopCrossings give their midpoint; failing
			// that, the same with the vertical midline from collectRightCrossings, then any ring
			// edge crossing the horizontal midline, then at least two crossings of the vertical
			// midline. If all fail the feature is skipped; shapes that are not Polygon use their
			// extent's centre.
			case 5: {
				int count = dfs.getFeatureCount();
				for(int i=0;i<count;i++){
					IFeature feature = dfs.getFeature(i);
					if (fieldIndex == -1) {
						label=feature.getName();
					}else{
						label=feature.getValue(fieldIndex);
					}
					if (label == null||label.length() == 0) {
						continue;
					}
					int x;
					int y;
					
					IEnvelope env=feature.getExtent();
					GridID gridID;
					if(feature.getShape() instanceof Polygon){
						Polygon poly = (Polygon)feature.getShape();
						IPoint dp1 = new Point();
						double cMinY = (poly.getEnvelope().getYMin() + poly.getEnvelope().getYMax()) / 2d;
						
						boolean find=false;
						Vector v = new Vector();
						collectTopCrossings(cMinY, poly, v);
						if (v.size() == 2) {
							IPoint p1 = (IPoint)v.elementAt(0), p2 = (IPoint)v.elementAt(1);
							dp1.setX((p1.getX() + p2.getX()) / 2d);
							dp1.setY(p1.getY());
							find =true;
						}
						if(!find){
							v.clear();
							double cMinX = (poly.getEnvelope().getXMin() + poly.getEnvelope().getXMax()) / 2d;
							collectRightCrossings(cMinX,poly, v);
							if (v.size() == 2) {
								IPoint p1 = (IPoint)v.elementAt(0), p2 = (IPoint)v.elementAt(1);
								dp1.setX(p1.getX());
								dp1.setY((p1.getY() + p2.getY()) / 2d);
								find =true;
							}
						}
						if(!find){
							v.clear();
							collectHorizontalCrossings(cMinY, poly, v);
							if (v.size() == 2) {
								IPoint p1 = (IPoint)v.elementAt(0), p2 = (IPoint)v.elementAt(1);
								dp1.setX((p1.getX() + p2.getX()) / 2d);
								dp1.setY(p1.getY());
								find =true;
							}
						}	
						if(!find){
							v.clear();
							double cMinX = (poly.getEnvelope().getXMin() + poly.getEnvelope().getXMax()) / 2d;
							collectVerticalCrossings(cMinX,poly, v);
							if (v.size() > 1) {
								IPoint p1 = (IPoint)v.elementAt(0), p2 = (IPoint)v.elementAt(1);
								dp1.setX(p1.getX());
								dp1.setY((p1.getY() + p2.getY()) / 2d);
							}else{
								continue;
							}
						}
						Point frompoint=new Point();
						this.displayTransformation.fromMapPoint(dp1, frompoint);

						gridID = this.screenGrid.ptIndex(frompoint);
					}else{
						Point centerPoint=new Point();
						this.displayTransformation.fromMapPoint((env.getXMin()+env.getXMax())/2.0, (env.getYMin()+env.getYMax())/2.0, centerPoint);
						gridID = this.screenGrid.ptIndex(centerPoint);
					}
					String label2=feature.getName2();
					// The text starts half its width left of the anchor's gridy so it is centred
					// there horizontally, with gridx as the vertical reference.
					x = gridID.gridy - (int)paint.measureText(label) / 2;
					y = gridID.gridx;
					int width = (int)paint.measureText(label);
					// Polygon labels have only this one position; if its box is taken the feature
					// stays unlabelled.
					if (label2 == null) {
						int y1 = (textHeight - textGap) / 2 + y;

						if(!this.screenGrid.getGrid(x,y1-textHeight,x+width,y1)){
							this.drawLabelText(label, x, y1, labelColor);

							this.screenGrid.setGrid(true, x, y1 - textHeight, x+width, y1);
						}
					} else {
						int width2 = (int)paint.measureText(label2);
						int maxwidth = width > width2 ? width : width2;
						
						if(!this.screenGrid.getGrid(x, y-textHeight-textGap, x+maxwidth, textHeight+y-textGap)){

							drawTwoLineLabel(label, label2, x, y, labelColor, width, width2);
							this.screenGrid.setGrid(true, x, y-textHeight-textGap, x+maxwidth, y+textHeight-textGap);

						}
					}
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void label(IFeatureClass dfs, int fieldIndex, int square, int tableIndex) {
		if (dfs == null) {
			return;
		}
		if (fieldIndex != -1) {
			if (fieldIndex >= dfs.getFields().length) {
				return;
			}
		}
		
		// Placed labels of this layer are kept in labelCache under tableIndex, keyed by feature
		// oid; the int key is boxed to Integer.
		Hashtable table=(Hashtable)this.labelCache.get(tableIndex);
		if(table==null){
			table=new Hashtable();
			this.labelCache.put(tableIndex, table); 
		}
		
		try {

			paint.setColor(labelColor);
			paint.setStyle(Paint.Style.FILL);
			String label;
			switch (dfs.getShapeType()) {
			case 1: {
				int count = dfs.getFeatureCount();
				Point point = new Point();
				for (int i = 0; i < count; i++) {
					IFeature feature = dfs.getFeature(i);
					if (fieldIndex == -1) {
						label=feature.getName();
					}else{
						label=feature.getValue(fieldIndex);
					}
					if (label == null||label.length() == 0) {
						continue;
					}
					// Features already in this layer's table are skipped, since clearGrid with
					// offsets keeps handling them.
					if(table.get(feature.getOid())!=null) continue;
					IPoint centerPoint = (IPoint) feature
							.getShape();
					this.displayTransformation.fromMapPoint(centerPoint, point);

					String otherLabel=feature.getName2();
					int width1=(int)paint.measureText(label);
					// Unlike label without tableIndex, mode 2 applies only to features without a
					// second name; those with one go to right-then-left placement.
					if(labelLocation==2&&otherLabel==null){
						int x=(int)point.getX()-width1/2;
						int y=(int)point.getY()+textHeight+square/2;
						if(!this.screenGrid.getGrid(x, y-textHeight, x+width1, y)){
							
							this.paint.setColor(labelShadowColor);
							canvas.drawText(label, x-1, y, paint);
							canvas.drawText(label, x, y-1, paint);
							canvas.drawText(label, x, y+1, paint);
							canvas.drawText(label, x+1, y, paint);
							
							paint.setColor(labelColor);
							canvas.drawText(label,x,y,paint);
							this.screenGrid.setGrid(true, x, y-textHeight,x+width1, y);
							// Cached single-line entries store the baseline start and textHeight
							// as size, which clearGrid with offsets reads back to test, shift and
							// redraw them.
							table.put(feature.getOid(), new LabelElement(this,x, y, label, textHeight, labelColor));
						}
						continue;
					}
					int x=(int)point.getX()+square/2;
					int y=(int)point.getY();
					if(otherLabel==null){
						int y1=y+(textHeight-textGap)/2;
						if(!this.screenGrid.getGrid(x, y1-textHeight, x+width1, y1)){
							drawLabelText(label, x, y1, labelColor);
							this.screenGrid.setGrid(true, x, y1-textHeight,x+width1, y1);
							table.put(feature.getOid(), new LabelElement(this,x, y1, label, textHeight, labelColor));
							continue;
						}
					}else{
						int width2=(int)paint.measureText(otherLabel);
						int maxwidth=width1>width2?width1:width2;
						if(!this.screenGrid.getGrid(x, y-textHeight-textGap, x+maxwidth, textHeight+y-textGap)){
							
							drawTwoLineLabel(label, otherLabel, x, y, labelColor, width1, width2);
							this.screenGrid.setGrid(true, x, y-textHeight-textGap, x+maxwidth, y+textHeight-textGap);
							// Two-line entries store the label, the second name, textHeight and
							// textGap for clearGrid to redraw them with drawTwoLineLabel.
							table.put(feature.getOid(), new LabelElement(this,x, y,label, otherLabel, textHeight,textGap, labelColor));
							continue;
						}
					}
					
					// no room on the right: try the left side of the point
					if(otherLabel==null){
						int x2=(int)point.getX()-square/2-width1;
						int y2=(int)point.getY()+(textHeight-textGap)/2;
						if(!this.screenGrid.getGrid(x2,y2-textHeight,x2+width1,y2)){

							drawLabelText(label, x2, y2, labelColor);
							this.screenGrid.setGrid(true, x2, y2-textHeight, x2+width1, y2);
							table.put(feature.getOid(), new LabelElement(this,x2, y2, label, textHeight, labelColor));
						}
					}else{
						int width2=(int)paint.measureText(otherLabel);
						int maxwidth=width1>width2?width1:width2;
						
						int x2=(int)point.getX()-square/2-maxwidth;
						int y2=(int)point.getY();
						if(!this.screenGrid.getGrid(x2,y2-textHeight-textGap,x2+maxwidth,textHeight+y2-textGap)){
							drawTwoLineLabel(label, otherLabel, x2, y2, labelColor, width1, width2);
							this.screenGrid.setGrid(true, x2, y2-textHeight-textGap, x2+maxwidth, y2+textHeight-textGap);
							table.put(feature.getOid(), new LabelElement(this,x2, y2,label, otherLabel, textHeight,textGap, labelColor));
						}
					}
				}
				break;
			}
			case 3:{
				int count = dfs.getFeatureCount();
				char[] cs;
				boolean writeChar;
				for(int i=0;i<count;i++){
					IFeature feature = dfs.getFeature(i);
					if (fieldIndex == -1) {
						label=feature.getName();
					}else{
						label=feature.getValue(fieldIndex);
					}
					if (label == null||label.length() == 0) {
						continue;
					}
					if(feature.getShape().getGeometryType()==12){
						labelFeature(feature,fieldIndex);
					}else if(table.get(feature.getOid())==null){
						LineString poly1 = (LineString) feature.getShape();
						float[] fs = this.pathConverter.toScreenPoints(poly1);
						if((int)fs[0]<2) continue;
						int len=label.length();
						Vector vl=clipPolyline(fs);
						for(int i1=0;i1<vl.size();i1++){
							Vector poly =(Vector)vl.elementAt(i1);
							
							if(this.screenGrid.getPlIndexNodeCount(poly)>labelSpacing*len){
								Vector pl =this.screenGrid.plIndex(poly);
								
								if (pl == null || pl.size() <= label.length()*labelSpacing){
									continue;
								}
								
								cs = label.toCharArray();
								
								writeChar=false;
								for (int h1 = 0; h1 < len; h1++) {

									if (('a' <= cs[h1]) && (cs[h1] <= 'z')
											|| ('A' <= cs[h1]) && (cs[h1] <= 'Z')
											|| ('0' <= cs[h1]) && (cs[h1] <= '9')) {

										writeChar=true;
										break;
									}
								}

								int labelCount=label.length();
								Vector sl=new Vector(labelCount);
								
								int x1;
								int y1;
								GridID gridID = (GridID) pl.elementAt(0);
								GridID gridID1 = (GridID) pl.elementAt(pl.size()-1);
								boolean gridFull=false;
								if(Math.abs(gridID1.gridy - gridID.gridy)>Math.abs(gridID1.gridx - gridID.gridx)){
									if(gridID.gridy>gridID1.gridy){
										for (int h1=pl.size()/2+(int)(((len-1)/2.0F)*labelSpacing); h1 >= 0 && --len>=0;h1-=labelSpacing) {
											GridID node2 = (GridID) pl.elementAt(h1);
											x1 = node2.gridy - textHeight/2;
											y1 = node2.gridx + textHeight/2;
											gridFull=this.screenGrid.getGrid(x1,y1-textHeight,textHeight+x1, y1);
											if (gridFull) {
												break;
											}
											sl.addElement(node2);
										}
									}else{	
										for (int h1 = pl.size()/2-(int)(((label.length()-1)/2.0F)*labelSpacing); h1<pl.size() && --len>=0; h1+=labelSpacing) {
											GridID node2 = (GridID) pl.elementAt(h1);
											x1 = node2.gridy - textHeight/2;
											y1 = node2.gridx + textHeight/2;
											gridFull=this.screenGrid.getGrid(x1,y1-textHeight,textHeight+x1, y1);
											if (gridFull) {
												break;
											}
											sl.addElement(node2);
										}
									}
								}else{
									if(gridID.gridx>gridID1.gridx){
										for (int h1 = pl.size()/2+(int)(((label.length()-1)/2.0F)*labelSpacing); h1 >= 0 && --len>=0;h1-=labelSpacing) {
											GridID node2 = (GridID) pl.elementAt(h1);
											x1 = node2.gridy - textHeight/2;
											y1 = node2.gridx + textHeight/2;
											gridFull=this.screenGrid.getGrid(x1,y1-textHeight,textHeight+x1, y1);
											if (gridFull) {
												break;
											}
											sl.addElement(node2);
										}
									}else{
										for (int h1 = pl.size()/2-(int)(((label.length()-1)/2.0F)*labelSpacing); h1<pl.size() && --len>=0; h1+=labelSpacing) {
											GridID node2 = (GridID) pl
													.elementAt(h1);
											x1 = node2.gridy - textHeight/2;
											y1 = node2.gridx + textHeight/2;
											gridFull=this.screenGrid.getGrid(x1,y1-textHeight,textHeight+x1, y1);
											if (gridFull) {
												break;
											}
											sl.addElement(node2);
										}
									}
								}
								if(!gridFull){
									len=sl.size();
									gridID = (GridID) sl.get(0);
									gridID1 = (GridID) sl.get(len-1);
									
									double tempangle=180.0*(Math.atan(((double)(gridID1.gridx-gridID.gridx))/(gridID1.gridy-gridID.gridy))/Math.PI);
									if(gridID.gridy>gridID1.gridy&&gridID.gridx<gridID1.gridx){
										Collections.reverse(sl);
									}
									// pathVec stores each character node's gridy and gridx in
									// drawing order; with !writeChar as the per-character flag it
									// lets clearGrid with offsets redraw the label the same way.
									Vector pathVec=new Vector();
									for (int i2 = 0; i2<len; i2++) {
										gridID = (GridID) sl.elementAt(i2);
										x1 = gridID.gridy - textHeight/2;
										y1 = gridID.gridx +textHeight/2;

										this.paint.setColor(labelShadowColor);
										String character=label.substring(i2,i2+1);
										// labels without latin letters or digits are drawn character by character
										if(!writeChar){			
											if(tempangle!=0){
												this.canvas.save();
												this.canvas.rotate((float)tempangle, gridID.gridy, gridID.gridx);	
											}

											canvas.drawText(character, x1-1, y1, paint);
											canvas.drawText(character, x1, y1-1, paint);
											canvas.drawText(character, x1, y1+1, paint);
											canvas.drawText(character, x1+1, y1, paint);
											
											paint.setColor(labelColor);
											canvas.drawText(character,	x1, y1,	paint);
											
											if(tempangle!=0){
												this.canvas.restore();
											}
										}
										this.screenGrid.setGrid(true, x1,y1-textHeight,x1+textHeight,y1);
										pathVec.addElement(gridID.gridy);
										pathVec.addElement(gridID.gridx);
									}
									// One entry is stored per drawn piece, so a later piece of the
									// same line replaces an earlier piece's entry.
									table.put(feature.getOid(), new LabelElement(this,pathVec, !writeChar
											, tempangle,label, textHeight, labelColor));
									if(writeChar){
										
										gridID = (GridID) sl.elementAt(0);
										x1 = gridID.gridy - textHeight/2;
										y1 = gridID.gridx + textHeight/2;
										
										this.paint.setColor(labelShadowColor);
									
										if(tempangle!=0){
											this.canvas.save();
											this.canvas.rotate((float)tempangle, gridID.gridy, gridID.gridx);	
										}

										canvas.drawText(label, x1-1, y1, paint);
										canvas.drawText(label, x1, y1-1, paint);
										canvas.drawText(label, x1, y1+1, paint);
										canvas.drawText(label, x1+1, y1, paint);
										paint.setColor(labelColor);
										canvas.drawText(label,x1, y1,paint);
										
										if(tempangle!=0){										
											this.canvas.restore();
										}
										
									}
									
									sl.removeAllElements();
								}
							}
						}
					}
				}
				break;
			}
			case 5: {
				int count = dfs.getFeatureCount();
				for(int i=0;i<count;i++){
					IFeature feature = dfs.getFeature(i);
					if (fieldIndex == -1) {
						label=feature.getName();
					}else{
						label=feature.getValue(fieldIndex);
					}
					if (label == null||label.length() == 0) {
						continue;
					}
					if(table.get(feature.getOid())!=null) continue;
					int x;
					int y;
					
					IEnvelope env=feature.getExtent();
					GridID gridID;
					if(feature.getShape() instanceof Polygon){
						Polygon poly = (Polygon)feature.getShape();
						IPoint dp1 = new Point();
						double cMinY = (poly.getEnvelope().getYMin() + poly.getEnvelope().getYMax()) / 2d;
						
						boolean find=false;
						Vector v = new Vector();
						collectTopCrossings(cMinY, poly, v);
						if (v.size() == 2) {
							IPoint p1 = (IPoint)v.elementAt(0), p2 = (IPoint)v.elementAt(1);
							dp1.setX((p1.getX() + p2.getX()) / 2d);
							dp1.setY(p1.getY());
							find =true;
						}
						if(!find){
							v.clear();
							double cMinX = (poly.getEnvelope().getXMin() + poly.getEnvelope().getXMax()) / 2d;
							collectRightCrossings(cMinX,poly, v);
							if (v.size() == 2) {
								IPoint p1 = (IPoint)v.elementAt(0), p2 = (IPoint)v.elementAt(1);
								dp1.setX(p1.getX());
								dp1.setY((p1.getY() + p2.getY()) / 2d);
								find =true;
							}
						}
						if(!find){
							v.clear();
							collectHorizontalCrossings(cMinY, poly, v);
							if (v.size() == 2) {
								IPoint p1 = (IPoint)v.elementAt(0), p2 = (IPoint)v.elementAt(1);
								dp1.setX((p1.getX() + p2.getX()) / 2d);
								dp1.setY(p1.getY());
								find =true;
							}
						}	
						if(!find){
							v.clear();
							double cMinX = (poly.getEnvelope().getXMin() + poly.getEnvelope().getXMax()) / 2d;
							collectVerticalCrossings(cMinX,poly, v);
							if (v.size() > 1) {
								IPoint p1 = (IPoint)v.elementAt(0), p2 = (IPoint)v.elementAt(1);
								dp1.setX(p1.getX());
								dp1.setY((p1.getY() + p2.getY()) / 2d);
							}else{
								continue;
							}
						}
						Point frompoint=new Point();
						this.displayTransformation.fromMapPoint(dp1, frompoint);

						gridID = this.screenGrid.ptIndex(frompoint);
					}else{
						Point centerPoint=new Point();
						this.displayTransformation.fromMapPoint((env.getXMin()+env.getXMax())/2.0, (env.getYMin()+env.getYMax())/2.0, centerPoint);
						gridID = this.screenGrid.ptIndex(centerPoint);
					}
					String label2=feature.getName2();
					x = gridID.gridy - (int)paint.measureText(label) / 2;
					y = gridID.gridx;
					int width = (int)paint.measureText(label);
					if (label2 == null) {
						int y1 = y + (textHeight - textGap) / 2;

						if(!this.screenGrid.getGrid(x,y1-textHeight,x+width,y1)){
							this.drawLabelText(label, x, y1, labelColor);

							this.screenGrid.setGrid(true, x, y1 - textHeight, x+width, y1);
							table.put(feature.getOid(), new LabelElement(this,x, y1, label, textHeight, labelColor));
						}
					} else {
						int width2 = (int)paint.measureText(label2);
						int maxwidth = width > width2 ? width : width2;
						
						if(!this.screenGrid.getGrid(x, y-textHeight-textGap, x+maxwidth, textHeight+y-textGap)){

							drawTwoLineLabel(label, label2, x, y, labelColor, width, width2);
							this.screenGrid.setGrid(true, x, y-textHeight-textGap, x+maxwidth, textHeight+y-textGap);
							table.put(feature.getOid(), new LabelElement(this,x, y,label, label2, textHeight,textGap, labelColor));
						}
					}
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Labels a point layer onto another canvas: swaps in that canvas, sets textHeight, clears the
	 * grid and all cached tables, reserves each point's square, labels the layer and puts the old
	 * canvas back. dfcCodeField is passed as the square size to both fillGrid and label.
	 * textHeight keeps the new value after the call; the paint's text size and textGap are not
	 * changed.
	 */
	public void labelFeatureClass(Canvas canvas,IFeatureClass constrainFC,int labelField,int dfcCodeField,int newtextHeight){
		
		Canvas oldCanvas=getCanvas();
		setCanvas(canvas);
		textHeight=newtextHeight;
		clearGrid();
		fillGrid(constrainFC, dfcCodeField);
		label(constrainFC, labelField, dfcCodeField);
		setCanvas(oldCanvas);
	}
	
	/**
	 * Builds scanline crossings from a closed outline of grid nodes: sl is indexed by row (gridx
	 * minus offsetx) and each entry collects the gridy values where the outline meets that row. A
	 * node is added when the outline enters a new row and again where its vertical direction
	 * reverses, so a row touched only at a peak or trough holds the point twice. Needs two or more
	 * nodes; the second-to-last node serves as the first node's predecessor, treating the last as
	 * a repeat of the first.
	 */
	public final void scanPolygon(Vector[] sl,Vector node, int offsetx) {

		if (node.size() < 2)
			return;
		GridID pl2 = (GridID) node.elementAt(node.size()-2);
		GridID pl = (GridID) node.elementAt(0);
		GridID node2 = (GridID) node.elementAt(1);

		boolean up ;
		int cx = pl.gridx;
		if(node2.gridx!=cx){
			cx=node2.gridx;
			sl[node2.gridx - offsetx].addElement(new Integer(node2.gridy));
		}
		if (node2.gridx != pl.gridx) {

			if(pl.gridx!=pl2.gridx){
				if ((node2.gridx > pl.gridx) != (pl.gridx > pl2.gridx) ) {

					sl[pl.gridx - offsetx].addElement(new Integer(
							pl.gridy));
					sl[pl.gridx - offsetx].addElement(new Integer(
							pl.gridy));
				}
			}
		}
		up = (node2.gridx > pl.gridx);
		int k=node.size();
		int last=k-1;
		for (int i2 = 2; i2 <k; i2++) {

			pl2 = (GridID) node.elementAt(i2);

			if (!((pl2.gridx > node2.gridx) == up)) {

				up = (pl2.gridx > node2.gridx);

				sl[node2.gridx - offsetx].addElement(new Integer(
						node2.gridy));
			}

			// The final node, the repeat of the first, is added only when its row is not above its
			// predecessor's and its x is the same.
			if (pl2.gridx != cx && (i2 != last || node2.gridx <= pl2.gridx && node2.gridy == pl2.gridy)) {
				cx = pl2.gridx;
				sl[pl2.gridx - offsetx].addElement(new Integer(
						pl2.gridy));
			}
			node2 = pl2;

		}

	}
	
	/**
	 * Clips a screen polyline against the device frame and returns the visible
	 * pieces, each as a vector of points.
	 */
	private Vector clipPolyline(float[] fs){
		// Outcode bits: 1 left of 0, 2 right of deviceWidth, 4 above 0, 8 below deviceHeight. A
		// segment whose ends share an outside bit is invisible and closes the current piece;
		// otherwise the combined code picks the edges to intersect. A segment leaving the screen
		// adds its exit point and closes the piece, one entering adds its entry point to a new
		// piece, and one passing through becomes a two-point piece.
		int line=(int)fs[0]-1;
		Vector polyVector=new Vector();
		Vector poly=new Vector();
		float x1=fs[1];
		float y1=fs[2];
		short code1;
		if(x1<0){
			code1=1;
		}else{
			code1=0;
		}
		if(y1<0){
			code1+=4;
		}
		if(x1>this.deviceWidth){
			code1+=2;
		}
		if(y1>this.deviceHeight){
			code1+=8;
		}
		short code2=0;
		float x2=0;
		float lastY=0;
		int i=0;
		while(i<line){
			i++;
			x2=fs[(i<<1)+1];
			float y2=fs[(i<<1)+2];
			if(x2<0){
				code2=1;
			}else{
				code2=0;
			}
			if(y2<0){
				code2+=4;
			}
			if(x2>this.deviceWidth){
				code2+=2;
			}
			if(y2>this.deviceHeight){
				code2+=8;
			}
			
			if((code1&code2)!=0){
				// both ends outside on the same side
				if(poly.size()!=0){
					polyVector.addElement(poly);
					poly=new Vector();
				}
			}else{

				// A start point is added only when inside; each end point is added as the start of
				// the next segment, or after the loop for the last one.
				if(code1==0){
					poly.addElement(new Point(x1, y1));
				}
				switch(code1|code2){
				// Example with width 100: from (50,50) to (150,50) the codes are 0 and 2, so the
				// start is added, pointAtX at x 100 gives the exit (100,50), and the piece closes.
				case 1:{
					IPoint p=pointAtX(x1, y1, x2, y2, 0);
					if(code1==0){
						poly.addElement(p);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}else{
						poly.addElement(p);
					}
					break;
				}
				case 2:{
					IPoint p=pointAtX(x1, y1, x2, y2, this.deviceWidth);
					if(code1==0){
						poly.addElement(p);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}else{
						poly.addElement(p);
					}
					break;
				}
				case 3:
					poly.addElement(pointAtX(x1, y1, x2, y2, 0));
					poly.addElement(pointAtX(x1, y1, x2, y2, this.deviceWidth));
					polyVector.addElement(poly);
					poly=new Vector(2);
					break;
				case 4:{
					IPoint p=pointAtY(x1, y1, x2, y2, 0);
					if(code1==0){
						poly.addElement(p);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}else{
						poly.addElement(p);
					}
					break;
				}
				// Corner code 5 (left and top): with both ends outside, the segment is visible
				// only if it crosses x=0 below the top edge, and then gives a two-point piece;
				// with one end inside, the x=0 crossing is used unless it lies above the screen,
				// in which case the y=0 crossing is used. Codes 6, 9 and 10 do the same for the
				// other corners.
				case 5:
					if(code1!=0&&code2!=0){
						IPoint p=pointAtX(x1, y1, x2, y2, 0);
						if(p.getY()>0){
							poly.addElement(p);
							poly.addElement(pointAtY(x1, y1, x2, y2, 0));
							polyVector.addElement(poly);
							poly=new Vector(2);
						}
					}else{

						IPoint p=pointAtX(x1, y1, x2, y2, 0);
						if(p.getY()<0){
							p=pointAtY(x1, y1, x2, y2, 0);
						}
						if(code1==0){
							poly.addElement(p);
							polyVector.addElement(poly);
							poly=new Vector(2);
						}else{
							poly.addElement(p);
						}
						
					}
					break;
				case 6:
					if(code1!=0&&code2!=0){
						IPoint p=pointAtX(x1, y1, x2, y2, this.deviceWidth);
						if(p.getY()>0){
							poly.addElement(p);
							poly.addElement(pointAtY(x1, y1, x2, y2, 0));
							polyVector.addElement(poly);
							poly=new Vector(2);
						}
					}else{

						IPoint p=pointAtX(x1, y1, x2, y2, this.deviceWidth);
						if(p.getY()<0){
							p=pointAtY(x1, y1, x2, y2, 0);
						}
						if(code1==0){
							poly.addElement(p);
							polyVector.addElement(poly);
							poly=new Vector(2);
						}else{
							poly.addElement(p);
						}
						
					}
					break;
				// Codes 7, 11, 13 and 14 involve three edges: of the three candidate crossings,
				// the first pair lying within their edges' ranges forms a two-point piece, and if
				// no pair qualifies nothing is added.
				case 7:{
					IPoint p1=pointAtY(x1, y1, x2, y2, 0);
					IPoint p2=pointAtX(x1, y1, x2, y2, 0);
					IPoint p3=pointAtX(x1, y1, x2, y2, this.deviceWidth);
					boolean flag1=(p1.getX()>0)&&(p1.getX()<this.deviceWidth);
					boolean flag2=(p2.getY()>0)&&(p2.getY()<this.deviceHeight);
					boolean flag3=(p3.getY()>0)&&(p3.getY()<this.deviceHeight);
					if(flag1&&flag2){
						poly.addElement(p1);
						poly.addElement(p2);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}else if(flag1&&flag3){
						poly.addElement(p1);
						poly.addElement(p3);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}else if(flag2&&flag3){
						poly.addElement(p2);
						poly.addElement(p3);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}
					break;
				}
				case 8:{
					IPoint p=pointAtY(x1, y1, x2, y2, this.deviceHeight);
					if(code1==0){
						poly.addElement(p);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}else{
						poly.addElement(p);
					}
					break;
				}
				case 9:
					if(code1!=0&&code2!=0){
						IPoint p=pointAtX(x1, y1, x2, y2, 0);
						if(p.getY()<this.deviceHeight){
							poly.addElement(p);
							poly.addElement(pointAtY(x1, y1, x2, y2, this.deviceHeight));
							polyVector.addElement(poly);
							poly=new Vector(2);
						}
					}else{
						IPoint p=pointAtX(x1, y1, x2, y2, 0);
						if(p.getY()>=this.deviceHeight){
							p=pointAtY(x1, y1, x2, y2, this.deviceHeight);
						}
						if(code1==0){
							poly.addElement(p);
							polyVector.addElement(poly);
							poly=new Vector(2);
						}else{
							poly.addElement(p);
						}
						
					}
					break;
				case 10:
					if(code1!=0&&code2!=0){
						IPoint p=pointAtX(x1, y1, x2, y2, this.deviceWidth);
						if(p.getY()<this.deviceHeight){
							poly.addElement(p);
							poly.addElement(pointAtY(x1, y1, x2, y2, this.deviceHeight));
							polyVector.addElement(poly);
							poly=new Vector(2);
						}
					}else{
						IPoint p=pointAtX(x1, y1, x2, y2, this.deviceWidth);
						if(p.getY()>=this.deviceHeight){
							p=pointAtY(x1, y1, x2, y2, this.deviceHeight);
						}
						if(code1==0){
							poly.addElement(p);
							polyVector.addElement(poly);
							poly=new Vector(2);
						}else{
							poly.addElement(p);
						}
						
					}
					break;
				case 11:{
					IPoint p5=pointAtY(x1, y1, x2, y2, this.deviceHeight);
					IPoint p2=pointAtX(x1, y1, x2, y2, 0);
					IPoint p3=pointAtX(x1, y1, x2, y2, this.deviceWidth);
					boolean flag4=(p5.getX()>0)&&(p5.getX()<this.deviceWidth);
					boolean flag5=(p2.getY()>0)&&(p2.getY()<this.deviceHeight);
					boolean flag6=(p3.getY()>0)&&(p3.getY()<this.deviceHeight);
					if(flag4&&flag5){
						poly.addElement(p5);
						poly.addElement(p2);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}else if(flag4&&flag6){
						poly.addElement(p5);
						poly.addElement(p3);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}else if( flag5&&flag6){
						poly.addElement(p2);
						poly.addElement(p3);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}
					break;
				}
				// Code 12 (above and below) crosses both horizontal edges and gives a piece from
				// the bottom crossing to the top one.
				case 12:{
					IPoint p7=pointAtY(x1, y1, x2, y2, 0);
					IPoint p6=pointAtY(x1, y1, x2, y2, this.deviceHeight);
					poly.addElement(p6);
					poly.addElement(p7);
					polyVector.addElement(poly);
					poly=new Vector(2);
					break;
				}
				case 13:{
					IPoint p8=pointAtX(x1, y1, x2, y2, 0);
					IPoint p10=pointAtY(x1, y1, x2, y2, this.deviceHeight);
					IPoint p9=pointAtY(x1, y1, x2, y2, 0);
					boolean flag7=(p8.getY()>0)&&(p8.getY()<this.deviceHeight);
					boolean flag8=(p10.getX()>0)&&(p10.getX()<this.deviceWidth);
					boolean flag9=(p9.getX()>0)&&(p9.getX()<this.deviceWidth);
					if(flag7&&flag8){
						poly.addElement(p8);
						poly.addElement(p10);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}else if(flag7&&flag9){
						poly.addElement(p8);
						poly.addElement(p9);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}else if(flag8&&flag9){
						poly.addElement(p10);
						poly.addElement(p9);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}
					break;
				}
				case 14:{
					IPoint p11=pointAtX(x1, y1, x2, y2, this.deviceWidth);
					IPoint p12=pointAtY(x1, y1, x2, y2, this.deviceHeight);
					IPoint p13=pointAtY(x1, y1, x2, y2, 0);
					boolean flag10=(p11.getY()>0)&&(p11.getY()<this.deviceHeight);
					boolean flag11=(p12.getX()>0)&&(p12.getX()<this.deviceWidth);
					boolean flag12=(p13.getX()>0)&&(p13.getX()<this.deviceWidth);
					if(flag10&&flag11){
						poly.addElement(p11);
						poly.addElement(p12);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}else if(flag10&&flag12){
						poly.addElement(p11);
						poly.addElement(p13);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}else if(flag11&&flag12){
						poly.addElement(p12);
						poly.addElement(p13);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}
					break;
				}
				// Code 15 joins opposite corners; which pair of crossings is used depends on
				// whether either end has code 9, and a segment whose chosen crossing falls outside
				// the edge is dropped.
				case 15:
					if(code1!=9&&code2!=9){
						IPoint p14=pointAtX(x1, y1, x2, y2, 0);
						IPoint p15;
						if(p14.getY()>0&&p14.getY()<this.deviceHeight){
							p15=pointAtY(x1, y1, x2, y2, this.deviceHeight);
						}else{
							p14=pointAtY(x1, y1, x2, y2, 0);
							if(p14.getX()<0||p14.getX()>this.deviceWidth){
								break;
							}
							p15=pointAtX(x1, y1, x2, y2, this.deviceWidth);
						}
						poly.addElement(p14);
						poly.addElement(p15);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}else{
						IPoint p14=pointAtX(x1, y1, x2, y2, 0);
						IPoint p15;
						if(p14.getY()>0&&p14.getY()<this.deviceHeight){
							p15=pointAtY(x1, y1, x2, y2, 0);
						}else{
							p14=pointAtY(x1, y1, x2, y2, this.deviceHeight);
							if(p14.getX()<0||p14.getX()>this.deviceWidth){
								break;
							}
							p15=pointAtX(x1, y1, x2, y2, this.deviceWidth);
						}
						poly.addElement(p14);
						poly.addElement(p15);
						polyVector.addElement(poly);
						poly=new Vector(2);
					}
					break;
				default:
					break;
				}
				
			}
			x1=x2;
			y1=y2;
			code1=code2;
			// lastY keeps the last end's y, since y2 is local to the loop body, so the final point
			// can be added after the loop.
			lastY=y1;
		}
		if(code2==0){
			poly.addElement(new Point(x2, lastY));
		}
		if(poly.size()>0){
			polyVector.addElement(poly);
		}
		return polyVector;
	}
	
	/**
	 * Adds, in map units, each point where an exterior-ring edge crosses the horizontal line at
	 * cMinY; the test segment runs one unit past the ring's envelope on both sides so edges at the
	 * envelope's sides are included.
	 */
	private void collectHorizontalCrossings(
			double cMinY, Polygon poly, Vector v) {
		Point p3 = new Point(poly.getEnvelope().getXMin() - 1, cMinY);
		Point p4 = new Point(poly.getEnvelope().getXMax() + 1, cMinY);
		LinearRing r = poly.getExteriorRing();
		r.getPoint(0);
		int pp = r.getNumPoints() - 1;
		for (int i = 0; i < pp; i++) {
			IPoint p1 = r.getPoint(i);
			IPoint p2 = r.getPoint(i + 1);
			
			if (Arithmetic.Intersect(p3, p4, p1, p2))
				v.addElement(
						Display.pointAtY((float)(p1.getX()), (float)(p1.getY()), (float)(p2.getX()), (float)(p2.getY()), (float)cMinY));
		}
	}
	
	/**
	 * Vertical counterpart: each point where an exterior-ring edge crosses x = cMinX, the test
	 * segment running one unit past the envelope above and below.
	 */
	private void collectVerticalCrossings(
			double cMinX, Polygon poly, Vector v) {
		Point p3 = new Point(cMinX, poly.getEnvelope().getYMin() - 1);
		Point p4 = new Point(cMinX, poly.getEnvelope().getYMax() + 1);
		LinearRing r = poly.getExteriorRing();
		r.getPoint(0);
		int pp = r.getNumPoints() - 1;
		for (int i = 0; i < pp; i++) {
			IPoint p1 = r.getPoint(i);
			IPoint p2 = r.getPoint(i + 1);
			
			if (Arithmetic.Intersect(p3, p4, p1, p2))
				v.addElement(
						Display.pointAtX((float)(p1.getX()), (float)(p1.getY()), (float)(p2.getX()), (float)(p2.getY()), (float)cMinX));
		}
	}
	
	/**
	 * Outcodes against a box from the envelope's minimum x and y and maximum x up to minY, the
	 * midline passed in, with bit 8 meaning above it. A midline crossing is added only for an edge
	 * whose ends differ in that bit alone, so only edges inside the envelope's x range passing
	 * across the midline count. cp moves on only when the edge's ends share no outside bit.
	 */
	private void collectTopCrossings(double minY,
			Polygon poly, Vector v) {
		double minX = poly.getEnvelope().getXMin();
		double minValue = poly.getEnvelope().getYMin();
		double maxX = poly.getEnvelope().getXMax();
		LinearRing lr = poly.getExteriorRing();
		IPoint tempPoint1 = lr.getPoint(0);
		int n = lr.getNumPoints() - 1;
		short cp ;
		if (tempPoint1.getX() < minX) {
			cp = 1;
		} else {
			cp = 0;
		}
		if (tempPoint1.getY() < minValue) {
			cp += 4;
		}
		if (tempPoint1.getX() > maxX) {
			cp += 2;
		}
		if (tempPoint1.getY() > minY) {
			cp += 8;
		}
		short cn ;
		
		for (int i = 0; i < n; i++) {
			IPoint middlePoint1 = lr.getPoint(i);
			IPoint middlePoint2 = lr.getPoint(i + 1);
			if (middlePoint2.getX() < minX) {
				cn = 1;
			} else {
				cn = 0;
			}
			if (middlePoint2.getY() < minValue) {
				cn += 4;
			}
			if (middlePoint2.getX() > maxX) {
				cn += 2;
			}
			if (middlePoint2.getY() > minY) {
				cn += 8;
			}
			if ((cp & cn) == 0) {
				if ((cp | cn) == 8) {
					v.addElement(Display.pointAtY(
							(float)(middlePoint1.getX()), (float)(middlePoint1
									.getY()), (float)(middlePoint2.getX()),
									(float)(middlePoint2.getY()), (float)minY));
				}
				cp = cn;
			}
		}

	}
	
	/**
	 * Same scheme turned sideways: maxX is the vertical midline, bit 2 means right of it, and
	 * crossings are added only for edges whose ends differ in that bit alone.
	 */
	private void collectRightCrossings(double maxX, Polygon poly, Vector v) {
		double minX = poly.getEnvelope().getXMin();
		double minY = poly.getEnvelope().getYMin();
		double maxY = poly.getEnvelope().getYMax();
		LinearRing lr = poly.getExteriorRing();
		IPoint tempPoint1 = lr.getPoint(0);
		int n = lr.getNumPoints() - 1;
		short cp;
		if (tempPoint1.getX() < minX) {
			cp = 1;
		} else {
			cp = 0;
		}
		if (tempPoint1.getY() < minY) {
			cp += 4;
		}
		if (tempPoint1.getX() > maxX) {
			cp += 2;
		}
		if (tempPoint1.getY() > maxY) {
			cp += 8;
		}
		short cn ;
		
		for (int i = 0; i < n; i++) {
			IPoint middlePoint1 = lr.getPoint(i);
			IPoint middlePoint2 = lr.getPoint(i + 1);
			if (middlePoint2.getX() < minX) {
				cn = 1;
			} else {
				cn = 0;
			}
			if (middlePoint2.getY() < minY) {
				cn += 4;
			}
			if (middlePoint2.getX() > maxX) {
				cn += 2;
			}
			if (middlePoint2.getY() > maxY) {
				cn += 8;
			}
			if ((cp & cn) == 0) {
				if ((cp | cn) == 2) {
					v.addElement(Display.pointAtX(
							(float)(middlePoint1.getX()), (float)(middlePoint1
									.getY()), (float)(middlePoint2.getX()),
									(float)(middlePoint2.getY()), (float)maxX));
				}
				cp = cn;
			}
		}

	}
	
	/**
	 * Point at x0 on the line through (x1,y1) and (x2,y2) by linear interpolation; a horizontal
	 * line keeps y1. Example: (0,0) and (10,20) at x0 5 gives (5,10).
	 */
	private static IPoint pointAtX(float x1, float y1, float x2,
			float y2, float x0) {
		IPoint dp = new Point();
		dp.setX(x0);
		if (y1 == y2) {
			dp.setY(y1);
		} else {
			dp.setY((x0 - x1) / (x2 - x1) * (y2 - y1) + y1);
		}
		return dp;

	}

	/**
	 * Point at y0 on the same line; a vertical line keeps x1. Example: (0,0) and (10,20) at y0 10
	 * gives (5,10).
	 */
	private static IPoint pointAtY(float x1, float y1, float x2,
			float y2, float y0) {
		IPoint dp = new Point();
		dp.setY(y0);
		if (x1 == x2) {
			dp.setX(x1);
		} else {
			dp.setX((y0 - y1) / (y2 - y1) * (x2 - x1) + x1);
		}
		return dp;
	
	}

	/**
	 * Exposes the shared paint; settings changed through it carry into later draws and labels.
	 */
	public Paint getPaint(){
		return paint;
	}


	@Override
	public void setLabelColor(int labelColor) {
		this.labelColor = labelColor;
	}

	/**
	 * Multiplies the size by the app's scale factor, makes it the paint's text size and recomputes
	 * cell size, spacing, gap and both sets of screen bounds from it, as setDisplayTransformation
	 * does from a measured character; the ScreenGrid is left as it is.
	 */
	public void setLabelSize(float size) {
		size=size*App.getInstance().scale;
		this.paint.setTextSize(size);
		textHeight=(int)size;
		labelSpacing=textHeight;
		textGap=textHeight/4;
		
		this.gridMinX=textHeight/2;
		this.gridMaxX=this.deviceWidth-textHeight/2;
		this.gridMinY=textHeight/2;
		this.gridMaxY=this.deviceHeight-textHeight/2;
		
		this.extMinX=-textHeight/2;
		this.extMaxX=deviceWidth+textHeight/2;
		this.extMinY=-textHeight/2;
		this.extMaxY=deviceHeight+textHeight/2;
		
	}
	
	public float getLabelSize(){
		return paint.getTextSize();
	}
	
	@Override
	public void labelFeature(IFeature feature, int labelField){
		
	}
	
	@Override
	public void setLabelShadowColor(int labelShadowColor) {
		this.labelShadowColor = labelShadowColor;
	}

	@Override
	public int getLabelShadowColor() {
		return labelShadowColor;
	}
	
	/**
	 * 2 selects below-point placement for point labels; any other value uses right-then-left
	 * placement.
	 */
	public void setLabelLocation(int location){
		this.labelLocation=location;
	}

	
}
