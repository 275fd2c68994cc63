/*
 * tiles.c - online tile layer functions of the plain stand-in for libUCMAP, the map engine's
 * native core, written for this project.
 *
 * Done here, as plain arithmetic: OpenSourceMapLayer's Mercator conversion. fromLonLat0 maps
 * lon/lat in degrees to the layer's map units, a square world of scale x scale units with x to
 * the east from 180 W and y to the north from the southern edge of the spherical Mercator
 * square (about 85.05 S); toLonLat0 is its inverse. A scale of 0 (before init) gives (0, 0).
 * Jobs that end at the stand-in: Tile.makeGoogleMapURL0 and makeBingMapURL0 make no tile URL
 * (the tile hosts live only in the engine's native core); they return false and leave the
 * tile's url unset, so no online tile is fetched.
 */
#include <math.h>
#include "ucmap.h"

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

/* the latitude where the spherical Mercator square ends */
#define MAX_LAT 85.0511287798066

static jobject new_point(JNIEnv *env, double x, double y)
{
	jclass type = (*env)->FindClass(env, "cn/braverex/gridgis/geometry/Point");
	jmethodID init;

	if (type == NULL)
		return NULL;
	init = (*env)->GetMethodID(env, type, "<init>", "(DD)V");
	if (init == NULL)
		return NULL;
	return (*env)->NewObject(env, type, init, x, y);
}

JNIEXPORT jobject JNICALL
Java_cn_braverex_ucmap_OpenSourceMapLayer_fromLonLat0(JNIEnv *env, jclass cls, jdouble lon,
		jdouble lat, jfloat scale)
{
	double phi;

	if (!(scale > 0))
		return new_point(env, 0, 0);
	if (lat > MAX_LAT)
		lat = MAX_LAT;
	else if (lat < -MAX_LAT)
		lat = -MAX_LAT;
	phi = lat * M_PI / 180;
	return new_point(env, (lon + 180) / 360 * scale,
			(0.5 + log(tan(M_PI / 4 + phi / 2)) / (2 * M_PI)) * scale);
}

JNIEXPORT jobject JNICALL
Java_cn_braverex_ucmap_OpenSourceMapLayer_toLonLat0(JNIEnv *env, jclass cls, jdouble x,
		jdouble y, jfloat scale)
{
	if (!(scale > 0))
		return new_point(env, 0, 0);
	return new_point(env, x / scale * 360 - 180,
			atan(sinh(2 * M_PI * (y / scale - 0.5))) * 180 / M_PI);
}

JNIEXPORT jboolean JNICALL
Java_cn_braverex_ucmap_Tile_makeGoogleMapURL0(JNIEnv *env, jobject self, jstring str, jint m,
		jint x, jstring str2, jint flag)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_cn_braverex_ucmap_Tile_makeBingMapURL0(JNIEnv *env, jobject self, jstring str, jint m)
{
	return JNI_FALSE;
}
