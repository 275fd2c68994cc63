/*
 * display.c - screen projection, cosmetic frames and refresh hooks of the plain stand-in for
 * libUCMAP, the map engine's native core, written for this project.
 *
 * Done here, as plain arithmetic:
 *  - NewDisplayTransformation.init keeps the transformation that the next conversions use (the
 *    engine's natives keep one current transformation; ShapeDatabase's screen-point natives read
 *    it too). toScreen writes { n, x0, y0, x1, y1, ... } into the given buffer, with
 *    x = (mapX - centerX) / scale + width / 2 and y = height / 2 - (mapY - centerY) / scale
 *    (scale in map units per pixel, map y pointing up, screen y down). toScreenWithFilter first
 *    hands each point to the filter's fromMapPointX / fromMapPointY (e.g. lon/lat to the online
 *    layer's map units), then projects it the same way.
 *  - Cosmetic: the rotated outline used for hit tests (getMBR0), the nine control points of the
 *    edit frame (getControlPoint0: 0-3 resize corners, 4-7 rotate handles, 8 the anchor) and
 *    the drag of one of them (setControlPoint0).
 * Jobs that end at the stand-in:
 *  - init is given no rotation angle, so toScreenWithRotate gives the unrotated projection: a
 *    rotated map draws its lines unrotated.
 *  - MapControl.initRefresh0 / initRefresh2 (the smooth-mode shift of the cached images by the
 *    pending pan offset, and the canvas set-up before custom draws) do nothing.
 */
#include <math.h>
#include <stddef.h>
#include "ucmap.h"

static struct {
	double centerX, centerY;
	double scale;
	double width, height;
	double rotateX, rotateY;
} current = { 0, 0, 1, 0, 0, 0, 0 };

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_display_NewDisplayTransformation_init(JNIEnv *env, jobject self,
		jdouble centerX, jdouble centerY, jfloat scale, jfloat displayWidth,
		jfloat displayHeight, jdouble rotateCenterX, jdouble rotateCenterY)
{
	current.centerX = centerX;
	current.centerY = centerY;
	/* a zero or negative scale would send every point to infinity */
	current.scale = scale > 0 ? scale : 1;
	current.width = displayWidth;
	current.height = displayHeight;
	current.rotateX = rotateCenterX;
	current.rotateY = rotateCenterY;
}

/* Projects n map points (x, y pairs) into screen[1..]; screen[0] gets the count written. */
static void project(const double *points, jsize n, jfloat *screen)
{
	jsize i;

	for (i = 0; i < n; i++) {
		screen[1 + 2 * i] = (jfloat)((points[2 * i] - current.centerX) / current.scale
				+ current.width / 2);
		screen[2 + 2 * i] = (jfloat)(current.height / 2
				- (points[2 * i + 1] - current.centerY) / current.scale);
	}
	screen[0] = (jfloat)n;
}

/* Writes the screen points of a map point array into buffer and returns the buffer. */
static jfloatArray ucmap_to_screen(JNIEnv *env, jdoubleArray geometry, jfloatArray buffer)
{
	jsize n = 0, capacity;
	jdouble *points;
	jfloat *screen;

	if (buffer == NULL)
		return NULL;
	capacity = ((*env)->GetArrayLength(env, buffer) - 1) / 2;
	if (capacity < 0)
		return buffer;
	if (geometry != NULL)
		n = (*env)->GetArrayLength(env, geometry) / 2;
	if (n > capacity)
		n = capacity;
	screen = (*env)->GetFloatArrayElements(env, buffer, NULL);
	if (screen == NULL)
		return NULL;
	if (n > 0) {
		points = (*env)->GetDoubleArrayElements(env, geometry, NULL);
		if (points == NULL) {
			(*env)->ReleaseFloatArrayElements(env, buffer, screen, JNI_ABORT);
			return NULL;
		}
		project(points, n, screen);
		(*env)->ReleaseDoubleArrayElements(env, geometry, points, JNI_ABORT);
	} else {
		screen[0] = 0;
	}
	(*env)->ReleaseFloatArrayElements(env, buffer, screen, 0);
	return buffer;
}

JNIEXPORT jfloatArray JNICALL
Java_cn_braverex_gridgis_display_NewDisplayTransformation_toScreen(JNIEnv *env, jobject self,
		jdoubleArray geometry, jfloatArray screen)
{
	return ucmap_to_screen(env, geometry, screen);
}

JNIEXPORT jfloatArray JNICALL
Java_cn_braverex_gridgis_display_NewDisplayTransformation_toScreenWithRotate(JNIEnv *env,
		jobject self, jdoubleArray geometry, jfloatArray screen)
{
	return ucmap_to_screen(env, geometry, screen);
}

JNIEXPORT jfloatArray JNICALL
Java_cn_braverex_gridgis_display_NewDisplayTransformation_toScreenWithFilter(JNIEnv *env,
		jobject self, jdoubleArray geometry, jfloatArray buffer, jobject filter)
{
	jsize n, i;
	jdouble *points;
	jclass type;
	jmethodID toX, toY;
	jdoubleArray mapped;
	jfloatArray result;

	if (filter == NULL || geometry == NULL)
		return ucmap_to_screen(env, geometry, buffer);
	type = (*env)->GetObjectClass(env, filter);
	toX = (*env)->GetMethodID(env, type, "fromMapPointX", "(DD)D");
	toY = (*env)->GetMethodID(env, type, "fromMapPointY", "(DD)D");
	if (toX == NULL || toY == NULL)
		return NULL;
	n = (*env)->GetArrayLength(env, geometry) / 2;
	mapped = (*env)->NewDoubleArray(env, n * 2);
	if (mapped == NULL)
		return NULL;
	points = (*env)->GetDoubleArrayElements(env, geometry, NULL);
	if (points == NULL)
		return NULL;
	for (i = 0; i < n; i++) {
		/* fromMapPointY reads what fromMapPointX left, so X goes first */
		jdouble xy[2];
		xy[0] = (*env)->CallDoubleMethod(env, filter, toX, points[2 * i], points[2 * i + 1]);
		if ((*env)->ExceptionCheck(env))
			break;
		xy[1] = (*env)->CallDoubleMethod(env, filter, toY, points[2 * i], points[2 * i + 1]);
		if ((*env)->ExceptionCheck(env))
			break;
		(*env)->SetDoubleArrayRegion(env, mapped, 2 * i, 2, xy);
	}
	(*env)->ReleaseDoubleArrayElements(env, geometry, points, JNI_ABORT);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	result = ucmap_to_screen(env, mapped, buffer);
	(*env)->DeleteLocalRef(env, mapped);
	return result;
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_controls_MapControl_initRefresh0(JNIEnv *env, jobject self,
		jobject canvas, jobject canvas2, jobject paint, jobject cache, jobject cache2,
		jint width, jint height, jint cellSize, jint level, jint pyramidLevel, jobject op)
{
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_controls_MapControl_initRefresh2(JNIEnv *env, jobject self,
		jobject canvas, jobject canvas2, jobject paint, jobject cache, jobject cache2,
		jint width, jint height, jint cellSize, jint level, jint pyramidLevel, jobject op)
{
}

/*
 * Cosmetic frames. Item coordinates are pixel offsets from the anchor's screen point (base);
 * like Cosmetic.toScreenPoint, a point is scaled by rate * zoom about the base, then rotated
 * about it by (sin, cos).
 */
static void to_screen_point(double x, double y, double baseX, double baseY, double rateX,
		double rateY, double zoom, double sinA, double cosA, double *out)
{
	double dx = x * rateX * zoom, dy = y * rateY * zoom;

	out[0] = dx * cosA - dy * sinA + baseX;
	out[1] = dx * sinA + dy * cosA + baseY;
}

JNIEXPORT void JNICALL
Java_cn_braverex_cosmetic_Cosmetic_getMBR0(JNIEnv *env, jobject self, jdoubleArray mbr,
		jfloat baseX, jfloat baseY, jfloat rateX, jfloat rateY, jfloat zoom, jfloat sinMain,
		jfloat cosMain, jfloat minX, jfloat minY, jfloat maxX, jfloat maxY)
{
	/* the envelope's corners as a closed ring of five points */
	double corners[10] = { minX, minY, maxX, minY, maxX, maxY, minX, maxY, minX, minY };
	double ring[10];
	int i;

	if (mbr == NULL || (*env)->GetArrayLength(env, mbr) < 10)
		return;
	for (i = 0; i < 5; i++)
		to_screen_point(corners[2 * i], corners[2 * i + 1], baseX, baseY, rateX, rateY, zoom,
				sinMain, cosMain, ring + 2 * i);
	(*env)->SetDoubleArrayRegion(env, mbr, 0, 10, ring);
}

/*
 * Lays out the frame of half extents (halfX, halfY) pixels about the base. bounds gets the nine
 * points unrotated, points the same nine rotated by (sin, cos): corners 0-3 (top-left,
 * top-right, bottom-right, bottom-left), rotate handles 4-7 handle pixels outside the middle of
 * the top, right, bottom and left edges, and the base as point 8.
 */
static void layout_frame(double *points, double *bounds, double baseX, double baseY,
		double halfX, double halfY, double handle, double sinA, double cosA)
{
	double local[18] = {
		-halfX, -halfY, halfX, -halfY, halfX, halfY, -halfX, halfY,
		0, -halfY - handle, halfX + handle, 0, 0, halfY + handle, -halfX - handle, 0,
		0, 0
	};
	int i;

	for (i = 0; i < 9; i++) {
		double x = local[2 * i], y = local[2 * i + 1];
		bounds[2 * i] = x + baseX;
		bounds[2 * i + 1] = y + baseY;
		points[2 * i] = x * cosA - y * sinA + baseX;
		points[2 * i + 1] = x * sinA + y * cosA + baseY;
	}
}

JNIEXPORT void JNICALL
Java_cn_braverex_cosmetic_Cosmetic_getControlPoint0(JNIEnv *env, jobject self,
		jdoubleArray controlPoints, jdoubleArray controlBounds, jfloat baseX, jfloat baseY,
		jfloat rateX, jfloat rateY, jfloat zoom, jfloat sinMain, jfloat cosMain,
		jint handleSize, jfloat deltaX, jfloat deltaY)
{
	double points[18], bounds[18];

	if (controlPoints == NULL || controlBounds == NULL
			|| (*env)->GetArrayLength(env, controlPoints) < 18
			|| (*env)->GetArrayLength(env, controlBounds) < 18)
		return;
	/* deltaX, deltaY: the largest distance of the items from the anchor on each axis */
	layout_frame(points, bounds, baseX, baseY, fabs(deltaX * rateX * zoom),
			fabs(deltaY * rateY * zoom), handleSize, sinMain, cosMain);
	(*env)->SetDoubleArrayRegion(env, controlPoints, 0, 18, points);
	(*env)->SetDoubleArrayRegion(env, controlBounds, 0, 18, bounds);
}

/*
 * Moves control point controlIndex to the pointer (x, y) and lays the frame out again.
 * Corners 0-3 resize the frame symmetrically about the base; handles 4-7 turn it, and the
 * turn in degrees is returned; point 8 moves the whole frame with the base.
 */
JNIEXPORT jdouble JNICALL
Java_cn_braverex_cosmetic_Cosmetic_setControlPoint0(JNIEnv *env, jobject self,
		jdoubleArray controlPoints, jdoubleArray controlBounds, jfloat baseX, jfloat baseY,
		jfloat rateX, jfloat rateY, jfloat zoom, jfloat sinMain, jfloat cosMain, jfloat angle,
		jint controlIndex, jfloat x, jfloat y)
{
	double points[18], bounds[18];
	double halfX, halfY, handle, sinA = sinMain, cosA = cosMain, turn = 0;
	double cx = baseX, cy = baseY;

	if (controlPoints == NULL || controlBounds == NULL || controlIndex < 0 || controlIndex > 8
			|| (*env)->GetArrayLength(env, controlPoints) < 18
			|| (*env)->GetArrayLength(env, controlBounds) < 18)
		return 0;
	(*env)->GetDoubleArrayRegion(env, controlPoints, 0, 18, points);
	(*env)->GetDoubleArrayRegion(env, controlBounds, 0, 18, bounds);
	/* the frame's current centre, half extents and handle distance, from the unrotated points */
	cx = bounds[16];
	cy = bounds[17];
	halfX = fabs(bounds[2] - bounds[0]) / 2;
	halfY = fabs(bounds[5] - bounds[3]) / 2;
	handle = fabs(bounds[9] - bounds[1]);
	if (controlIndex <= 3) {
		/* the pointer in the frame's unrotated axes */
		double dx = x - cx, dy = y - cy;
		halfX = fabs(dx * cosA + dy * sinA);
		halfY = fabs(-dx * sinA + dy * cosA);
	} else if (controlIndex <= 7) {
		double before = atan2(points[2 * controlIndex + 1] - cy, points[2 * controlIndex] - cx);
		double after = atan2(y - cy, x - cx);
		double total;
		turn = (after - before) * 180 / M_PI;
		if (turn > 180)
			turn -= 360;
		else if (turn < -180)
			turn += 360;
		total = (angle + turn) * M_PI / 180;
		sinA = sin(total);
		cosA = cos(total);
	} else {
		cx = x;
		cy = y;
	}
	layout_frame(points, bounds, cx, cy, halfX, halfY, handle, sinA, cosA);
	(*env)->SetDoubleArrayRegion(env, controlPoints, 0, 18, points);
	(*env)->SetDoubleArrayRegion(env, controlBounds, 0, 18, bounds);
	return turn;
}
